package com.android.a.a.e;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/*
 * Stands in for the AWT-style graphics port's buffered image (java.awt.image.BufferedImage), held in an
 * android.graphics.Bitmap (ARGB_8888) with a Canvas and Paint to draw into it.
 * Short-scheme members: j() width, n() height, k() type, d() canvas, e() paint, i() createGraphics,
 * a(rect) the pixels of an area as a raster.
 */
public class e extends com.android.a.a.x implements aj {

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_INT_RGB = 1;
    public static final int TYPE_INT_ARGB = 2;
    public static final int TYPE_INT_ARGB_PRE = 3;
    public static final int TYPE_INT_BGR = 4;
    public static final int TYPE_3BYTE_BGR = 5;
    public static final int TYPE_4BYTE_ABGR = 6;
    public static final int TYPE_4BYTE_ABGR_PRE = 7;
    public static final int TYPE_BYTE_GRAY = 10;

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private final int type;

    public e(int width, int height, int imageType) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width (" + width + ") and height (" + height + ") cannot be <= 0");
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (imageType == TYPE_INT_RGB || imageType == TYPE_INT_BGR || imageType == TYPE_3BYTE_BGR) {
            bitmap.eraseColor(0xFF000000);
        }
        type = imageType;
    }

    public e(Bitmap bitmap) {
        this.bitmap = bitmap;
        type = TYPE_INT_ARGB;
    }


    /** An image of the given type over the bitmap, scaled to width by height when its size differs. */
    public e(Bitmap bitmap, int width, int height, int imageType) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width (" + width + ") and height (" + height + ") cannot be <= 0");
        }
        this.bitmap = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        type = imageType;
    }

    /** An image of the raster's pixels (ARGB, through the colour model); properties are not kept. */
    public e(h cm, ap raster, boolean isRasterPremultiplied, java.util.Hashtable<?, ?> properties) {
        int w = raster.getWidth(), hgt = raster.getHeight();
        int[] px = new int[w * hgt];
        for (int y = 0; y < hgt; y++) {
            for (int x = 0; x < w; x++) {
                px[y * w + x] = cm.getRGB(raster.pixels[raster.offset + y * raster.stride + x]);
            }
        }
        bitmap = Bitmap.createBitmap(px, w, hgt, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        type = cm.hasAlpha() ? TYPE_INT_ARGB : TYPE_INT_RGB;
    }

    /** A raster whose data buffer was handed out: its pixels go back before the bitmap is next read. */
    private ap pending;

    void takeBack(ap raster) {
        pending = raster;
    }

    private void sync() {
        if (pending != null) {
            ap r = pending;
            pending = null;
            r.writeBack();
        }
    }

    @Override
    public Bitmap getBitmap() {
        sync();
        return bitmap;
    }

    /** Puts a bitmap in place of the image's pixels. */
    public void a(Bitmap bm) {
        bitmap = bm;
        canvas = null;
    }

    public Bitmap toBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bm) {
        a(bm);
    }

    public int getImageWidth() {
        return getWidth();
    }

    public int getImageHeight() {
        return getHeight();
    }

    public int getPixel(int x, int y) {
        return getRGB(x, y);
    }

    public void setPixel(int x, int y, int argb) {
        setRGB(x, y, argb);
    }

    public void setPixels(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        setRGB(startX, startY, w, h, rgbArray, offset, scansize);
    }

    /** Writes the picture in the given format to the stream. */
    public boolean compress(Bitmap.CompressFormat format, int quality, java.io.OutputStream out) {
        return bitmap.compress(format, quality, out);
    }

    public Bitmap c() {
        return getBitmap();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth(w observer) {
        return getWidth();
    }

    @Override
    public int getHeight(w observer) {
        return getHeight();
    }

    public int j() {
        return getWidth();
    }

    public int n() {
        return getHeight();
    }

    public int getType() {
        return type;
    }

    public int k() {
        return getType();
    }

    /** The Canvas that draws into the bitmap. */
    public Canvas getCanvas() {
        sync();
        if (canvas == null) {
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    public Canvas d() {
        return getCanvas();
    }

    /** The Paint that the image's graphics start from. */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        return paint;
    }

    public Paint e() {
        return getPaint();
    }

    public com.android.a.a.q createGraphics() {
        Canvas c = getCanvas();
        return new com.android.internal.awt.AndroidGraphics2D(null, c, new Paint(getPaint()), bitmap);
    }

    public com.android.a.a.q i() {
        return createGraphics();
    }

    @Override
    public com.android.a.a.p getGraphics() {
        return createGraphics();
    }

    public int getRGB(int x, int y) {
        sync();
        return bitmap.getPixel(x, y);
    }

    public void setRGB(int x, int y, int argb) {
        getCanvas();
        bitmap.setPixel(x, y, type == TYPE_INT_RGB ? argb | 0xFF000000 : argb);
    }

    public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        sync();
        if (rgbArray == null) {
            rgbArray = new int[offset + h * scansize];
        }
        bitmap.getPixels(rgbArray, offset, scansize, startX, startY, w, h);
        return rgbArray;
    }

    public void setRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        getCanvas();
        bitmap.setPixels(rgbArray, offset, scansize, startX, startY, w, h);
    }

    public int[] a(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        return getRGB(startX, startY, w, h, rgbArray, offset, scansize);
    }

    public void b(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        setRGB(startX, startY, w, h, rgbArray, offset, scansize);
    }

    public ap f() {
        return getRaster();
    }

    public e getSubimage(int x, int y, int w, int h) {
        return new e(Bitmap.createBitmap(bitmap, x, y, w, h));
    }

    /** The pixels of an area, as a raster whose origin is the area's corner. */
    public ap a(com.android.a.a.ae r) {
        sync();
        ap raster = new ap(r.c, r.d);
        raster.setOrigin(r.a, r.b);
        bitmap.getPixels(raster.pixels, 0, r.c, r.a, r.b, r.c, r.d);
        return raster;
    }

    /** The image's pixels as a raster that writes through to the image. */
    public ap getRaster() {
        getCanvas();
        return new ap(this);
    }

    public h getColorModel() {
        return new h(hasAlpha());
    }

    /** Whether the image keeps alpha, as its colour model says. */
    public h getBitmapAlpha() {
        return getColorModel();
    }

    /** Same as setData. */
    public void a(ah raster) {
        setData(raster);
    }

    /** The x of the image's first column (always 0). */
    public int m() {
        return 0;
    }

    /** The y of the image's first row (always 0). */
    public int l() {
        return 0;
    }

    /** Same as getColorModel. */
    public h h() {
        return getColorModel();
    }

    public ah getData() {
        return a(new com.android.a.a.ae(0, 0, getWidth(), getHeight()));
    }

    /** Writes a raster's pixels back at its origin. */
    public void setData(ah raster) {
        getCanvas();
        // Only the part of the raster that lies on the image is written.
        int x0 = Math.max(0, raster.minX), y0 = Math.max(0, raster.minY);
        int x1 = Math.min(bitmap.getWidth(), raster.minX + raster.width);
        int y1 = Math.min(bitmap.getHeight(), raster.minY + raster.height);
        if (x1 > x0 && y1 > y0) {
            bitmap.setPixels(raster.pixels, raster.index(x0, y0), raster.stride, x0, y0, x1 - x0, y1 - y0);
        }
    }

    public boolean hasAlpha() {
        return type != TYPE_INT_RGB && type != TYPE_INT_BGR && type != TYPE_3BYTE_BGR && type != TYPE_BYTE_GRAY;
    }

    /** Frees the bitmap's pixels. */
    public void release() {
        canvas = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void flush() {
        canvas = null;
    }

    /** The Canvas that draws into the image (same as getCanvas). */
    public Canvas getImage() {
        return getCanvas();
    }
}
