package emo.ss.model.fill;

/**
 * The undo monitor a fill operation records before it changes any cell: a MatrixUndoAction on the
 * book's sheets that puts the saved cell ranges back on undo. When the fill is done, buildEdit
 * hands it the ranges and answers the action that applies them again on redo.
 */
public class RecordUtil extends MatrixUndoAction {

    RecordUtil(String bookName, int[] sheetIndexes, int[][][] ranges, boolean reverse) {
        super(bookName, sheetIndexes, ranges, reverse);
    }

    /** The redo action for the given ranges; this monitor's undo uses the same ranges. */
    MatrixUndoAction buildEdit(int[][][] ranges) {
        return withMatrices(ranges);
    }
}
