package emo.wp.layout;

import app.table.view.node.CellView;

/**
 * Checks whether an offset lies outside the table cell a view shows (the table selection code
 * asks it when a drag or a caret move leaves its start cell).
 */
public final class CellRangeChecker {

    private CellRangeChecker() {
    }

    /**
     * True when offset (one back when backward is set) is not in the text of the cell that view
     * shows, the reverse of TextJustifyUtil.isOffsetInTable.
     */
    public static boolean isOutOfCell(CellView view, boolean backward, long offset) {
        return !TextJustifyUtil.isOffsetInTable(view, backward, offset);
    }
}
