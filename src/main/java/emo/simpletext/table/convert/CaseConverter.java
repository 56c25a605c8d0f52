package emo.simpletext.table.convert;

/**
 * Changes the case of the first letter of each word in a range of characters (the change-case
 * kinds 20 and 21, "首字母大写/小写", of ElementFactory.transformChars).
 */
public final class CaseConverter {
    private final boolean lower;

    private CaseConverter(boolean lower) {
        this.lower = lower;
    }

    /**
     * The converter that puts first letters in lower case when lower is true, else in upper case.
     * choice: transformChars passes !(type == 20), read as kind 20 upper and kind 21 lower, in the
     * order of the caller's comment "首字母(大写和小写)".
     */
    public static CaseConverter forCase(boolean lower) {
        return new CaseConverter(lower);
    }

    /**
     * Converts chars[start .. start + length). The array given is left as it is: a changed copy
     * is returned, or the same array when nothing changed (the caller stores the result only
     * when it is another array).
     */
    public char[] convert(char[] chars, int start, int length) {
        char[] out = null;
        for (int i = start; i < start + length; i++) {
            char c = chars[i];
            // choice: a word starts at a letter that does not follow a letter, digit or apostrophe
            boolean first = i == 0 || !(Character.isLetterOrDigit(chars[i - 1]) || chars[i - 1] == '\'');
            if (!first || !Character.isLetter(c)) {
                continue;
            }
            char n = lower ? Character.toLowerCase(c) : Character.toUpperCase(c);
            if (n != c) {
                if (out == null) {
                    out = chars.clone();
                }
                out[i] = n;
            }
        }
        return out == null ? chars : out;
    }
}
