/*
 * Shows a centred, wrap-content table-style picker dialog with no title. Tapping an image in its
 * list sends that style to the app and closes the dialog. init, run from the constructor, sizes
 * the window, inflates the layout and registers the dialog as the click listener on every child of
 * ll_table_style. onClick turns the tapped view's tag into an index and passes the matching
 * InsertTableCtl.TABLE_INDEX entry to performAction under code 253.
 */
package com.syrotro.ui.control;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;

public class TableDialogCtl extends Dialog implements View.OnClickListener {
    IAppActionInterface face;

    public TableDialogCtl(Context context, IAppActionInterface ac) {
        super(context, R.style._no_title_transparent_dialog);
        this.face = ac;
        init();
    }

    private void init() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.eben_insert_table);
        setCanceledOnTouchOutside(true);
        LinearLayout list = findViewById(R.id.ll_table_style);
        // Every child is cast to ImageView, so any other kind of view in this container throws
        // ClassCastException when the dialog is built.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView iv = (ImageView) list.getChildAt(i);
            iv.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // The tag must be a numeric string within the bounds of TABLE_INDEX. A missing tag or a
        // non-numeric one makes parseInt throw, and an out-of-range number throws when the array
        // is indexed; in both cases the dialog stays open.
        String t = (String) v.getTag();
        int n = Integer.parseInt(t);
        face.performAction(253, new Integer(InsertTableCtl.TABLE_INDEX[n]));
        dismiss();
    }
}
