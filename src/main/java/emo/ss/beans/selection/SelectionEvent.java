/*
 * Carries one selection change to listeners as a mode code, a snapshot Vector of ranges and an
 * eight-slot coordinate array. Slots 0-3 hold the previous rectangle and slots 4-7 the new one. A
 * value of -1 in slot 0 or slot 4 marks that half as absent. SelectionModel reuses one instance:
 * it writes into the array from getRangeCoords and then passes it back to update.
 */
package emo.ss.beans.selection;

import emo.commonkit.CellTextUtil;

import java.util.EventObject;
import java.util.Vector;

/**
 * 选择事件
 */
public class SelectionEvent extends EventObject {

    /**
     * Null after a SelectionModel.notifyChanged or clear call, because both pass null here.
     */
    private Vector ranges;

    /**
     * Read inside update before it is overwritten, so the merge test there sees the mode of the
     * previous call.
     */
    private int mode;

    /**
     * Replaced by the caller's array in update; later getRangeCoords calls return that same array.
     */
    private int[] rangeCoords = new int[8];

    public SelectionEvent(Object source) {
        super(source);
    }

    public int getMode() {
        return mode;
    }

    /**
     * 更新选择事件
     *
     * @param mode    事件模式
     * @param range   范围坐标
     * @param ranges  新的范围集
     */
    public void update(int mode, int[] range, Vector ranges) {
        // rangeCoords is initialised and only ever reassigned to a non-null range, so in practice
        // only a null range reaches the else branch, which blanks both halves.
        if (rangeCoords != null && range != null) {
            rangeCoords = range;
            if (rangeCoords[0] != -1 && rangeCoords[4] != -1) {
                // 上一次为清除事件（模式 4）且两个范围重叠时，合并为一个范围
                if ((this.mode == 4) && CellTextUtil.intersectsRect(
                        rangeCoords[0], rangeCoords[1], rangeCoords[2], rangeCoords[3],
                        rangeCoords[4], rangeCoords[5], rangeCoords[6], rangeCoords[7]
                )) {
                    int[] rect = CellTextUtil.unionRect(rangeCoords[0], rangeCoords[1], rangeCoords[2], rangeCoords[3], rangeCoords[4], rangeCoords[5], rangeCoords[6], rangeCoords[7]);
                    rangeCoords[4] = -1;
                    rangeCoords[0] = rect[0];
                    rangeCoords[1] = rect[1];
                    rangeCoords[2] = rect[2];
                    rangeCoords[3] = rect[3];
                } else if (ranges != null && ranges.size() > 1) {
                    if (CellTextUtil.containsRect(rangeCoords[0], rangeCoords[1], rangeCoords[2], rangeCoords[3], rangeCoords[4], rangeCoords[5], rangeCoords[6], rangeCoords[7])) {
                        rangeCoords[0] = -1;
                    } else if (CellTextUtil.containsRect(rangeCoords[4], rangeCoords[5], rangeCoords[6], rangeCoords[7], rangeCoords[0], rangeCoords[1], rangeCoords[2], rangeCoords[3])) {
                        rangeCoords[4] = -1;
                    }
                }
            }
        } else {
            rangeCoords[0] = -1;
            rangeCoords[4] = -1;
        }

        this.mode = mode;
        this.ranges = ranges;
    }

    public int[] getRangeCoords() {
        return rangeCoords;
    }

    public Vector getRanges() {
        return ranges;
    }
}
