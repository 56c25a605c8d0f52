/*
 * Declares a detector that takes MotionEvents, reports scaling, and accepts one listener.
 */
package com.syrotro.tiffimage.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    public void setOnGestureListener(OnGestureListener listener);
    public boolean isScaling();
    public boolean onTouchEvent(MotionEvent event);
}
