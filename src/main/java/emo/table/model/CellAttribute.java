package emo.table.model;

import emo.style.BorderStyle;

/**
 * The format of a table cell as CellAttrModel keeps it: borders (each side, the diagonals, all
 * at once or for a range), font size and charset, text direction, wrap and rotation, alignment,
 * tabs, spacing, and the table format, lock, layout and hidden flags.
 */
public interface CellAttribute {

    byte getTextDirection();

    void setCharset(byte charset);

    void setFontSize(float size);

    void setTextDirection(int diretion);

    void setRangeBorder(BorderStyle border);

    void setTextWrap(boolean on);

    float getCharSpacing();

    void setAlignment(int alignment);

    void setBorder(BorderStyle style);

    void setTableFormat(boolean on);

    float getOffset();

    void setTabs(int tabs);

    void setLeftBorder(BorderStyle attr);

    void setTableLocked(boolean one);

    float getRotation();

    void setRightBorder(BorderStyle attr);

    void setStyleEnabled(boolean one);

    float getScale();

    void setTopBorder(BorderStyle attr);

    void setAlignmentFlag(boolean one);

    void setBottomBorder(BorderStyle attr);

    void setFollowLayout(boolean on);

    boolean isKeepTogether();

    void setDiagonalBorder(BorderStyle attr);

    boolean isHidden();

    byte getCharset();

    void setAntiDiagonalBorder(BorderStyle attr);

    void setAllBorders(BorderStyle attr);

    boolean isTextWrap();

    boolean isTableFormat();

    boolean isAbsoluteUnit();

    boolean isStyleEnabled();

    float getFontSize();

    void clearTabs();

    BorderStyle getBorder();

    BorderStyle getOwnBorder();

    boolean hasAlignment();

    int getAlignment();

    int getTabs();

    boolean isFollowLayout();

    void release();
}
