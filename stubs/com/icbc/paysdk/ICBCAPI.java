// Stand-in for the ICBC e-payment SDK (no registry serves it): a payment stand-in that answers
// every payment as not paid (cancelled); it moves no money.
package com.icbc.paysdk;

import android.content.Intent;

import com.icbc.paysdk.model.PayResp;

public class ICBCAPI {
    /** Every payment comes back cancelled (tranCode 4): nothing is paid. */
    public void handleIntent(Intent intent, IPayEventHandler handler) {
        String orderNo = intent == null ? null : intent.getStringExtra("orderNo");
        handler.onResp(new PayResp("4", "未支付", orderNo));
    }
}
