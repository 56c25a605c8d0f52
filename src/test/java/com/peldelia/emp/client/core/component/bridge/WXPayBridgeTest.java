/*
 * Calls pay on wxPayshareBridge with an app id and a prepay id. It then builds WXPayEntryActivity
 * as WeChat would start it and idles the main looper. The page must hear -2 and a not-paid message
 * on onWebPayResponsefailure.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A page pays through wxPayshareBridge; WeChat hands its answer to WXPayEntryActivity (here: the
 * user cancelled), and the page hears it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayBridgeTest {

    @Test
    public void weChatsPayAnswerReachesThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "onWebPayResponsefailure");
        JSONObject order = new JSONObject();
        order.put("appId", "wx0");
        order.put("prepayId", "p1");
        bridge.fireBridgeMethod("wxPayshareBridge", Pages.call("pay", order));

        // The entry activity is built with a plain intent, and the assertion shows this yields
        // retCode -2. The main looper must be idled before the page's arguments are read.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("[-2,\"未支付\"]", Pages.heard(bridge, "onWebPayResponsefailure"));
    }
}
