/*
 * Handles Xiaomi push callbacks and keeps the registration id, alias, account and topic in static
 * fields. Pass-through messages go to PushService.messageArrived as MQTT messages, and arrived
 * notifications are rebroadcast with their type and arguments. Clicked notifications either bring
 * the app's task forward or open MessageActivity through notifyPage. A successful register result
 * stores regID, sets the alias from MsgUtil.getTokenId and captures a context; the static setters
 * need that context before they can forward changes to MiPushClient.
 */
package com.peldelia.emp.client.receivers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class XiaomiPushReceiver extends PushMessageReceiver {

	public static final String METADATA_APP_ID = "xiaomi.appid";
	public static final String METADATA_APP_KEY = "xiaomi.appkey";

	/**
	 * Set by onReceivePushRegisterResult's counterpart onReceiveRegisterResult. While it is null,
	 * setAlias, setUserAccount and setTopic only store the value.
	 */
	private static Context appContext = null;
	private static String regID = ""; // 小米推送的标识
	/**
	 * A value given to setAlias before registration is replaced once registration succeeds,
	 * because onReceiveRegisterResult reassigns it.
	 */
	private static String alias = ""; // 为设备自动分配一个别名, 设备唯一标识
	private static String userAccount = ""; // 用户账号
	private static String topic = ""; // 订阅消息标签
	/**
	 * Unlike the static fields, these belong to this receiver instance and are set only by a
	 * successful accept-time result.
	 */
	private String startTime;
	private String endTime;

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		Log.w("xiaomi-push", "Xiaomi onReceivePassThroughMessage");
		// The content bytes become the MQTT payload, the same route HuaweiPushReceiver.onPushMsg
		// takes.
		MqttMessage localMsg = new MqttMessage(message.getContent().getBytes());
		PushService.messageArrived(context, localMsg);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		// The content must be a JSON object: emp-type names the message type, and the emp value
		// travels as the args extra.
		JSONObject jsonObject = JSONObject.parseObject(message.getContent()
				.toString());
		// type就是消息类型
		String msgType = jsonObject.getString("emp-type");
		String msgArgs = JsonUtil.getJsonString(jsonObject,"emp");
		// 发送消息广播
		Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
		intent.putExtra("type", msgType);
		intent.putExtra("args", msgArgs);
		context.sendBroadcast(intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		// 从Notification里获取附加的数据
		JSONObject jsonObject = JSONObject.parseObject(message.getContent()
				.toString());
		// type就是消息类型
		String msgType = jsonObject.getString("emp-type");
		// 获得URL地址，判断目标应用是否为当前顶层应用
		DBAdapter db = new DBAdapter(context);
		db.open();
		// The config for the type supplies both the target page and its app. With no config,
		// pageURL stays empty and control falls through to notifyPage.
		MsgConfig config = db.getOneConfig(msgType);
		db.close();
		String pageURL = "";
		if (config != null) {
			pageURL = config.getUrl();
		}
		App app = (App) context.getApplicationContext();
		if (app.isInit() && config != null) {
			AppManager.setCurrentAppId(config.getAppId());
			if (app.getTop() != null) {
				String currentUrl = app.getTop().getPageUrl();
				String newUrl = ResourceManager.getInstAppDir()
						+ config.getAppId() + File.separator
						+ "src"
						+ ResourceManager.convertHtmlFileName(pageURL);
				// 当前渲染的页面 与 当前启动应用相同，且应用时候在后台运行

				boolean isAppForegorund = isAppOnForeground(context);
				// If the target page is already on top, the app's task is moved forward when the
				// app is in the background and its task is known; either way no new page opens.
				// Every other case reaches notifyPage, including no config, an uninitialised app,
				// or no top page.
				if (newUrl.equals(currentUrl)) {
					if (!isAppForegorund) {
						ActivityManager actManager = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						int taskID = StartUpActivity.getDefautlTaskID();
						if (taskID != -1) {
							actManager.moveTaskToFront(taskID,
									ActivityManager.MOVE_TASK_WITH_HOME);// 应用在后台的情况，拉起应用
							return;
						}
					}
					return;// 目标页面已是当前页面，不再打开新页面
				}
			}

		}
		notifyPage(context, msgType, pageURL, jsonObject.getString("emp"));
	}

	protected static void notifyPage(Context context, String msgType,
			String url, String extra) {
		// The application context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		Context applicationContext = context.getApplicationContext();
		Intent intent = new Intent(applicationContext, MessageActivity.class);
		intent.putExtra("msgType", msgType);
		intent.putExtra("url", url);
		intent.putExtra("extra", extra);
		// The current time in milliseconds gives each intent a distinct action string. Type, url
		// and extra reach MessageActivity as extras.
		intent.setAction("" + System.currentTimeMillis());
		// NO_HISTORY keeps MessageActivity out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		applicationContext.startActivity(intent);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Arguments may be null or short, and missing ones become null. accept-time reads both;
		// the other commands read only the first.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("unset-alias".equals(command)) {
			// A result code of 0 is the success case; failed commands leave the local lists and
			// times unchanged.
			if (message.getResultCode() == 0L) {
				MiPushClient.getAllAlias(context.getApplicationContext())
						.remove(cmdArg1);
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				MiPushClient.getAllUserAccount(context.getApplicationContext())
						.remove(cmdArg1);
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {

				MiPushClient.getAllTopic(context.getApplicationContext())
						.remove(cmdArg1);
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {

				startTime = cmdArg1;
				endTime = cmdArg2;
			}
		} else if ("register".endsWith(command)) {
			MiPushClient.setAlias(context.getApplicationContext(), alias, null);
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {

				List<String> alias = MiPushClient
						.getAllAlias(context.getApplicationContext());
				String str = "";
				// Each alias is prepended, so the aliases [a, b] are logged as "b,a,".
				for (int i = 0; i < alias.size(); i++) {
					str = alias.get(i) + "," + str;
				}
				Log.i("xiaomi-push", "successful set alias=" + str);
				// The same line is also written through the debug Log class, next to
				// android.util.Log.
				com.peldelia.emp.client.debug.Log.i("xiaomi-push",
						"successful set alias=" + str);
			} else {
				Log.e("xiaomi-push", "set alias failed");
				com.peldelia.emp.client.debug.Log.e("xiaomi-push",
						"set alias failed");
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {

		appContext = context;
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				// On success, the first command argument is taken as the registration id.
				regID = cmdArg1;
				// The device alias comes from MsgUtil.getTokenId and is sent to MiPushClient right
				// after registration.
				alias = MsgUtil.getTokenId(context);
				MiPushClient
						.setAlias(context.getApplicationContext(), alias, null);
				Log.i("xiaomi-push", "XiaomiPushService regist success");
				com.peldelia.emp.client.debug.Log.i("xiaomi-push",
						"XiaomiPushService regist success");
			} else {
				com.peldelia.emp.client.debug.Log.e(
						"xiaomi-push",
						"Xiaomi push regist failed! error= "
								+ message.getResultCode() + ", tip= "
								+ message.getReason());
				Log.e("xiaomi-push", "Xiaomi push regist failed! error="
						+ message.getReason());
			}
		}

	}

	public static String getRegID() {
		return regID;
	}

	public static String getAlias() {
		return alias;
	}

	/**
	 * The new alias is stored at once, but it reaches MiPushClient only after
	 * onReceiveRegisterResult has set appContext.
	 */
	public static void setAlias(String newAlias) {
		alias = newAlias;
		if (appContext != null) {
			MiPushClient.setAlias(appContext, newAlias, null);
		}

	}

	public static String getUserAccount() {
		return userAccount;
	}

	public static void setUserAccount(String newUserAccount) {
		userAccount = newUserAccount;
		if (appContext != null) {
			MiPushClient.setUserAccount(appContext, newUserAccount, null);
		}
	}

	public static String getTopic() {
		return topic;
	}

	public static void setTopic(String newTopic) {
		topic = newTopic;
		if (appContext != null) {
			// Each call subscribes to the new topic; no earlier topic is unsubscribed here.
			MiPushClient.subscribe(appContext, newTopic, null);
		}
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as the app not being in the foreground.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否能使用小米推送
	 */
	public static boolean canUserMiPush() {
		boolean isCan = false;
		String uesrManufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		//（“小米，三星，中兴，联想，魅族，HTC，欧珀，维沃，SONY，锤子，海尔，海信，小辣椒”）
		String ableMiPushManufacturer = "xiaomi|samsung|zte|lenovo|meizu|htc|oppo|vivo|sony|chuizi|haier|hisense|xiaolajiao";
		// A substring test on the joined list. Build.MANUFACTURER Xiaomi lowercases to xiaomi,
		// which is found, so the result is true; Google becomes google, which is not found, so the
		// result is false.
		if (ableMiPushManufacturer.indexOf(uesrManufacturer) > -1) {
			isCan = true;
		}
		return isCan;
	}
}
