package emo.ss.edit;

import com.syrotro.office.base.R;
import com.syrotro.utils.ToastUtil;
import emo.book.model.Sheet;
import emo.main.MainApp;
import emo.ss.embed.SheetView;
import emo.ss.protect.ProtectHelper;

/**
 * What follows a successful unprotect of a sheet: the view is refreshed for the new state and
 * the user is told that the protection is removed (as SheetView.onSheetProtectChanged does).
 */
public final class SheetProtectHelper {

    private SheetProtectHelper() {
    }

    public static void afterUnprotect(Sheet sheet) {
        ProtectHelper.refreshProtection(sheet);
        SheetView view = MainApp.getInstance().getActiveTable();
        if (view != null) {
            ToastUtil.showShort(view.getContext(),
                    view.getContext().getString(R.string.yozo_ui_sheet_protect_canceled));
        }
    }
}
