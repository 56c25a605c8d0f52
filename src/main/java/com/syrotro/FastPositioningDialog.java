/*
 * Shows a go-to-page dialog over an AppFrameActivity: a text watcher checks the typed number
 * against YozoApplication's page count as the user types, and the OK button or the Enter key runs
 * skipPage(). To keep the dialog open on bad input, the code sets the private mShowing field of
 * android.app.Dialog by reflection: false makes the close that follows a button click do nothing,
 * and true is set again before any close the code wants. A valid page sends action 15, then a
 * worker thread waits 200 ms and posts to a handler that checks the page count again, sends 327,
 * closes the dialog and sends 15. Every dismissal sends action 16.
 */
package com.syrotro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.R;

import emo.main.YozoApplication;

import java.lang.reflect.Field;

public class FastPositioningDialog implements DialogInterface.OnDismissListener {

    private AppFrameActivity mContext;
    private EditText inputText;
    private TextView mInputDescribe;
    private TextView pageNumber;
    /**
     * Target page parsed by skipPage(); the handler reads it later on, when the delayed check
     * runs.
     */
    private int skipPage;

    public FastPositioningDialog(AppFrameActivity context) {
        mContext = context;
    }

    private TextWatcher mInputListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String input = s.toString();
            // The assignment inside the condition trims the input; everything except a lone "-"
            // takes this branch, so only "-" reaches the not-a-number message at the end.
            if (input == null || (input = input.trim()).equals("")
                    || !input.equals("-")) {
                if (input != null && input.length() > 0) {
                    // Only app types 2 and 1 check the bound, with the same test: with 10 pages,
                    // typing "12" shows the load-finished message and returns before the message
                    // is cleared.
                    if (mContext.getAppType() == 2) {
                        int inputPage = Integer.valueOf(input);
                        if (YozoApplication.getInstance().getPageCount() < inputPage) {
                            mInputDescribe.setText(mContext.getResources().getString(R.string.a0000_z_fast_load_finished));
                            mInputDescribe.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else if (mContext.getAppType() == 1) {
                        int inputPage = Integer.valueOf(input);
                        if (YozoApplication.getInstance().getPageCount() < inputPage) {
                            mInputDescribe.setText(mContext.getResources().getString(R.string.a0000_z_fast_load_finished));
                            mInputDescribe.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
                // Empty or in-range input hides the message; INVISIBLE still keeps its space in
                // the layout.
                if (mInputDescribe != null) {
                    mInputDescribe.setText("");
                    mInputDescribe.setVisibility(View.INVISIBLE);
                }
                return;
            }

            // Clearing the text calls afterTextChanged again with empty input, which hides the
            // message, so the message has to be set after this line to stay visible.
            inputText.setText("");
            mInputDescribe.setText(mContext
                    .getString(R.string.a0000_z_fast_positioned_input_not_a_number));
            mInputDescribe.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 通过反射将mShowing置为true，使对话框能够正常关闭
     *
     * @param dialog
     */
    private void reflectHide(AlertDialog dialog) {
        // Used before every close the code means to make, since an earlier failed attempt may have
        // left mShowing false.
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射将mShowing置为false，使对话框不关闭
     *
     * @param dialog
     */
    private void reflectPreventHide(AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            // mShowing字段在android.app.Dialog类中，可以查看源码，
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dialog is the AlertDialog whose mShowing field is set; normalDialog is the interface the
     * click or key listener received, and it is the one later dismissed. Each rejected input ends
     * with reflectPreventHide so the dialog stays open.
     */
    private void skipPage(AlertDialog dialog,DialogInterface normalDialog) {
        String inputPage = inputText.getText().toString();

        if (inputPage == null){
            mInputDescribe.setText(mContext
                    .getString(R.string.a0000_z_fast_positioned_input_null));
            mInputDescribe.setVisibility(View.VISIBLE);
            reflectPreventHide(dialog);
            return;
        }

        if (inputPage.trim().equals("")) {
            mInputDescribe.setText(mContext
                    .getString(R.string.a0000_z_fast_positioned_input_null));
            mInputDescribe.setVisibility(View.VISIBLE);
            reflectPreventHide(dialog);

            return;
        } else {
            // Zero gets its own message because it passes the empty check but is no valid page.
            skipPage = Integer.valueOf(inputText.getText().toString());
            if (skipPage == 0) {
                mInputDescribe.setText(mContext
                        .getString(R.string.a0000_z_fast_positioned_input_zero));
                mInputDescribe.setVisibility(View.VISIBLE);
                reflectPreventHide(dialog);
                return;
            }

            mContext.performAction(15, null);
            // exec() has to come before start(): it stores the dialogs and creates the Handler on
            // the calling thread, so the handler's messages run on that thread's looper rather
            // than on the worker.
            ExecThread exec = new ExecThread();
            exec.exec(dialog,normalDialog);
            exec.start();

        }
    }
    public EditText getInputText() {
        return inputText;
    }

    @Override
    public void onDismiss(DialogInterface normalDialog) {
        // Sent on every dismissal, whether from Cancel, from a successful jump or from any other
        // close.
        mContext.performAction(16, null);

    }
    public AlertDialog showPositionedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.alert_custom);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.z_fast_positioned_dialog_layout, null);
        builder.setView(view);

        mInputDescribe = (TextView) view
                .findViewById(R.id.z_fast_positioned_input_describe);
        inputText = (EditText) view.findViewById(R.id.z_fast_positioned_input);
        pageNumber = (TextView) view.findViewById(R.id.page_number);
        inputText.addTextChangedListener(mInputListener);

        // The buttons are added to the built dialog, not the builder, so their listeners can refer
        // to skipDialog itself.
        final AlertDialog skipDialog = builder.create();
        skipDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(R.string.a0000_key_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores mShowing before dismissing, since an earlier rejected input
                        // would otherwise leave Cancel unable to close the dialog.
                        reflectHide(skipDialog);
                        dialog.dismiss();
                    }
                });
        skipDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getString(R.string.a0000_key_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        skipPage(skipDialog, dialog);
                    }
                });
        skipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false lets the key event go on to the dialog's normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    skipPage(skipDialog, dialog);
                }

