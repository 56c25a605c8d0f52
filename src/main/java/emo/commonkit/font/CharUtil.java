package emo.commonkit.font;

/**
 * Character classes that text measuring and drawing ask about one character at a time.
 */
public final class CharUtil {

    /** Digit kind under which digits show as Arabic-Indic digits. */
    public static final int DIGITS_ARABIC = 2;

    private CharUtil() {
    }

    /**
     * Rewrites the digits in chars[start .. start+len) to the digit shapes of kind: with
     * DIGITS_ARABIC, Latin and Persian digits become Arabic-Indic digits (U+0660..U+0669).
     */
    public static void convertDigits(char[] chars, int start, int len, int kind) {
        if (chars == null || kind != DIGITS_ARABIC) {
            return;
        }
        int end = Math.min(chars.length, start + len);
        for (int i = Math.max(0, start); i < end; i++) {
            char c = chars[i];
            if (c >= '0' && c <= '9') {
                chars[i] = (char) ('\u0660' + (c - '0'));
            } else if (c >= '\u06f0' && c <= '\u06f9') {
                chars[i] = (char) ('\u0660' + (c - '\u06f0'));
            }
        }
    }

    /** '0' .. '9'. */
    public static boolean isLatinDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** A combining mark (Unicode Mn, Mc or Me) that joins the character before it. */
    public static boolean isCombining(char c) {
        int type = Character.getType(c);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK;
    }

    /** A character drawn with no width: zero-width spaces, joiners and marks. */
    public static boolean isZeroWidth(char c, boolean isSW, int flags) {
        return FontNameUtil.isZeroWidthChar(c);
    }

    /** A space other than U+0020 (no-break, en, em, thin ... spaces). */
    public static boolean isSpaceLike(char c) {
        return FontNameUtil.isSpaceLike(c);
    }

    public static boolean isArabicLetter(char c) {
        return FontNameUtil.isArabic(c) && Character.isLetter(c);
    }

    /** A character set in the Asian font (East Asian characters). */
    public static boolean isAsianChar(char c, boolean italicLatin, int language) {
        return FontNameUtil.isAsianChar(c);
    }

    /** Joiners and tatweel that take no width of their own in joined Arabic text. */
    public static boolean skipsWidthMeasure(char c) {
        return FontNameUtil.isArabicJoiner(c) || FontNameUtil.isZeroWidthChar(c);
    }

    /** In vertical text: a character that stands upright rather than turned a quarter. */
    public static boolean isUprightChar(char c) {
        return !FontNameUtil.isRotatedInVertical(c);
    }

    /** A combining mark (vowel sign, virama, nukta...) that joins the letter before it. */
    private static boolean isCombiningMark(char c) {
        int t = Character.getType(c);
        return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK
                || t == Character.ENCLOSING_MARK;
    }

    /** Devanagari block, U+0900..U+097F. */
    public static boolean isDevanagari(char c) {
        return c >= 0x0900 && c <= 0x097F;
    }

    /** A Devanagari letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isDevanagariConsonant(char c) {
        return isDevanagari(c) && Character.isLetter(c);
    }

    /** A Devanagari combining mark: vowel sign, virama or nukta. */
    public static boolean isDevanagariMark(char c) {
        return isDevanagari(c) && isCombiningMark(c);
    }

    /** Bengali block, U+0980..U+09FF. */
    public static boolean isBengali(char c) {
        return c >= 0x0980 && c <= 0x09FF;
    }

    /** A Bengali letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isBengaliConsonant(char c) {
        return isBengali(c) && Character.isLetter(c);
    }

    /** A Bengali combining mark: vowel sign, virama or nukta. */
    public static boolean isBengaliMark(char c) {
        return isBengali(c) && isCombiningMark(c);
    }

    /** Gurmukhi block, U+0A00..U+0A7F. */
    public static boolean isGurmukhi(char c) {
        return c >= 0x0A00 && c <= 0x0A7F;
    }

    /** A Gurmukhi letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isGurmukhiConsonant(char c) {
        return isGurmukhi(c) && Character.isLetter(c);
    }

    /** A Gurmukhi combining mark: vowel sign, virama or nukta. */
    public static boolean isGurmukhiMark(char c) {
        return isGurmukhi(c) && isCombiningMark(c);
    }

    /** Gujarati block, U+0A80..U+0AFF. */
    public static boolean isGujarati(char c) {
        return c >= 0x0A80 && c <= 0x0AFF;
    }

