package com.veltalio.mobile.push;

/**
 * Description 消息监听器
 *
 */
public interface IMessageListener {

    /**
     * 消息接收时执行
     */
    void onMessageReceive(String data);
}
