package emo.book.model;

import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.ss.view.SheetTable;

import java.util.Vector;

/**
 * Chart bound to a sheet table; the range is kept as a CompoundEdit and the series as cell ranges.
 */
public interface ChartController {

    void setVisible(boolean visible);

    void bindSource(SheetTable table, int id);

    CompoundEdit getRange();

    void attach(SheetView v);

    byte getMode();

    void setEnabled(boolean enable);

    boolean isEmpty();

    int getEndIndex();

    /**
     * Despite the name, this sets the end index; setStartIndex sets the start.
     */
    void setIndex(int endIndex);

    void setRange(CompoundEdit range);

    int getStartIndex();

    Vector<CellRange> getSeries();

    void setSeries(Vector<CellRange> ranges);

    void setStartIndex(int startIndex);

    void refresh();

    boolean isReady();

    /**
     * Call once the chart is no longer used.
     */
    void dispose();

    /** Shows or hides the options of the last paste (the paste state stays open while shown). */
    void setOptionShown(boolean shown);

    /** Drops the state of the last paste, whose options no longer apply after another change. */
    void cancelPaste();
}
