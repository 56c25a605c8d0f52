/*
 * Push manager that drives the Xiaomi MiPush SDK and is MessageMananger's default choice. init
 * reads the app ID and key from manifest meta-data, registers with MiPush, and creates a
 * notification channel on non-Xiaomi devices. The registration ID and push callbacks arrive later
 * in XiaomiPushReceiver, whose static fields this class reads and fills. getToken,
 * addMessageListener and the listener forms of subscribe and unsubscribe either answer from what
 * the receiver already holds or park the listener there for its next callback. Every call after
 * init uses the application context saved there.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiMessageMananger implements IMessageManager {
    private static final String METADATA_APP_ID = "xiaomi.appid";
    private static final String METADATA_APP_KEY = "xiaomi.appkey";
    private static volatile XiaomiMessageMananger instance = null;
    private Context context;
    private XiaomiMessageMananger(){}
    public static XiaomiMessageMananger getInstance(){
        if(instance == null){
            synchronized (XiaomiMessageMananger.class){
                if (instance == null)
                    instance = new XiaomiMessageMananger();
            }
        }
        return instance;
    }
    @Override
    public void init(Application application) {
        PushUtils.isNetWork(application);
        this.context = application;
        String appID=null;
        String appKey=null;

        ApplicationInfo applicationInfo = null;
        try {
            // A NameNotFoundException is only logged; the null check below then ends init without
            // registering or creating the channel.
            applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("800102");
        }
        if (null==applicationInfo) return;
        String xiaomiAppID = applicationInfo.metaData.getString(METADATA_APP_ID);
        String xiaomiKey = applicationInfo.metaData.getString(METADATA_APP_KEY);
        // Each value must carry a fixed prefix: six characters are dropped from the ID and seven
        // from the key. An ID of exactly six characters therefore leaves an empty result, which is
        // logged instead of registered.
        if(!TextUtils.isEmpty(xiaomiAppID) && !TextUtils.isEmpty(xiaomiKey)){
            appID = xiaomiAppID.substring(6);
            appKey = xiaomiKey.substring(7);
            if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey)) {
                LogUtil.e("800102");
            } else {
                MiPushClient.registerPush(application, appID, appKey);
            }
        }else {
            LogUtil.e("800102");
        }
        // Runs whether or not registration went ahead, as long as the application info was found.
        aisel();
    }
    private void aisel() {//判断sdk运行版本是否大于26 判断手机厂商是否为小米
        // Xiaomi devices are skipped; elsewhere a high-importance channel with id "default" is
        // created on API 26 and above.
        if (!MessageMananger.isBrandXiaoMi() && Build.VERSION.SDK_INT >= 26) {//创建渠道
            createNotificationChannel("default", "default",NotificationManager.IMPORTANCE_HIGH);
        }
    }
    private void createNotificationChannel(String channelId, String channelName,int importance) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void getToken(ITokenReceiveListener listener) {

        if(null!=listener){
            // If registration has already completed, the ID is returned at once. Otherwise the
            // listener is stored and called from XiaomiPushReceiver.onReceiveRegisterResult. Only
            // one pending listener is kept, so a second call before registration replaces the
            // first.
            if (XiaomiPushReceiver.getRegID()!=null){
                listener.onTokenReceive(XiaomiPushReceiver.getRegID());
            }else{
                XiaomiPushReceiver.setTokenReceiveListener(listener);
            }
        }
    }

    @Override
    public void connect(Activity activity) {

    }

    @Override
    public void addMessageListener(IMessageListener listener) {
        if(null!=listener){
            XiaomiPushReceiver.setMessageListener(listener);
            // A message the receiver already holds is replayed to the new listener straight away.
            if (XiaomiPushReceiver.getMessageData()!=null){
                listener.onMessageReceive(XiaomiPushReceiver.getMessageData());
            }
        }
    }

    @Override
    public boolean isStartFromMessageNotify() {
        LogUtil.i("isStartFromMessageNotify--------------:");
        return XiaomiPushReceiver.isStartfromMessageNotify();
    }

    @Override
    public Class getStartActivity(Context context) {
        return PushUtils.getStartActivity(context);
    }

    /**
     * 绑定PUSH TAG
     * @param topic : 订阅的标签
     * @param  listener : 订阅结果回调函数
     */
    @Override
    public void subscribe(String topic, OnSubscribeListener listener) {
        if(PushUtils.isRegular(topic)) {
            if (listener != null) {
                // The listener is kept in the receiver and answered from onCommandResult when
                // MiPush reports the outcome. It replaces any earlier listener and stays set for
                // later results.
                XiaomiPushReceiver.setOnSubscribeListener(listener);
            }
            try {
                // A null category is passed. Topics rejected by PushUtils.isRegular never reach
                // MiPush and are only logged.
                MiPushClient.subscribe(context, topic, null);
            } catch (Exception e) {
                LogUtil.e("800201");
            }
        }else{
            LogUtil.e("800204");
        }
    }
    /**
     * 解绑PUSH TAG
     * @param topic : 取消订阅的标签
     * @param  listener : 取消订阅结果回调函数
     */
    @Override
    public void unsubscribe(String topic, OnUnSubscribeListener listener) {
        if(PushUtils.isRegular(topic)) {
            if (listener != null) {
                XiaomiPushReceiver.setOnUnSubscribeListener(listener);
            }
            try {
                MiPushClient.unsubscribe(context, topic, null);
            } catch (Exception e) {
                LogUtil.e("800202");
            }
        }else{
            LogUtil.e("800204");
        }
    }

    /**
     * 订阅主题
     * @param topic:Subscribed topic
     */
    @Override
    public void subscribe(String topic) {
        if(PushUtils.isRegular(topic)) {
            // Unlike the listener form, no try block wraps this call, so an exception from MiPush
            // reaches the caller; rejected topics are ignored without a log.
            MiPushClient.subscribe(context, topic, null);
        }
    }

    /**
     * 退订主题
     * @param topic:Derived topic
     */
    @Override
    public void unsubscribe(String topic) {
        if(PushUtils.isRegular(topic)) {
            MiPushClient.unsubscribe(context, topic, null);
        }
    }
    /**
     * 获取当前订阅的全部主题
     * @param listener:Subscribed Callback Function
     */
    @Override
    public void getTopic(OnGetSubscribeListener listener) {
        if(null != listener) {
            // Answers synchronously with the list MiPushClient.getAllTopic returns.
            listener.onGetSubscribeTopic(MiPushClient.getAllTopic(context));
        }
    }
    /**
     * 清除通知栏通知
     */
    @Override
    public void clearNotification() {
        MiPushClient.clearNotification(context);
    }
    /**
     * 清除某条特定的通知，但该通知提供一个id用于取消
     * @param notifyId
     */
    @Override
    public void clearNotification(int notifyId) {
        MiPushClient.clearNotification(context,notifyId);
    }


}
