/*
 * Shows pushed messages to the app, either as a system notification or as an immediate broadcast.
 * Both methods first decrypt the payload with PushUtils.RSAdecrypt using the app's stored key and
 * the 1024-bit decrypt type. They then build the same explicit Intent: its action and component
 * class are the app process name plus PUSH_RECEIVE_NAME, and it carries PUSH_TYPE and the
 * decrypted PUSH_DATA. showNotification wraps that Intent in a broadcast PendingIntent, so the
 * receiver only gets it when the user taps the notification. showPassThroughMessage sends it at
 * once, with the passthrough type.
 */
package com.veltalio.mobile.push.notify;

import static com.veltalio.mobile.push.topic.Const.DECRYPT_TYPE_RSA_1024;
import static com.veltalio.mobile.push.topic.Const.PUSH_DATA;
import static com.veltalio.mobile.push.topic.Const.PUSH_RECEIVE_NAME;
import static com.veltalio.mobile.push.topic.Const.PUSH_TYPE;
import static com.veltalio.mobile.push.topic.Const.PUSH_TYPE_NOTIFF;
import static com.veltalio.mobile.push.topic.Const.PUSH_TYPE_PASST;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.veltalio.mobile.push.utils.PushUtils;

import java.util.Random;

/**
 * Title: NotificationUtils
 * Description: 厂商通知工具类
 */

public class NotificationUtils {

    /**
     * Used for system services, preferences-backed key lookup, the app icon and the process name,
     * so it must stay valid for the whole life of this object.
     */
    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * 通知消息发送
     */
    public void showNotification(String title, String message, String declogData) {
        //先解密
        String decryData = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context), declogData, DECRYPT_TYPE_RSA_1024);
        // The process name is used as the package in setClassName, so the receiver class must live
        // under that name. For example, a process "a.b" gives the component
        // "a.b.pfpj.PFPJPushManangerReceiver".
        String exc = PushUtils.getAppProcessName(context);
        String intentAction = exc + PUSH_RECEIVE_NAME;
        Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setClassName(exc, intentAction);
        // The receiver can tell a tapped notification (notify) apart from a direct passthrough
        // delivery by this extra.
        intent.putExtra(PUSH_TYPE, PUSH_TYPE_NOTIFF);
        intent.putExtra(PUSH_DATA, decryData);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from Android O. Creating the "default" channel on every call is
        // harmless because re-creating an existing channel id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "default", android.app.NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context, "default");
        } else {
            builder = new Notification.Builder(context);
        }
        // title and message must be non-null, since isEmpty is called on them. An empty title is
        // replaced with a random-numbered placeholder, and an empty message with a fixed
        // placeholder. The app icon must be a BitmapDrawable or the cast throws. The random
        // request code keeps each notification's PendingIntent distinct. FLAG_IMMUTABLE keeps the
        // extras from being changed by whoever fires it.
        builder.setContentTitle(title.isEmpty() ? "标题:" + new Random().nextInt() : title)
                .setContentText(message.isEmpty() ? "内容" : message)
                .setLargeIcon(((BitmapDrawable) PushUtils.getAppIcon(context)).getBitmap())
                .setContentIntent(PendingIntent.getBroadcast(context, Math.abs(new Random().nextInt()), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(android.R.drawable.btn_radio);

        // Lock-screen visibility is only available from Lollipop, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // Posting with a fresh random id means each call adds a new notification rather than
        // replacing an earlier one.
        Notification notification = builder.build();
        //通过builder.build()方法生成Notification对象,并以随机id发送通知
        notificationManager.notify(new Random().nextInt(), notification);
    }

    //透传消息发送
    public void showPassThroughMessage(String data) {
        // Unlike showNotification, the broadcast is sent right away with the passthrough type and
        // no user action, and it goes to the same receiver component.
        String decryData = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context), data, DECRYPT_TYPE_RSA_1024);
        String exc = PushUtils.getAppProcessName(context);
        String intentAction = exc + PUSH_RECEIVE_NAME;
        Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setClassName(exc, intentAction);
        intent.putExtra(PUSH_TYPE, PUSH_TYPE_PASST);
        intent.putExtra(PUSH_DATA, decryData);
        context.sendBroadcast(intent);
    }
}
