/*
 * Keeps one shared instance that owns several app-wide dialogs: a generic progress dialog, a
 * file-opening dialog, a saving dialog and a plain loading dialog. Each show method stores its
 * dialog in a field so that the matching dismiss method can close it later. The lazy singleton is
 * unsynchronized, so all calls are expected on one thread, normally the UI thread.
 */
package emo.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.LoginFailDialog;

public class ProgressDialogUtil {
    private static ProgressDialogUtil mInstance;
    private ProgressDialog mDlg;
    private Dialog saveDlg;
    private Dialog newDialog;

    private ProgressDialogUtil() {

    }

    public static ProgressDialogUtil Instance() {
        if (mInstance == null) {
            mInstance = new ProgressDialogUtil();
        }
        return mInstance;
    }

    /**
     * Closes both the progress dialog and the file-opening dialog. A field is cleared only if its
     * dialog was showing, so a hidden dialog keeps its reference. dismissNewDlg does the same in
     * reverse order.
     */
    public void dismissDlg() {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
            mDlg = null;
        }
        if (newDialog != null && newDialog.isShowing()) {
            newDialog.dismiss();
            newDialog = null;
        }
    }

    public void dismissNewDlg() {
        if (newDialog != null && newDialog.isShowing()) {
            newDialog.dismiss();
            newDialog = null;
        }
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
            mDlg = null;
        }
    }

    public void dissLoadingDialog() {
        // Dismisses the dialog but keeps the reference, so calling again just dismisses the same
        // dialog again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void dissmissSaveNewDialog() {
        if (saveDlg != null) {
            saveDlg.dismiss();
            saveDlg = null;
        }
    }

    public void setMessage(String messgae) {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.setMessage(messgae);
        }
    }

    private OpenFileLoadingDialog loadingDialog;

    public void showDialog(Context context, String message) {
        // Closes any earlier progress or file-opening dialog first, so only one of them stays
        // tracked.
        dismissDlg();
        mDlg = new ProgressDialog(context, R.style.yozo_ui_loading_dialog);
        View autoView = LayoutInflater.from(context).inflate(R.layout._phone_autocycle1, null);
        // The custom cycling view replaces the dialog's content only after show. The dialog is
        // indeterminate and cannot be cancelled, so it stays until dismissDlg or dismissNewDlg
        // runs.
        mDlg.show();
        mDlg.setContentView(autoView);
        mDlg.setIndeterminate(true);
        mDlg.setCancelable(false);

        final ProgressDialog odd = mDlg;
        mDlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView textview = odd.findViewById(android.R.id.message);
                textview.setTextSize(18);
            }
        });
    }

    public void showLoadingDialog(Context context, int titleRes, int fileTypeRes) {
        // Uses the bare constructor, which fills in nothing, so the title and icon come entirely
        // from the two resource ids passed in.
        loadingDialog = new OpenFileLoadingDialog(context);
        loadingDialog.getTitle().setText(titleRes);
        loadingDialog.getFileTypeIcon().setImageResource(fileTypeRes);
        loadingDialog.show();
    }

    public void showLoginFailDialog(Context context, String msg, int logFailCode, int event, final Runnable
            cancelRun, final Runnable sureRun) {
        final LoginFailDialog failDialog = new LoginFailDialog(context, msg, logFailCode, event);
        // Each button first dismisses the dialog and then runs its Runnable, so both Runnables
        // must be non-null.
        failDialog.setCancelClick(new LoginFailDialog.onCancelClick() {
            @Override
            public void cancel() {
                failDialog.dismiss();
                cancelRun.run();
            }
        });
        failDialog.setSureClick(new LoginFailDialog.onSureClick() {
            @Override
            public void ok() {
                failDialog.dismiss();
                sureRun.run();
            }
        });
        failDialog.show();

    }

    public void showMergeDlg(Context context, boolean isMerged) {
        if (!isMerged) {
            showDialog(context, context.getResources().getString(R.string.a0000_megering));
        }
    }

    public void showNewDialog(Context context, String fileName) {
        showNewDialog(context, fileName, null);
    }

    public void showNewDialog(Context context, String fileName, String filePath) {
        // Skips the call when a loading dialog whose stored name equals fileName is already
        // showing. Note that the stored name is the path when the name was null. For example,
        // calling twice with "a.docx" shows one dialog.
        if (newDialog != null && newDialog.isShowing()) {
            if (newDialog instanceof OpenFileLoadingDialog) {
                if (((OpenFileLoadingDialog) newDialog).getFileName().compareTo(fileName) == 0) {
                    return;
                }
            }
        }
        newDialog = new OpenFileLoadingDialog(context, fileName, filePath);
        newDialog.setCancelable(false);
        newDialog.show();
    }

    public void showOpenFileDlg(Context context, final Handler handler) {
        showDialog(context, context.getResources().getString(R.string.a0000_openfile_progress));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);
    }


    public void showSaveDlg(Context context) {
        showDialog(context, context.getResources().getString(R.string.a0000_savefile_progress));
    }

    public void showSaveNewDlg(Context context) {
        // The disabled decor view, together with the disabled cancel and outside-touch settings,
        // keeps the dialog on screen until dissmissSaveNewDialog. Each call replaces the tracked
        // reference.
        saveDlg = new Dialog(context, R.style.yozo_ui_dialog_style);
        View decorView = saveDlg.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        saveDlg.setContentView(R.layout.yozo_ui_saveing_dialog);
        saveDlg.setCancelable(false);
        saveDlg.setCanceledOnTouchOutside(false);
        saveDlg.show();
    }

    public void showSaveNewDlg(Context context, String content) {
        saveDlg = new Dialog(context, R.style.yozo_ui_dialog_style);
        View decorView = saveDlg.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        saveDlg.setContentView(R.layout.yozo_ui_saveing_dialog);
        TextView tv_content = saveDlg.findViewById(R.id.save_content);
        // Replaces the default text only when the layout has the view and a message was given.
        if (tv_content != null && content != null) {
            tv_content.setText(content);
        }
        saveDlg.setCancelable(false);
        saveDlg.setCanceledOnTouchOutside(false);
        saveDlg.show();
    }

    public void showSendMailDlg(Context context) {
        showDialog(context, context.getResources().getString(R.string.a0000_megering));
    }
}
