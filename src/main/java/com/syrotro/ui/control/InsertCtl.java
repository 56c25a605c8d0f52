/*
 * Routes an insert panel to the sub-control for its layout. setAttributes disposes the sub-control
 * shown last and picks, or lazily creates, the one matching resId. It stores that sub-control in
 * insertCtl and forwards the same call to it, so each sub-control is created once and reused.
 */
package com.syrotro.ui.control;

import android.view.View;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public class InsertCtl extends Interactive {

    private InsertChartCtl insertChartCtl;
    private InsertTableCtl insertTableCtl;
    private InsertMultiMediaCtl insertMediaCtl;
    private InsertTextCtl insertTextCtl;
    private InsertAutoshapeCtl insertShapeCtl;
    /**
     * Holds the sub-control currently shown; it is replaced on each routed call and disposed first
     * on the next.
     */
    private InsertCtl insertCtl;


    public InsertCtl(IFrameAction action, IAppActionInterface mActionInterface, ViewAnimatorEx mAnimatorLayout) {
        super(action, mActionInterface, mAnimatorLayout);
    }

    @Override
    public void setImageRes(int child) {
    }

    @Override
    public void setAttributes(int resId, View parent, View menu) {
        if (this.insertCtl != null) {
            this.insertCtl.dispose();
        }
        // Layouts are matched by resource id, with one branch per panel.
        if (resId == R.layout._phone_insert_multimedia) {
            if (insertMediaCtl == null) {
                insertMediaCtl = new InsertMultiMediaCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            insertCtl = insertMediaCtl;
        } else if (resId == R.layout._phone_insert_photo) {
            //插入图片
            if (insertMediaCtl != null) {
                // This only acts if the multimedia control was already created.
                insertMediaCtl.initPotoLayout(parent);
            }
            // Returns without changing insertCtl, although the current sub-control was already
            // disposed above.
            return;
        } else if (resId == R.layout._phone_insert_table) {
            if (insertTableCtl == null) {
                insertTableCtl = new InsertTableCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            insertCtl = insertTableCtl;
        } else if (resId == R.layout._phone_insert_chart) {
            if (insertChartCtl == null) {
                insertChartCtl = new InsertChartCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            insertCtl = insertChartCtl;
        } else if (resId == R.layout._phone_insert_text) {
            if (insertTextCtl == null) {
                insertTextCtl = new InsertTextCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            insertCtl = insertTextCtl;
        } else if (resId == R.layout._phone_insert_autoshape) {
            if (insertShapeCtl == null) {
                insertShapeCtl = new InsertAutoshapeCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            insertCtl = insertShapeCtl;
        }

        // If resId matched no branch, this forwards to the previous sub-control, or throws
        // NullPointerException when none has been set yet.
        insertCtl.setAttributes(resId, parent, menu);
    }

    /**
     * Does nothing here; sub-controls override it to clear their views.
     */
    public void dispose() {
    }


}
