// Stand-in for the Xiaomi push SDK (no registry serves it): a plain push stand-in that keeps
// registration, aliases, accounts and topics on this device and answers commands through the
// app's PushMessageReceiver (found by its manifest entry); no message arrives from outside.
package com.xiaomi.mipush.sdk;

import android.app.IntentService;
import android.content.Intent;

public class PushMessageHandler extends IntentService {
    public PushMessageHandler() {
        super("PushMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
