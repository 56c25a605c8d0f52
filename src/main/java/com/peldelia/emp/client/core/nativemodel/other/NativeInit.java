/*
 * Runs startup tasks for the native layer and reports their results back to the page: the trust
 * channel, app and client update checks, the message service, and install and uninstall of apps.
 * Each long task runs on a new thread. It ends by posting a map with function, params and optional
 * data to NativeInitHelper, which turns the map into an event callback. install() and uninstall()
 * run on the caller's thread and return "true" or "false" directly.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 初始化模块 <br/>
 * 提供原生功能初始化和升级<br/>
 * 
 */

public class NativeInit extends BaseOtherNative{

	private static final long serialVersionUID = -2155155152902141124L;
	/**
	 * Created with Handler's no-argument form, so it is bound to the Looper of the thread that
	 * constructed this object. Every callback is delivered there, not on the worker threads.
	 */
	private NativeInitHelper handle;
	BaseActivity context;
	
	public NativeInit(BaseActivity context) {
		this.context = context;
		handle = new NativeInitHelper(this);
	}
	
	@Override
	public BaseActivity getContext() {
		return context;
	}

	/**
	 * 创建信任通道<br/>
	 * 回调函数：onSuccess：创建成功 onFailure：创建失败
	 */
	public void createSecurityChannel() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				boolean isCreate = SecurityMananger.createSecurityChannel();
				if (isCreate) {
					sendEndMsg("onSuccess", "[]");
				} else {
					sendEndMsg("onFailure", "[]");
				}
			}

		}.start();
	}

	/**
	 * 升级应用
	 * 提供应用升级逻辑。
	 */
	public void appUpdate() {
		final NativeInit init = this;
		new Thread() {
			@Override
			public void run() {
				super.run();
				// No callback is posted here; any reporting happens inside
				// AppUpdateManager.doUpdate, which receives this object.
				AppUpdateManager.doUpdate(init);
			}
		}.start();

	}

	/**
	 * 检测是否有可更新的客户端<br/>
	 * 回调函数：onSuccessHasUpdateClient / onFailureHasUpdateClient，<br/>
	 * 参数为是否有更新，有客户端信息时附带clientApps数组
	 */
	public void hasUpdatableClient(final String jsonString) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				HashMap<String, Object> map = new HashMap<String, Object>();
				String msg = "false";
				String onEndFunName = "onFailureHasUpdateClient";
				JSONArray jsonArray = null;
				org.json.JSONObject clientObject = null;
				JSONObject jsonObj = JSONObject.parseObject(jsonString);
				// getIntValue yields 0 for a missing timeout, so only a positive value overwrites
				// the static AppUpdateManager.updateAppTimeout. That value then stays in force for
				// later update calls.
				int tempTimeout=jsonObj.getIntValue("timeout");
				if(tempTimeout>0){
					AppUpdateManager.updateAppTimeout = tempTimeout;
				}
				String updateClient = AppUpdateManager.getUpdateClient();
				// Without update info, the failure callback is sent with params "false".
				if (updateClient != null && !"".equals(updateClient)) {
					try {
						jsonArray = new org.json.JSONObject(updateClient).getJSONArray("clientApps");
						if (jsonArray.length() > 0) {
							clientObject = jsonArray.getJSONObject(0);
						}
						if (clientObject != null) {
							String version = clientObject.getString("version");
							String curVersion = ConfigManager.getClientConfig().getClientversion();
							VersionStringComparator vsc = new VersionStringComparator();
							// Only a comparator result of exactly 1 sets "true". Any other result
							// leaves "false".
							if (vsc.compare(version, curVersion) == 1) {
								msg = "true";
							}

						}
						// Success is reported whenever the response parses, even if clientApps is
						// empty or the version is not newer. A JSON error keeps the failure name.
						onEndFunName = "onSuccessHasUpdateClient";
					} catch (JSONException e) {
						Log.d("updateApp", "更新应用发生错误");
					}
				}

				map.put("function", onEndFunName);
				map.put("params", msg);
				// data is attached only when a first client entry exists, and then it holds the
				// whole clientApps array.
				if (clientObject != null) {
					map.put("data", jsonArray.toString());
				}
				Message message = handle.obtainMessage(0, map);
				if (!handle.sendMessage(message)) {
					Log.e("NativeInit", "手机操作系检查客户端更新出现问题");
				}
			}

		}.start();
	}

	/**
	 * 是否有更新应用
	 * 提供检测当前已安装应用是否有可更新版本的应用信息。<br/>
	 * 回调函数：onSuccessHasUpdate / onFailureHasUpdate
	 */
	public void hasUpdatableApp(final String jsonString) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = JSONObject.parseObject(jsonString);
				int tempTimeout=jsonObj.getIntValue("timeout");
				if(tempTimeout>0){
					AppUpdateManager.updateAppTimeout = tempTimeout;
				}
				JSONArray array = AppUpdateManager.hasUpdatableApp();
				String onEndFunName = "onSuccessHasUpdate";
				String params = "";
				// A null result means the check itself failed. An empty array is a successful
				// check reported as "false".
				if (array == null) {
					onEndFunName = "onFailureHasUpdate";
				} else {
					params = array.length() > 0 ? "true" : "false";
				}
				map.put("function", onEndFunName);
				map.put("params", params);
				if (array != null) {
					map.put("data", array.toString());
				}
				Message message = handle.obtainMessage(0, map);
				if (!handle.sendMessage(message)) {
					Log.e("NativeInit", "手机操作系统推送消息失败");
				}
			}

		}.start();
	}

	/**
	 * 启动消息推送服务
	 * 启动完成后回调onSuccess
	 */
	public void startMsgService() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				MsgUtil.startMsgService(context);
				// onSuccess is posted once MsgUtil.startMsgService returns, and its outcome is not
				// checked.
				sendEndMsg("onSuccess", "[]");
			}
		}.start();
	}

	/**
	 * 发送结束回调函数
	 * @param onEndFunName
	 * @param params
	 */
	public void sendEndMsg(String onEndFunName, String params) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("function", onEndFunName);
		// Callers pass "[]", which is neither "true" nor "false", so NativeInitHelper forwards it
		// as the raw string.
		map.put("params", params);
		Message message = handle.obtainMessage(0, map);
		if (!handle.sendMessage(message)) {
			Log.e("NativeInit", "手机操作系统推送消息失败");
		}
	}

	/**
	 * 安装应用
	 * 安装应用信息。
	 * @param appName 应用名称
	 * @return
	 * 返回值为 "true" 为安装成功，否则为失败
	 */
	public String install(String appName){
		// The name is resolved to a resource path first, and the installer's boolean result is
		// mapped to the strings "true" and "false".
		String appPath = ResourceManager.getResourcePathFormRes(appName);
		boolean success =  AppInstallManager.installApp(appPath);
		if (success) {
			return "true";
		}else {
			return "false";
		}
	}
	
	/**
	 * 卸载应用
	 * 卸载应用信息。
	 * @param appName 应用名称
	 * @return
	 * 返回值为 "true"为卸载成功，否则为失败
	 * 
	 */
	public String uninstall(String appName){
		String instAppDir = ResourceManager.getInstAppDir();
		// The name is appended directly to the install directory. isInsideDir then rejects any
		// result that does not resolve strictly below that directory.
		String appPath = instAppDir+appName;
		try {
			if (!isInsideDir(instAppDir, appPath)) {
				return "false";
			}
			// An IOException from the path check, or from anything later in the block that throws
			// one, ends in "false" after the stack trace is printed.
			FileUtil.deleteFile(appPath);
			ConfigManager.removeAppConfig(appName);
			return "true";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "false";
	}

	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		// Both paths are made canonical, which resolves .. segments and links, and are then
		// compared as prefixes with a trailing separator. With base /x/apps, ../etc resolves to
		// /x/etc and is rejected. /x/apps2 is rejected because /x/apps/ is not its prefix. An
		// empty name resolves to /x/apps itself and is also rejected.
		String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
