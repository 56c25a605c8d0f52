/*
 * Adds nothing to NativeCamera; it gives the same behaviour a separate class built from a
 * BaseActivity.
 */
package com.peldelia.emp.client.core.cameraview;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.mydefined.camera.NativeCamera;

/**
 * 页面中的相机预览控件（NativeCameraView）：与相机控件相同的预览、缩放与拍照
 */
public class NativeCameraView extends NativeCamera {

	public NativeCameraView(BaseActivity context) {
		super(context);
	}
}
