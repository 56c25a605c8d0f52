/*
 * Reads typed values from fastjson and org.json objects with defaults for missing keys, serializes
 * beans and JSON to single-line text, wraps page parameters as callback data, and converts between
 * request parameters, XML and JSON. getJsonString, getBoolean and getInt all go through getString,
 * so a missing key first becomes null there and then "", false or 0. xml2JSON parses with the JDK
 * DOM parser and passes the root element to the recursive xmlValue.
 */
package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * JSON 取值与转换（fastjson 与 org.json 两种对象都支持）
 */
public class JsonUtil {

	/** 取字符串值，没有该键时为 null */
	public static String getString(JSONObject json, String key) {
		if (json == null || !json.containsKey(key)) {
			return null;
		}
		// fastjson's getString converts non-string values, so a number 5 comes back as "5".
		return json.getString(key);
	}

	public static String getString(org.json.JSONObject json, String key) {
		// isNull also catches a JSON null literal, which optString would otherwise return as the
		// text "null".
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/** 取字符串值，没有该键或为空时为 "" */
	public static String getJsonString(JSONObject json, String key) {
		String value = getString(json, key);
		return value == null ? "" : value;
	}

	public static String getJsonString(org.json.JSONObject json, String key) {
		String value = getString(json, key);
		return value == null ? "" : value;
	}

	/** "true"（不分大小写）或 true 为真，其余为假 */
	public static boolean getBoolean(JSONObject json, String key) {
		// parseBoolean returns false for null, so a missing key reads as false.
		return Boolean.parseBoolean(getString(json, key));
	}

	public static boolean getBoolean(org.json.JSONObject json, String key) {
		return Boolean.parseBoolean(getString(json, key));
	}

	/** 取整数，没有该键或不是数字时为 0 */
	public static int getInt(JSONObject json, String key) {
		String value = getString(json, key);
		try {
			// trim lets " 12 " parse as 12; "1.5" or a value outside the int range throws, and the
			// result falls back to 0.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Bean（或 Map）转为 JSONObject */
	public static JSONObject toJSON(Object bean) {
		// The cast throws ClassCastException when the bean serializes to something other than an
		// object, such as a list or a plain string.
		return (JSONObject) JSON.toJSON(bean);
	}

	/** 去掉换行的 JSON 文本，用作请求参数 */
	public static String toOneLineString(Object json) {
		if (json == null) {
			return "";
		}
		// Strings pass through unchanged, org.json types use their own toString, and anything else
		// is serialized by fastjson.
		String text = json instanceof String ? (String) json
				: (json instanceof org.json.JSONObject || json instanceof org.json.JSONArray) ? json.toString()
						: JSON.toJSONString(json);
		// Only line breaks are removed; for example, {\n"a":1\n} becomes {"a":1}.
		return text.replace("\r", "").replace("\n", "");
	}

	/**
	 * 页面参数包装为回调数据：{"data": 参数}；paramIsObject 为真时参数是 JSON 文本，按对象传回
	 */
	public static JSONObject dealCallBackData(String data, boolean paramIsObject) {
		JSONObject result = new JSONObject();
		if (paramIsObject && !Tools.isStrEmpty(data)) {
			// JSON.parse yields an object, an array or a plain value depending on the text;
			// malformed text throws from fastjson.
			result.put("data", JSON.parse(data));
		} else {
			// Non-object parameters, and empty ones including the text "null", are sent back as a
			// string, with null turned into "".
			result.put("data", data == null ? "" : data);
		}
		return result;
	}

	/** 请求参数转为 XML：&lt;root&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/root&gt; */
	public static String listNameValuePairToXml(List<NameValuePair> params, String rootElement) {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(rootElement).append('>');
		if (params != null) {
			for (NameValuePair p : params) {
				// Values are escaped but names are not; for example, name a with value x<y gives
				// <a>x&lt;y</a>.
				xml.append('<').append(p.getName()).append('>').append(escape(p.getValue())).append("</")
						.append(p.getName()).append('>');
			}
		}
		xml.append("</").append(rootElement).append('>');
		return xml.toString();
	}

	/**
	 * XML 文本转为 JSON 文本：元素为对象，同名子元素成数组，只有文本的元素为字符串，属性记为 "@名"；
	 * 不是合法的 XML 时抛 IllegalArgumentException
	 */
	public static String xml2JSON(String xml) {
		org.w3c.dom.Document doc;
		try {
			doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalArgumentException("不是合法的 XML：" + e.getMessage(), e);
		}
		// The true flag makes the object ordered, so keys keep their document order.
		JSONObject root = new JSONObject(true);
		root.put(doc.getDocumentElement().getNodeName(), xmlValue(doc.getDocumentElement()));
		return root.toJSONString();
	}

	private static Object xmlValue(org.w3c.dom.Element e) {
		JSONObject obj = new JSONObject(true);
		org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			obj.put("@" + attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		org.w3c.dom.NodeList children = e.getChildNodes();
		// Records whether any child element was seen, so that a text-only element can become a
		// plain string.
		boolean hasElement = false;
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof org.w3c.dom.Element)) {
				continue;
			}
			hasElement = true;
			org.w3c.dom.Element c = (org.w3c.dom.Element) children.item(i);
			Object v = xmlValue(c);
			// Repeated child names collapse into an array. The first occurrence is stored as a
			// value, the second turns it into [first, second], and later ones are appended. For
			// example, <r><i>1</i><i>2</i></r> gives {"r":{"i":["1","2"]}}.
			Object old = obj.get(c.getNodeName());
			if (old == null) {
				obj.put(c.getNodeName(), v);
			} else if (old instanceof com.alibaba.fastjson.JSONArray) {
				((com.alibaba.fastjson.JSONArray) old).add(v);
			} else {
				com.alibaba.fastjson.JSONArray arr = new com.alibaba.fastjson.JSONArray();
				arr.add(old);
				arr.add(v);
				obj.put(c.getNodeName(), arr);
			}
		}
		// An element with no attributes and no child elements yields its trimmed text; text next
		// to child elements or attributes does not appear in the result.
		if (!hasElement && obj.isEmpty()) {
			return e.getTextContent().trim();
		}
		return obj;
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first so that the & inside &lt; and &gt; is not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
