// Stand-in for the Xiaomi push SDK (no registry serves it): a plain push stand-in that keeps
// registration, aliases, accounts and topics on this device and answers commands through the
// app's PushMessageReceiver (found by its manifest entry); no message arrives from outside.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;
    private String messageId;
    private String topic;

    public String getContent() {
        return content;
    }

    public void setContent(String c) {
        content = c;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String id) {
        messageId = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String t) {
        topic = t;
    }
}
