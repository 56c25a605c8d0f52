package com.veltalio.mobile.push;

/**
 * Callback that receives the text result of a subscribe request.
 */
public interface OnSubscribeListener {
    /**
     *
     * Subscription result callback
     * @param result:Subscribe the result
     */
    public void onSubscribeTopic(String result);
}
