package app.table.model;

/**
 * Cells covered by one merge, with its first and last cell and its span.
 */
public interface MergeInfo {

    TableElement[] getCells();

    TableElement getFirst();

    int getEndIndex();

    TableElement getLast();

    int getStartIndex();

    TableElement[] getSpanned();

    int getRowSpan();

    /** The kind of change (add, remove, change of cells). */
    int getType();

    /** The table the change happened in. */
    TableElement getTable();

    /** The node whose children were added or removed. */
    TableElement getParent();

    /** The nodes added (null when none were). */
    TableElement[] getAdded();

    /** The nodes removed (null when none were). */
    TableElement[] getRemoved();
}
