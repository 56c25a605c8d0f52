/*
 * Turns native events into calls of Emp.callback on the page's JavaScript engine, and holds static
 * event-bubbling state shared across activities that resetEventMaps clears. The varargs callBack
 * serializes its arguments to a JSON array through getArgs and passes it to the String overload.
 */
package com.peldelia.emp.client.core.component;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventManager {
	public static Map<String, ArrayList<String>> eventMaps = new HashMap<String, ArrayList<String>>();

	/**
	 * 父节点ID
	 */
	public static String eventTopModelId = null;

	/**
	 * 重置事件的冒泡存储器
	 */
	public static void resetEventMaps() {
		Log.e("event", "重置事件冒泡存储");
		eventMaps.clear();
		eventTopModelId = null;
	}

	/**
	 * 回调js层：执行 Emp.callback('eventName', param);
	 * 
	 * @param param
	 *            JSON格式的参数
	 */

	public static void callBack(Activity mContext, String eventName,
			String param) {

		IJavascriptEngine jsContext = null;

		// Events for an activity that is not a BaseActivity, or that has no engine, are dropped
		// with a log line.
		if (mContext instanceof BaseActivity) {

			BaseActivity context = (BaseActivity) mContext;

			jsContext = context.getJavascriptEngine();
		}

		if (jsContext == null) {
			Log.d("jsContext", "jsContext is null...............");
			return;
		}

		if (Tools.isStrEmpty(param)) {
			// A null or empty param sends an empty array; eventName is placed in single quotes
			// unescaped, and param is inserted verbatim, so it must be a valid script expression.
			jsContext.evaluate("Emp.callback ('" + eventName + "',[]);");
		} else {
			jsContext.evaluate("Emp.callback ('" + eventName + "'," + param
					+ ");");
		}
	}

	public static void callBack(Activity context, String eventName,
			Object... args) {
		// A call with exactly one String argument binds to the String overload, not to this
		// varargs one.
		callBack(context, eventName, getArgs(args));
	}

	public static String getArgs(Object... args) {
		JSONArray array = new com.alibaba.fastjson.JSONArray();
		// With no arguments the result is "[]".
		for (int i = 0; i < args.length; i++) {
			array.add(args[i]);
		}
		return array.toJSONString();
	}

}
