/*
 * Carries the layout values of one table cell: row and column index and spans, width and height,
 * four padding values, four border flags and several state flags. Each value is a private field
 * read through a getter. Setters store the given value unchanged with no range checks, so a zero
 * or negative span or size is kept as passed. A new instance starts with Java defaults: 0 for
 * numbers and false for flags.
 */
package emo.table.util;

public class CellLayoutState {

    //当前 Cell 所在的行号。
    private int rowIndex;

    //当前 Cell 所在的列号。
    private int columnIndex;

    //宽度。
    private float width;

    /**
     * The row span is stored as given; nothing here checks it against rowIndex or any table size.
     */
    private int rowSpan;

    //高度。
    private float height;

    /**
     * The column span, like the row span, is independent of columnIndex and is not validated.
     */
    private int columnSpan;

    private float paddingLeft;

    private float paddingTop;

    private float paddingRight;

    private float paddingBottom;

    //单元格状态，选择或未选择。
    private boolean selected;

    private boolean merged;

    /**
     * Each border flag is independent; setting one leaves the other three and the selection state
     * untouched.
     */
    private boolean borderTop;

    private boolean borderBottom;

    private boolean borderLeft;

    private boolean borderRight;

    private boolean hidden;

    //单元格被锁定。
    private boolean locked;

    //当前位置是否只读
    private boolean readOnly;

    //false 水平布局，true 垂直布局。
    private boolean vertical;

    /**
     * fixed is set and read like the border flags and starts false.
     */
    private boolean fixed;

    private boolean enabled;
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Width and height are floats, so fractional sizes are kept exactly as passed.
     */
    public void setWidth(float width) {

        this.width = width;
    }
    public void setRowIndex(int rowIndex) {

        this.rowIndex = rowIndex;
    }
    public void setBorderTop(boolean borderTop) {

        this.borderTop = borderTop;
    }
    public float getWidth() {

        return this.width;
    }
    public void setHeight(float height) {

        this.height = height;
    }
    public void setColumnIndex(int columnIndex) {

        this.columnIndex = columnIndex;
    }
    public void setBorderBottom(boolean borderBottom) {

        this.borderBottom = borderBottom;
    }
    public void setRowSpan(int rowSpan) {

        this.rowSpan = rowSpan;
    }
    public void setBorderLeft(boolean borderLeft) {

        this.borderLeft = borderLeft;
    }
    public boolean isBorderTop() {

        return borderTop;
    }
    public int getColumnIndex() {

        return columnIndex;
    }
    public void setColumnSpan(int columnSpan) {

        this.columnSpan = columnSpan;
    }
    public void setBorderRight(boolean borderRight) {

        this.borderRight = borderRight;
    }
    /**
     * setSelected changes only this flag; merged, hidden and the other state flags keep their
     * values.
     */
    public void setSelected(boolean selected) {

        this.selected = selected;
    }
    public boolean isBorderBottom() {

        return borderBottom;
    }
    public int getRowSpan() {

        return rowSpan;
    }
    public void setFixed(boolean fixed) {

        this.fixed = fixed;
    }
    public float getHeight() {

        return height;
    }
    public boolean isBorderLeft() {

        return borderLeft;
    }
    public int getColumnSpan() {

        return columnSpan;
    }
    public boolean isBorderRight() {

        return borderRight;
    }
    public float getPaddingLeft() {

        return paddingLeft;
    }
    public boolean isHidden() {

        return hidden;
    }
    public float getPaddingTop() {

        return paddingTop;
    }
    public boolean isLocked() {

        return locked;
    }
    public float getPaddingRight() {

        return paddingRight;
    }
    public boolean isReadOnly() {

        return readOnly;
    }
    public float getPaddingBottom() {

        return paddingBottom;
    }
    public boolean isVertical() {

        return vertical;
    }
    public boolean isSelected() {

        return selected;
    }
    public boolean isFixed() {

        return fixed;
    }
    public boolean isMerged() {

        return merged;
    }
    public boolean isEnabled() {

        return enabled;
    }
}