                return false;
            }
        });

        skipDialog
                .setOnDismissListener(this);
        // The page count is written once, when the dialog is built, and is not refreshed while it
        // stays open.
        pageNumber.setText(YozoApplication.getInstance().getPageCount() + "");
        skipDialog.show();

        return skipDialog;
    }

    private class ExecThread extends Thread {
        private ExecHandle handle;
        private AlertDialog skipDialog;
        private DialogInterface dialog;

        public void exec(AlertDialog skipDialog,DialogInterface dialog) {
            handle = new ExecHandle();
            this.skipDialog = skipDialog;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the exception is only logged and the message is
                // still sent.
                sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // obtainMessage on the handler makes that handler the message's target, so sendMessage
            // delivers it there.
            handle.sendMessage(handle.obtainMessage());
        }

        private class ExecHandle extends Handler {
            @Override
            public void handleMessage(Message msg) {
                if (mContext.getAppType() == 2) {
                    // The bound is checked again against the page count as it is when the message
                    // runs, which may differ from the count when the page was typed.
                    if (YozoApplication.getInstance().getPageCount() < skipPage) {
                        reflectPreventHide(skipDialog);
                        Toast toast = Toast.makeText(mContext, mContext
                                .getResources().getString(
                                        R.string.a0000_z_fast_load_finished),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                } else if (mContext.getAppType() == 1) {
                    if (YozoApplication.getInstance().getPageCount() < skipPage) {
                        reflectPreventHide(skipDialog);
                        Toast toast = Toast.makeText(mContext, mContext
                                .getResources().getString(
                                        R.string.a0000_z_fast_load_finished),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                }
                // On success the order is action 327, restore mShowing, dismiss (which also sends
                // 16 through onDismiss), then action 15.
                mContext.performAction(327, null);
                reflectHide(skipDialog);
                dialog.dismiss();
                mContext.performAction(15, null);
                super.handleMessage(msg);
            }
        }
    }
}
