package emo.fc.ooxml;

/**
 * Text helpers for writing OOXML parts.
 */
public final class OOXUtil {

    private OOXUtil() {
    }

    /**
     * Escapes text for an OOXML string value (ST_Xstring): characters that XML 1.0 cannot hold
     * are written as _xHHHH_, and an "_x" that already reads like such an escape has its
     * underscore written as _x005F_ so that a reader does not decode it.
     * choice: ST_Xstring escaping; XML entities themselves are left to the dom4j writer.
     */
    public static String escapeText(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        StringBuilder sb = null;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            String rep = null;
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF) {
                rep = toEscape(c);
            } else if (c == '_' && isEscapeAt(text, i)) {
                rep = "_x005F_";
            }
            if (rep != null) {
                if (sb == null) {
                    sb = new StringBuilder(len + 16);
                    sb.append(text, 0, i);
                }
                sb.append(rep);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? text : sb.toString();
    }

    private static String toEscape(char c) {
        String hex = Integer.toHexString(c).toUpperCase();
        StringBuilder sb = new StringBuilder("_x");
        for (int k = hex.length(); k < 4; k++) {
            sb.append('0');
        }
        return sb.append(hex).append('_').toString();
    }

    /** Whether text holds "_xHHHH_" starting at index i. */
    private static boolean isEscapeAt(String text, int i) {
        if (i + 7 > text.length() || text.charAt(i + 1) != 'x' || text.charAt(i + 6) != '_') {
            return false;
        }
        for (int k = i + 2; k < i + 6; k++) {
            if (Character.digit(text.charAt(k), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
