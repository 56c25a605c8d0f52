/*
 * Key that describes one glyph to render: font, style flags, character, font attributes, size and
 * a variant that starts at -1. matches compares all six fields, and clone gives a key that holds
 * the same references.
 */
package emo.commonkit.font;

public class GlyphKey implements Cloneable {
    private com.android.a.a.k font;
    private byte styleFlags;
    private char character;
    private com.android.a.a.aa fontAttrs;
    private int size;
    private int variant = -1;

    public char getCharacter() {
        return character;
    }

    public boolean matches(GlyphKey key) {
        // Returns false for a null key, and also whenever this key's font or font attributes are
        // null, even if the other key's are null too. Font and attributes are compared with
        // equals, the other fields with ==.
        if (key == null) {
            return false;
        }
        return font != null && font.equals(key.getFont()) &&
                styleFlags == key.getStyleFlags() &&
                character == key.getCharacter() &&
                fontAttrs != null && fontAttrs.equals(key.getFontAttrs()) &&
                size == key.getSize() &&
                variant == key.getVariant();
    }

    public com.android.a.a.k getFont() {
        return font;
    }

    public byte getStyleFlags() {
        return styleFlags;
    }

    @Override
    public Object clone() {
        try {
            // super.clone already copies every field, and the assignments only repeat it. The font
            // and fontAttrs objects are shared with the original, not duplicated.
            GlyphKey key = (GlyphKey) super.clone();
            key.font = font;
            key.character = character;
            key.styleFlags = styleFlags;
            key.fontAttrs = fontAttrs;
            key.size = size;
            key.variant = variant;
            return key;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public com.android.a.a.aa getFontAttrs() {
        return fontAttrs;
    }

    public int getSize() {
        return size;
    }

    public int getVariant() {
        return variant;
    }
}
