/*
 * Collects request settings (URL, params, files, headers, XML or raw-body mode and the redirect
 * flag) and hands them to a TaskAndroid run on a cached thread pool shared by all instances.
 * request builds a fresh TaskAndroid with the NetCallBack, copies each setting onto it, and passes
 * the URL, params and files as its arguments. The setters therefore have to be called before
 * request.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpTask {
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	Context ctx;
	String url;
	JSONArray heads;
	boolean postXml = false;
	private String rootElement = "xml";
	private String xmlPrefix = "";
	private String postData = null;
	boolean enableRedirect = true;

	TaskAndroid taskAndroid;

	JSONArray files;

	ArrayList<NameValuePair> params;

	/**
	 * A null context or URL is passed to AppException.raise before any field is set.
	 */
	public HttpTask(Context _ctx, String _url) {
		if (_ctx == null || _url == null) {
			AppException.raise("创建TaskTrade ctx或url不能为空！");
		}
		this.url = _url;
		this.ctx = _ctx;
		this.params = new ArrayList<NameValuePair>();
	}

	public HttpTask(Context _ctx, String _url, ArrayList<NameValuePair> _params) {
		if (_ctx == null || _url == null) {
			AppException.raise("创建TaskTrade ctx或url不能为空！");
		}
		this.url = _url;
		this.ctx = _ctx;
		this.params = _params;
	}

	/**
	 * heads is shared with setPostData, so whichever of the two is called last decides the
	 * headers.
	 */
	public void setPostXml(boolean _postXml, String _rootElement, JSONArray _heads,
			String _xmlPrefix) {
		postXml = _postXml;
		rootElement = _rootElement;
		heads = _heads;
		xmlPrefix = _xmlPrefix;

	}
	
	public void setPostData(JSONArray _heads,
			String _postData) {
		postData = _postData;
		heads = _heads;

	}
	
	public void setEnableRedirect(boolean _enableRedirect) {
		enableRedirect = _enableRedirect;
	}

	/**
	 * Each call creates a new task, so one HttpTask can be requested more than once. files stays
	 * null unless setFiles was called.
	 */
	public void request(NetCallBack callBack) {

		taskAndroid = new TaskAndroid(ctx, callBack);
		taskAndroid.setPostXml(postXml, rootElement, heads, xmlPrefix);
		taskAndroid.setPostData(heads, postData);
		taskAndroid.setEnableRedirect(enableRedirect);
		taskAndroid.executeOnExecutor(FULL_TASK_EXECUTOR, this.url, this.params, this.files);

	}
	
	
	/**
	 * @param params 请求的参数
	 */
	public void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}
	
	/**
	 * Appends without checking for duplicates, so a repeated key is sent twice.
	 */
	public void addParam(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	public JSONArray getFiles() {
		return files;
	}

	public void setFiles(JSONArray files) {
		this.files = files;
	}

}
