/*
 * Declares a cell's formatting: alignment, border, color, wrap, lock, font style and size,
 * vertical alignment and indent, with with-methods that take a new value and return a CellStyle.
 */
package emo.book.model;

public interface CellStyle {

    /**
     * The only setter declared here; every other change goes through a with-method that returns a
     * CellStyle.
     */
    void setScale(float scale);

    int getAlignment() ;

    int getAlignmentFlag(boolean b);

    CellStyle withAlignment(int alignment) ;

    int getBorder();

    int getBorderFlag(boolean b);

    CellStyle withBorder(int border);

    int getColor();

    CellStyle withColor(int color);

    CellStyle withColorFlag(boolean b);

    CellStyle withDecoration(boolean bold);

    boolean isWrapped();

    boolean isLocked();

    byte getFontStyle();

    int getFontSize();

    byte getVerticalAlign();

    float getIndent();

    /** The stored height in points that setScale gives (same as getIndent). */
    default float getScale() {
        return getIndent();
    }
}
