/*
 * Keeps a multi-range cell selection as two parallel arrays, cellRanges and rects, plus the active
 * range index and active cell. The add, replace, select and clear methods change those arrays and
 * fill the coordinate array of one reused SelectionEvent before calling its update. None of them
 * notify anyone; listeners hear of a change only through notifyChanged, which calls fireListeners,
 * so callers mutate first and notify afterwards. A dirty flag records whether the selection holds
 * a range equal to (0, 0, 1048575, 16383).
 */
package emo.ss.beans.selection;

import com.android.a.a.ae;
import com.javax.swing.event.EventListenerList;

import emo.commonkit.CellTextUtil;
import app.doors.CellRange;

import java.util.Vector;

/**
 * 选择模型，管理选择单元格的范围
 */
public class SelectionModel {

    /**
     * Set when an added or replacing range equals (0, 0, 1048575, 16383), cleared by clear() or
     * when replaceRange swaps such an active range for another one.
     */
    private boolean dirty;

    private Vector pendingRanges;

    /**
     * Shared by every update, so listeners always read the latest state and never a history of
     * changes.
     */
    private SelectionEvent event = new SelectionEvent(this);

    /**
     * Index i here pairs with rects[i]. Additions copy into a new, longer array, so an array
     * returned earlier by getCellRanges misses later additions; replaceRange instead writes into
     * the current array in place.
     */
    private CellRange[] cellRanges = new CellRange[0];

    private ae[] rects = new ae[0];

    private int activeRow = -1;

    private int activeColumn = -1;

    /**
     * -1 while the selection is empty; otherwise an index into both cellRanges and rects.
     */
    private int activeIndex = -1;

    private EventListenerList listenerList = new EventListenerList();

