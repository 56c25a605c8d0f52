package com.peldelia.emp.client.core.nativemodel.photoview;

import android.view.View;

/**
 * Tap on the view as a whole, whether or not inside the photo.
 */
public interface OnViewTapListener {
    /**
     * A callback to receive where the user taps on the view.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped, horizontally.
     * @param y    - where the user tapped, vertically.
     */
    void onViewTap(View view, float x, float y);
}
