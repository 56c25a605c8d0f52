package emo.ss.protect;

import emo.book.model.BaseTableView;
import emo.main.MainApp;
import emo.ss.embed.SheetView;

/**
 * Brings the sheet view up to date after the protection of a sheet changed: what may be
 * selected, edited and drawn as locked depends on it.
 */
public final class ProtectHelper {

    private ProtectHelper() {
    }

    /** Redraws the active table when it shows the sheet whose protection changed. */
    public static void refreshProtection(BaseTableView sheet) {
        SheetView view = MainApp.getInstance().getActiveTable();
        if (view == null || sheet == null) {
            return;
        }
        if (view.getActiveSheet() == sheet) {
            view.repaintSelection();
            view.postInvalidate();
        }
    }
}
