/*
 * Calls getAllApps on globalDataBridge with no argument and parses the returned string as a JSON
 * array of installed applications. The test expects exactly one entry, the portal application, and
 * checks its id and version.
 */
package com.peldelia.emp.client.core.component.bridge;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page lists the applications installed on this client. */
@RunWith(RobolectricTestRunner.class)
public class GlobalDataBridgeTest {

    @Test
    public void installedApplicationsAreListed() throws Exception {
        StartUpActivity page = Pages.start();
        EmpBridge bridge = new EmpBridge(page);
        JSONArray apps = JSONArray.parseArray(bridge.fireBridgeMethod("globalDataBridge", call("getAllApps", null)));
        // Only the portal application is expected in the test environment, so any other installed
        // application makes this count fail.
        assertEquals(1, apps.size());
        JSONObject portal = apps.getJSONObject(0);
        assertEquals("portal", portal.getString("appId"));
        assertEquals("1.0.0", portal.getString("appVersion"));
    }
}
