package app.table.model;

/**
 * Span, width and fixed or hidden state of a cell.
 */
public interface CellLayoutInfo {

    int getColumnSpan();

    void setWidth(float width);

    /**
     * Sets the row span; the parameter is named as a row index.
     */
    void setRowSpan(int indexOfFirstWordRow);

    void setColumnSpan(int span);

    void setSpan(int span);

    void setHidden(boolean b);

    void reset();

    int getSpan();

    boolean isFixed();

    boolean isHidden();

    boolean isLocked();

    /** Sets the locked state that isLocked reads (new rows copy it from the row they are made from). */
    void setLocked(boolean locked);

    void setFixed(boolean b);

    int getRowSpan();

    float getWidth();

    // Row members (RowAttributes): getWidth and setWidth above hold the row height.
    void setLevel(int level);
    int getLevel();
    void setAlign(int align);
    int getAlign();
    void setVertical(int align);
    int getVertical();
    void setFrozen(boolean frozen);
    boolean isFrozen();
    boolean hasWidth();
    void release();
    /** The top and bottom margins new rows copy from the row they are made from. */
    void setTop(int top);
    int getTop();
    void setBottom(int bottom);
    int getBottom();
    /** Whether the row's height could not be kept; inserted rows copy it from their source row. */
    void setHeightError(boolean heightError);
    boolean hasHeightError();
    /** Turns the row's automatic height on or off (set before fixed grid heights are applied). */
    void setAutoHeight(boolean autoHeight);
}
