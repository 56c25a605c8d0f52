package emo.ss.model;

import java.util.Vector;

import emo.book.model.Sheet;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.model.undo.ExtendEdit;
import emo.system.ViewSettings;

/**
 * Cell comments of a sheet. A comment is a shape of type 10 held by the sheet's AutoShapeManager
 * and anchored to its cell by its anchor row and column.
 */
public final class CommentHelper {

    /** Shape type of a cell comment. */
    public static final int COMMENT_TYPE = 10;

    private CommentHelper() {
    }

    private static EditableObject[] listObjects(Sheet sheet) {
        if (sheet == null) {
            return null;
        }
        Object manager = sheet.getAutoShapeManager();
        if (!(manager instanceof AutoShapeManager)) {
            return null;
        }
        return ((AutoShapeManager) manager).listObjects();
    }

    /**
     * The index, among the sheet's shapes, of the comment anchored to the cell, or -1 when the cell
     * has none.
     */
    public static int getCommentIndex(Sheet sheet, int row, int column) {
        EditableObject[] objects = listObjects(sheet);
        if (objects == null) {
            return -1;
        }
        for (int i = 0; i < objects.length; i++) {
            EditableObject obj = objects[i];
            if (obj != null && obj.getType() == COMMENT_TYPE && obj.getFirstRow() == row
                    && obj.getFirstColumn() == column) {
                return i;
            }
        }
        return -1;
    }

    /** Whether any cell of the sheet has a comment. */
    public static boolean hasComments(Sheet sheet) {
        EditableObject[] objects = listObjects(sheet);
        if (objects == null) {
            return false;
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null && objects[i].getType() == COMMENT_TYPE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the comments anchored in the cell range and returns the undoable removal, or null
     * when the range holds no comment. mode is passed to AutoShapeManager.removeObject.
     */
    public static Edit clearComments(Sheet sheet, int startRow, int startColumn, int endRow, int endColumn,
            int mode) {
        EditableObject[] objects = listObjects(sheet);
        if (objects == null) {
            return null;
        }
        Vector<EditableObject> found = new Vector<EditableObject>();
        for (int i = 0; i < objects.length; i++) {
            EditableObject obj = objects[i];
            if (obj != null && obj.getType() == COMMENT_TYPE && obj.getFirstRow() >= startRow
                    && obj.getFirstRow() <= endRow && obj.getFirstColumn() >= startColumn
                    && obj.getFirstColumn() <= endColumn) {
                found.add(obj);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        AutoShapeManager manager = (AutoShapeManager) sheet.getAutoShapeManager();
        CompoundEdit edit = new CompoundEdit();
        edit.addEdit(manager.removeObjects(found.toArray(new EditableObject[found.size()]), mode));
        for (int i = 0; i < found.size(); i++) {
            // The cell's link to its comment (32716, which the marker and row deletes read) goes too.
            int row = found.get(i).getFirstRow(), column = found.get(i).getFirstColumn();
            edit.addEdit(new ExtendEdit.CellOthersAttrEdit((SheetView) sheet, row, column, 32716, mode));
            ((SheetView) sheet).removeExtAttr(row, column, 32716, mode);
        }
        edit.addEdit(new CommentStateEdit(sheet, -1));
        edit.end();
        ViewSettings.hasComments = hasComments(sheet);
        return edit;
    }

    /**
     * Binds the comment shape shapeId, already added to the sheet's shapes, to the cell and marks
     * the view as showing comments. The returned edit restores the previous comment state.
     */
    public static Edit addComment(Workbook book, int sheetId, int row, int column, int shapeId) {
        Sheet sheet = book.getSheet(sheetId);
        if (sheet == null) {
            return null;
        }
        AutoShapeManager manager = (AutoShapeManager) sheet.getAutoShapeManager();
        EditableObject comment = manager == null ? null : manager.getObjectById(shapeId);
        if (comment == null) {
            return null;
        }
        comment.setAnchorRow(row);
        comment.setAnchorColumn(column);
        comment.setAdjust(row); // the comment's own cell (16029/16030), as BiffWorkbookReader.readNote
        comment.setOldPoint(column);
        ViewSettings.hasComments = true;
        // The cell is linked to its comment under 32716, as the file readers link it.
        CompoundEdit edit = new CompoundEdit();
        edit.addEdit(SheetRangeHelper2.setExtAttrWithEdit(book, sheetId, row, column, shapeId));
        edit.addEdit(new CommentStateEdit(sheet, shapeId));
        edit.end();
        return edit;
    }

    /**
     * Keeps ViewSettings.hasComments in step when a comment change is undone or redone. The
     * comment shapes themselves are added and removed by the AutoShapeManager edits beside it.
     */
    private static final class CommentStateEdit extends PasteResult {
        private Sheet sheet;
        /** The comment added by the change, or -1 when the change removed comments. */
        private final int addedId;

        CommentStateEdit(Sheet sheet, int addedId) {
            this.sheet = sheet;
            this.addedId = addedId;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            if (addedId >= 0) {
                // Undo runs before the shape is removed, so the added comment is left out here.
                ViewSettings.hasComments = hasOtherComments();
            } else {
                ViewSettings.hasComments = true;
            }
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            ViewSettings.hasComments = addedId >= 0 || hasComments(sheet);
            return true;
        }

        private boolean hasOtherComments() {
            EditableObject[] objects = listObjects(sheet);
            if (objects == null) {
                return false;
            }
            for (int i = 0; i < objects.length; i++) {
                EditableObject obj = objects[i];
                if (obj != null && obj.getType() == COMMENT_TYPE && obj.getId() != addedId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void clear() {
            sheet = null;
        }
    }
}
