/*
 * Drives client startup as a message state machine on this Handler. startup runs the self-check,
 * 1100 posts the channel handshake and 1110 requests the update app list. 1150 and 1151 post or
 * remove the Runnable carried in msg.obj, and any other code removes that Runnable and logs the
 * code as a startup error.
 */
package com.peldelia.emp.client.application.init;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

public class InitHandler extends Handler {
	private ProgressListener listener;

	public InitHandler(BaseActivity activity) {

		// Every init step reports through this listener, so the codes sent by Check and
		// ChannelAgreement arrive in handleMessage here.
		this.listener = new ProgressListener();
		listener.setAndroiHandler(this);
		listener.setContext(activity);
	}

	public void startup() {
		new Check().selfCheck(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1100:
			post(new ChannelAgreement(listener));
			break;
		case 1110:
			Updater.getUpdateAppList(listener, Constants.UPDATE_TIGGER.INIT);
			break;
		case 1150:
			post((Runnable) msg.obj);
			break;
		case 1151:
			removeCallbacks((Runnable) msg.obj);
			break;
		default:
			removeCallbacks((Runnable) msg.obj);
			Log.e("InitHandler", "启动初始化出错:" + msg.what);
			break;
		}
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}



}
