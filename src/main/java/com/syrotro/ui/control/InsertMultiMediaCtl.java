/*
 * Starts the system content picker for an image when its panel is shown. The panel is hidden
 * first, and the chosen image comes back through the hosting activity's result callback under
 * request code 1.
 */
package com.syrotro.ui.control;

import android.content.Intent;
import android.view.View;

import com.syrotro.AppFrameActivity;
import com.syrotro.IAppActionInterface;
import com.syrotro.pdf.ui.widget.TabView;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public class InsertMultiMediaCtl extends InsertCtl implements View.OnClickListener {
    /**
     * This request code is passed to startActivityForResult, so the activity can tell this reply
     * apart from others.
     */
    public static final int REQUEST_CODE_GET_PLACE_HOLDER_IMAGE1 = 1;
    IFrameAction action;
    private TabView tabView;

    InsertMultiMediaCtl(IFrameAction action, IAppActionInterface actionInterface, ViewAnimatorEx
            mAnimatorLayout) {
        super(action, actionInterface, mAnimatorLayout);
        // The action is kept so that setAttributes can cast it to AppFrameActivity; any other
        // IFrameAction makes that cast throw.
        this.action = action;
    }

    @Override
    public void dispose() {

    }

    void initPotoLayout(View root) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setAttributes(int resId, View parent, View menu) {
        panelHide();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((AppFrameActivity) (action)).startActivityForResult(intent, REQUEST_CODE_GET_PLACE_HOLDER_IMAGE1);
    }
}
