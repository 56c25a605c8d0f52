package emo.book.model;

import app.doors.CellRange;

/**
 * ViewState - interface for view state management.
 */
public interface ViewState {

    /**
     * setState takes an int, but getState returns Object. Callers cannot assume the int they set
     * comes back unchanged.
     */
    Object getState();

    void setState(int state);

    void setRange(CellRange range);

    void setName(String name);

    void setActive(boolean active);

    Object getData();

    /**
     * Maps a CellRange to a name. The interface does not specify the result for a range with no
     * name.
     */
    String getNameFor(CellRange range);

    void setIndex(int idx);

    void setTitle(String title);

    void setVisible(boolean visible);

    String getPath();

    String getLabel();

    String getTooltip();

    String getCaption();

    String getHint();

    String getFormat();

    String getPattern();

    int getWidth();

    int getHeight();

    CellRange getFirstRange();

    CellRange getLastRange();

    boolean isEnabled();

    boolean isChecked();

    boolean isExpanded();

    int getDepth();

    String getSummary();

    // Track-change record (one change of the change history). DoorsSheetItem holds it: the kind of
    // change, the sheet and range it touched (and the target of a move), the values and texts
    // before and after, who made it and when, and its review state.

    String buildRangeText(CellRange range);

    CellRange getRange();

    CellRange getSecondRange();

    int getTypeCode();

    void setTypeCode(int type);

    String getKind();

    String getDisplayText();

    String getValueText();

    String getTextValue();

    Object getRawValue();

    Object getValue();

    boolean isLocked();

    void setFixed(boolean fixed);

    boolean isFixed();

    void setEnabled(boolean enable);

    String getRemark();

    void setRemark(String text);

    int getSheetIndex();

    void setSheetIndex(int sheetIndex);

    int getAuxIndex();

    String getSheetName();

    String getSheetCode();

    String getDocId();

    String popString();

    void pushString(String str);

    /** The kind of change (a ChangeHistoryStrings name: cell change, row insert, range move...). */
    default String getType() {
        return getKind();
    }

    /** The sheet index of the change. */
    default int getSheet() {
        return getSheetIndex();
    }

    /** The sheet a move went to, or -1. */
    default int getTargetSheet() {
        return getAuxIndex();
    }

    /** The sheet a move went to, or -1. */
    default int getTargetSheetIndex() {
        return getAuxIndex();
    }

    /** The range a move went to, or null. */
    default CellRange getTargetRange() {
        return getSecondRange();
    }

    /** The user who made the change. */
    default String getAuthor() {
        return getDocId();
    }

    /** The date of the change (the record keeps it in its sheet-name slot). */
    default String getDate() {
        return getSheetName();
    }

    /** The time of the change (the record keeps it in its sheet-code slot). */
    default String getTime() {
        return getSheetCode();
    }

    default Object getOldValue() {
        return getRawValue();
    }

    default Object getNewValue() {
        return getValue();
    }

    default String getOldText() {
        return getValueText();
    }

    default String getNewText() {
        return getTextValue();
    }

    /** The text of a range as the change list shows it. */
    default String formatRange(CellRange range) {
        return buildRangeText(range);
    }

    /** The text of the record's range(s). */
    default String getRangeText() {
        return getDisplayText();
    }

    /** The number of the record in the book's change list (kept in the type-code slot). */
    default int getIndex() {
        return getTypeCode();
    }

    default void setReviewed(boolean reviewed) {
        setEnabled(reviewed);
    }

    /** Resolved: no longer shown as pending (kept in the fixed flag). */
    default boolean isResolved() {
        return isFixed();
    }

    default void setResolved(boolean resolved) {
        setFixed(resolved);
    }

    /** Accepted (kept in the locked flag); a reviewed record that is not accepted was rejected. */
    default boolean isAccepted() {
        return isLocked();
    }
}
