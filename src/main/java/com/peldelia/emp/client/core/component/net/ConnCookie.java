/*
 * Copies cookies from an Apache HttpClient CookieStore into the Android WebView cookie store, and
 * reads a charset from an HTTP entity. syncToWebview reduces the request URL to scheme and host
 * and builds a "name=value;name=value" string through cookieToString. That string comes from a
 * ConnCookie map filled with the store's cookies for that exact host, and it is passed to
 * CookieManager, then synced.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ConnCookie {
	/**
	 * A TreeMap keeps cookie names sorted, so the joined string is in name order, and a later
	 * cookie with the same name replaces an earlier one.
	 */
	Map<String, String> map = new TreeMap<String, String>();

	/**
	 * A null store returns after the path is computed but before anything is logged or set; an
	 * empty cookie string also sets nothing.
	 */
	public static void syncToWebview(Context context, CookieStore cs, String url) {
		// 获取路径名称
		URL u = null;
		String path = "";

		try {
			u = new URL(url);
			path = u.getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (!Tools.isStrEmpty(path)) {
			if (path.indexOf("/") == -1 || path.startsWith("/")) {
				path = "";
			} else {
				path = path.substring(1);
				path = path.substring(0, path.indexOf("/"));
			}
		}

		if (cs == null) {
			return;
		}

		printCookieStore(cs);

		// 拷贝Cookie给Webview
		String cookie = "";
		String domain;
		int index;;

		try {
			u = new URL(url);
			domain = u.getHost();
			index = url.indexOf("//");

			if (index >= 0) {
				url = url.substring(0, index) + "//" + domain;
			} else {
				url = domain;
			}

			cookie = cookieToString(domain, cs);
		} catch (MalformedURLException e) {
			Log4j.debug(e);
		}

		if (!cookie.equals("")) {
			// createInstance comes before CookieSyncManager.getInstance().sync(), because
			// getInstance requires an instance to have been created.
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance();

			if (!Tools.isStrEmpty(path)) {
				cookie += ";Path=/" + path;
			}

			CookieManager.getInstance().setCookie(url, cookie);

			Log4j.debug("set cookie(" + url + ")");

			CookieSyncManager.getInstance().sync();
		}
	}

	public static String cookieToString(URL url, CookieStore cs) {
		return cookieToString(url.getHost(), cs);
	}

	public static String cookieToString(String domain, CookieStore cs) {
		ConnCookie cookie = new ConnCookie();

		cookie.getDataFromCookieStore(domain, cs);

		return cookie.toString();
	}

	public void getDataFromCookieStore(String domain, CookieStore cs) {
		List<Cookie> cookies = cs.getCookies();
		Cookie cookie;

		for (int i = 0; i < cookies.size(); i++) {
			cookie = cookies.get(i);

			// Domains must equal the host apart from case, so a cookie stored for a leading-dot or
			// parent domain is not copied.
			if (cookie.getDomain().equalsIgnoreCase(domain)) {
				map.put(cookie.getName(), cookie.getValue());
			}
		}
	}

	@Override
	public String toString() {
		String result = "";
		Entry<String, String> entry;

		for (Iterator<Map.Entry<String, String>> iter = map.entrySet()
				.iterator(); iter.hasNext();) {
			entry = iter.next();

			if (result.length() > 0) {
				result += ";";
			}

			result += entry.getKey() + "=" + entry.getValue();
		}

		return result;
	}

	public static void printCookieStore(CookieStore cs) {
		List<Cookie> tempcookies = cs.getCookies();

		for (int i = 0; i < tempcookies.size(); i++) {
			Log4j.debug("domain " + tempcookies.get(i).getDomain());
			Log4j.debug("path " + tempcookies.get(i).getPath());
			Log4j.debug("name " + tempcookies.get(i).getName());
			Log4j.debug("port " + tempcookies.get(i).getPorts());
			Log4j.debug("comment " + tempcookies.get(i).getComment());
			Log4j.debug("commenturl" + tempcookies.get(i).getCommentURL());
		}
	}

	/**
	 * Defaults to "UTF-8" for a null entity, a missing Content-Type, or a type without a charset
	 * parameter; "text/html; charset=GBK" yields "GBK".
	 */
	public static String getContentCharSet1(final HttpEntity entity){
		if(entity == null){
			return "UTF-8";
		}
		String charset = "UTF-8";
		Header contentType = entity.getContentType();
		if (contentType != null) {
			HeaderElement values[] = contentType.getElements();
			if (values.length > 0) {
				NameValuePair param = values[0]
						.getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}

		return charset;
	}
	
	}
