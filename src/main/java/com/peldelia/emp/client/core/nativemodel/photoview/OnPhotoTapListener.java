package com.peldelia.emp.client.core.nativemodel.photoview;

import android.widget.ImageView;

/**
 * 照片上点击监听器
 */
public interface OnPhotoTapListener {
    /**
     * A callback to receive where the user taps on a photo.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped, horizontally.
     * @param y    - where the user tapped, vertically.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
