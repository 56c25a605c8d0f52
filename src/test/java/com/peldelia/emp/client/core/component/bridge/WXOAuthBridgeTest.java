/*
 * Stubs the WeChat API in WXOAuthBridge to capture requests, then calls oauth and checks that the
 * sign-in request asks for the snsapi_userinfo scope. A cancel from WeChat is simulated as an
 * onWebchatResponse broadcast with retCode -2. The page must hear it on onWebPayResponsefailure
 * with a fixed message and an empty second argument.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A page asks to sign in with WeChat; a user who cancels in WeChat is reported to the page. */
@RunWith(RobolectricTestRunner.class)
public class WXOAuthBridgeTest {

    @Test
    public void signInAsksForUserInfoAndACancelReachesThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        WXOAuthBridge oauth = new WXOAuthBridge(activity);
        List<BaseReq> sent = new ArrayList<>();
        // The stub must be set before oauth is called. It reports WeChat as installed, and its
        // sendReq keeps every request for the scope check.
        oauth.api = new IWXAPI() {
            public boolean registerApp(String appId) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
        oauth.oauth();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "onWebPayResponsefailure");
        // Only retCode is given, with no retMsg. The message the page hears is therefore the
        // bridge's own text for a cancel, not anything taken from the broadcast.
        activity.sendBroadcast(new Intent("onWebchatResponse").putExtra("retCode", -2));
        ShadowLooper.idleMainLooper();
        // The sign-in failure arrives under the pay failure callback name, so a page must listen
        // on that name.
        assertEquals("[\"用户取消授权\",\"\"]", Pages.heard(bridge, "onWebPayResponsefailure"));
    }
}
