/*
 * Copies source cells repeatedly along rows (byRow) or columns. fillOne works on one range array
 * and fillSpan on a run of matrix rows that share one line. Both drop the final step-sized block
 * from the source, queue undo records when an edit is open, repaint during an operation, and then
 * copy formulas and cell contents. Range arrays hold the line at [0] and the first and last
 * positions at [1] and [2]. checkPartial walks the matrix in groups of rows on the same line and
 * returns true as soon as a group fails one of its tests.
 */
package emo.ss.model.fill;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;

public class CopyFill extends AutoFill {
    protected CopyFill(Workbook workbook, boolean byRow, int sheetIndex) {
        super(workbook, byRow, sheetIndex);
        this.reverse = true;
    }

    @Override
    protected int getFillMode() {
        return this.byRow ? 2 : 3;
    }

    static int countFill(Workbook workbook, boolean byRow) {
        // A throw-away fill is built only to return whatever execute reports.
        return new CopyFill(workbook, byRow, byRow ? 1048575 : 16383).execute();
    }

    @Override
    protected void fillOne(int[] range, boolean isCopy, int index) {
        int step = this.computeStep(range);
        int srcIndex = range[1];
        // The last step-sized block is dropped from the source: positions 5..10 with step 2 keep
        // 5..8, and a range shorter than one step returns at once.
        int srcLast = range[2] - step;
        if (srcLast < srcIndex) {
            return;
        }
        int rangeIndex = range[0];
        // Undo is recorded only on the copying pass; other passes run with no edit.
        CompoundEdit edit = isCopy ? this.currentEdit : null;
        if (this.multiCell && (edit != null || this.suppressUndo)) { // choice: stopRequested/clearFirst read as multiCell/suppressUndo (AutoFill runs the same branches on those)
            this.applyFillEdits(rangeIndex, srcIndex, srcLast); // choice: fillCells/applyCellsAlt (line, first, last) read as applyFillEdits, the multi-cell block format edits run before the undo is queued
        }
        if (isCopy) {
            if (edit != null) {
                // Row and column arguments are swapped between the two orientations, so the undo
                // rectangle always covers line range[0] at positions range[1]..range[2].
                edit.addEdit(this.byRow ? new RangeFormatUndo(this.workBook.getSheet(index), range[1], range[0], range[2], range[0], 1024) : new RangeFormatUndo(this.workBook.getSheet(index), range[0], range[1], range[0], range[2], 1024));
            }
            if (this.inOperation) {
                paintRange(rangeIndex, range[this.byRow ? 3 : 4], srcIndex, range[2], step); // choice: applyRow/applyMatrix read as FillOperation's merge-grid painters paintRange/paintRanges (same arguments, no other callers)
            }
        }
        int remaining = this.byRow ? range[3] : range[4];
        if (this.multiCell) {
            // Lines are visited from the last remaining one down to offset 0. When remaining is
            // 16383 for row fills or 1048575 for column fills, offset −1 is visited as well.
            for (int i = remaining - 1; i >= ((this.byRow ? remaining != 16383 : remaining != 1048575) ? 0 : -1); --i) {
                boolean copyFormulas = false;
                if (this.byRow) {
                    // A line is copied only when its first source cell or its last kept source
                    // cell exists; empty lines are skipped.
                    copyFormulas = this.sheet.getCell(srcIndex, rangeIndex + i) != null || this.sheet.getCell(srcLast, rangeIndex + i) != null; // choice: r is the cell getter, as TrendFill's first-commit r calls are read as getCell (AutoFill.fillOne tests the same cells)
                } else if (!copyFormulas) {
                    copyFormulas = this.sheet.getCell(rangeIndex + i, srcIndex) != null || this.sheet.getCell(rangeIndex + i, srcLast) != null;
                }
                if (copyFormulas) {
                    // Formulas are set on the targets from srcLast+1 onward before the values are
                    // filled from the source.
                    this.setFormulaRange(rangeIndex + i, srcLast + 1, srcIndex, step);
                    this.fillValues(rangeIndex + i, srcIndex, srcLast, step);
                }
            }
            return;
        }
        // Without multiCell, every line is copied with no existence test.
        for (int i = remaining - 1; i >= 0; --i) {
            this.setRange(rangeIndex + i, srcLast + 1, srcIndex);
            this.applyCells(rangeIndex + i, srcIndex, srcLast);
        }
    }

