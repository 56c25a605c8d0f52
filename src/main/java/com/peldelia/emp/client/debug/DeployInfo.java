/*
 * Exchanges JSON with the hot-deployment server and applies the result. Each request is posted as
 * a form field named data, and the JSON reply lists file paths that are fetched one by one through
 * Downloader. The server's lastUpdateTime is then stored in the module's AppConfig. updateAllFiles
 * sends the stored time of every module and handles a reply with a file list per module;
 * waitingUpdateFile asks only for changes and handles one module per reply. A failed download is
 * logged and the other files still download, while request failures go up to DebugServices.
 */
package com.peldelia.emp.client.debug;

import android.net.http.AndroidHttpClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 热部署文件更新
 */
public class DeployInfo {

	// json相关
	public static final String KEY_FUNCTION = "funcId";
	/**
	 * funcId values select the server operation: the full list for the first request, changed
	 * files for each later poll.
	 */
	public static final String FUNCTION_ALL = "getUpdateFileList";
	public static final String FUNCTION_ONLY_MODIFY = "getModifyFileList";
	/**
	 * The same key is sent per module and read back from each reply entry.
	 */
	public static final String KEY_TIMESTAMP = "lastUpdateTime";

	private DeployInfo() {
	}

	/**
	 * 全量更新,列出服务器基于所有模块下的文件更新
	 * 
	 * @throws IOException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 */
	public static void updateAllFiles() throws ClientProtocolException, SocketException, IOException {
		// 更新本地模块的配置项(发送各模块的最后更新时间)
		HashMap<String, AppConfig>	appConfigs = ConfigManager.getAppConfigs();
		
		// With no local modules, no request is sent.
		if (appConfigs == null || appConfigs.isEmpty()) {
			return;
		}
		//所有配置列表
		JSONArray array = new JSONArray();
		for (Map.Entry<String, AppConfig> entry : appConfigs.entrySet()) {
			AppConfig value = entry.getValue();
			
			JSONObject msg = new JSONObject();
			msg.put("appId", value.getAppId());
			// Each module's last stored debug time is sent so the reply can be based on it.
			msg.put(KEY_TIMESTAMP, value.getDebugTime());
			
			array.add(msg);
		}
		
		JSONObject postData = new JSONObject();
		postData.put("funcId", FUNCTION_ALL); //发送消息参数
		// The request looks like
		// {"funcId":"getUpdateFileList","postData":[{"appId":"a","lastUpdateTime":"t"}]}.
		postData.put("postData", array);
		
		// A null reply means the response body was empty.
		JSONObject resobj = httpSend(postData);
		if (resobj == null) {
			return;
		}
		
		// The expected reply looks like
		// {"updateFiles":[{"appId":"a","updateFilesPath":[...],"lastUpdateTime":"t"}]}.
		JSONArray updateFiles = resobj.getJSONArray("updateFiles");
		if (updateFiles == null || updateFiles.isEmpty()) {
			return;
		}

		for (int i = 0; i < updateFiles.size(); i++) {
			JSONObject appObj = updateFiles.getJSONObject(i);
			String appId = appObj.getString("appId");
			JSONArray filesPath = appObj.getJSONArray("updateFilesPath");
			// A module with no paths is skipped, and its stored timestamp is left unchanged.
			if (filesPath == null || filesPath.isEmpty()) {
				continue;
			}

			for (int j = 0; j < filesPath.size(); j++) {
				// Each file has its own try, so one failed download does not stop the rest.
				try {
					Downloader.updateFile(appId, filesPath.getString(j));
				} catch (org.apache.http.client.ClientProtocolException e) {
					Log.e("Download", "文件下载失败：".concat(filesPath.getString(j)));
					Log.w(DebugServices.MSG_CATEGORY, "下载请求URL不对. " + e.getMessage());
					//继续下载
				} catch (java.net.SocketException e) {
					Log.e("Download", "文件下载失败：".concat(filesPath.getString(j)));
					Log.e(DebugServices.MSG_CATEGORY, "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
				} catch (java.io.IOException e) {
					Log.e("Download", "文件下载失败：".concat(filesPath.getString(j)));
					Log.e(DebugServices.MSG_CATEGORY, "I/O操作超时或者异常关闭. " + e.getMessage());
				}

			}
			// The stored time moves forward even when some downloads in this module failed.
			updateConfigTime(appId, appObj.getString("lastUpdateTime"));
		}
		// When the top page is the portal menu script, message 1 is sent to the app handler once
		// after all modules are processed.
		if(AppManager.getApp().getTop().getPageUrl().contains("/portal/src/_emp__menu.js"))
		{
			AppManager.getHandel().sendEmptyMessage(1);
		}

	}

	/**
	 * 增量更新
	 * 
	 * @throws IOException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 */
	public static void waitingUpdateFile() throws ClientProtocolException, SocketException, IOException {
			// The incremental request carries only funcId and no timestamps.
			JSONObject postData = new JSONObject();
			postData.put("funcId", FUNCTION_ONLY_MODIFY); //发送消息参数
		
			JSONObject resobj = httpSend(postData);
			if (resobj == null) {
				return;
			}
			
			// The expected reply looks like
			// {"appId":"a","modifyFilesPath":[...],"lastUpdateTime":"t"}, covering a single
			// module.
			String appId = resobj.getString("appId");
			JSONArray filesPath = resobj.getJSONArray("modifyFilesPath");
			if (filesPath == null || filesPath.isEmpty()) {
				return;
			}

			for (int i = 0; i < filesPath.size(); i++) {
				try {
					Downloader.updateFile(appId, filesPath.getString(i));
				} catch (org.apache.http.client.ClientProtocolException e) {
					Log.e("Download", "文件下载失败：".concat(filesPath.getString(i)));
					Log.w(DebugServices.MSG_CATEGORY, "下载请求URL不对. " + e.getMessage());
					//继续下载
				} catch (java.net.SocketException e) {
					Log.e("Download", "文件下载失败：".concat(filesPath.getString(i)));
					Log.e(DebugServices.MSG_CATEGORY, "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
				} catch (java.io.IOException e) {
					Log.e("Download", "文件下载失败：".concat(filesPath.getString(i)));
					Log.e(DebugServices.MSG_CATEGORY, "I/O操作超时或者异常关闭. " + e.getMessage());
				}
			}
			updateConfigTime(appId, resobj.getString("lastUpdateTime"));
			if(AppManager.getApp().getTop().getPageUrl().contains("/portal/src/_emp__menu.js"))
			{
				AppManager.getHandel().sendEmptyMessage(1);
			}

	}

	/**
	 * Creates a new AndroidHttpClient for each call, with a 5 second connect timeout and a 7
	 * second read timeout, and closes it in finally whatever the outcome.
	 */
	private static JSONObject httpSend(JSONObject postData) throws ClientProtocolException, SocketException, IOException {
		byte[] buffer = new byte[2048];
		StringBuilder resultBuilder = new StringBuilder();
		InputStream in = null;
		
		final AndroidHttpClient httpclient = AndroidHttpClient.newInstance("PeldeliaMobile");
		//设置HTTP连接超时为5秒
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		// SET READ TIMEOUT
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,7000);
		HttpPost httpPost = new HttpPost(DebugServices.getDebugServerUrl());

		// The body is "data=" followed by the JSON on one line, sent as UTF-8.
		String params = "data=" + JsonUtil.toOneLineString(postData);
		
		httpPost.setEntity(new StringEntity(params, "UTF-8"));//设置请求参数
		try {
			HttpResponse httpResponse=httpclient.execute(httpPost);
			if ((httpResponse.getStatusLine().getStatusCode() & 200) < 200) {
				IOException e = new IOException("更新请求异常：" + httpResponse.getStatusLine().toString());
				throw e;
			}
			
			// A missing entity is turned into an IOException so that callers log it like any other
			// request failure.
			HttpEntity entity = httpResponse.getEntity();
			if (entity == null) {
				IOException e = new IOException("更新请求未收到任何响应数据");
				throw e;
			}
			
			try {
				in = entity.getContent();
				int readCount = 0;
				String readStr;
				while ((readCount = in.read(buffer)) != -1) {
					readStr = new String(buffer, 0, readCount, Charset.forName("UTF-8"));
					resultBuilder.append(readStr);
				}
			} catch (IllegalStateException e) {
				throw new IOException("I/O异常关闭", e);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} finally {
			// The connection manager is shut down and the client is closed, even when reading
			// threw.
			httpclient.getConnectionManager().shutdown();
			httpclient.close();
		}

		// A non-empty body is parsed as one JSON object; an empty body gives null, which both
		// callers treat as nothing to do.
		if (resultBuilder.length() > 0) {
			return JSONObject.parseObject(resultBuilder.toString());
		} else {
			return null;
		}
	}

	/**
	 * 更新本地缓存中的时间戳
	 * 
	 * @param appId 模块app ID
	 * @param lastUpdateTime 最后更新时间
	 */
	private static void updateConfigTime(String appId, String lastUpdateTime) {
		// A module that is not cached is loaded through reloadAppConfig before its time is set and
		// saved.
		AppConfig appConfig = ConfigManager.getAppConfig(appId);
		if (appConfig == null) {
			appConfig = ConfigManager.reloadAppConfig(appId);
		}
		appConfig.setDebugTime(lastUpdateTime);
		ConfigManager.saveAppConfig(appConfig);
	}

	
}
