package emo.interfacekit.table;

/**
 * The handler a table cell view keeps for its table (TableCellView2.tableHandler).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class TableHandler {
}
