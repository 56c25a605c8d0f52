/*
 * Checks the fingerprint bridge's answer when the biometric service reports that authentication is
 * not possible. The Robolectric shadow of BiometricManager is set to refuse first. The page then
 * calls openTouchID with a title, and the failure callback's arguments are compared as a single
 * JSON array.
 */
package com.peldelia.emp.client.core.component.bridge;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import android.hardware.biometrics.BiometricManager;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** Fingerprint unlock asked by a page on a phone where no fingerprint is set up: the page is told so. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintBridgeTest {

    @Test
    public void withoutAFingerprintSetUpThePageIsTold() throws Exception {
        ShadowBiometricManager biometrics = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // This is set before the activity and bridge exist, so the refusal is already in place
        // when openTouchID runs.
        biometrics.setCanAuthenticate(false);
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "onResponsefailure");
        JSONObject ask = new JSONObject();
        ask.put("titleValue", "登录");
        bridge.fireBridgeMethod("FingerprintBridge", call("openTouchID", ask));
        // The failure callback carries two arguments: the code as the string "100" and a message.
        // They are serialized together as one JSON array.
        assertEquals("[\"100\",\"用户没有设置指纹解锁\"]", Pages.heard(bridge, "onResponsefailure"));
    }
}
