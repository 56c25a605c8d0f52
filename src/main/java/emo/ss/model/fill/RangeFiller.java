package emo.ss.model.fill;

import app.doors.CellRange;
import emo.book.model.Workbook;

/**
 * Fills the range dragged out of the selection with the fill handle. The selection is the source
 * and dest is that selection grown past one of its edges, as the cell selector builds it.
 */
public class RangeFiller {

    /**
     * Splits dest into the source and the cells past its edge (CellRangeSet.absorbRect), then hands
     * the edge line and those cells to the fill-down/right/up/left engine as a one-shot selection.
     * type is the drag's fill kind (the selector passes 0); the engine copies the edge line.
     * Returns the engine's result, 0 when dest does not grow the selection along one edge.
     */
    public static int fill(Workbook workbook, CellRange dest, int type) {
        CellRangeSet source = CellRangeSet.fromSelection(workbook, false, false);
        if (source == null) {
            return 0;
        }
        int[] rect = {dest.getStartColumn(), dest.getStartRow(), dest.getEndColumn(), dest.getEndRow()};
        // 2: dest grows past the end (down or right), 1: past the start (up or left)
        int grown = source.absorbRect(rect);
        boolean byRow = source.horizontal;
        source.release();
        if (grown != 1 && grown != 2) {
            return 0;
        }
        boolean forward = grown == 2;
        // rect now holds only the cells past the edge; the source line at that edge is added
        // back as the line the engine copies from.
        // choice: the edge line, not the whole source, so a multi-line source is not overwritten
        if (forward) {
            if (byRow) {
                rect[1]--;
            } else {
                rect[0]--;
            }
        } else {
            if (byRow) {
                rect[3]++;
            } else {
                rect[2]++;
            }
        }
        CellRangeSet.cachedSelection = rect;
        return AutoFill.createFill(workbook, byRow ? (forward ? 0 : 2) : (forward ? 1 : 3));
    }
}
