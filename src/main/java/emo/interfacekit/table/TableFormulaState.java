package emo.interfacekit.table;

/**
 * Shared state of the formula bar for table cells: whether it currently shows the address and
 * formula of a table cell, so that leaving the cell clears them only once.
 */
public final class TableFormulaState {

    /** True while the formula bar shows a table cell's address and formula. */
    public static boolean formulaShown;

    private TableFormulaState() {
    }
}
