package com.android.a.a;

import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.Map;

/*
 * Stands in for the AWT-style graphics port's font (java.awt.Font): a name, a style (PLAIN, BOLD,
 * ITALIC) and a size, drawn through an android.graphics.Typeface. Short-scheme members: b() name,
 * d() family, j() style, k() size, a() attributes, a(size) / a(style) / a(style, size) / a(transform)
 * derive a font.
 */
public class k implements java.io.Serializable {

    private static final long serialVersionUID = -4206021311591459213L;

    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final String DIALOG = "Dialog";
    public static final String SANS_SERIF = "SansSerif";
    public static final String SERIF = "Serif";
    public static final String MONOSPACED = "Monospaced";

    /** The font name. */
    protected String b;
    /** The style (PLAIN, BOLD, ITALIC bits). */
    protected int c;
    /** The size in whole points. */
    protected int d;
    protected float pointSize;
    /** The family the font was asked for, as the office's font tables name it. */
    public String familyName;
    private com.android.a.a.d.a transform;
    private transient android.graphics.Typeface typeface;
    /** The font file this font was loaded from (createFont); null for a system family. */
    private java.io.File file;

    /** The format of a font file: TrueType (OpenType included). */
    public static final int TRUETYPE_FONT = 0;
    /** The format of a font file: Type 1. */
    public static final int TYPE1_FONT = 1;

    public k(String name, int style, int size) {
        this.b = name != null ? name : DIALOG;
        this.c = (style & ~(BOLD | ITALIC)) == 0 ? style : PLAIN;
        this.d = size;
        this.pointSize = size;
        this.familyName = this.b;
    }

    public k(String name, int style, float size) {
        this(name, style, (int) (size + 0.5f));
        this.pointSize = size;
    }

    public k(Map<?, ?> attributes) {
        Object family = attributes.get(TextAttribute.FAMILY);
        b = family instanceof String ? (String) family : DIALOG;
        familyName = b;
        Object sz = attributes.get(TextAttribute.SIZE);
        pointSize = sz instanceof Number ? ((Number) sz).floatValue() : 12f;
        d = (int) (pointSize + 0.5f);
        Object weight = attributes.get(TextAttribute.WEIGHT);
        Object posture = attributes.get(TextAttribute.POSTURE);
        c = PLAIN;
        if (weight instanceof Number && ((Number) weight).floatValue() >= TextAttribute.WEIGHT_BOLD.floatValue()) {
            c |= BOLD;
        }
        if (posture instanceof Number && ((Number) posture).floatValue() >= TextAttribute.POSTURE_OBLIQUE.floatValue()) {
            c |= ITALIC;
        }
        Object tr = attributes.get(TextAttribute.TRANSFORM);
        if (tr instanceof com.android.a.a.c.j) {
            transform = ((com.android.a.a.c.j) tr).getTransform();
        }
    }

    public k(k font) {
        this(font.b, font.c, font.d);
        pointSize = font.pointSize;
        familyName = font.familyName;
        transform = font.transform;
        file = font.file;
    }

    /**
     * A font of size 1 and plain style read from a font file; derive it to the style and size
     * wanted. The format is TRUETYPE_FONT or TYPE1_FONT; android reads both through Typeface.
     */
    public static k createFont(int fontFormat, java.io.File fontFile) throws java.io.IOException {
        if (fontFormat != TRUETYPE_FONT && fontFormat != TYPE1_FONT) {
            throw new IllegalArgumentException("font format " + fontFormat);
        }
        if (fontFile == null || !fontFile.canRead()) {
            throw new java.io.IOException("cannot read font file " + fontFile);
        }
        android.graphics.Typeface face;
        try {
            face = android.graphics.Typeface.createFromFile(fontFile);
        } catch (RuntimeException e) {
            throw new java.io.IOException("bad font file " + fontFile, e);
        }
        String name = fontFile.getName();
        int dot = name.lastIndexOf('.');
        k f = new k(dot > 0 ? name.substring(0, dot) : name, PLAIN, 1);
        f.file = fontFile;
        f.typeface = face;
        return f;
    }

    /** Same as createFont. */
    public static k fromFile(int fontFormat, java.io.File fontFile) throws java.io.IOException {
        return createFont(fontFormat, fontFile);
    }

    /** The format of the font's file: TYPE1_FONT for a .pfb/.pfa file, else TRUETYPE_FONT. */
    public int getFontType() {
        if (file != null) {
            String n = file.getName().toLowerCase(java.util.Locale.ROOT);
            if (n.endsWith(".pfb") || n.endsWith(".pfa")) {
                return TYPE1_FONT;
            }
        }
        return TRUETYPE_FONT;
    }

    public String getName() {
        return b;
    }

    public String b() {
        return getName();
    }

    public String getFamily() {
        return familyName != null ? familyName : b;
    }

    public String getFamilyName() {
        return getFamily();
    }

    public String d() {
        return getFamily();
    }

    public String getFontName() {
        return b;
    }

    public int getStyle() {
        return c;
    }

    public int j() {
        return getStyle();
    }

    /** The size (the office's fonts keep fractional sizes, so this is a float). */
    public float getSize() {
        return pointSize;
    }

    /** The size in whole points. */
    public int k() {
        return d;
    }

    public float getSize2D() {
        return pointSize;
    }

    public float getPointSize() {
        return pointSize;
    }

