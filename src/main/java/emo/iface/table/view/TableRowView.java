package emo.iface.table.view;

import app.table.model.MergeInfo;
import app.table.view.node.RowView;

/**
 * A row of a table view as the table reaches it by index: a layout row that also takes the
 * changes of the table model (cells merged, split, added or removed in the row).
 */
public interface TableRowView extends RowView {

    /** Brings the row's cell views in line with a change of its cells. */
    void applyChange(MergeInfo change);
}
