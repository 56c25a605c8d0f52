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
    boolean hasFormattedContent();

    /** The attribute model of this cell (font, alignment, borders, wrapping). */
    emo.table.model.CellAttrModel getCellAttribute();

    /** True for the last cell of its row, which has no right neighbour. */
    boolean isEndMarker();

    // The names below are the forms the table code calls; each answers through the member above
    // that holds the value.

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getCellAttr() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getCellAttributes() {
        return getCellAttribute();
    }

    /** The cell's attribute model, which also holds its borders. */
    default emo.table.model.CellAttrModel getBorderStyle() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getProperties() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getCellProperties() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getStyle() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getCellStyle() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getElementAttr() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getFormat() {
        return getCellAttribute();
    }

    /** The cell's attribute model. */
    default emo.table.model.CellAttrModel getCellFormat() {
        return getCellAttribute();
    }

    /** The border lines of the cell. */
    default CellBorder getBorderAttr() {
        return getBorder();
    }

    /** The cell before this one in its row. */
    default ElementContainer getPrevious() {
        return getPreviousCell();
    }

    /** The cell before this one in its row. */
    default ElementContainer getLeftSibling() {
        return getPreviousCell();
    }

    /** The cell after this one in its row. */
    default ElementContainer getNext() {
        return getNextCell();
    }

    /** The cell after this one in its row. */
    default ElementContainer getRightSibling() {
        return getNextCell();
    }

    /** True for the last cell of its row. */
    default boolean isRowEnd() {
        return isEndMarker();
    }
}
