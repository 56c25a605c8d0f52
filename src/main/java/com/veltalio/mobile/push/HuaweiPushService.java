/*
 * Receives HMS push callbacks and shares their results through static fields. onNewToken caches
 * the prefixed token in regID and forwards it to any listener that HuaweiMessageMananger.getToken
 * parked here. onMessageReceived decrypts the payload and tries, in order, a broadcast to the
 * app's own receiver class, bringing an existing background task to the front and notifying
 * messageListener, and finally launching the start activity. onMessageSent and onSendError
 * rebroadcast their details under CODELABS_ACTION.
 */
package com.veltalio.mobile.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

import java.util.List;

public class HuaweiPushService extends HmsMessageService {
    private static final String CODELABS_ACTION = "com.huawei.codelabpush.action";
    /**
     * Null until onNewToken first receives a non-empty token; read by
     * HuaweiMessageMananger.getToken as a fallback.
     */
    private static String regID;
    private static ITokenReceiveListener tokenReceiveListener;
    private static IMessageListener messageListener;
    private static boolean isStartfromMessageNotify = false;

    public static void setTokenReceiveListener(ITokenReceiveListener listener) {
        tokenReceiveListener = listener;
    }

    public static String getRegID() {
        return regID;
    }

    public static void setMessageListener(IMessageListener listener) {
        messageListener = listener;
    }

    public static boolean isStartfromMessageNotify() {
        return isStartfromMessageNotify;
    }

    // 传入的token为最新token
    @Override
    public void onNewToken(String token) {
        // 判断token是否为空
        if (!TextUtils.isEmpty(token)) {
            // An empty token keeps the previous regID, which may still be null, yet the log and
            // the listener below still receive it.
            regID = "2_" + token;
        }
        LogUtil.i(regID);
        if (tokenReceiveListener != null) {
            tokenReceiveListener.onTokenReceive(regID);
        }
    }

    // 接收服务器发送的消息
    @Override
    public void onMessageReceived(RemoteMessage message) {
        LogUtil.i("devlog=====onMessageReceived====:");
        Context context = getApplicationContext();
        if (message == null) {
            return;
        }
        String data = message.getData();
        String puk1 = PushUtils.getPubilcKey(context);
        // The payload is decrypted with the app's public key before routing, so every delivery
        // path hands on decrypted text.
        String contentMessage = PushUtils.RSAdecrypt(puk1, data, 1);
        try {
            String appId = PushUtils.getAppProcessName(context);
            String receiverName = appId + ".pfpj.PFPJPushManangerReceiver";
            // Class.forName checks that the receiver class named from the process name exists; if
            // not, the thrown exception sends control to the fallback below instead of
            // broadcasting, and setClassName uses that same process name as the target package.
            Class.forName(receiverName);
            Intent intent = new Intent();
            intent.setAction(receiverName);
            intent.setClassName(appId, receiverName);
            intent.putExtra("PushType", "passthrough");
            intent.putExtra("MessagData", contentMessage);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
            if (!PushUtils.isAppOnForeground(context)) {
                try {
                    ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
                    for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                        if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                            am.moveTaskToFront(taskInfo.id, 0);
                            if (messageListener != null) {
                                messageListener.onMessageReceive(contentMessage);
                            }
                            return;
                        }
                    }
                } catch (Exception e1) {
                    LogUtil.e(e1.getMessage());
                    if (messageListener != null) {
                        messageListener.onMessageReceive(contentMessage);
                    }
                }
            }
            // Reached when the app is in the foreground or no task matched; a null start activity
            // drops the message.
            Class mainTabClass = MessageMananger.getInstance().getStartActivity(context);
            if (null == mainTabClass) {
                return;
            }
            Context ctx = context.getApplicationContext();
            Intent intent = new Intent(ctx, mainTabClass);
            intent.setAction("" + System.currentTimeMillis());
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context,
            // and NO_HISTORY keeps the launched screen out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ctx.startActivity(intent);
            return;
        }

    }

    @Override
    public void onMessageSent(String msgId) {
        Intent intent = new Intent();
        intent.setAction(CODELABS_ACTION);
        intent.putExtra("method", "onMessageSent");
        intent.putExtra("msg", "onMessageSent called, Message id:" + msgId);
        sendBroadcast(intent);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        // The casts assume HMS passes a SendException; any other exception type would throw
        // ClassCastException here.
        LogUtil.i("onSendError called, message id:" + msgId + ", ErrCode:" +
                ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());

        Intent intent = new Intent();
        intent.setAction(CODELABS_ACTION);
        intent.putExtra("method", "onSendError");
        intent.putExtra("msg", "onSendError called, message id:" + msgId + ", ErrCode:" +
                ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());
        sendBroadcast(intent);
    }

}
