/*
 * Startup activity that sizes the UI for the screen, initializes the client and then loads the
 * entry script page. onCreate computes the global dp and sp scales and calls
 * startActivityNeedInit. That method either runs full client initialization on a background thread
 * or, if the client is already initialized, fixes orientation, shows the logo page and warms the
 * JS context cache on a background thread. Each background path finishes by posting to
 * GoEntryHandler on the UI thread, which calls goToEntyPage. goToEntyPage reads entryUrl, which is
 * set by showLogoPage, so the logo page must be shown before the entry page loads.
 */
package com.peldelia.emp.client.core;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.ToastWhiteStyle;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.upload.DeviceInfoUpload;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.debug.DebugServices;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.NetUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.wbtech.ums.UmsAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 应用程序初始化Activity
 */
public class StartUpActivity extends BaseActivity {
	
	/**
	 * Task id captured in onCreate and returned by getDefautlTaskID. It stays -1 until onCreate
	 * has run once in this process.
	 */
	private static int defaultTaskID = -1;
	/**
	 * Created while the activity is constructed, so messages sent from the threads in init and
	 * initJsContextCache are handled on the UI thread.
	 */
	Handler handle = new GoEntryHandler();
	/**
	 * Script path resolved by showLogoPage and passed by goToEntyPage to loadEntryPage. It is null
	 * until showLogoPage runs.
	 */
	String entryUrl = null;
	/**
	 * Receives the completion signal: what 2 comes from init(), and what 1 from
	 * initJsContextCache().
	 */
	final class GoEntryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Debug services start on every message when the configured debug mode is the string
			// "true".
			if (ConfigManager.getClientConfig().getDebugMode().equals("true")) {
				DebugServices.startup();
			}
			// With what 2 the full init path ran and never showed the logo page, so it is shown
			// here first. That sets entryUrl and ll_main before goToEntyPage uses them. On the
			// what 1 path, showLogoPage already ran in startActivityNeedInit.
			if (msg.what == 2) {		
				if("false".equals(ConfigManager.getClientConfig().getShowStatusBar())){
			   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
			   		WindowManager.LayoutParams.FLAG_FULLSCREEN);
			   	}
				showLogoPage();
				goToEntyPage();
			} else {			
				goToEntyPage();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls doSuperCreate instead of super.onCreate. super.onCreate is called later, and only
		// in the fixed-orientation branches of startActivityNeedInit.
		super.doSuperCreate(savedInstanceState);
		AppStatusManager.getInstance().setAppStatus(1);
		defaultTaskID = getTaskId();
		// permitAll removes StrictMode thread checks, so network or disk work on this thread is
		// not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
		StrictMode.setThreadPolicy(policy); 
		
		//获取屏幕尺寸类型
		Constants.DPI_CODE = Act.getScreenDPI(this);
		
		// Height in base dp follows the screen aspect ratio. For example, baseDpX 360 on a
		// 1080x1920 screen gives 360*1920/1080 = 640.
		GlobalManager.baseDpY=GlobalManager.baseDpX*getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().widthPixels;
		GlobalManager.dpProportion=Tools.calculateDpProportion(this,GlobalManager.baseDpX,GlobalManager.baseDpY);
		
		// A per-model scale stored in preferences takes priority. returnFontAdaption gives 0.0
		// when Build.MODEL has no entry, and then the physical screen size decides.
		double fontAdaption = returnFontAdaption(Build.MODEL);
		if(fontAdaption!=0.0){
			GlobalManager.spProportion = (float) fontAdaption;
		}else{
			// getScreenInch returns 0 if measuring fails, which falls into the under-six-inch
			// branch (0.88).
			double screenInch = getScreenInch(this);
			if (screenInch < 6.0) {
				//小于六寸
				GlobalManager.spProportion = (float) 0.88;
			} else {
				GlobalManager.spProportion = (float) 0.86;
			}
		}
		
		// Kept so startActivityNeedInit can pass it to super.onCreate when it fixes the
		// orientation.
		this.storedState = savedInstanceState;	
		
		/**如下为初始化toast**/
		ToastUtils.init(this.getApplication(), new ToastWhiteStyle());
		
			// Goes straight on to startActivityNeedInit.
			isHasPermission();
	}
	
	private void startActivityNeedInit(){
		Bundle savedInstanceState = storedState;
			// 初始化
			if (!ClientInitManager.isInited()) {
				init();
			} else {
				if(ConfigManager.getClientConfig()==null){
					ConfigManager.init();
				}
				// Re-initializing is skipped whenever debug mode is anything other than "false",
				// even if ClientInitManager reports it is needed.
				if (ClientInitManager.isEmpClientNeedReInit(this)&&
						"false".equals(ConfigManager.getClientConfig().getDebugMode())) {
					init();
				} else {
					if("false".equals(ConfigManager.getClientConfig().getShowStatusBar())){
				   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				   		WindowManager.LayoutParams.FLAG_FULLSCREEN);
				   	}
					app = (App) getApplication();
					// 固定横竖屏
					Intent intent = getIntent();
					String orientation = ConfigManager.getClientConfig().getOrientation();
					// A non-empty "orientation" extra in the launching intent overrides the
					// configured orientation. Any value other than "horizontal" or "vertical"
					// leaves orientation unchanged.
					if (intent.getStringExtra("orientation") != null&& !intent.getStringExtra("orientation").equals("")) {
						orientation = intent.getStringExtra("orientation");
					}
					if ("horizontal".equals(orientation)) {
						// Locks orientation only if none has been requested yet, then completes
						// creation and sets the layout.
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
							isRecreate = true;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							super.onCreate(savedInstanceState);
							setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
						}
					} else if ("vertical".equals(orientation)) {
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
							isRecreate = true;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							super.onCreate(savedInstanceState);
							setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
						}
					}
					// The thread posts message 1 to the UI-thread handler. That message cannot be
					// handled until this method returns, so showLogoPage below always sets
					// entryUrl first.
					initJsContextCache();
					// 加载启动页面
					showLogoPage();
					ValuesManager.initValues(this);
				}
			}
			// Runs on both branches, including right after init() has only started its thread.
			initUmsSDK();
	
	}

	private void isHasPermission(){
		startActivityNeedInit();
	}
	
	private void requestMyGroupPermissions() {
	}

	/**
	 * On API 23 and above, asks for READ_PHONE_STATE only when it is not yet granted. Codes 761
	 * and 518 are passed to the handler for requestGroupPermissions.
	 */
	private void requestPhoneGroupPermissions(){
    	if(Build.VERSION.SDK_INT >= 23){
	        int checkCall = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
	        if(checkCall!= PackageManager.PERMISSION_GRANTED){
		        AbstractPermissionHandler requestCallPhoneHandler = new AbstractPermissionHandler() {
					@Override
					public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
						boolean hasRefusePermission = false;
						// Any single denied result shows the warning; an empty results array shows
						// none.
						for(int i : grantResults){
							if(i == PackageManager.PERMISSION_DENIED){
								hasRefusePermission = true;
								break;
							}
						}
						if(hasRefusePermission){
							PermissionUtils.showPermissionWarn(StartUpActivity.this.getBaseContext(),
									"由于您拒绝了【手机标识码】权限的申请, 可能导致部分功能无法正常使用; 如需恢复请在手机的 设置->权限管理 中为本应用打开相关权限");
						}
					}
				};
		        		String[] permissionArray = new String[]{
				        		Manifest.permission.READ_PHONE_STATE
				        		};
		        requestCallPhoneHandler.setRequestCode(761);
		        requestCallPhoneHandler.setGroupCode(518);
		        requestGroupPermissions(permissionArray, requestCallPhoneHandler);		        
	        }
    	}
    }
	
	/**
	 * 初始化UMS统计SDK, 使用客户端配置中的服务器地址和AppKey
	 */
	private void initUmsSDK() {
		String serverUrl = ConfigManager.getClientConfig().getUMSAgentServerAddress();
		String appKey = ConfigManager.getClientConfig().getUMSAppKey();
		// UMS starts only when both the server address and the app key are non-empty. Debug output
		// is then always enabled.
		if(!serverUrl.equals("")&&!appKey.equals("")){
			UmsAgent.init(this, serverUrl, appKey);
			UmsAgent.setDebugEnabled(true);
			UmsAgent.updateOnlineConfig(this);
		}
	}
	
	/**
	 * 上传设备信息
	 */
	private void uploadDevice(){
		//没网不进行处理
		if(!NetUtil.isNetWorkEnable(this)){
			return;
		}
		// The upload is skipped once the "isUpload" flag in these preferences is true. This method
		// only reads that flag.
		SharedPreferences uploadDevicePreferences = getSharedPreferences("uploadDeviceInfo",MODE_PRIVATE);
		boolean isUpload = uploadDevicePreferences.getBoolean("isUpload", false);
		if(isUpload) return;
		//非UI线程中上传设备信息
		new Thread(new Runnable() {						
			@Override
			public void run() {
				DeviceInfoUpload.uploadInfo(StartUpActivity.this);
			}
		}).start();
	}
	
	/**
	 * 显示应用启动时的启动页面
	 */
	public void showLogoPage() {
		// Creates the image cache with the application context before the argument-free
		// getIImageCache() call below uses it.
		ImageUtil.getIImageCache(this.getApplicationContext());
		
		String entryAppId = ConfigManager.getClientConfig().getEntryAppId();
		String entryPage = ResourceManager.getResourcePathFromSrc(entryAppId, ConfigManager.getClientConfig().getEntryPage());
		entryPage = ResourceManager.convertHtmlFileName(entryPage); 
		// Prefers the downloaded copy of the entry page. If no file exists at the resolved path,
		// the same name is mapped to the packaged asset path.
		boolean isDownLoadPage = FileUtil.isFileExist(entryPage);
		entryUrl = entryPage;
		if (!isDownLoadPage) {
			//如果该启动页文件不存在, 则使用本地打包进assets中的文件
			entryUrl = ResourceManager.convertToAssetPath(entryUrl);
		}
		AppManager.setCurrentAppId(entryAppId);
		//根据手机页面自适应
		 AppManager.adapte(entryAppId);
		// Replaces the content view with activity_main. Then it adds a container that fills
		// ll_main and shows the configured entry image as the splash background.
		setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
		ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this,	"ll_main"));
		LinearLayout webViewParent = new LinearLayout(this);
		ll_main.addView(webViewParent);
		// -1 is MATCH_PARENT for both width and height.
		webViewParent.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		
		String entryImage = ConfigManager.getClientConfig().getEntryImage();	
		ImageUtil.getIImageCache().setViewsBackGround(webViewParent, entryImage);
		
		EditText editText = new EditText(this);		
		app = (App) getApplication();
		app.addActivity(this);
	}
	
	
	/**
	 * 为js语言引擎初始化缓存池
	 */
	public void initJsContextCache(){
		// Background thread so JS context creation and the blocking debug-server check stay off
		// the UI thread.
		new Thread(){
			public void run() {
				super.run();
				// Pre-creates JS contexts only when fewer than 3 are pooled.
				if(app.getContextListSize()<3){
					app.initStartJsContext();
				}
				app.setInit(true);
				// 放入应用上下文
				AppManager.setApp(app);
				//测试js远程调试服务器是否存在
				isServerEnable();
				// Sent last, so the entry page loads only after the app is marked initialized,
				// registered with AppManager, and the debug check has finished.
				handle.sendEmptyMessage(1);
			};
		}.start();
		
	}

	/**
	 * 加载应用的主页
	 */
	public void loadEntryPage(String entryUrl) {
		// 设置全局变量
		AppManager.setHandel(refreshHand);
		// Each entry load starts with fresh function and object maps.
		functions = new HashMap<String, Object>();

		// 初始化容器页面
		ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this,	"ll_main"));
		//将容器页面加入栈内
		App app = (App) getApplicationContext();
		// Pushes a model for this activity onto the app stack, marked used and carrying the entry
		// URL, so page navigation treats the entry page as the bottom page.
		ActivityModel instance = new ActivityModel(false, "com.peldelia.emp.client.core.StartUpActivity", "utile");
		instance.setUsed(true);
		instance.setPageUrl(entryUrl);
		instance.setClassName(this.getClass().getName());
		app.getStack().add(instance);
		objects = new LinkedHashMap<>();
		// 初始化js上下文
		initJsContext();

		/* 加载目标页面 */
		loadPage(entryUrl);
		// 向函数发出运行的命令
		fireOnLoadEvent();
	}
		
	/**
	 * 在后台线程中初始化客户端
	 */
	public void init() {
		new Thread() {
			@Override
			public void run() {
				ClientInitManager.init(StartUpActivity.this);
				if(ConfigManager.getClientConfig()==null){
					ConfigManager.init();
				}
				app = (App) getApplication();
				// Sent before ValuesManager.initValues and setInit(true), so the handler may start
				// loading the entry page while those are still running on this thread.
				handle.sendEmptyMessage(2);
				ValuesManager.initValues(StartUpActivity.this);
				app.setInit(true);
			};
		}.start();
	}
	
	/**
	 * 检测js远程服务器是否存在
	 */
	private void isServerEnable(){
		// Runs only with network access and with both debug flags set. A 200 status marks the
		// server reachable. Any other status, such as 404, or any exception marks it unreachable.
		if(NetUtil.isNetWorkEnable(this)){
			if(GlobalManager.isDebugMode&&GlobalManager.isJSDebugEnable){
				String testUrl = "http://"+ConfigManager.getClientConfig().getDebugServerUrl()+"/log";
		        HttpGet httpGet  = null;
		        try {
		            DefaultHttpClient httpClient = new DefaultHttpClient();
		            httpGet = new HttpGet(testUrl);
		            HttpResponse response = httpClient.execute(httpGet);
		            StatusLine status = response.getStatusLine(); 
		            int statusCode = status.getStatusCode();
		            if (statusCode == 200) {
		            	GlobalManager.isConnectJSDebugServer = true;
		            }else{
		            	if(Log.isError()){
			            	Log.e("DebugServices", "js调试服务器连接失败...");
			            }
		            	GlobalManager.isConnectJSDebugServer = false;
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		            if(Log.isError()){
		            	Log.e("DebugServices", "js调试服务器连接失败...");
		            }
		            GlobalManager.isConnectJSDebugServer = false;
		        }
			}
		}

	}
	
	//加载启动页面
	@SuppressWarnings("resource")
	public void loadPage(String url) {
		Intent intent = getIntent();
		InputStream is = null;
		try {
			// Page parameters come from the intent extras "jsonData" and "paramIsObject" unless a
			// data URI replaces them below.
			params = intent.getStringExtra("jsonData");
			paramIsObject = intent.getBooleanExtra("paramIsObject", false);
			InputStream fis = FileUtil.getFileInputStream(url);
			is = fis;
			//从外部打开系统
			Uri intentData = intent.getData();
			// A launch from a data URI replaces the parameters with JSON built from its parts. For
			// example, host app1, path /page.js and query x=5 give
			// {"appId":"app1","url":"/page.js","urlData":{"x":"5"}}, with paramIsObject false.
			if(intentData!=null){
				String appId = intentData.getHost();
				String urlPage = intentData.getPath();
				JSONObject jsonO = new JSONObject();
				JSONObject dataObject = new JSONObject();
				Set<String> attrSet = intentData.getQueryParameterNames();
				for(String attr : attrSet){
					String value = intentData.getQueryParameter(attr);
					dataObject.put(attr, value);
				}
				jsonO.put("appId", appId);
				jsonO.put("url", urlPage);
				jsonO.put("urlData", dataObject);
				params = jsonO.toJSONString();
				paramIsObject = false;
			}
			// Any failure while opening or evaluating the script is printed and swallowed. The
			// stream is closed in finally either way.
			getJavascriptEngine().evaluate(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	
	public void goToEntyPage() {
		this.loadEntryPage(this.entryUrl);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls Act.exit and then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Act.exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("resource")
	@Override
	public void gotoPage(String jsUrl, String params) {
		App app = (App) getApplicationContext();
		// The target activity model comes from the app. When it returns null, no navigation
		// happens.
		ActivityModel instance = app.getInstance();
		if(instance!=null){
			Intent intent = new Intent();
			// The target class is the model's class name. The model is pushed onto the app stack,
			// marked used and set to jsUrl, before the activity starts.
			intent.setClassName(getPackageName(), instance.getClassName());
			intent.putExtra("jsonData", params);
			intent.putExtra("jsUrl", jsUrl);
			intent.putExtra("model", instance.getClassName());
			//将该activity实例设为占用状态
			instance.setUsed(true);
			instance.setPageUrl(jsUrl);
			app.getStack().add(instance);
			
			this.startActivity(intent);
		}

	}
	
	/**
	 * 获取屏幕对角线尺寸(英寸)
	 * @return
	 */
	public double returnFontSize(){
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal in inches from pixels divided by dpi on each axis. For example, 1080 px at 480
		// xdpi is 2.25 and 1920 px at 480 ydpi is 4.0, giving sqrt(5.0625+16) ≈ 4.589.
		return Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi,2) + Math.pow(dm.heightPixels/dm.ydpi, 2)); 
	}

	/** 
	 * 获取屏幕的英寸 
	 * @param activity 
	 * @return 
	 */  
	public static double getScreenInch(BaseActivity activity) {  
	    double screenInch = 0;  
	    try {  
	        int mRealSizeWidth;  
	        int mRealSizeHeight;  
	        DisplayMetrics dm = new DisplayMetrics();  
	        Display display = activity.getWindowManager().getDefaultDisplay();  
	        display.getMetrics(dm);  
	        // From API 17, getRealSize gives the full display size. API 14 to 16 reach the raw
	        // size through reflection. Older versions fall back to the metrics size.
	        if (Build.VERSION.SDK_INT >= 17) {  
	            Point point = new Point();  
	            display.getRealSize(point);  
	            mRealSizeWidth = point.x;  
	            mRealSizeHeight = point.y;  
	        } else if (Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 14) {  
	            Method mGetRawH = Display.class.getMethod("getRawHeight");  
	            Method mGetRawW = Display.class.getMethod("getRawWidth");  
	            mRealSizeWidth = (Integer) mGetRawW.invoke(display);  
	            mRealSizeHeight = (Integer) mGetRawH.invoke(display);  
	        } else {  
	            mRealSizeWidth = dm.widthPixels;  
	            mRealSizeHeight = dm.heightPixels;  
	        }  
	        // Rounded to one decimal by formatDouble, so 4.589 becomes 4.6. Any exception leaves
	        // the result at 0.
	        screenInch = formatDouble(Math.sqrt(  
	                (mRealSizeWidth / dm.xdpi) * (mRealSizeWidth / dm.xdpi) + (mRealSizeHeight / dm.ydpi) * (mRealSizeHeight / dm.ydpi)),  
	                1);  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    return screenInch;  
	}  
	
	private static double formatDouble(double d, int newScale) {  
	    BigDecimal bd = new BigDecimal(d);  
	    // Rounds half up at newScale decimals, for example 5.96 with scale 1 gives 6.0.
	    return bd.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();  
	}  
	
	/**
	 * 对于市面上的特定型号的手机自适应
	 * {“HUAWEI MT1-U06”:"{"inmc":"6.0","newfontsixe":"0.86"}"}\
	 * @return
	 */
	public boolean saveIphoneType(){
		// Writes a fixed table of model names to JSON holding "inmc" and "newfontsixe". commit
		// writes synchronously and returns whether it succeeded.
		SharedPreferences sharedPreferences = getSharedPreferences("iphoneType", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit(); 
		editor.putString("HUAWEI MT1-U06", "{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
		editor.putString("HUAWEI Mate7 min", "{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
		editor.putString("ZTE M901C", "{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
		editor.putString("Le X620", "{\"inmc\":\"5.5\",\"newfontsixe\":\"1.0\"}");
		return editor.commit();
	}
	
	/**
	 * 获取字体缩放参数
	 * @param type
	 * @return
	 */
	public double returnFontAdaption(String type){
		SharedPreferences sharedPreferences = getSharedPreferences("iphoneType", MODE_PRIVATE);
		// Keyed by the model string passed in; an absent key gives "", which yields 0.
		String newFontSize = sharedPreferences.getString(type, "");
		if(!newFontSize.equals("")){
			JSONObject parseObject = JSONObject.parseObject(newFontSize);
			// Only "newfontsixe" is used and "inmc" is ignored. For example,
			// {"inmc":"5.5","newfontsixe":"1.0"} yields 1.0.
			String string = parseObject.getString("newfontsixe");
			if(string.equals("")){
				return 0;
			}else{
				return Double.valueOf(string);
			}
		}else{
			return 0;
		}
	}
	/**
	 * 获取运行时App的默认taskID。
	 * -1表示该值未被设置
	 * @return
	 */
	public static int getDefautlTaskID(){
		// Stays -1 until StartUpActivity.onCreate has run once in this process.
		return defaultTaskID;
	}
}
