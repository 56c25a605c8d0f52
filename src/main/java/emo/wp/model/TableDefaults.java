package emo.wp.model;

import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ElementCursor;

/**
 * Offset helpers of the word document model.
 */
public class TableDefaults {

    private TableDefaults() {
    }

    /** The start of the area holding offset (its top bits): 0 for the main text, i << 60 else. */
    public static long getAreaType(long offset) {
        return offset & 0xF000000000000000L;
    }

    /**
     * Whether the paragraph at offset is SmartArt text: it carries the smart-art flag (other
     * attribute 16565), which is Integer.MIN_VALUE when not set (as SmartArtEditHandler reads it).
     */
    public static boolean isInSmartArt(Document2 doc, long offset) {
        Paragraph para = doc.getParagraph(offset);
        return para != null && doc.getAttributeStyleManager().getSmartArtFlag(para) != Integer.MIN_VALUE;
    }

    /** Whether offset is the first offset of its section. */
    public static boolean isSectionStart(Document2 doc, long offset) {
        Paragraph section = doc.getSection(offset);
        return section != null && section.getStartOffset(doc) == offset;
    }

    /**
     * The element that owns offset in its story: the footnote or endnote element for the note
     * stories, the paragraph holding offset elsewhere.
     */
    public static Paragraph getOwnerElement(Document2 doc, long offset) {
        long area = getAreaType(offset);
        if (area == 0x3000000000000000L) {
            return doc.getFootNote(offset);
        }
        if (area == 0x4000000000000000L) {
            return doc.getEndNote(offset);
        }
        return doc.getParagraph(offset);
    }

    /**
     * The index of offset's object inside its story (a header or footer story keeps three objects
     * per section); for the main text, the index of the section holding offset.
     */
    public static int getAreaIndex(Document2 doc, long offset) {
        if (getAreaType(offset) == 0L) {
            return doc.getSectionIndex(offset);
        }
        return WpTextUtils.getHighBits(offset);
    }

    /**
     * Changes the case of the text in [start, start + length) leaf by leaf: each leaf converts
     * its own part of the range with the case type kind (the types of the style manager's
     * changeCase: 1 lower, 2 upper, 4 toggle, 5 half width, 6 full width, 7 katakana, 8 hiragana).
     */
    public static void applyKind(Document2 doc, long start, long length, int kind) {
        long end = start + length;
        ElementCursor cursor = doc.getLeafPath(start);
        ElementCursor last = cursor;
        while (cursor != null && cursor.getStartOffset() < end) {
            Paragraph leaf = cursor.getElement();
            if (leaf instanceof LeafElement) {
                long leafStart = leaf.getStartOffset(doc);
                long from = Math.max(start, leafStart);
                long to = Math.min(end, leaf.getEndOffset(doc));
                if (to > from) {
                    ((LeafElement) leaf).changeCase2(doc, leafStart, (int) (from - leafStart), (int) (to - from), kind);
                }
            }
            cursor = cursor.next();
            if (cursor != null) {
                last = cursor;
            }
        }
        ElementCursor.recycle(last);
    }

    /**
     * Changes the case of the first letter of each word in [start, start + length) for the kinds
     * 20 (first letters upper) and 21 (first letters lower), leaf by leaf as applyKind does. A leaf
     * sees only its own characters, so a leaf whose first character continues a word of the text
     * before it starts one character later: that character is not the first letter of a word.
     */
    public static void applySpecialKind(Document2 doc, long start, long length, int kind) {
        long end = start + length;
        ElementCursor cursor = doc.getLeafPath(start);
        ElementCursor last = cursor;
        while (cursor != null && cursor.getStartOffset() < end) {
            Paragraph leaf = cursor.getElement();
            if (leaf instanceof LeafElement) {
                long leafStart = leaf.getStartOffset(doc);
                long from = Math.max(start, leafStart);
                long to = Math.min(end, leaf.getEndOffset(doc));
                // choice: a word goes on over a letter, digit or apostrophe, as in CaseConverter
                if (from == leafStart && from > 0) {
                    char before = doc.getChar(from - 1);
                    if (Character.isLetterOrDigit(before) || before == '\'') {
                        from++;
                    }
                }
                if (to > from) {
                    ((LeafElement) leaf).changeCase2(doc, leafStart, (int) (from - leafStart), (int) (to - from), kind);
                }
            }
            cursor = cursor.next();
            if (cursor != null) {
                last = cursor;
            }
        }
        ElementCursor.recycle(last);
    }
}
