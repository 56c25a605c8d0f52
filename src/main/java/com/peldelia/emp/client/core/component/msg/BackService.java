/*
 * Runs a one-hour background countdown. Starting the service schedules a timer task, and when the
 * task fires it posts an empty message to a handler built in onCreate. That handler cancels the
 * timer and stops the service. The timer runs on its own thread, so the handler carries the
 * shutdown back to the thread that created it. actionStart also keeps the application context in a
 * static field, and onDestroy cancels the timer.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BackService extends Service {
	private static Context appContext;
	public static String MQTT_CLIENT_ID = "ABCDEF12345678";
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	private Handler handler;
	private Task task;

	public static void actionStart(Context context) {
		appContext = context.getApplicationContext();
		Intent i = new Intent(context, BackService.class);
		i.setAction(ACTION_START);
		context.startService(i);
	}

	public static void actionStop(Context context) {
		Intent i = new Intent(context, BackService.class);
		i.setAction(ACTION_STOP);
		context.stopService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i("dealback", "后台超时，销毁程序");
				task.stop();
				stopSelf();
				return true;
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Log.i("dealback", "程序进入后台，开始计时");
		task = new Task();
		// The first run comes after 1000*60*60 = 3,600,000 ms (one hour) and then repeats every
		// 5000 ms until the handler cancels the timer.
		task.start(1000 * 60 * 60, 5000);
		return Service.START_STICKY ;
	}
	

	@Override
	public void onDestroy() {
		task.stop();
		this.stopSelf();
	}

	class Task extends TimerTask {
		private Timer timer = new Timer();

		@Override
		public void run() {
			// 发送空消息,通知handler去销毁
			handler.sendEmptyMessage(1);
		}

		public void start(int delay, int interval) {
			// A TimerTask can be scheduled only once, which is why every start command builds a
			// fresh Task.
			timer.schedule(this, delay, interval);
		}

		public void stop() {
			timer.cancel();
		}
	}
}
