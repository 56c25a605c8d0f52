/*
 * Receives Huawei push callbacks and routes them into the app. Pass-through payloads go to
 * PushService.messageArrived as MQTT messages, so they follow the same path as messages from the
 * MQTT channel. Notification events are rebroadcast on com.peldelia.mobile.msg.broadcast and may
 * bring the app's task to the front. The latest token and push state live in static fields that
 * the static accessors read.
 */
package com.peldelia.emp.client.receivers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.PushReceiver;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 华为推送消息接收器，接收平台推送过来的消息
 */
public class HuaweiPushReceiver extends PushReceiver {
	public static final String METADATA_APP_ID = "com.huawei.hms.client.appid";
	public static final String TOKEN_PREFERENCE = "huawei_msg_token_new";
	/**
	 * Holds the last state reported by onPushState; it is false until the first report.
	 */
	private static boolean pushOK = false;
	/**
	 * Empty until a non-empty token arrives through onToken or setHuaweiToken; this class does not
	 * reload it from preferences.
	 */
	private static String huaweiToken = "";

	@Override
	public void onPushState(Context context, boolean pushState) {
		pushOK = pushState;
		Log.i("huawei-push", " state = " + pushState);
	}

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		if (TextUtils.isEmpty(token)) {
			Log.e("huawei-push", "华为推送token为空");
		} else {
			huaweiToken = token;
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context.getApplicationContext());
			// commit writes synchronously, so the token is stored under TOKEN_PREFERENCE before
			// the callback returns.
			preferences.edit().putString(TOKEN_PREFERENCE, token).commit();
			Log.i("[huawei-push]", "deviceToken=" + token);

		}
	}

	// 透传
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		String msgContent = new String(msg, Charset.forName("UTF-8"));
		// data:{"customize":"{\"emp-type\":\"system\",\"emp\":{\"key\":\"postaddress\"}}"}
		String fullText = JSONObject.parseObject(msgContent).getString(
				"customize");
		MqttMessage localMsg = new MqttMessage(fullText.getBytes());
		PushService.messageArrived(context, localMsg);
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
			// An id of 0 means the extras name no notification to cancel.
			int notifyID = extras.getInt("pushNotifyId", 0);
			if (notifyID != 0) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyID);
			}
		} else if (PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
		}
		// Runs for every event, not only for opened notifications. pushMsg must hold a JSON array
		// whose first element is a JSON string carrying emp-type and emp.
		String message = extras.getString("pushMsg");
		String fullText = JSONObject.parseArray(message.toString()).getString(
				0);
		JSONObject jsonObject = JSONObject.parseObject(fullText);
		String msgType = jsonObject.getString("emp-type");
		String msgArgs = jsonObject.getString("emp");

		Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
		intent.putExtra("type", msgType);
		intent.putExtra("args", msgArgs);
		context.getApplicationContext().sendBroadcast(intent);

		// 判断是否要拉起应用
		DBAdapter db = new DBAdapter(context);
		db.open();
		MsgConfig config = db.getOneConfig(msgType);
		db.close();
		String pageURL = "";
		// Without a config for the type, pageURL stays empty and no task switch is attempted.
		if (config != null) {
			pageURL = config.getUrl();
		}
		App app = (App) context.getApplicationContext();
		if (app.isInit() && config != null) {
			AppManager.setCurrentAppId(config.getAppId());
			if (app.getTop() != null) {
				String currentUrl = app.getTop().getPageUrl();
				// Builds the path in the same form as the top page's URL: install dir, app id,
				// separator, src, then the converted page name. Comparing the two tells whether
				// the notification targets the page already shown.
				String newUrl = ResourceManager.getInstAppDir()
						+ config.getAppId() + File.separator
						+ "src"
						+ ResourceManager.convertHtmlFileName(pageURL);
				// 当前渲染的页面 与 当前启动应用相同,且应用时候在后台运行
				boolean isAppForegorund = XiaomiPushReceiver.isAppOnForeground(context);
				// The task is moved forward only when that page is shown and the app is in the
				// background; a task id of -1 means none is known. No new page is opened here in
				// any case.
				if (newUrl.equals(currentUrl) && !isAppForegorund) {
					ActivityManager actManager = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					int taskID = StartUpActivity.getDefautlTaskID();
					if (taskID != -1) {
						actManager.moveTaskToFront(taskID,
								ActivityManager.MOVE_TASK_WITH_HOME);// 应用在后台的情况，拉起应用
					}
				}
			}

		}
	}

	public static String getHuaweiToken() {
		return huaweiToken;
	}

	public static void setHuaweiToken(String msgToken) {
		// Null or empty tokens are ignored, so a known token is never cleared this way.
		if (!TextUtils.isEmpty(msgToken)) {
			huaweiToken = msgToken;
		}
	}

	public static boolean isPushOK() {
		return pushOK;
	}

}
