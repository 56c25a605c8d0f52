/*
 * Background thread that asks the server for a document's view URL by file ID. run posts "data="
 * plus a one-line JSON with funcId "getDocUrl" and the fileId, as UTF-8, to the configured app URL
 * plus "/docHtml". A non-200 status or a false "success" field ends with pushFailure; otherwise it
 * reports progress and sends GET_DOC_HTML_URL_OK with the URL through the listener's handler.
 * Listener and file ID must be set before start, and every exception is caught and reported
 * through pushFailure.
 */
package com.peldelia.emp.client.core.component.office;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.UnsupportedEncodingException;

/***
 * 文档转换器：根据fileId请求文档地址，获取后通过监听器发送消息
 */
public class Converter extends Thread {
	private ProgressListener listener;
	private String fileId;

	/***
	 * 
	 * @param id
	 *            文件的唯一ID
	 */
	public Runnable setFileId(String id) {
		// Returns this thread so it can be used as a Runnable; ConverterHandler ignores the return
		// value.
		this.fileId = id;
		return this;
	}

	@Override
	public void run() {
		try {
			// 请求获取文件名称和URL地址
			JSONObject argsJson = new JSONObject();
			argsJson.put("funcId", "getDocUrl");
			// fileId:文件的唯一ID
			argsJson.put("fileId", fileId);

			listener.pushProcess(0, "正在发送请求获取文档地址", null);
			HttpClient httpClient = new HttpClient();
			httpClient.setRequestURL(ConfigManager.getClientConfig().getAppUrl()
					+ "/docHtml");
			httpClient.send("data=" + JsonUtil.toOneLineString(argsJson),
					"UTF8");
			// Checked before parsing, so an error page body is never read as JSON.
			if (httpClient.getStatusCode() != 200) {
				listener.pushFailure("通讯失败，状态码：" + httpClient.getStatusCode(),
						null);
				return;
			}

			// 解析返回
			String result = httpClient
					.getOutputStream().toString("UTF8");
			JSONObject response = JSONObject.parseObject(result);

			// 检查是否能正常返回
			if (!JsonUtil.getBoolean(response, "success")) {
				String errMsg = JsonUtil.getJsonString(response, "errMsg");
				String errCode = JsonUtil.getJsonString(response, "errCode");
				// errMsg and errCode are joined with no separator: "not found" and "404" give "not
				// found404".
				listener.pushFailure(errMsg + errCode, null);
				return;
			}
			listener.pushProcess(0, "文档地址已获取", null);
			// 跳转到下一页
			String url = JsonUtil.getJsonString(response, "url");
			// If the listener has no handler set, sendAndroidMsg drops this message and the URL is
			// never delivered.
			listener.sendAndroidMsg(ConverterHandler.GET_DOC_HTML_URL_OK, url);

		} catch (UnsupportedEncodingException ex) {
			listener.pushFailure("获取返回报文错误", ex);
		} catch (JSONException ex) {
			listener.pushFailure("响应报文格式错误", ex);
		} catch (EmpException ex) {
			listener.pushFailure(ex.getMessage() + ex.getErrCode(), ex);
		} catch (Throwable e) {
			listener.pushFailure("处理错误", e);
		}
	}

	public String getFileId() {
		return fileId;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

}
