/*
 * Shows the camera preview on a surface and drives the shared CameraManager. Surface creation
 * opens the driver, each surface change starts the preview, and close stops the preview and closes
 * the driver. Pinch gestures and zoomIn/zoomOut keep zoomProcess between 0 and 5000 and pass it on
 * as a fraction of 5000. takePicture stores the path and requests autofocus; onAutoFocus then
 * captures a JPEG, and onPictureTaken writes it to disk, reports it through EventManager and
 * restarts the preview.
 */
package com.peldelia.emp.client.core.nativeui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PictureCallback, Camera.AutoFocusCallback {

	SurfaceHolder holder;
	String modelId;
	boolean focusing;
	String path;
	
	public CameraView(Context context, String modelId) {
		super(context);
		holder = this.getHolder();// 获得SurfaceHolder对象
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不拥有者自己的缓冲区,而使用屏幕的缓冲区
		this.modelId = modelId;
	}

	Camera myCamera;

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
			int arg3) {
		CameraManager.get().startPreview();
	}

	public void close() {
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}
	
	
	/**
	 * Zoom position in units of 0 to 5000, divided by 5000 before being passed on, so 2500 gives
	 * 0.5.
	 */
	private float zoomProcess = 0;
	private float startDis;
	private static final int ZOOM = 1;
	private int mode;
	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			startDis = distance(event);
			Log.e("camera","pointerdown");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			Log.e("camera","pointerup");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.e("camera",""+zoomProcess);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				float endDis = distance(event);
				// Readings with the fingers very close together are skipped; otherwise each move
				// adds the distance change measured against startDis from pointer down, clamped to
				// 0..5000.
				if (endDis > 8f && startDis > 10f) {
					float change = endDis - startDis;
					Log.e("camera",""+change);
					if(zoomProcess+change<0){
						zoomProcess = 0;
					}else if(zoomProcess+change>5000){
						zoomProcess = 5000;
					}else{
						zoomProcess += change;
					}
				}
			}
			Log.e("camera","move");
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			Log.e("camera","up");
			break;
		
		}
		
		// Runs after every touch event, not only moves, so the current zoom is reapplied each
		// time.
		CameraManager.get().setParameterZoom(zoomProcess/5000);
		
		return true;
	}
	
	
	/** 触屏事件中两点的距离 */
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void zoomIn(String steps) {
		// Each step is 500 units, a tenth of the range: "3" from 0 gives 1500, a fraction of 0.3;
		// a non-numeric string makes parseInt throw NumberFormatException.
		zoomProcess += Integer.parseInt(steps)*500;
		if (zoomProcess > 5000) {
			zoomProcess = 5000;
		} 
		
		CameraManager.get().setParameterZoom(zoomProcess/5000);
	}

	public void zoomOut(String steps) {

		zoomProcess -= Integer.parseInt(steps)*500;
		if (zoomProcess < 0) {
			zoomProcess = 0;
		} 
		
		
		CameraManager.get().setParameterZoom(zoomProcess/5000);

	}


	public void onPictureTaken(final byte[] data, Camera data2) {
		
		try{
			// The stored path is resolved to a file location through ResourceManager, while the
			// callback reports the original path; on failure the error is only logged and no
			// callback is made.
			data2file(data,ResourceManager.getResourcePathFormRes(path));
			EventManager.callBack((Activity) this.getContext(),
					modelId + "takePicture", path, "");
		}catch(Exception e){
			Log.e("ee","eeeeeeee",e);
		}
		
		// The camera stops previewing after a capture, so it is restarted here whether or not
		// saving succeeded.
		data2.startPreview();
	}
	
	private void data2file(byte[] data,String path)throws Exception{
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(path);
			outStream.write(data);
			outStream.close();
		} catch (Exception e) {
			if(null != outStream){
				outStream.close();
			}
			throw e;
		}
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		try {
			CameraManager.get().stopPreview();
			CameraManager.get().openDriver(this.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}


	public void takePicture(String path) {
		this.path = path;
		CameraManager.get().camera.autoFocus(this);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Captures whether or not focusing succeeded; with null shutter and raw callbacks, only
		// the JPEG callback, onPictureTaken, receives data.
		CameraManager.get().camera.takePicture(null, null, this);
	}

}
