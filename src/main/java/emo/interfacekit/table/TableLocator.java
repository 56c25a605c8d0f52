package emo.interfacekit.table;

import app.table.model.TableModel;
import app.table.view.node.CellView;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;

/**
 * Locates a table, its part view and its cell view by offset, in the forms the word processor and
 * the caption and link-range helpers call; the searches are TableUtils' and TableUtils2's.
 */
public class TableLocator {

    /** The innermost table holding offset, or null. */
    public static TableModel getTable(long offset, Document2 doc) {
        return TableLookup.getTable(offset, doc);
    }

    /** The innermost table that holds the whole selection range (see TableUtils.getTableForRange). */
    public static TableModel getTable(Document2 doc, long[] range) {
        return TableUtils.findTableForRange(doc, range);
    }

    /** The view of the table part that holds offset, or null. */
    public static LayoutView getTableView(STWord word, long offset) {
        return TableViewUtil.getTableView(word, offset);
    }

    /** The cell view of the table part view that holds offset (see TableUtils2.findCell). */
    public static CellView getCellView(LayoutView tableView, long offset, boolean before) {
        return TableUtils2.findCell(tableView, offset, before);
    }
}
