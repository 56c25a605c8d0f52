package emo.book.model;

import java.util.List;

/**
 * PivotCell - one cell of a pivot table's laid-out grid: where it sits (row, column, level, span),
 * what it shows (a row or column item, a data field's value, a header, a subtotal or grand total,
 * or nothing) and which field, item, data field and style it takes them from.
 */
public interface PivotCell {
    boolean isColumn();

    boolean isCross();

    boolean isIntCell();

    boolean isHeader();

    boolean isRow();

    int getRow();

    int getColumn();

    int getFunctionIndex();

    int getFieldIndex();

    void setLevel(int level);

    int getLevel();

    int getStyleIndex();

    List<PivotCell> getChildren();

    int getSpan();

    void setSpan(int span);

    int getColumnSpan();

    int getIndex();

    int getItem();

    int getItemIndex();

    int getDataIndex();

    int getGroupIndex();

    int getTotalIndex();

    Object getSource();

    boolean isMerged();

    boolean isTotal();

    boolean isSubtotal();

    boolean isBlank();

    boolean isEmpty();

    boolean isDataField();

    boolean isDataItem();

    boolean isDataValue();

    boolean isRepeated();

    /** Whether the cell shows one item of a row or column field (its field and item indexes say which). */
    boolean isItem();

    /** Whether the cell shows an item of a grouped field (a group made over the field's items). */
    boolean isGroupItem();

}
