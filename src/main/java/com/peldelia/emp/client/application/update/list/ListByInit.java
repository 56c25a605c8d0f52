/*
 * Walks a list of apps one per run: each call to run advances a shared index and starts the
 * version download for that app, and that download's callbacks carry on to the patch. Once the
 * last app has been handled, a further run sends message 1151 instead. The listener holds this
 * runner, so one instance serves the whole list.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.util.List;

/**
 * 应用更新，初始化时的执行程序
 *
 */
public class ListByInit implements Runnable{
	private List<JSONObject> apps;
	/**
	 * Starts at -1 so the first run increments it to 0. Example with 3 apps: runs 1–3 handle
	 * indexes 0–2, and run 4 reaches 3 == size and sends 1151.
	 */
	private int index = -1;
	private BaseActivity context;
	private ProgressListener listener;
	
	public List<JSONObject> getApps() {
		return apps;
	}

	public void setApps(List<JSONObject> apps) {
		this.apps = apps;
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			index++;
			if (index == apps.size()) {
				listener.sendAndroidMsg(1151);
				return;
			}
			Updater.downVersion(context, apps.get(index), listener);
		} catch (EmpException e) {
			listener.pushFailure(e.getMessage(), null);
			Log.e(e.getErrCode(), e.getMessage(), e.getCause());
		} catch (Exception e) {
			listener.pushFailure("应用更新失败", null);
			Log.e("", "应用更新失败", e);
		}		
	}
}
