package com.peldelia.emp.client.core.nativemodel.photoview;

import android.widget.ImageView;

/**
 * 照片之外区域点击监听器
 */
public interface OnOutsidePhotoTapListener {
    /**
     * A callback to receive where the user tapped outside a photo.
     *
     * @param view - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView view);
}
