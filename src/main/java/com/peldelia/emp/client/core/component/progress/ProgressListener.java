/*
 * Carries progress and failure reports from worker code up to the UI. The push methods store
 * current, info and errCode, then forward to the ListenerResponser if one is set. With no
 * responser, completion and failure go to the Android Handler instead, as messages 1001 and 9999
 * with runner as the object, while progress reports are dropped. sendAndroidMsg also lets other
 * code, such as Converter, post its own message codes through the same handler.
 */
package com.peldelia.emp.client.core.component.progress;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.debug.Log;

/***
 * 进度监听器 一般而言某些进度提示、出错信息等通常通过这个对象向上传递
 * 
 * 可监听：
 * <ul>
 *  <li>{@link #onProcess(Object)}</li>
 * </ul>
 */
public class ProgressListener {
	/**
	 * Stored only; total and scale change only through their setters and are never read by this
	 * class.
	 */
	private int current;

	private int total;
	private String info;
	private String errCode;
	private boolean scale = false;

	private BaseActivity context;

	private Handler androiHandler;
	private Runnable runner;
	private ListenerResponser responser;

	public void onProcess(Object arg1) {
		if (responser != null)
			responser.onProcess(arg1);
	}

	public void onComplete(Object arg1) {
		if (responser != null) {
			responser.onComplete(arg1);
		} else {
			// Handler fallback: completion is message 1001 carrying runner.
			sendAndroidMsg(1001, runner);
		}
	}

	public void onFailure(Object arg1) {
		if (responser != null) {
			responser.onFailure(arg1);
		} else {
			// Failure is message 9999 carrying runner.
			sendAndroidMsg(9999, runner);
		}
	}

	/***
	 * 执行进度
	 * 
	 * @param current
	 * @param info
	 * @param arg1
	 */
	public void pushProcess(int current, String info, Object arg1) {
		this.current = current;
		this.info = info;
		onProcess(arg1);
	}

	/***
	 * 失败时推送消息
	 * 
	 * @param errCode
	 * @param info
	 * @param arg1
	 */
	public void pushFailure(String errCode, String info, Object arg1) {
		// Fields are set before onFailure, so a responser can read getErrCode and getInfo inside
		// its callback.
		this.errCode = errCode;
		this.info = info;
		onFailure(arg1);
	}
	/***
	 * 失败消息
	 * @param info
	 * @param arg
	 */
	public void pushFailure(String info,Object arg){
		// This form records an empty error code.
		pushFailure("", info, arg);
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isScale() {
		return scale;
	}

	public void setScale(boolean scale) {
		this.scale = scale;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	public Handler getAndroiHandler() {
		return androiHandler;
	}

	public void setAndroiHandler(Handler androiHandler) {
		this.androiHandler = androiHandler;
	}

	public Runnable getRunner() {
		return runner;
	}

	public void setRunner(Runnable runner) {
		this.runner = runner;
	}

	public void sendAndroidMsg(int what) {
		sendAndroidMsg(what, runner);
	}

	public void sendAndroidMsg(int what, Object data) {
		// With no handler set, the message is silently dropped.
		if (androiHandler == null) {
			return;
		}
		Message msg = androiHandler.obtainMessage(what, data);
		// sendMessage returns false when the handler's looper is exiting; that case is only
		// logged.
		if (!androiHandler.sendMessage(msg)) {
			Log.e("ProgressListener", "手机操作系统推送消息失败");
		}
	}

	public ListenerResponser getResponser() {
		return responser;
	}

	public void setResponser(ListenerResponser responser) {
		this.responser = responser;
	}

}
