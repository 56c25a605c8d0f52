package emo.commonkit.font;

/**
 * Character classes that the text drawing and measuring code asks about: Unicode script blocks
 * of the Indic and South-East Asian scripts (to keep a base letter with its combining marks and
 * virama clusters), Arabic marks, and the font kind a character is shown with.
 */
public class FontUtil {

    /** Combining mark: non-spacing, spacing or enclosing. */
    private static boolean isMark(char c) {
        int type = Character.getType(c);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK;
    }

    /** Consonant letter of an Indic block whose consonants run from first to last. */
    private static boolean isConsonant(char c, char first, char last) {
        return c >= first && c <= last && Character.isLetter(c);
    }

    public static boolean isDevanagari(char c) {
        return c >= 0x0900 && c <= 0x097F;
    }

    public static boolean isDevanagariMark(char c) {
        return isDevanagari(c) && isMark(c);
    }

    public static boolean isDevanagariConsonant(char c) {
        return isConsonant(c, '\u0915', '\u0939') || (c >= 0x0958 && c <= 0x095F) || (c >= 0x0978 && c <= 0x097F);
    }

    public static boolean isBengali(char c) {
        return c >= 0x0980 && c <= 0x09FF;
    }

    public static boolean isBengaliMark(char c) {
        return isBengali(c) && isMark(c);
    }

    public static boolean isBengaliConsonant(char c) {
        return isConsonant(c, '\u0995', '\u09B9') || isConsonant(c, '\u09DC', '\u09DF') || c == '\u09F0'
                || c == '\u09F1';
    }

    public static boolean isGurmukhi(char c) {
        return c >= 0x0A00 && c <= 0x0A7F;
    }

    public static boolean isGurmukhiMark(char c) {
        return isGurmukhi(c) && isMark(c);
    }

    public static boolean isGurmukhiConsonant(char c) {
        return isConsonant(c, '\u0A15', '\u0A39') || isConsonant(c, '\u0A59', '\u0A5E');
    }

    public static boolean isGujarati(char c) {
        return c >= 0x0A80 && c <= 0x0AFF;
    }

    public static boolean isGujaratiMark(char c) {
        return isGujarati(c) && isMark(c);
    }

    public static boolean isGujaratiConsonant(char c) {
        return isConsonant(c, '\u0A95', '\u0AB9') || c == '\u0AF9';
    }

    public static boolean isOriya(char c) {
        return c >= 0x0B00 && c <= 0x0B7F;
    }

    public static boolean isOriyaMark(char c) {
        return isOriya(c) && isMark(c);
    }

    public static boolean isOriyaConsonant(char c) {
        return isConsonant(c, '\u0B15', '\u0B39') || isConsonant(c, '\u0B5C', '\u0B5F') || c == '\u0B71';
    }

    public static boolean isTelugu(char c) {
        return c >= 0x0C00 && c <= 0x0C7F;
    }

    public static boolean isTeluguMark(char c) {
        return isTelugu(c) && isMark(c);
    }

    public static boolean isTeluguConsonant(char c) {
        return isConsonant(c, '\u0C15', '\u0C39') || isConsonant(c, '\u0C58', '\u0C5A');
    }

    public static boolean isKannada(char c) {
        return c >= 0x0C80 && c <= 0x0CFF;
    }

    public static boolean isKannadaMark(char c) {
        return isKannada(c) && isMark(c);
    }

    public static boolean isKannadaConsonant(char c) {
        return isConsonant(c, '\u0C95', '\u0CB9') || c == '\u0CDE';
    }

    public static boolean isMalayalam(char c) {
        return c >= 0x0D00 && c <= 0x0D7F;
    }

    public static boolean isMalayalamMark(char c) {
        return isMalayalam(c) && isMark(c);
    }

    public static boolean isMalayalamConsonant(char c) {
        return isConsonant(c, '\u0D15', '\u0D3A');
    }

    public static boolean isKhmer(char c) {
        return (c >= 0x1780 && c <= 0x17FF) || (c >= 0x19E0 && c <= 0x19FF);
    }

    public static boolean isKhmerMark(char c) {
        return isKhmer(c) && isMark(c);
    }

    public static boolean isMyanmar(char c) {
        return (c >= 0x1000 && c <= 0x109F) || (c >= 0xAA60 && c <= 0xAA7F) || (c >= 0xA9E0 && c <= 0xA9FF);
    }

    public static boolean isMyanmarMark(char c) {
        return isMyanmar(c) && isMark(c);
    }

    public static boolean isArabic(char c) {
        return FontNameUtil.isArabic(c);
    }

    /** Arabic harakat and other combining marks of the Arabic blocks. */
    public static boolean isArabicMark(char c) {
        return FontNameUtil.isArabic(c) && isMark(c);
    }

    /** Characters drawn with the Arabic (complex script) font. */
    public static boolean usesArabicFont(char c) {
        return FontNameUtil.isArabic(c);
    }

    /** Thai, the joining script of the cluster chains (see FontNameUtil.isJoiningScript). */
    public static boolean isComplexChar(char c) {
        return FontNameUtil.isJoiningScript(c);
    }

    /** Thai combining mark, which stays with the Thai letter before it (see FontNameUtil.isJoiningSign). */
    public static boolean isComplexMark(char c) {
        return FontNameUtil.isJoiningSign(c);
    }

    public static boolean isUnicodeControl(char c) {
        return FontNameUtil.isUnicodeControl(c);
    }

    /** No-break space; the character set does not change which characters those are. */
    public static boolean isNoBreakSpace(char c, int charset) {
        return FontNameUtil.isNoBreakSpace(c);
    }

    /** Opening and closing quotation marks. */
    public static boolean isQuotation(char c) {
        return FontNameUtil.isQuoteChar(c);
    }

    /** Characters shown with the East Asian font. */
    public static boolean isAsianFontChar(char c) {
        return FontNameUtil.useAsianFont(c);
    }

    /** Characters shown with the Latin font: neither East Asian nor of a complex script. */
    public static boolean isLatinFontChar(char c) {
        return FontNameUtil.useNormalFont(c);
    }

    /** Space characters other than the ordinary space (no-break, en, em, thin spaces ...). */
    public static boolean isSpecialSpace(char c) {
        return FontNameUtil.isSpaceLike(c);
    }

    /** The font set with its Latin family replaced by name (see FontCache.getFontSetByName). */
    public static FontFamilyGroup withFontName(FontFamilyGroup font, String name) {
        return FontCache.getFontSetByName(font, name);
    }

    /** The font set with its Latin family replaced by the symbol font name. */
    public static FontFamilyGroup withSymbolFont(FontFamilyGroup font, String name) {
        return FontCache.getFontSetByName(font, name);
    }
}
