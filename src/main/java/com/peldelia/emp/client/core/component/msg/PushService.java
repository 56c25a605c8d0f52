/*
 * Handles incoming push messages. checkAndStart launches the Mi push services when they can be
 * used and are not already running. messageArrived parses the JSON payload and broadcasts its type
 * and arguments inside this app. It then reads the per-type config from the database and decides
 * whether to post a system notification. showNotification builds that notification, adding a click
 * target only when a URL is configured, and uses a static counter shared by all calls as both the
 * notification id and the badge count. isAppOnForeground answers the background case of that
 * decision.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.receivers.XiaomiPushReceiver;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.xiaomi.mipush.sdk.PushMessageHandler;
import com.xiaomi.push.service.XMPushService;

import java.io.File;
import java.util.List;

/**
 * 推送接收实现类
 *
 */
public class PushService {
	/**
	 * Message tag
	 */
	public static final String MSGTAG = "PELDELIA_PUSH_SERVICE";

	/**
	 * Incremented once per shown notification before use, so the first id is 1 and later
	 * notifications get new ids instead of replacing earlier ones.
	 */
	public static int UNREAD_MSG_NUMBER = 0;

	/**
	 * check push service work status
	 * and start push service.
	 * @param context
	 */
	public static void checkAndStart(Context context) {
		Context appContext = context.getApplicationContext();
		// Both services are started only when Mi push is usable and XMPushService is not already
		// running, so repeated calls do not restart it.
		if (XiaomiPushReceiver.canUserMiPush() && !Tools.isServiceWork(appContext, XMPushService.class.getName())) {
			context.startService(new Intent(appContext, XMPushService.class));
			context.startService(new Intent(appContext, PushMessageHandler.class));
		}
	}

	/**
	 * push message arrived
	 * @param context
	 * @param message
	 */
	public static void messageArrived(Context context, MqttMessage message) {
		// The payload is parsed before the try block, so a parse failure here reaches the caller
		// rather than the catch below.
		JSONObject msgObj = JSONObject.parseObject(message.toString());
		// 获取消息类型
		String msgType = msgObj.getString("emp-type");
		// 获取透传消息数据
		String msgArgs=JsonUtil.getJsonString(msgObj, "emp");

		//发出广播
		Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
		intent.putExtra("type", msgType);
		intent.putExtra("args", msgArgs);
		// Restricting the package keeps the broadcast to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		// 获取推送主体消息数据
        JSONObject aps = JSONObject.parseObject(msgObj.get("aps").toString());

        //获取推送消息摘要信息
        String alertSummary = msgObj.getString("summary");

        //判断推送主体消息数据是否为空，为空显示默认消息
		String alert = aps.getString("alert");
        if (TextUtils.isEmpty(alert)) {
            alert = "(empty message content)";
        }

		//读取消息配置数据库, 获取跳转相关配置信息
		DBAdapter db = new DBAdapter(context);
		// The database is opened only for this single lookup and closed before any notification
		// work.
		db.open();
		MsgConfig config = db.getOneConfig(msgType);
		db.close();
		try {
			if (config == null) {
				Log.d(MSGTAG, "未初始化消息处理配置");
				// Without a config there is no URL, so the notification gets no click target.
				showNotification(alert, msgType, null, null, msgArgs, alertSummary, context);
			} else {
				//跳转行为就绪
				App mApp = AppManager.getApp();
				String currentUrl = null;

				// With no app or page on top, the notification is shown whatever the notifyType
				// is.
				if (mApp == null || mApp.getTop() == null) {
					//当前无任何应用或页面
					showNotification(alert, msgType, config.getUrl(), config.getAppId(), msgArgs, alertSummary, context);
				} else {
					currentUrl = mApp.getTop().getPageUrl();
					// Builds the local path of the configured page so it can be compared with the
					// page on top, for example instAppDir + appId + "/src" + the converted file
					// name.
					String configUrl = ResourceManager.getInstAppDir() + config.getAppId() + File.separator + "src" + ResourceManager.convertHtmlFileName(config.getUrl());
					
					// notifyType "3" notifies only while the app is in the background; in the
					// foreground it shows nothing.
					if ("3".equals(config.getNotifyType())) {
						//当应用为后台进程时，呼出系统通知
						if (!isAppOnForeground(context))
							showNotification(alert, msgType, config.getUrl(), config.getAppId(), msgArgs, alertSummary, context);
					}else if ("0".equals(config.getNotifyType())) {
						//消息配置要求本条消息不产生通知，不做任何处理
						return;
					} else if ("2".equals(config.getNotifyType()) && currentUrl.equals(configUrl)) {
						//当前页面即为目标页面，不产生通知
					} else {
						// Reached for any other notifyType, and for "2" when the top page differs
						// from the configured page.
						showNotification(alert, msgType, config.getUrl(), config.getAppId(), msgArgs, alertSummary, context);
					}

				}
			}
		} catch (Exception e) {
			// Exceptions from the branches above are logged and swallowed, so a bad message does
			// not propagate to the caller.
			android.util.Log.e(MSGTAG, e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a process whose name equals the package name exactly has foreground
	 * importance. A process named with an extra suffix does not count.
	 */
	public static boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device
		
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
		// A null process list is treated as background.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private static void showNotification(String msg, String msgType, String msgUrl, String msgAppId, String msgArgs, String alertSummary, Context context) throws JSONException {
		// 消息通知栏
		NotificationManager noticeManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // msg must be JSON object text. Its "body" field becomes the title, while the summary is
        // used for the content text and the ticker.
        JSONObject json = JSONObject.parseObject(msg);
        //获取通知栏标题
        String body = json.getString("body");

        Notification.Builder builder = new Notification.Builder(context);

		// 定义Notification的各种属性
		if (!TextUtils.isEmpty(msgUrl)) {
			// The click target is added only when a URL is configured. Otherwise tapping the
			// notification opens nothing.
			Intent targetIntent = new Intent(context.getApplicationContext(), MessageActivity.class);
			targetIntent.putExtra("msgType", msgType);
			targetIntent.putExtra("url", msgUrl);
			targetIntent.putExtra("extra", msgArgs);
			targetIntent.setAction("" + System.currentTimeMillis());

			// Request code 0; distinctness comes only from the action set above. Immutable, as
			// Android 12 requires of an app that targets it.
			PendingIntent startAppIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);

			builder.setContentIntent(startAppIntent);
		}
        builder.setContentTitle(body);
        builder.setContentText(alertSummary);

        // Sound, vibration, lights, icon, time, flags and ticker are set directly on the built
        // object's fields rather than through the builder.
        Notification notification = builder.build();

		// 调用系统的提示音、震动和指示灯
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		// 设置通知的图标
		notification.icon = context.getApplicationInfo().icon;

		notification.when = System.currentTimeMillis();

		// Assigning, not OR-ing, replaces any flags the builder set. Auto-cancel removes the
		// notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.tickerText = alertSummary;

		// 通知图标级别
		notification.iconLevel = 100;

		UNREAD_MSG_NUMBER++;
		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		noticeManager.notify(UNREAD_MSG_NUMBER, notification);
		// The badge shows the running total of notifications posted, not the number currently
		// visible.
		BadgeUtil.setBadgeCount(context, UNREAD_MSG_NUMBER);
	}
}
