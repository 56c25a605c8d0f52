// Stand-in for the usage-statistics SDK's com.wbtech.ums.UmsAgent (no registry serves it): a plain
// analytics stand-in that keeps the configuration and the events in memory and logs them; it
// sends nothing.
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class UmsAgent {
    private static String serverUrl;
    private static String appKey;
    private static String userId;
    private static boolean debug;
    private static final List<String> events = new ArrayList<>();

    private UmsAgent() {
    }

    public static void init(Context context, String url, String key) {
        serverUrl = url;
        appKey = key;
    }

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static void updateOnlineConfig(Context context) {
        if (debug) {
            Log.d("UmsAgent", "online config of " + appKey + " at " + serverUrl);
        }
    }

    public static void bindUserIdentifier(Context context, String id) {
        userId = id;
    }

    public static synchronized void onEvent(Context context, String eventId, String label, String json) {
        events.add(eventId + "|" + label + "|" + json + "|" + userId);
        if (debug) {
            Log.d("UmsAgent", "event " + eventId + " " + label);
        }
    }

    /** Events recorded so far. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
