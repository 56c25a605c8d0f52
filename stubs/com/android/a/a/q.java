/*
 * An abstract 2D drawing context in the style of java.awt.Graphics2D. draw3DRect and fill3DRect
 * build a bevelled rectangle from one-pixel fillRect strips, with the lit edges in the colour's
 * brighter() form and the shaded edges in darker(), and then restore the saved paint through
 * setPaint. drawComplexChars turns the code point into a string and passes it to
 * drawString(String, float, float).
 */
package com.android.a.a;

import java.text.AttributedCharacterIterator;
import java.util.Map;

/*
 * Stands in for the AWT-style graphics port's 2D graphics context (java.awt.Graphics2D): shapes,
 * paints, strokes, transforms, composites and hints, plus drawGradientShape, which hands an android
 * Path and Paint (a shader fill) straight to the Canvas.
 */
public abstract class q extends p {

    protected q() {
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        aa paint = getPaint();
        g c = getColor();
        g brighter = c.brighter();
        g darker = c.darker();
        setColor(raised ? brighter : darker);
        fillRect(x, y, 1, height + 1);
        fillRect(x + 1, y, width - 1, 1);
        setColor(raised ? darker : brighter);
        fillRect(x + 1, y + height, width, 1);
        fillRect(x + width, y, 1, height);
        setPaint(paint);
    }

    @Override
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        aa paint = getPaint();
        g c = getColor();
        g brighter = c.brighter();
        g darker = c.darker();
        if (!raised) {
            setColor(darker);
        } else if (paint != c) {
            setColor(c);
        }
        fillRect(x + 1, y + 1, width - 2, height - 2);
        setColor(raised ? brighter : darker);
        fillRect(x, y, 1, height);
        fillRect(x + 1, y, width - 2, 1);
        setColor(raised ? darker : brighter);
        fillRect(x + 1, y + height - 1, width - 1, 1);
        fillRect(x + width - 1, y, 1, height - 1);
        setPaint(paint);
    }

    public abstract void draw(ag s);

    public abstract boolean drawImage(x img, com.android.a.a.d.a xform, com.android.a.a.e.w obs);

    public abstract void drawImage(com.android.a.a.e.e img, com.android.a.a.e.f op, int x, int y);

    public abstract void drawRenderedImage(com.android.a.a.e.aj img, com.android.a.a.d.a xform);

    public abstract void drawRenderableImage(com.android.a.a.e.a.b img, com.android.a.a.d.a xform);

    @Override
    public abstract void drawString(String str, int x, int y);

    public abstract void drawString(String str, float x, float y);

    @Override
    public abstract void drawString(AttributedCharacterIterator iterator, int x, int y);

    public abstract void drawString(AttributedCharacterIterator iterator, float x, float y);

    public abstract void drawGlyphVector(com.android.a.a.c.d gv, float x, float y);

    public abstract void fill(ag s);

    public abstract boolean hit(ae rect, ag s, boolean onStroke);

    public abstract r getDeviceConfiguration();

    public abstract void setComposite(h comp);

    public abstract void setPaint(aa paint);

    public abstract void setStroke(ah s);

    public abstract void setRenderingHint(af.a hintKey, Object hintValue);

    public abstract Object getRenderingHint(af.a hintKey);

    public abstract void setRenderingHints(Map<?, ?> hints);

    public abstract void addRenderingHints(Map<?, ?> hints);

    public abstract af getRenderingHints();

    @Override
    public abstract void translate(int x, int y);

    public abstract void translate(double tx, double ty);

    public abstract void rotate(double theta);

    public abstract void rotate(double theta, double x, double y);

    public abstract void scale(double sx, double sy);

    public abstract void shear(double shx, double shy);

    public abstract void transform(com.android.a.a.d.a tx);

    public abstract void setTransform(com.android.a.a.d.a tx);

    public abstract com.android.a.a.d.a getTransform();

    public abstract aa getPaint();

    public abstract h getComposite();

    public abstract void setBackground(g color);

    public abstract g getBackground();

    public abstract ah getStroke();

    public abstract void clip(ag s);

    public abstract com.android.a.a.c.a getFontRenderContext();

    /** Fills an android Path with an android Paint (gradient shaders); false when not supported. */
    public abstract boolean drawGradientShape(android.graphics.Path path, android.graphics.Paint paint);

    /**
     * Draws one complex (composed) code point at x, y; text devices that shape complex scripts
     * override it. width, extra, vdmode, attrMask and zoom are the layout's cell values.
     */
    public void drawComplexChars(int codePoint, float x, float y, float width, float extra, short vdmode,
                                 int attrMask, float zoom) {
        drawString(new String(Character.toChars(codePoint)), x, y);
    }
}
