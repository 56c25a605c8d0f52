/*
 * Forwards debug messages to the client Log only while Log.isDebug() is on, under the tag "emp" or
 * a given tag; String.valueOf turns a null message into "null".
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

/**
 * 调试日志：写入客户端日志（debug 级别）
 */
public class Log4j {

	private static final String TAG = "emp";

	public static void debug(Object msg) {
		if (Log.isDebug()) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String tag, Object msg) {
		if (Log.isDebug()) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
