package emo.ss.beans.grid;

import app.doors.DoorsRecord;

/**
 * The outline placement flags of a sheet record: byte 0 of the status array under key 217, slot 1
 * (as OutlineStore keeps them) holds bit 1 for summary rows below their detail and bit 2 for
 * summary columns right of their detail.
 */
public class OutlineColumn {

    private OutlineColumn() {
    }

    /** Whether summary rows stand below their detail rows; true when no status array is stored. */
    public static boolean isRowSelected(DoorsRecord record) {
        return hasFlag(record, 1);
    }

    /** Whether summary columns stand right of their detail columns; true when no status array is stored. */
    public static boolean isColumnSelected(DoorsRecord record) {
        return hasFlag(record, 2);
    }

    private static boolean hasFlag(DoorsRecord record, int bit) {
        Object value = record == null ? null : record.getRaw(217, 1);
        // Excel's default places summaries below and right, so a missing array counts as set.
        if (!(value instanceof byte[]) || ((byte[]) value).length == 0) {
            return true;
        }
        return (((byte[]) value)[0] & bit) != 0;
    }
}