    /** A Gujarati letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isGujaratiConsonant(char c) {
        return isGujarati(c) && Character.isLetter(c);
    }

    /** A Gujarati combining mark: vowel sign, virama or nukta. */
    public static boolean isGujaratiMark(char c) {
        return isGujarati(c) && isCombiningMark(c);
    }

    /** Oriya block, U+0B00..U+0B7F. */
    public static boolean isOriya(char c) {
        return c >= 0x0B00 && c <= 0x0B7F;
    }

    /** A Oriya letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isOriyaConsonant(char c) {
        return isOriya(c) && Character.isLetter(c);
    }

    /** A Oriya combining mark: vowel sign, virama or nukta. */
    public static boolean isOriyaMark(char c) {
        return isOriya(c) && isCombiningMark(c);
    }

    /** Telugu block, U+0C00..U+0C7F. */
    public static boolean isTelugu(char c) {
        return c >= 0x0C00 && c <= 0x0C7F;
    }

    /** A Telugu letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isTeluguConsonant(char c) {
        return isTelugu(c) && Character.isLetter(c);
    }

    /** A Telugu combining mark: vowel sign, virama or nukta. */
    public static boolean isTeluguMark(char c) {
        return isTelugu(c) && isCombiningMark(c);
    }

    /** Kannada block, U+0C80..U+0CFF. */
    public static boolean isKannada(char c) {
        return c >= 0x0C80 && c <= 0x0CFF;
    }

    /** A Kannada letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isKannadaConsonant(char c) {
        return isKannada(c) && Character.isLetter(c);
    }

    /** A Kannada combining mark: vowel sign, virama or nukta. */
    public static boolean isKannadaMark(char c) {
        return isKannada(c) && isCombiningMark(c);
    }

    /** Malayalam block, U+0D00..U+0D7F. */
    public static boolean isMalayalam(char c) {
        return c >= 0x0D00 && c <= 0x0D7F;
    }

    /** A Malayalam letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isMalayalamConsonant(char c) {
        return isMalayalam(c) && Character.isLetter(c);
    }

    /** A Malayalam combining mark: vowel sign, virama or nukta. */
    public static boolean isMalayalamMark(char c) {
        return isMalayalam(c) && isCombiningMark(c);
    }

    /** Myanmar block, U+1000..U+109F. */
    public static boolean isMyanmar(char c) {
        return c >= 0x1000 && c <= 0x109F;
    }

    /** A Myanmar letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isMyanmarConsonant(char c) {
        return isMyanmar(c) && Character.isLetter(c);
    }

    /** A Myanmar combining mark: vowel sign, virama or nukta. */
    public static boolean isMyanmarMark(char c) {
        return isMyanmar(c) && isCombiningMark(c);
    }

    /** Khmer block, U+1780..U+17FF. */
    public static boolean isKhmer(char c) {
        return c >= 0x1780 && c <= 0x17FF;
    }

    /** A Khmer letter (consonant or independent vowel), the base of a cluster. */
    public static boolean isKhmerConsonant(char c) {
        return isKhmer(c) && Character.isLetter(c);
    }

    /** A Khmer combining mark: vowel sign, virama or nukta. */
    public static boolean isKhmerMark(char c) {
        return isKhmer(c) && isCombiningMark(c);
    }

    /** A character that takes a full (double) width cell; ambiguous-width ones count when ambiguous. */
    public static boolean isWideChar(char c, boolean ambiguous, int language) {
        return FontNameUtil.isDoubleWidth(c, ambiguous);
    }

    /** A character set with the far-east font when farEast text is on. */
    public static boolean isFarEastChar(char c, boolean farEast, int language) {
        return FontNameUtil.isAsianChar(c, farEast);
    }

    /** In justified text: a character after which extra space may be put (East Asian characters). */
    // choice: inter-character justification applies to the East Asian characters.
    public static boolean isExpandable(char c) {
        return FontNameUtil.isEastAsianChar(c);
    }

    /**
     * In justified text: a space between words that takes the extra width; in a full-width run the
     * ideographic space counts as well.
     */
    // choice: the flag is the run's full-width state; U+3000 counts only then.
    public static boolean isWordSeparator(char c, boolean fullWidth) {
        return FontNameUtil.isSpaceSeparator(c) && (fullWidth || c != '\u3000');
    }
}
