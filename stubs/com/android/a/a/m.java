/*
 * Each value is measured on an anti-aliased android.graphics.Paint made once per instance from the
 * font, then rounded up or to the nearest pixel as each method shows.
 */
package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's font metrics (java.awt.FontMetrics), measured with an
 * android.graphics.Paint set to the font; the office's own metrics classes extend it.
 */
public class m implements java.io.Serializable {

    private static final long serialVersionUID = 1681126225205050147L;

    protected k font;
    private transient android.graphics.Paint paint;

    protected m(k font) {
        this.font = font;
    }

    public k getFont() {
        return font;
    }

    /** A Paint set to the font, for measuring. */
    protected android.graphics.Paint paint() {
        if (paint == null) {
            paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            if (font != null) {
                font.applyTo(paint);
            }
        }
        return paint;
    }

    public int getAscent() {
        return (int) Math.ceil(-paint().ascent());
    }

    public int getDescent() {
        return (int) Math.ceil(paint().descent());
    }

    public int getLeading() {
        android.graphics.Paint.FontMetrics fm = paint().getFontMetrics();
        return Math.max(0, (int) Math.ceil(fm.leading));
    }

    public int getHeight() {
        return getLeading() + getAscent() + getDescent();
    }

    public int getMaxAscent() {
        return (int) Math.ceil(-paint().getFontMetrics().top);
    }

    public int getMaxDescent() {
        return (int) Math.ceil(paint().getFontMetrics().bottom);
    }

    public int getMaxAdvance() {
        // java.awt.FontMetrics returns -1 here; this stub returns the measured width of "W".
        return (int) Math.ceil(paint().measureText("W"));
    }

    public int charWidth(int ch) {
        return charWidth((char) ch);
    }

    public int charWidth(char ch) {
        return (int) (paint().measureText(String.valueOf(ch)) + 0.5f);
    }

    public int stringWidth(String str) {
        return str == null ? 0 : (int) (paint().measureText(str) + 0.5f);
    }

    public int charsWidth(char[] data, int off, int len) {
        return (int) (paint().measureText(data, off, len) + 0.5f);
    }

    public int bytesWidth(byte[] data, int off, int len) {
        return stringWidth(new String(data, off, len));
    }

    public int[] getWidths() {
        int[] widths = new int[256];
        for (int c = 0; c < 256; c++) {
            widths[c] = charWidth((char) c);
        }
        return widths;
    }

    public com.android.a.a.d.p getStringBounds(String str, p g) {
        float w = paint().measureText(str);
        return new com.android.a.a.d.p.b(0f, (float) -getAscent(), w, (float) getHeight());
    }

    @Override
    public String toString() {
        return getClass().getName() + "[font=" + font + "ascent=" + getAscent() + ", descent=" + getDescent()
                + ", height=" + getHeight() + "]";
    }
}
