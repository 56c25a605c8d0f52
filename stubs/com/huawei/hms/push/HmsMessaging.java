// Stand-in for the Huawei push SDK (no registry serves it): a plain push stand-in; subscriptions are
// kept on this device, tokens are made here, and no message arrives from outside.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public final class HmsMessaging {
    private static HmsMessaging instance;
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging(context);
        }
        return instance;
    }

    private Set<String> topics() {
        return new HashSet<>(context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE)
                .getStringSet("topics", new HashSet<>()));
    }

    private Task<Void> save(Set<String> t) {
        context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE).edit().putStringSet("topics", t).apply();
        return new Task<>(null, null);
    }

    public Task<Void> subscribe(String topic) {
        Set<String> t = topics();
        t.add(topic);
        return save(t);
    }

    public Task<Void> unsubscribe(String topic) {
        Set<String> t = topics();
        t.remove(topic);
        return save(t);
    }
}
