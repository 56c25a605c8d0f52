// Stand-in for the Huawei push SDK (no registry serves it): a plain push stand-in; subscriptions are
// kept on this device, tokens are made here, and no message arrives from outside.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public final class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** A token made on this device for the app id, the same on each call. */
    public String getToken(String appId, String scope) {
        String key = "token_" + appId + "_" + scope;
        String token = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE).getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE).edit().putString(key, token).apply();
        }
        return token;
    }
}
