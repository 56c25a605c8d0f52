package emo.wp.funcs.autocorrect;

import java.util.Vector;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.autocorrect.AutoCorrect;
import emo.simpletext.autocorrect.TextListUtil;
import emo.simpletext.control.STWord;
import emo.wp.funcs.AbstractHandler;

/**
 * Handler 10 of a document: corrects the word just typed (AutoCorrect as you type) and formats
 * what was just typed (AutoFormat as you type). The word lists and the option switches come from
 * AutoCorrect and TextListUtil: option 1 corrects TWo INitial CApitals, option 2 capitalizes the
 * first letter of a sentence, option 3 capitalizes day names, option 5 replaces text from the
 * replacement pairs, option 10 turns a double hyphen between words into a dash.
 *
 * The outcome of the last correction is kept statically, since the callers ask for it through
 * the class after the call (isAutoCorrect, isNeedSetDot).
 */
public class AutoCorrectHandler extends AbstractHandler implements IAutoCorrectHandler {

    /** The character callers pass when the word ends without a typed terminator. */
    private static final char NO_TERMINATOR = '\u000b';

    private static boolean autoCorrect;
    private static boolean needSetDot;

    private final Document2 doc;
    private boolean autoFormatted;
    /** True while a Backspace right after an auto format should undo it. */
    private boolean backSpaceUndo;

    public AutoCorrectHandler(Document2 doc) {
        this.doc = doc;
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    /** Whether the last autoCorrectWord changed the text. */
    public static boolean isAutoCorrect() {
        return autoCorrect;
    }

    /** Whether the caret has to step over the terminator typed after the corrected word. */
    public static boolean isNeedSetDot() {
        return needSetDot;
    }

    public void setIsAutoCorrect(boolean b) {
        autoCorrect = b;
        if (!b) {
            needSetDot = false;
        }
    }

    /** Punctuation that ends a word and stays after it when the word is corrected. */
    public static boolean isSpecialCharCorrect(char c) {
        switch (c) {
            case '.':
            case ',':
            case ';':
            case ':':
            case '!':
            case '?':
            case ')':
            case '"':
            case '\'':
                return true;
            default:
                return false;
        }
    }

    /** Whether any correction is switched on. */
    public boolean isNeedCorrect() {
        return TextListUtil.isOption1() || TextListUtil.isOption2() || TextListUtil.isOption3()
                || TextListUtil.isOption5();
    }

    public boolean isAutoFormatted() {
        return autoFormatted;
    }

    public void setBackSpaceBool(boolean b) {
        backSpaceUndo = b;
    }

    public boolean getBackSpaceBool() {
        return backSpaceUndo;
    }

    public void replace(STWord word, long offset, char c) {
        autoCorrectWord(word, offset, c);
    }

    /**
     * Corrects the word that ends at offset. When c is a typed terminator found just before
     * offset, the word ends before it.
     */
    public void autoCorrectWord(STWord word, long offset, char c) {
        autoCorrect = false;
        needSetDot = false;
        long[] range = wordBefore(word, offset, c);
        if (range == null) {
            return;
        }
        Document2 d = word.getDocument();
        long paraStart = range[0];
        long start = range[1];
        long end = range[2];
        String old = d.getTextString(start, end - start);
        String before = d.getTextString(paraStart, start - paraStart);
        String fixed = correct(old, before);
        if (fixed == null || fixed.equals(old)) {
            return;
        }
        replaceText(d, start, old.length(), fixed);
        autoCorrect = true;
        needSetDot = c != NO_TERMINATOR;
    }

    /** Turns "word--word" just before start into "word\u2014word". */
    public void autoFormat(STWord word, long start, char c) {
        autoFormatted = false;
        if (!TextListUtil.isOption10()) {
            return;
        }
        long[] range = wordBefore(word, start, c);
        if (range == null) {
            return;
        }
        Document2 d = word.getDocument();
        String text = d.getTextString(range[1], range[2] - range[1]);
        int dash = text.indexOf("--");
        if (dash <= 0 || dash + 2 >= text.length()) {
            return;
        }
        replaceText(d, range[1] + dash, 2, "\u2014");
        autoFormatted = true;
        backSpaceUndo = true;
    }

    /**
     * {paragraph start, word start, word end} of the word ending at offset, or null when there is
     * none.
     */
    private static long[] wordBefore(STWord word, long offset, char c) {
        if (word == null || offset <= 0) {
            return null;
        }
        Document2 d = word.getDocument();
        Paragraph para = d.getParagraph(offset - 1);
        if (para == null) {
            return null;
        }
        long paraStart = para.getStartOffset(d);
        if (offset <= paraStart) {
            return null;
        }
        String text = d.getTextString(paraStart, offset - paraStart);
        int end = text.length();
        if (c != NO_TERMINATOR && end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        int begin = end;
        while (begin > 0 && !Character.isWhitespace(text.charAt(begin - 1))) {
            begin--;
        }
        if (begin == end) {
            return null;
        }
        return new long[]{paraStart, paraStart + begin, paraStart + end};
    }

    private static void replaceText(Document2 d, long start, long length, String text) {
        Paragraph leaf = d.getLeaf(start);
        AttributeSet2 attrs = leaf != null ? leaf.getAttributes() : null;
        d.remove(start, length);
        d.insertString(start, text, attrs);
    }

    /** The corrected form of word, given the paragraph text before it. */
    static String correct(String word, String before) {
        String result = word;
        if (TextListUtil.isOption5()) {
            String replacement = findReplacement(word);
            if (replacement != null) {
                result = Character.isUpperCase(word.charAt(0)) && replacement.length() > 0
                        && Character.isLowerCase(replacement.charAt(0))
                        ? TextListUtil.capitalize(replacement) : replacement;
            }
        }
        if (TextListUtil.isOption1() && !AutoCorrect.getExceptions().contains(result)) {
            result = TextListUtil.fixLeadingCaps(result);
        }
        if (TextListUtil.isOption3()) {
            result = TextListUtil.normalizeWeekday(result);
        }
        if (TextListUtil.isOption2() && isSentenceStart(before)
                && result.length() > 0 && Character.isLowerCase(result.charAt(0))) {
            result = TextListUtil.capitalize(result);
        }
        return result;
    }

    private static String findReplacement(String word) {
        Vector pairs = AutoCorrect.getReplacementPairs();
        for (int i = 0; i < pairs.size(); i++) {
            String key = TextListUtil.getPairValue(i, pairs, true);
            if (key != null && key.equalsIgnoreCase(word)) {
                return TextListUtil.getPairValue(i, pairs, false);
            }
        }
        return null;
    }

    /**
     * A word starts a sentence when only blanks precede it in the paragraph, or when the text
     * before it ends with a full stop, '!' or '?' that does not close a known abbreviation.
     */
    private static boolean isSentenceStart(String before) {
        String trimmed = before.trim();
        if (trimmed.length() == 0) {
            return true;
        }
        if (trimmed.length() == before.length()) {
            return false;
        }
        char last = trimmed.charAt(trimmed.length() - 1);
        if (last == '!' || last == '?' || last == '\u3002') {
            return true;
        }
        if (last != '.') {
            return false;
        }
        int space = Math.max(trimmed.lastIndexOf(' '), trimmed.lastIndexOf('\t'));
        String previous = trimmed.substring(space + 1).toLowerCase();
        return !AutoCorrect.getAbbreviations().contains(previous);
    }
}
