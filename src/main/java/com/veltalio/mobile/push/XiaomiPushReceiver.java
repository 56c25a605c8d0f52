/*
 * Receives MiPush callbacks and keeps, in static fields, the state that XiaomiMessageMananger
 * reads and writes: the registration ID, the pending token listener, the message and topic
 * listeners, and a notification-start flag. Message contents are passed through
 * PushUtils.RSAdecrypt, with the key from PushUtils.getPubilcKey, before use. Pass-through
 * messages go to an app-side PFPJPushManangerReceiver broadcast if that class exists, and to the
 * message listener otherwise. Arrived notifications are re-broadcast inside the package, and
 * clicks open or bring forward the app's start activity. Command results feed the subscribe
 * listeners, and a successful registration sets the ID and answers a waiting token listener.
 */
package com.veltalio.mobile.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    /**
     * Set by XiaomiMessageMananger.getToken when no ID exists yet, and called once registration
     * succeeds; it is not cleared afterwards.
     */
    private static ITokenReceiveListener tokenReceiveListener;
    private static IMessageListener messageListener;
    /**
     * Null until onReceiveRegisterResult reports success; after that it is "3_" followed by the
     * SDK's first command argument.
     */
    private static String regID;
    private static OnSubscribeListener onSubscribeListener;
    private static OnUnSubscribeListener onUnSubscribeListener;
    private static String messageData;
    /**
     * Returned through isStartFromMessageNotify; each pass-through message resets it to false.
     */
    private static boolean isStartfromMessageNotify=false;
    public static String getMessageData() {
        return messageData;
    }
    public static void setTokenReceiveListener(ITokenReceiveListener tokenReceiveListener) {
        XiaomiPushReceiver.tokenReceiveListener = tokenReceiveListener;
    }
    public static void setMessageListener(IMessageListener messageListener) {
        XiaomiPushReceiver.messageListener = messageListener;
    }
    public static String getRegID() {
        return regID;
    }
    public static void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        XiaomiPushReceiver.onSubscribeListener = onSubscribeListener;
    }
    public static void setOnUnSubscribeListener(
            OnUnSubscribeListener onUnSubscribeListener) {
        XiaomiPushReceiver.onUnSubscribeListener = onUnSubscribeListener;
    }

    public static boolean isStartfromMessageNotify() {
        return isStartfromMessageNotify;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtil.i("=====onReceivePassThroughMessage====:");
        // The decrypted text is what both delivery paths below receive.
        String messageData = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context),message.getContent(),1);
        isStartfromMessageNotify=false;
        try {
            String appProcessName =PushUtils.getAppProcessName(context);

            // The receiver class name is built from the app's process name. Class.forName only
            // tests that the class exists, and a ClassNotFoundException falls through to the
            // listener path.
            String positiveClassName=appProcessName+".pfpj.PFPJPushManangerReceiver";
            Class.forName(positiveClassName);
            Intent intent = new Intent();
            intent.setAction(positiveClassName);
            // The explicit component plus action targets that receiver directly. The PushType and
            // MessagData keys must match those read by PFPJPushMessageReceiver.onReceive.
            intent.setClassName(appProcessName,positiveClassName);
            intent.putExtra("PushType","passthrough");
            intent.putExtra("MessagData",  messageData);
            context.sendBroadcast(intent);

            // Returning here means the message listener is not called when the broadcast path is
            // taken.
            return;
        } catch (ClassNotFoundException e) {

            LogUtil.e(e.getMessage());
        }
        // With no listener set, the message goes nowhere on this path.
        if(messageListener != null) {
            messageListener.onMessageReceive(messageData);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil.i("=====onNotificationMessageArrived====:"+message.getContent());
        PushUtils.getPubilcKey(context);
        String messageData2 = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context),message.getContent(),1);
        // The broadcast is limited to this app's package and carries the decrypted text under
        // args, with type notify.
        Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", "notify");
        intent.putExtra("args", messageData2);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.i("=====onNotificationMessageClicked====:");
        PushUtils.getPubilcKey(context);
        String messageData = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context),message.getContent(),1);
        try {
            App app=(App)context.getApplicationContext();
            // An initialized app has three outcomes. With no top page, it launches StartUpActivity
            // with the message. In the background, its start task is moved to the front. Already
            // in the foreground, it is left as it is.
            if(app.isInit()==true){
                if(app.getTop()==null){
                    Log.d("pushdebug", "app.getTop() == null");
                    ClientConfig config = ConfigManager.getClientConfig();
                    String appHtml = config.getEntryPage();
                    String appDir = ResourceManager.getInstAppDir();
                    String entryAppId = config.getEntryAppId();
                    String appHtmlDir = ResourceManager.convertHtmlFileName(appHtml);
                    // The entry app ID is made current and also put in the JSON. That JSON travels
                    // as a string under jsonData, with paramIsObject set to true.
                    AppManager.setCurrentAppId(config.getEntryAppId());
                    AppManager.adapte(config.getEntryAppId());
                    JSONObject map = new JSONObject();
                    map.put("appId", config.getEntryAppId());
                    map.put("PushType","notify");
                    map.put("MessagData",  messageData);
                    Intent intent = new Intent(context,StartUpActivity.class);
                    intent.putExtra("jsonData",map.toJSONString());
                    intent.putExtra("paramIsObject", true);
                    context.startActivity(intent);
                }else{
                    Log.d("pushdebug", "app.getTop() != null");
                    if(!isAppOnForeground(context)){
                        Log.d("pushdebug", "后台了");
                        ActivityManager mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                        // When getDefautlTaskID returns -1, no task is moved.
                        int taskID = StartUpActivity.getDefautlTaskID();
                        if (taskID != -1)
                        {
                            mAm.moveTaskToFront(taskID,android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                        }
                    }
                }


            }else{
                Log.d("pushdebug", "未启动");

                // When the app is not initialized, the configuration is loaded first so the entry
                // app ID can be read; the launch then matches the branch above.
                ConfigManager.init();
                ClientConfig config = ConfigManager.getClientConfig();
                AppManager.setCurrentAppId(config.getEntryAppId());
                AppManager.adapte(config.getEntryAppId());
                JSONObject map = new JSONObject();
                map.put("appId", config.getEntryAppId());
                map.put("PushType","notify");
                map.put("MessagData",  messageData);
                Intent intent = new Intent(context,StartUpActivity.class);
                intent.putExtra("jsonData",map.toJSONString());
                intent.putExtra("paramIsObject", true);
                context.startActivity(intent);
            }



        } catch (Exception e) {
            // Any exception is only logged, including the cast failure when the application
            // context is not an App.
            LogUtil.e(e.getMessage());

        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtil.i("MiPushCommandMessage----------------:"+message);
        String command = message.getCommand();
        message.getCommandArguments();
        // Registration results are only logged here; the registration ID itself is taken from
        // onReceiveRegisterResult.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                LogUtil.i("注册成功");
            } else {
                LogUtil.e("注册失败");
                switch ((int) message.getResultCode()) {
                    case 22007:
                        LogUtil.e("800101");
                        break;
                    case 22006:
                        LogUtil.e("800102");
                        break;
                }
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {

                // Success and failure both reach the stored listener as fixed text. The listener
                // stays set, so a later result for another topic reaches it too.
                if (null != onSubscribeListener) {
                    onSubscribeListener.onSubscribeTopic("订阅成功");
                }
            } else {
                if (null != onSubscribeListener) {
                    onSubscribeListener.onSubscribeTopic("订阅失败");
                }
                LogUtil.e("800201");
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                if (null != onUnSubscribeListener) {
                    onUnSubscribeListener.onUnSubscribeTopic(
                            "退订成功");
                }
            } else {
                if (null != onUnSubscribeListener) {
                    onUnSubscribeListener.onUnSubscribeTopic(
                            "退订失败");
                }
                LogUtil.e("800202");
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtil.i("MiPushCommandMessage------------------:"+message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {

                // For example, a first argument of abc gives regID "3_abc"; with no arguments the
                // value becomes "3_null".
                regID = "3"+"_"+cmdArg1;
                // Answers the listener parked by getToken; any getToken call after this point
                // reads regID directly.
                if(null!=tokenReceiveListener){
                    tokenReceiveListener.onTokenReceive(regID);
                }
            } else {
                if ((int) message.getResultCode() == 22007) {
                    LogUtil.e("800101");
                } else if ((int) message.getResultCode() == 22006) {
                    LogUtil.e("800102");
                }
            }
        }

    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        LogUtil.e(permissions.toString());

    }
    /** 判断app是否在前台
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        // Only a process named exactly as the package counts, and only at IMPORTANCE_FOREGROUND; a
        // null process list gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
