/*
 * Shares one lazily made helper that holds at most one indeterminate progress dialog at a time.
 * show dismisses the old dialog before it opens a new one on the given activity, and dismiss
 * clears the reference so that isShowing then reports false.
 */
package com.syrotro.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one "please wait" dialog the viewer shows while it saves; show replaces any dialog still up.
 */
public class ProgressDialogHelper {

    private static ProgressDialogHelper instance;

    private ProgressDialog dialog;

    public static synchronized ProgressDialogHelper getInstance() {
        if (instance == null) {
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    public void show(Activity activity) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Back and outside taps can't close it; only dismiss, or the next show, takes it down.
        dialog.setCancelable(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
