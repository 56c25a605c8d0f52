package com.veltalio.mobile.push;

import java.util.List;

/**
 * Callback that receives the list of subscribed topics.
 */
public interface OnGetSubscribeListener {
    /**
     *
     * Returns Subscribed Topic List
     * @param topics :Topic
     */
    public void onGetSubscribeTopic(List<String> topics);
}
