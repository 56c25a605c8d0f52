package com.veltalio.mobile.push.topic;

/**
 * 推送服务接口的应用凭据
 */
public class AppSecretKey {

    private final String appKey;
    private final String masterSecret;

    public AppSecretKey(String appKey, String masterSecret) {
        this.appKey = appKey;
        this.masterSecret = masterSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMasterSecret() {
        return masterSecret;
    }
}
