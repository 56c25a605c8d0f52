package orge.html;

import orge.html.parsers.HTMLSAXParser;

/**
 * The scanner of the HTML reader: the neko SAX parser that the DOMFragmentParsers share (made on
 * first use, dropped by dispose after a large file), and the URI repair of addresses built from
 * file paths.
 */
public final class HTMLScanner {

    private static HTMLSAXParser shared;

    private static boolean inUse;

    private HTMLScanner() {
    }

    /**
     * Takes the shared parser, or a new one while another parse holds it. Give it back with
     * release.
     */
    public static synchronized HTMLSAXParser obtain() {
        if (inUse) {
            return new HTMLSAXParser();
        }
        inUse = true;
        if (shared == null) {
            shared = new HTMLSAXParser();
        }
        return shared;
    }

    /** Gives a parser taken with obtain back. */
    public static synchronized void release(HTMLSAXParser parser) {
        if (parser == shared) {
            inUse = false;
        }
    }

    /** Drops the shared parser and the buffers it grew, so the next parse makes a new one. */
    public static synchronized void dispose() {
        if (!inUse) {
            shared = null;
        }
    }

    /**
     * Repairs an address built with file separators: back slashes become slashes, a scheme
     * followed by one slash ("http:/host", as File makes it) gets its second slash, and spaces
     * are escaped.
     */
    public static String fixURI(String str) {
        if (str == null) {
            return null;
        }
        String uri = str.replace('\\', '/');
        int colon = uri.indexOf(':');
        if (colon > 1 && isScheme(uri, colon)) {
            int slashes = 0;
            while (colon + 1 + slashes < uri.length() && uri.charAt(colon + 1 + slashes) == '/') {
                slashes++;
            }
            if (slashes == 1 && !uri.regionMatches(true, 0, "file", 0, 4)) {
                uri = uri.substring(0, colon + 1) + "//" + uri.substring(colon + 2);
            }
        }
        return uri.indexOf(' ') >= 0 ? uri.replace(" ", "%20") : uri;
    }

    private static boolean isScheme(String uri, int colon) {
        for (int i = 0; i < colon; i++) {
            char c = uri.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
                return false;
            }
        }
        return Character.isLetter(uri.charAt(0));
    }
}
