/*
 * Raises a repeating "interval" event: the inner task runs on its java.util.Timer thread every
 * period and posts an empty message to the Handler, whose callback calls EventManager.callBack
 * with getModelId() plus "interval" on the constructing thread.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

import java.util.Timer;

public class TimerTask extends BaseOtherNative {

	private Task task;

	private Handler handler;

	private Activity context;

	public TimerTask(Activity context) {
		this.context = context;
		task = new Task();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				EventManager.callBack(context, getModelId() + "interval", "");
				return false;
			}
		});
	}

	public void start(int delay, int period) {
		task.start(delay, period);
	}

	public void stop() {
		task.cancel();
	}

	/**
	 * simple task
	 */
	class Task extends java.util.TimerTask {

		private Timer timer = new Timer();

		public void run() {
			handler.sendEmptyMessage(1);
		}

		public void start(int delay, int period) {
			// java.util.Timer rejects a task that is already scheduled or cancelled, so each
			// instance can be started once.
			timer.schedule(this, delay, period);
		}

		public void stop() {
			timer.cancel();
		}
	}

}
