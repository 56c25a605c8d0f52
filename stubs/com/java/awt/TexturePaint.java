package com.java.awt;

import com.android.a.a.aa;
import com.android.a.a.d.p;
import com.android.a.a.e.e;

/*
 * Stands in for the AWT-style graphics port's texture paint (java.awt.TexturePaint): an image repeated
 * in tiles of the anchor rectangle, filled through an android.graphics.BitmapShader.
 */
public class TexturePaint implements aa {

    private final e image;
    private final p anchor;
    /** The office's fill option for the picture (how it was fitted), kept for re-cutting. */
    private int option;
    /** Opacity, 0..255, that the texture is drawn with. */
    private int alpha = 255;

    public TexturePaint(e image, p anchor, int option, int alpha) {
        this(image, anchor);
        this.option = option;
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public TexturePaint(e image, p anchor) {
        if (image == null || anchor == null) {
            throw new NullPointerException("image and anchor must not be null");
        }
        this.image = image;
        this.anchor = (p) anchor.clone();
    }

    /** A texture of a bitmap's pixels. */
    public TexturePaint(android.graphics.Bitmap bitmap, p anchor) {
        this(new e(bitmap), anchor);
    }

    public e getImage() {
        return image;
    }

    public int getOption() {
        return option;
    }

    public int getAlpha() {
        return alpha;
    }

    public p getAnchorRect() {
        return (p) anchor.clone();
    }

    @Override
    public android.graphics.Shader getShader() {
        android.graphics.BitmapShader shader = new android.graphics.BitmapShader(image.getBitmap(),
                android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setScale((float) (anchor.getWidth() / image.getWidth()), (float) (anchor.getHeight() / image.getHeight()));
        m.postTranslate((float) anchor.getX(), (float) anchor.getY());
        shader.setLocalMatrix(m);
        return shader;
    }

    public void setOption(int option) {
        this.option = option;
    }

    /** Sets the opacity, 0..255, that the texture is drawn with. */
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    /** The texture's bitmap (the image's pixels). */
    public android.graphics.Bitmap getBitmap() {
        return image.getBitmap();
    }

    /** Opaque (1) or translucent (3), as the image's colour model says. */
    public int getTransparency() {
        return image.getColorModel().getTransparency();
    }
}
