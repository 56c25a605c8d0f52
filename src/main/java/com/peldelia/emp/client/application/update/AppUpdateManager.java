package com.peldelia.emp.client.application.update;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.MD5Util;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {
	/**
	 * Timeout given to the HTTP client by getUpdateClient and getUpdateAppList; it is public and
	 * mutable, so a new value affects every later request.
	 */
	public static int updateAppTimeout = 10;

	/**
	 * 得到客户端更新信息
	 */
	public static String getUpdateClient() {
		// Posts {"type":"android"} to appUrl + "/mobile/clientUpdate" and returns the raw response
		// text, or null if anything throws.
		try {
			JSONObject json = new JSONObject();
			json.put("type", "android");

			PostParams postParam = PostParams.create();
			postParam.addParams("data", JsonUtil.toOneLineString(json));

			// The body actually sent is this string: "data=" followed by the single-line JSON.
			StringBuffer postParamStr = new StringBuffer("data=").append(JsonUtil.toOneLineString(json));

			IHttpClient httpClient = HttpClientFactory.getHttpClient();

			String postProcesserURL = ConfigManager.getClientConfig().getAppUrl() + "/mobile/clientUpdate";

			httpClient.setRequestURL(postProcesserURL);
			httpClient.setTimeout(updateAppTimeout);

			// 发送数据
			httpClient.send(postParamStr.toString(), "UTF8");
			// The response is read from the client's buffered output and decoded as UTF-8 before
			// logging.
			String respondMsg = httpClient.getOutputStream().toString("utf-8");
			// 添加日志
			StringBuffer logInfo = new StringBuffer("recived:").append(respondMsg);
			Log.d("httpClient", logInfo.toString());
			return respondMsg;
		} catch (JSONException e) {
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 得到更新清单
	 */
	public static String getUpdateAppList() {
		// Builds one JSON entry per local AppConfig (appId, version, patch and both update times)
		// so the server can decide what each app needs.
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
				jsonArray.put(jsonObject);
			}
			JSONObject json = new JSONObject();
			json.put("funcId", "getUpdateAppList");
			json.put("clientApps", jsonArray);

			PostParams postParam = PostParams.create();
			postParam.addParams("data", JsonUtil.toOneLineString(json));

			StringBuffer postParamStr = new StringBuffer("data=").append(JsonUtil.toOneLineString(json));

			IHttpClient httpClient = HttpClientFactory.getHttpClient();

			String postProcesserURL = ConfigManager.getClientConfig().getAppUrl() + "/mobile/appList";

			httpClient.setRequestURL(postProcesserURL);
			httpClient.setTimeout(updateAppTimeout);

			// 发送数据
			httpClient.send(postParamStr.toString(), "UTF8");
			// The raw reply is returned unparsed; hasUpdatableApp and doUpdate expect an object
			// holding a "clientApps" array.
			String respondMsg = httpClient.getOutputStream().toString("utf-8");
			// 添加日志
			StringBuffer logInfo = new StringBuffer("recived:").append(respondMsg);
			Log.d("httpClient", logInfo.toString());
			return respondMsg;
		} catch (JSONException e) {
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A null result means the request or JSON building failed, and both callers then treat it
		// as "nothing to update".
		return null;
	}

	/**
	 * 下载更新文件
	 * 
	 * @throws IOException
	 */
	public static void downFile(String url, File file) throws IOException {
		// commons-io copies the whole URL into the file on the calling thread, creating parent
		// directories and overwriting an existing file.
		FileUtils.copyURLToFile(new URL(url), file);
	}

	/**
	 * 是否有可以更新的应用
	 */
	public static JSONArray hasUpdatableApp() {
		// Returns the server entries for apps that exist locally, or null when the request failed,
		// the reply could not be parsed or nothing matched.
		String appUpdateList = AppUpdateManager.getUpdateAppList();
		if (appUpdateList == null || "".equals(appUpdateList)) {
			return null;
		}

		JSONArray updateApps = new JSONArray();
		try {
			// Invalid JSON or a missing "clientApps" key throws JSONException and leads to the
			// null return below.
			JSONArray clientApps = new JSONObject(appUpdateList).getJSONArray("clientApps");
			Collection<AppConfig> values = ConfigManager.getAppConfigs().values();

			// 匹配本地已有的应用
			for (int i = 0; i < clientApps.length(); i++) {
				JSONObject jsonObject = clientApps.getJSONObject(i);
				Iterator<AppConfig> it = values.iterator();
				while (it.hasNext()) {
					AppConfig next = it.next();
					// An entry missing "appId" throws here. An entry is added once for every local
					// config with an equal id, and entries for apps not installed locally are
					// dropped.
					if (jsonObject.get("appId").equals(next.getAppId())) {
						updateApps.put(jsonObject);
					}
				}
			}

		} catch (JSONException e) {
			StringBuffer logInfo = new StringBuffer("更新应用发生错误");
			Log.d("updateApp", logInfo.toString());
			return null;
		}
		// Empty results are turned into null, so callers only need a null check.
		if (updateApps.length() == 0) {
			return null;
		} else {
			return updateApps;
		}
	}

	/**
	 * 执行应用更新
	 */
	public static void doUpdate(final NativeInit init) {
		// Repeats the matching done by hasUpdatableApp, then updates each matched app in order.
		String appUpdateList = AppUpdateManager.getUpdateAppList();
		if (appUpdateList == null || "".equals(appUpdateList)) {
			return;
		}

		JSONArray updateApps = new JSONArray();
		try {
			JSONArray clientApps = new JSONObject(appUpdateList).getJSONArray("clientApps");
			Collection<AppConfig> values = ConfigManager.getAppConfigs().values();

			// 匹配本地已有的应用
			for (int i = 0; i < clientApps.length(); i++) {
				JSONObject jsonObject = clientApps.getJSONObject(i);
				Iterator<AppConfig> it = values.iterator();
				while (it.hasNext()) {
					AppConfig next = it.next();
					if (jsonObject.get("appId").equals(next.getAppId())) {
						updateApps.put(jsonObject);
					}
				}
			}

		} catch (JSONException e) {
			StringBuffer logInfo = new StringBuffer("更新应用发生错误");
			Log.e("updateApp", logInfo.toString());
			return;
		}

		int len = updateApps.length();
		// 依次更新应用
		for (int i = 0; i < len; i++) {
			try {
				JSONObject jsonObject = updateApps.getJSONObject(i);
				try {
					// 判断应用运行环境是否可以更新
					if (canUpdate(jsonObject) == false) {
						return;
					}
					// The version step runs before the patch step. Each step does nothing when its
					// own URL field is empty.
					updateAppVersion(jsonObject, init);
					updateAppPatch(jsonObject, init);
				} catch (Throwable e) {
					StringBuffer logInfo = null;
					try {
						logInfo = new StringBuffer("更新应用失败，应用ID:").append(jsonObject.getString("appId"));
						Log.e("updateApp", logInfo.toString());
					} catch (JSONException e1) {
					}
				}

			} catch (JSONException e) {
				StringBuffer logInfo = new StringBuffer("解析应用更新列表发生错误");
				Log.e("updateApp", logInfo.toString());
			}
		}
	}

	/**
	 * Returns false only when the entry carries a non-empty "zipPackageMD5" that differs from the
	 * file's digest. In that case it first fires the given callback with "[]".
	 */
	private static boolean validateMD5(final JSONObject appInfo, String fileName, String callback, BaseActivity context) {
		String zipPackageMD5 = null;
		try {
			zipPackageMD5 = appInfo.getString("zipPackageMD5");
		} catch (JSONException e) {
			// An entry without the key skips verification and counts as valid.
			return true;
		}
		if (!Tools.isStrEmpty(zipPackageMD5)) {
			String md5 = MD5Util.getMD5(new File(fileName));
			// Plain string equality, so the server value must match MD5Util's output exactly,
			// including letter case.
			if (!zipPackageMD5.equals(md5)) {
				EventManager.callBack(context, callback, "[]");
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新应用版本
	 * 
	 * @throws Throwable
	 */
	public static void updateAppVersion(final JSONObject appInfo, final NativeInit init) throws Throwable {
		// A missing "versionUrl" throws here, and in doUpdate that is caught and logged as a
		// failed update for this app.
		final String versionUrl = appInfo.getString("versionUrl");
		if (!Tools.isStrEmpty(versionUrl)) {
			String updateDir = ResourceManager.getUpdateDir();
			FileUtil.creatDir(updateDir);

			// No separator is added: appId "a1" with version "2.0" gives updateDir + "a12.0", and
			// the patch step uses the same scheme with the patch number.
			final String fileName = updateDir + appInfo.getString("appId") + appInfo.getString("version");

			// 判断是否是http地址
			if (versionUrl.startsWith("http://")) {
				try {
					StringBuffer logInfo = new StringBuffer("保存应用文件:").append(fileName);
					Log.d("updateApp", logInfo.toString());

					downFile(versionUrl, new File(fileName));

					logInfo = new StringBuffer("保存应用文件成功");
					Log.d("updateApp", logInfo.toString());

					// 校验文件
					if (!validateMD5(appInfo, fileName, init.getModelId() + "onFailure", init.getContext())) {
						return;
					}

					// 安装应用
					AppInstallManager.installApp(appInfo.getString("appId"), fileName);

					// 执行回调
					EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess", "");

				} catch (Throwable e) {
					StringBuffer logInfo = new StringBuffer("下载文件").append(versionUrl).append("发生错误");
					Log.e("updateApp", logInfo.toString(), e);
				}
			} else {
				// In this branch, checking and installing happen inside the DownFile callbacks
				// rather than in this method.
				DownFile downFile = new DownFile(init.getContext(), versionUrl, fileName, new DownFileProcess() {
					@Override
					public void onSuccess(File file) {
						StringBuffer logInfo = new StringBuffer("保存应用文件成功");
						Log.d("updateApp", logInfo.toString());

						// 校验文件
						try {
							// Only a failed MD5 check returns before the success callback; a
							// JSONException is printed and the callback below still runs.
							if (!validateMD5(appInfo, fileName, init.getModelId() + "onFailure", init.getContext())) {
								return;
							}
							AppInstallManager.installApp(appInfo.getString("appId"), fileName);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Unlike the inline path, success here passes the downloaded file's name
						// through EventManager.getArgs.
						EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess",
								EventManager.getArgs(file.getName()));
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						StringBuffer logInfo = new StringBuffer("下载文件").append(versionUrl).append("发生错误")
								.append(arg1);
						Log.d("updateApp", logInfo.toString());
					}

					@Override
					public void loading(int now, int total) {
						// Progress is written to the debug log as "now total".
						Log4j.debug("正在下载：" + now + " " + total);
					}
				});

				downFile.start();

			}

		}
	}

	/**
	 * 更新应用补丁
	 * 
	 * @throws Throwable
	 */
	public static void updateAppPatch(final JSONObject appInfo, final NativeInit init) throws Throwable {
		// Works like updateAppVersion, but reads "patchUrl" and "patch" and installs with
		// installAppPatch. "appId" is read before the URL check, so a missing appId throws even
		// when there is no patch.
		final String patchUrl = appInfo.getString("patchUrl");
		String appId = appInfo.getString("appId");
		if (!Tools.isStrEmpty(patchUrl)) {
			String updateDir = ResourceManager.getUpdateDir();
			FileUtil.creatDir(updateDir);

			final String fileName = updateDir + appId + appInfo.getString("patch");

			// 判断是否是http地址
			if (patchUrl.startsWith("http://")) {
				try {
					StringBuffer logInfo = new StringBuffer("保存补丁文件:").append(fileName);
					Log.d("updateApp", logInfo.toString());

					downFile(patchUrl, new File(fileName));

					logInfo = new StringBuffer("保存补丁文件成功");
					Log.d("updateApp", logInfo.toString());

					// 校验文件
					if (!validateMD5(appInfo, fileName, init.getModelId() + "onFailure", init.getContext())) {
						return;
					}

					// 安装应用
					AppInstallManager.installAppPatch(appInfo.getString("appId"), fileName);

					// 执行回调
					EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess", "");

				} catch (Throwable e) {
					StringBuffer logInfo = new StringBuffer("下载文件").append(patchUrl).append("发生错误");
					Log.e("updateApp", logInfo.toString(), e);
				}
			} else {
				DownFile downFile = new DownFile(init.getContext(), patchUrl, fileName, new DownFileProcess() {
					@Override
					public void onSuccess(File file) {
						// This success path follows the version download's callback: MD5 check,
						// then installAppPatch, then onSuccess with the file name.
						StringBuffer logInfo = new StringBuffer("保存应用文件成功");
						Log.d("updateApp", logInfo.toString());

						// 校验文件
						try {
							if (!validateMD5(appInfo, fileName, init.getModelId() + "onFailure", init.getContext())) {
								return;
							}
							AppInstallManager.installAppPatch(appInfo.getString("appId"), fileName);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess",
								EventManager.getArgs(file.getName()));
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						StringBuffer logInfo = new StringBuffer("下载文件").append(patchUrl).append("发生错误")
								.append(arg1);
						Log.d("updateApp", logInfo.toString());
					}

					@Override
					public void loading(int now, int total) {
						Log4j.debug("正在下载：" + now + " " + total);
					}
				});
				downFile.start();
			}
		}
	}

	/**
	 * 判断是否可以更新，如果当前客户端版本低于最低版本，则不能进行更新。
	 * 
	 * @throws JSONException
	 */
	private static boolean canUpdate(JSONObject newAppConfig) throws JSONException {
		// With org.json, a missing "clientLowestVersion" throws, and doUpdate catches that as a
		// per-app failure.
		String lowestVersion = newAppConfig.getString("clientLowestVersion");
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		// No client config or an empty client version skips the check and allows the update.
		if (clientConfig == null) {
			// 未加载客户端配置，则不判断
			return true;
		}
		String oldClientVersion = clientConfig.getClientversion();
		if (Tools.isStrEmpty(oldClientVersion)) {
			return true;
		}
		// The update is refused only when the comparator returns exactly 1 for (lowest, current);
		// any other result allows it.
		return (new VersionStringComparator().compare(lowestVersion, oldClientVersion) != 1);
	}
}
