/*
 * A progress listener that turns update events into log output: progress logs the current info
 * text, completion logs a fixed message, and failure logs the error code with the info. The
 * constructor turns scaling off and binds the activity.
 */
package com.peldelia.emp.client.application.update.list;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

/**
 * 
 * portal的监听方式
 *
 */
public class PortalListener extends ProgressListener {
	
	public PortalListener(BaseActivity context) {
		setScale(false);
		setContext(context);
	}

	@Override
	public void onProcess(Object result) {
		Log.d("InitListener", getInfo());
	}

	@Override
	public void onComplete(Object result) {
		Log.d("InitListener", "更新完成");
	}

	@Override
	public void onFailure(Object result) {
		Log.e("InitListener", getErrCode()+":"+getInfo());
	}
}
