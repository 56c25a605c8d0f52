package emo.interfacekit.table;

import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.doc.model.Document2;

/**
 * Selection tests of the table controller. A selection is given as offset pairs, one
 * [start, end) pair per selected row part.
 */
public class TableSelectUtil {

    // The border side being adjusted: the controller sets these before an adjust call and reads
    // the adjusted values back after it.
    public static int borderType;
    public static com.android.a.a.g borderColor;
    public static float borderWidth;

    /** Whether the cell starts inside one of the [start, end) pairs of ranges. */
    public static boolean isCellInRanges(ElementContainer cell, long[] ranges) {
        if (cell == null || ranges == null) {
            return false;
        }
        long start = cell.getStartOffset();
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            if (start >= ranges[i] && start < ranges[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /** The table that holds the whole range (the common parent of the tables at its two ends). */
    public static TableModel getTableForRange(Document2 doc, long[] offsets) {
        return TableUtils.findTableForRange(doc, offsets);
    }
}
