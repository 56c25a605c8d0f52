package emo.fc.common;

import java.util.ArrayList;

/**
 * String checks and splitting used by the file filters.
 */
public class StringUtil {
    private StringUtil() {
    }

    /**
     * Returns true when the string is not null and holds a character other than white space.
     */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Splits the string at each separator. Empty parts are kept, so "a\n\nb" gives three parts;
     * a null string gives no part.
     */
    public static String[] split(String s, char separator) {
        if (s == null) {
            return new String[0];
        }
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, index));
            start = index + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
