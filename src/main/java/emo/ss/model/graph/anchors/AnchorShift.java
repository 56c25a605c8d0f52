package emo.ss.model.graph.anchors;

import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.editor.control.EditModel;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.SheetView;

/**
 * After rows, columns or cells are inserted or deleted, the shapes of the sheet are laid out again
 * on the cells they are anchored to, from the changed place to the end of the sheet in the
 * direction the cells moved. Answers the undo edit of the new layout, or null when the sheet has
 * no shapes.
 */
public final class AnchorShift {

    /** Kinds of change: whole columns, whole rows, cells shifted right, cells shifted down. */
    public static final int COLUMNS = 0, ROWS = 1, CELLS_RIGHT = 2, CELLS_DOWN = 3;

    private AnchorShift() {
    }

    public static Edit shift(SheetView sheet, int startRow, int startCol, int rowCount, int colCount, boolean insert, int kind) {
        EditModel manager = sheet.getShapeManager();
        if (!(manager instanceof AutoShapeManager)) {
            return null;
        }
        CellRange range;
        switch (kind) {
            case ROWS:
                range = new CellRange(startRow, 0, 1048575, 16383);
                break;
            case COLUMNS:
                range = new CellRange(0, startCol, 1048575, 16383);
                break;
            case CELLS_RIGHT:
                range = new CellRange(startRow, startCol, startRow + rowCount - 1, 16383);
                break;
            default:
                range = new CellRange(startRow, startCol, 1048575, startCol + colCount - 1);
                break;
        }
        return ((AutoShapeManager) manager).getLayoutAdjuster().adjustForRange(range);
    }
}
