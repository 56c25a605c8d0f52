/*
 * Declares the calls through which rulers and layout code push paragraph and table measurements
 * into a text control and read its main control, word and size back. Most setters take a float
 * array, and setFormats and setTabStops pair short arrays with float arrays. The second group
 * repeats the same ruler settings under the names a text view state implements.
 */
package app.table.action;

import emo.main.MainControl;
import emo.simpletext.control.STWord;

public interface ControlProvider {
    MainControl getMainControl();
    void setWidths(float[] widths);

    boolean isActive();

    void setSpacing(float[] lineSpaceInfo);

    void setMargins(float[] paraInfo);

    void setPadding(float[] paddings);

    void setBorders(float[] borders);

    void setShadows(float[] shadows);

    void setOffsets(float[] offsets);

    com.android.a.a.j getDimension();

    void setHeights(float[] heights);

    void setIndex(int index);

    /**
     * The three arrays arrive together in one call, so cell attributes, merge information and
     * further attributes can only be applied as a set.
     */
    void setFormats(short[] cellAttrs, float[] mergeInfo, short[] attributes);

    STWord getWord();

    // ---- The same ruler settings under the names the text view state implements.

    void setUnit(int unit);

    com.android.a.a.j getViewSize();

    boolean isLayoutPending();

    void setLeftMargins(float[] margins);

    void setRightMargins(float[] margins);

    void setFirstIndents(float[] indents);

    void setLeftIndents(float[] indents);

    void setRightIndents(float[] indents);

    void setColumnPositions(float[] positions);

    void setColumnWidths(float[] widths);

    void setRowHeights(float[] heights);

    /**
     * Tab stops come as three parallel arrays: kinds, positions and leaders.
     */
    void setTabStops(short[] tabs, float[] positions, short[] leaders);
}
