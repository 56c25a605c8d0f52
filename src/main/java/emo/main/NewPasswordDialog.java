/*
 * Shows a modal password prompt for a file and reports the outcome through InputPasswordListener.
 * The constructor picks one of two layouts by type, wires the buttons, and keeps the confirm
 * button disabled until the field holds text. Touching outside and the back key both do nothing,
 * so the dialog closes only through a button. Each button first calls the listener and then
 * dismiss, which hides the keyboard.
 */
package emo.main;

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

import java.util.Timer;
import java.util.TimerTask;

/**功能：密码框
 */
public class NewPasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * 常量定义
     */
    private static final int EDIT_PASSWORD = 0x01;
    private static final int OPEN_PASSWORD = 0x00;

    /**
     * 定义对象
     */
    private Context mContext;

    private View passwordLayout;

    private EditText edit;

    private TextView read;
    private TextView cancel;
    private TextView sure;

    private InputPasswordListener mListener;
    private int type;
    private String filePath;

    public NewPasswordDialog(Context context, InputPasswordListener listener,
                             int type, String path) {
        super(context, R.style.yozo_ui_password_dialog);
        this.mContext = context;
        this.mListener = listener;
        this.type = type;
        this.filePath = path;
        initView(mContext, type);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭软键盘
     */
    private void closeSoftInput() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * 不同类型，加载不同布局
     */
    private void initView(Context context, int type) {
        // Any type other than OPEN_PASSWORD (0) or EDIT_PASSWORD (1) leaves every view field null,
        // so the null checks below skip all wiring.
        switch (type) {
            case OPEN_PASSWORD:
                passwordLayout = LayoutInflater.from(context).inflate(
                        R.layout.yozo_ui_password_layout, null);
                edit = (EditText) passwordLayout
                        .findViewById(R.id.password_edit);
                cancel = (TextView) passwordLayout.findViewById(R.id.cancel_btn);
                sure = (TextView) passwordLayout.findViewById(R.id.sure_btn);
                edit.requestFocus();
                Utils.matchPG(filePath);
                Utils.matchSS(filePath);
                Utils.matchWP(filePath);
                filePath.endsWith("pdf");
                break;
            case EDIT_PASSWORD:
                passwordLayout = LayoutInflater.from(context).inflate(
                        R.layout.yozo_ui_password_edit_layout, null);
                edit = (EditText) passwordLayout
                        .findViewById(R.id.password_edit);
                cancel = (TextView) passwordLayout.findViewById(R.id.cancel_btn);
                sure = (TextView) passwordLayout.findViewById(R.id.sure_btn);
                // Only this layout looks up read, so in the plain prompt read stays null and gets
                // no listener.
                read = (TextView) passwordLayout.findViewById(R.id.read_btn);
                Utils.matchPG(filePath);
                Utils.matchSS(filePath);
                Utils.matchWP(filePath);
                edit.requestFocus();
                break;
            default:
                break;
        }

        setContentView(passwordLayout);

        if (cancel != null) {
            cancel.setOnClickListener(this);
        }

        if (sure != null) {
            sure.setOnClickListener(this);
            // Starts disabled and half transparent because the field is empty; the text watcher
            // below is what enables it.
            sure.setEnabled(false);
            sure.setClickable(false);
            sure.setAlpha(0.5f);
        }

        if (read != null) {
            read.setOnClickListener(this);
        }
        if (edit != null) {
            edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Enabling follows the current length on every change: typing "a" gives length
                    // 1, full opacity and a clickable button, and deleting it back to length 0
                    // restores the disabled 0.5-alpha state.
                    boolean enable = s.length() > 0;
                    sure.setEnabled(enable);
                    sure.setClickable(enable);
                    sure.setAlpha(enable ? 1f : 0.5f);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            showSoftInputWindow(edit);
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard while the edit field still has a window token, before the base class
        // removes the window.
        closeSoftInput();
        super.dismiss();
    }

    /**
     * Left empty so the back key cannot close the dialog without the listener hearing about it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            mListener.cancelClicked();
        } else if (v.getId() == R.id.sure_btn) {
            // The typed text is handed over before the field is cleared, so the listener gets the
            // password and the widget keeps no copy.
            mListener.okClicked(edit.getText().toString());
            if (edit != null) {
                edit.setText("");
            }
        } else if (v.getId() == R.id.read_btn) {
            mListener.readOnlyClicked();
        }
        // Runs for any click, after whichever listener call matched.
        dismiss();
    }

    public void showSoftInputWindow(final View view) {
        view.requestFocus();
        // The keyboard request runs 300 ms later on the Timer's own thread, not the caller's, and
        // only if the input method service is available.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(view, 0);
                }
            }
        }, 300);
    }

    public interface InputPasswordListener {
        void okClicked(String password);
        void readOnlyClicked();
        void cancelClicked();
    }

}
