/*
 * Declares callbacks for drag offsets, flings with start point and velocity, and scaling about a
 * focus.
 */
package com.syrotro.tiffimage.gestures;

public interface OnGestureListener {
    public void onDrag(float dx, float dy);
    public void onFling(float startX, float startY, float velocityX, float velocityY);
    public void onScale(float scaleFactor, float focusX, float focusY);
}
