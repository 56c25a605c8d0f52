/*
 * Two tests check that a payment answer comes back exactly once, with code 000001. One builds
 * AliPayEntryActivity directly and catches its answer through the static callback and through a
 * broadcast receiver. The other starts the client and asks a NativeZXPayView to pay. It then
 * builds whatever activity the view started, using the intent the view gave it.
 */
package com.peldelia.emp.client.core.OnlinePayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.OnlinePayment.pupppay.NativeZXPayView;
import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment's answer reaches the page that asked for it and the native pay view: nothing is
 * paid here, so the answer is "cancelled" (000001).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void alipayAnswerGoesBackAsCancelled() throws Exception {
        final List<String> toPage = new ArrayList<>();
        final List<String> broadcast = new ArrayList<>();
        // The callback field is static, so it is set before the activity exists and the answer the
        // activity hands back lands in toPage.
        AliPayEntryActivity.callback = data -> toPage.add(String.valueOf(data));
        // Listens for the "zxPayResultBack" broadcast and keeps its payResult extra, so the test
        // can compare it with what the page got.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("payResult"));
            }
        }, new IntentFilter("zxPayResultBack"), Context.RECEIVER_NOT_EXPORTED);

        Robolectric.buildActivity(AliPayEntryActivity.class).setup();
        // Idling the main looper runs the work posted during setup, including delivery of the
        // broadcast.
        ShadowLooper.idleMainLooper();

        assertEquals(1, toPage.size());
        JSONObject answer = new JSONObject(toPage.get(0));
        assertEquals("000001", answer.getString("respCode"));
        assertEquals("支付取消", answer.getString("respMsg"));
        // The broadcast must carry the same single answer string as the callback, in the same
        // order.
        assertEquals(toPage, broadcast);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void icbcAnswerGoesBackToThePayView() throws Exception {
        StartUpActivity page = Pages.start();
        final List<String> toPage = new ArrayList<>();
        new NativeZXPayView(page).pay("{\"clientType\":\"2\",\"orderNo\":\"o1\"}",
                data -> toPage.add(String.valueOf(data)));
        // The view hands the payment on by starting another activity. The test takes that intent
        // and builds the named class by reflection, so it follows whichever activity the view
        // chose.
        Intent handed = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(handed.getComponent().getClassName()),
                handed).setup();
        ShadowLooper.idleMainLooper();

        // Exactly one answer must reach the pay callback, and its respCode must mean cancelled.
        assertEquals(1, toPage.size());
        assertEquals("000001", new JSONObject(toPage.get(0)).getString("respCode"));
    }
}
