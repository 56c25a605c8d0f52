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

    /** Whether elem still stands in doc: it has an address and a place in the text. */
    public static boolean isInDocument(Document2 doc, Paragraph elem) {
        if (doc == null || elem == null) {
            return false;
        }
        try {
            return elem.getAddress(doc) >= 0 && elem.getStartOffset(doc) >= 0;
        } catch (RuntimeException e) {
            // a removed element has no row left in the document's sheets
            return false;
        }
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
