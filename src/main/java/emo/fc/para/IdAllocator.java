package emo.fc.para;

import app.doors.DoorsRecord;

import java.util.Vector;

/**
 * Position ids handed out while a document is read, before its text exists. Each call hands out
 * the next id (positive for a forward-biased position, negative otherwise) and keeps the offset;
 * allocate(DoorsRecord) then writes all of them into the position table of the document's
 * auxiliary sheet (row 68: cell 0 the ids, cell 1 the highest id, cells 2.. the offsets, twenty
 * a cell, sorted by offset with backward-biased ids first), the layout that
 * emo.wp.model.OffsetTable reads.
 */
public class IdAllocator {
    /** Number of positions handed out. */
    public int count;
    /** Offsets of the positions, in the order they were handed out (readers may shift them). */
    public Vector<Long> positions = new Vector<Long>();
    private Vector<Integer> ids = new Vector<Integer>();

    public IdAllocator() {
    }

    /** Hands out the id of a position at offset. */
    public int allocate(long offset, boolean forward) {
        this.positions.add(Long.valueOf(offset));
        this.count++;
        int id = forward ? this.count : -this.count;
        this.ids.add(Integer.valueOf(id));
        return id;
    }

    public int allocateId(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public int toPosition(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public int convert(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public int mapOffset(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    /**
     * Writes the positions handed out into the position table of sheet.
     * choice: the sheet is taken to hold no positions yet (a document being read), so the ids
     * handed out from 1 on are its ids.
     */
    public void allocate(DoorsRecord sheet) {
        int n = this.count;
        if (sheet == null || n == 0) {
            return;
        }
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = Integer.valueOf(i);
        }
        java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                long oa = positions.get(a.intValue()).longValue();
                long ob = positions.get(b.intValue()).longValue();
                if (oa != ob) {
                    return oa < ob ? -1 : 1;
                }
                int sa = ids.get(a.intValue()).intValue() < 0 ? 0 : 1;
                int sb = ids.get(b.intValue()).intValue() < 0 ? 0 : 1;
                return sa != sb ? sa - sb : a.intValue() - b.intValue();
            }
        });
        int rows = (n + 19) / 20;
        int[] idCell = new int[rows * 20];
        for (int r = 0; r < rows; r++) {
            long[] row = new long[20];
            java.util.Arrays.fill(row, -1L);
            for (int s = 0; s < 20 && r * 20 + s < n; s++) {
                int k = order[r * 20 + s].intValue();
                row[s] = this.positions.get(k).longValue();
                idCell[r * 20 + s] = this.ids.get(k).intValue();
            }
            sheet.setValue(68, r + 2, row);
        }
        sheet.setValue(68, 0, idCell);
        sheet.setValue(68, 1, Integer.valueOf(n));
    }

    public void release() {
        this.positions.clear();
        this.ids.clear();
        this.count = 0;
    }
}
