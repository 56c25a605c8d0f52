/*
 * Hosts one script-driven page inside an Android activity. On creation it settles the screen
 * orientation and registers receivers for app messages and screen state. It then inflates the main
 * layout, binds a JavaScript engine taken from the App, evaluates the page script named by the
 * "jsUrl" extra, and fires "1onLoad". Page scripts turn JSON model trees into IModel objects kept
 * by modelId in objects, and call their methods through fireModelMethod. Navigation methods start
 * the next activity with page extras and update the App's stack of ActivityModel entries.
 * Lifecycle changes, key presses and activity results go back to script as named events through
 * EventManager.callBack.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.activitys.BaseGroupActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.ModelFactory;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativeAbility.videocompressor.VideoCompressorActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.SoftKeyBoardListener;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;
import com.peldelia.emp.client.uitl.debug.DebugManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONObject;

public class BaseActivity extends Activity implements IEventListener {
	/**
	 * Animation names recognised by changeAnimation; goTo lowercases its argument first, so a
	 * script may pass "SlideLeft" and still match ANIMATION_SLIDELEFT.
	 */
	public static final String ANIMATION_FADE = "fade";
	public static final String ANIMATION_SLIDERIGHT = "slideright";
	public static final String ANIMATION_SLIDELEFT = "slideleft";
	public static final String ANIMATION_SLIDEUP = "slideup";
	public static final String ANIMATION_SLIDEDOWN = "slidedown";
	public static final String ANIMATION_ZOOM = "zoom";

	public static String netWorkType = "";
	/**
	 * Raw "jsonData" string from the launching intent, read in loadPage; getParams_2 substitutes
	 * "{}" while it is null, and refresh hands it on unchanged.
	 */
	protected String params = null;
	/**
	 * Tells JsonUtil.dealCallBackData how to wrap params for "1onLoad", and is forwarded as an
	 * extra by refresh and goTo.
	 */
	protected boolean paramIsObject = false;
	protected App app = null;
	public LinearLayout ll_main = null;
	/**
	 * Child activity manager for pages hosted inside this one; lifecycle callbacks forward create,
	 * resume, pause, stop and destroy to it.
	 */
	protected LocalActivityManager mactivityGroup = null;
	/**
	 * modelId to model for every object built by createNativeObject or createListviewNativeObject;
	 * a LinkedHashMap keeps creation order, and onDestroy sets it to null.
	 */
	protected Map<String, IModel> objects = null;
	/**
	 * The jsUrl this activity loaded; goTo and refresh pass it on as the next page's "prePage",
	 * and RefreshHandler reloads it.
	 */
	private String page = null;
	/**
	 * Class name from the "model" extra; onDestroy passes it to app.setUnUsed, and refresh does
	 * the same before finishing.
	 */
	protected String model = null;
	protected DebugManager debugManager = null;
	/**
	 * Result slot written by the worker thread in debug() and polled by the calling thread.
	 */
	JSONObject rv = null;

	/**
	 * Registered with AppManager.setHandel in loadPage and onNewIntent, so refresh messages reach
	 * whichever page registered last.
	 */
	protected Handler refreshHand = new RefreshHandler();
	
	/**
	 * Set when onCreate had to request a fixed orientation because none was requested yet.
	 */
	boolean isRecreate = false;
	
	/**
	 * Each url passed to saveIncludeFile, stored once in first-seen order.
	 */
	private ArrayList<String> allUrls = new ArrayList<String>();
	/**
	 * Path of the current page from "/src" on, set by loadPage or setParentUrl; saveIncludeFile
	 * records it as the includer.
	 */
	private String parentUrl = "";
	/**
	 * Included url mapped to the distinct parentUrl values that included it; RefreshHandler walks
	 * these lists.
	 */
	private HashMap<String, ArrayList<String>> parentUrls = new HashMap<String, ArrayList<String>>();
	
	/**
	 * Records that the current parentUrl includes url. Example: with parentUrl "/src/a.js", saving
	 * "/src/x.js" twice gives allUrls [x] and {x:[a]}; after setParentUrl("/src/b.js") and one
	 * more save, the map becomes {x:[a,b]}.
	 */
	public void saveIncludeFile(String url){
		
		if (allUrls.contains(url) == false) {
			allUrls.add(url);
		}

		// A parent already in the list is skipped, so each parent appears once per included url.
		if (parentUrls.containsKey(url)) {
			ArrayList<String> list = parentUrls.get(url);
			if (!list.contains(parentUrl)) {
				list.add(parentUrl);
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(parentUrl);
			parentUrls.put(url, list);
		}
	}
	public String getParentUrl() {
		return parentUrl;
	}
	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}
	public ArrayList<String> getAllUrls() {
		return allUrls;
	}
	/**
	 * Set from outside through setEmpBridge; onDestroy clears its intervals and releases it.
	 */
	private EmpBridge empBridge;

	public ArrayList<BroadcastReceiver> getReceiverList() {
		return receiverList;
	}
	public void setReceiverList(ArrayList<BroadcastReceiver> receiverList) {
		this.receiverList = receiverList;
	}

	/**
	 * Taken from the App's pool in initJsContext and bound to this activity; onDestroy unbinds it
	 * and returns it with app.addJsContext.
	 */
	private IJavascriptEngine javascriptEngine;
	/**
	 * Native helper objects by name; "videoPlayer" is read in onConfigurationChanged, and
	 * "downfile" decides an extra unregister in onDestroy.
	 */
	protected Map<String,Object> functions;
	
	private Vibrator vibrator = null;
	public boolean shakeMode = false;
	
	/**
	 * Static, so it is shared by every BaseActivity; true during the two seconds after a first
	 * back press on the last page.
	 */
	private static boolean isExit;
	/**
	 * Clears isExit when the delayed message posted by exit() arrives, which closes the
	 * double-press window.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
	};};
	/**
	 * True between onResume and the next onPause or onStop.
	 */
	public boolean selfIsActivity = true;
	/**
	 * WebView file-chooser callback that waits for request 98 or 99; onActivityResult delivers one
	 * value and then clears it.
	 */
	public ValueCallback<Uri[]> chooseFileMessage;
	/**
	 * File path of a camera photo taken for request 99; it is used when the camera returns no
	 * intent and is cleared once that result is handled.
	 */
	public String webviewCarmeaPath;
	/**
	 * When set, every activity result that onActivityResult does not return early on is also
	 * passed to it.
	 */
	public CordovaInterfaceImpl cordova = null;
	/**
	 * Extra receivers registered by other code; onDestroy unregisters each one.
	 */
	private ArrayList<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();
	/**
	 * Bundle given to the first onCreate, kept so finishEvent can rebuild the page with it.
	 */
	protected Bundle storedState = null;
	/**
	 * Builds the activity group first, then the page with id -1 meaning the default layout, then
	 * stores the bundle and registers with EffectEventDriver so finishEvent calls arrive.
	 */
	@Override
	protected void onCreate(Bundle state) {
		createActivityGroup(state);
		onCreate(state,-1);
		storedState=state;
		EffectEventDriver.registListener(this);
	}

	/**
	 * Lets subclasses run only Activity.onCreate and the group setup, skipping the page build in
	 * onCreate(Bundle, int).
	 */
	protected void doSuperCreate(Bundle state) {
		super.onCreate(state);
		createActivityGroup(state);
	}

	// Pages hosted in tabs (NativeTabHost, BaseGroupActivity) start in this activity's group.
	private void createActivityGroup(Bundle state) {
		// The group is created both here and in doSuperCreate; each call replaces the previous
		// manager.
		mactivityGroup = new LocalActivityManager(this, true);
		mactivityGroup.dispatchCreate(state);
	}

	/**
	 * Builds the page; a negative id inflates "activity_main", any other value is used as the
	 * layout resource id.
	 */
	protected void onCreate(Bundle state,int id) {
		
		try {
			app = (App) getApplication();

			Intent in = getIntent();
			// 设定横竖屏
			String pageOrientation = ConfigManager.getClientConfig()
					.getOrientation();
			// A non-empty "orientation" extra overrides the client config; only "horizontal" and
			// "vertical" change anything, and any other value leaves the orientation as it is.
			if(in.getStringExtra("orientation")!=null && !in.getStringExtra("orientation").equals("")){
				pageOrientation = in.getStringExtra("orientation");
			}
			if ("horizontal".equals(pageOrientation)) {
				// Applied only when no orientation has been requested yet; the layout is then set
				// before the receivers below are registered.
				if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					isRecreate=true;
					
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						super.onCreate(state);
						setContentView(ResourceUtil.getLayoutId(this,"activity_main"));
					
				}
			} else if ("vertical".equals(pageOrientation)) {
				if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					isRecreate=true;
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					super.onCreate(state);
					setContentView(ResourceUtil.getLayoutId(this,"activity_main"));
				}
			}

			// Relays the app-wide message action to script as "1onMsgReceive" with the "type" and
			// "args" extras.
			IntentFilter mainFilter = new IntentFilter(
					"com.peldelia.mobile.msg.broadcast");
			receiver = new BroadcastReceiver() {
		
				@Override
				public void onReceive(Context context, Intent intent) {
					String type = intent.getStringExtra("type");
					String args = intent.getStringExtra("args");
					EventManager.callBack(BaseActivity.this, "1onMsgReceive", type,args);
				}
			};
			registerReceiver(receiver, mainFilter);
			
			//注册屏幕唤醒事件
			screenReceiver = new BroadcastReceiver() {
				// Last reported screen state (1 on, -1 off, 2 user present), so repeats of one
				// action fire once. Example: ON, ON, OFF sends onScreenOn once and then
				// onScreenOff.
				private int flag = 0;
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (Intent.ACTION_SCREEN_ON.equals(action)) {      
						if(flag!=1){
							flag = 1;
							EventManager.callBack(BaseActivity.this,"1onScreenOn", "");
						}
			        }else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			        	if(flag!=-1){
			        		flag = -1;
			        		EventManager.callBack(BaseActivity.this,"1onScreenOff", "");
			        	}
			        }else if (Intent.ACTION_USER_PRESENT.equals(action)) {  
			        	if(flag!=2){
			        		flag = 2;
			        		EventManager.callBack(BaseActivity.this,"1onUserPresent", "");
			        	}
			        }
				}
			};
			
			// One receiver covers screen on, screen off and unlock; onDestroy unregisters it
			// through screenReceiver.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);  
	        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);  
	        intentFilter.addAction(Intent.ACTION_USER_PRESENT); 
			registerReceiver(screenReceiver, intentFilter);

			// Reached on every path, including after the orientation branch above has already set
			// a layout.
			super.onCreate(state);
			if(id<0){
				setContentView(ResourceUtil.getLayoutId(this,"activity_main"));
			}else{
				setContentView(id);
			}
			
			// functions and objects exist before initJsContext and loadPage, so the page script
			// can register natives and models while it runs.
			functions = new HashMap<String, Object>();
			// Root container that createPageOnStart fills with the rendered page.
			ll_main = (LinearLayout) this.findViewById(ResourceUtil.getId(this,"ll_main"));
			objects = new LinkedHashMap<String, IModel>();

			initJsContext();

			// The soft keyboard stays hidden when the page opens.
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			// A "false" showStatusBar config hides the status bar through FLAG_FULLSCREEN.
			String showStatusBar = ConfigManager.getClientConfig().getShowStatusBar();
			if("false".equals(showStatusBar)) {					//配置文件设置不显示状态栏
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			String immersiveStatusBar = ConfigManager.getClientConfig().getImmersiveStatusBar();		//配置文件设置是否显示透明状态栏
			// Translucent status and navigation bars are used when the config says "true" or the
			// intent asks for them, on API 19 (KitKat) and later only.
			if(("true".equals(immersiveStatusBar) || in.getBooleanExtra("immersiveStatusBar", false)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		
		} catch (NullPointerException e) {
			// Any NullPointerException during setup, such as a missing config or intent, still
			// inflates the default layout, then restarts from StartUpActivity and finishes; the
			// keyboard listener and page load below are skipped.
			super.onCreate(state);
			setContentView(ResourceUtil.getLayoutId(this,"activity_main"));
			ll_main = (LinearLayout) this.findViewById(ResourceUtil.getId(this,"ll_main"));
			if(app==null){
				app = (App) getApplication();
			}
			Intent i = new Intent(getApplicationContext(), StartUpActivity.class);
			startActivity(i);
			finish();
			return;
		}
		
		//键盘状态监控
		SoftKeyBoardListener.setListener(BaseActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            	// Only show and hide are reported; the keyboard height is not passed to script.
            	EventManager.callBack(BaseActivity.this, "1onKeyboardShow", "");
            }
            @Override
            public void keyBoardHide(int height) {
            	EventManager.callBack(BaseActivity.this, "1onKeyboardHide", "");
            }
        });
		
		// Status -1 sends the app back to StartUpActivity before any page loads, and is set to 1
		// so the restart happens once.
		if(AppStatusManager.getInstance().getAppStatus() == -1){
			AppStatusManager.getInstance().setAppStatus(1);
			Intent it = new Intent(BaseActivity.this, StartUpActivity.class);  
	        startActivity(it);
	        finish();
	        return;
		}
		// The page script is evaluated before "1onLoad" fires, so handlers it registers receive
		// the load event.
		loadPage();
		fireOnLoadEvent();
	}

	public void createPageOnStart(final com.alibaba.fastjson.JSONObject data) {
		// Builds the model tree from the JSON root; the root is sized to fill the parent before
		// render creates its native widget.
		INativeUIModel rootModel = createUIModel(data);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootModel.setLayoutParams(params);
		DebugLog.timestamp("end ui model create");
		rootModel.render();
		DebugLog.timestamp("end native obj create");
		// The root widget replaces the child at index 0 of ll_main, or is added when ll_main is
		// empty.
		if (rootModel != null && rootModel.getNativeWidget() != null) {
			LinearLayout.LayoutParams webViewParm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			rootModel.getNativeWidget().setLayoutParams(webViewParm);
			if (ll_main.getChildCount() > 0) {
				View view = ll_main.getChildAt(0);
				ll_main.removeView(view);
				ll_main.addView(rootModel.getNativeWidget());
			} else {
				ll_main.addView(rootModel.getNativeWidget());
			}
			DebugLog.timestamp("end native obj render");
		}
	}

	/**
	 * 创建page
	 * */
	public INativeUIModel createUIModel(final com.alibaba.fastjson.JSONObject data) {
		// Top-level call with no parent container.
		return createUIModel(data, null);
	}

	public INativeUIModel createListviewUIModel(
			final com.alibaba.fastjson.JSONObject data,
			BaseContainerUIModel parent,
			HashMap<String, BaseWidgetModel> widgetMap,
			HashMap<String, ArrayList<BaseWidgetModel>> adapterMap) {
		// Like createUIModel but also fills widgetMap by tag and adapterMap by adapterTag; returns
		// null for null data or when reading modelId throws.
		if (data == null) {
			return null;
		}
		String modelId = null;
		try {
			modelId = data.getString("modelId");
		} catch (JSONException e) {
			return null;
		}
		createListviewNativeObjects(data, parent, widgetMap,adapterMap);
		// ""+modelId turns a missing id into the key "null", so the lookup then returns whatever
		// was stored under that key.
		return (INativeUIModel) this.objects.get("" + modelId);
	}

	/**
	 * 创建page
	 * */
	public INativeUIModel createUIModel(final com.alibaba.fastjson.JSONObject data,
			BaseContainerUIModel parent) {
		// Returns null for null data or when reading modelId throws; otherwise builds the tree and
		// returns the model stored under the root's modelId.
		if (data == null) {
			return null;
		}
		String modelId = null;
		try {
			modelId = data.getString("modelId");
		} catch (JSONException e) {
			return null;
		}
		createNativeObjects(data, parent);
		return (INativeUIModel) this.objects.get("" + modelId);
	}

	/**
	 * 递归创建listview的模板原生对象，并挂到父容器上
	 */
	private void createListviewNativeObjects(
			com.alibaba.fastjson.JSONObject modelDef,
			BaseContainerUIModel parent,
			HashMap<String, BaseWidgetModel> widgetMap,
			HashMap<String, ArrayList<BaseWidgetModel>> adapterMap) {
		// Depth-first: each node is added to its parent before its children are built. A node with
		// no "children" array makes children.size() throw, and the empty catch ends that branch;
		// models created so far stay in objects.
		try {
			IModel childModel = createListviewNativeObject(modelDef,
					widgetMap, adapterMap);
			if (parent != null) {
				parent.add((BaseWidgetModel) childModel);
			}

			JSONArray children = modelDef.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				com.alibaba.fastjson.JSONObject childDef = children.getJSONObject(i);
				// Each child is attached to this node, so a node that has children must be a
				// BaseContainerUIModel.
				BaseContainerUIModel childParent = (BaseContainerUIModel) childModel;
				createListviewNativeObjects(childDef, childParent,
						widgetMap, adapterMap);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 创建listview模板原生对象，按tag和adapterTag登记
	 */
	public IModel createListviewNativeObject(
			com.alibaba.fastjson.JSONObject modelDef,
			HashMap<String, BaseWidgetModel> widgetMap,
			HashMap<String, ArrayList<BaseWidgetModel>> adapterMap) {
		// Creates the model from content.constructionInfo, applies content as properties, then
		// registers it by tag and adapterTag for list templates.
		IModel childModel = null;
		try {
			String modelId = modelDef.getString("modelId");
			com.alibaba.fastjson.JSONObject content = modelDef.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constInfo = content
					.getJSONObject("constructionInfo");
			childModel = ModelFactory.createObject(this, constInfo);
			childModel.setProperties(content);
			childModel.setModelId(modelId);

			String contentJson = JsonUtil.getJsonString(modelDef, "content");
			String mTag = JsonUtil.getJsonString(
					com.alibaba.fastjson.JSONObject.parseObject(contentJson), "tag");
			String adapterTag = JsonUtil.getJsonString(
					com.alibaba.fastjson.JSONObject.parseObject(contentJson), "adapterTag");
			// A later widget with the same tag replaces the earlier one in widgetMap.
			if (childModel instanceof BaseWidgetModel && !Tools.isStrEmpty(mTag)) {
				childModel.setTag(mTag);
				widgetMap.put(mTag, (BaseWidgetModel) childModel);
			}

			// 注入adapterTag
			if (childModel instanceof BaseWidgetModel
					&& !Tools.isStrEmpty(adapterTag)) {
				// Widgets sharing an adapterTag collect into one list. Example: two rows with
				// adapterTag "row" give adapterMap {"row":[w1,w2]}.
				ArrayList<BaseWidgetModel> adapters = adapterMap
						.get(adapterTag);
				if (adapters == null) {
					adapters = new ArrayList<BaseWidgetModel>();
				}
				adapters.add((BaseWidgetModel) childModel);
				adapterMap.put(adapterTag, adapters);
			}

			// Registered last; when JSONException is thrown earlier, nothing is stored and the
			// method returns whatever childModel held at that point.
			this.objects.put(modelId, childModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return childModel;
	}

	/**
	 * 递归创建原生对象，并挂到父容器上
	 */
	private void createNativeObjects(com.alibaba.fastjson.JSONObject modelDef,
			BaseContainerUIModel parent) {
		// Same depth-first walk as createListviewNativeObjects, without tag bookkeeping; a failure
		// stops only the current branch.
		try {
			IModel childModel = createNativeObject(modelDef);
			if (parent != null) {
				parent.add((BaseWidgetModel) childModel);
			}

			JSONArray children = modelDef.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				com.alibaba.fastjson.JSONObject childDef = children.getJSONObject(i);
				BaseContainerUIModel childParent = (BaseContainerUIModel) childModel;
				createNativeObjects(childDef, childParent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 创建原生对象
	 */
	public IModel createNativeObject(com.alibaba.fastjson.JSONObject modelDef) {
		// Creates one model from content.constructionInfo via ModelFactory, applies content, and
		// stores it in objects under its modelId, replacing any earlier model with that id.
		IModel childModel = null;
		try {
			String modelId = modelDef.getString("modelId");
			com.alibaba.fastjson.JSONObject content = modelDef.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constInfo = content
					.getJSONObject("constructionInfo");
			childModel = ModelFactory.createObject(this, constInfo);
			childModel.setProperties(content);
			childModel.setModelId(modelId);

			this.objects.put(modelId, childModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return childModel;
	}

	/**
	 * modelJson carries the method name and its argument, e.g. {"method":"m","value":"v"} calls m
	 * with "v" on the model through ClassUtil.fireObjectMethod; an unknown modelId returns "".
	 */
	public String fireModelMethod(String modelId, String modelJson) {
		String result = null;
		IModel model = this.objects.get(modelId);
		com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSONObject.parseObject(modelJson);
		String method = data.getString("method");
		String params = data.getString("value");
		if (model == null) {
			result = "";
		} else {
			result = ClassUtil.fireObjectMethod(model, method, params);
		}
		return result;
	}

	/**
	 * 刷新页面
	 * */
	public void refresh(String url, String data) {
		// Reopens url with data in a new activity of the class given by app.getInstance(), then
		// finishes this one; a null url or null instance does nothing.
		if(null == url){
			return;
		}
		// The App instance is registered with AppManager before an ActivityModel is taken from it.
		App app = (App) getApplicationContext();
		AppManager.setApp(app);
		ActivityModel m = app.getInstance();
		if (m != null) {
			Intent mIntent = new Intent();
			mIntent.setClassName(this.getPackageName(), m.getClassName());
			mIntent.putExtra("jsonData", data);
			mIntent.putExtra("jsUrl", url);
			mIntent.putExtra("prePage",page);
			mIntent.putExtra("paramIsObject", paramIsObject);
			mIntent.putExtra("model", m.getClassName());
			m.setUsed(true);
			m.setPageUrl(url);
			m.setPreUrl(page);

			// The new entry is pushed onto the App stack and this page's model is marked unused
			// before finish.
			startActivity(mIntent);
			changeAnimation(BaseActivity.ANIMATION_SLIDELEFT);
			app.setUnUsed(this.model);
			app.getStack().add(m);
			finish();
		}
	}

	/**
	 * 跳转页面
	 * @param url : 页面路径
	 * @param data ：数据对象
	 * @param popress ： 是否销毁当前页面
	 * @param animation : 动画
	 * @param orientation : 是否横竖屏
	 * @param paramIsObject : 数据是否对象
	 * @param immersiveStatusBar : 是否透明顶部状态栏
	 */
	public void goTo(String url, String data, boolean popress,
			String animation, String orientation, boolean paramIsObject, boolean immersiveStatusBar){
		// With popress the top stack entry is removed before the new one is added, and this
		// activity finishes after the transition is set. Example: a stack of three entries drops
		// its last one first; without popress it keeps all three.
		Log4j.debug("跳转页面：" + url + ">>>>>>>>>>>>>" + "数据：" + data);
		App app = getApp();
		AppManager.setApp(app);
		ActivityModel m = app.getInstance();
		if (m != null) {
			Intent mIntent = new Intent();
			mIntent.setClassName(this.getPackageName(), m.getClassName());
			mIntent.putExtra("jsonData", data);
			mIntent.putExtra("jsUrl", url);
			mIntent.putExtra("prePage",page);
			mIntent.putExtra("paramIsObject", paramIsObject);
			mIntent.putExtra("model", m.getClassName());
			mIntent.putExtra("orientation", orientation);
			mIntent.putExtra("immersiveStatusBar", immersiveStatusBar);
			m.setUsed(true);
			m.setPageUrl(url);
			m.setPreUrl(page);
			// Removal happens before addModel, so the stack depth stays the same when this page is
			// replaced.
			if(popress){
				app.getStack().remove(app.getStack().size()-1);
			}
			app.addModel(m);
			startActivity(mIntent);
			// Lowercased so changeAnimation's lowercase names match any casing.
			animation = animation.toLowerCase();
			changeAnimation(animation);
			if(popress){
				finish();
			}
		}
	}

	
	/**
	 * Maps an animation name to its in/out anim resources; an unknown name leaves the system
	 * default transition.
	 */
	private void changeAnimation(String animation){
		if(ANIMATION_SLIDELEFT.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this,"push_left_in"), ResourceUtil.getAnimId(this,"push_left_out"));
		}else if(ANIMATION_SLIDERIGHT.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this,"push_right_in"), ResourceUtil.getAnimId(this,"push_right_out"));
		}else if(ANIMATION_SLIDEUP.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this,"push_up_in"), ResourceUtil.getAnimId(this,"push_up_out"));
		}else if(ANIMATION_SLIDEDOWN.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this,"push_down_in"), ResourceUtil.getAnimId(this,"push_down_out"));
		}else if(ANIMATION_FADE.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this,"fade_in"), ResourceUtil.getAnimId(this,"fade_out")); 
		}else if(ANIMATION_ZOOM.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this,"zoom_in"), ResourceUtil.getAnimId(this,"zoom_out"));  
		}
	}

	/**
	 * Back on the last stack entry starts the double-press exit; deeper pages hand back to script.
	 * Volume keys change the music stream with UI and sound. Every key returns true, so none
	 * reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (app.getStack().size() == 1) {
				exit();
			} else {
				pressBackKey();
			}

		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量加
			audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减
			audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		return true;
	}

	/**
	 * First press shows a toast and posts a reset 2000 ms later; a second press inside that window
	 * leaves. Example: presses at 0 s and 1.5 s exit, presses at 0 s and 2.5 s only show the toast
	 * twice.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Kept as a plain override so the default back handling stays in place.
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Only notifies script; the page handler set up in clearContextCache decides whether to go
	 * back.
	 */
	public void pressBackKey(){
		EventManager.callBack(BaseActivity.this, "1onPressBackKeySystem", "");
	}

	/**
	 * Returns to the entry below the top of the App stack, or finishes when there is none.
	 * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of the target class.
	 */
	public void goBack(String data , String animation , boolean paramIsObject){
		ActivityModel m = app.getNextTop();
		if (m == null) {
			finish();
			return;
		}
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// getCurrentFocus may be null when nothing has focus; the catch keeps navigation
			// going.
			try{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 强制隐藏键盘
			}catch(Exception e){
				
			}
		}
		Intent mIntent = new Intent();
		mIntent.setClassName(this.getApplication(), m.getClassName());
		mIntent.putExtra("jsonData", data);
		mIntent.putExtra("jsUrl", m.getPageUrl());
		mIntent.putExtra("paramIsObject", paramIsObject);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivity(mIntent);
		changeAnimation(animation);
	}
	
	/**
	 * Inside a BaseGroupActivity the group handles the return. An empty, null or "undefined" url
	 * falls back to goBack(data, ...), after which m stays null and the method returns. Otherwise
	 * the top model for the converted url is targeted, and no match does nothing.
	 */
	public void goBack(String url, String data ,String animation , boolean paramIsObject) {
		if(this.getParent() instanceof  BaseGroupActivity){
			((BaseGroupActivity)this.getParent()).goBack(url, data, paramIsObject);
		}else{
			ActivityModel m = null;
			if(url==null||url.equals("undefined")||"".equals(url)){
				goBack(data, animation, paramIsObject);
			}else{
				m = getApp().getTopActivityModelByUrl(getReallyPage(url));
			}
			if (m == null) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				try{
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 强制隐藏键盘
				}catch(Exception e){
					
				}
			}
			// No CLEAR_TOP here, unlike goBack(data, ...), so pages above the target are not
			// closed.
			Intent mIntent = new Intent();
			mIntent.setClassName(this.getApplication(), m.getClassName());
			mIntent.putExtra("jsonData", data);
			mIntent.putExtra("jsUrl", getReallyPage(url));
			mIntent.putExtra("paramIsObject", paramIsObject);
			startActivity(mIntent);
			changeAnimation(animation);
		}
	}

	/**
	 * Brings this page back to the front: data defaults to "{}", refreshHand is registered again
	 * so refresh messages reach this page, and script gets "1onBack".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String data = intent.getStringExtra("jsonData") == null ? "{}" : intent
				.getStringExtra("jsonData");
		boolean paramIsObject = intent.getBooleanExtra("paramIsObject", false);
		AppManager.setHandel(refreshHand);
		try {
			fireOnBackEvent(data,paramIsObject);
		} catch (NullPointerException e) {
			Log.e("------", "异常异常异常");
		}
	}

	/**
	 * 设置页面方向，系统重力感应开关关闭时不做设置。
	 * null或空：根据配置文件决定
	 * 0：不指定方向
	 * 1：竖屏(可根据重力感应正反切换)
	 * 2：横屏(可根据重力感应左右切换)
	 * 其它 -1~14：直接作为 ActivityInfo 的屏幕方向值
	 * 
	 * @param orientation
	 */
	public void setPageOrientation(String orientation) {
		//设备旋转值
		int accelerometer_rotation=0;
		//是否重力感应开关
		try {
			// ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting leaves 0.
			accelerometer_rotation=Settings.System.getInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		//如果没有重力感应开关，则不设置页面方向
		if(accelerometer_rotation==0){
			// With auto-rotate off or unknown, the requested orientation is left untouched.
			return;
		}
		
		// Null or blank input falls back to the config's "horizontal" or "vertical"; other config
		// values change nothing.
		if (orientation == null||orientation.trim().equals("")) {
			String pageOrientation = ConfigManager.getClientConfig().getOrientation();
			if ("horizontal".equals(pageOrientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("vertical".equals(pageOrientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			return;
		}
		// Non-numeric input makes parseInt throw. Example: "1" gives sensor portrait, "8" is
		// passed through as an ActivityInfo value, and "20" is ignored.
		int orie = Integer.parseInt(orientation);
		if(orie==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else if(orie==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(orie==2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else if(orie>=-1 && orie<=14){
			setRequestedOrientation(orie);
		}
	}

	/**
	 * 获取当前页面方向
	 * @return 0：不固定 1：竖屏 2：横屏
	 */
	public String getPageOrientation(){
		// Groups the requested orientation into 0, 1 or 2; a value in none of the groups is
		// returned as its own number, e.g. SCREEN_ORIENTATION_NOSENSOR gives "5".
		int currentOrientation = this.getRequestedOrientation();
		if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_USER) {
			currentOrientation = 0;
		} else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			currentOrientation = 1;
		} else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			currentOrientation = 2;
		}
		return currentOrientation + "";
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// 系统旋转方向监控
		String pageOrientation = ConfigManager.getClientConfig().getOrientation();
		// May be null when no video player is registered, which the checks below allow for.
		VideoPlayer videoPlayer = (VideoPlayer)this.getFunctions().get("videoPlayer");
		// Config orientation coded 2 for "horizontal", 1 for "vertical", 0 for other or blank
		// values.
		int appScreenOrientation=0;
		if(pageOrientation!=null && !pageOrientation.trim().equals("")){
			if("horizontal".equals(pageOrientation.trim())){
				appScreenOrientation=2;
			}else if("vertical".equals(pageOrientation.trim())){
				appScreenOrientation=1;
			}else{
				appScreenOrientation=0;
			}
		}
		
		//是否重力感应开关
		int accelerometer_rotation=0;
		// systemGravityLocked is false only when auto-rotate reads 1; a missing setting counts as
		// locked.
		try {
			accelerometer_rotation=Settings.System.getInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Example: config "vertical", device turned to landscape with auto-rotate on sends
		// {"targetOrientation":2,"appScreenOrientation":1,"systemGravityLocked":false}.
		com.alibaba.fastjson.JSONObject data=new com.alibaba.fastjson.JSONObject();
		data.put("targetOrientation", newConfig.orientation);//1竖屏 2横屏
		data.put("appScreenOrientation", appScreenOrientation);//2横屏 1竖屏
		if(accelerometer_rotation==1){//是否系统重力感应开关
			data.put("systemGravityLocked", false);
		}else{
			data.put("systemGravityLocked", true);
		}
		
		// Portrait clears FLAG_FULLSCREEN and landscape sets it, whatever the showStatusBar
		// config; an open video player follows with 0 or 1.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//如果打开了视频播放，退出全屏
			if(videoPlayer != null){
				videoPlayer.setOrientation(0);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(videoPlayer != null){
				videoPlayer.setOrientation(1);
			}
		}
		EventManager.callBack(this, "1onPageOrientationChanged", EventManager.getArgs(data));
	}
	
	/**
	 * Both are created in onCreate and unregistered in onDestroy when non-null.
	 */
	BroadcastReceiver receiver;
	BroadcastReceiver screenReceiver;

	
	/**
	 * Releases everything this page registered or borrowed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// One try covers every step, so a NullPointerException at any point skips the steps after
		// it.
		try {
			//初始化之前先把原来的dom模型为空，以免页面不刷新。
			app.setUnUsed(model);
			// The page's models are dropped first, after its App entry is marked unused.
			objects = null;

			if(receiver !=null){
				unregisterReceiver(receiver);
			}
			if(screenReceiver !=null){
				unregisterReceiver(screenReceiver);
			}

			// 注销receiver
			for (int i=0;i<receiverList.size();i++){
				// Receivers added by other code through receiverList are unregistered here as
				// well.
				unregisterReceiver(receiverList.get(i));
			}

			// isFinishing tells the child manager whether the children are being finished or only
			// destroyed.
			if (mactivityGroup != null) {
				mactivityGroup.dispatchDestroy(this.isFinishing());
			}
			
			//销毁并归还Javascript引擎
			app.loadSysteLibaray(javascriptEngine);
			
			// Timers and the bridge are released before the engine is unbound and returned to the
			// App pool for reuse.
			getEmpBridge().clearAllInterval();
			getEmpBridge().release();
			
			javascriptEngine.unbind();
			app.addJsContext(javascriptEngine);
			
			// When a "downfile" native was registered, its broadcast receiver is removed and the
			// shared DownFileManagerBridge instance is reset.
			if(getFunctions().containsKey("downfile")){
				unregisterReceiver(DownFileManagerBridge.getInstance(this).fileReceiptBroadCast);
				DownFileManagerBridge.setNULL();
			}
			
			// Same "activityEvent" action that onResume and onPause send, with "onDestroy" as the
			// event type.
			Intent intent = new Intent("activityEvent");
			intent.putExtra("eventType", "onDestroy");
			sendBroadcast(intent);
			
			//手动去除图片占内存
			if(objects != null){
				Set<String> keys = objects.keySet();
				for(String key : keys){
					BitmapDrawable bitmapDrawable;
					if(objects.get(key) instanceof BaseWidgetModel){
						BaseWidgetModel nativeModel = (BaseWidgetModel) objects.get(key);
						if(nativeModel.getNativeWidget().getBackground() instanceof BitmapDrawable){
							bitmapDrawable = (BitmapDrawable) nativeModel.getNativeWidget().getBackground();
							if(bitmapDrawable != null){
								if(!bitmapDrawable.getBitmap().isRecycled()){
									nativeModel.getNativeWidget().setBackgroundResource(0);
									bitmapDrawable.setCallback(null);
									bitmapDrawable.getBitmap().recycle();
								}
							}
						}
					}
				}
				System.gc();
			}
			
		} catch (NullPointerException e) {
			Log4j.debug(e);
		}
	}

	/**
	 * Opens url in the class from app.getInstance() and pushes the entry onto the stack; unlike
	 * goTo it sets no prePage, animation or finish.
	 */
	public void gotoPage(String url, String data) {
		ActivityModel m = ((App) this.getApplicationContext()).getInstance();
		if (m != null) {
			Intent mIntent = new Intent();
			mIntent.setClassName(this.getPackageName(), m.getClassName());
			mIntent.putExtra("jsonData", data);
			mIntent.putExtra("jsUrl", url);
			mIntent.putExtra("model", m.getClassName());
			m.setUsed(true);
			m.setPageUrl(url);
			getApp().getStack().add(m);
			startActivity(mIntent);
		}
	}
	
	public Map<String, Object> getFunctions() {
		return functions;
	}

	/**
	 * Callers must not use this after onDestroy, which sets objects to null.
	 */
	public IModel getObjectByKey(String key) {
		return objects.get(key);
	}

	/**
	 * Must run before loadPage, which evaluates the page script in this engine.
	 */
	protected void initJsContext() {
		javascriptEngine = app.getJavascripetEngine();
		javascriptEngine.bind(this);
	}

	/**
	 * Broadcasts "_refresh" only for urls this page has recorded through saveIncludeFile.
	 */
	private void sendBroadRefresh(String url) {
		if (allUrls.contains(url)) {
			Intent intent2 = new Intent("_refresh");
			intent2.putExtra("url", url);
			sendBroadcast(intent2);
		}
	}

	/**
	 * 加载页面
	 */
	protected void loadPage() {
		// Does nothing without a "jsUrl" extra; the later "1onLoad" then sees null params.
		Intent i = this.getIntent();
		if (i != null && i.getStringExtra("jsUrl") != null) {
			AppManager.setHandel(refreshHand);
			
			String url = i.getStringExtra("jsUrl");
			// The url is expected to contain "/src"; the stored path keeps that segment onward.
			// Example: ".../app/src/page/a.js" gives "/src/page/a.js".
			parentUrl = url.substring(url.indexOf("/src"));
			
			model = i.getStringExtra("model");
			
			if (i != null && i.getStringExtra("jsUrl") != null) {
				page = this.getIntent().getStringExtra("jsUrl");
				params = this.getIntent().getStringExtra("jsonData");
				paramIsObject = this.getIntent().getBooleanExtra("paramIsObject", false);
				
				InputStream inputStream = null;
				try {
					String pageUrl = this.getIntent().getStringExtra("jsUrl");
					// A path that is not an existing file is treated as a bundled asset path.
					if(!FileUtil.isFileExist(pageUrl)){
						pageUrl = ResourceManager.convertToAssetPath(pageUrl);
					}
					DebugLog.timestamp("start load page.....");
					inputStream = FileUtil.getFileInputStream(pageUrl);
					getJavascriptEngine().evaluate(inputStream);
					DebugLog.timestamp("end page load");
					DebugLog.println();
				} catch (Exception e) {
					//页面加载失败，显示“页面未找到”
					String pageNotFound=
							"Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);"+
							"var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});"+
							"_div_687602849.addEvent('onClick',goBack);"+
							"var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);"+
							"var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);"+
							"Emp.page.add(_div_687602849);"+
							"function goBack(){$M.page.goBack()}Emp.page.render();";
					// Any failure opening or running the page, such as a missing file or a script
					// error, renders a built-in page-not-found page instead; tapping its panel
					// goes back.
					getJavascriptEngine().evaluate(pageNotFound);
					e.printStackTrace();
				} finally {
					// The stream is closed whether evaluation succeeded or not.
					if(inputStream != null){
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	protected void fireOnLoadEvent() {
		// dealCallBackData wraps params according to paramIsObject before it goes to the "1onLoad"
		// handler.
		String callParams = JsonUtil.dealCallBackData(params, paramIsObject).toJSONString();		
		EventManager.callBack(this, "1onLoad", callParams);
	}

	public void fireOnBackEvent(String data, boolean paramIsObject) {
		EventManager.callBack(this, "1onBack", JsonUtil.dealCallBackData(data, paramIsObject).toJSONString());
	}

	/**
	 * Runs DebugManager.debug on a new thread while the caller polls rv every 200 ms, so the
	 * calling thread blocks until the result arrives.
	 */
	public JSONObject debug(final String data) {
		if (debugManager == null) {
			debugManager = new DebugManager();
		}
		rv = null;
		Thread t = new Thread() {
			public void run() {
				try {
					rv = debugManager.debug(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		while (true) {
			if (rv != null) {
				break;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				if (rv != null) {
					return new JSONObject();
				}
			}
		}
		JSONObject result = rv;
		rv = null;
		return result;
	}

	public App getApp() {
		return app;
	}

	/**
	 * Converts a script url to a resource path from "/src", then to its page file name; goBack
	 * uses it both to find the target model and as the new jsUrl.
	 */
	protected String getReallyPage(String url) {
		String t = ResourceManager.getResourcePathFromSrc(url);
		t = ResourceManager.convertHtmlFileName(t);
		return t;
	}

	/**
	 * Never returns null: pages opened without data get "{}".
	 */
	public String getParams_2() {
		if (this.params == null) {
			return "{}";
		} else {
			return this.params;
		}
	}

	public void alert(String msg) {
		// When this page sits inside a parent, the dialog belongs to the grandparent if there is
		// one, otherwise to this page; a page with no parent uses itself.
		Activity ac = this.getParent();
		if (ac != null) {
			if (getParent().getParent() != null) {
				ac = getParent().getParent();
			} else {
				ac = this;
			}
		}
		if (ac == null) {
			ac = this;
		}
		new AlertDialog.Builder(ac).setIcon(android.R.drawable.btn_star).setTitle("message").setMessage(msg).
		setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * @return the mactivityGroup
	 */
	public LocalActivityManager getMactivityGroup() {
		return mactivityGroup;
	}

	/**
	 * @return the ll_main
	 */
	public LinearLayout getLl_main() {
		return ll_main;
	}

	/**
	 * @return the page
	 */
	public String getPage() {
		return page;
	}

	/**
	 * @return the javascriptEngine
	 */
	public IJavascriptEngine getJavascriptEngine() {
		return javascriptEngine;
	}

	/**
	 * @param javascriptEngine
	 *            the javascriptEngine to set
	 */
	public void setJavascriptEngine(IJavascriptEngine javascriptEngine) {
		this.javascriptEngine = javascriptEngine;
	}

	// ============================== 权限相关 ==============================
	/**
	 * 权限回调接口;
	 */
	private AbstractPermissionHandler mPermissionCallback = null ;
	
	/**
	 * 请求权限; Android 6.0 以下直接按全部授予回调
	 */
	public void requestGroupPermissions(String[] relevantPermissions, AbstractPermissionHandler handler) {
		// One pending handler at a time: a new request replaces it, and onRequestPermissionsResult
		// clears it after any result.
		mPermissionCallback = handler;
		if (Build.VERSION.SDK_INT >= 23) { // Android 6.0 及以上, 需要动态申请权限
			requestPermissions(relevantPermissions, handler.getRequestCode());
		} else {
			// Below API 23 permissions are granted at install, so the handler is called at once
			// with every entry 0 (PERMISSION_GRANTED). Example: three permissions give [0,0,0].
			int[] grantResults = new int[relevantPermissions.length];
			Arrays.fill(grantResults, 0);
			mPermissionCallback.onPermissionCallback(mPermissionCallback.getRequestCode(), relevantPermissions, grantResults);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mPermissionCallback != null && requestCode == mPermissionCallback.getRequestCode()) {
			mPermissionCallback.onPermissionCallback(requestCode, permissions, grantResults);
		} else {
			// For results that do not match the pending handler, checkPass turns true when any
			// entry is PERMISSION_DENIED (-1), and only the log message follows.
			boolean checkPass = false;
			for (int status : grantResults) {
				checkPass = checkPass || status==PackageManager.PERMISSION_DENIED;
			}
			if (checkPass) {
				android.util.Log.e("PELDELIA_PERMISSION", MessageFormat.format("由于您拒绝了【{0}】相关权限的使用, 可能导致部分功能无法正常使用; 如需恢复请在手机的 设置->权限管理 中为本应用打开相关权限", 
								PermissionUtils.getGroupName(mPermissionCallback!=null? mPermissionCallback.getGroupCode() : 0)));
			}
		}
		// Cleared for every result, matched or not.
		mPermissionCallback = null;
	}
	
	/**
	 * 相册/拍照/录像 回调;
	 * 扫描二维码 回调;
	 * 视频压缩 回调;
	 * 拍照裁剪 回调;
	 * webview 文件选择、人脸识别、文档打开 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dispatches by request code. Most branches report to script and return; codes above 1000
		// and unmatched codes go on to the cordova, web file chooser, face and document checks
		// below.
		super.onActivityResult(requestCode, resultCode, intent);
		Log4j.debug("baseauth", "执行成功");
		// The capacity bridge holds the callback id and paths set when the request was launched.
		BaseCapacityBridge api = (BaseCapacityBridge) EmpBridgeManager
				.getBridge(BaseActivity.this, "baseCapacityBridge");
		Log4j.debug("baseauth", "回调Id:" + api.getSeletePhotoId());
		// Scanner result 4: text ending in the character "败" goes to "failureBarCodeScanner", any
		// other text to "BarCodeScanner".
		if (requestCode == 4// 扫描二维码回调
				&& resultCode == Activity.RESULT_OK) {
			String twocode = intent.getStringExtra("twocode");
			String twocodeArgs = EventManager.getArgs(twocode);
			Log4j.debug("code", "code：" + twocode);
			if(twocode.endsWith("败")){
				EventManager.callBack(BaseActivity.this,"failureBarCodeScanner" , twocodeArgs);
			} else {
				EventManager.callBack(BaseActivity.this,"BarCodeScanner" , twocodeArgs);
			}
			return;
		} else if (requestCode == 0// 拍照回调
				&& resultCode == Activity.RESULT_OK) {
			// Camera result 0 with RESULT_OK: the photo path saved by the bridge is sent to the
			// callback named by getSeletePhotoId.
			String pictruePath = api.getPicturePath();
			String result = EventManager.getArgs(pictruePath);//拍照成功以后的路径
			EventManager.callBack(BaseActivity.this,api.getSeletePhotoId() , result);
			return;
		} else if (requestCode == 0 // 启动相机失败回调
				&& resultCode == Activity.RESULT_CANCELED) {
			// Camera cancelled or failed to start reports "failureStartCamera".
			EventManager.callBack(BaseActivity.this,"failureStartCamera" , EventManager.getArgs("拍照失败"));
			return;
		} else if (requestCode == 2// 获取相册获取图片回调
				&& resultCode == Activity.RESULT_OK && intent != null) {
			Uri uri = intent.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			String photoPath;
			Cursor cursor = this.getContentResolver().query(uri, proj, null,null, null);
			photoPath = uri.toString().replaceFirst("file://","");
			if (cursor != null) {
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndex(proj[0]);
				photoPath = cursor.getString(column_index);
				cursor.close();
			}
			//进行图片压缩
			String newWidth = api.getSeletePhotoPwidth();
			
			// Resizing happens only when a target width is set and is not "0".
			if(newWidth!=null && !"0".equals(newWidth) && !"".equals(newWidth) ){
				Log4j.debug("baseauth", "开始压缩图片，新宽度：" + newWidth);
				Bitmap b = ImageUtil.getBitmapFromSrc(photoPath);
				// Only images wider than the target are scaled and saved as JPEG at quality 100.
				// Example: ".../IMG_1.png" 2000 px wide with width "800" becomes
				// "<sd>mobile/temp/IMG_1_800.jpg".
				if(b.getWidth()>Integer.parseInt(newWidth)){
					Bitmap _b = ImageUtil.scaleImg(b, Integer.parseInt(newWidth));
					File dir = new File(ResourceManager.getSdcarDir() + "mobile"+File.separator+"temp/");
					if(!dir.exists()){
						dir.mkdirs();
					}
					photoPath = ResourceManager.getSdcarDir()+ "mobile"+File.separator+"temp/"
					+photoPath.substring(photoPath.lastIndexOf("/")+1,photoPath.lastIndexOf("."))+"_"
					+ newWidth + ".jpg";
					FileOutputStream stream = null;
					try {
						stream = new FileOutputStream(photoPath);
						_b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}finally{
						try {
							stream.flush();
							stream.close();
							_b.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}}
				}
				b.recycle();
			}
			String result = photoPath.replaceFirst(ResourceManager.getSdcarDir(), "sd://");
			Log4j.debug("baseauth", "picturePath:" + result);
			String photoArs = EventManager.getArgs(result);
			EventManager.callBack(BaseActivity.this,api.getSeletePhotoId() , photoArs);
			return;
		} else if (requestCode == 1024// 多图片选择
				&& resultCode == 1024) {
			// Multi-select result 1024: without an intent or a "selectedImages" extra, the
			// callback gets an empty path list.
			String result = "[{\"path\":[]}]";
			if(intent!=null){
				Bundle selectedImages = intent.getExtras(); 
				Object path = selectedImages.get("selectedImages");
				com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
				o.put("path", path);
				if(path!=null){
					result = EventManager.getArgs(o.toJSONString());	
				}
			}
			EventManager.callBack(BaseActivity.this,api.getSeletePhotoId() , result);
			return;
		} else if (requestCode == 1// 录像回调
				&& resultCode == Activity.RESULT_OK) {
			// Video recording result 1 reports the path the bridge chose before launch.
			String videoPath = api.getVideoPath();
			String photoArs = EventManager.getArgs(videoPath);
			EventManager.callBack(BaseActivity.this,api.getSeletePhotoId() , photoArs);
			return;
		} else if(requestCode == 6 && resultCode == Activity.RESULT_OK){//选择视频回调
			if(intent != null && intent.getData() != null){
				try {
					String localVideoPath = ResourceManager.getSdcarDir() + "mobile"+File.separator+"temp/"+UUID.randomUUID()+".mp4";
					File dirFile = new File(ResourceManager.getSdcarDir() + "mobile/temp/");
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					String inputVideoSrc = BaseCapacityBridge.getFilePath(this,intent.getData());
					Intent it = new Intent(this, VideoCompressorActivity.class);
					it.putExtra("inputVideoSrc", inputVideoSrc);
					it.putExtra("outVideoSrc", localVideoPath);
					startActivityForResult(it, 7);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			return;
		} else if(requestCode == 7){	//视频压缩回调
			if (resultCode == RESULT_OK){ 
				String videoPath = intent.getStringExtra("destPath");
				videoPath = videoPath.replaceFirst(ResourceManager.getSdcarDir(), "sd://");
				EventManager.callBack(BaseActivity.this,api.getSeletePhotoId() ,videoPath ,"");
			}
			return;
		} else if (requestCode == 3// 拍照裁剪回调
				&& resultCode == Activity.RESULT_OK) {
			// Crop result 3: the cropped image is read from the bridge's crop uri and saved as a
			// JPEG at quality 100 under a random name in the temp directory.
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(this.getContentResolver()
						.openInputStream(api.getCropImageUri()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String localImagePath = ResourceManager.getSdcarDir()
					+ "mobile"+File.separator+"temp/"
					+ UUID.randomUUID() + ".jpg";
			File dir = new File(ResourceManager.getSdcarDir() + "mobile/temp/");
			if(!dir.exists()){
				dir.mkdirs();
			}
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(localImagePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
			String localPath = localImagePath.replaceFirst(
					ResourceManager.getSdcarDir(), "sd://");
			String photoArs = EventManager.getArgs(localPath);
			EventManager.callBack(BaseActivity.this,api.getSeletePhotoId() , photoArs);
			return;
		} else if(requestCode >1000){
			String packageName = api.packageNameMap.get(""+requestCode);
			if(Tools.isApkInstall(this, packageName)){
				EventManager.callBack(BaseActivity.this,"installSuccess"+requestCode ,packageName ,"");
			}else{
				EventManager.callBack(BaseActivity.this,"installFailure"+requestCode ,packageName ,"");
			}
		}
		
		// Cordova plugins get every result that reached this point.
		if(cordova!=null){
			cordova.onActivityResult(requestCode, resultCode, intent);
		}
		
		
		//webview 文件选择
		if(requestCode==98 && resultCode == RESULT_OK){
			if(chooseFileMessage != null){
				if(intent != null){
					chooseFileMessage.onReceiveValue( new Uri[]{intent.getData()});
					chooseFileMessage = null;
					//通知页面选择成功，可能是保存图像到相册
					Intent intent2 = new Intent("webviewOnActivityResult");
					intent2.putExtra("result", "ok");
					sendBroadcast(intent2);
				}else{
					if(chooseFileMessage != null){
						chooseFileMessage.onReceiveValue(null);
						chooseFileMessage = null;
					}
					//通知页面选择取消
					Intent intent2 = new Intent("webviewOnActivityResult");
					intent2.putExtra("result", "cancel");
					sendBroadcast(intent2);
				}
			}else{
				if(chooseFileMessage != null){
					chooseFileMessage.onReceiveValue(null);
					chooseFileMessage = null;
				}
				//通知页面选择取消
				Intent intent2 = new Intent("webviewOnActivityResult");
				intent2.putExtra("result", "cancel");
				sendBroadcast(intent2);
			}
		}else if(requestCode==99 && resultCode == RESULT_OK){//webview 文件选择相机
			if(chooseFileMessage != null){
				if(intent != null){
					chooseFileMessage.onReceiveValue( new Uri[]{intent.getData()});
					chooseFileMessage = null;
					webviewCarmeaPath = null;
					//通知页面选择成功，可能是保存图像到相册
					Intent intent2 = new Intent("webviewOnActivityResult");
					intent2.putExtra("result", "ok");
					sendBroadcast(intent2);
				}else{
					if(!TextUtils.isEmpty(webviewCarmeaPath)){
						File file = new File(webviewCarmeaPath);
						Uri uri =Uri.fromFile(file);
						BaseActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
						chooseFileMessage.onReceiveValue( new Uri[]{Uri.fromFile(file)});
						chooseFileMessage = null;
						webviewCarmeaPath = null;
						//通知页面选择成功，可能是保存图像到相册
						Intent intent2 = new Intent("webviewOnActivityResult");
						intent2.putExtra("result", "ok");
						sendBroadcast(intent2);
					}else{
						if(chooseFileMessage != null){
							chooseFileMessage.onReceiveValue(null);
							chooseFileMessage = null;
							webviewCarmeaPath = null;
						}
						Intent intent2 = new Intent("webviewOnActivityResult");
						intent2.putExtra("result", "cancel");
						sendBroadcast(intent2);
					}
				}
			}else{
				if(chooseFileMessage != null){
					chooseFileMessage.onReceiveValue(null);
					chooseFileMessage = null;
					webviewCarmeaPath = null;
				}
				Intent intent2 = new Intent("webviewOnActivityResult");
				intent2.putExtra("result", "cancel");
				sendBroadcast(intent2);
			}
		}else if((requestCode==98 || requestCode==99 )&& resultCode == RESULT_CANCELED){
			if(chooseFileMessage != null){
				chooseFileMessage.onReceiveValue(null);
				chooseFileMessage = null;
			}
			//通知页面选择取消
			Intent intent2 = new Intent("webviewOnActivityResult");
			intent2.putExtra("result", "cancel");
			sendBroadcast(intent2);
		}
		//人脸识别回调
		else if(requestCode==21){
			if(resultCode == 0){
				String str = intent.getStringExtra("faceResult");
				EventManager.callBack(BaseActivity.this,"onFaceRecognitionSuccess" ,str ,"");
			}else{
				EventManager.callBack(BaseActivity.this,"onFaceRecognitionFailure" ,String.valueOf(resultCode) ,"");
			}
		}
		//文档打开回调
		else if (requestCode == 996) {
			if (intent != null) {
				int openFlag = intent.getIntExtra("fileStatus", -1);
				int pageCount = intent.getIntExtra("pageCount", -1);
				String path = intent.getStringExtra("filePath");
				if (openFlag == -1 || openFlag==3 ) {
					EventManager.callBack(BaseActivity.this,"onOpenYozoFailure" ,path ,"");
				} else if (openFlag == 0 || openFlag == 1 || openFlag ==2) {
					EventManager.callBack(BaseActivity.this,"onOpenYozoSuccess" ,path ,pageCount);
				}
			}
		}
	}
	
	public Map<String, IModel> getObjects() {
		return objects;
	}

	public EmpBridge getEmpBridge() {
		return empBridge;
	}

	public void setEmpBridge(EmpBridge empBridge) {
		this.empBridge = empBridge;
	}

	/**
	 * True when a process named like this package reports IMPORTANCE_FOREGROUND; a null process
	 * list counts as background.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * GlobalManager.isInBackground makes "1onForceground" fire once when the app comes back, not
	 * on every page resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mactivityGroup.dispatchResume();
		if(GlobalManager.isInBackground){
			GlobalManager.isInBackground=false;
			Log.d("app", "程序激活，进入前台");
			EventManager.callBack(BaseActivity.this, "1onForceground", "");
		}
		selfIsActivity = true;
		Intent intent = new Intent("activityEvent");
		intent.putExtra("eventType", "onResume");
		sendBroadcast(intent);
	}

	/**
	 * When no process of this package is in the foreground, script gets "1onBackground" and the
	 * global flag is set for the next onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mactivityGroup.dispatchStop();
		selfIsActivity = false;
		if(!isAppOnForeground()){
			Log.d("app", "程序切到后台");
			EventManager.callBack(BaseActivity.this, "1onBackground", "");
			GlobalManager.isInBackground= true;
		}
	}

	/**
	 * isFinishing lets the child manager know whether its children are finishing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mactivityGroup.dispatchPause(isFinishing());
		selfIsActivity = false;
		Intent intent = new Intent("activityEvent");
		intent.putExtra("eventType", "onPause");
		sendBroadcast(intent);
	}
	
	/**
	 * Message 1 reloads this page. Any other message carries a changed url in obj: when this page
	 * included it, each recorded parent is either this page, which is reloaded, or another url,
	 * which is broadcast through sendBroadRefresh.
	 */
	final class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Log.d("refresh", "刷新当前页面," + page);
				refresh(page,params);
			} else {
				Log.d("refresh", "不在当前页面，" + msg.obj);
				
				if(allUrls.contains(msg.obj)){
					if (parentUrls.containsKey(msg.obj)) {
						
						ArrayList<String> list = parentUrls.get(msg.obj);

						// page is cut at "/src" so it matches the parentUrl form stored by
						// saveIncludeFile. Example: parents [/src/a, /src/b] while on /src/a
						// reloads this page and broadcasts for /src/b when it is in allUrls.
						String currentUrl = page.substring(page.indexOf("/src"));
						for (int i = 0; i < list.size(); i++) {
							if (currentUrl.equals(list.get(i))) {
								refresh(page,params);
							} else {
								sendBroadRefresh(list.get(i));
							}
						}
					}else{
						sendBroadRefresh(msg.obj.toString());
					}
				}
			}
		}
	}
	
	
	/**
	 * 清理javascript环境的缓存代码.
	 */
	private void clearContextCache() {
		// Resets the script engine's global Emp tables, then recreates Emp.page and reloads
		// extension widgets.
		StringBuffer sb = new StringBuffer();
		sb.append("Emp.events = {};").append("Emp.objects = {};")
		.append("Emp.components = {};").append("Emp.formKeyValue = [];")
		.append("Emp.SlidePageId = [];").append("Emp.SlidePageIdOnMsgReceive =[];")
		.append("Emp.SlidePageSelectedIndex=0;").append("Emp.objectIndex = 0;")
		.append("Emp.DownLoadManager.downfiles = {};");
		javascriptEngine.evaluate(sb.toString());
		sb = new StringBuffer();
		// The default back handler: a registered "1onPressBackKey" returning false, or no handler
		// at all, goes back; returning true or any other value keeps the page.
		sb.append("Emp.page = new Emp.Page({").append("layout : 'VBox',")
				.append("width : Emp.ViewSize.FillParent,")
				.append("height : Emp.ViewSize.FillParent,")
				.append("hasNav : true,").append("tag : 'page'")
				.append("}); ")
				.append("Emp.page.addEvent('onPressBackKeySystem',function(){")
				.append("if(Emp.events['1onPressBackKey']) {")
				.append("var s = Emp.events['1onPressBackKey'].Function();")
				.append("if(s == true){").append("}")
				.append("if(s == false){")
				.append("Emp.page.goBack('{}');").append("}")
				.append("}else{").append("Emp.page.goBack('{}');")
				.append("}").append("});");
		javascriptEngine.evaluate(sb.toString());
		
		//清理扩展组件
		this.app.loadExtendWidget(javascriptEngine);
	}

	/**
	 * Event id 1 rebuilds the page by running onCreate again with the bundle stored at first
	 * creation.
	 */
	@Override
	public void finishEvent(int id, Object sender) {
		if(1 == id){
			onCreate(getStoredBundle());
		}
	}

	@Override
	public Bundle getStoredBundle() {
		// Null when the activity was created without saved state.
		return storedState;
	}
	
}
