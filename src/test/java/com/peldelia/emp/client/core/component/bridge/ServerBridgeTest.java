/*
 * Runs a local EmpServer on port 18080 under the "emp" context and gives the shadow
 * TelephonyManager a fixed IMEI. A page then calls bindDevice on serverBridge. The test checks
 * both the page's callback and the server's record of bound devices, which is keyed by that IMEI.
 * The server is started before each test and stopped after it, so the port is free for the next
 * test.
 */
package com.peldelia.emp.client.core.component.bridge;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import empserver.EmpServer;

/** A page binds this device to a user through the server bridge (the blacklist check: StartUpActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ServerBridgeTest {

    private EmpServer server;

    @Before
    public void startServer() throws Exception {
        server = EmpServer.start(18080, "emp");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setImei("861234567890123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Uses the request's backId as the callback name and fires the method. It then polls with
     * Pages.waitFor until the page has heard something under that name, because the server's
     * answer is not there at once. It returns the heard arguments as a JSON array string.
     */
    private static String ask(EmpBridge bridge, StartUpActivity page, String method, JSONObject value) throws Exception {
        String backId = value.getString("backId");
        Pages.listen(page, backId);
        bridge.fireBridgeMethod("serverBridge", call(method, value));
        assertTrue("page told", Pages.waitFor(() -> !Pages.heard(bridge, backId).isEmpty()));
        return Pages.heard(bridge, backId);
    }

    @Test
    public void deviceIsBoundToTheUser() throws Exception {
        StartUpActivity page = Pages.start();
        EmpBridge bridge = new EmpBridge(page);
        JSONObject value = new JSONObject();
        value.put("backId", "bound");
        value.put("userId", "zhangsan");

        // On success the page hears true and an empty message, and the server then maps the shadow
        // IMEI to the user id that was sent.
        assertEquals("[true,\"\"]", ask(bridge, page, "bindDevice", value));
        assertEquals("zhangsan", server.getBoundDevices().get("861234567890123"));
    }
}
