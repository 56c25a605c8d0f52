package emo.wp.model;

import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

/**
 * Small queries on the word-processor model that the layout and the paste-link code share.
 */
public class ModelUtil {

    private ModelUtil() {
    }

    /** Whether elem belongs to the header or footer area of doc. */
    public static boolean isHeaderElement(Document2 doc, Paragraph elem) {
        return WpTextUtils.isHeaderAreaElement(doc, elem);
    }

    /** The object stored in column col of row row of the aux sheet (null when none). */
    public static Object findObject(DoorsRecord sheet, int row, int col) {
        return sheet == null ? null : AuxSheetUtil.getObject(sheet, row, col);
    }
}
