/*
 * Abstract base for a network request: it holds the target URL, form parameters, XML or raw POST
 * settings, headers, user agent and redirect flag, and each subclass performs the send in
 * execute(). getFullUrl turns the stored url into an absolute address, resolving relative paths
 * against httpUrl. For a relative url, setHttpUrl must therefore be called before getFullUrl.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.Log4j;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络连接基类。
 *
 */
public abstract class Conn {
	public byte[] bytesData;
	public int statusCode;
	public String charset;
	
	protected Context context;
	protected String url;
	protected List<NameValuePair> params;
	protected String httpUrl = "";
	protected boolean postXml = false;
	protected String rootElement = "xml";
	protected String xmlPrefix = "";
	protected String postData = null;
	protected JSONArray heads = new JSONArray();
	protected String userAgent;
	protected JSONArray files;
	boolean enableRedirect = true;

	/**
	 * 构造方法
	 *
	 * @param context
	 */
	public Conn(Context context) {
		this.context = context;
		this.userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; HTC_DesireS_S510e Build/GRI40) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}

	/**
	 * Leaves context and userAgent null, so getContext returns null for connections built this
	 * way.
	 */
	public Conn(String url, List<NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 设置根据URL
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * 获取原始URL
	 *
	 * @return
	 */
	public String getOriUrl() {
		return url;
	}

	public String getFullUrl() {
		String result = "";
		Log4j.debug("request URL: " + url);

		try {
			if (url.startsWith("file:") || URLUtil.isHttpUrl(url)
					|| URLUtil.isHttpsUrl(url)) {
				result = url;
			} else {
				URL baseUrl = null;

				if (!httpUrl.equals("")) {
					baseUrl = new URL(httpUrl);
				}
				String temp = URLDecoder.decode(url);
				URL fullUri = new URL(baseUrl, temp);
				result = fullUri.toString();
			}
		} catch (Exception e) {
			Log4j.debug(e);
		}

		return result;
	}

	/**
	 * 当url为相对路径时，需要设置这个。
	 *
	 * @param url
	 */
	public void setHttpUrl(String url) {
		this.httpUrl = url;
	}

	protected void showParams() {
		Log4j.debug("url: " + url);
		NameValuePair param;

		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);
			Log4j.debug(param.getName() + ": " + param.getValue());
		}
	}

	/**
	 * 设置为是否以XML方式POST数据
	 *
	 * @param postXml
	 * @param rootElement
	 * @param heads
	 * @param xmlPrefix
	 */
	public void setPostXml(boolean postXml, String rootElement,
			JSONArray heads, String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	/**
	 * 设置POST自定义数据
	 *
	 * @param files
	 * @param data
	 */
	public void setPostData(JSONArray files, String data) {
		postData = data;
		heads = files;
	}

	// 发送请求，由子类实现
	public abstract byte[] execute();

	/**
	 * 是否允许跳转，默认允许
	 *
	 * @param v
	 */
	public void setEnableRedirect(boolean v) {
		enableRedirect = v;
	}

	/**
	 * 是否允许跳转，默认允许
	 *
	 * @return
	 */
	public boolean getEnableRedirect() {
		return enableRedirect;
	}
	
	/**
	 * The base returns null, and ConnCookie.syncToWebview returns early for a null store, so
	 * subclasses that keep this version sync no cookies.
	 */
	public CookieStore getCookieStore() {
		return null;
	}
}
