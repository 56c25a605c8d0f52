/*
 * Drives the listener-based app update flow. getUpdateAppList sends the local app versions to
 * /mobile/appList through Channel and leaves the reply to AppListProcessor. downVersion and
 * downPatch download an app's version and patch packages with DownFile. Progress goes to the
 * ProgressListener on a scale of 4: step 0 is the version download, 2 the patch download and 4
 * completion. When an app has no version URL, downVersion moves straight to downPatch. A
 * DownVersionProcess or DownPatchProcess receives the downloaded file.
 */
package com.peldelia.emp.client.application.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.installer.DownPatchProcess;
import com.peldelia.emp.client.application.update.installer.DownVersionProcess;
import com.peldelia.emp.client.application.update.list.AppListProcessor;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.progress.ListenerResponser;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.util.Collection;
import java.util.Iterator;

public class Updater    {

	/**
	 * Starts the update check asynchronously. Errors raised while building the request are
	 * reported through the listener rather than thrown.
	 */
	public static void getUpdateAppList(final ProgressListener listener, final Constants.UPDATE_TIGGER tigger) {
		final BaseActivity context = listener.getContext();
		// For INIT, the listener gets a responder that only logs; index counts completed updates
		// from 1. For PORTAL, the listener's existing responder is kept.
		if(Constants.UPDATE_TIGGER.INIT.equals(tigger)) {
			listener.setResponser(new ListenerResponser(listener) {
				int index = 1;
				@Override
				public void onProcess(Object o) {
					Log.d("getUpdateAppList", listener.getInfo() );
				}
				@Override
				public void onComplete(Object o) {
					Log.d("InitListener", "第"+index+"更新完成");
					index++;
				}
				@Override
				public void onFailure(Object o) {
					Log.e("InitListener", listener.getErrCode()+":"+listener.getInfo());
				}
			}) ;
		} else if(Constants.UPDATE_TIGGER.PORTAL.equals(tigger)) {
		} 

		try {
			Collection<AppConfig> values = ConfigManager.getAppConfigs().values();
			Iterator<AppConfig> it = values.iterator();
			JSONArray jsonArray = new JSONArray();
			while (it.hasNext()) {
				JSONObject jsonObject = new JSONObject();
				AppConfig next = it.next();
				jsonObject.put("appId", next.getAppId());
				jsonObject.put("version", next.getAppVersion());
				jsonObject.put("patch", next.getPatchVersion());

				jsonObject.put("updateTime", next.getUpdateTime());
				jsonObject.put("patchUpdateTime", next.getPatchUpdateTime());
				// Each entry carries the same fields as in AppUpdateManager.getUpdateAppList,
				// built with fastjson instead of org.json.
				jsonArray.add(jsonObject);
			}
			JSONObject json = new JSONObject();
			json.put("funcId", "getUpdateAppList");
			json.put("clientApps", jsonArray);

			PostParams postParam = PostParams.create();
			postParam.addParams("data", JsonUtil.toOneLineString(json));
			// The reply is handled by AppListProcessor, which gets the same trigger, context and
			// listener.
			Channel.appPost("/mobile/appList", postParam, context, new AppListProcessor(tigger, context, listener));
		} catch (JSONException e) {
			// fastjson's JSONException is unchecked and is caught before the general case; failure
			// code 9998 means message handling and 9999 means anything else.
			listener.pushFailure("9998", "报文处理错误", null);
			return;
		} catch (Throwable e) {
			listener.pushFailure("9999", "系统处理异常", null);
			return;
		}
	}

	/**
	 * Fails the listener with a "client must be upgraded" message when canUpdate rejects the app;
	 * otherwise it sets up a 4-step progress scale before starting any download.
	 */
	public static void downVersion(final BaseActivity activity, final JSONObject appInfo, final ProgressListener listener) throws EmpException {
		try {
			// 判断应用运行环境是否可以更新
			if (canUpdate(appInfo) == false) {
				String msg = "当前应用安装需要更新客户端版本，请升级最新的客户端程序。";
				listener.pushFailure(msg, null);
				return;
			}
			listener.setScale(true);
			listener.setTotal(4);
			String versionUrl = appInfo.getString("versionUrl");
			if (!Tools.isStrEmpty(versionUrl)) {
				listener.pushProcess(0, "正在下载版本程序", null);
				String updateDir = ResourceManager.getUpdateDir();
				FileUtil.creatDir(updateDir);
				// The path is updateDir + appId + version with no separator, the same layout
				// AppUpdateManager uses.
				String filePath = updateDir + appInfo.getString("appId") + appInfo.getString("version");
				DownVersionProcess process = new DownVersionProcess(activity, appInfo, listener);
				new DownFile(activity, versionUrl, filePath, process).start();
			} else {
				// Without a version URL, the progress jumps to the patch step. canUpdate is
				// checked again there.
				Updater.downPatch(activity, appInfo, listener);
			}
		} catch (Exception e) {
			// Any exception, including fastjson errors, is wrapped in an EmpException with an
			// empty code.
			throw new EmpException("", "应用更新失败", e);
		}
		
	}

	/**
	 * Downloads the patch at progress step 2, or, when there is no patch URL, marks the update
	 * complete at step 4.
	 */
	public static void downPatch(BaseActivity activity, final JSONObject appInfo, final ProgressListener listener) throws EmpException {
		try {
			// 判断应用运行环境是否可以更新
			if (canUpdate(appInfo) == false) {
				String msg = "当前应用安装需要更新客户端版本，请升级最新的客户端程序。";
				listener.pushFailure( msg, null);
				return;
			}
			String patchUrl = appInfo.getString("patchUrl");
			String appId = appInfo.getString("appId");
			if (!Tools.isStrEmpty(patchUrl)) {
				listener.pushProcess(2, "正在下载补丁程序", null);
				String updateDir = ResourceManager.getUpdateDir();
				FileUtil.creatDir(updateDir);
				String filePath = updateDir + appId + appInfo.getString("patch");
				DownPatchProcess process = new DownPatchProcess(activity, appInfo, listener);
				new DownFile(activity, patchUrl, filePath, process).start();
			} else {
				listener.pushProcess(4, "应用更新完成", null);
				// With nothing to download, completion is signalled at once through the listener's
				// message code 1150.
				listener.sendAndroidMsg(1150);
			}
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * 判断是否可以更新，如果当前客户端版本低于最低版本，则不能进行更新。
	 * 
	 * @throws JSONException
	 */
	private static boolean canUpdate(JSONObject newAppConfig) throws JSONException {
		// Same rule as AppUpdateManager.canUpdate: the update is refused only when the comparator
		// returns exactly 1. Here fastjson returns null for a missing key instead of throwing.
		String lowestVersion = newAppConfig.getString("clientLowestVersion");
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		if (clientConfig == null) {
			// 未加载客户端配置，则不判断
			return true;
		}
		String oldClientVersion = clientConfig.getClientversion();
		if (Tools.isStrEmpty(oldClientVersion)) {
			return true;
		}
		return (new VersionStringComparator().compare(lowestVersion, oldClientVersion) != 1);
	}

}
