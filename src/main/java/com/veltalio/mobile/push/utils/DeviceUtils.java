package com.veltalio.mobile.push.utils;

import android.content.Context;

import com.veltalio.mobile.push.topic.PushSharePref;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtils {

    private static final String KEY_DEBUG_TOKEN = "debug_channel_token";

    /** 调试通道的设备 token：首次生成后保存在推送偏好中，以后不变 */
    public static String getDebugChannelToken(Context context) {
        String token = (String) PushSharePref.get(context, KEY_DEBUG_TOKEN, "");
        if (token == null || token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            PushSharePref.put(context, KEY_DEBUG_TOKEN, token);
        }
        return token;
    }
}
