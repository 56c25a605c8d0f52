/*
 * Keeps one Apache CookieStore per key built from a URL's host and first path segment, shared
 * process-wide through static state. getCookieStore(url) looks up or creates the store for that
 * key, records it in the static cookieStore field, and runs updateCookieStore before returning it.
 * The no-argument getCookieStore reads the same field, so it returns the store from the most
 * recent keyed lookup, or a new unmapped one if there has been none. clearAllCookie empties every
 * keyed store but keeps the keys.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.util.Log;

import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * @name Cookie管理器
 */
public class CookieStoreManager {

	/**
	 * Last store handed out; both getCookieStore overloads and updateCookieStore read it.
	 */
	private static CookieStore cookieStore = null;
	private static Map<String, CookieStore> cookieStoreMap = new HashMap<String, CookieStore>();

	private static Object lock = new Object();

	/**
	 * @return cookie的存储，主要用于android平台的请求
	 */
	public static CookieStore getCookieStore() {
		if (cookieStore == null) {
			synchronized (lock) {
				if (cookieStore == null) {
					cookieStore = new BasicCookieStore();
				}
			}
		}
		return cookieStore;
	}

	public static CookieStore getCookieStore(String url) {
		String storeKey = null;
		try {
			String host = new URL(url).getHost();
			String path = new URL(url).getPath();
			if (!Tools.isStrEmpty(path)) {
				path = path.substring(1);
				if (path.indexOf("/") != -1) {
					path = path.substring(0, path.indexOf("/"));
				} else {
					path = "";
				}
			}

			storeKey = host + ":" + path;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// 可以根据url的需求来实现cookie的共享和隔离，host和port不同的可以设置共用的key，通过返回不同的CookieStore实现。也可以每个host和port使用一个CookieStore
		cookieStore = cookieStoreMap.get(storeKey);

		if (cookieStore == null) {

			synchronized (lock) {
				if (cookieStore == null) {
					Log.i("cookie", "新创建cookie的key为：" + storeKey);
					cookieStore = new BasicCookieStore();
					cookieStoreMap.put(storeKey, (BasicCookieStore) cookieStore);
				}
			}
		}

		Log.i("cookie", "cookie的key已经存在为：" + storeKey);

		updateCookieStore(url);

		return cookieStore;
	}

	/** 修改cookie */
	public static void updateCookieStore(String url) {
		// Applies only to URLs containing one fixed host string; elsewhere the store is left as
		// is.
		if (!url.contains("client-portal.example")) {
			return;
		}
		List<Cookie> cookies = cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			// An unquoted cas-login value such as abc is re-added as "abc" with the same domain
			// and path. BasicCookieStore replaces the cookie that has the same name, domain and
			// path, but the expiry is not copied.
			if (cookie.getName().equals("cas-login") && !cookie.getValue().contains("\"")) {
				// 固定为加入""字符
				BasicClientCookie c = new BasicClientCookie("cas-login", "\"" + cookie.getValue() + "\"");
				c.setDomain(cookie.getDomain());
				c.setPath(cookie.getPath());
				cookieStore.addCookie(c);
			}
		}

	}

	public static void clearAllCookie() {
		try {
			Set<String> keys = cookieStoreMap.keySet();
			for (String key : keys) {
				CookieStore cookieStore = cookieStoreMap.get(key);
				// Clears cookie contents only; the map keys remain, and any exception is
				// swallowed.
				cookieStore.clear();
			}
		} catch (Exception e) {
		}
	}

}
