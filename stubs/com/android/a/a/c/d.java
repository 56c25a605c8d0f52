package com.android.a.a.c;

/*
 * Stands in for the AWT-style graphics port's glyph vector (java.awt.font.GlyphVector): a run of text
 * in one font, measured and outlined with an android.graphics.Paint.
 */
public class d {

    private final com.android.a.a.k font;
    private final a frc;
    private final String text;
    private com.android.a.a.d.a[] glyphTransforms;

    public d(com.android.a.a.k font, a frc, String text) {
        this.font = font;
        this.frc = frc;
        this.text = text;
    }

    public com.android.a.a.k getFont() {
        return font;
    }

    public a getFontRenderContext() {
        return frc;
    }

    public String getText() {
        return text;
    }

    public int getNumGlyphs() {
        // Counts chars, so a surrogate pair counts as two glyphs and ligatures are never merged,
        // unlike a font-built java.awt.font.GlyphVector.
        return text.length();
    }

    public int getGlyphCode(int index) {
        // Gives the char's UTF-16 value, not the font's glyph index as java.awt.font.GlyphVector
        // does.
        return text.charAt(index);
    }

    private android.graphics.Paint paint() {
        // Always anti-aliased and never reads frc, so advances ignore the render context's
        // fractional-metrics setting.
        android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        font.applyTo(p);
        return p;
    }

    public void setGlyphTransform(int index, com.android.a.a.d.a t) {
        if (glyphTransforms == null) {
            glyphTransforms = new com.android.a.a.d.a[text.length()];
        }
        glyphTransforms[index] = t;
    }

    public com.android.a.a.d.a getGlyphTransform(int index) {
        return glyphTransforms == null ? null : glyphTransforms[index];
    }

    /** The text's outline with its baseline origin at (0, 0). */
    public com.android.a.a.ag getOutline() {
        return getOutline(0f, 0f);
    }

    public com.android.a.a.ag getOutline(float x, float y) {
        android.graphics.Path path = new android.graphics.Path();
        android.graphics.Paint p = paint();
        if (glyphTransforms == null) {
            p.getTextPath(text, 0, text.length(), x, y, path);
            return com.android.a.a.d.i.fromPath(path);
        }
        com.android.a.a.d.i out = new com.android.a.a.d.i();
        float pos = x;
        for (int k = 0; k < text.length(); k++) {
            android.graphics.Path gp = new android.graphics.Path();
            p.getTextPath(text, k, k + 1, pos, y, gp);
            com.android.a.a.ag glyph = com.android.a.a.d.i.fromPath(gp);
            if (glyphTransforms[k] != null) {
                // The glyph's transform is relative to the glyph's position (pos, y).
                com.android.a.a.d.a t = com.android.a.a.d.a.getTranslateInstance(pos, y);
                t.concatenate(glyphTransforms[k]);
                t.translate(-pos, -y);
                glyph = t.createTransformedShape(glyph);
            }
            out.append(glyph, false);
            pos += p.measureText(text, k, k + 1);
        }
        return out;
    }

    public com.android.a.a.d.p getLogicalBounds() {
        android.graphics.Paint p = paint();
        android.graphics.Paint.FontMetrics fm = p.getFontMetrics();
        return new com.android.a.a.d.p.b(0f, fm.ascent, p.measureText(text), fm.descent - fm.ascent);
    }

    public com.android.a.a.d.p getVisualBounds() {
        return getOutline().getBounds2D();
    }
}
