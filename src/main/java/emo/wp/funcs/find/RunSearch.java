package emo.wp.funcs.find;

import emo.doc.model.Document2;
import emo.i.i.document.SelectionEditor;

/**
 * Finds a text in a range of the handler's document, for the format search of AttribuesSerach.
 * StringSearch matches the text (case, wildcards); on top of it a match can be required to be a
 * whole word, and half-width and full-width forms count as the same character unless matchByte
 * is set. The end of the last match is kept as a document offset (getEndPos).
 */
public class RunSearch {

    private final SelectionEditor handler;
    private boolean matchCase;
    private String findText = "";
    private boolean matchByte;
    private boolean matchWholeWord;
    private boolean matchWildcards;
    private boolean replaceFind;
    /** Document offset where the last match ends (exclusive); -1 after a miss. */
    private long endPos = -1L;

    /** A search in the document of handler; matchCase keeps upper and lower case apart. */
    public RunSearch(SelectionEditor handler, boolean matchCase) {
        this.handler = handler;
        this.matchCase = matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public void setFindText(String text) {
        this.findText = text == null ? "" : text;
    }

    /** Whether half-width and full-width forms of a character are told apart. */
    public void setMatchByte(boolean matchByte) {
        this.matchByte = matchByte;
    }

    /** Whether a match must not run on into letters or digits at either end. */
    public void setMatchWholeWord(boolean wholeWord) {
        this.matchWholeWord = wholeWord;
    }

    public void setMatchWildcards(boolean wildcards) {
        this.matchWildcards = wildcards;
    }

    /** Marks the search as the find step of a replace. */
    public void setReplaceFind(boolean replaceFind) {
        this.replaceFind = replaceFind;
    }

    public boolean isReplaceFind() {
        return replaceFind;
    }

    /** Document offset where the last match ends (exclusive); -1 after a miss. */
    public long getEndPos() {
        return endPos;
    }

    /** The document offset of the first match that lies in [start, end), or -1. */
    public long findForwards_New(long start, long end) {
        endPos = -1L;
        Document2 doc = getDocument();
        if (doc == null || start < 0 || end <= start || findText.isEmpty()) {
            return -1L;
        }
        String text = normalize(doc.getTextString(start, end - start));
        if (text == null) {
            return -1L;
        }
        StringSearch search = createSearch();
        for (int from = 0; from < text.length(); from++) {
            int index = search.findForwards(text, from, text.length());
            if (index < 0) {
                return -1L;
            }
            if (!matchWholeWord || isWholeWord(doc, start + index, start + search.getEndPos())) {
                endPos = start + search.getEndPos();
                return start + index;
            }
            from = index;
        }
        return -1L;
    }

    /**
     * The document offset of the last match that lies in [end, start), searching backwards from
     * start down to end; -1 when there is none.
     */
    public long findBackwards_New(long start, long end) {
        endPos = -1L;
        Document2 doc = getDocument();
        if (doc == null || end < 0 || start <= end || findText.isEmpty()) {
            return -1L;
        }
        String text = normalize(doc.getTextString(end, start - end));
        if (text == null) {
            return -1L;
        }
        StringSearch search = createSearch();
        long found = -1L;
        long foundEnd = -1L;
        for (int from = 0; from < text.length(); from++) {
            int index = search.findForwards(text, from, text.length());
            if (index < 0) {
                break;
            }
            if (!matchWholeWord || isWholeWord(doc, end + index, end + search.getEndPos())) {
                found = end + index;
                foundEnd = end + search.getEndPos();
            }
            from = index;
        }
        endPos = foundEnd;
        return found;
    }

    private Document2 getDocument() {
        return handler == null ? null : handler.getDocument();
    }

    private StringSearch createSearch() {
        StringSearch search = new StringSearch(getDocument(), matchCase);
        search.setFindText(normalize(findText));
        search.setMatchWildcards(matchWildcards);
        return search;
    }

    /**
     * Without matchByte, full-width ASCII forms (U+FF01 to U+FF5E) and the ideographic space map to
     * their half-width forms, one character for one, so indexes in the text stay document offsets.
     */
    private String normalize(String text) {
        if (text == null || matchByte) {
            return text;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\uFF01' && c <= '\uFF5E') {
                chars[i] = (char) (c - 0xFEE0);
            } else if (c == '\u3000') {
                chars[i] = ' ';
            }
        }
        return new String(chars);
    }

    /** Whether the characters just before start and at end (if any) are not letters or digits. */
    private boolean isWholeWord(Document2 doc, long start, long end) {
        return !isWordChar(doc, start - 1, start) && !isWordChar(doc, end, start);
    }

    private boolean isWordChar(Document2 doc, long offset, long areaOf) {
        if (offset < doc.getAreaStartOffset(areaOf) || offset >= doc.getAreaEndOffset(areaOf)) {
            return false;
        }
        String c = doc.getTextString(offset, 1);
        return c != null && c.length() > 0 && Character.isLetterOrDigit(c.charAt(0));
    }
}
