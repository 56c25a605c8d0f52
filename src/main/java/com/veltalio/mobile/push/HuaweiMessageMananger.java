/*
 * Implements IMessageManager on the Huawei HMS push SDK as a lazily created singleton. init must
 * run first, because it stores the application context that getToken, the subscribe and
 * unsubscribe methods and clearNotification read. getToken asks HMS for a token on a worker thread
 * and, when none comes back, falls back to the static state kept in HuaweiPushService. Topic calls
 * check the name with PushUtils.isRegular before contacting HMS, while message-listener calls
 * delegate to the static state of MessageActivity.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

public class HuaweiMessageMananger implements IMessageManager {
    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 单例对象
     */
    private volatile static HuaweiMessageMananger instance = null;

    /**
     * The private constructor leaves getInstance as the only way to obtain the shared instance.
     */
    private HuaweiMessageMananger() {
    }

    /**
     * 获取当前类的单例对象
     */
    public static HuaweiMessageMananger getInstance() {

        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully constructed object, and the second check inside the lock stops two racing threads
        // from both creating one.
        if (instance == null) {
            synchronized (HuaweiMessageMananger.class) {
                if (instance == null) {
                    instance = new HuaweiMessageMananger();
                }
            }
        }
        return instance;
    }

    /**
     * Description 初始化
     */
    public void init(Application ctx) {
        PushUtils.isNetWork(ctx);
        context = ctx.getApplicationContext();
        HmsMessaging.getInstance(ctx.getApplicationContext());
    }

    @Override
    public void getToken(final ITokenReceiveListener listener) {

        // The listener is invoked on this worker thread, not the main thread, so callers that
        // touch UI must switch threads themselves.
        new Thread() {
            @Override
            public void run() {
                try {
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // the meta-data value carries a 6-character prefix before the app id
                    String appId = appInfo.metaData.getString("com.huawei.hms.client.appid").substring(6);
                    String pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // With no token yet, the listener gets the regID cached by
                    // HuaweiPushService.onNewToken if one exists; otherwise it is parked there so
                    // onNewToken can call it once HMS delivers a token.
                    if (pushToken == null || (pushToken.isEmpty() && listener != null)) {
                        if (HuaweiPushService.getRegID() != null) {
                            listener.onTokenReceive(HuaweiPushService.getRegID());
                        } else {
                            HuaweiPushService.setTokenReceiveListener(listener);
                        }
                    } else if (listener != null) {
                        // The "2_" prefix matches the one onNewToken adds, so both paths hand
                        // listeners tokens in the same form.
                        listener.onTokenReceive("2_" + pushToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    if (message != null && message.contains("907135000")) {
                        LogUtil.e(ConstCode.ERROR_ARGUMENTS_INVALID);
                    } else if (message != null && message.contains("6003")) {
                        LogUtil.e(ConstCode.ERROR_CERT_FINGERPRINT_ERROR);
                    }
                }
            }
        }.start();
    }

    /**
     * Description 添加消息监听器
     */
    public void addMessageListener(IMessageListener listener) {
        // A null listener is ignored; otherwise it is stored on MessageActivity and immediately
        // handed any message data MessageActivity already holds.
        if (listener != null) {
            MessageActivity.setMessageListener(listener);
            if (MessageActivity.getMessageData() != null) {
                listener.onMessageReceive(MessageActivity.getMessageData());
            }


        }
    }

    @Override
    public boolean isStartFromMessageNotify() {
        return MessageActivity.isStartfromMessageNotify();
    }

    /**
     * Description 订阅频道
     */
    @Override
    public void subscribe(String channel, final OnSubscribeListener onSubscribeListener) {
        // When a listener is given, each outcome reaches onSubscribeTopic as a ConstMessage text:
        // an invalid topic fails without contacting HMS, a thrown exception fails at once, and
        // otherwise the HMS task reports when it completes.
        if (PushUtils.isRegular(channel)) {
            try {
                HmsMessaging.getInstance(context).subscribe(channel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtil.i(ConstMessage.MESSAGE_SUBSCRIBE_TOPIC_SUCCESS);
                            if (onSubscribeListener != null) {
                                onSubscribeListener.onSubscribeTopic(ConstMessage.MESSAGE_SUBSCRIBE_TOPIC_SUCCESS);
                            }
                        } else {
                            LogUtil.e(ConstCode.ERROR_SUBSCRIBE);
                            if (onSubscribeListener != null) {
                                onSubscribeListener.onSubscribeTopic(ConstMessage.MESSAGE_SUBSCRIBE_TOPIC_FAIL);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
                LogUtil.e(ConstCode.ERROR_SUBSCRIBE);
                if (onSubscribeListener != null) {
                    onSubscribeListener.onSubscribeTopic(ConstMessage.MESSAGE_SUBSCRIBE_TOPIC_FAIL);
                }
            }
        } else {
            LogUtil.e(ConstCode.ERROR_CONTENT);
            if (onSubscribeListener != null) {
                onSubscribeListener.onSubscribeTopic(ConstMessage.MESSAGE_SUBSCRIBE_TOPIC_FAIL);
            }
        }
    }


    /**
     * Description 取消订阅
     */
    public void unsubscribe(String channel, final OnUnSubscribeListener onUnSubscribeListener) {
        // Mirrors subscribe, reporting through onUnSubscribeTopic with the unsubscribe texts and
        // logging ERROR_UNSUBSCRIBE on failure.
        if (PushUtils.isRegular(channel)) {
            try {
                HmsMessaging.getInstance(context).unsubscribe(channel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtil.i(ConstMessage.MESSAGE_UNSUBSCRIBE_TOPIC_SUCCESS);
                            if (onUnSubscribeListener != null) {
                                onUnSubscribeListener.onUnSubscribeTopic(ConstMessage.MESSAGE_UNSUBSCRIBE_TOPIC_SUCCESS);
                            }
                        } else {
                            LogUtil.e(ConstCode.ERROR_UNSUBSCRIBE);
                            if (onUnSubscribeListener != null) {
                                onUnSubscribeListener.onUnSubscribeTopic(ConstMessage.MESSAGE_UNSUBSCRIBE_TOPIC_FAIL);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
                LogUtil.e(ConstCode.ERROR_UNSUBSCRIBE);
                if (onUnSubscribeListener != null) {
                    onUnSubscribeListener.onUnSubscribeTopic(ConstMessage.MESSAGE_UNSUBSCRIBE_TOPIC_FAIL);
                }
            }
        } else {
            LogUtil.e(ConstCode.ERROR_CONTENT);
            if (onUnSubscribeListener != null) {
                onUnSubscribeListener.onUnSubscribeTopic(ConstMessage.MESSAGE_UNSUBSCRIBE_TOPIC_FAIL);
            }
        }
    }

    @Override
    public void getTopic(OnGetSubscribeListener listener) {

    }

    @Override
    public void connect(Activity activity) {

    }

    @Override
    public void subscribe(String topic) {
        // Fire-and-forget variant: invalid topics are dropped without any log, and the HMS task
        // result is not observed.
        if (PushUtils.isRegular(topic)) {
            HmsMessaging.getInstance(context).subscribe(topic);
        }
    }

    @Override
    public void unsubscribe(String topic) {
        // As with subscribe(String), the outcome is never reported.
        if (PushUtils.isRegular(topic)) {
            HmsMessaging.getInstance(context).unsubscribe(topic);
        }
    }

    @Override
    public Class getStartActivity(Context context) {
        // Uses the context passed in rather than the stored one, so it does not depend on init.
        return PushUtils.getStartActivity(context);
    }

    @Override
    public void clearNotification() {
        // Relies on init having stored the context, as does clearNotification(int).
        PushUtils.cancelAllNotification(context);
    }

    @Override
    public void clearNotification(int id) {
        PushUtils.cancelOneNotification(context, id);
    }

}
