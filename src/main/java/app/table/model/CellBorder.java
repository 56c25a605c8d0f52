/*
 * Declares the border settings of a table cell: each side (top, bottom, left, right) has its own
 * visibility, style and width, and there are also diagonal, corner, inner and side styles, one
 * overall color and separate left and right colors. Styles are passed as emo.style.BorderStyle
 * objects, colors as int values and widths as float values.
 */
package app.table.model;

public interface CellBorder {

    void reset();

    void setTopStyle(emo.style.BorderStyle style);

    void setTopVisible( boolean visible);

    void setLeftColor(int darkGray);

    void setBottomVisible(boolean bl);

    boolean isTopVisible();

    boolean isBottomVisible();

    void setDiagonalVisible(boolean visibility);

    void setDiagonalStyle(emo.style.BorderStyle style);

    void setRightVisible(boolean visible);

    void clear();

    byte getMode();

    boolean isEmpty();

    void setLeftVisible(boolean visible);

    emo.style.BorderStyle getDefault();

    void setInnerVisible(boolean bl);

    boolean isDiagonal();

    void setRightStyle(emo.style.BorderStyle style);

    float getMaxWidth();

    void setBottomStyle(emo.style.BorderStyle style);

    void setCornerStyle( emo.style.BorderStyle style);

    boolean isCorner();

    boolean isDashed();

    /**
     * Takes a single width, while each side's width is read back through its own getter below.
     */
    void setWidth(float width);

    float getRightWidth();

    float getLeftWidth();

    float getTopWidth();

    float getBottomWidth();

    void setSideStyle(emo.style.BorderStyle def);
    boolean isSolid();
    emo.style.BorderStyle getCurrent();

    void setAlign(byte align);

    boolean isSide();

    int getColor();



    void setBorderStyle(emo.style.BorderStyle style);

    void setColor(int color);

    boolean isFilled();

    boolean isHighlighted();

    void setLeftStyle(emo.style.BorderStyle style);

    int getIndex();

    void setInnerStyle( emo.style.BorderStyle style);

    void setRightColor(int i);

    int getCount();

    /** The border of the cell as the model stores it. */
    emo.style.BorderStyle getBorderStyle();

    /** The line type (style index) of the left side; -1 when the side is not set. */
    int getLeftType();

    /**
     * Setter paired by name with getLeftType; it takes the same int line type.
     */
    void setLeftType(int type);
}
