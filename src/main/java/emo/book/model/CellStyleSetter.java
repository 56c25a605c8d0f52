package emo.book.model;

/**
 * The layout settings a cell keeps of its own (beside its style index): text angle and spacing,
 * line height, indents on each side, padding, shrink-to-fit, and the hidden and locked flags used
 * when the sheet is protected.
 */
public interface CellStyleSetter {

    void setAngle(float angle);

    float getAngle();

    void setSpacing(float spacing);

    float getSpacing();

    void setLineHeight(float lineHeight);

    float getLineHeight();

    void setLeftIndent(int indent);

    int getLeftIndent();

    void setRightIndent(int indent);

    int getRightIndent();

    void setTopIndent(int indent);

    int getTopIndent();

    void setBottomIndent(int indent);

    int getBottomIndent();

    void setPadding(int margin);

    int getPadding();

    void setShrink(boolean shrink);

    boolean isShrink();

    void setHidden(boolean hidden);

    boolean isHidden();

    void setLocked(boolean locked);

    boolean isLocked();

    /** Width of the cell's content area (the cell less its indents). */
    int getContentWidth();

    /** Height of the cell's content area (the cell less its indents). */
    int getContentHeight();
}
