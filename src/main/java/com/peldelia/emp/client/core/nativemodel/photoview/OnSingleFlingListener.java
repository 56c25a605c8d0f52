/*
 * Callback receiving a fling's two motion events and velocities, returning a boolean.
 */
package com.peldelia.emp.client.core.nativemodel.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
