/*
 * Sends one HTTP request on behalf of a Conn and returns the response body as bytes. execute picks
 * a client: the shared HTTPS client for https URLs, the shared plain client for XML posts, or a
 * fresh AndroidHttpClient otherwise. It then has getHttpUriRequest build a GET or POST from the
 * inherited postData, heads, params and files, and hands the response to getByteData. Each
 * instance carries an HttpContext whose cookie store comes from CookieStoreManager for the current
 * URL, so requests to the same host and first path segment share cookies. On a 301 or 302 with
 * redirects enabled, getByteData swaps in the new URL's store and calls execute again.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.ConnUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Stream;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.Transcode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ConnHttp extends Conn {

	/**
	 * Proxy server and port; when either is empty, execute sends the request to the host in its
	 * URL instead of to targetHost.
	 */
	String server;
	String port;

	HttpHost proxy = null;
	/**
	 * Connect and read timeout in milliseconds. execute writes it into the params of every client
	 * it uses, including the shared HttpUtil clients, so a change also reaches their later
	 * requests.
	 */
	public static int REQUEST_TIMEOUT = 15000;
	HttpHost targetHost;

	/**
	 * Holds the last POST built by getHttpUriRequest; building a GET leaves it unchanged.
	 */
	HttpPost httpPost;

	/**
	 * Reset to false at the start of each execute and set true by getByteData when the response
	 * has a Set-Cookie header.
	 */
	boolean isCookieModify;

	HttpContext httpContext;

	/**
	 * Starts with empty params and files, so getHttpUriRequest takes the GET branch unless params,
	 * postData or postXml are set later.
	 */
	public ConnHttp(Context _ctx, String _url) {
		super(_ctx);
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();

		this.url = _url;
		this.params = _params;
		this.files = new JSONArray();

		// 添加本域cookie
		httpContext = new BasicHttpContext();
		// The store is keyed by host and first path segment, so it is the one shared with other
		// requests to that part of the site.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreManager.getCookieStore(_url));
	}

	public ConnHttp(Context _ctx, String _url, ArrayList<NameValuePair> _params, JSONArray _files) {
		super(_ctx);

		this.url = _url;
		this.params = _params;
		this.files = _files;

		// Cookie Store for ClientContext
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreManager.getCookieStore(_url));
	}

	@Override
	public byte[] execute() {
		super.showParams();
		byte[] rst = null;

		// url处理
		String targetUrl = super.getFullUrl();

		// 请求发起前cookie修改标志初始化
		isCookieModify = false;

		// url判断 使用ssl / android httpclient
		try {
			HttpClient httpClient = null;

			// The prefix check is case-sensitive: only a lowercase "https:" selects the SSL
			// client.
			if (targetUrl.startsWith("https:")) { // 使用 SSL
				httpClient = HttpUtil.getHttpsClient();
			} else if (super.postXml == true) {
				httpClient = HttpUtil.getHttpClient();
			} else {
				// 使用Android HttpClient
				httpClient = AndroidHttpClient.newInstance(super.userAgent, this.context);
			}
			try {
				HttpUriRequest request = null;
				request = this.getHttpUriRequest(targetUrl, super.params, this.files);

				// These are set on the client's own params, so for the shared clients they stay in
				// effect after this call.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT);
				request.setHeader("User-Agent", "Mozilla/5.0 (Android; U; Android; en-US; rv:0.9.4)");

				// 发送请求
				HttpResponse response = null;
				// A proxy is used only when both server and port are non-empty.
				if (Tools.isStrEmpty(server) || Tools.isStrEmpty(port)) {

					response = httpClient.execute(request, httpContext);
				} else {
					response = httpClient.execute(targetHost, request, httpContext);
				}

				// 取得服务端返回编码
				charset = getContentCharSet(response.getEntity());
				Log4j.debug("==========编码格式" + charset);

				rst = this.getByteData(response, targetUrl);

			} finally {
				// Only the per-call AndroidHttpClient is closed, even when the request throws; the
				// HttpUtil clients are shared and stay open.
				if (httpClient instanceof AndroidHttpClient) {
					((AndroidHttpClient) httpClient).close();
				}

			}
		} catch (NoSuchMethodException nsme) {
			// Instead of raising, this returns an HTML notice as the body, so callers receive it
			// like any page.
			rst = "<h2>对不起,手机不支持!<br/>(请升级到Android2.2以上版本)</h2>".getBytes();
		} catch (SSLPeerUnverifiedException sslex) {
			Log4j.debug(sslex.getLocalizedMessage());
			AppException.raise("https " + sslex.getMessage());
		} catch (SSLHandshakeException she) {
			Log4j.debug(she.getLocalizedMessage());
			AppException.raise("https " + she.getMessage());
		} catch (Exception e) {
			Log4j.debug(e);
			AppException.raise(e);
		}

		Log4j.debug("返回值:" + rst);

		return rst;
	}

	/**
	 * Produces execute's result: the body for 200 and for other non-redirect statuses, the
	 * Location URL as bytes when redirects are disabled, or the result of a fresh execute when
	 * they are enabled.
	 */
	private byte[] getByteData(HttpResponse response, String reqUrl) throws IllegalStateException, IOException {

		byte[] rst = null;

		// Only the first Set-Cookie header is checked, to decide whether to copy the store for
		// reqUrl into the WebView. HttpClient has already stored the cookies through httpContext.
		Header header = response.getFirstHeader("Set-Cookie");

		if (null != header) {
			// 得到目标站点返回的cookie
			isCookieModify = true;
			ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(reqUrl), reqUrl);
		}

		// 获得状态
		statusCode = response.getStatusLine().getStatusCode();

		{
			if (statusCode == HttpStatus.SC_OK) {
				this.setHttpUrl(reqUrl);

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				rst = Stream.inputStream2Bytes(is);
			} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY // 302
					|| statusCode == HttpStatus.SC_MOVED_PERMANENTLY) { // 301
				// 获取跳转页面的url

				this.setHttpUrl(reqUrl);

				Header location = response.getFirstHeader("Location");
				String newUrl = location.getValue();

				newUrl = Transcode.Utf8ToUnicode(newUrl);
				Log4j.debug("redirect url: " + newUrl);
				// With redirects off, the caller gets the target URL bytes in place of a body and
				// must tell the two apart itself.
				if (!this.getEnableRedirect()) {
					return newUrl.getBytes();
				}
				// 重置cookie
				httpContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreManager.getCookieStore(newUrl));

				// 重置url，递归调用
				super.setUrl(newUrl);
				// execute rebuilds the request from the same params, files and postData, so a
				// redirected POST is sent again as a POST. Each hop adds one nested execute call.
				return this.execute();
			} else {

				// 获取请求url 流数据。
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				rst = Stream.inputStream2Bytes(is);

				Log4j.debug("Error Response: " + statusCode);
			}
		}

		return rst;
	}

	/**
	 * Chooses the request shape in priority order. A raw postData body comes first, then form,
	 * JSON, XML or multipart bodies when there are params or files. After that come an XML post, a
	 * GET rewritten as a POST when the URL contains '|', and finally a plain GET. Every branch
	 * except the params-or-files one calls heads.size() directly, so heads must be non-null there.
	 */
	private HttpUriRequest getHttpUriRequest(String targetUrl, List<NameValuePair> params, JSONArray jsa)
			throws Exception {
		if (postData != null) {
			httpPost = new HttpPost(targetUrl);
			boolean isContentNull = true;

			if (heads.size() > 0) {
				// 提交头信息
				for (int i = 0; i < heads.size(); i++) {
					if ("Content-Type".equals(((JSONObject) heads.get(i))
							.getString("name"))) {
						// A caller-supplied Content-Type suppresses the default JSON type added
						// after the body.
						isContentNull = false;
					}
					httpPost.addHeader(((JSONObject) heads.get(i)).getString("name"),
							((JSONObject) heads.get(i)).getString("value"));
				}
			}

			StringEntity se = new StringEntity(postData, "UTF-8");
			httpPost.setEntity(se);
			if (isContentNull) {
				httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
			}
			return httpPost;
		} else if (params.size() > 0 || this.hasFiles()) {
			httpPost = new HttpPost(targetUrl);
			if (!this.hasFiles()) {
				// With no files, the branch was entered on params.size() > 0, so params.get(0)
				// exists. If the first param is named eos-ext, its value alone is sent as a JSON
				// body and any other params are dropped. For example, eos-ext={"a":1} posts the
				// body {"a":1}.
				if (targetUrl.endsWith(".ext") || targetUrl.endsWith(".biz.mobile")) {
					String key = params.get(0).getName();
					if ("eos-ext".equals(key)) {
						String value = params.get(0).getValue();
						httpPost.setEntity(new StringEntity(value, "UTF-8"));
						httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
					} else {
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					}
				} else if (postXml) { // xml数据模式
					// The params are converted to XML under rootElement, and xmlPrefix is
					// prepended when non-empty. No Content-Type is set unless heads supply one.
					String configXml = JsonUtil.listNameValuePairToXml(params, rootElement);

					if (!Tools.isStrEmpty(xmlPrefix)) {
						configXml = xmlPrefix + configXml;
					}
					StringEntity se = new StringEntity(configXml, "UTF-8");
					httpPost.setEntity(se);
				} else {

					httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
			} else {
				if (targetUrl.endsWith(".ext") || targetUrl.endsWith(".biz.mobile")) {
					MultipartEntity mpEntity = new MultipartEntity();
					// Needs a first param whose value is a JSON object; each of its keys becomes a
					// text part and any later params are ignored. For example,
					// {"id":"7","tag":"x"} gives parts id=7 and tag=x, followed by one part per
					// file.
					JSONObject map = JSON.parseObject(params.get(0).getValue());
					Set<String> jsonSet = map.keySet();
					for (int i = 0; i < jsonSet.size(); i++) {
						String key = (String) jsonSet.toArray()[i];
						String value = map.getString(key);

						mpEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
					}

					for (int i = 0; i < this.files.size(); i++) {
						Log4j.debug("zxf", files.getJSONObject(i).toJSONString());
						// Each files entry is a JSON object whose name is the part name and whose
						// value is a local file path.
						File file = new File(files.getJSONObject(i).getString("value"));
						FileBody fileBody = new FileBody(file);
						mpEntity.addPart(files.getJSONObject(i).getString("name"), fileBody);
					}
					httpPost.setEntity(mpEntity);
				} else {
					MultipartEntity reqEntity = new MultipartEntity();

					for (NameValuePair item : this.params) {
						StringBody sb = new StringBody(item.getValue(), Charset.forName("UTF-8"));
						reqEntity.addPart(item.getName(), sb);
					}

					for (int i = 0; i < this.files.size(); i++) {
						Log4j.debug("zxf", files.getJSONObject(i).toJSONString());
						File file = new File(files.getJSONObject(i).getString("value"));
						FileBody fileBody = new FileBody(file);
						reqEntity.addPart(files.getJSONObject(i).getString("name"), fileBody);
					}

					httpPost.setEntity(reqEntity);

				}
			}

			// addHeader appends, so a header from heads sits beside any header of the same name
			// set above, such as the form Content-Type.
			if (heads != null && heads.size() > 0) {
				// 提交头信息
				for (int i = 0; i < heads.size(); i++) {
					httpPost.addHeader(((JSONObject) heads.get(i)).getString("name"),
							((JSONObject) heads.get(i)).getString("value"));
				}
			}
			return httpPost;
		} else {
			if (postXml) { // xml数据模式
				httpPost = new HttpPost(targetUrl);
				// params is empty on this path, so the body is whatever listNameValuePairToXml
				// builds from an empty list, plus the prefix.
				String configXml = JsonUtil.listNameValuePairToXml(params, rootElement);
				if (!Tools.isStrEmpty(xmlPrefix)) {
					configXml = xmlPrefix + configXml;
				}
				StringEntity se = new StringEntity(configXml, "UTF-8");

				httpPost.setEntity(se);

				if (heads.size() > 0) {
					// 提交头信息
					for (int i = 0; i < heads.size(); i++) {
						httpPost.addHeader(((JSONObject) heads.get(i)).getString("name"),
								((JSONObject) heads.get(i)).getString("value"));
					}
				}
				return httpPost;
			} else {
				// url含'|'时由get转为post提交
				if (targetUrl.indexOf('|') >= 0) {
					String str[] = targetUrl.split("\\?");

					httpPost = new HttpPost(str[0]);
					httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
					if (heads.size() > 0) {
						// 提交头信息
						for (int i = 0; i < heads.size(); i++) {
							httpPost.addHeader(((JSONObject) heads.get(i)).getString("name"),
									((JSONObject) heads.get(i)).getString("value"));
						}
					}
					Log4j.debug("(get -> post): " + targetUrl);

					String jsonStr = str[1];
					List<NameValuePair> params1 = ConnUtil.getParamsFromQuery(jsonStr);

					httpPost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
					return httpPost;
				} else {
					HttpGet httpget = new HttpGet(targetUrl);
					if (heads.size() > 0) {
						// 提交头信息
						for (int i = 0; i < heads.size(); i++) {
							httpget.addHeader(((JSONObject) heads.get(i)).getString("name"),
									((JSONObject) heads.get(i)).getString("value"));
						}
					}
					return httpget;
				}
			}
		}

	}

	private void CheckAndoridProxy(AndroidHttpClient httpClient) {
		targetHost = new HttpHost("", 443, "Https");

		final ConnApn connApn = ConnApn.getCurrentApn((Activity) context);
		server = connApn.getProxy();
		port = connApn.getPort();

		if (!Tools.isStrEmpty(server) && !Tools.isStrEmpty(port)) {
			proxy = new HttpHost(server, Integer.parseInt(port));
		}

		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}

	/**
	 * @param entity
	 * @return http Entity编码格式
	 */
	public static String getContentCharSet(final HttpEntity entity) {
		String charset = EntityUtils.getContentCharSet(entity);
		// For example, "text/html; charset=GBK" yields GBK, while "application/json" with no
		// charset yields UTF-8.
		if (Tools.isStrEmpty(charset)) {
			charset = "UTF-8";
		}
		return charset;
	}

	/**
	 * A null files array counts the same as an empty one.
	 */
	public boolean hasFiles() {
		if (this.files == null || this.files.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	private String getUrlKey(String url) {
		URL aURL = null;
		try {
			aURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		String host = aURL.getHost();

		int pos = url.indexOf("//");

		if (pos >= 0) {
			url = url.substring(0, pos) + "//" + host;
			return url;
		} else {
			return host;
		}
	}

}
