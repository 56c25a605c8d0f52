/*
 * Handles a tapped push notification: the launching Intent must carry an encrypted "extra" string,
 * which is decrypted and routed by the state of the App. A running app with a top activity
 * receives it as a package-local broadcast. An app that is not yet initialized is cold-started
 * through StartUpActivity with the message wrapped in JSON. Static fields expose a message
 * listener and stored data to HuaweiMessageMananger.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

public class MessageActivity extends Activity {
    private static String messageData;
    private static IMessageListener messageListener;
    private static boolean isStartfromMessageNotify;

    public static String getMessageData() {
        return messageData;
    }

    public static boolean isStartfromMessageNotify() {
        return isStartfromMessageNotify;
    }

    /**
     * The listener sits in a static field, so it is shared by every instance and stays referenced
     * for the life of the process.
     */
    public static void setMessageListener(IMessageListener listener) {
        messageListener = listener;
    }

    public static IMessageListener getMessageListener() {
        return messageListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("devlog=====onCreate====:");
        String data;
        try {
            // A missing Intent, missing extras, an absent "extra" key, an empty value or any
            // exception while reading all finish the activity without showing anything.
            if (getIntent() == null || getIntent().getExtras() == null
                    || getIntent().getExtras().containsKey("extra") == false) {
                LogUtil.i(ConstMessage.MESSAGE_DATA_IS_EMPTY);
                finish();
                return;
            } else {
                Log.d("devlog==数据", getIntent().getExtras().toString());
                data = getIntent().getExtras().getString("extra");
                if (TextUtils.isEmpty(data)) {
                    LogUtil.i(ConstMessage.MESSAGE_DATA_IS_EMPTY);
                    finish();
                    return;
                }
            }

        } catch (Exception e) {
            LogUtil.e(ConstMessage.MESSAGE_DATA_IS_EMPTY + e.getMessage());
            finish();
            return;
        }
        String puk = PushUtils.getPubilcKey(this);
        // Decrypted the same way as in HuaweiPushService.onMessageReceived, so both routes deliver
        // plaintext.
        String decryptData = PushUtils.RSAdecrypt(puk, data, 1);
        Log.d("devlog", "data" + decryptData);
        data = decryptData;
        try {
            // The application must be an App; otherwise the cast throws and the catch below only
            // logs, leaving this activity open.
            App app = (App) getApplication();
            if (app.isInit()) {
                if (app.getTop() != null) {
                    Log.d("devlog", "app.getTop() != null");
                    Log.d("devlog", "前台了");
                    // setPackage limits the broadcast to this app's own receivers; the payload
                    // goes under "args" with type "notify".
                    Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
                    intent.setPackage(getPackageName());
                    intent.putExtra("type", "notify");
                    intent.putExtra("args", data);
                    sendBroadcast(intent);
                    finish();
                } else {
                    // An initialized app without a top activity only logs, and this activity is
                    // not finished.
                    Log.d("devlog", "app.getTop() == null");
                }
            } else {
                LogUtil.i("devlog" + "应用未启动");
                // Cold start: the entry app from ClientConfig is made current, and the JSON uses
                // the same "PushType" and "MessagData" keys as the passthrough broadcast in
                // HuaweiPushService.
                ClientConfig clientConfig = ConfigManager.getClientConfig();
                AppManager.setCurrentAppId(clientConfig.getEntryAppId());
                AppManager.adapte(clientConfig.getEntryAppId());
                JSONObject json = new JSONObject();

                json.put("appId", clientConfig.getEntryAppId());
                json.put("PushType", "notify");
                json.put("MessagData", data);

                Intent intent = new Intent();
                intent.putExtra("jsonData", json.toJSONString());
                intent.putExtra("paramIsObject", true);
                intent.setClass(this, StartUpActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only onCreate reads the notification extras; an Intent delivered here is not processed.
        super.onNewIntent(intent);
    }
}
