/*
 * Exposes native operations to the JavaScript layer of a page hosted in a BaseActivity: creating
 * UI models and native objects, page navigation, timers, config reads and writes, logging,
 * dialogs, toasts and script inclusion. Most methods parse a JSON string passed down from script
 * and hand the fields to the activity or to static managers. fireMsgMethod, fireBridgeMethod and
 * fireStaticMethod dispatch by reflection on the name in the JSON "method" key, passing the
 * "value" object when it is present. Interval tasks are kept by script id so they can be stopped
 * later, while pause answers through a Handler that calls EventManager.callBack. The constructor
 * registers the bridge on its activity and release undoes that.
 */
package com.peldelia.emp.client.core.component;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 供js层调用的桥接方法
 */
public class EmpBridge {

	/**
	 * The hosting activity; release sets it to null, so methods that use it must not be called
	 * after release.
	 */
	BaseActivity context;
	final private static int TIMER = 1;
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the bridge, so the script callback runs there and not on the sleeping MyThread. Example:
	 * pause with id 7 posts obj 7, and the script receives the event "setTimeout7" with "[]".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TIMER) {
				EventManager.callBack(context, "setTimeout" + msg.obj, "[]");
			}
		};
	};
	Map<String, BaseBridge> bridges;
	/**
	 * Running interval tasks keyed by the id given from script; setInterval with an id already
	 * present overwrites the entry.
	 */
	Map<String, TimerTask> timerTasks;

	public EmpBridge(BaseActivity ctx) {
		context = ctx;
		bridges = new HashMap<String, BaseBridge>();
		timerTasks = new HashMap<String, TimerTask>();
		// Lets the activity reach this bridge; release clears it again.
		context.setEmpBridge(this);
	}

	public void release() {
		context.setEmpBridge(null);
		context = null;
	}

	/**
	 * 创建一个模型
	 * 
	 * @param params
	 *            初始化的json
	 * @return 返回模型的id
	 */
	public String createUIModel(String params) {
		try {
			// fastjson's JSONException is unchecked; a parse failure is printed and rethrown as a
			// RuntimeException whose message says the JSON from js is wrong.
			JSONObject jsonParams = JSONObject.parseObject(params);
			return context.createUIModel(jsonParams).getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}

	}

	/**
	 * 创建一个原生对象
	 * 
	 * @param params
	 *            初始化的json
	 * @return 返回对象的id
	 */
	public String createNativeObject(String params) {
		try {
			JSONObject jsonParams = JSONObject.parseObject(params);
			return context.createNativeObject(jsonParams).getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}

	}

	/**
	 * 
	 * 调用模型方法
	 * 
	 * @param modelId
	 *            模型在js层的ID
	 * @param js
	 *            方法名及参数
	 * @return
	 */
	public String fireModelMethod(String modelId, String js) {
		String result = context.fireModelMethod(modelId, js);
		return result;
	}

	/**
	 * 
	 * 执行模块方法
	 * 
	 * @param moduleName
	 * @param js
	 * @return
	 */
	public String fireMsgMethod(String moduleName, String js) {
		try {
			JSONObject p = JSONObject.parseObject(js);
			String methodName = p.getString("method");
			// moduleName must be a fully qualified class name that has a static field "instance";
			// Field.get ignores its argument for a static field. With "value" the target must take
			// (JSONObject, BaseActivity), without it only (BaseActivity).
			Class cls = Class.forName(moduleName);
			if (p.containsKey("value")) {
				// getString serializes the value and parseObject reads it back, so "value" must
				// hold a JSON object.
				JSONObject param = JSONObject.parseObject(p.getString("value"));
				Object obj = cls.getDeclaredField("instance").get(cls);
				Method m = cls.getMethod(methodName, JSONObject.class,
						BaseActivity.class);
				Object val = m.invoke(obj, param, context);
				// A non-null result is returned through toString; a void method or a null result
				// gives null.
				if (val != null) {
					return val.toString();
				}
				return null;
			} else {
				Object obj = cls.getDeclaredField("instance").get(cls);
				Method m = cls.getMethod(methodName, BaseActivity.class);
				Object val = m.invoke(obj, context);
				if (val != null) {
					return val.toString();
				}
				return null;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回操作
	 */
	public void goBack(String obj) {
		try {
			JSONObject p = JSONObject.parseObject(obj);
			String url = JsonUtil.getString(p, "url");
			String params = JsonUtil.getString(p, "params");
			String anim = JsonUtil.getString(p, "animation");
			boolean paramIsObject = JsonUtil.getBoolean(p, "paramIsObject");

			// A missing or empty "animation" defaults to "slideright".
			if (Tools.isStrEmpty(anim)) {
				anim = "slideright";
			}
			context.goBack(url, params, anim, paramIsObject);
		} catch (Exception e) {
			// Any failure, including unparseable input, falls back to the three-argument goBack
			// with an empty url.
			context.goBack("", "slideright", false);
		}

	}

	/**
	 * 转向指定页面
	 */
	public void goTo(String page) {

		// Unlike goBack, a parse failure here propagates to the caller.
		JSONObject p = JSONObject.parseObject(page);
		String url = p.getString("url");
		// Records the url exactly as sent from script, before the resource path conversion below.
		GlobalManager.currUrl = url;
		String params = p.getString("params");
		boolean destroy = JsonUtil.getBoolean(p, "isDestroySelf");
		boolean isHideBar = JsonUtil.getBoolean(p, "immersiveStatusBar");
		String animation = JsonUtil.getString(p, "animation");
		if (Tools.isStrEmpty(animation)) {
			animation = "slideleft";
		}
		String orientation = JsonUtil.getString(p, "orientation");
		// The url is first resolved against the src resource directory, then passed through
		// convertHtmlFileName; a missing "params" becomes "{}".
		url = ResourceManager.getResourcePathFromSrc(url);
		url = ResourceManager.convertHtmlFileName(url);
		if (params == null) {
			params = "{}";
		}
		boolean paramIsObject = JsonUtil.getBoolean(p, "paramIsObject");
		context.goTo(url, params, destroy, animation, orientation,
				paramIsObject, isHideBar);
	}

	/**
	 * 获取当前页的上传值
	 * 
	 * @return
	 */
	public String getParams() {
		return context.getParams_2();
	}

	public String getAllApps() {
		HashMap<String, AppConfig> app = ConfigManager.getAppConfigs();

		Object[] keys = app.keySet().toArray();

		// The keys are app id Strings, so sorting yields the apps in natural string order
		// regardless of HashMap order.
		Arrays.sort(keys);

		JSONArray appList = new JSONArray();

		for (Object key : keys) {

			AppConfig appconfig = app.get(key);
			String icon, appId;
			JSONObject appjson = JsonUtil.toJSON(appconfig);
			icon = appconfig.getIcon();
			// Only a non-empty icon is replaced, by its resource path resolved for that app id;
			// otherwise the serialized value stays.
			if (!Tools.isStrEmpty(icon)) {
				appId = appconfig.getAppId();
				icon = ResourceManager.getResourcePathFormRes(appId, icon);
				appjson.put("icon", icon);
			}
			appList.add(appjson);
			appjson = JsonUtil.toJSON(appconfig);
		}

		return appList.toString();
	}

	/**
	 * 获取下载目录
	 * 
	 * @return
	 */
	public String getAppDocPath() {
		return ResourceManager.getDocDir();
	}

	public void deleteDownFile(String url) {
		DownFileManagerBridge.getInstance(context).deleteDownFile(url);
	}

	public void pauseDownFile(String url) {
		DownFileManagerBridge.getInstance(context).pauseDonwFile(url);
	}

	public void reStartDownFile(String url, String d) {
		DownFileManagerBridge.getInstance(context).reStartDownFile(url, d);
	}

	/**
	 * 启动定时器
	 * 
	 * @param id
	 * @param time
	 */
	public String setInterval(String id, String time) {
		TimerTask task = new TimerTask(context);
		task.setModelId(id);
		// Integer.parseInt throws NumberFormatException when time is not a decimal integer, and
		// then nothing is stored.
		task.start(1000, Integer.parseInt(time));
		timerTasks.put(id, task);
		return task.toString();
	}

	/**
	 * 清除定时器
	 * 
	 * @param id
	 */
	public void clearInterval(String id) {
		TimerTask task = timerTasks.get(id);
		// An unknown id is ignored.
		if (task == null) {
			return;
		}
		task.stop();
		timerTasks.remove(id);
	}

	/**
	 * 清除所有定时器
	 */
	public void clearAllInterval() {
		// Tasks are stopped while iterating and the map is cleared only afterwards, so the key set
		// is not changed during the loop.
		for (String id : timerTasks.keySet()) {
			TimerTask task = timerTasks.get(id);
			if (task == null) {
				continue;
			}
			task.stop();
		}
		timerTasks.clear();
	}

	/**
	 * 必须单独开线程使用
	 * 
	 * @param page
	 */
	public void pause(String page) {
		JSONObject p = JSONObject.parseObject(page);
		String _time = JsonUtil.getJsonString(p, "time");
		String _id = JsonUtil.getJsonString(p, "id");
		// MyThread takes time first and id second; both must parse as int. Example:
		// {"time":"500","id":"3"} sleeps 500 ms, then the script gets "setTimeout3".
		new MyThread(Integer.parseInt(_time), Integer.parseInt(_id)).start();
	}

	/**
	 * 获取当前应用配置
	 * 
	 * @return
	 */
	public String getCurrentAppConfig() {
		AppConfig app = ConfigManager.getAppConfig(AppManager
				.getCurrentAppId());
		if (app == null) {
			// With no config for the current app id the script receives an empty JSON object.
			return "{}";
		} else {
			return JsonUtil.toJSON(app).toJSONString();
		}
	}

	/**
	 * 保存client配置
	 * 
	 * @param page
	 */
	public void saveClientConfig(String page) {
		ClientConfig config = ConfigManager.getClientConfig();
		try {
			JSONObject p = JSONObject.parseObject(page);
			// Copies into each field declared directly on ClientConfig the string value of the
			// JSON key with the same name; absent keys and the literal "null" leave the field
			// unchanged.
			Field[] field = config.getClass().getDeclaredFields();
			for (int i = 0; i < field.length; i++) {
				field[i].setAccessible(true);
				// 按属性名取值
				String vlue = p.getString("" + field[i].getName());
				if (vlue != null && !"null".equals(vlue)) {
					// Setting a String into a field of another type throws
					// IllegalArgumentException, which is caught; the remaining fields and the save
					// are then skipped.
					field[i].set(config, vlue);
				}
			}
			ConfigManager.saveClientConfig(config);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取client配置
	 * 
	 * @return
	 */
	public String getClientConfig() {
		ClientConfig app = ConfigManager.getClientConfig();
		if (app == null) {
			return "{}";
		} else {
			return JsonUtil.toJSON(app).toJSONString();
		}
	}

	/**
	 * 提示窗口
	 * 
	 * @param msg
	 *            显示信息
	 */
	public void alert(String msg) {

		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.btn_star)
				.setTitle("message")
				.setMessage(msg)
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 日志打印
	 * 
	 * @param msg
	 */
	public void log(String msg) {

		Log.i("emp", msg);

	}

	/**
	 * 日志打印
	 * 
	 * @param msg
	 */
	public void log(String fileName, String msg) {
		Log.i(fileName, msg);

	}

	/**
	 * emp 的错误日志打印
	 * 
	 * @param msg
	 */
	public void logE(String msg) {

		Log.e("emp", msg);

	}

	/**
	 * 用于打开安装的其他app
	 * 
	 * @param packageName
	 * @param className
	 */
	public void openInstalledApp(String packageName, String className) {
		context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Launches an explicit component; Android throws ActivityNotFoundException when that
		// package or class is not installed.
		mainIntent.setComponent(new ComponentName(packageName, className));
		context.startActivity(mainIntent);

	}

	public void timestamp(String msg) {
		DebugLog.timestamp(msg);
	}

	public org.json.JSONObject debug(String js) {
		return context.debug(js);
	}

	public String getAppPackageName() {
		return context.getPackageName();
	}

	public void setCurrentAppId(String appId) {
		AppManager.setCurrentAppId(appId);
		AppManager.adapte(appId);
	}

	public void setCurrentSkinId(String skinId) {
		AppManager.setCurrentSkinId(skinId);
	}

	public String getCurrentAppId() {

		return AppManager.getCurrentAppId();
	}

	public String getContextValue(String key) {
		String value = ContextManager.getAppContext(AppManager
				.getCurrentAppId()).get(key);
		// A missing key reads as an empty string, never null.
		if (value == null) {
			value = "";
		}
		return value;
	}

	public void setContextValue(String key, String value) {
		ContextManager.getAppContext(AppManager
				.getCurrentAppId()).set(key, value);
	}

	/**
	 * 直接调用桥接对象方法
	 * 
	 * @param bridgeName
	 *            类名（rpc、file等）
	 * @param js
	 *            方法名及参数
	 * 
	 * @return 返回值
	 */
	public String fireBridgeMethod(String bridgeName, String js) {
		// Looks up the bridge object by name; the method is then chosen on its runtime class.
		BaseBridge bridge = EmpBridgeManager.getBridge(context, bridgeName);
		try {
			JSONObject p = JSONObject.parseObject(js);
			String methodName = p.getString("method");
			JSONObject params = new JSONObject();
			// A missing "value" and an empty object both lead to the no-argument overload, so a
			// method taking a JSONObject is only reached with a non-empty value.
			if (p.containsKey("value")) {
				params = p.getJSONObject("value");
			}
			String result = "";
			if (!params.isEmpty()) {
				Class cla = bridge.getClass();
				Method method = cla.getMethod(methodName, JSONObject.class);
				if (method != null) {
					// The cast requires a String result; a void method yields null, and any other
					// type throws ClassCastException, caught below.
					result = (String) method.invoke(bridge, params);
				}
				Log.d("invokeMethod", "class:" + cla.getName() + ",method:"
						+ methodName + ",params:" + params);
				return result;
			} else {
				Log4j.debug("baseauth", "无参数");
				Class cla = bridge.getClass();
				Method method = cla.getMethod(methodName);
				if (method != null) {
					result = (String) method.invoke(bridge);
				}
				Log.d("invokeMethod", "class:" + cla.getName() + ",method:"
						+ methodName + ",params:" + params);
				return result;
			}

		} catch (Throwable e) {
			// Every error, including reflective lookup and any exception thrown by the target,
			// becomes a failure result JSON string instead of propagating.
			Log.e("invokeMethod", "invokeBridgeMethod occur error!", e);
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}

	public String fireStaticMethod(String modelName, String js) {
		try {
			Log.d("invokeMethod", "class:" + modelName + ",params:" + js);
			JSONObject p = JSONObject.parseObject(js);
			String methodName = p.getString("method");
			JSONObject params = null;
			// Without "value" the target still must accept a JSONObject and receives null.
			if (p.containsKey("value")) {
				params = p.getJSONObject("value");
			}
			String result = "";
			Class cla = Class.forName(modelName);
			Method method = cla.getMethod(methodName, JSONObject.class);
			if (method != null) {
				// The receiver argument is ignored for a static method; an instance method fails
				// here and turns into a failure result.
				result = (String) method.invoke(cla, params);
			}
			Log.d("invokeMethod", "class:" + modelName + ",method:" + methodName
					+ ",params:" + params);
			return result;
		} catch (Throwable e) {
			Log.e("invokeMethod", "invokeStaticMethod occur error!", e);
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}

	public void createPage(String js) {
		DebugLog.timestamp("start excute java code");
		Log.d("", "page string size:" + js.length());
		// Parsing runs outside the try, so malformed page JSON propagates unwrapped; only a
		// JSONException from createPageOnStart is rethrown with the message.
		JSONObject p = JSONObject.parseObject(js);
		DebugLog.timestamp("end jsonstr to obj code");
		try {
			context.createPageOnStart(p);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	/**
	 * 提示窗口
	 * 
	 * @param msg
	 *            显示信息
	 */
	public void toast(String msg) {
		Log4j.debug("toast" + msg);
		// Text beginning with "$M.values" is a key resolved to the current app's language string
		// before display.
		if (msg != null && msg.startsWith("$M.values")) {
			msg = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(),
					msg);
		}
		Toast.makeText(context, msg, 2000).show();
	}

	/**
	 * 包含js文件
	 * 
	 * @param path
	 */
	public void includeJs(String path) {
		FileInputStream is = null;
		try {
			try {
				is = new FileInputStream(new File(
						ResourceManager.getResourcePathFromSrc(path)));
				context.getJavascriptEngine().evaluate(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					// Closing happens in finally; the outer catch exists only for the IOException
					// that close can throw.
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 包含页面文件，读取后在渲染标记之间执行
	 * 
	 * @param path
	 */
	public void includeFile(String path) {
		// Records the page-relative path, prefixed with "/src", on the activity before the path is
		// resolved to a file.
		context.saveIncludeFile("/src"
				+ ResourceManager.convertHtmlFileName(path));
		path = ResourceManager.convertHtmlFileName(ResourceManager
				.getResourcePathFromSrc(path));
		if (!FileUtil.isFileExist(path)) {
			// When no file exists at the resolved path, the asset path is read instead.
			path = ResourceManager.convertToAssetPath(path);
		}
		Log.d("file", "include文件路径：" + path);
		StringBuffer sb = new StringBuffer();
		// The included code runs with Emp.page.isRender set true and ends by setting it false.
		sb.append("Emp.page.isRender=true;");
		sb.append(new String(FileUtil.read(path)));
		sb.append(";Emp.page.isRender=false;");
		String script = sb.toString();
		int indexOf = script.indexOf("$M.includeFile");
		// A nested include ends by setting the flag false, so every Emp.page.render() in such
		// content is preceded by setting it true again.
		if (indexOf != -1) {
			script = script.replace("Emp.page.render()",
					"Emp.page.isRender=true;Emp.page.render()");
		}
		context.getJavascriptEngine().evaluate(script);
	}

	// 延时后发送定时消息的线程
	private class MyThread extends Thread {
		private int id, time;

		public MyThread(int time, int id) {
			this.time = time;
			this.id = id;
		}

		public void run() {
			super.run();
			try {
				// An interruption is printed and the message is still sent, only sooner.
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = TIMER;
			// The int id is boxed to Integer, and the handler appends it to "setTimeout" to form
			// the event name.
			message.obj = id;
			mHandler.sendMessage(message);
		}
	}

}
