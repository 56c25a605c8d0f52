package emo.ss.model.pivot2;

import app.doors.DoorsDocument;
import emo.book.model.Workbook;

/**
 * The name the pivot table and its commands use for the book's pivot group (function 14); the
 * group itself is BorderSpec.
 */
public class DrawingState extends BorderSpec {

    public DrawingState(Workbook book) {
        super(book);
    }

    /** The group of the document's workbook. */
    public DrawingState(DoorsDocument document) {
        super(document.getWorkBook());
    }
}
