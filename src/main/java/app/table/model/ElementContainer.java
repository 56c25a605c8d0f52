package app.table.model;

import emo.doc.model.Paragraph;
import app.doors.CellRange;

import java.util.ArrayList;

/**
 * Cell that holds paragraphs or nested tables, plus a payload and merge state.
 */
public interface ElementContainer extends TableElement{
    void setPayload(Object payload);

    CellBorder getBorder();

    Object getPayload();

    void setCellRange(CellRange cellRange);

    boolean isIndexValid(int index);

    boolean isSingle();

    /**
     * The span is a long, unlike the int spans on rows and layouts.
     */
    void setSpan(long span);

    void setValue(Object value);

    boolean isVisible();

    boolean isBlank();

    /**
     * First and last offsets bound the cell's text in the document.
     */
    long getLastOffset();

    ElementContainer getFirst();

    void clearCache();

    boolean isLocked();

    ArrayList<Paragraph> getParagraphs();

    Object getContent();

    ArrayList<TableModel> getTables();

    long getFirstOffset();

    ElementContainer getLast();

    boolean isMerged();

    boolean isFrozen();

    ElementContainer getParentContainer();

    float getRatio();
    boolean isMarked();

    // Members that TableCell implements for this interface.
    emo.table.model.CellAttrModel getHandler();
    void fillOffsets(long offset);
    void setRange(CellRange range);
    boolean containsColumn(int columnIndex);
    Object getValue();
    void setValueWithUndo(Object value);
    boolean isSpanning();
    boolean isNotEmpty();
    boolean isEmpty();
    boolean isLastChild();
    boolean isSimple();
    app.table.model.ElementContainer findFirstEmpty();
    long getResolvedStartOffset();
    long getResolvedEndOffset();
    ArrayList<TableModel> getMergedCells();
    void clearContent();
    app.table.model.ElementContainer getNextCell();
    app.table.model.ElementContainer getPreviousCell();
    Object getCellValue();
    float getRawWidth();
    float getHeight();
    boolean hasFormattedContent();

    // Merge state. A cell without content (value null) continues the merged cell above it in the
    // same grid column: it is covered, and its owner is the nearest cell above that has content
    // (findFirstEmpty). A cell with content is its own owner.

    /** The cell in the next row of this cell's grid column, or null in the last row. */
    default ElementContainer getCellBelow() {
        TableElement row = getParent();
        if (row == null || !(row.getParent() instanceof TableModel) || getRange() == null) {
            return null;
        }
        TableModel table = (TableModel) row.getParent();
        int next = row.getIndex() + 1;
        if (next >= table.getChildrenCount()) {
            return null;
        }
        return table.getCellForGrid(next, getRange().getStartColumn());
    }

    /** True for a cell with content whose cell below is covered by it. */
    default boolean isMasterCell() {
        if (isEmpty()) {
            return false;
        }
        ElementContainer below = getCellBelow();
        return below != null && below.isEmpty();
    }

    /** True for the owner or a covered cell of a merged block of more than one row. */
    default boolean isGrouped() {
        return isEmpty() || isMasterCell();
    }

    /** True for the last covered cell of a merged block. */
    default boolean isSpanTail() {
        if (!isEmpty()) {
            return false;
        }
        ElementContainer below = getCellBelow();
        return below == null || !below.isEmpty();
    }

    /** The cell that owns this one: itself, or for a covered cell the nearest cell above with content. */
    default ElementContainer getOwner() {
        if (!isEmpty()) {
            return this;
        }
        ElementContainer owner = findFirstEmpty();
        return owner != null ? owner : this;
    }

    /**
     * A number shared by every cell of one merged block: the grid row and column of its owner
     * (row in the upper, column in the lower 16 bits).
     */
    default int getIdentity() {
        ElementContainer owner = getOwner();
        TableElement row = owner.getParent();
        int rowIndex = row != null ? row.getIndex() : 0;
        int column = owner.getRange() != null ? owner.getRange().getStartColumn() : owner.getIndex();
        return (rowIndex << 16) | (column & 0xFFFF);
    }

    /** The table that holds this cell (the parent of its row), or null for a detached cell. */
    default TableModel getOwnerTable() {
        TableElement row = getParent();
        TableElement table = row != null ? row.getParent() : null;
        return table instanceof TableModel ? (TableModel) table : null;
    }

    /** True when tables are nested in this cell. */
    default boolean hasNestedTables() {
        ArrayList<TableModel> tables = getTables();
        return tables != null && !tables.isEmpty();
    }

    /**
     * The width of a covered (placeholder) cell: the width of the cell that owns its merge, read
     * as TableEditUtil reads the owner's range, content and border for such a cell.
     */
    default float getPlaceholderWidth() {
        return getOwner().getHandler().getWidth();
    }
}
