// Stand-in for the Xiaomi push SDK (no registry serves it): a plain push stand-in that keeps
// registration, aliases, accounts and topics on this device and answers commands through the
// app's PushMessageReceiver (found by its manifest entry); no message arrives from outside.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The Xiaomi SDK delivers command results by broadcast after its servers reply; this stub builds a
 * fresh receiver instance and calls onReceive directly, on the caller's thread, before the
 * register or set call returns.
 */
public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    private static final String PREFS = "mipush_stand_in";

    private MiPushClient() {
    }

    private static List<String> list(Context c, String key) {
        String v = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
        List<String> out = new ArrayList<>();
        for (String s : v.split("\n")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private static void save(Context c, String key, List<String> values) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, String.join("\n", values)).apply();
    }

    private static void change(Context c, String key, String value, boolean add) {
        List<String> l = list(c, key);
        l.remove(value);
        if (add) {
            l.add(value);
        }
        save(c, key, l);
    }

    /** Sends the command result to the app's PushMessageReceiver, the way the push service would. */
    private static void answer(Context c, String command, String... args) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND);
        // Every answer carries ErrorCode.SUCCESS and an empty reason, so the receiver never sees a
        // failed command.
        intent.putExtra("message", new MiPushCommandMessage(command, new ArrayList<>(Arrays.asList(args)), ErrorCode.SUCCESS, ""));
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo r : info.receivers) {
                    Class<?> cls = Class.forName(r.name);
                    if (PushMessageReceiver.class.isAssignableFrom(cls)) {
                        ((PushMessageReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(c, intent);
                    }
                }
            }
        } catch (Exception e) {
            // no receiver to tell
        }
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Context c = context.getApplicationContext();
        String regId = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
        if (regId == null) {
            // The regId is a random UUID made on the first registerPush and reused after that, not
            // one issued by a push server.
            regId = UUID.randomUUID().toString();
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
        }
        answer(c, COMMAND_REGISTER, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, "alias", alias, true);
        answer(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "alias", alias, false);
        answer(context, COMMAND_UNSET_ALIAS, alias);
    }

    public static void setUserAccount(Context context, String account, String category) {
        change(context, "account", account, true);
        answer(context, COMMAND_SET_ACCOUNT, account);
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, "topic", topic, true);
        answer(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topic", topic, false);
        answer(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    public static List<String> getAllAlias(Context context) {
        return list(context, "alias");
    }

    public static List<String> getAllUserAccount(Context context) {
        return list(context, "account");
    }

    public static List<String> getAllTopic(Context context) {
        return list(context, "topic");
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
