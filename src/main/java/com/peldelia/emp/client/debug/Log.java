/*
 * Filters messages against GlobalManager.logLevel. Kept messages are queued as JSON strings in a
 * shared Vector (logMode 0, the default) or passed to Android's log. Levels run from 0 for verbose
 * to 5 for assert, and a message is kept when its level is at or above logLevel. The queue holds
 * at most 100 entries, dropping the oldest, and LogService removes entries from its front. The is*
 * checks also require GlobalManager.isDebugMode, which the logging methods do not check.
 */
package com.peldelia.emp.client.debug;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;

import java.util.Date;
import java.util.Vector;

/**
 * 
 * 记录日志类
 */
public class Log {
	
	/**
	 * Left at the default of 0, the lowest level.
	 */
	public static int verbose;
	
	public static int debug = 1;
	
	public static int info = 2;
	
	public static int warn = 3;
	
	public static int error = 4;
	
	public static int _assert = 5;
	
	/**
	 * Starts at 0, which selects queueing into logs rather than Android output.
	 */
	static int logMode;
	
	/**
	 * Shared with the LogService thread, which reads and removes index 0.
	 */
	public static Vector<String> logs=new Vector<String>();
	
	public static boolean isError() {
		if(GlobalManager.isDebugMode) return error >= GlobalManager.logLevel;
		return false;
	}
	public static boolean isInfo() {
		if(GlobalManager.isDebugMode) return info >= GlobalManager.logLevel;
		return false;
	}
	public static boolean isDebug() {
		if(GlobalManager.isDebugMode)
			return debug >= GlobalManager.logLevel;
		return false;
	}

	public static int getLogMode()
	{
		return logMode;
	}
	
	public static void setLogMode(int mode)
	{
		logMode=mode;
	}

	public static void v(String TAG, String out) {
		// For example, with logLevel 3 the v and d calls are dropped, while w and e calls are
		// kept.
		if(GlobalManager.logLevel<=verbose)
		{
			if(logMode==0) 
				add(createLog(verbose,TAG,out));
			else
			{
				android.util.Log.v(TAG, out);
			}
		}
	}

	public static void w(String TAG, String out) {
		if(GlobalManager.logLevel<=warn)
		{
			if(logMode==0)
				add(createLog(warn,TAG,out));
			else
			{
				android.util.Log.v(TAG, out);
			}
		}
	}

	public static void e(String TAG, String message) {
		if(GlobalManager.logLevel<=error)
		{
			if(logMode==0) 
				add(createLog(error,TAG,message));
			else
			{
				android.util.Log.e(TAG, message);
			}
		}
	}

	public static void e(String TAG, String message, Throwable throwable) {
		if(GlobalManager.logLevel<=error)
		{
			if(logMode==0) 
				add(createLog(error,TAG,message));
			else
			{
				android.util.Log.e(TAG, message, throwable);
			}
		}
	}

	public static void i(String TAG, String content) {
		if(GlobalManager.logLevel<=info)
		{
			if(logMode==0) 
				add(createLog(info,TAG,content));
			else
			{
				android.util.Log.i(TAG, content);
			}
		}
	}

	public static void d(String TAG, String content) {
		if (GlobalManager.logLevel <= debug) {
			if (logMode == 0)
				add(createLog(debug,TAG,content));
			else
			{
				android.util.Log.i(TAG, content);
			}
		}
	}
	private static String createLog(int level,String TAG,String content)
	{
		// Each entry has the form {"level":n,"categroy":tag,"time":"yyyy-MM-dd HH:mm:ss" style
		// text,"info":message}, serialized to a string.
		JSONObject info= JSONObject.parseObject("{}");
		info.put("level", level);
		info.put("categroy", TAG);
		info.put("time", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
		info.put("info", content);
		return info.toJSONString();
	}
	static void add(String log)
	{
		// At 100 entries the oldest is removed before the add, so the queue never grows past 100.
		if(logs.size()>=100)
		{
			logs.remove(0);
		}
		logs.add(log);
	}
}
