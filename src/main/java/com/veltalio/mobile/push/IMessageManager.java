/*
 * Contract a push back-end implements: init with the Application first, then obtain the token
 * through a callback, manage topic subscriptions, hand over notification messages and clear
 * notifications. HuaweiMessageMananger implements it over HMS.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public interface IMessageManager {

    /**
     * Description 初始化
     */
    void init(Application ctx);

    /**
     * The token arrives asynchronously through the listener rather than as a return value.
     */
    void getToken(ITokenReceiveListener listener);

    /**
     * Description 添加消息监听
     */
    @Deprecated
    void addMessageListener(IMessageListener listener);

    /**
     * Description 是否通过点击消息启动了应用
     */
    @Deprecated
    boolean isStartFromMessageNotify();


    /**
     * Description 订阅频道
     */
    @Deprecated
    void subscribe(String channel, OnSubscribeListener onSubscribeListener);

    /**
     * Unlike the deprecated overload, this variant reports no result.
     */
    void subscribe(String topic);

    /**
     * Description 取消订阅
     */
    @Deprecated
    void unsubscribe(String channel, OnUnSubscribeListener onUnSubscribeListener);

    void unsubscribe(String topic);

    /**
     * Description 获取当前注册的所有订阅
     */
    void getTopic(final OnGetSubscribeListener getSubscribeListener);

    /**
     * 应用内长链接
     */
    @Deprecated
    void connect(Activity activity);

    /**
     * 获取即将启动的Activity
     */
    @Deprecated
    Class getStartActivity(Context context);

    /**
     * 清除所有通知栏通知
     */
    void clearNotification();

    /**
     * 清除指定通知栏通知
     */
    void clearNotification(int id);
}
