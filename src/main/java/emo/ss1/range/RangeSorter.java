package emo.ss1.range;

import app.doors.CellRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Puts the ranges of a selection in the form an insert of cells works on: whole rows or whole
 * columns when the insert takes entire lines, ordered in the direction the cells move, with
 * overlapping ranges joined into one.
 */
public final class RangeSorter {

    private RangeSorter() {
    }

    /**
     * entireLines asks for whole rows (or whole columns when shiftRight is set); shiftRight orders
     * the ranges by column, else by row. The given vector is not changed.
     */
    public static Vector<CellRange> sortAndMergeRanges(Vector<CellRange> ranges, boolean entireLines, boolean shiftRight) {
        List<CellRange> list = new ArrayList<>();
        if (ranges != null) {
            for (CellRange r : ranges) {
                if (r == null) {
                    continue;
                }
                if (entireLines) {
                    list.add(shiftRight ? new CellRange(0, r.getStartColumn(), 1048575, r.getEndColumn())
                            : new CellRange(r.getStartRow(), 0, r.getEndRow(), 16383));
                } else {
                    list.add(new CellRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn()));
                }
            }
        }
        // Overlapping ranges are joined into their bounding range until no two overlap.
        boolean joined = true;
        while (joined) {
            joined = false;
            for (int i = 0; i < list.size() && !joined; i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    CellRange a = list.get(i);
                    CellRange b = list.get(j);
                    if (a.intersects(b)) {
                        list.set(i, new CellRange(Math.min(a.getStartRow(), b.getStartRow()), Math.min(a.getStartColumn(), b.getStartColumn()),
                                Math.max(a.getEndRow(), b.getEndRow()), Math.max(a.getEndColumn(), b.getEndColumn())));
                        list.remove(j);
                        joined = true;
                        break;
                    }
                }
            }
        }
        list.sort((a, b) -> shiftRight
                ? (a.getStartColumn() != b.getStartColumn() ? Integer.compare(a.getStartColumn(), b.getStartColumn()) : Integer.compare(a.getStartRow(), b.getStartRow()))
                : (a.getStartRow() != b.getStartRow() ? Integer.compare(a.getStartRow(), b.getStartRow()) : Integer.compare(a.getStartColumn(), b.getStartColumn())));
        return new Vector<>(list);
    }
}
