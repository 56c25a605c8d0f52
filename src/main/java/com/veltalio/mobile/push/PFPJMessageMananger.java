/*
 * Push manager for the PFPJ channel, returned by MessageMananger.getInstance when that flag is
 * set. It is a lazily created singleton. init must run first, because it stores the application
 * context that the notification methods use and loads the token that getToken later hands back
 * synchronously. On API 26 and above, init also creates a high-importance notification channel
 * with id "default". Topic, connect and message-listener calls have no effect here.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.veltalio.mobile.push.utils.DeviceUtils;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

public class PFPJMessageMananger implements IMessageManager {
    /**
     * Declared volatile so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile PFPJMessageMananger instance = null;
    private Context context;
    //调试用的channel、token
    private String token;

    private PFPJMessageMananger(){}

    public static PFPJMessageMananger getInstance(){
        if(instance == null){
            synchronized (PFPJMessageMananger.class){
                if (instance == null)
                    instance = new PFPJMessageMananger();
            }
        }
        return instance;
    }
    @Override
    public void init(Application application) {
        PushUtils.isNetWork(application);
        this.context = application;
        // If getDebugChannelToken throws, the error is logged, the channel is not created and the
        // token is left unset.
        try {
            token = DeviceUtils.getDebugChannelToken(application);
            aisel();

        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            LogUtil.e("800102");
        }
    }
    private void aisel() {//判断sdk运行版本是否大于26
        if (Build.VERSION.SDK_INT >= 26) {//创建渠道
            createNotificationChannel("default", "default",NotificationManager.IMPORTANCE_HIGH);
        }
    }
    private void createNotificationChannel(String channelId, String channelName,int importance) {
        // The check is repeated so NotificationChannel, which exists only from API 26, is never
        // touched on older releases even if this method is called on its own.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
    @Override
    public void getToken(ITokenReceiveListener listener) {

        if(null!=listener){
            // Hands back the token cached by init. It is null if init has not run or failed before
            // the assignment; nothing waits for a registration on this channel.
            listener.onTokenReceive(token);
        }
    }

    @Override
    public void connect(Activity activity) {

    }

    /**
     * 添加消息侦听器
     * @param listener
     */
    @Override
    public void addMessageListener(IMessageListener listener) {

    }

    /**
     * 判定当前Activity是否从消息通知打开
     * @return
     */
    @Override
    public boolean isStartFromMessageNotify() {
        return true;
    }

    /**
     * 获取启动页
     * @return
     */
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

    }
    /**
     * 解绑PUSH TAG
     * @param topic : 取消订阅的标签
     * @param  listener : 取消订阅结果回调函数
     */
    @Override
    public void unsubscribe(String topic, OnUnSubscribeListener listener) {

    }

    /**
     * 订阅主题
     * @param topic:Subscribed topic
     */
    @Override
    public void subscribe(String topic) {

    }

    /**
     * 退订主题
     * @param topic:Derived topic
     */
    @Override
    public void unsubscribe(String topic) {

    }

    /**
     * 获取当前订阅的全部主题
     * @param listener:Subscribed Callback Function
     */
    @Override
    public void getTopic(OnGetSubscribeListener listener) {

    }

    /**
     * 清除通知栏通知
     */
    @Override
    public void clearNotification() {
        // Both clear methods depend on the context stored by init.
        PushUtils.cancelAllNotification(context);
    }

    /**
     * 清除某条特定的通知，但该通知提供一个id用于取消
     * @param notifyId
     */
    @Override
    public void clearNotification(int notifyId) {
        PushUtils.cancelOneNotification(context,notifyId);
    }
}
