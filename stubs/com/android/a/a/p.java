/*
 * The derived calls are built on the abstract ones, so a subclass that implements the abstract set
 * also gets the sub-context create, rectangle outlines, 3D borders, polygon objects and char and
 * byte text.
 */
package com.android.a.a;

import java.text.AttributedCharacterIterator;

/*
 * Stands in for the AWT-style graphics port's graphics context (java.awt.Graphics): the drawing calls
 * that every graphics of the office implements; the derived calls below are made of them.
 */
public abstract class p {

    protected p() {
    }

    public abstract p create();

    public p create(int x, int y, int width, int height) {
        p g = create();
        // A null from create() is passed on here, where java.awt.Graphics would fail on translate.
        if (g == null) {
            return null;
        }
        g.translate(x, y);
        g.clipRect(0, 0, width, height);
        return g;
    }

    public abstract void translate(int x, int y);

    public abstract g getColor();

    public abstract void setColor(g c);

    public abstract void setPaintMode();

    public abstract void setXORMode(g c);

    public abstract k getFont();

    public abstract void setFont(k font);

    public m getFontMetrics() {
        return getFontMetrics(getFont());
    }

    public abstract m getFontMetrics(k f);

    public abstract ae getClipBounds();

    public ae getClipBounds(ae r) {
        ae clip = getClipBounds();
        if (clip != null) {
            r.a = clip.a;
            r.b = clip.b;
            r.c = clip.c;
            r.d = clip.d;
        }
        return r;
    }

    public ae getClipRect() {
        return getClipBounds();
    }

    public boolean hitClip(int x, int y, int width, int height) {
        ae clip = getClipBounds();
        return clip == null || clip.intersects(x, y, width, height);
    }

    public abstract void clipRect(int x, int y, int width, int height);

    public abstract void setClip(int x, int y, int width, int height);

    public abstract ag getClip();

    public abstract void setClip(ag clip);

    public abstract void copyArea(int x, int y, int width, int height, int dx, int dy);

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void fillRect(int x, int y, int width, int height);

    public void drawRect(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            return;
        }
        if (height == 0 || width == 0) {
            drawLine(x, y, x + width, y + height);
        } else {
            drawLine(x, y, x + width - 1, y);
            drawLine(x + width, y, x + width, y + height - 1);
            drawLine(x + width, y + height, x + 1, y + height);
            drawLine(x, y + height, x, y + 1);
        }
    }

    public abstract void clearRect(int x, int y, int width, int height);

    public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        g c = getColor();
        g brighter = c.brighter();
        g darker = c.darker();
        setColor(raised ? brighter : darker);
        drawLine(x, y, x, y + height);
        drawLine(x + 1, y, x + width - 1, y);
        setColor(raised ? darker : brighter);
        drawLine(x + 1, y + height, x + width, y + height);
        drawLine(x + width, y, x + width, y + height - 1);
        setColor(c);
    }

    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        g c = getColor();
        g brighter = c.brighter();
        g darker = c.darker();
        if (!raised) {
            setColor(darker);
        }
        fillRect(x + 1, y + 1, width - 2, height - 2);
        setColor(raised ? brighter : darker);
        drawLine(x, y, x, y + height - 1);
        drawLine(x + 1, y, x + width - 2, y);
        setColor(raised ? darker : brighter);
        drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
        drawLine(x + width - 1, y, x + width - 1, y + height - 2);
        setColor(c);
    }

    public abstract void drawOval(int x, int y, int width, int height);

    public abstract void fillOval(int x, int y, int width, int height);

    public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void drawPolyline(int[] xPoints, int[] yPoints, int nPoints);

    public abstract void drawPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public void drawPolygon(ad p) {
        drawPolygon(p.b, p.c, p.a);
    }

    public abstract void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public void fillPolygon(ad p) {
        fillPolygon(p.b, p.c, p.a);
    }

    public abstract void drawString(String str, int x, int y);

    public abstract void drawString(AttributedCharacterIterator iterator, int x, int y);

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        drawString(new String(data, offset, length), x, y);
    }

    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        // Bytes are decoded with the platform's default charset, unlike java.awt.Graphics, which
        // takes each byte as a character with a zero high byte; bytes from 0x80 up can therefore
        // draw differently.
        drawString(new String(data, offset, length), x, y);
    }

    public abstract boolean drawImage(x img, int x, int y, com.android.a.a.e.w observer);

    public abstract boolean drawImage(x img, int x, int y, int width, int height, com.android.a.a.e.w observer);

    public abstract boolean drawImage(x img, int x, int y, g bgcolor, com.android.a.a.e.w observer);

    public abstract boolean drawImage(x img, int x, int y, int width, int height, g bgcolor,
            com.android.a.a.e.w observer);

    public abstract boolean drawImage(x img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
            int sy2, com.android.a.a.e.w observer);

    public abstract boolean drawImage(x img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
            int sy2, g bgcolor, com.android.a.a.e.w observer);

    public abstract void dispose();

    @Override
    public String toString() {
        return getClass().getName() + "[font=" + getFont() + ",color=" + getColor() + "]";
    }

    /** The stroke of a graphics that draws no strokes of its own (a Graphics2D keeps and applies it). */
    private ah plainStroke = new e_2();

    /** Keeps the stroke; a Graphics2D (q) applies it to what it draws. */
    public void setStroke(ah s) {
        // A null stroke is ignored and the previous one kept, where the JDK's own Graphics2D
        // rejects null with IllegalArgumentException.
        if (s != null) {
            plainStroke = s;
        }
    }

    public ah getStroke() {
        return plainStroke;
    }
}
