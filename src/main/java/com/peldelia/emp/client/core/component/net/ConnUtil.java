/*
 * Static helpers for request parameters and URLs: finding a named parameter in a list or a URL
 * query, splitting a query into name-value pairs, escaping stray "&" in XML, deriving a base URL,
 * and logging response headers. None of them URL-decodes names or values.
 */
package com.peldelia.emp.client.core.component.net;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnUtil {

	/**
	 * Searches params first by case-insensitive name, then falls back to the URL query; the first
	 * match wins, so a list entry hides a query parameter of the same name.
	 */
	public static String getParam(URL url, List<NameValuePair>params,String name) {
		if (Tools.isStrEmpty(name)) {
			return "";
		} 
		else {
			
			for (int i = 0; i < params.size(); i++) {
				NameValuePair nvp=params.get(i);
				if(nvp.getName().equalsIgnoreCase(name)){
					return nvp.getValue();
				}
			}
			return getParam(url, name);
		}
	}
	
	/**
	 * Keys are trimmed and compared ignoring case, and the value is the raw text after the first
	 * "=": query "a=1&b=x=y" with name "B" gives "x=y". Pieces without "=" are skipped, and no
	 * match gives "".
	 */
	public static String getParam(URL url, String name) {
		if (Tools.isStrEmpty(name)) {
			return "";
		} else {
			String result = "";
			String query = url.getQuery();

			if (!Tools.isStrEmpty(query)) {
				String[] keys = query.split("&");
				int index;

				for (int i = 0; i < keys.length; i++) {
					index = keys[i].indexOf('=');

					if (index < 0) {
						continue;
					}

					if (keys[i].substring(0, index).trim()
							.equalsIgnoreCase(name)) {
						return keys[i].substring(index + 1);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Keeps, in order, every piece that contains "=", including repeated names, without trimming:
	 * "a=1&flag&b=" gives (a,1) and (b,"").
	 */
	public static List<NameValuePair> getParamsFromQuery(String query) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();

		if (Tools.isStrEmpty(query)) {
			return result;
		}

		String key;
		String[] keys = query.split("&");
		int index;

		for (int i = 0; i < keys.length; i++) {
			key = keys[i];
			index = key.indexOf('=');

			if (index < 0) {
				continue;
			}

			result.add(new BasicNameValuePair(key.substring(0, index), key
					.substring(index + 1)));
		}

		return result;
	}

	/**
	 * Escapes each "&" that does not start a known entity or "&#". Example: "a&b&lt;" becomes
	 * "a&amp;b&lt;".
	 */
	public static String xmlCorrect(String xml) {
		String result = "";
		String[] conditions = "&#,&lt;,&gt;,&amp;,&apos;,&quot;,&nbsp;"
				.split(",");
		// p: search position, start: begin of the not yet copied text
		int p = 0;
		int start = 0;
		int index = 0;
		boolean corrected = false;

		while (true) {
			index = xml.indexOf('&', p);

			if (index < 0) {
				result += xml.substring(start);
				break;
			}

			// A known entity moves p past itself, so its "&" stays in the text copied later from
			// start.
			for (int j = 0; j < conditions.length; j++) {
				if (xml.startsWith(conditions[j], index)) {
					p = index + conditions[j].length();
					break;
				}
			}

			// a bare "&" that starts no known entity is escaped
			if (p <= index) {
				result += xml.substring(start, index) + "&amp;";
				start = index + 1;
				corrected = true;
				p = start;
			}
		}

		if (corrected) {
			Log4j.debug("correct xml by \"&\"");
		}

		return result;
	}

	public static String getBaseUrl(URL url) {
		if (url == null) {
			return null;
		}

		String urlStr = url.toString();

		if (urlStr.startsWith("file:///")) {
			return urlStr.substring(0, urlStr.lastIndexOf('/') + 1);
		} else {
			int portInt = url.getPort();
			String port = "";

			if (portInt != -1) {
				port = ":" + portInt;
			}

			String tmpPath = url.getPath();
			String path = tmpPath.substring(0,
					tmpPath.lastIndexOf("/") + 1);

			return String.format("%s://%s%s%s",
					url.getProtocol(), url.getHost(), port, path);
		}
	}

	/**
	 * Only logs each header with its elements and their parameters, between begin and end markers;
	 * nothing is returned.
	 */
	public static void getHttpHead(HttpResponse response) {
		Log4j.debug("*** HTTP HEAD BEGIN ***");

		Header[] headers = response.getAllHeaders();
		Header header;
		HeaderElement[] elements;
		NameValuePair[] parameters;

		Log4j.debug(headers.toString());

		for (int i = 0; i < headers.length; i++) {
			header = headers[i];
			Log4j.debug("header name: " + header.getName());

			elements = header.getElements();

			for (int j = 0; j < elements.length; j++) {
				Log4j.debug("element name: " + elements[j].getName());

				parameters = elements[j].getParameters();

				for (int k = 0; k < parameters.length; k++) {
					Log4j.debug(parameters[k].getName() + "="
							+ parameters[k].getValue());
				}
			}

			Log4j.debug("---");
		}

		Log4j.debug("*** HTTP HEAD END ***");
	}
}
