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
}
