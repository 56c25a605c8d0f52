/*
 * Shows a camera2 preview in a TextureView with a half-transparent background image laid over it,
 * takes one JPEG still, saves it to external storage and reports the saved path in a
 * "FocusCameraActivitySuccessBack" broadcast before finishing. The camera starts in a fixed order:
 * the texture becomes available, then openCamera prepares characteristics, the ImageReader and the
 * preview size, then the device callback calls takePreview, whose session callback starts the
 * repeating preview request. Zoom is applied as a sensor crop region on a request builder shared
 * by the preview, tap-to-focus and zoom code. When the "isFocusMode" extra is "true" the user sets
 * the zoom and it is saved to SharedPreferences after a shot. Otherwise the saved crop region is
 * reused. The still is then rescaled to the background image's original pixel size.
 */
package com.peldelia.emp.client.core.cameraview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;

/**
 * The activity is its own touch listener for the preview, so touches trigger focus, and its own
 * seek bar listener, so slider progress drives digital zoom.
 */
public class FocusCameraActivity extends Activity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private LinearLayout rl_submit_again,rl_submit;
	private Button btn_bk,btn_submit,btn_left,btn_right,btn_restart,btn_realsubmit;
	private TextView toThumView, titleTv;
	private TextureView tv;
	private  SeekBar seekbar;
	private ImageView iv_bg;
	private ImageView iv_photoView;
	private Button backBtn, btn;
	/**
	 * Characteristics of camera mCameraId, filled by setCameraCharacteristics; setCameraFocus
	 * reads the sensor active array from it, so zooming needs openCamera to have run first.
	 */
	private CameraCharacteristics characteristics;
	private CaptureRequest mCaptureRequest;
	/**
	 * Preview request builder shared by takePreview, doFocus, its delayed reset and
	 * setCameraFocus; each one changes keys on it and resubmits it as the repeating request, so
	 * settings made by one carry over into the others.
	 */
	private CaptureRequest.Builder mCaptureRequestBuilder;
	/**
	 * Maps a Display rotation constant to the degrees written into JPEG_ORIENTATION for a still;
	 * filled in the static block below.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	/**
	 * Camera id passed to CameraManager both for reading characteristics and for openCamera.
	 */
	private String mCameraId = "0";
	/**
	 * Chosen in setCameraCharacteristics; takePreview sizes the texture buffer to it.
	 */
	private Size previewSize;
	/**
	 * JPEG reader at the largest supported size, holding at most two images; its surface is an
	 * output of the capture session, and finished stills arrive at imageAvailableListener.
	 */
	private ImageReader imageReader;
	/**
	 * Still-capture builder, created fresh on each takePicture call.
	 */
	private CaptureRequest.Builder captureRequestBuilder;
	private CameraCaptureSession mPreviewSession;

	/**
	 * Request codes given to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private final int RESULT_CODE_CAMERA = 1;
	private final int RESULT_CODE_STORAGE = 2;

	private CameraDevice cameraDevice;
	/**
	 * Texture size from onSurfaceTextureAvailable; chooseOptimalSize treats it as the minimum
	 * preview size.
	 */
	private int height = 0;
	private int width = 0;
	private Handler mHandler;
	
	/**
	 * Read from the "isFocusMode" intent extra and compared with "true" in several places, so the
	 * extra must be present; "true" enables the zoom controls and saving of the crop region, while
	 * any other value hides them and reuses the saved region.
	 */
	String isFocusMode;
	/**
	 * Read from the "sdPath" extra; when non-empty its first four characters are dropped and the
	 * rest is appended to the external storage root, and when empty the photo goes to
	 * DCIM/Camera/stamp.jpg.
	 */
	String saveSDPath="";
	
	/**
	 * Set by the Glide callback once the background is shown; takePicture refuses to shoot until
	 * then.
	 */
	private boolean bLoadedBg = false;
	/**
	 * Cleared for one second after each capture request so that repeated taps do not queue more
	 * stills.
	 */
	private boolean bTakePhoto=true;
	private boolean mManualFocusEngaged = false; ///相机对焦状态
	/**
	 * Crop region in sensor active-array pixels, computed by setCameraFocus or loaded by
	 * getCurrentFoucs; it is applied to the still request and persisted by setCurrentFoucs, and
	 * takePhotoAgain(true) resets it to null.
	 */
	protected Rect zoom;
	/**
	 * Largest digital zoom factor the camera reports; initSeekBar multiplies it by focusRatio to
	 * set the slider maximum.
	 */
	protected float maximumZoomLevel;
	/**
	 * On-screen size shared by the background, preview and photo views; the background bitmap and
	 * landscape captures are scaled to it.
	 */
	private int bgWidth,bgHeight;
	/**
	 * Original pixel size of the downloaded background, recorded before it is scaled for display;
	 * sizeCompres rescales the saved photo to exactly this size.
	 */
	private float mImgBgWidth=0.00f;
	private float mImgBgHeight=0.00f;
	/**
	 * Slider units per 1x of zoom: progress p gives zoom p / 10000 + 1, so progress 5000 means
	 * 1.5x.
	 */
	private float focusRatio=10000.00f;
	
	/**
	 * Hold the pending task that restores continuous autofocus after a tap; doFocus removes any
	 * pending task before it starts a new focus, so only the latest tap schedules a restore.
	 */
	android.os.Handler reSetHandler=null;
	Runnable reSetRunnable =null;
	
	private class Config{
		// 是否开启调试
		public static final boolean OPEN_DEBUB = true;
		
		// 相机背景图透明度
		public static final float CAMERA_BG_ALPHA = 0.5f;
	}
	
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture,
				int width, int height) {
			// The size must be stored before openCamera, because setCameraCharacteristics passes
			// it to chooseOptimalSize.
			FocusCameraActivity.this.width = width;
			FocusCameraActivity.this.height = height;
			
			openCamera();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
												int i, int i1) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			stopCamera();
			// Returning true lets the TextureView release the texture itself once the camera is
			// closed.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		}
	};

	private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			// The preview can only be built after the device is open, so takePreview is started
			// from here rather than from openCamera.
			FocusCameraActivity.this.cameraDevice = camera;
			takePreview();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			if (null != camera) {
				camera.close();
				// Clearing the field lets startCamera open the camera again on the next resume.
				cameraDevice = null;
			}
		}

		@Override
		public void onError(CameraDevice cameraDevice, int error) {
			if (null != cameraDevice) {
				cameraDevice.close();
				FocusCameraActivity.this.cameraDevice = null;
			}
		}
	};
	/**
	 * Callback for the still capture; the image data itself is handled by imageAvailableListener,
	 * not here.
	 */
	private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureCompleted(CameraCaptureSession session,
				CaptureRequest request, TotalCaptureResult result) {
		}

		@Override
		public void onCaptureFailed(CameraCaptureSession session,
				CaptureRequest request, CaptureFailure failure) {
			super.onCaptureFailed(session, request, failure);
		}
	};

	static {
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by name through ResourceUtil instead of
		// through generated R constants.
		setContentView(ResourceUtil.getLayoutId(this, "zzzzz_activity_mycamera"));
		tv = (TextureView) findViewById(ResourceUtil.getId(this, "tv")); // 画面
		seekbar = (SeekBar) findViewById(ResourceUtil.getId(this, "seekBar"));
		iv_bg = (ImageView) findViewById(ResourceUtil.getId(this, "iv_bg")); // 背景图
		iv_photoView = (ImageView) findViewById(ResourceUtil
				.getId(this, "iv_photoView")); // 拍照后显示
		rl_submit_again = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "rl_submit_again")); // 拍照后按钮层
		rl_submit = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "rl_submit")); // 拍照前按钮层
		btn_bk = (Button) findViewById(ResourceUtil.getId(this, "btn_bk")); // 返回按钮
		btn_submit = (Button) findViewById(ResourceUtil.getId(this, "btn_submit")); // 拍照按钮
		toThumView = (TextView) findViewById(ResourceUtil.getId(this, "tv_thum"));
		btn_left = (Button) findViewById(ResourceUtil.getId(this, "btn_left"));
		btn_right = (Button) findViewById(ResourceUtil.getId(this, "btn_right"));
		
		btn_restart = (Button) findViewById(ResourceUtil.getId(this, "btn_restart"));
		btn_realsubmit = (Button) findViewById(ResourceUtil.getId(this, "btn_realsubmit"));

		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		FocusCameraActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height is four thirds of the screen width, so a 1080-pixel-wide screen gives a 1080x1440
		// frame; all three image layers get the same size so the overlay lines up with the preview
		// and the shot.
		int h = dm.widthPixels *4/3;
		int w = dm.widthPixels;
		
		//控制长宽
		ViewGroup.LayoutParams layoutParams = iv_bg.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		iv_bg.setLayoutParams(layoutParams);
		
		layoutParams = tv.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		tv.setLayoutParams(layoutParams);
		
		layoutParams = iv_photoView.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		iv_photoView.setLayoutParams(layoutParams);
		
		//返回按钮点击事件
		btn_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling still broadcasts, with "cancel" as the path, so a listener waiting
				// for a result is told the screen closed.
				Intent intent = new Intent("FocusCameraActivitySuccessBack");
		    	intent.putExtra("sdPath", "cancel");
		    	sendBroadcast(intent);
				finish();
			}
		});

		//初始化摄像控件,下面是一些对camera的操作事件;
		tv.setSurfaceTextureListener(surfaceTextureListener);
		// Every touch on the preview is routed to onTouch, which starts a focus.
		tv.setOnTouchListener(this);
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClick_Focus(-1);
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClick_Focus(1);
			}
		});
		
		//此处是拍摄预览页面确定事件
		btn_realsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		    	Intent intent = new Intent("FocusCameraActivitySuccessBack");
		    	
		    	if(!saveSDPath.isEmpty()){
		    		intent.putExtra("sdPath", saveSDPath.toString());	
		    		sendBroadcast(intent);
		    	}else{
			    	intent.putExtra("sdPath", "sd://DCIM/Camera/stamp.jpg");	
			    	sendBroadcast(intent);
		    	}
		    	 
				finish();
			}
		});
		//重新拍照按钮事件
		btn_restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhotoAgain(true);
			}
		});
		//拍照事件 ，此处进行焦距拍照等操作
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePicture();
			}
		});

		// 获取相机要传递过来的值
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// At this point layoutParams belongs to iv_photoView, which has the same w x h as the
		// other layers.
		bgWidth=layoutParams.width;
		bgHeight=layoutParams.height;
		
	   
	   // The intent must carry extras; isFocusMode and saveSDPath are dereferenced later without
	   // null checks.
	   String bac =bundle.getString("bacUrl");  //背景图片路径
	    isFocusMode =bundle.getString("isFocusMode");
	    saveSDPath =bundle.getString("sdPath");
		
	    // Glide loads the image asynchronously; the callback records its original size for
	    // sizeCompres, shows a copy scaled to the view size and only then sets bLoadedBg.
	    Glide.with(this)
		 .load(bac)
		 .asBitmap()
		 .into(new SimpleTarget<Bitmap>(){  
	        @Override  
	        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) { 
	        	mImgBgWidth = resource.getWidth();
	        	mImgBgHeight = resource.getHeight();
	        	Bitmap tempBmp= setBitmapSize(resource ,bgWidth,bgHeight);
	            iv_bg.setImageBitmap(tempBmp);    // 铺底图
	            iv_bg.setAlpha(Config.CAMERA_BG_ALPHA);
		    	
		    	bLoadedBg=true;   // 底图已加载完成
	        }  
	     }); 
	    
		if (isFocusMode.equals("true")) {
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
			seekbar.setVisibility(View.VISIBLE);
		}else{
			seekbar.setVisibility(View.GONE);
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}	
		// Created on the main thread, so the delayed focus reset runs on the main looper.
		reSetHandler = new android.os.Handler();
	}
	/**
	 * 调整缩放大小
	 * @param oldbmp 原图片
	 * @param newWidth 新的宽
	 * @param newHeight 新的高
	 * @return 缩放后的图片
	 */
	private Bitmap setBitmapSize(Bitmap oldbmp,int newWidth,int newHeight){
		// Each axis is scaled on its own, so the aspect ratio is not kept: 800x600 drawn into
		// 1080x1440 scales by 1.35 horizontally and 2.4 vertically.
		int oldwidth=oldbmp.getWidth();
		int oldHeight=oldbmp.getHeight();
		Matrix matrix = new Matrix();
		float scalewidth=(float)newWidth/oldwidth;
		float scaleheight=(float)newHeight/oldHeight;
		matrix.postScale(scalewidth, scaleheight);
		Bitmap bmp = Bitmap.createBitmap(oldbmp, 0, 0, oldwidth, oldHeight, matrix, true);
		return bmp;
	}

	// 当activity暂停的时候;
	@Override
	protected void onPause() {
		super.onPause();
		if (null != cameraDevice) {
			// Closing the device ends the preview; onResume reopens it through startCamera.
			stopCamera();
		}
	}

	// 当activity启动的时候;
	@Override
	protected void onResume() {
		super.onResume();
		// Opens at once when the texture already exists, as after a pause; otherwise opening waits
		// for the texture listener.
		startCamera();
	}
	
	private void onBackClick(View v) {
		finish();
	}
	private void onPhotoAgainClick(View v) {
		takePhotoAgain(true);
	}
	private void onSubmitClick(View v) {
	}
	private void toThumPicView(View v) {
	}

	// region 底层
	// 启动相机
	private void openCamera() {
		CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		// Characteristics, the ImageReader and the preview size are prepared before the permission
		// checks, so they exist by the time onOpened calls takePreview.
		setCameraCharacteristics(cameraManager);
		try {
			// The camera permission is requested first and storage permission only once camera is
			// granted; the device is opened only when camera, read and write permissions are all
			// held.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA },
						RESULT_CODE_CAMERA);
			} else if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] {
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								RESULT_CODE_STORAGE);
			} else {
				// A null handler makes the device callbacks run on the calling thread's looper,
				// here the main thread.
				cameraManager.openCamera(mCameraId, stateCallback, null);
			}

			seekbar.setOnSeekBarChangeListener(this);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives the still size, preview size and zoom limit from one set of characteristics; a
	 * NullPointerException here, such as from a missing entry, ends setup with nothing reported.
	 */
	private void setCameraCharacteristics(CameraManager cameraManager) {
		try {
			characteristics = cameraManager.getCameraCharacteristics(mCameraId);
			StreamConfigurationMap map = characteristics
					.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			// Picks the JPEG size with the most pixels, so 4000x3000 wins over 3840x2160.
			Size largestSize = Collections.max(
					Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
					new CompareSizesByArea());
			imageReader = ImageReader.newInstance(largestSize.getWidth(),
					largestSize.getHeight(), ImageFormat.JPEG, 2);
			imageReader.setOnImageAvailableListener(imageAvailableListener,
					null);
			// The preview must share the aspect ratio of the still size so that what is framed
			// matches what is saved.
			previewSize = chooseOptimalSize(
					map.getOutputSizes(SurfaceTexture.class), width, height,
					largestSize);
			// Must be set before initSeekBar, which derives the slider maximum from it.
			maximumZoomLevel = (characteristics
					.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM))
					.floatValue();
			// 初始化控件比例
			initSeekBar();
			seekbar.setOnSeekBarChangeListener(this);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
	}

	private static Size chooseOptimalSize(Size[] choices, int width, int height,
			Size aspectRatio) {
		List<Size> bigEnough = new ArrayList<Size>();
		int w = aspectRatio.getWidth();
		int h = aspectRatio.getHeight();
		// With aspect 4000x3000 and a 1080x1440 view, 1920x1440 passes because 1920 * 3000 / 4000
		// = 1440 in integer math and both sides meet the minimum; the smallest passing size is
		// returned, or the first choice when none pass.
		for (Size option : choices) {
			if (option.getHeight() == option.getWidth() * h / w
					&& option.getWidth() >= width && option.getHeight() >= height)
				bigEnough.add(option);
		}
		if (bigEnough.size() > 0) {
			return Collections.min(bigEnough, new CompareSizesByArea());
		} else {
			return choices[0];
		}
	}

	private void initSeekBar(){
		//是否允许挪动
		if (isFocusMode.equals("true")) {
			seekbar.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
			btn_left.setVisibility(View.VISIBLE);
		}else{
			seekbar.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
			btn_left.setVisibility(View.GONE);
		}
		
		ViewGroup.LayoutParams layoutParams = seekbar.getLayoutParams();
		// The slider is made narrower than the view by a fixed 240 pixels.
		layoutParams.width = bgWidth-240;
		seekbar.setLayoutParams(layoutParams);
		// A zoom limit of 4.0 gives a maximum of 40000 slider units.
		seekbar.setMax((int) (maximumZoomLevel*focusRatio));
	}
	
	//move left or right
	private void onClick_Focus(int pflag){
		// Each press moves 300 units, that is 0.03x, so from progress 5000 one press right gives
		// 5300 and zoom 1.53.
		final int f =(int)(seekbar.getProgress() + pflag*(300));
		seekbar.setProgress(f);
		
		zoomLevel = (float) ((f) / focusRatio) + 1;
		setCameraFocus(zoomLevel);
	}
	
	//Control Focus
	protected float zoomLevel =1.0f;
	@Override
	public void onProgressChanged(SeekBar seekBar, int seekBarZoomLevel, boolean fromUser) {
		// fromUser is ignored, so progress set from code, as in onClick_Focus, also reaches
		// setCameraFocus.
		zoomLevel = (float) ((seekBarZoomLevel) / focusRatio) + 1;
		
		System.out.println(zoomLevel); 
		setCameraFocus(zoomLevel);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.e("------------", "开始滑动！");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.e("------------", "停止滑动！");
	}
	// endregion

	// region 相机操作
	// 预览
	private void takePreview() {
		SurfaceTexture surfaceTexture = tv.getSurfaceTexture();
		// The buffer size must be set before the Surface is made, so the camera produces frames at
		// previewSize.
		surfaceTexture.setDefaultBufferSize(previewSize.getWidth(),previewSize.getHeight());
		Surface previewSurface = new Surface(surfaceTexture);

		try {
			mCaptureRequestBuilder = cameraDevice
					.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			
			//Auto focus
			mCaptureRequestBuilder.set(
					CaptureRequest.CONTROL_AF_MODE,
					CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			
			// 是否能拖动
			if (!isFocusMode.equals("true")) {
				//如果已经有天窗模式缓存
				Rect currentFoucs = getCurrentFoucs();
				
				if(currentFoucs == null){
					Toast.makeText(FocusCameraActivity.this,"暂未在天窗模式中设定相机焦距",Toast.LENGTH_LONG).show();
				}else{
					mCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, currentFoucs);
				}
			}	
			mCaptureRequestBuilder.addTarget(previewSurface);

			// The ImageReader surface is part of the session so that takePicture can capture into
			// it without a new session, although the repeating request targets only the preview.
			cameraDevice.createCaptureSession(
					Arrays.asList(previewSurface, imageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(
								final CameraCaptureSession session) {
							try {
								mCaptureRequest = mCaptureRequestBuilder.build();
								// mPreviewSession is set only here, and doFocus, setCameraFocus
								// and takePicture all use it, so they depend on this callback
								// having run.
								mPreviewSession = session;
								mPreviewSession.setRepeatingRequest(
										mCaptureRequest,
										null, 
										null);
							} catch (CameraAccessException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onConfigureFailed(
								final CameraCaptureSession session) {
						}
					}, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
	
	// 手动对焦
	private void doFocus() {
		
		// Removing the pending restore first keeps one tap's restore from overriding a newer
		// focus.
		if(reSetRunnable != null){ 
			reSetHandler.removeCallbacks(reSetRunnable);
			reSetRunnable = null;
		}
		
		//触发一次自动对焦和测光
		mCaptureRequestBuilder.set(
				CaptureRequest.CONTROL_AF_MODE,
				CaptureRequest.CONTROL_AF_MODE_AUTO);
		mCaptureRequestBuilder.set(
				CaptureRequest.CONTROL_AF_TRIGGER, 
				CaptureRequest.CONTROL_AF_TRIGGER_START);
		mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 
				CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
		
		try {
			mPreviewSession.setRepeatingRequest(mCaptureRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {

				@Override
				public void onCaptureCompleted(CameraCaptureSession session,
						CaptureRequest request, TotalCaptureResult result) {
				}

				@Override
				public void onCaptureSequenceCompleted(
						CameraCaptureSession session, int sequenceId, long frameNumber) {
					
					// 2秒后恢复连续对焦
					reSetRunnable = new Runnable(){
		    			public void run(){
		    				try {
								if(mCaptureRequestBuilder!=null){
									
									 // Cancels the AF trigger, returns to continuous-picture focus
									 // and turns auto-exposure on, then resubmits only while the
									 // device is still open.
									 mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 
										       							CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
									 mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
													CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
									    
									 mCaptureRequestBuilder.set(
						       				CaptureRequest.CONTROL_AE_MODE,
						       				CaptureRequest.CONTROL_AE_MODE_ON);
						       		
									 if(cameraDevice!=null){
										 mPreviewSession.setRepeatingRequest(mCaptureRequestBuilder.build(),
											       		null,
											       		null);
									 }
										
								}
							} catch (CameraAccessException e) {
								e.printStackTrace();
							}	
		    			}
		    		};
		    		// Continuous focus comes back 2000 ms after the callback fires.
		    		reSetHandler.postDelayed(reSetRunnable, 2000);
				}
				
			}, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private void takePicture() {
		try {
			// A shot needs the background loaded, the one-second lock released and an open device;
			// any missing one returns without capturing.
			if(!bLoadedBg){
				Toast.makeText(FocusCameraActivity.this,"邮票图片暂未下载完成，无法拍照。",Toast.LENGTH_SHORT).show();
				return;
			}
			//防止连拍
			if(!bTakePhoto){
				return;
			}
			
			if (null == cameraDevice) {
				return;
			}
			captureRequestBuilder = cameraDevice
					.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
					CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			//设置焦距
			captureRequestBuilder.set( CaptureRequest.SCALER_CROP_REGION, zoom);  
			
			captureRequestBuilder.addTarget(imageReader.getSurface());
			// The display rotation picks the JPEG orientation through ORIENTATIONS, so ROTATION_0
			// writes 90 degrees.
			int ro = getWindowManager().getDefaultDisplay().getRotation();
			captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION,
					ORIENTATIONS.get(ro));

			// Repeating preview frames are stopped before the single capture, so the preview
			// freezes; a successful save then finishes the activity.
			mPreviewSession.stopRepeating();
			CaptureRequest mCaptureRequest = captureRequestBuilder.build();
			mPreviewSession.capture(mCaptureRequest, captureCallback, null);
			//防止点击后快速拍照
			bTakePhoto=false;
			//1秒后变回正常
			android.os.Handler handler = new android.os.Handler();  
			// The lock is released by a main-thread task after 1000 ms whether or not the capture
			// succeeded.
			Runnable  mRunnable = new Runnable() {  
			    public void run() {  
			    	bTakePhoto=true;
			    }  
			}; 
			handler.postDelayed( mRunnable,1000); 
			
			
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			// Without mounted external storage it shows a notice and returns before acquiring the
			// image.
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {

				Toast.makeText(FocusCameraActivity.this.getApplicationContext(),
						"你的sd卡不可用。", Toast.LENGTH_SHORT).show();
				return;
			}
			Image mImage = reader.acquireNextImage();

			// A JPEG Image has a single plane holding the compressed bytes, copied out here in
			// full.
			ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
			final int len = buffer.remaining();
			final byte[] bytes = new byte[len];
			buffer.get(bytes);

			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/DCIM/Camera/", "stamp.jpg");
			
			//如果自定义图片保存路径
			if(!saveSDPath.isEmpty()){
				String sdCardPath =  Environment.getExternalStorageDirectory().getPath() + saveSDPath.substring(4);   // 获取sd卡的路径
				file = new File(sdCardPath);
				// A custom path that resolves outside the storage root is refused, and the image
				// is closed and nothing written.
				if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
					mImage.close();
					return;
				}
			}
			
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding at half size turns 4000x3000 into 2000x1500; this affects only the
				// bitmap shown and re-encoded, not the original bytes written in the portrait
				// branch.
				options.inSampleSize = 2;// 图片大小
				
				Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, len, options); // 进行获取图片
																			
				//如果宽小于高
				if(b.getWidth() < b.getHeight()){
					iv_photoView.setImageBitmap(b);
					fos.write(bytes);
					fos.close();
				}else{
					Bitmap finalpic = rotateBitmap( b , 90 );  // 进行处理图片
					
					b=setBitmapSize(finalpic,bgWidth,bgHeight);  // 缩放到背景图大小
					
					//写入文件
					b.compress(Bitmap.CompressFormat.JPEG,
							100, fos);
					
					fos.flush();
					fos.close();
					iv_photoView.setImageBitmap(b);
				}

				//修改图片高宽到底图原始尺寸
				sizeCompres(file.getPath());
				
				// The crop region is saved only in focus mode, so later non-focus sessions reuse
				// it.
				if(isFocusMode.equals("true")){
					setCurrentFoucs();  // 保存本次焦距
				}
				
				//返回数据及结束页面
				Intent intent = new Intent("FocusCameraActivitySuccessBack");
		    	if(!saveSDPath.isEmpty()){
		    		intent.putExtra("sdPath", saveSDPath.toString());	
		    		sendBroadcast(intent);
		    	}else{
			    	intent.putExtra("sdPath", "sd://DCIM/Camera/stamp.jpg");	
			    	sendBroadcast(intent);
		    	}
				FocusCameraActivity.this.finish();
				
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the image in finally frees one of the reader's two slots on every path
				// after acquiring it.
				mImage.close();
			}
		}
	};

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Canonical paths resolve "." and ".." segments, and the prefix must end in a
			// separator so that "/sdcard2/x" does not count as inside "/sdcard".
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * true clears the zoom and returns to the live preview with its controls; false shows the
	 * taken photo and reapplies zoomLevel to the preview.
	 */
	private void takePhotoAgain(boolean isrefresh) {
		if(isrefresh){
			zoom =null;
			
			rl_submit_again.setVisibility(View.GONE);
			rl_submit.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			iv_photoView.setVisibility(View.GONE);
			
			if (isFocusMode.equals("true")) {
				btn_left.setVisibility(View.VISIBLE);
				btn_right.setVisibility(View.VISIBLE);
				seekbar.setVisibility(View.VISIBLE);
			}
		}else{
			
			rl_submit_again.setVisibility(View.VISIBLE);
			rl_submit.setVisibility(View.GONE); 
			tv.setVisibility(View.GONE);
			iv_photoView.setVisibility(View.VISIBLE);
			
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
			seekbar.setVisibility(View.GONE);
			
			setCameraFocus(zoomLevel);
		}
	}
	
	/**
	 * 旋转图片
	 * 
	 * @param bm 需要旋转的图片
	 * @param orientationDegree 旋转角度
	 * @return Bitmap
	 */

	public static Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
		// A zero angle or null bitmap is returned as is; otherwise it rotates about the centre,
		// and createBitmap sizes the result to the rotated bounds, so 2000x1500 turned 90 degrees
		// becomes 1500x2000.
		if (orientationDegree == 0 || null == bm) {
			return bm;
		}
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,(float) bm.getHeight() / 2);
		Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		if (null != bm) {
			// The input is recycled, so the caller must use only the returned bitmap afterwards.
			bm.recycle();
		}
		return bm1;
	}

	static class CompareSizesByArea implements Comparator<Size> {
		@Override
		public int compare(Size lhs, Size rhs) {
			// Areas are multiplied as longs so large sizes cannot overflow int, and signum reduces
			// the difference to -1, 0 or 1.
			return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		
		if (requestCode == RESULT_CODE_CAMERA) {
			boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (cameraAccepted) {
				// Calling openCamera again also rechecks storage permission before the device is
				// opened.
				openCamera();

			} else {
				Toast.makeText(this, "请开启应用拍照权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startCamera() {
		if (tv.isAvailable()) {
			if (null == cameraDevice) {
				openCamera();
			}
		} else {
			tv.setSurfaceTextureListener(surfaceTextureListener);
		}
	}

	private void stopCamera() {
		if (null != cameraDevice) {
			cameraDevice.close();
			cameraDevice = null;
		}
	}

	// 点击对焦
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every single-pointer event, whether down, move or up, starts a new focus; returning true
		// consumes the event.
		if (event.getPointerCount() == 1) {
			doFocus();
		} else {
			event.getPointerCount();
		}
		return true;
	}
	
	/**
	 * 设置焦距
	 * @param desiredZoom 缩放倍数
	 */
	private void setCameraFocus (float desiredZoom) {
      	// With a 4000x3000 active array and zoom 2.0 the scale is 0.5, width and height become
      	// 2000 and 1500, and the centred crop is Rect(1000, 750, 3000, 2250), showing half of each
      	// dimension.
      	float maxDigitalZoom = desiredZoom;
        float zoomScaleFactor = 1.0f / maxDigitalZoom;
        
      	Rect activeArraySize =  characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    	int width = activeArraySize.width() - Math.round(activeArraySize.width() * zoomScaleFactor);
    	int height = activeArraySize.height() - Math.round(activeArraySize.height() * zoomScaleFactor);
    	
    	if(isFocusMode.equals("true")){
	    	// 以传感器中心为基准裁剪
	    	zoom =  new Rect(width / 2, height / 2, activeArraySize.width() - width / 2, activeArraySize.height()- height / 2);
    	}else{
    		// Outside focus mode desiredZoom has no effect and the saved region is reapplied.
    		zoom = getCurrentFoucs();
    	}
    	// Needs characteristics, mCaptureRequestBuilder and mPreviewSession, so it works only once
    	// the preview session is configured.
    	mCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);

    	try {
    		mPreviewSession.setRepeatingRequest(mCaptureRequestBuilder.build(), null, null);
    	} catch (CameraAccessException e) {
    		e.printStackTrace();
    	}
	}
		
	private float fingerSpacing = 0;
	/** 获取Motion Event 两个触点的距离 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	private float oldDist = 0;

	private void sizeCompres(String imgPath) throws IOException{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The file is decoded at full size; outWidth and outHeight give its size for the scale
		// factors.
		options.inSampleSize = 1; // 1表示不缩放  
		Bitmap bitmap = null;
		
		File checkImageExistFile = new File(imgPath); // 在原文件中找是否存在文件
				
		//如果文件存在
		if (checkImageExistFile .exists()) {
			bitmap = BitmapFactory.decodeFile(imgPath, options); 
		}
		
		int srcHeight = options.outHeight; // 获得原图高
		int srcWidth = options.outWidth; // 原图宽
					
		float scaleWidth = 0.f, scaleHeight = 0.f;
		
		// 缩放图片
		scaleWidth = (float) mImgBgWidth / srcWidth;
		scaleHeight = (float) mImgBgHeight / srcHeight;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);  
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);  
				
		FileOutputStream out = new FileOutputStream(imgPath);    
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();  
		out.close();  
	}
	//天窗模式
	
	// 设置天窗模式
	private void setCurrentFoucs(){
		if(zoom ==null){
			return;
		}
		
		// Stored as left_top_right_bottom, so the crop Rect(1000, 750, 3000, 2250) becomes
		// "1000_750_3000_2250".
		String vZoon =zoom.left +"_"+ zoom.top +"_"+  zoom.right +"_"+  zoom.bottom;
		
		//缓存一下本次焦距
		SharedPreferences sharedPreferences = getSharedPreferences("NativeCameraView_FOUCS_SETTING",
		Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("currentFoucsVALUE", vZoon);
		// commit writes synchronously, so the value is stored before the activity finishes.
		editor.commit();
		
		Toast.makeText(getApplicationContext(),"设置焦距："+vZoon,1).show();
	}
	//从设置中添加，默认空
	private Rect getCurrentFoucs() {
		SharedPreferences sharedPreferences = getSharedPreferences("NativeCameraView_FOUCS_SETTING",
        Activity.MODE_PRIVATE);
		String vZoon = sharedPreferences.getString("currentFoucsVALUE", "");

		if(vZoon == ""){
			return null;
		}else{
			// Parses the four integers in the order setCurrentFoucs wrote them and also stores the
			// result in zoom.
			String[] vs= vZoon.split("_");
			zoom =new Rect(Integer.parseInt(vs[0]),Integer.parseInt(vs[1]),Integer.parseInt(vs[2]),Integer.parseInt(vs[3]));
			return zoom;
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the photo and background bitmaps when the screen is destroyed.
		cleanImageView(iv_photoView);
		cleanImageView(iv_bg);
		System.gc();
	}
	
	// 释放 iv
	private void cleanImageView(ImageView i){
		// iv 为 null
		if(null == i){
			return ;
		}
		
		// iv 不是BitmapDrawable
		if (!(i.getDrawable() instanceof BitmapDrawable)) {  
			// Only bitmap drawables are recycled; any other drawable is left as it is.
			return ;
		}

		Bitmap bitmap = ((BitmapDrawable)i.getDrawable()).getBitmap();   
		bitmap.recycle();
		
		// The drawable is removed after recycling so the view cannot draw the recycled bitmap.
		i.setImageDrawable(null);
	}
	// endregion
}
