/*
 * Touch handler that joins Android's gesture and double-tap callbacks with an extra onTouchUp for
 * the release.
 */
package emo.editor.control;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract interface TouchListener
        extends GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
    public abstract boolean onTouchUp(View view, MotionEvent event);
}
