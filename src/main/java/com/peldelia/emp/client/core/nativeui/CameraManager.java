/*
 * Wraps the legacy Camera API in one process-wide instance: init creates it once, and get returns
 * it, or null before init. The intended order is openDriver with a surface holder, then
 * startPreview, an optional zoom, stopPreview and closeDriver. The previewing flag turns repeated
 * start or stop calls into no-ops.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机驱动：打开后置相机、预览到给定的 Surface、按比例缩放、关闭
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	/** 已打开的相机，未打开时为 null */
	public Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			// The application context is kept so the single instance does not hold on to an
			// activity.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** 打开相机并把预览输出到 holder */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none; that case is raised as an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的相机");
			}
		}
		// Runs on every openDriver call, so a camera that is already open is pointed at the new
		// holder.
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/** 缩放：fraction 为 0～1，对应相机的最小到最大缩放 */
	public void setParameterZoom(float fraction) {
		if (camera == null) {
			return;
		}
		Camera.Parameters p = camera.getParameters();
		if (p.isZoomSupported()) {
			// fraction is clamped to 0–1 and then scaled; for example 0.5 with a maximum zoom of
			// 30 gives 15.
			int zoom = Math.round(Math.max(0f, Math.min(1f, fraction)) * p.getMaxZoom());
			p.setZoom(zoom);
			camera.setParameters(p);
		}
	}

	public Context getContext() {
		return context;
	}
}
