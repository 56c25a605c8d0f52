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
}
