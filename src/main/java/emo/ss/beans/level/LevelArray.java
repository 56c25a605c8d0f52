package emo.ss.beans.level;

/**
 * The outline levels a file reader gathers for one sheet before the sheet's outline is built:
 * one level per row and one per column, indexed by row or column. The workbook hands them on
 * with dealLevelArray and empties them with clearLevelArray.
 */
public final class LevelArray {

    private static int[] rowLevels;
    private static int[] columnLevels;

    private LevelArray() {
    }

    /** Stores the outline level of the row (row true) or column at index. */
    public static synchronized void set(boolean row, int index, int level) {
        if (index < 0) {
            return;
        }
        int[] levels = row ? rowLevels : columnLevels;
        // One slot more than the last index is kept, since the outline scan reads one past its end.
        if (levels == null || levels.length < index + 2) {
            int[] grown = new int[Math.max(index + 2, levels == null ? 16 : levels.length * 2)];
            if (levels != null) {
                System.arraycopy(levels, 0, grown, 0, levels.length);
            }
            levels = grown;
            if (row) {
                rowLevels = levels;
            } else {
                columnLevels = levels;
            }
        }
        levels[index] = level;
    }

    /** The gathered row (row true) or column levels, or null when none were set. */
    public static synchronized int[] get(boolean row) {
        return row ? rowLevels : columnLevels;
    }

    /** Drops the gathered row and column levels. */
    public static synchronized void clear() {
        rowLevels = null;
        columnLevels = null;
    }
}
