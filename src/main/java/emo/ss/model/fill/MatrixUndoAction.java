/*
 * Undo record that holds one side of a change as matrices and applies them through
 * FillOperation.applyRanges on the named sheet. With reverse true it applies on undo, with reverse
 * false on redo, and it does nothing on the other call.
 */
package emo.ss.model.fill;

import emo.doors.undo.PasteResult;

public class MatrixUndoAction extends PasteResult {
    private String sheetName;
    private int[] indices;
    private int[][][] matrices;
    private boolean reverse;

    MatrixUndoAction(String sheetName, int[] indices, int[][][] matrices, boolean reverse) {
        this.sheetName = sheetName;
        this.indices = indices;
        this.matrices = matrices;
        this.reverse = reverse;
    }

    /**
     * Also replaces this action's matrices, then returns a reverse-false action that shares the
     * sheet name, indices and matrices and so acts only on redo.
     */
    protected MatrixUndoAction withMatrices(int[][][] matrices) {
        this.matrices = matrices;
        return new MatrixUndoAction(this.sheetName, indices, matrices, false);
    }

    @Override
    public void clear() {
        matrices = null;
        indices = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        final boolean direction = reverse;
        if (!direction) {
            FillOperation.applyRanges(sheetName, indices, matrices);
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        final boolean direction = reverse;
        if (direction) {
            FillOperation.applyRanges(sheetName, indices, matrices);
        }
        return true;
    }
}
