package emo.ss1.ops;

import app.doors.CellRange;
import emo.book.model.SheetView;
import emo.doors.undo.Edit;
import emo.ss1.attr.RangeMerger;

import java.util.Vector;

/**
 * Merging and splitting cell blocks of a sheet, and finding the merged blocks of an area (the
 * sheet keeps its merged blocks as a list of ranges; see RangeMerger for the work itself).
 */
public class MergeOps {

    /** The merged blocks of the sheet that overlap the block, in the sheet's order. */
    public Vector collect(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector<CellRange> result = new Vector<>();
        Vector<CellRange> merges = sheet.getMergedRanges();
        if (merges != null) {
            CellRange area = new CellRange(startRow, startCol, endRow, endCol);
            for (CellRange range : merges) {
                if (range != null && range.intersects(area)) {
                    result.add(range);
                }
            }
        }
        return result;
    }

    /**
     * Merges the block (each row on its own when across is set); center puts the kept value in
     * the middle of the merged block. Answers the undo edit.
     */
    public static Edit merge(SheetView sheet, int startRow, int startCol, int endRow, int endCol, boolean across, boolean center, boolean skipValueMove, int options) {
        if (!across) {
            return RangeMerger.mergeCells(sheet, startRow, startCol, endRow, endCol, center, skipValueMove, false, options);
        }
        emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
        for (int row = startRow; row <= endRow; row++) {
            Edit rowEdit = RangeMerger.mergeCells(sheet, row, startCol, row, endCol, center, skipValueMove, false, options);
            if (rowEdit != null) {
                edit.addEdit(rowEdit);
            }
        }
        edit.end();
        return edit;
    }

    /** Splits the merged block; answers the undo edit. */
    public static Edit unmerge(SheetView sheet, CellRange range) {
        return RangeMerger.unmergeRange(sheet, range);
    }
}
