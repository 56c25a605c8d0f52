// Stand-in for the Xiaomi push SDK (no registry serves it): a plain push stand-in that keeps
// registration, aliases, accounts and topics on this device and answers commands through the
// app's PushMessageReceiver (found by its manifest entry); no message arrives from outside.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_COMMAND = "com.xiaomi.mipush.COMMAND_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object m = intent.getSerializableExtra("message");
        if (m instanceof MiPushCommandMessage) {
            MiPushCommandMessage c = (MiPushCommandMessage) m;
            if (MiPushClient.COMMAND_REGISTER.equals(c.getCommand())) {
                onReceiveRegisterResult(context, c);
            }
            onCommandResult(context, c);
        } else if (m instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) m);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
