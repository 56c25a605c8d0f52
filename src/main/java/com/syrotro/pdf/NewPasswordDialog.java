/*
 * Shows a modal password prompt: a text field with OK and Cancel buttons whose choices go to an
 * InputPasswordListener. The constructor builds the view through initView. initView keeps OK
 * disabled and half-transparent until the field has text, and it raises the soft keyboard after a
 * short delay. Clicking a button reports to the listener and then dismisses, and dismiss hides the
 * keyboard first. Back presses and outside touches do not close the dialog, so the buttons are the
 * way out.
 */
package com.syrotro.pdf;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.R;

import java.util.Timer;
import java.util.TimerTask;

public class NewPasswordDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    /**
     * onClick calls okClicked with the field text, which is non-empty because OK stays disabled
     * while the field is empty, or calls cancelClicked for the Cancel button.
     */
    public interface InputPasswordListener {
        void okClicked(String pwd);
        void readOnlyClicked();
        void cancelClicked();
    }
    private InputPasswordListener mListener;
    private EditText edit;
    private TextView cancel;
    private TextView sure;
    private TextView  read;
    /**
     * Type value for which initView inflates the password layout and looks up the field and
     * buttons.
     */
    private final static int OPEN_PASSWORD = 0;
    private final static int EDIT_PASSWORD = 1;

    private View passwordLayout;

    private String filePath;
    private int type;

    /**
     * Uses the field's window token, so it has to run while the dialog is still attached; dismiss
     * calls it before super.dismiss for that reason.
     */
    private void closeSoftInput(){
        InputMethodManager manager =( InputMethodManager)(mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public NewPasswordDialog(Context context, InputPasswordListener listener, int type, String filePath){
        super(context,R.style.yozo_ui_password_dialog);
        mContext=context;
        this.mListener=listener;
        this.type=type;
        this.filePath = filePath;
        initView(context,type);
        // Together with the empty onBackPressed, this keeps the dialog open until a button is
        // pressed.
        this.setCanceledOnTouchOutside(false);
    }

    private void initView(Context context, int type){
        if(type == OPEN_PASSWORD){
            LayoutInflater inflater = LayoutInflater.from(context);
            passwordLayout = inflater.inflate(R.layout.yozo_ui_password_layout, null);

            edit = passwordLayout.findViewById(R.id.password_edit);
            cancel = passwordLayout.findViewById(R.id.cancel_btn);
            sure = passwordLayout.findViewById(R.id.sure_btn);

            edit.requestFocus();
            sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color_2));
            cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color_2));
        }
        this.setContentView(passwordLayout);
        // Each wiring step checks its view for null, so a view the layout does not provide is
        // skipped rather than failing.
        if (cancel!=null){
            cancel.setOnClickListener(this);
        }
        if(sure!=null){
            sure.setOnClickListener(this);
            // OK starts disabled, unclickable and at 50% alpha. The watcher below changes all
            // three together as the text goes between empty and non-empty: typing one character
            // gives alpha 1.0 and deleting it returns 0.5.
            sure.setEnabled(false);
            sure.setClickable(false);
            sure.setAlpha(0.5f);
        }
        if(read!=null){
            read.setOnClickListener(this);
        }
        if(edit!=null){
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean canClick = s.length()>0?true:false;
                    sure.setEnabled(canClick);
                    sure.setClickable(canClick);
                    sure.setAlpha(canClick?1.0f:0.5f);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Requested once the content view is set; showSoftInputWindow delays the actual
            // request.
            showSoftInputWindow(edit);
        }
    }
    @Override
    public void dismiss() {
        closeSoftInput();
        super.dismiss();
    }

    /**
     * Empty override, so the back key never closes the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.cancel_btn){
            mListener.cancelClicked();
        } else if(v.getId()==R.id.sure_btn){
            // The text is read before the field is cleared, so the listener gets the typed
            // password and the view does not keep it. dismiss follows for either button.
            mListener.okClicked(edit.getText().toString());
            if(edit!=null){
                edit.setText("");
            }
        }
        dismiss();
    }
    /**
     * 在软键盘没有弹出的情况下调起软键盘
     * @param view
     */
    public void showSoftInputWindow(final View view){
        view.requestFocus();
        Timer timer = new Timer();
        // The 300 ms delay gives the window time to take focus before showSoftInput. run executes
        // on the Timer's background thread, not the UI thread.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager2 = (InputMethodManager) view
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if(inputManager2!=null){
                    inputManager2.showSoftInput(view, 0);
                }
            }
        }, 300);
    }
}
