/*
 * Downloads one file of an installed app from the debug server, installs it in that app's
 * directory, and then asks the running UI to pick up the change. updateFile posts a JSON request
 * and streams the response body into a temporary file in the update directory. It then uses
 * isInsideDir to check that the target path stays inside the installed-app tree, copies the
 * temporary file there and deletes it. When the file belongs to the app now shown, the file type
 * decides which cache is cleared and which message goes to the AppManager handler.
 */
package com.peldelia.emp.client.debug;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Downloader {
	public static final String KEY_MD5 = "md5";

	public static final String FUNCTION_DOWNLOAD = "downloadFile";

	private Downloader() {

	}

	/**
	 * Blocks on network and disk I/O. Throws IOException for a rejected status, a missing body, a
	 * read or write failure, or a target outside the app directory.
	 */
	public static void updateFile(String appId, String fileName)
			throws ClientProtocolException, SocketException, IOException {
		// 发送指定文件下载请求
		JSONObject pkg;
		pkg = new JSONObject();
		pkg.put("funcId", FUNCTION_DOWNLOAD);
		pkg.put("appId", appId);
		pkg.put("filePath", fileName);
		Log.d("DebugServices", "开始下载文件：" + appId + "|" + fileName);
		// The temporary name is fixed; it is deleted before each download, and again after the
		// copy or after a rejected path.
		String tmpFile = ResourceManager.getUpdateDir()
				+ "debugUpdateFile.tmp";
		InputStream respIn = null;
		FileOutputStream tmpOut = null;
		byte[] buff = new byte[4096];
		int length = -1;
		HttpResponse response;
		AndroidHttpClient client = AndroidHttpClient.newInstance("PeldeliaMobile");
		// Both values are milliseconds: 5 s to connect, and 30 s without data while reading.
		client.getParams().setParameter(org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		client.getParams().setParameter(org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpPost postMethod = new HttpPost(DebugServices.getDebugServerUrl());
		String postData = null;
		{
			StringBuilder str = new StringBuilder();
			// The request is one form field named data, whose value is the funcId, appId and
			// filePath JSON on a single line.
			str.append("data").append("=").append(JsonUtil.toOneLineString(pkg));
			postData = str.toString();
		}
		StringEntity entity = new StringEntity(postData, "UTF-8");
		postMethod.setEntity(entity);
		try {
			response = client.execute(postMethod);
			// 检查响应代码
			int resultCode = response.getStatusLine().getStatusCode();
			// Bitwise test, not a range check: it passes only codes that hold every bit of 200, so
			// 200 to 207 pass, while 404 and 500 (and also 208) throw.
			if ((resultCode & 200) < 200) {
				throw new IOException("下载请求异常：" + response.getStatusLine().toString());
			}
			// 检查获取到的响应体是否为空
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity == null) {
				throw new IOException("下载请求未收到任何响应数据");
			}
			// 将收到的数据写入更新目录中
			FileUtil.deleteFile(tmpFile);
			try {
				respIn = httpEntity.getContent();
				tmpOut = new FileOutputStream(tmpFile);
				while ((length = respIn.read(buff)) != -1) {
					tmpOut.write(buff, 0, length);
				}
			} catch (IllegalStateException e) {
				// getContent may throw IllegalStateException; rewrapping it lets the caller handle
				// only IOException.
				throw new IOException(e.getMessage(), e);
			} catch (IOException e) {
				throw e;
			} finally {
				if (respIn != null) {
					respIn.close();
				}
				if (tmpOut != null) {
					tmpOut.close();
				}
			}
		} finally {
			// Runs whether the request and copy succeed or throw, so the client and its
			// connections are released in both cases.
			client.getConnectionManager().shutdown();
			client.close();
		}
		Log.i("Download", "文件下载成功：" + fileName);
		// 将临时文件拷贝至真实文件中，并删除临时文件
		String toFileName = fileName.replaceAll("\\\\", "/");
		String appDir = ResourceManager.getInstAppDir().concat(appId);
		String toFilePath = appDir.concat(toFileName);
		// Canonical paths resolve .. segments, so appId must stay under the install root and
		// fileName under the app directory. A name such as /../a2/x.js is rejected, and the
		// temporary file is removed first.
		if (!isInsideDir(ResourceManager.getInstAppDir(), appDir)
				|| !isInsideDir(appDir, toFilePath)) {
			FileUtil.deleteFile(tmpFile);
			throw new IOException("文件路径超出应用目录：" + appId + "|" + fileName);
		}
		FileUtil.copyFile2File(tmpFile, toFilePath);
		FileUtil.deleteFile(tmpFile);
		// Refresh steps run only for the app in use and never for names containing _emp__debug__.
		// They are substring tests and not exclusive, so one name can match more than one branch;
		// for example, x.json also matches .js.
		if (AppManager.getCurrentAppId().equals(appId)
				&& !toFileName.contains("_emp__debug__")) {
			if (toFileName.indexOf(".css") != -1) {
				CssManager.clear();
				Handler handler = AppManager.getHandel();
				Message msg = handler.obtainMessage();
				msg.what = 1; // 刷新当前页面
				handler.sendMessage(msg);
			}
			if (toFileName.indexOf(".prop") != -1) { // 刷新语言文件
				ValuesManager.initValues(AppManager.getApp().getApplicationContext());
				Handler handler = AppManager.getHandel();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			if (toFileName.indexOf("appConfig.xml") != -1) { // 刷新配置文件
				ConfigManager.reloadAppConfig(appId);
			}

			if (toFileName.indexOf(".js") != -1) {
				String topFileName = AppManager.getApp().getTop().getPageUrl();
				// Both names keep the slash found by lastIndexOf, so /src/main.js and
				// /pages/main.js both become /main.js. A match with the top page refreshes that
				// page; any other script is sent with message 2 to be reloaded by its path.
				topFileName = topFileName.substring(topFileName.lastIndexOf('/'));
				String downFileName = toFileName.substring(toFileName
						.lastIndexOf('/'));
				if (downFileName.equals(topFileName)) {
					Handler handler = AppManager.getHandel();
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Handler handler = AppManager.getHandel();
					Message msg = new Message();
					msg.what = 2; // 重新加载指定脚本
					msg.obj = toFileName;
					handler.sendMessage(msg);
				}
			}

		}
	}

	private static boolean isInsideDir(String baseDir, String path)
			throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The added separator rejects sibling prefixes. With base /apps/a1, the path /apps/a10/x
		// starts with /apps/a1 but not with /apps/a1/, so it returns false.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private static String figurateMD5(String appID, String filePath)
			throws IOException {
		String absPath = null;
		if (filePath.startsWith("/src")) {
			absPath = ResourceManager.getResourcePathFromSrc(
					appID, filePath);
		} else if (filePath.startsWith("/res")) {
			absPath = ResourceManager.getResourcePathFormRes(
					appID, filePath);
		} else {
			return "0";
		}
		File localFile = new File(absPath);
		String locaMD5 = "0";// 如果发现缺失文件，则默认该md5的值为0
		if (!localFile.exists()) {
			return locaMD5;
		} else {
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(localFile);
			locaMD5 = DigestUtils.md5Hex(in);
		} finally {
			if (null != in)
				in.close();
		}
		}
		return locaMD5;
	}
}
