package com.syrotro.pdf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The bookmark panel of the document screen: the given layout, shown at once below the tool bar
 * (top is its offset from the top of the screen), closed by a touch outside it.
 */
public class BookmarkDialog extends Dialog {

    public BookmarkDialog(Context context, int layoutId, int top) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            lp.y = top;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        show();
    }
}
