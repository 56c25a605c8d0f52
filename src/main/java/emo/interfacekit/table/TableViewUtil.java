package emo.interfacekit.table;

import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;

/**
 * Finds the views that show tables in a word processor's layout.
 */
public class TableViewUtil {

    /** The view of the table part that holds offset, or null (see TableUtils2.getTablePartView). */
    public static LayoutView getTableView(STWord word, long offset) {
        return TableUtils2.getTablePartView(word, offset);
    }

    /** The view that shows the table model, or null (see TableUtils2.findTableView). */
    public static TableView getTableElement(TableModel table, STWord word) {
        return TableUtils2.findTableView(table, word);
    }
}
