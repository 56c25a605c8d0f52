package emo.wp.funcs.find;

import emo.doc.model.Document2;

/**
 * Finds a text in a string of document text. With wildcards the find text may hold '?' (any one
 * character), '*' (any run of characters, the shortest that lets the rest match) and '@' (one or
 * more of the character before it). The end of the last match is kept (getEndPos).
 */
public class StringSearch {

    private final Document2 doc;
    private final boolean matchCase;
    private String findText = "";
    private boolean matchWildcards;
    /** End index (exclusive, in the searched string) of the last match; -1 after a miss. */
    private int endPos = -1;

    /** A search over text of doc; matchCase keeps upper and lower case apart. */
    public StringSearch(Document2 doc, boolean matchCase) {
        this.doc = doc;
        this.matchCase = matchCase;
    }

    public StringSearch(boolean matchCase) {
        this(null, matchCase);
    }

    public void setFindText(String text) {
        this.findText = text == null ? "" : text;
    }

    public String getFindText() {
        return findText;
    }

    public void setMatchWildcards(boolean wildcards) {
        this.matchWildcards = wildcards;
    }

    public boolean isMatchWildcards() {
        return matchWildcards;
    }

    /** End index (exclusive, in the searched string) of the last match; -1 after a miss. */
    public int getEndPos() {
        return endPos;
    }

    /**
     * The first match in text between the document offsets from and to, where text starts at the
     * document offset base: the document offset of the match, or -1.
     */
    public long findForwards(CharSequence text, long from, long to, long base) {
        int index = findForwards(text, (int) (from - base), (int) (to - base));
        return index < 0 ? -1L : index + base;
    }

    /** The index of the first match in text[from, to), or -1. */
    public int findForwards(CharSequence text, int from, int to) {
        endPos = -1;
        if (text == null || findText.isEmpty()) {
            return -1;
        }
        int limit = Math.min(to, text.length());
        for (int start = Math.max(from, 0); start < limit; start++) {
            int end = matchAt(text, start, limit, 0);
            if (end >= 0) {
                endPos = end;
                return start;
            }
        }
        return -1;
    }

    /** The end of a match of the find text from pattern index p at text index t, or -1. */
    private int matchAt(CharSequence text, int t, int limit, int p) {
        String pattern = findText;
        while (p < pattern.length()) {
            char pc = pattern.charAt(p);
            if (matchWildcards && pc == '*') {
                for (int k = t; k <= limit; k++) {
                    int end = matchAt(text, k, limit, p + 1);
                    if (end >= 0) {
                        return end;
                    }
                }
                return -1;
            }
            boolean repeat = matchWildcards && p + 1 < pattern.length() && pattern.charAt(p + 1) == '@';
            if (t >= limit || !same(pc, text.charAt(t))) {
                return -1;
            }
            t++;
            if (repeat) {
                while (t < limit && same(pc, text.charAt(t))) {
                    t++;
                }
                p += 2;
            } else {
                p++;
            }
        }
        return t;
    }

    private boolean same(char pc, char c) {
        if (matchWildcards && pc == '?') {
            return true;
        }
        if (pc == c) {
            return true;
        }
        return !matchCase && Character.toLowerCase(pc) == Character.toLowerCase(c);
    }
}
