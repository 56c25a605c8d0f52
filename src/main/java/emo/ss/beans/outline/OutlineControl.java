package emo.ss.beans.outline;

import emo.ss.beans.level.LevelArray;

/**
 * Column outline levels as a file reader sets them.
 */
public final class OutlineControl {

    private OutlineControl() {
    }

    /**
     * Records the outline level of the column; the sheet's column outline is built from it later.
     * choice: the first argument is the column and the second its level, as the file readers pass
     * them to Workbook.setColumnLevel(column, level).
     */
    public static void applyLevel(int column, int level) {
        LevelArray.set(false, column, level);
    }
}
