/*
 * Hands a Xiaomi pass-through message to XiaomiPushReceiver and follows it to two outputs. The
 * first is a broadcast on com.peldelia.mobile.msg.broadcast that carries emp-type as type and the
 * inner emp value as args. The second is a notification titled from the body inside aps.alert,
 * with the summary as its text. The second test stores a handling entry with notifyType "3" for
 * the type. It checks that no notification appears while the client is in front, and that one
 * appears once the shadow ActivityManager reports the process as cached.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.receivers.XiaomiPushReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A pushed message (here a vendor pass-through message) is passed on to the pages (broadcast) and,
 * with no handling configured for its type, shown as a notification with its body and summary; a
 * type configured to notify only in the background is not notified while the client is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void arrivedMessageIsBroadcastAndNotified() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> types = new ArrayList<>();
        // The receiver is registered on the application context before the message arrives. The
        // list collects type and args joined by "|" so both can be compared at once.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                types.add(intent.getStringExtra("type") + "|" + intent.getStringExtra("args"));
            }
        }, new IntentFilter("com.peldelia.mobile.msg.broadcast"), Context.RECEIVER_NOT_EXPORTED);

        // The emp value and aps.alert are themselves JSON strings nested inside the JSON text,
        // which is why they carry escaped quotes.
        String text = "{\"emp-type\":\"notice\",\"emp\":\"{\\\"id\\\":\\\"7\\\"}\","
                + "\"aps\":{\"alert\":\"{\\\"body\\\":\\\"新的公文\\\"}\"},\"summary\":\"请查收\"}";
        MiPushMessage message = new MiPushMessage();
        message.setContent(text);
        new XiaomiPushReceiver().onReceivePassThroughMessage(app, message);
        // The main looper is idled so the broadcast reaches the receiver before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, types.size());
        assertEquals("notice|{\"id\":\"7\"}", types.get(0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The title comes from the body of the nested alert, and the text from the top-level
        // summary.
        assertEquals("新的公文", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("请查收", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aTypeToNotifyInTheBackgroundIsNotNotifiedInTheForeground() throws Exception {
        StartUpActivity activity = Pages.start();
        JSONObject config = new JSONObject();
        config.put("appId", "oa");
        config.put("msgType", "notice");
        config.put("url", "/notice/list.html");
        config.put("notifyType", "3");
        new EmpBridge(activity).fireMsgMethod(MsgModel.class.getName(), Pages.call("insertMsgConfg", config));
        // The test relies on the started activity making the client count as foreground by
        // default.
        assertTrue(PushService.isAppOnForeground(activity));

        MiPushMessage message = new MiPushMessage();
        // This message has no summary and no emp value, because the check is only whether a
        // notification is shown.
        message.setContent("{\"emp-type\":\"notice\",\"aps\":{\"alert\":\"{\\\"body\\\":\\\"新的公文\\\"}\"}}");
        new XiaomiPushReceiver().onReceivePassThroughMessage(activity, message);
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());

        // the same message with the client in the background is notified
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, new String[0]);
        // Setting the package's process to IMPORTANCE_CACHED makes the same foreground check
        // report the background, so the repeated delivery is notified.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
        new XiaomiPushReceiver().onReceivePassThroughMessage(activity, message);
        ShadowLooper.idleMainLooper();
        // Exactly one notification exists, from the background delivery, and none from the earlier
        // foreground one.
        assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
    }
}
