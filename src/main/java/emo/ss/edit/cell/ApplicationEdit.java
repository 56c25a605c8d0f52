package emo.ss.edit.cell;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import emo.doors.undo.PasteResult;
import emo.style.DoorRecord;

/**
 * Undo record of a cell that was given a reference to a document record (an inserted
 * application, see WorkBook.addApplication): undo puts the cell's old value back, redo the
 * reference again.
 */
public class ApplicationEdit extends PasteResult {
    private final int documentId;
    private final int sheetId;
    private final int row;
    private final int column;
    private final Object oldValue;
    private final DoorRecord application;

    private ApplicationEdit(Object oldValue, int documentId, int sheetId, int row, int column, DoorRecord application) {
        this.oldValue = oldValue;
        this.documentId = documentId;
        this.sheetId = sheetId;
        this.row = row;
        this.column = column;
        this.application = application;
    }

    /**
     * Records, after the cell at row, column of the sheet sheetId was set to application, an undo
     * record on the undo stack of the document documentId. Nothing is recorded when the document
     * is no longer open.
     */
    public static void record(Object oldValue, int documentId, int sheetId, int row, int column, DoorRecord application) {
        Workbook book = getBook(documentId);
        if (book == null) {
            return;
        }
        EditUndoHelper.recordEdit(new ApplicationEdit(oldValue, documentId, sheetId, row, column, application), book, null);
    }

    private static Workbook getBook(int documentId) {
        DoorsDocument document = DocumentRegistry.find(documentId);
        return document == null ? null : document.getWorkBook();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        setValue(oldValue);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        setValue(application);
        return true;
    }

    /** Stores value in the cell and marks the row for repaint, as WorkBook.addApplication does. */
    private void setValue(Object value) {
        Workbook book = getBook(documentId);
        SheetView sheet = book == null ? null : book.getSheet(sheetId);
        if (sheet == null) {
            return;
        }
        sheet.setCellObject(row, column, value, 1);
        sheet.updateRows(row, row);
        sheet.markDirty(2L);
    }
}
