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

    /** Whether offset is the first offset of its section. */
    public static boolean isSectionStart(Document2 doc, long offset) {
        Paragraph section = doc.getSection(offset);
        return section != null && section.getStartOffset(doc) == offset;
    }
}
