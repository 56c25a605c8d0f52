package emo.ss.beans.settings;

import emo.ss.beans.level.LevelArray;

/**
 * Settings a file reader passes to the workbook while a sheet is read.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    /** Records the outline level of the row; the sheet's row outline is built from it later. */
    public static void setRowLevel(int row, int level) {
        LevelArray.set(true, row, level);
    }
}
