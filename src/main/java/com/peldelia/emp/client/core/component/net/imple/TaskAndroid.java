/*
 * Runs one HTTP request off the UI thread as an Android AsyncTask and hands a NetResult to a
 * NetCallBack on the UI thread. The setters store post data, XML options, headers and the redirect
 * flag, and doInBackground copies them into a new ConnHttp built from its three execute arguments.
 * It then runs that connection and wraps the status code, bytes and charset. An AppException whose
 * message mentions "https" becomes a status-250 result carrying the message text, any other
 * AppException gives null, and onPostExecute passes either one to the callback.
 */
package com.peldelia.emp.client.core.component.net.imple;

import org.apache.http.NameValuePair;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TaskAndroid extends AsyncTask<Object, Integer, Object> {
	private NetCallBack callBack;
	private Conn conn;
	private boolean postXml = false;
	protected String rootElement = "xml";
	// 为post xml格式的请求添加的头元素
	private String xmlPrefix = "";
	private String postData = null;
	/**
	 * Both setPostData and setPostXml assign this, so whichever of them runs last decides the
	 * headers sent.
	 */
	private JSONArray heads = new JSONArray();

	private Context context;
	// 在服务端由302重定向到新的地址时，是否跟随跳转
	boolean enableRedirect = true;

	public TaskAndroid(Context ctx, NetCallBack callBack) {
		this.callBack = callBack;
		context = ctx;
	}

	/**
	 * 检查是否需要abort，已取消时抛出异常
	 */
	public void onDoCheckAbort() {
		// Turns a pending cancel into an AppException, so request code that calls this stops at
		// that point; nothing happens when the task is not cancelled.
		if (super.isCancelled()) {
			AppException.raise("Abort now!");
		}
	}

	/**
	 * 终止任务
	 */
	public void onDoAbort() {
		// cancel(true) may interrupt the worker thread, and AsyncTask then calls onCancelled
		// instead of onPostExecute, so the callback is not invoked.
		super.cancel(true);
	}

	/**
	 * 设置通过post发送xml格式数据
	 * 
	 * @param postXml
	 * @param rootElement
	 * @param heads
	 * @param xmlPrefix
	 */
	public void setPostXml(boolean postXml, String rootElement, JSONArray heads,
			String xmlPrefix) {
		// These fields are read only when doInBackground starts, so this call must come before
		// execute to take effect.
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	/**
	 * 设置需要post的数据
	 * 
	 * @param heads
	 * @param postData
	 */
	public void setPostData(JSONArray heads, String postData) {
		this.postData = postData;
		this.heads = heads;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		NetResult result = null;
		// Precondition on execute arguments: index 0 a String URL, index 1 an ArrayList of
		// NameValuePair, index 2 a JSONArray; a wrong type throws ClassCastException and fewer
		// than three throws ArrayIndexOutOfBoundsException.
		String url = (String) params[0];
		ArrayList<NameValuePair> paras = (ArrayList<NameValuePair>) params[1];
		JSONArray certContent = (JSONArray) params[2];
		conn = new ConnHttp(context, url, paras, certContent);
		conn.setPostData(heads, postData);
		conn.setPostXml(postXml, rootElement, heads, xmlPrefix);
		conn.setEnableRedirect(enableRedirect);
		try {
			byte[] b = taskExcute(conn);
			// Read after execute returns, so they describe the response just received.
			int statusCode = conn.statusCode;
			String charset = conn.charset;
			result = new NetResult(statusCode, b, charset);
		} catch (AppException ex) {
			// ssl异常
			if (ex.getMessage().contains("https")) {
				// Keeps the text after the last colon and strips "https"; for example "failed:
				// https handshake" becomes " handshake".
				String info = ex.getMessage().substring(
						ex.getMessage().lastIndexOf(':') + 1);
				info = info.replaceAll("https", "");
				try {
					// Status 250 marks this SSL case for the callback, with the extracted text as
					// a UTF-8 body.
					result = new NetResult(250, info.getBytes("UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					result = null;
				}
			} else {
				result = null;
			}
		}

		return result;
	}

	protected void onProgressUpdate(Integer... values) {
	}

	protected void onPostExecute(Object result) {
		// result may be null after a failed request, so the callback must handle null.
		callBack.callBack((NetResult) result);
	}

	protected void onCancelled() {
	}

	/**
	 * 开始任务处理
	 * 
	 * @param task
	 * @return
	 */
	public byte[] taskExcute(Conn task) {
		byte[] result = null;
		// A null connection yields a null body instead of an exception.
		if (task != null) {
			// 任务运行中
			result = task.execute();

		}
		return result;

	}

	/**
	 * 设置是否允许跟随302跳转
	 * 
	 * @param enable
	 *            boolean true;false
	 */
	public void setEnableRedirect(boolean enable) {
		enableRedirect = enable;
	}
}
