/*
 * Wrapper around a native JavaScript context. Each instance creates its own context inside one
 * isolate that all instances share. runScript runs source in that context. callback forwards calls
 * to the registered IJavscriptCallBack, and writeLog shows script errors in the page when debug
 * mode is on.
 */
package com.peldelia.emp.client.core;

import com.peldelia.emp.client.core.javascriptEngine.IJavscriptCallBack;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;

public class JavascriptEngine {
	/**
	 * Obtained once at class initialisation and shared by every instance.
	 */
	static long isolate = getIsolate();
	/**
	 * Native context handle; 0 until the constructor assigns it.
	 */
	private long cxt = 0;
	IJavscriptCallBack callBack = null;

	public IJavscriptCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(IJavscriptCallBack callBack) {
		this.callBack = callBack;
	}

	public String runScript(String source) {
		return runasync(isolate, cxt, source);
	}

	/**
	 * Only clears the callback and makes no native call.
	 */
	public void dispose() {
		callBack = null;
	}

	public void exit() {
		exit(cxt);
	}

	private native long create();

	private native String run(long isolate, String script);

	private native long createasync(long isolate);

	private native String runasync(long isolate, long cxt, String script);

	private native void dispose(long cxt);

	private native long disposeasync(long isolate, long cxt);

	private native void enter(long cxt);

	private native void exit(long cxt);

	private static native long getIsolate();

	public JavascriptEngine() {
		// Creates this instance's context inside the shared isolate.
		cxt = createasync(isolate);
	}

	/**
	 * Returns the callback's result, or "{}" when no callback is set, it returns null, or it
	 * throws; a throwable is logged only when Log.isError.
	 */
	public String callback(String fn, String args, String url) {
		try {
			if (callBack != null) {
				String res = callBack.callBack(fn, args, url);
				if (null != res) {
					return res;
				}
			}
		  
		}catch(Throwable e){
			  if(Log.isError()){
					android.util.Log.e("error",e.getMessage(),e);
				}
		}

		return "{}";
	}

	/**
	 * Returns "" in both modes. In debug mode it escapes double quotes in msg and src, e.g. a"b
	 * becomes a\"b, so they fit inside the string literals of the generated Utils.showErrorMsg
	 * call, which also carries the debug server's /jsError address.
	 */
	public String writeLog(String msg, String src, String line) {
		if (!GlobalManager.isDebugMode) {
			return "";
		} else {
			msg = msg.replaceAll("\"", "\\\\\"");
			src = src.replaceAll("\"", "\\\\\"");
			String currAppId = AppManager.getCurrentAppId();
			String url = GlobalManager.currUrl;
			String jsErrorUrl= "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/jsError";
			this.runScript("Utils.showErrorMsg({msg:\"" + msg + "\",line:\"" + line + "\",isJsDebug:\"" + ConfigManager.getClientConfig().getJsDebugEnable() + "\",action:\"" + jsErrorUrl
					+ "\",src:\"" + src + "\",currAppId:\"" + currAppId + "\",url:\"" + url + "\"});");
		}
		return "";
	}

}