    @Override
    protected void fillSpan(int[][] matrix, int startRow, int endRow) { // choice: fillBlock2 is the first-commit name of FillOperation.fillSpan (same signature, @Override)
        // The last row of the span supplies the line and the step for the whole span.
        int[] range = matrix[endRow];
        int step = this.computeStep(range);
        int col = range[0];
        if (this.inOperation) {
            if (this.multiCell) {
                this.fillRange(col, matrix, startRow, endRow, step, true);
            }
            if (this.currentEdit != null) {
                // FillUndo captures the whole span and its step, so the span is undone as one
                // edit.
                this.currentEdit.addEdit(new FillUndo(this, matrix, startRow, endRow, step));
            }
            paintRanges(matrix, startRow, endRow, step); // choice: applyRow/applyMatrix read as FillOperation's merge-grid painters paintRange/paintRanges (same arguments, no other callers)
        }
        // The target starts right after the kept source, at range[2]−step+1 on the span's line.
        this.setRange(col, range[2] - step + 1, range[1]);
        this.fillRange(col, matrix, startRow, endRow, step, false);
    }

    @Override
    protected int mapIndex(int index, int startRow) {
        // Copy fills keep indices unchanged.
        return index;
    }

    @Override
    protected int mapOffset(int index, int startRow) { // choice: adjustIndex is the override of FillOperation.mapOffset (execute maps the last line after mapIndex)
        // Only an index equal to startRow moves one past it: index 4 with startRow 4 gives 5,
        // while index 7 with startRow 4 gives 4.
        if (index == startRow) {
            ++startRow;
        }
        return startRow;
    }

    @Override
    protected boolean checkPartial(SheetView sheetView, int[][] matrix) {
        int grpStart = 0;
        block0: while (grpStart < matrix.length) {
            int lo;
            int[] range;
            int col = matrix[grpStart][0];
            // lo advances over consecutive matrix rows on the same line; after the decrement it is
            // the group's last row.
            for (lo = grpStart + 1; lo < matrix.length && col == matrix[lo][0]; ++lo) {
            }
            --lo;
            int[] tail = matrix[lo];
            // Groups whose last row has a negative [3] pass without any test.
            if (tail[3] >= 0) {
                int srcStart = tail[1];
                int srcEnd = tail[2];
                CellRange extent = this.findCellArea(sheetView, this.byRow ? srcEnd : col, this.byRow ? col : srcEnd);
                // With no cell area at the source end, the tail's end is pulled in by one and the
                // earlier rows of the group are tried in turn. The first row canFillAt accepts, or
                // an earlier row with a negative [3], makes the check true; a group with no such
                // row is passed over.
                if (extent == null) {
                    srcEnd--;
                    int i = lo;
                    while (!this.canFillAt(sheetView, col, srcStart, srcEnd)) {
                        if (i <= grpStart) {
                            grpStart = lo + 1;
                            continue block0;
                        }
                        range = matrix[--i];
                        if (range[3] < 0) {
                            return true;
                        }
                        srcStart = range[1];
                        srcEnd = range[2];
                    }
                    return true;
                }
                // Row fills test edge bits 1 and 8 and column fills test bits 2 and 4; any hit
                // ends the check with true.
                if ((this.hitEdgeFlags & (this.byRow ? 9 : 6)) != 0) {
                    return true;
                }
                if (this.computeExtent(matrix, tail, extent, col, srcStart, srcEnd, lo + 1)) {
                    return true;
                }
                int stepA = tail[3];
                int stepB = tail[4];
                boolean diag = this.byRow;
                // delta is tail[4] for row fills and tail[3] otherwise, so prevEnd backs off one
                // block from the source end. extendFill then tests each row of the group from the
                // tail back.
                int delta = diag ? stepB : stepA;
                int prevEnd = srcEnd - delta;
                int i = lo;
                while (true) {
                    if (this.extendFill(sheetView, col, srcStart, prevEnd, stepA, stepB)) {
                        return true;
                    }
                    if (i <= grpStart) {
                        break;
                    }
                    range = matrix[--i];
                    if (range[3] < 0) {
                        return true;
                    }
                    srcStart = range[1];
                    prevEnd = range[2];
                }
            }
            grpStart = lo + 1;
        }
        return false;
    }

    @Override
    protected void fillRange(int col, int[][] matrix, int startRow, int endRow, int gap, boolean skipFirst) {
        // Rows are handled from endRow back to startRow. Only the endRow row is shortened by gap,
        // and it is skipped if that empties it: 3..4 with gap 2 becomes 3..2.
        for (int i = endRow; i >= startRow; --i) {
            int[] range = matrix[i];
            int r1 = range[1];
            int r2 = range[2];
            if (i == endRow && (r2 -= gap) < r1) continue;
            // skipFirst selects the edit-only pass that fillSpan runs before queuing its undo;
            // otherwise the cells are copied.
            if (skipFirst) {
                this.applyFillEdits(col, r1, r2);
                continue;
            }
            this.applyCells(col, r1, r2);
        }
    }
}
