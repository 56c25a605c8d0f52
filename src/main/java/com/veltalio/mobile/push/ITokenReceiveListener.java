/*
 * Callback through which getToken delivers a push token asynchronously.
 */
package com.veltalio.mobile.push;

public interface ITokenReceiveListener {

    /**
     * Description 获取推送的Token
     */
    void onTokenReceive(String token);
}
