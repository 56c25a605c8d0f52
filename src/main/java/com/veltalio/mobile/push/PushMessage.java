package com.veltalio.mobile.push;

/**
 * 透传给应用的推送消息：类型与（解密后的）内容
 */
public class PushMessage {

    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