    public float getFloatSize() {
        return pointSize;
    }

    public boolean isPlain() {
        return c == PLAIN;
    }

    public boolean isBold() {
        return (c & BOLD) != 0;
    }

    public boolean isItalic() {
        return (c & ITALIC) != 0;
    }

    public boolean isTransformed() {
        return transform != null && !transform.isIdentity();
    }

    public com.android.a.a.d.a f() {
        return getTransform();
    }

    public com.android.a.a.d.a getTransform() {
        return transform != null ? new com.android.a.a.d.a(transform) : new com.android.a.a.d.a();
    }

    /** The font's attributes, as java.awt.font.TextAttribute keys. */
    public Map<TextAttribute, Object> getAttributes() {
        Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
        map.put(TextAttribute.FAMILY, getFamily());
        map.put(TextAttribute.SIZE, Float.valueOf(pointSize));
        map.put(TextAttribute.WEIGHT, isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        map.put(TextAttribute.POSTURE, isItalic() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        if (transform != null) {
            map.put(TextAttribute.TRANSFORM, new com.android.a.a.c.j(transform));
        }
        return map;
    }

    public Map a() {
        return getAttributes();
    }

    public k deriveFont(float newSize) {
        k f = new k(this);
        f.pointSize = newSize;
        f.d = (int) (newSize + 0.5f);
        return f;
    }

    public k a(float newSize) {
        return deriveFont(newSize);
    }

    public k deriveFont(int newStyle) {
        k f = new k(this);
        f.c = newStyle;
        return f;
    }

    public k a(int newStyle) {
        return deriveFont(newStyle);
    }

    public k deriveFont(int newStyle, float newSize) {
        k f = new k(this);
        f.c = newStyle;
        f.pointSize = newSize;
        f.d = (int) (newSize + 0.5f);
        return f;
    }

    public k a(int newStyle, float newSize) {
        return deriveFont(newStyle, newSize);
    }

    public k deriveFont(com.android.a.a.d.a trans) {
        k f = new k(this);
        f.transform = trans != null ? new com.android.a.a.d.a(trans) : null;
        return f;
    }

    public k a(com.android.a.a.d.a trans) {
        return deriveFont(trans);
    }

    /** Same as deriveFont(transform): the font drawn through the transform (a skew for italics, a turn). */
    public k deriveWithAttributes(com.android.a.a.d.a trans) {
        return deriveFont(trans);
    }

    /** Same as deriveFont(style, size). */
    public k deriveStyleAndSize(int newStyle, float newSize) {
        return deriveFont(newStyle, newSize);
    }

    /** The Typeface that draws this font: the family by name, with its bold and italic style. */
    public android.graphics.Typeface getTypeface() {
        if (typeface == null) {
            int s = (isBold() ? android.graphics.Typeface.BOLD : 0) | (isItalic() ? android.graphics.Typeface.ITALIC : 0);
            String fam = getFamily();
            if (file != null) {
                typeface = android.graphics.Typeface.create(android.graphics.Typeface.createFromFile(file), s);
            } else if (SERIF.equalsIgnoreCase(fam)) {
                typeface = android.graphics.Typeface.create(android.graphics.Typeface.SERIF, s);
            } else if (MONOSPACED.equalsIgnoreCase(fam)) {
                typeface = android.graphics.Typeface.create(android.graphics.Typeface.MONOSPACE, s);
            } else {
                typeface = android.graphics.Typeface.create(fam, s);
            }
        }
        return typeface;
    }

    /** Sets the typeface and size of an android Paint to this font. */
    public void applyTo(android.graphics.Paint paint) {
        paint.setTypeface(getTypeface());
        paint.setTextSize(pointSize);
    }

    public boolean canDisplay(char c) {
        android.graphics.Paint paint = new android.graphics.Paint();
        applyTo(paint);
        return paint.hasGlyph(String.valueOf(c));
    }

    public com.android.a.a.c.d createGlyphVector(com.android.a.a.c.a frc, char[] chars) {
        return new com.android.a.a.c.d(this, frc, new String(chars));
    }

    public com.android.a.a.c.d createGlyphVector(com.android.a.a.c.a frc, String s) {
        return new com.android.a.a.c.d(this, frc, s);
    }

    /** A glyph vector of the given glyph codes (taken as characters). */
    public com.android.a.a.c.d a(com.android.a.a.c.a frc, int[] glyphCodes) {
        StringBuilder sb = new StringBuilder();
        for (int code : glyphCodes) {
            sb.appendCodePoint(code);
        }
        return new com.android.a.a.c.d(this, frc, sb.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof k)) {
            return false;
        }
        k f = (k) o;
        return c == f.c && pointSize == f.pointSize && b.equals(f.b)
                && (transform == null ? f.transform == null : transform.equals(f.transform));
    }

    @Override
    public int hashCode() {
        return (b.hashCode() * 31 + c) * 31 + Float.floatToIntBits(pointSize);
    }

    @Override
    public String toString() {
        String st = isBold() ? (isItalic() ? "bolditalic" : "bold") : (isItalic() ? "italic" : "plain");
        return getClass().getName() + "[family=" + getFamily() + ",b=" + b + ",c=" + st + ",d=" + d + "]";
    }

    /** Same as getSize2D. */
    public float getSizeFloat() {
        return getSize2D();
    }
}
