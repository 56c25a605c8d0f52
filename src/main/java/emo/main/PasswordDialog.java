/*
 * Asks for a document password in an alert that cannot be cancelled and reports the outcome
 * through InputPasswordListener. The constructor builds a single masked text field, and the type
 * argument picks the title and whether a third read-only button appears. Each button routes
 * through onClick(DialogInterface, int), which calls the matching listener method. Back is treated
 * as a cancel press.
 */
package emo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrotro.office.base.R;

public class PasswordDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Width in pixels applied to every instance's window. It is static and non-final, so it is
     * shared by all dialogs.
     */
    private static int DLG_WIDTH = 480;

    private EditText text;
    LinearLayout bodyLayout;
    private InputPasswordListener listener;
    private Context context;
    private int type;

    public PasswordDialog(Context context, InputPasswordListener l, int type) {
        super(context, R.style._phone_alert_custom);
        this.type = type;
        this.listener = l;
        this.context = context;
        this.setCancelable(false);
        // Type 0 gets the first password title and any other value gets the second. Only type 1
        // adds the read-only button.
        int title = type == 0 ? R.string.a0000_password_1 : R.string.a0000_password_2;
        this.setTitle(title);
        bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        this.setView(bodyLayout);

        text = new EditText(context);
        text.setFocusable(true);
        // Sets the size in raw pixels, at twice the configured base font size.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemConfig.FONT_SIZE * 2);
        text.setSingleLine(true);
        // Adding the flags works like OR because TYPE_CLASS_TEXT and the password variation occupy
        // separate bits, which gives a masked single-line text field.
        text.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
        text.setPadding(10, 10, 0, 10);

        LinearLayout editLayout = new LinearLayout(context);
        editLayout.setOrientation(LinearLayout.HORIZONTAL);
        editLayout.addView(text, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editLayout.setPadding(25, 35, 25, 15);
        bodyLayout.addView(editLayout, LinearLayout.LayoutParams.FILL_PARENT, 115);

        // type 1 offers an additional read-only button
        if (type != 1) {
            // The roles differ from the platform's usual ones: NEUTRAL carries OK and POSITIVE
            // carries cancel, and onClick follows this mapping.
            this.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.a0000_ok), this);
            this.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.a0000_key_cancel), this);
        } else {
            this.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.a0000_ok), this);
            this.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.a0000_key_cancel), this);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.a0000_read_only), this);
        }
        // Fixes the window at DLG_WIDTH by 250 pixels, whatever the screen size.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = DLG_WIDTH;
        params.height = 250;
        this.getWindow().setAttributes(params);
    }

    /**
     * The listener must be non-null, because every button calls it directly. OK passes the current
     * text, which may be empty.
     */
    public void onClick(DialogInterface dialog, int arg1) {
        switch (arg1) {
            case DialogInterface.BUTTON_NEUTRAL:
                listener.okClicked(text.getText().toString());
                break;
            case DialogInterface.BUTTON_POSITIVE:
                listener.cancelClicked();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener.readOnlyClicked();
                break;
        }
    }

    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends a cancel to the listener and then still goes through the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface InputPasswordListener {

        public void okClicked(String password);

        public void cancelClicked();

        public void readOnlyClicked();
    }
}
