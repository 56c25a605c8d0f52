package com.peldelia.emp.client.core.nativemodel.photoview;

/**
 * Gesture callbacks for photo views; scale factors are relative to the current image.
 */
interface OnGestureListener {
    /**
     * Scales the current image around a focal point.
     *
     * @param scaleFactor What to scale the current image by.
     * @param focusX The X focal point for the scaling.
     * @param focusY The Y focal point for the scaling.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Fling listener
     *
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Drag listener
     *
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);
}
