/*
 * Undo record for moving a comment object. The constructor reads the comment's current placement:
 * its first row and column, box coordinates, start and end cells, and four cell scale factors.
 * Undo and redo both call process, which swaps these stored values with the live ones. Because the
 * swap is symmetric, the edit must be created before the move so that the first undo brings back
 * the earlier placement.
 */
package emo.ss.model.undo;

import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;

/**
 * Undoable move of a comment; it stores the comment's cell, its box anchor, coordinates, spanning cells and the cell
 * scale factors so that all of them can be restored together.
 */
public class MoveCommentEdit extends PasteResult {
    private EditableObject com;
    private int row;
    private int col;
    private float x;
    private float y;
    private float x2;
    private float y2;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    private float startCellHorScale;
    private float startCellVerScale;
    private float endCellHorScale;
    private float endCellVerScale;

    /**
     * The state is read at construction, so the edit must exist before the comment is moved.
     */
    public MoveCommentEdit(EditableObject comment){
        com = comment;
        row = com.getFirstRow();
        col = com.getFirstColumn();
        x = com.getX();
        x2 = com.getX2();
        y = com.getY();
        y2 = com.getY2();
        startRow = com.getStartRow();
        startColumn = com.getStartColumn();
        endRow = com.getEndRow();
        endColumn = com.getEndColumn();
        startCellHorScale = com.getStartCellHorScale();
        startCellVerScale = com.getStartCellVerScale();
        endCellHorScale = com.getEndCellHorScale();
        endCellVerScale = com.getEndCellVerScale();
    }

    // Swaps the comment's current anchor and position with the stored ones
    private void process(){
        // Every current value is read before any setter runs, since the setters overwrite them and
        // these values become the stored state for the next call.
        int r = com.getFirstRow();
        int c = com.getFirstColumn();
        float x1 = com.getX();
        float x21 = com.getX2();
        float y1 = com.getY();
        float y21 = com.getY2();
        int row1 = com.getStartRow();
        int col1 = com.getStartColumn();
        int row2 = com.getEndRow();
        int col2 = com.getEndColumn();
        float hor1 = com.getStartCellHorScale();
        float ver1 = com.getStartCellVerScale();
        float hor2 = com.getEndCellHorScale();
        float ver2 = com.getEndCellVerScale();

        com.setStartRow(startRow);
        com.setStartColumn(startColumn);
        com.setEndRow(endRow);
        com.setEndColumn(endColumn);
        // The stored first row and column are written back through setAdjust and setOldPoint.
        com.setAdjust(row);
        com.setOldPoint(col);
        // setBounds takes x, y, x2, y2 in that order, while the constructor read them as x, x2, y,
        // y2.
        com.setBounds(x, y, x2, y2);
        com.setStartCellHorScale(startCellHorScale);
        com.setStartCellVerScale(startCellVerScale);
        com.setEndCellHorScale(endCellHorScale);
        com.setEndCellVerScale(endCellVerScale);
        // The comment is flagged modified after every swap, on undo as well as redo.
        com.setModified(true);
        startRow = row1;
        startColumn = col1;
        endRow = row2;
        endColumn = col2;
        row = r;
        col = c;
        x = x1;
        y = y1;
        x2 = x21;
        y2 = y21;
        startCellHorScale = hor1;
        startCellVerScale = ver1;
        endCellHorScale = hor2;
        endCellVerScale = ver2;
    }

    @Override
    public void clear() {
        // Only the comment reference is dropped, which leaves process with nothing to act on.
        com = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()){
            return false;
        }
        process();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()){
            return false;
        }
        process();
        return true;
    }
}
