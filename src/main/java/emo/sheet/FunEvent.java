package emo.sheet;

import app.doors.CellRange;
import emo.book.model.SheetView;

/**
 * FunEvent - one change that the workbook hands to its function listeners (named ranges, tables,
 * ...): the sheets and ranges it touches, for a copy (16) or a move the sheets and ranges the
 * cells come from, the event type, any extra data, and whether the change moves the cells (a cut)
 * rather than copies them.
 */
public class FunEvent {
    private SheetView[] sheets;
    private CellRange[] ranges;
    private SheetView[] newSheets;
    private CellRange[] newRanges;
    private Object data;
    private int type;
    private boolean config;
    private boolean consumed;

    public void setSheets(SheetView[] sheets) {
        this.sheets = sheets;
    }

    public SheetView[] getSheets() {
        return sheets;
    }

    public void setRanges(CellRange[] ranges) {
        this.ranges = ranges;
    }

    public CellRange[] getRanges() {
        return ranges;
    }

    /**
     * The sheets on the other side of a copy or move: the ones the cells come from.
     */
    public void setNewSheets(SheetView[] newSheets) {
        this.newSheets = newSheets;
    }

    public SheetView[] getSourceSheets() {
        return newSheets;
    }

    public void setNewRanges(CellRange[] newRanges) {
        this.newRanges = newRanges;
    }

    public CellRange[] getSourceRanges() {
        return newRanges;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getParam() {
        return data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * True when the cells are moved (cut and pasted) rather than copied.
     */
    public void setConfig(boolean config) {
        this.config = config;
    }

    public boolean isMove() {
        return config;
    }

    /**
     * Marks the event as handled, so that the listeners after this one ignore it.
     */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    /**
     * Drops the sheets, ranges and data the event holds, once the handlers have answered.
     */
    public void clear() {
        sheets = null;
        ranges = null;
        newSheets = null;
        newRanges = null;
        data = null;
        type = 0;
        config = false;
        consumed = false;
    }
}
