/*
 * Callback reporting a scale factor applied around focal point focusX, focusY.
 */
package com.peldelia.emp.client.core.nativemodel.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
