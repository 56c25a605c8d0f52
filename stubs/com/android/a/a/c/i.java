package com.android.a.a.c;

/*
 * Stands in for the AWT-style graphics port's text layout (java.awt.font.TextLayout): one line of styled
 * text measured with an android.graphics.Paint in the font of its first run.
 */
public class i {

    private final String text;
    private final com.android.a.a.k font;
    private final a frc;

    /**
     * Unlike java.awt.font.TextLayout, an empty string or a null font is not rejected with
     * IllegalArgumentException here.
     */
    public i(String text, com.android.a.a.k font, a frc) {
        this.text = text;
        this.font = font;
        this.frc = frc;
    }

    public i(java.text.AttributedCharacterIterator it, a frc) {
        StringBuilder sb = new StringBuilder();
        for (char c = it.first(); c != java.text.CharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        text = sb.toString();
        it.first();
        // Only the FONT attribute at the first char is read, and other attributes and later runs
        // are ignored. Without that attribute, Dialog 12 is used.
        Object f = it.getAttribute(java.awt.font.TextAttribute.FONT);
        font = f instanceof com.android.a.a.k ? (com.android.a.a.k) f : new com.android.a.a.k(com.android.a.a.k.DIALOG, 0, 12);
        this.frc = frc;
    }

    private android.graphics.Paint paint() {
        android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        font.applyTo(p);
        return p;
    }

    public float getAdvance() {
        return paint().measureText(text);
    }

    public float getAscent() {
        return -paint().ascent();
    }

    public float getDescent() {
        return paint().descent();
    }

    public float getLeading() {
        return Math.max(0f, paint().getFontMetrics().leading);
    }

    public int getCharacterCount() {
        return text.length();
    }

    public com.android.a.a.ag getOutline(com.android.a.a.d.a tx) {
        com.android.a.a.ag outline = new d(font, frc, text).getOutline();
        return tx != null ? tx.createTransformedShape(outline) : outline;
    }

    public void a(com.android.a.a.q g, float x, float y) {
        draw(g, x, y);
    }

    public void draw(com.android.a.a.q g, float x, float y) {
        com.android.a.a.k old = g.getFont();
        g.setFont(font);
        g.drawString(text, x, y);
        g.setFont(old);
    }
}
