package com.veltalio.mobile.push;

/**
 * Callback that receives the text result of an unsubscribe request.
 */
public interface OnUnSubscribeListener {
    /**
     *
     * Unsubscription result callback
     * @param result:Unsubscribe result
     */
    public void onUnSubscribeTopic(String result);
}
