/*
 * Makes the insert-text button send a fixed request: a tap sends action 39 with {0, 12} and hides
 * the panel.
 */
package com.syrotro.ui.control;

import android.view.View;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

class InsertTextCtl extends InsertCtl implements View.OnClickListener {

    private int[] textSizes;
    private int[] textColors;
    private View view;

    public InsertTextCtl(IFrameAction action, IAppActionInterface actionInterface, ViewAnimatorEx mAnimatorLayout) {
        super(action, actionInterface, mAnimatorLayout);
    }

    @Override
    public void onClick(View view) {
        // The same pair is sent on every tap, whichever view was clicked.
        performAction(39, new float[]{0, 12});
        panelHide();
    }

    @Override
    public void setAttributes(int resId, View parent, View menu) {
        parent.findViewById(R.id.insert_text).setOnClickListener(this);
    }


}
