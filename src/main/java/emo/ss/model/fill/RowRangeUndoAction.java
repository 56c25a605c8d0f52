/*
 * Undo record for a fill over entries startRow + 1 to endRow of rects, leaving the startRow entry
 * out, with positions advancing one at a time. The constructor captures raw cells from the owner's
 * sheet and trims trailing empty ones. undo writes them back and clears later positions; redo
 * re-runs fillSpan on the same rects. The fixed coordinate comes from the startRow + 1 entry and
 * is used for every range, so rects must have an entry there.
 */
package emo.ss.model.fill;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;

public class RowRangeUndoAction extends PasteResult {
    private int startRow;
    private int sheetIndex;
    private int endRow;
    private FillOperation owner;
    private int count;
    private int[][] rects;
    private CellAttribute[] cells;

    RowRangeUndoAction(FillOperation owner, int[][] rects, int startRow, int endRow) {
        this.owner = owner;
        this.rects = rects;
        this.sheetIndex = owner.sheetIndex;
        SheetView sheet = owner.sheet;
        this.startRow = startRow;
        this.endRow = endRow;
        this.captureCells(sheet, startRow, endRow);
    }

    void applyCells(SheetView sheet) {
        int[][] rects = this.rects;
        // Starts after startRow, matching the range that captureCells recorded.
        int row = this.startRow + 1;
        int endRow = this.endRow;
        int count = this.count;
        boolean byRow = this.owner.byRow;
        int[] first = rects[row];
        int index = 0;
        int fixed = first[0];
        for (; row <= endRow; row++) {
            int[] range = rects[row];
            int pos = range[1];
            int end = range[2];
            while (pos <= end) {
                int next;
                CellAttribute cell;
                // Past the captured count, null is written, emptying cells that were empty before
                // the fill.
                if (index < count) {
                    CellAttribute[] cells = this.cells;
                    next = index + 1;
                    cell = cells[index];
                } else {
                    next = index;
                    cell = null;
                }
                // byRow decides whether pos is the first or the second setCellAttribute argument.
                if (byRow) {
                    sheet.setCellAttribute(pos, fixed, cell);
                } else {
                    sheet.setCellAttribute(fixed, pos, cell);
                }
                pos++;
                index = next;
            }
        }
    }

    void captureCells(SheetView sheet, int startRow, int endRow) {
        int row = startRow + 1;
        int[][] rects = this.rects;
        int[] first = rects[row];
        int index = 0;
        int fixed = first[0];
        // The initial count covers every cell from entry startRow + 1 through endRow.
        int count = FillOperation.countCells(rects, row, endRow);
        boolean byRow = this.owner.byRow;
        // leave trailing empty cells out of the count
        for (; endRow >= row; endRow--) {
            int[] range = rects[endRow];
            int start = range[1];
            for (int pos = range[2]; pos >= start; pos--) {
                if (sheet.getRawCell(byRow ? pos : fixed, byRow ? fixed : pos) != null) {
                    // endRow here is the parameter. The constructor set this.endRow before this
                    // call, so setting endRow to 0 ends the walk and leaves the field intact.
                    endRow = 0;
                    break;
                }
                // For example, ranges of 3 and 4 cells whose last two cells are empty give count
                // 5.
                count--;
            }
        }

        this.count = count;
        if (count <= 0) {
            return;
        }

        this.cells = new CellAttribute[count];
        // Copies forward through the ranges until count cells are stored.
        while (index < count) {
            int[] range = rects[row];
            int pos = range[1];
            int end = range[2];
            while (pos <= end) {
                CellAttribute[] cells = this.cells;
                int next = index + 1;
                cells[index] = sheet.getRawCell(byRow ? pos : fixed, byRow ? fixed : pos);
                if (next >= count) {
                    return;
                }
                pos++;
                index = next;
            }
            row++;
        }
    }

    @Override
    public void clear() {
        this.owner.release();
        this.owner = null;
        this.cells = null;
        this.rects = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        FillOperation options = this.owner;
        // Rebinds the owner to the sheet found by book name and sheet index before refilling.
        options.sheet = DocumentRegistry.findBinder(options.bookName).getWorkBook().getSheet(this.sheetIndex);
        options.fillSpan(this.rects, this.startRow, this.endRow);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.applyCells(DocumentRegistry.findBinder(this.owner.bookName).getWorkBook().getSheet(this.sheetIndex));
        return true;
    }
}
