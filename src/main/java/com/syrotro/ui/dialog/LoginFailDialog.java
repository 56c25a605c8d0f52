/*
 * Shows a modal login-failure message with two buttons whose taps are passed to callbacks the
 * caller sets. The dialog does not close itself on these taps, and a tap outside the window does
 * not close it either.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syrotro.office.base.R;

public class LoginFailDialog extends Dialog {

    int appType;
    int days;

    /**
     * The layout is set before initView because initView looks up its buttons by id in that
     * content view.
     */
    public LoginFailDialog(Context context, String mesage, int appType, int days) {
        super(context, R.style.yozo_ui_dialog_style);
        setContentView(R.layout.yozo_ui_login_fail_layout);
        this.days = days;
        this.appType = appType;
        initView(mesage);
        setCanceledOnTouchOutside(false);
    }

    private void initView(String mesage) {
        TextView cancel = findViewById(R.id.cancel);
        TextView ok = findViewById(R.id.ok);
        TextView failmesage = findViewById(R.id.yozo_ui_failmesage);
        TextView beyondTime = findViewById(R.id.yozo_ui_beyond_time_message);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing; the callback decides whether the
                // dialog closes.
                if (cancelClick != null) {
                    cancelClick.cancel();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureClick != null) {
                    sureClick.ok();
                }
            }
        });
    }

    /**
     * 点击取消回调
     */
    public interface onCancelClick {
        void cancel();
    }

    private onCancelClick cancelClick;

    /**
     * The click handlers read the field at tap time, so a listener can be set at any point before
     * the tap, and a later set replaces an earlier one.
     */
    public void setCancelClick(onCancelClick listener) {
        this.cancelClick = listener;
    }

    /**
     * 点击确认回调
     */
    public interface onSureClick {
        void ok();
    }

    private onSureClick sureClick;

    public void setSureClick(onSureClick listener) {
        this.sureClick = listener;
    }
}
