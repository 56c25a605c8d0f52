package emo.ss.model.pivot2;

import emo.book.model.Workbook;

/**
 * The name the pivot table and its commands use for the book's pivot group (function 14); the
 * group itself is BorderSpec.
 */
public class DrawingState extends BorderSpec {

    public DrawingState(Workbook book) {
        super(book);
    }
}
