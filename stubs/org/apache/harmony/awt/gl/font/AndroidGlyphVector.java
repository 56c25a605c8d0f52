package org.apache.harmony.awt.gl.font;

/* Stands in for the graphics port's Android glyph vector (Harmony's AndroidGlyphVector): its glyphs are the text's chars. */
public class AndroidGlyphVector extends com.android.a.a.c.d {

    public AndroidGlyphVector(char[] chars, com.android.a.a.c.a frc, com.android.a.a.k font, int flags) {
        super(font, frc, new String(chars));
    }

    public char[] getGlyphs() {
        return getText().toCharArray();
    }
}
