package emo.wp.model;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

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
}
