/*
 * Starts StartUpActivity in Robolectric against an EmpServer that is started for each test, then
 * checks what the client does from there. The tests cover copied templates and the read
 * configuration, the device check button, a page script's database calls through EmpBridge,
 * navigation to a second page, and the client update check. Each test first waits for the entry
 * page text. The server is stopped after each test, so the next one can bind the same port.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Mobile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import empserver.EmpServer;

/**
 * The client's start as the README runs it: App and StartUpActivity copy the templates, read the
 * client configuration and show the entry page through the script engine and the bridge; the
 * page's button asks the application server (the stand-in on this machine) about the device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    /**
     * There is one server per test, started in startServer and stopped in stopServer.
     */
    private EmpServer server;

    @Before
    public void startServer() throws Exception {
        server = EmpServer.start(18080, "emp");
        // the device's identity, as a phone has one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c7d5e1b4a60");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the given one, or null when none does.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the text shows or ten seconds pass. */
    private static TextView waitForText(StartUpActivity activity, String text) throws InterruptedException {
        // Each of the 200 rounds idles the looper before searching, so UI updates posted since the
        // last round are applied first.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            TextView t = findText(activity.getWindow().getDecorView(), text);
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private StartUpActivity start() throws InterruptedException {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // A null from waitForText fails the test here, and the message names the wait that ran
        // out.
        assertNotNull("entry page shown", waitForText(activity, "欢迎使用移动办公客户端"));
        return activity;
    }

    @Test
    public void startCopiesTemplatesAndShowsEntryPage() throws Exception {
        StartUpActivity activity = start();
        // The client configuration must have been copied into the install root, and its entry
        // application read back as portal.
        assertTrue(new File(ResourceManager.getInstallRootPath() + "config/clientConfig.xml").isFile());
        assertEquals("portal", ConfigManager.getClientConfig().getEntryAppId());
        assertNotNull(findText(activity.getWindow().getDecorView(), "服务器：127.0.0.1:18080"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "移动办公"));
    }

    @Test
    public void deviceCheckAsksServerAndShowsAnswer() throws Exception {
        StartUpActivity activity = start();
        Button check = (Button) findText(activity.getWindow().getDecorView(), "检查本设备");
        // performClick runs the button's handler, and the server's answer is then awaited as shown
        // text.
        check.performClick();
        assertNotNull("not blacklisted", waitForText(activity, "本设备可以使用"));

        // The server is told to block the identifier Mobile.getImei gives for this device, so the
        // second check must get the other answer.
        server.addToBlacklist(Mobile.getImei(activity));
        Thread.sleep(350); // the widget ignores taps closer than 300 ms to the last one
        check.performClick();
        assertNotNull("blacklisted", waitForText(activity, "本设备已被停用"));
    }

    @Test
    public void pageScriptUsesLocalDatabaseThroughBridge() throws Exception {
        StartUpActivity activity = start();
        com.peldelia.emp.client.core.component.EmpBridge bridge =
                new com.peldelia.emp.client.core.component.EmpBridge(activity);
        // The Storage object is created by class name under the id db1, which every later call
        // addresses.
        bridge.createNativeObject("{\"modelId\":\"db1\",\"content\":{\"constructionInfo\":"
                + "{\"model\":\"com.peldelia.emp.client.core.nativeAbility.Storage\"}}}");
        // The answer contains "true" in quotes when the database has opened.
        assertTrue(bridge.fireModelMethod("db1", call("openDatabase", "{\"dbName\":\"notes\"}")).contains("\"true\""));
        bridge.fireModelMethod("db1", call("executeSql",
                "{\"sql\":\"create table note(id integer, text varchar(20))\",\"params\":[]}"));
        // a batch is a JSON list of statements
        bridge.fireModelMethod("db1", call("executeBatchSql",
                "{\"sql\":\"[\\\"insert into note values(1, '会议纪要')\\\",\\\"insert into note values(2, '日程')\\\"]\",\"params\":[]}"));
        // The id is passed as the string "1" in params and bound to the placeholder, so only the
        // first row's text may come back.
        String rows = bridge.fireModelMethod("db1", call("executeSql",
                "{\"sql\":\"select text from note where id = ?\",\"params\":[\"1\"]}"));
        assertTrue(rows, rows.contains("会议纪要") && !rows.contains("日程"));
        assertTrue(new File(ResourceManager.getDatabaseDir()).isDirectory());
    }

    /**
     * Unlike Pages.call, this puts value even when it is null.
     */
    private static String call(String method, String value) {
        com.alibaba.fastjson.JSONObject c = new com.alibaba.fastjson.JSONObject();
        c.put("method", method);
        c.put("value", value);
        return c.toJSONString();
    }

    @Test
    public void goToOpensNextPageWithParameters() throws Exception {
        StartUpActivity activity = start();
        // A tap on that entry page text starts the next page. The intent must name Activity1 and a
        // script URL ending in the about page's script.
        findText(activity.getWindow().getDecorView(), "关于").performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not run the started activity, so the test reads the intent and builds
        // Activity1 from it itself.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.peldelia.emp.client.core.activitys.Activity1", next.getComponent().getClassName());
        assertTrue(next.getStringExtra("jsUrl").endsWith("/portal/src/_emp__about.js"));

        android.app.Activity page = Robolectric.buildActivity(
                com.peldelia.emp.client.core.activitys.Activity1.class, next).setup().get();
        View window = page.getWindow().getDecorView();
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds, until the text passed from
        // the entry page appears. If it never does, the last assertion fails.
        for (int i = 0; i < 400 && findText(window, "来自首页") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(findText(window, "关于"));
        assertNotNull(findText(window, "版本 1.0.0"));
        assertNotNull("page parameters", findText(window, "来自首页"));
    }

    @Test
    public void clientUpdateCheckReadsServerVersion() throws Exception {
        start();
        server.setClientVersion("1.2.0");
        // getUpdateClient is called directly and returns the server's JSON answer. The first entry
        // of its clientApps array must carry the version set just before.
        String answer = AppUpdateManager.getUpdateClient();
        JSONObject app = new JSONObject(answer).getJSONArray("clientApps").getJSONObject(0);
        assertEquals("1.2.0", app.getString("version"));
    }
}
