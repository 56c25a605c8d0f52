package emo.ss.util;

import app.doors.CellRange;
import emo.book.model.Sheet;

/**
 * MergeUtil - lookups of merged cells.
 */
public final class MergeUtil {

    private MergeUtil() {
    }

    /** The merged range that holds the cell, or null when the cell is not merged (or no sheet). */
    public static CellRange getMergedRange(Sheet sheet, int row, int column) {
        return sheet == null ? null : sheet.getMergedRange(row, column);
    }
}
