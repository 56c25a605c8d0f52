/*
 * Lays out a title, a list and a cancel button in code, stacked vertically. Callers fill the list
 * through getListView, the button stays hidden until setCancelButton gives it text and a listener,
 * and adjustWindow docks the window.
 */
package com.syrotro.vivo.txtreader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog with a title, a list and a cancel button, shown at the bottom of the screen.
 */
public class ListDialog extends Dialog {

    private final TextView titleView;
    private final ListView listView;
    private final Button cancelButton;

    public ListDialog(Context context) {
        super(context);
        // The title feature must be dropped before setContentView, because Android rejects window
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        listView = new ListView(context);
        cancelButton = new Button(context);
        // GONE takes no space, so without setCancelButton the list reaches the bottom of the
        // dialog.
        cancelButton.setVisibility(View.GONE);
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of zero with weight 1 gives the list whatever height the title and button
        // leave, so a long list scrolls instead of pushing the button off screen.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public ListView getListView() {
        return listView;
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /** Puts the shown dialog at the bottom, as wide as the screen. */
    public void adjustWindow() {
        Window window = getWindow();
        if (window != null) {
            // The window's current attributes are changed in place and written back, so other
            // attributes such as height keep their values.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }
}
