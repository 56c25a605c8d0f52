/*
 * Callback receiving horizontal and vertical drag offsets dx and dy.
 */
package com.peldelia.emp.client.core.nativemodel.photoview;

public interface OnViewDragListener {

    void onDrag(float dx, float dy);
}
