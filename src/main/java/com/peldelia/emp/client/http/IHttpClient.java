/*
 * Contract for a single HTTP request: configure the URL, method, headers, cookies and timeout,
 * call send, then read the redirect flag, location, body and cookies.
 */
package com.peldelia.emp.client.http;

import java.io.ByteArrayOutputStream;

public interface IHttpClient {

	void send(String msg, String reqEncoding);

	void send(String msg);

	void addHead(String headKey, String headValue);

	void setCookie(String cookie);

	/**
	 * @param method GET/POST
	 */
	void setMethod(String method);

	boolean isReDirect();

	ByteArrayOutputStream getOutputStream();

	String getLocation();

	void setRequestURL(String reuqestURL);

	String fetchCookie();

	/**
	 * @param timeout Second
	 */
	void setTimeout(int timeout);
}
