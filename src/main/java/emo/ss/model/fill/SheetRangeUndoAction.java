/*
 * Undo record for filling one rect onward from the cell after selected. It captures raw cells
 * along a single line from selected + 1 to rect[2], at fixed coordinate rect[0], and writes them
 * back on undo. Redo restores the owner's enabled flag, its selected index and the static
 * FillOperation.inMergeMode as they were at capture, then calls fillOne on the rect.
 */
package emo.ss.model.fill;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;

public class SheetRangeUndoAction extends PasteResult {
    private int count;
    private CellAttribute[] cells;
    private FillOperation owner;
    private boolean wasEnabled;
    private boolean vertical;
    private int sheetIndex;
    private int[] rect;
    private int selected;

    SheetRangeUndoAction(FillOperation owner, int[] rect, int selected) {
        this.owner = owner;
        this.wasEnabled = owner.enabled;
        // Holds the static inMergeMode value so redo can put it back.
        this.vertical = FillOperation.inMergeMode;
        this.sheetIndex = owner.sheetIndex;
        SheetView sheet = owner.sheet;
        this.rect = rect;
        this.selected = selected;
        this.applyRange(null, sheet, rect, selected);
    }

    // With a null book name the cells are captured, otherwise they are written back.
    protected void applyRange(String bookName, SheetView sheet, int[] rect, int selected) {
        int index = 0;
        int endX = rect[0];
        int startY = selected + 1;
        int endY = rect[2];
        // Number of cells from selected + 1 through rect[2]. For rect[0] = 3, rect[2] = 9 and
        // selected 4, not byRow, that is the five cells (3,5) to (3,9).
        int length = endY - selected;
        // byRow varies the first cell coordinate, otherwise the second; the swap below sets the
        // start and end cells to match.
        int xStep = this.owner.byRow ? 1 : 0;
        int startX;
        if (xStep != 0) {
            startX = startY;
            startY = endX;
            endX = endY;
            endY = startY;
        } else {
            startX = endX;
        }
        int yStep = xStep ^ 1;
        if (bookName == null) {
            // walk back from the end past empty cells, then keep the rest
            while (length > 0 && sheet.getRawCell(endX, endY) == null) {
                length--;
                endX -= xStep;
                endY -= yStep;
            }
            // In the example above, with (3,9) and (3,8) empty, count becomes 3 and cells (3,5) to
            // (3,7) are stored at indices 0 to 2.
            this.count = length;
            if (length <= 0) {
                return;
            }
            this.cells = new CellAttribute[length];
            while (true) {
                int last = length - 1;
                if (length <= 0) {
                    return;
                }
                this.cells[last] = sheet.getRawCell(endX, endY);
                endX -= xStep;
                endY -= yStep;
                length = last;
            }
        }
        int count = this.count;
        // Writing covers the full length from the start cell, with null beyond the captured count,
        // so trailing cells that were empty before the fill are cleared.
        for (; index < length; index++) {
            sheet.setCellAttribute(startX, startY, index < count ? this.cells[index] : null);
            startY += yStep;
            startX += xStep;
        }
    }

    @Override
    public void clear() {
        this.owner.release();
        this.owner = null;
        this.cells = null;
        this.rect = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        FillOperation options = this.owner;
        // Restores the settings recorded by the constructor before refilling.
        options.enabled = this.wasEnabled;
        options.selected = this.selected;
        FillOperation.inMergeMode = this.vertical;
        options.sheet = DocumentRegistry.findBinder(options.bookName).getWorkBook().getSheet(this.sheetIndex);
        options.fillOne(this.rect, false, this.sheetIndex);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        String string = this.owner.bookName;
        SheetView sheet = DocumentRegistry.findBinder(string).getWorkBook().getSheet(this.sheetIndex);
        this.applyRange(string, sheet, this.rect, this.selected);
        return true;
    }
}
