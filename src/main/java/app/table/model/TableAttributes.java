package app.table.model;

import app.doors.DoorsRecord;
import emo.style.BorderStyle;

/**
 * Layout, border, font and flag settings for a whole table.
 */
public interface TableAttributes {

    void setBorder(BorderStyle borderStyle);

    float getWidth();

    void setTop(float cardX);

    boolean hasHeight();

    void setWidth(float v);

    /**
     * Column widths are int values, while the other sizes are float.
     */
    void setColumnWidths(int[] columnWidths);

    void setHeight(float height);

    void setSpacing(int i);

    void setBottom(float v);

    void setLeft(float x);

    boolean isFixedWidth();

    BorderStyle getBorder();

    boolean isMerged();

    void setVisible(boolean visible);

    void setName(String name);

    void reset();

    int getCount();

    float getOffset();

    void setPadding(float margin);

    boolean hasWidth();

    float getBottom();

    byte getAlign();

    boolean isFlat();

    int[] getColumnWidths();

    void setRight(float x);

    float getLeft();

    String getName();

    int getFlags();

    void setMargin(float margin);

    boolean isShown();

    float getRight();

    float getHeight();

    void setAlign(byte align);

    int getRows();

    boolean isHidden();

    float getSpacing();

    void setBorderWidth(int borderWidth);

    /** The table border width (the width setBorderWidth gives every border line). */
    float getBorderWidth();

    float getTop();

    void setShowGrid(boolean showGrid);

    void setFlags(int flags);

    /**
     * The font setters apply to the whole table.
     */
    void setItalic(boolean italic);

    void setStrike(boolean strike);

    void setUnderline(boolean underline);

    void setBold(boolean bold);

    void setWrap(boolean wrap);

    void clear();

    int getIndex();

    boolean isLocked();

    boolean isSplit();

    boolean isAutoFit();

    /**
     * Sheet record these settings belong to.
     */
    DoorsRecord getSheet();

    /** Space between the cells of the table, in points. */
    float getCellSpacing();

    void setLocked(boolean locked);

    /*
     * The table settings as TableStyleModel keeps them: frozen and expanded state, the table border
     * (getAttrs/setAttrs), mode, enabled and split state, borders, span, indent, spacing and
     * alignment, and the sheet attributes.
     */
    boolean isFrozen();

    boolean isExpanded();

    void release();

    emo.style.BorderStyle getAttrs();

    void setAlignment(byte aligment);

    void setMode(int mode);

    void setAttrs(emo.style.BorderStyle val);

    void setEnabled(boolean b);

    void setBorders(int[] borders);

    app.doors.Host getSheetAttrs();

    void setSplitIndex(int index);

    void setEnabledDirect(boolean newVal);

    void setSpan(int span);

    void setMerged(boolean b);

    void setHidden(boolean hidden);

    void setIndent(float indent);

    void setFlagSet(boolean f);

    void setSpacingAndAlign(float spacing);

    void setSpacing(float spacing);

    boolean isEnabled();

    float getIndent();

    boolean hasIndent();

    int getMode();

    boolean isWrap();

    byte getAlignment();

    void clearSplit();

    int getSplitIndex();

    int[] getBorders();

    int getSpan();

    boolean isFlagSet();

    int getDirection3();

    boolean isProtected();

    boolean isReadonly();

    // Members the table code calls, implemented by TableStyleModel.
    void setOffset(float offset);
    float getLeftIndent();
    void setLeftIndent(float indent);
    emo.style.BorderStyle getDefaultBorder();
    boolean hasBorder();
    void setAutoFit(boolean autoFit);
    byte getAutoFitType();
    void setAutoFitType(byte type);
    float getLeftMargin();
    float getRightMargin();
    float getMarginWidth();
    float getPreferredWidth();
    void setPreferredWidth(float width);
    void setTableWidth(float width);
    boolean isPercentWidth();
    boolean isPercent();
    void setPercentWidth(boolean percent);
    void setPercentCells(boolean percent);
    void setWidthMode(byte mode);
    void setTableFlag(byte flag);
    void setTableFlag(boolean flag);
    int getLayoutDirection();
    void setRightToLeft(boolean rtl);
    void setAlignMode(int mode);
    boolean isLayoutSuspended();
    boolean isSelectable();
    boolean isAdjustDisabled();
    boolean isSpanEnabled();
    boolean isKeepWidth();
    int getTableMode();
    boolean isFloating();
    void setFloating(boolean floating);
    boolean isTableEnabled();
    void setCellSpacing(float spacing);
    int[] getAttrIndexes();
    void setAttrIndexes(int[] indexes);
    void setStyleValue(int fillIndex);
    /** The fill of the whole table (setStyleValue), 0 when it has none. */
    int getFill();
    void clearFill();

    /** Distance kept between a wrapped table and the text on its left. */
    float getLeftDistance();

    /** Distance kept between a wrapped table and the text on its right. */
    float getRightDistance();

    /**
     * Whether the table has a fixed layout (its columns keep their widths).
     * choice: the layout type is sub-id 6 that isEnabled/setEnabled keep: tblLayout "fixed"
     * stores 0 there (DocxTableReader), and HtmlExporter writes mso-table-layout-alt fixed for 0.
     */
    default boolean isFixedLayout() {
        return !isEnabled();
    }

    /** Sets the fixed layout that isFixedLayout reads (sub-id 6 holds 0 for fixed). */
    default void setFixedLayout(boolean fixed) {
        setEnabled(!fixed);
    }

    /**
     * Moves a selected floating table right by one indent step: its left indent grows by 14,
     * the step ActionManager.reduceIndent takes off (twin).
     */
    default void increaseIndent() {
        setLeftIndent(getLeftIndent() + 14.0F);
    }

    /** Marks the table as pasted with its source format (TableInserter sets it after copying the cell styles). */
    void setFormatted(boolean formatted);

    /** Sets the table's layout flag; ActionManager clears it (false) when it resizes the last cell of a column (rejustCellsWidth, rejustColumnWidth0). */
    void setLayoutFlag(boolean flag);

    /**
     * The table's width mode as setWidthMode stores it: 0 fit to content, 1 fit to window, 2 fixed
     * column widths (the modes TableModelOps.applyTableMode takes from TableControlUtil.applyTableState).
     */
    int getTableType();
}
