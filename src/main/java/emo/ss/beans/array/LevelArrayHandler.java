package emo.ss.beans.array;

import app.doors.Host;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ss.beans.level.LevelArray;
import emo.ss.beans.outline.OutlineStore;

/**
 * Builds a sheet's row or column outline from the levels gathered while the sheet was read.
 */
public final class LevelArrayHandler {

    private LevelArrayHandler() {
    }

    /**
     * Rebuilds the row outline (row true) or the column outline of the sheet from the gathered
     * levels; nothing happens when no level was gathered or the sheet keeps no record store.
     */
    public static void dealLevelArray(Workbook book, SheetView sheet, boolean row) {
        int[] levels = LevelArray.get(row);
        if (levels == null || sheet == null || !(sheet instanceof Host)) {
            return;
        }
        new OutlineStore((Host) sheet, row).rebuildOutline(sheet, levels);
    }
}
