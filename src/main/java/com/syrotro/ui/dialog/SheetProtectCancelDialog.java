/*
 * Asks for a password to remove sheet or workbook protection and leaves checking it to the caller.
 * The OK button stays dimmed and disabled while the field is empty. OK passes the text to
 * okClicked, which returns true to close the dialog or false to keep it open and show the
 * wrong-password line. Cancel notifies the listener and closes. Both close paths hide the keyboard
 * first.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.office.base.R;

/**
 * 取消工作表(簿)保护对话框
 * type : 0 表示取消工作表保护
 * type : 1 表示取消工作簿保护
 */
public class SheetProtectCancelDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private OnButtonClickListener mListener;
    private Context mContext;
    private View view;
    private EditText et_pwd;
    private TextView tv_cancel, tv_ok, tv_title, tv_error;
    /**
     * Only 0 picks the sheet title; any other value shows the workbook title.
     */
    private int type;

    public SheetProtectCancelDialog(Context context, int type, OnButtonClickListener listener) {
        super(context, R.style.yozo_ui_password_dialog);
        mContext = context;
        this.mListener = listener;
        this.type = type;
        initView(context);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the focused view to get a window token for hiding the keyboard. When nothing has focus,
     * the keyboard step is skipped but the dialog still closes.
     */
    private void dismissDialog(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        dismiss();
    }

    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_ss_dialog_sheet_protect_cancel, null);
        setContentView(view);
        et_pwd = view.findViewById(R.id.et_password);
        tv_cancel = view.findViewById(R.id.textView_cancel);
        tv_ok = view.findViewById(R.id.textView_ok);
        tv_title = view.findViewById(R.id.textView_title);
        tv_error = view.findViewById(R.id.textView_password_wrong);
        // Starts disabled because the field is empty at creation; afterTextChanged keeps it in
        // step from then on.
        setViewEnable(tv_ok, false);
        et_pwd.addTextChangedListener(this);
        et_pwd.requestFocus();
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        String title = type == 0 ? mContext.getString(R.string.yozo_ui_cancel_sheet_protect) : mContext.getString(R.string.yozo_ui_cancel_workbook_protect);
        tv_title.setText(title);
        showSoftInput(et_pwd);
    }

    private void pwdWrongRight(boolean bl) {
        tv_error.setVisibility(bl ? View.VISIBLE : View.INVISIBLE);
    }

    private void setViewEnable(View view, boolean isEnable) {
        view.setEnabled(isEnable);
        view.setAlpha(isEnable ? 1.0f : 0.3f);
    }

    /**
     * The request is posted on the field with a 200 ms delay, so it runs after the constructor has
     * returned rather than during setup. The input service may be absent, hence the null check.
     */
    private void showSoftInput(final View v) {
        if (v != null) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(v, 0);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, even a single space, enables OK.
        setViewEnable(tv_ok, !(s.toString().equals("")));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_cancel) {
            if (mListener != null) {
                mListener.cancelClicked();
            }
            dismissDialog(getCurrentFocus());
        } else if (id == R.id.textView_ok) {
            // Without a listener nothing checks the password, so OK neither closes the dialog nor
            // shows an error.
            if (mListener == null) {
                return;
            }
            if (mListener.okClicked(String.valueOf(et_pwd.getText()))) {
                dismissDialog(getCurrentFocus());
            } else {
                pwdWrongRight(true);
            }
        }
    }

    /**
     * okClicked receives the entered text as typed, untrimmed, and its return value decides
     * whether the dialog closes.
     */
    public interface OnButtonClickListener {
        void cancelClicked();

        boolean okClicked(String pwd);
    }

}
