/*
 * Hosts a full-width on-screen keyboard whose drawing and key logic are handled by the CKbdJniLib
 * object ckbd. onCreate reads intent extras, sizes the keyboard from the display, and stacks a
 * bottom layout holding the keyboard GL view under an optional top strip with two popup GL views.
 * Each renderer forwards its GL callbacks to ckbd, and keyboard touches go to ckbd.touchEvent,
 * whose return code drives vibration, toasts and broadcasts. The back key, a tap above the
 * keyboard, a close-key result or a "close" broadcast can each close it, and activity_flag keeps
 * the close sequence from running twice.
 */
package cn.zalreria.iprotect.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CKbdActivity extends Activity {	
	private Vibrator vibrator;
	private int phoneWidth;
	private int phoneHeight;
	/**
	 * Keyboard height in pixels: 4/10 of the screen height in portrait, 4/8 in landscape. The
	 * popup strip height and the outside-tap threshold are both derived from it.
	 */
	private int kbdHeight;
	/**
	 * 1 in portrait and 0 in landscape; it is passed to native code whenever the keyboard surface
	 * changes size.
	 */
	private int vertical;
	private RelativeLayout rootLayout;
	private RelativeLayout topLayout;
	private RelativeLayout btmLayout;
	private GLSurfaceView kbdView;
	private GLSurfaceView kbdPopView;
	private GLSurfaceView kbdPopTopView;
	private String[] messages;
	private CKbdJniLib ckbd;
	private Context ckbdContext;
	private CKbdReceiver commandReceiver;
	private boolean vibrator_flag;
	/**
	 * When softkbdView is 0, the popup views are drawn transparently and the root background is
	 * not dimmed.
	 */
	private short softkbdView;
	private short finishMode;
	private short softkbdType;
	/**
	 * The action prefixes get "_" plus the keyboard handle appended, so each keyboard instance
	 * only exchanges its own broadcasts.
	 */
	private String CKBD_RECEIVED = "CKBD.ACTION_EDIT.HANDLE";
	private String CET_RECEIVED = "CET.ACTION_EDIT.HANDLE";
	private final short CKBD_ACTIVITY_CLOSE = 1;
	private final short CKBD_ACTIVITY_OPEN = 2;
	/**
	 * These ids let RelativeLayout rules such as ABOVE refer to the layouts.
	 */
	private final int LAYOUT_ROOT_ID = 65537;
	private final int LAYOUT_TOP_ID = 65538;
	private final int LAYOUT_BTM_ID = 65539;
	/**
	 * Stays true until the first close path runs; every close path checks it first.
	 */
	private boolean activity_flag = true;
	/**
	 * Decides whether topLayout is attached. compaticityJudge or a false popMode extra can clear
	 * it before ckbd is told the mode.
	 */
	private boolean pop_flag = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		ckbdContext = this.getApplicationContext();
		
		// The order matters: pop_flag must be final, and the sizes and orientation must be known,
		// before keyboardLayoutInit hands them to ckbd and sizes the view.
		compaticityJudge();
		rootLayoutInit();	
		setContentView(rootLayout);	
		keyboardAttrsInit();
		keyboardLayoutInit();
		multiFuncLayoutInit();		
		LayoutParams bottomParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		LayoutParams topParams = new LayoutParams(LayoutParams.FILL_PARENT,	LayoutParams.WRAP_CONTENT);
		// Keeps the popup strip directly above the keyboard by referring to the bottom layout's
		// id.
		topParams.addRule(RelativeLayout.ABOVE, LAYOUT_BTM_ID);
		rootLayout.addView(btmLayout, bottomParams);
		// With popups disabled, topLayout is still built but never attached.
		if(pop_flag == true){
			rootLayout.addView(topLayout, topParams);
		}
		rootLayout.setOnTouchListener(rootLayoutListener);
		kbdView.setOnTouchListener(kbdViewListener);
		setEditTextContent();
	}
	
	private void compaticityJudge(){
		String model = android.os.Build.MODEL;  
		int    sdk = android.os.Build.VERSION.SDK_INT;
		// Popups are switched off for one device model running SDK 8 or lower.
		if(model.equals("meizu_m9") && (sdk <= 8)){
			pop_flag = false;
		}
	}
	
	private void rootLayoutInit(){
		rootLayout = new RelativeLayout(this);
		rootLayout.setId(LAYOUT_ROOT_ID);
		rootLayout.setGravity(Gravity.BOTTOM);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
	}
		
	private void keyboardAttrsInit(){
		Bundle extras = getIntent().getExtras();
		vibrator_flag = extras.getBoolean("kbdVibrator");
		softkbdView = extras.getShort("softkbdView");
		softkbdType = extras.getShort("softkbdType");
		finishMode =  extras.getShort("finishMode");
		boolean popMode =  extras.getBoolean("popMode");
		if(popMode == false)
			pop_flag = false;
		
		WindowManager windowMan = getWindowManager();
		Display display = windowMan.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		phoneWidth = dm.widthPixels;
		phoneHeight = dm.heightPixels;
		if(phoneWidth < phoneHeight){
			vertical = 1;
			// Integer division happens first. For example, 1920 px in portrait gives 1920/10*4 =
			// 768, and 1080 px in landscape gives 1080/8*4 = 540.
			kbdHeight = dm.heightPixels/10*4;
		}
		else{
			vertical = 0;
			kbdHeight = dm.heightPixels/8*4;
		}
	}	
	
	private void multiFuncLayoutInit(){
		topLayout = new RelativeLayout(this);
		topLayout.setId(LAYOUT_TOP_ID);	
		
		Log.e("multiFuncLayoutInit", "softkbdView:" + softkbdView);
		
		if(softkbdView == 0){
			topLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		FrameLayout popLayout = new FrameLayout(this);		
		// The popup strip is a quarter of the keyboard height, for example 768/4 = 192 px.
		FrameLayout.LayoutParams popParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,	kbdHeight/4);
		topLayout.addView(popLayout, popParams);
		
		if(softkbdView == 0 && softkbdType == 0){
			LinearLayout vLin2 = new LinearLayout(this);
			vLin2.setBackgroundColor(Color.rgb(212, 215, 218));
			
			RelativeLayout.LayoutParams param = null;
			// The grey bar along the bottom of the strip is kbdHeight/50 in portrait (768 gives 15
			// px) and kbdHeight/32 in landscape (540 gives 16 px).
			int temp = kbdHeight / 50;
			if(vertical == 0){
				temp = kbdHeight / 32;
			}
			param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, temp);		
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			RelativeLayout rlV = new RelativeLayout(this);
			rlV.addView(vLin2, param);
			popLayout.addView(rlV);
		}
		
		if(softkbdView == 0){
			rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));	
		}
		else{
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
		}
	
		kbdPopView = new GLSurfaceView(this);
		
		if(softkbdView == 0){
			// An RGBA8888 config with a 16-bit depth buffer and a translucent holder lets
			// transparent pixels show the window below.
			kbdPopView.setEGLConfigChooser(8,8,8,8, 16, 0);
			kbdPopView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		kbdPopView.setRenderer(kbdPopRenderer);
		FrameLayout.LayoutParams paramPopView = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popLayout.addView(kbdPopView, paramPopView);
		
		kbdPopTopView = new GLSurfaceView(this);
		// setZOrderOnTop puts this surface above the window, so it draws over kbdPopView even
		// though both share one FrameLayout.
		kbdPopTopView.setZOrderOnTop(true);
		kbdPopTopView.setEGLConfigChooser(8,8,8,8, 16, 0);
		kbdPopTopView.getHolder().setFormat(PixelFormat.TRANSLUCENT); 
		kbdPopTopView.setRenderer(kbdPopTopRenderer);
		kbdPopTopView.bringToFront(); 
		popLayout.addView(kbdPopTopView, paramPopView);
		kbdPopTopView.bringToFront();
	}
	
	private void keyboardLayoutInit(){
		btmLayout = new RelativeLayout(this);
		btmLayout.setId(LAYOUT_BTM_ID);
		btmLayout.setBackgroundColor(Color.TRANSPARENT);
		Bundle extras = getIntent().getExtras();
		ckbd = new CKbdJniLib(extras.getString("cEditTextName"));
		messages = ckbd.getStringMessages();
		ckbd.setPopMode(pop_flag);
		// In landscape, any nonzero requested type is replaced by native type 0.
		if((vertical == 0) && (0 != softkbdType))
			ckbd.setKbdType((short)0);
		kbdView = new GLSurfaceView(this);
		kbdView.setBackgroundDrawable(null);
		kbdView.setRenderer(kbdRenderer);
		btmLayout.addView(kbdView, phoneWidth, kbdHeight);
		
		// The receiver is only created here; onStart registers it and onDestroy unregisters it.
		commandReceiver = new CKbdReceiver();
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		WindowManager windowMan = getWindowManager();
		Display display = windowMan.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		phoneWidth = dm.widthPixels;
		phoneHeight = dm.heightPixels;
		// the new keyboard height only sizes the view; the kbdHeight field is left unchanged
		int height;
		if(phoneWidth < phoneHeight){
			vertical = 1;
			height = dm.heightPixels/10*4;
			if(softkbdView == 0){
				rootLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));	
			}
			else{
				rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			}
		}
		else{
			vertical = 0;
			// Landscape always shows the popup strip and dims the root, whatever softkbdView is.
			topLayout.setVisibility(View.VISIBLE);
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			height = dm.heightPixels/8*4;
		}
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(phoneWidth, height);		
		kbdView.setLayoutParams(param);
	}

	@Override
	public void onStart(){
		super.onStart();
		IntentFilter filter = new IntentFilter();		
		filter.addAction(CKBD_RECEIVED + "_" + ckbd.kbd_handle);
		registerReceiver(commandReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		kbdView.onPause();
	}

	@Override
	public void onDestroy(){	
		unregisterReceiver(commandReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		kbdView.onResume();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key keeps all keys away from the default Activity handling. The
		// back key closes in this order: close broadcast with flag 0, update broadcast, native
		// surface close, then finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(activity_flag == true){
				sendCloseInfo(0, 0, 0);		
				sendUpdateInfo(CKBD_ACTIVITY_CLOSE);
				activity_flag = false;
				ckbd.setSurfaceClose();
				CKbdActivity.this.finish();
			}
		}
		return true;
	}
	
	private void checkDebugState(){
		if(Debug.isDebuggerConnected()){
			Toast.makeText(ckbdContext, messages[0], Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setEditTextContent(){
		// The loop runs once per value of ckbd.getPlaitextLen() and does nothing in each pass.
		for(int i = 0; i < ckbd.getPlaitextLen(); i++){			
		}
	}

	public class CKbdReceiver extends BroadcastReceiver{
		int kbdHandle;
		String command;
		String closeCommand = "close";
		@Override
		public void onReceive(Context context, Intent intent){
			String action = CKBD_RECEIVED + "_" + ckbd.kbd_handle;
			// Two checks must pass: the action must match this instance, and the CKbdHandle extra
			// must equal the native handle. A missing extra reads as -1.
			if(intent.getAction().equals(action)){
				kbdHandle = intent.getIntExtra("CKbdHandle", -1);
				if(kbdHandle == ckbd.getNativeHandle()){
					command = intent.getStringExtra("CKbdCommand");
					// Only the exact command "close" acts. This path sends no update broadcast.
					if(command.compareTo(closeCommand) == 0){
						if(activity_flag == true){
							sendCloseInfo(0, 0, 0);
							ckbd.setSurfaceClose();
							CKbdActivity.this.finish();
							activity_flag = false;
						}
					}
				}
			}
		}
	}
	
	private void sendUpdateInfo(int event){
		Intent intent = new Intent();
		String action = CET_RECEIVED + "_" + ckbd.kbd_handle;
		intent.setAction(action);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("CKbdHandle", ckbd.kbd_handle);
		// 1 maps to CloseInfo and 2 to OpenInfo. Any other value, including touchEvent return
		// codes, is reported as UpdateInfo.
		if(event == CKBD_ACTIVITY_CLOSE){
			intent.putExtra("CKbdInfo", "CloseInfo");	
		}
		else if(event == CKBD_ACTIVITY_OPEN){
			intent.putExtra("CKbdInfo", "OpenInfo");
		}
		else{
			intent.putExtra("CKbdInfo", "UpdateInfo");
		}
		sendBroadcast(intent);
	}
	
	private void sendCloseInfo(int flag, float x, float y){
		Intent intent = new Intent();
		intent.setAction("cn.zalreria.iprotect.plugin.ckbd");
		intent.setPackage(getPackageName());
		intent.putExtra("CKbdName", ckbd.kbd_name); 	
		intent.putExtra("CKbdInfo", "CloseInfo");	
		// The flag is sent as a decimal string, for example 2 becomes "2".
		intent.putExtra("CKbdFlag", String.format("%d", flag));	// 0: back key or close command, 1: touch outside the keyboard, 2: close key on the keyboard
		intent.putExtra("CKbdEventX", x);
		intent.putExtra("CKbdEventY", y); 
		sendBroadcast(intent);	
	}
	
	private void sendOpenInfo(){
		Intent intent = new Intent();
		intent.setAction("cn.zalreria.iprotect.plugin.ckbd");
		intent.setPackage(getPackageName());
		intent.putExtra("CKbdName", ckbd.kbd_name);	
		intent.putExtra("CKbdInfo", "OpenInfo");		
		sendBroadcast(intent);
	}
	
	private View.OnTouchListener rootLayoutListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_UP counts. The threshold sits a fraction of the popup strip above the
			// keyboard top. For example, with a height of 1920 and kbdHeight 768: 1920-768-192*0.3
			// = 1094.4, or 1920-768-192*1.3 = 902.4 when softkbdView is nonzero.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float tempY = 0.0f;
				if(softkbdView == 0){
					tempY = phoneHeight - kbdHeight - kbdHeight/4*0.3f;
				}
				else{
					tempY = phoneHeight - kbdHeight - kbdHeight/4*1.3f;
				}
				// A release below the threshold is inside the keyboard area, so it is consumed
				// without closing.
				if (event.getY() > tempY)
					return true;
				if(activity_flag == true){
					ckbd.setSurfaceClose();
					CKbdActivity.this.finish();
					// A tap above the keyboard sends flag 1 together with the tap coordinates.
					sendCloseInfo(1, event.getX(), event.getY());		
					sendUpdateInfo(CKBD_ACTIVITY_CLOSE);
					activity_flag = false;
				}
			}
			return true;
		}

	};
	
	private View.OnTouchListener kbdViewListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN ||
					event.getAction() == MotionEvent.ACTION_UP ||	
						event.getAction() == MotionEvent.ACTION_MOVE) {				
				// Down, move and up events are always forwarded to native code before any
				// filtering, so the coordinate check below only skips the follow-up handling.
				int ret = ckbd.touchEvent(event.getAction(), event.getX(), event.getY());
				
				if((event.getY() < 0.1) || (event.getX() < 0.1))
					return true;
				// Vibrates for 80 ms on press when vibration is enabled or native code reports a
				// key. Note the OR: a key hit vibrates even when the kbdVibrator extra is false.
				if((vibrator_flag == true) || (ret != -1)){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(80);
					}
				}

				// -1 means native code reported no key, so nothing is broadcast.
				if(ret == -1){
					return true;
				}
				
				else if(ret == 1){
					if(activity_flag == true){
						sendCloseInfo(2, 0, 0);		
						if(finishMode == 0){
							ckbd.setSurfaceClose();
							CKbdActivity.this.finish();
							activity_flag = false;
							return true;
						}				
					}
				}
				
				// This specific return code shows messages[1] and still broadcasts an update.
				if (ret == 524289) {
					Toast.makeText(ckbdContext, messages[1], Toast.LENGTH_SHORT).show();
				}				
				checkDebugState();
				sendUpdateInfo(ret);
			}
			setEditTextContent();
			// Returning false lets the view's own touch handling see the event as well.
			return false;
		}
	};
	
	private Renderer kbdRenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onDrawFrame(GL10 gl) {
			ckbd.setDrawFrame();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			ckbd.setSurfaceChanged(width, height, vertical);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			ckbd.setSurfaceCreated();
		}
	};
	
	private Renderer kbdPopRenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onDrawFrame(GL10 gl) {
			// softkbdView 0 asks native code for the transparent popup drawing, and any other
			// value for the opaque one.
			if(softkbdView == 0)
				ckbd.setPopDrawFrame(false);	
			else
				ckbd.setPopDrawFrame(true);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			ckbd.setPopSurfaceChanged(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			ckbd.setPopSurfaceCreated();
		}
	};
	
	private Renderer kbdPopTopRenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onDrawFrame(GL10 gl) {
			ckbd.setPopTopDrawFrame();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			ckbd.setPopTopSurfaceChanged(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			ckbd.setPopTopSurfaceCreated();
		}
	};
	
	/**
	 * Looks up a resource id by name through reflection on the app's generated R inner class for
	 * dirName. The name is cut at its first dot, so "key_bg.png" becomes "key_bg". Returns 0 when
	 * the class, the field or the value cannot be read.
	 */
	public int getFileId(String dirName, String field){
		int id = 0;
		int index = field.indexOf('.');
		if(index > -1)
			field = field.substring(0, index);
		Class fileClass = null;
		try{
			fileClass = Class.forName(ckbdContext.getPackageName() + ".R$" + dirName);
			
		}
		catch(ClassNotFoundException e){
			e.printStackTrace();
			return id;
		}
		Field fField;
	    try {
	    	System.out.println("path:" + ckbdContext.getPackageName() + ".R$" + dirName);
	    	System.out.println("xmlName:" + field); 
	        fField = fileClass.getField(field);
	    }catch (SecurityException e1) {
	        e1.printStackTrace();
	        return id;
	    }catch (NoSuchFieldException e1) {
	        e1.printStackTrace();
	        return id;
	    }
	    try{
	        // The field is static, so the argument passed to get does not matter. The value is
	        // parsed from its string form.
	        id =  Integer.parseInt(fField.get(fField.getName()).toString());
	    }catch(NumberFormatException e) {
	        e.printStackTrace();
	    }catch(IllegalArgumentException e) {
	        e.printStackTrace();
	        return id;
	    }catch(IllegalAccessException e) {
	        e.printStackTrace();
	        return id;
	    }
	    return id;
	}
	
	/**
	 * Returns null when the asset cannot be opened; otherwise it returns whatever
	 * Drawable.createFromStream decodes.
	 */
	private static Drawable getDrawableFromAssets(Context context, String imgName){
		Drawable d = null;
		 
		 AssetManager am = context.getAssets();
		 InputStream in = null;
		 try {
			 in = am.open(imgName);
			 d = Drawable.createFromStream(in, null);
			 in.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 
		 return d;
	}
}
