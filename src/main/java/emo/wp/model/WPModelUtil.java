package emo.wp.model;

import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Queries on the word model that the page layouter and the Word writer share.
 */
public final class WPModelUtil {

    private WPModelUtil() {
    }

    /**
     * Whether the block of the paragraph is laid out unwrapped: header and footer paragraphs are,
     * every other block wraps (see BlockView).
     */
    public static boolean isNoWrap(STAttrStyleManager asm, Paragraph paragraph) {
        Document2 doc = asm == null ? null : asm.getDocument();
        return doc != null && paragraph != null && WpTextUtils.isHeaderAreaElement(doc, paragraph);
    }

    /** The story (area) bits of an offset: 0 for the main text, others for notes, headers, text boxes. */
    public static long getStoryBase(long offset) {
        return WpTextUtils.getAreaMask(offset);
    }

    /** The number of records in table row of the sheet (0 for none). */
    public static int getRegionCount(DoorsRecord sheet, int row) {
        return sheet == null ? 0 : AuxSheetUtil.getCount(sheet, row);
    }

    /** The number of records used in table row of the sheet: the next free index. */
    public static int getUsedCount(DoorsRecord sheet, int row) {
        // choice: the used count of a table is its record count
        return getRegionCount(sheet, row);
    }
}
