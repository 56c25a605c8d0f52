/*
 * Undo record for a stepped fill over entries startRow to endRow of the owner's rects. Each entry
 * gives a position range in [1]..[2], and the fixed line in [0] is taken from the first entry
 * only. The constructor calls captureCells to copy the cells the fill will cover from the owner's
 * current sheet. undo writes them back with applyCells and clears positions past the captured
 * count; redo re-runs the owner's fillSpan. Both look up the sheet again by book name and sheet
 * index.
 */
package emo.ss.model.fill;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;

public class FillUndo extends PasteResult {
    /**
     * Number of captured cells; positions after these are cleared on undo.
     */
    private int count;
    private CellAttribute[] cells;
    private FillOperation owner;
    private int[][] rects;
    private int sheetIndex;
    private int startRow;
    private int endRow;
    /**
     * Stride between visited positions along each range.
     */
    private int step;

    FillUndo(FillOperation owner, int[][] rects, int startRow, int endRow, int step) {
        this.owner = owner;
        this.rects = rects;
        this.sheetIndex = owner.sheetIndex;
        SheetView sheet = owner.sheet;
        this.startRow = startRow;
        this.endRow = endRow;
        this.step = step;
        this.captureCells(sheet, startRow, endRow, step);
    }

    void applyCells(SheetView sheet) {
        int[][] rects = this.rects;
        int startRow = this.startRow;
        int endRow = this.endRow;
        int step = this.step;
        int count = this.count;
        boolean byRow = this.owner.byRow;
        // The fixed coordinate comes from the startRow entry and is reused for every range.
        int[] first = rects[startRow];
        int index = 0;
        int fixed = first[0];
        for (int i = startRow; i <= endRow; i++) {
            int[] rect = rects[i];
            int pos = rect[1];
            int end = rect[2];
            FillOperation owner = this.owner;
            // except for trend fills, the first step cells (the last ones when reversed) are left out
            if (!(owner instanceof TrendFill)) {
                if (owner.reverse) {
                    if (i == endRow) {
                        end -= step;
                        if (end < pos) {
                            continue;
                        }
                    }
                } else if (i == startRow) {
                    pos += step;
                    if (pos > end) {
                        continue;
                    }
                }
            }
            while (pos <= end) {
                int next;
                CellAttribute cell;
                // Once the captured cells run out, null is written, so cells that were empty
                // before the fill are emptied again.
                if (index < count) {
                    CellAttribute[] cells = this.cells;
                    next = index + 1;
                    cell = cells[index];
                } else {
                    next = index;
                    cell = null;
                }
                // byRow puts pos first in the setCellAttribute call, matching the getCell order
                // used in captureCells.
                if (byRow) {
                    sheet.setCellAttribute(pos, fixed, cell);
                } else {
                    sheet.setCellAttribute(fixed, pos, cell);
                }
                pos += step;
                index = next;
            }
        }
    }

    void captureCells(SheetView sheet, int startRow, int endRow, int step) {
        int[][] rects = this.rects;
        int[] first = rects[startRow];
        int index = 0;
        int fixed = first[0];
        // Starts from countCells divided by step, less one. With step 1 and 10 counted cells,
        // count starts at 9.
        int count = FillOperation.countCells(rects, startRow, endRow) / step - 1;
        boolean byRow = this.owner.byRow;
        // Walks the ranges backward with the same source-cell skip as applyCells, lowering count
        // for each empty cell from the end and stopping at the first filled one.
        for (int k = endRow; k >= startRow; k--) {
            int[] range = rects[k];
            int start = range[1];
            int end = range[2];
            FillOperation owner = this.owner;
            if (!(owner instanceof TrendFill)) {
                if (owner.reverse) {
                    if (k == endRow) {
                        end -= step;
                        if (end < start) {
                            continue;
                        }
                    }
                } else if (k == startRow) {
                    start += step;
                    if (start > end) {
                        continue;
                    }
                }
            }
            // leave trailing empty cells out of the count
            for (int pos = end - (step - 1); pos >= start; pos -= step) {
                if (sheet.getCell(byRow ? pos : fixed, byRow ? fixed : pos) != null) { // choice: cellAt(row, col) is the sheet's getCell (same order as the setCell of applyCells)
                    // Setting k to 0 also ends the outer loop after its decrement, since
                    // rects[startRow] was already read and startRow is therefore at least 0.
                    k = 0;
                    break;
                }
                count--;
            }
        }
        this.count = count;
        // With no filled cell, nothing is stored and undo clears every position.
        if (count <= 0) {
            return;
        }
        this.cells = new CellAttribute[count];
        int row = startRow;
        // Copies cells forward in applyCells order and returns as soon as the last of count is
        // read.
        while (index < count) {
            int[] range = rects[row];
            int pos = range[1];
            int end = range[2];
            FillOperation owner = this.owner;
            // break skip passes over a range whose only visit was the skipped source cell.
            skip: {
                if (!(owner instanceof TrendFill)) {
                    if (owner.reverse) {
                        if (row == endRow) {
                            end -= step;
                            if (end < pos) {
                                break skip;
                            }
                        }
                    } else if (row == startRow) {
                        pos += step;
                        if (pos > end) {
                            break skip;
                        }
                    }
                }
                while (pos <= end) {
                    CellAttribute[] cells = this.cells;
                    int next = index + 1;
                    cells[index] = sheet.getCell(byRow ? pos : fixed, byRow ? fixed : pos);
                    if (next >= count) {
                        return;
                    }
                    pos += step;
                    index = next;
                }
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
        // Points the owner at the sheet found by its book name and sheet index, then refills the
        // same rects and range.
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
