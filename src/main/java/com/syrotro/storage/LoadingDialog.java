/*
 * Lazily created singleton that shows a modal saving dialog which neither the back key nor an
 * outside touch can cancel, and later dismisses it, clearing the stored reference.
 */
package com.syrotro.storage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syrotro.R;

public class LoadingDialog {

    private Dialog dialog;
    private static LoadingDialog instance;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void showSavingDialog(Context context) {
        // Overwrites any earlier dialog reference, so dismissSavingDialog must run before the next
        // show, or the earlier dialog can no longer be closed through this class.
        dialog = new Dialog(context, R.style.yozo_ui_dialog_style);
        View viewById = dialog.getWindow().getDecorView();
        if (viewById != null) {
            viewById.setEnabled(false);
        }
        dialog.setContentView(R.layout.yozo_ui_saveing_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissSavingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