    public SelectionModel() {
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Gives the event a separate Vector, so later array swaps in this model do not change what
     * listeners already hold.
     */
    private Vector copyRanges() {
        Vector ranges = new Vector();
        for (int i = 0, len = cellRanges.length; i < len; i++) {
            ranges.add(cellRanges[i]);
        }
        return ranges;
    }

    public int getActiveRow() {
        return activeRow;
    }

    /**
     * 选择命中，多个范围选择模式
     * @param hit     命中的范围索引值
     * @param row     活动单元格的行索引值
     * @param col     活动单元格的列索引值
     * @param rect    命中的新的单元格范围矩形
     * @param replace 是否更新选择事件
     */
    void selectHit(int hit, int row, int col, ae rect, boolean replace) {
        // Nothing changes when hit is negative, hit is past the end, or (row, col) lies outside
        // range hit. If hit is a different range from the active one, slots 0-3 take the old
        // active rect and slots 4-7 take rects[hit]. Otherwise slot 0 becomes -1 and slots 4-7
        // come from the rect argument. The coordinate array belongs to the event, so it is
        // overwritten even when replace is false.
        CellRange[] rgs = cellRanges;
        int length = rgs.length;

        if (hit >= 0) {
            if (hit < length && rgs[hit].contains(row, col)) {
                this.activeColumn = col;
                this.activeRow = row;
                int[] range = event.getRangeCoords();
                if (hit != this.activeIndex) {
                    range[0] = rects[this.activeIndex].a;
                    range[1] = rects[this.activeIndex].b;
                    range[2] = rects[this.activeIndex].c;
                    range[3] = rects[this.activeIndex].d;
                    range[4] = rects[hit].a;
                    range[5] = rects[hit].b;
                    range[6] = rects[hit].c;
                    range[7] = rects[hit].d;
                    this.activeIndex = hit;
                } else {
                    range[0] = -1;
                    range[4] = rect.a;
                    range[5] = rect.b;
                    range[6] = rect.c;
                    range[7] = rect.d;
                }

                if (replace)
                    event.update(1, range, null);
            }
        }
    }

    protected void selectAtPoint(int row, int col, boolean replace) {
        CellRange[] rgs = cellRanges;
        int length = rgs.length;

        // The active range is tested first, so a point inside overlapping ranges keeps the current
        // active range instead of jumping to an earlier one.
        if (this.activeIndex >= 0 && this.activeIndex < length) {
            if (rgs[this.activeIndex].contains(row, col)) {
                this.activeColumn = col;
                this.activeRow = row;
                int[] range = event.getRangeCoords();
                range[0] = -1;
                range[4] = rects[this.activeIndex].a;
                range[5] = rects[this.activeIndex].b;
                range[6] = rects[this.activeIndex].c;
                range[7] = rects[this.activeIndex].d;
                if (replace)
                    event.update(1, range, null);

                return;
            }
        }

        // Otherwise the first range in array order that contains the point becomes active; if none
        // contains it, nothing changes.
        int[] range = event.getRangeCoords();
        for (int i = 0; i < length; i++) {
            if (rgs[i].contains(row, col)) {
                this.activeColumn = col;
                this.activeRow = row;
                if (i != this.activeIndex) {
                    range[0] = rects[this.activeIndex].a;
                    range[1] = rects[this.activeIndex].b;
                    range[2] = rects[this.activeIndex].c;
                    range[3] = rects[this.activeIndex].d;
                    range[4] = rects[i].a;
                    range[5] = rects[i].b;
                    range[6] = rects[i].c;
                    range[7] = rects[i].d;
                    this.activeIndex = i;
                } else {
                    range[0] = -1;
                    range[4] = rects[this.activeIndex].a;
                    range[5] = rects[this.activeIndex].b;
                    range[6] = rects[this.activeIndex].c;
                    range[7] = rects[this.activeIndex].d;
                }

                if (replace)
                    event.update(1, range, null);
                break;
            }
        }
    }

    protected void addRange(CellRange range, ae rect, int mode) {
        // The active cell becomes the range's top-left cell.
        addRangeAt(range, rect, range.getStartRow(), range.getStartColumn(), mode);
    }

    /**
     * Appends the pair at index length and makes it active. For example, with two ranges the new
     * one lands at index 2 and activeIndex becomes 2, while slots 0-3 take rects[1] when that was
     * the previous active index. idx is saved before activeIndex is overwritten because it is
     * needed for those slots.
     */
    protected void addRangeAt(CellRange range, ae rect, int row, int col, int mode) {
        ae[] rs = rects;
        CellRange[] rgs = cellRanges;

        int length = rs.length;

        this.activeRow = row;
        this.activeColumn = col;
        System.arraycopy(rs, 0, rects = new ae[length + 1], 0, length);
        rects[length] = rect;
        System.arraycopy(rgs, 0, cellRanges = new CellRange[length + 1], 0, length);
        cellRanges[length] = range;
        int idx = this.activeIndex;
        this.activeIndex = length;
        if (range.equals(0, 0, 1048575, 16383))
            setDirty(true);

        int[] newRng = event.getRangeCoords();

        // With no earlier range, slots 0-3 are left as they were.
        if (length > 0) {
            newRng[0] = rects[idx].a;
            newRng[1] = rects[idx].b;
            newRng[2] = rects[idx].c;
            newRng[3] = rects[idx].d;
        }

        newRng[4] = rect.a;
        newRng[5] = rect.b;
        newRng[6] = rect.c;
        newRng[7] = rect.d;

        event.update(mode | 2, newRng, copyRanges());
    }

    public void addListener(SelectionListener listener) {
        if (listener != null)
            listenerList.add(SelectionListener.class, listener);
    }

    /**
     * 添加新的选择范围
     *
     * @param ranges 要添加的一个或者多个范围，可能是非连续范围
     * @param rects  范围对应的边界几何
     * @param idx    新的活动单元格索引值
     * @param mode   事件模式
     */
    protected void addRanges(CellRange[] ranges, ae[] rects, int idx, int mode) {
        // Appends the whole block. For example, with 3 existing ranges, 2 new ones and idx 1,
        // activeIndex becomes 4; an idx outside 0..1 also gives 4, the last entry. The parameter
        // rects shadows the field: this.rects is the stored array, and plain rects is the
        // argument. rects needs at least one entry and at least ranges.length entries.
        ae[] rs0 = this.rects;
        int source = rs0.length;

        int range = ranges.length;
        int dest = source + range;
        System.arraycopy(rs0, 0, this.rects = new ae[dest], 0, source);
        System.arraycopy(rects, 0, this.rects, source, range);
        System.arraycopy(this.cellRanges, 0, this.cellRanges = new CellRange[dest], 0, source);
        System.arraycopy(ranges, 0, this.cellRanges, source, range);
        int active = this.activeIndex;
        if (idx >= 0 && idx < range) {
            this.activeIndex = source + idx;
        } else {
            this.activeIndex = dest - 1;
        }
        this.activeRow = this.cellRanges[this.activeIndex].getStartRow();
        this.activeColumn = this.cellRanges[this.activeIndex].getStartColumn();
        boolean contain = false;

        for (int i = 0, len = ranges.length; i < len; i++) {
            if (ranges[i].equals(0, 0, 1048575, 16383)) {
                contain = true;
                break;
            }
        }

        if (contain)
            setDirty(true);

        // Folds every argument rect through unionRect, so slots 4-7 describe the result across the
        // whole added block and not one range.
        int[] newRng = new int[]{rects[0].a, rects[0].b, rects[0].c, rects[0].d};

        for (int i = 1, len = rects.length; i < len; i++) {
            ae r0 = rects[i];
            newRng = CellTextUtil.unionRect(
                    r0.a, r0.b, r0.c, r0.d,
                    newRng[0], newRng[1], newRng[2], newRng[3]
            );
        }

        int[] newRange = event.getRangeCoords();
        if (source > 0) {
            newRange[0] = this.rects[active].a;
            newRange[1] = this.rects[active].b;
            newRange[2] = this.rects[active].c;
            newRange[3] = this.rects[active].d;
        }
        newRange[4] = newRng[0];
        newRange[5] = newRng[1];
        newRange[6] = newRng[2];
        newRange[7] = newRng[3];

        this.event.update(mode | 2, newRange, copyRanges());
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    /**
     * On an empty selection this delegates to addRange, then sets slots 0-3 to the new rect and
     * updates again. Otherwise it swaps the active pair in place. If the active range already
     * equals the new one, it returns without touching the event. Other ranges are never affected.
     */
    protected void replaceRange(CellRange range, ae rect, int mode) {
        int[] newRange = event.getRangeCoords();

        if (rects.length == 0) {
            addRange(range, rect, mode);
            newRange[0] = rect.a;
            newRange[1] = rect.b;
            newRange[2] = rect.c;
            newRange[3] = rect.d;
        } else {
            if (!cellRanges[this.activeIndex].equals(range)) {
                newRange[0] = rects[this.activeIndex].a;
                newRange[1] = rects[this.activeIndex].b;
                newRange[2] = rects[this.activeIndex].c;
                newRange[3] = rects[this.activeIndex].d;
                rects[activeIndex] = rect;
                if (range.equals(0, 0, 1048575, 16383))
                    setDirty(true);
                else if (cellRanges[this.activeIndex].equals(0, 0, 1048575, 16383))
                    setDirty(false);
                cellRanges[this.activeIndex] = range;
            } else {
                return;
            }
        }
        newRange[4] = rect.a;
        newRange[5] = rect.b;
        newRange[6] = rect.c;
        newRange[7] = rect.d;

        event.update(mode | 2, newRange, copyRanges());
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public ae[] getRects() {
        return rects;
    }

    /**
     * 清除选择
     */
    protected void clear() {
        // The flag is reset even when the selection is already empty; in that case nothing else
        // happens.
        this.setDirty(false);

        int len = rects.length;
        if (len != 0) {
            // rects[0] is overwritten with the result of folding every rect through f, and that
            // value goes into slots 0-3.
            for (int i = 1; i < len; i++) {
                rects[0] = rects[0].f(rects[i]);
            }

            int[] range = event.getRangeCoords();
            range[0] = rects[0].a;
            range[1] = rects[0].b;
            range[2] = rects[0].c;
            range[3] = rects[0].d;
            range[4] = -1;
            // Mode 4 must be recorded before the arrays are reset, because the next update merges
            // overlapping halves only when the previous mode was 4.
            event.update(4, range, null);
            rects = new ae[0];
            cellRanges = new CellRange[0];
            activeRow = -1;
            activeColumn = -1;
            activeIndex = -1;
        }
    }

    /**
     * Passes null ranges, so after this getRanges returns null until the next add or replace.
     */
    public void notifyChanged() {
        event.update(8, event.getRangeCoords(), null);
        fireListeners();
    }

    /**
     * EventListenerList stores class and listener in pairs, hence the step of 2 and the listener
     * at i + 1.
     */
    protected void fireListeners() {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SelectionListener.class) {
                ((SelectionListener) listeners[i + 1]).onSelectionChanged(event);
            }
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public CellRange[] getCellRanges() {
        return cellRanges;
    }

    /**
     * Sets listenerList, cellRanges and rects to null, so the model cannot be used again
     * afterwards.
     */
    public void dispose() {
        if (listenerList != null) {
            Object[] listeners = listenerList.getListenerList();
            // Remove the listeners last to first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == SelectionListener.class) {
                    listenerList.remove(SelectionListener.class, (SelectionListener) listeners[i + 1]);
                    listeners[i + 1] = null;
                }
            }
            listenerList = null;
        }

        cellRanges = null;
        rects = null;

        if (pendingRanges != null) {
            pendingRanges.removeAllElements();
            pendingRanges = null;
        }
    }

    // ---- the names the cell selector uses ----
}
