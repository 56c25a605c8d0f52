/*
 * Calls the smaller native abilities the way a page does, through an EmpBridge on a started
 * activity. Objects are created by class name, and their methods are fired with JSON arguments
 * built by the call helper. Results come back as strings and are checked by content. Callbacks to
 * the page are caught by registering a listener under a name and polling until something is heard.
 * Files the tests write are placed under paths from ResourceManager so the abilities can find
 * them.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.activitys.Activity1;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The smaller native abilities as pages call them: kept settings, MD5 of a file, the file
 * functions, in-app broadcasts and writing a mail.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAbilitiesTest {

    /**
     * Package prefix for abilities created or called by their full class name; NativeEmail is
     * created by its short name instead.
     */
    private static final String PKG = "com.peldelia.emp.client.core.nativeAbility.";

    /**
     * Builds a JSON object from alternating keys and values; an odd count throws at kv[i + 1].
     */
    private static String json(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o.toJSONString();
    }

    @Test
    public void settingsKeptByOnePageAreReadByAnother() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.createObject(bridge, "sp1", PKG + "SharedPreferences", null);
        bridge.fireModelMethod("sp1", call("open", "{\"name\":\"user\",\"mode\":0}"));
        bridge.fireModelMethod("sp1", call("put", json("key", "account", "value", "zhang.san")));

        // A second object opens the same store name, so the value can only be found if both
        // objects read the same kept settings.
        Pages.createObject(bridge, "sp2", PKG + "SharedPreferences", null);
        bridge.fireModelMethod("sp2", call("open", "{\"name\":\"user\",\"mode\":0}"));
        String got = bridge.fireModelMethod("sp2", call("get", json("key", "account")));
        // Only containment is checked, so the test does not depend on the shape of the returned
        // text.
        assertTrue(got, got.contains("zhang.san"));
    }

    @Test
    public void md5OfAResourceFile() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        // The page-facing path is mapped to a real file path, and its parent folders are made
        // before writing.
        File res = new File(ResourceManager.getResourcePathFormRes("/doc/plan.txt"));
        res.getParentFile().mkdirs();
        byte[] text = "季度计划".getBytes(StandardCharsets.UTF_8);
        Files.write(res.toPath(), text);
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text)) {
            // %02x prints a negative byte as its unsigned value, so every byte gives two digits:
            // -1 gives ff and 10 gives 0a.
            expected.append(String.format("%02x", b));
        }
        Pages.createObject(bridge, "md5", PKG + "MD5Encrypt", null);
        String md5 = bridge.fireModelMethod("md5", call("getFileMD5", json("data", "/doc/plan.txt")));
        // The answer is lower-cased so that an upper-case hex answer still matches.
        assertEquals(expected.toString(), md5.toLowerCase());
    }

    @Test
    public void fileFunctionsMakeAndListFiles() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONObject name = new JSONObject();
        name.put("filename", "file://drafts/a.txt");
        bridge.fireStaticMethod(PKG + "File", call("createFile", name));
        assertTrue(new File(ResourceManager.getInstallRootPath() + "drafts/a.txt").isFile());
        name.put("filename", "file://drafts");
        String list = bridge.fireStaticMethod(PKG + "File", call("list", name));
        assertTrue(list, list.contains("file://drafts/a.txt"));
        name.put("filename", "file://drafts/none.txt");
        String exists = bridge.fireStaticMethod(PKG + "File", call("exists", name));
        // A missing file must be reported with false in the answer.
        assertTrue(exists, exists.contains("false"));
    }

    @Test
    public void broadcastReachesThePageThatListens() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "onNotice");
        // Registering ties the action to the callback onNotice; the send below carries the data
        // that must reach it.
        bridge.fireBridgeMethod("broadcastBridge", call("registerBroadcast",
                JSONObject.parseObject(json("action", "emp.notice", "funcId", "onNotice"))));
        bridge.fireBridgeMethod("broadcastBridge", call("sendBroadcast",
                JSONObject.parseObject(json("action", "emp.notice", "data", "已审批"))));
        assertTrue(Pages.waitFor(() -> !Pages.heard(bridge, "onNotice").isEmpty()));
        // The callback receives the broadcast data as the only element of a JSON array.
        assertEquals("[\"已审批\"]", Pages.heard(bridge, "onNotice"));
    }

    @Test
    public void aPageHearsTheNetworkTypeChange() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        // Listens under p followed by onNetStateChanged, since the event is added on the model p
        // below.
        Pages.listen(activity, "ponNetStateChanged");
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%"),
                Pages.model("p", "NativePanel", Pages.props("width", "100"))));
        bridge.fireModelMethod("p", call("addEvent", "onNetStateChanged"));
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi before the broadcast, so the type
        // reported to the page must be wifi.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the system announces the change
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Pages.waitFor(() -> !Pages.heard(bridge, "ponNetStateChanged").isEmpty()));
        assertEquals("wifi", JSONObject.parseArray(Pages.heard(bridge, "ponNetStateChanged")).getJSONObject(0).getString("type"));
    }

    @Test
    public void aPageHearsTheScreenGoOffAndOn() throws Exception {
        StartUpActivity activity = Pages.start();
        // Clicking the about label on the start page starts Activity1, which is then built from
        // the intent the start page fired.
        Pages.findText(activity.getWindow().getDecorView(), "关于").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        Activity1 page = Robolectric.buildActivity(Activity1.class, next).setup().get();
        // Waits until the new page shows its label, so its listeners are in place before the
        // screen broadcasts are sent.
        assertTrue(Pages.waitFor(() -> Pages.findText(page.getWindow().getDecorView(), "关于") != null));
        EmpBridge bridge = new EmpBridge(page);
        Pages.listen(page, "1onScreenOff");
        Pages.listen(page, "1onScreenOn");
        page.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Pages.waitFor(() -> !Pages.heard(bridge, "1onScreenOff").isEmpty()));
        // Screen off must not also fire the screen-on listener.
        assertTrue(Pages.heard(bridge, "1onScreenOn").isEmpty());
        page.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(Pages.waitFor(() -> !Pages.heard(bridge, "1onScreenOn").isEmpty()));
    }

    @Test
    public void mailIsHandedToAMailApp() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        // Created by its short model name, not under PKG.
        Pages.createObject(bridge, "mail", "NativeEmail", null);
        bridge.fireModelMethod("mail", call("setTo", "a@corp.example;b@corp.example"));
        bridge.fireModelMethod("mail", call("setSubject", "周报"));
        bridge.fireModelMethod("mail", call("setBody", "见附件"));
        bridge.fireModelMethod("mail", call("show", null));
        // show starts a chooser, and the send intent is carried inside it as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The semicolon-separated recipients given to setTo must become two addresses.
        assertEquals(2, send.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals("周报", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
