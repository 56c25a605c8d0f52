/*
 * Lets the user rename the current sheet, with the field starting on the old name and the cursor
 * at its end. OK trims the input and refuses an empty name with a toast while staying open;
 * otherwise it hides the keyboard and closes. The rename event is raised only when the name
 * differs and the active sheet tab bar accepts it. Cancel simply closes.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.beans.tabbar.SheetTabBar;

public class SheetRenamePadProDialog extends Dialog implements View.OnClickListener {

    private String sheetName;
    private Context mContext;
    private View view;
    private ImageView iv_clear;
    private TextView tv_ok,tv_cancel;
    private EditText editText_name;
    /**
     * sheetName must be non-null, since its length places the cursor.
     */
    public SheetRenamePadProDialog(Context context, String sheetName) {
        super(context);
        mContext = context;
        this.sheetName = sheetName;
        view = View.inflate(context, R.layout.yozo_ui_ss_dialog_sheet_rename_padpro,null);
        setContentView(view);
        iv_clear = view.findViewById(R.id.imageView_clear);
        editText_name = view.findViewById(R.id.editText_input_name);
        tv_ok = view.findViewById(R.id.textView_ok);
        tv_cancel = view.findViewById(R.id.textView_cancel);
        editText_name.setText(sheetName);
        editText_name.setSelection(sheetName.length());
        iv_clear.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void hideSoftInputWindow(View view) {
        InputMethodManager imm2 = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing only empties the field and keeps the dialog open.
        if (id == R.id.imageView_clear) {
            editText_name.setText("");
            return;
        }
        if (id == R.id.textView_ok) {
            String newSheetName = String.valueOf(editText_name.getText()).trim();
            if(newSheetName.equals("")){
                Toast.makeText(mContext,mContext.getString(R.string.yozo_office_ss_sheet_name_empty),Toast.LENGTH_SHORT).show();
                return;
            }
            SheetTabBar sheetTabBar = MainApp.getInstance().getActiveTable().getSheetTabBar();
            if(!sheetName.equals(newSheetName) && sheetTabBar.canRenameTo(newSheetName)){ // choice: canRenameTo applies the name (setSheetName) and reports success
                // Event 404 carries the new name to the application. An unchanged or rejected name
                // skips it, yet the dialog still closes below.
                YozoApplication.getInstance().performActionEvent(404, newSheetName);
            }
        } else if (id != R.id.textView_cancel) {
            return;
        }
        // The clicked view's window token is used, and it belongs to the same dialog window that
        // holds the field.
        hideSoftInputWindow(v);
        dismiss();
    }
}
