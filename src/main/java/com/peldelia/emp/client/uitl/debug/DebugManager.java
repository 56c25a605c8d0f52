/*
 * Answers a debug request with the newest entries of Log.logs as a JSON array, taking the count
 * from an optional JSON body.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.debug.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面调试请求：返回客户端日志中最近的若干条（请求为 {"count": n}，缺省 50 条）
 */
public class DebugManager {

	public JSONObject debug(String data) throws JSONException {
		int count = 50;
		// Null or non-JSON data keeps the default of 50.
		if (data != null && data.trim().startsWith("{")) {
			count = new JSONObject(data).optInt("count", count);
		}
		JSONArray logs = new JSONArray();
		synchronized (Log.logs) {
			// With 120 entries and count 50, from is 70 and entries 70 to 119 are copied; a count
			// of 0 or less copies nothing.
			int from = Math.max(0, Log.logs.size() - count);
			for (int i = from; i < Log.logs.size(); i++) {
				logs.put(Log.logs.get(i));
			}
		}
		JSONObject result = new JSONObject();
		result.put("status", "true");
		result.put("logs", logs);
		return result;
	}
}
