package com.peldelia.emp.client.core.nativemodel.photoview;

import android.graphics.RectF;

/**
 * Listener for changes in the displayed drawable's matrix, reporting its resulting bounds.
 */
public interface OnMatrixChangedListener {
    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
