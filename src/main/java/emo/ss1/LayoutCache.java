package emo.ss1;

import java.util.Map;
import java.util.TreeMap;

/**
 * The row offsets that SheetView.getRowOffset has already summed: for a row, the pixel offset of
 * its bottom edge at one zoom. A lookup gives the cached row nearest to the one asked for, from
 * which only the rows in between are added or taken away.
 */
public class LayoutCache {

    /** Row (view coordinates) to the offset of its bottom edge. */
    private final TreeMap<Integer, Integer> offsets = new TreeMap<>();

    /** The zoom the stored offsets were summed at. */
    private float zoom = Float.NaN;

    /**
     * The cached row nearest to row as {row, offset}, or null when nothing is cached at this zoom.
     * A new zoom drops every stored offset, since they were summed at the old one; the offsets put
     * afterwards belong to this zoom.
     */
    public synchronized int[] nearest(int row, float zoom) {
        if (Float.compare(this.zoom, zoom) != 0) {
            // choice: the cache keeps the offsets of one zoom only, the last one asked for.
            offsets.clear();
            this.zoom = zoom;
            return null;
        }
        Map.Entry<Integer, Integer> below = offsets.floorEntry(row);
        Map.Entry<Integer, Integer> above = offsets.ceilingEntry(row);
        Map.Entry<Integer, Integer> best;
        if (below == null) {
            best = above;
        } else if (above == null) {
            best = below;
        } else {
            best = row - below.getKey() <= above.getKey() - row ? below : above;
        }
        return best == null ? null : new int[]{best.getKey(), best.getValue()};
    }

    /** Stores the bottom-edge offset of a row at the zoom of the last lookup. */
    public synchronized void put(int row, int offset) {
        offsets.put(row, offset);
    }

    /** Whether the offset of the row is cached. */
    public synchronized boolean contains(int row) {
        return offsets.containsKey(row);
    }

    /**
     * Drops the offsets that a change of the block (model coordinates, one higher than the view's
     * rows) can move: those of its first row and every row below it. Rows above keep theirs, as
     * neither the columns nor the options change the heights above the block.
     */
    public synchronized void invalidate(int startRow, int startCol, int endRow, int endCol, int options) {
        offsets.tailMap(Math.max(startRow - 1, 0), true).clear();
    }

    /** Drops every stored offset. */
    public synchronized void clear() {
        offsets.clear();
    }
}
