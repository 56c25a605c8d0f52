// Stand-in for the ICBC e-payment SDK (no registry serves it): a payment stand-in that answers
// every payment as not paid (cancelled); it moves no money.
package com.icbc.paysdk;

import android.content.Intent;

public final class AliPayAPI {
    private static final AliPayAPI INSTANCE = new AliPayAPI();

    private AliPayAPI() {
    }

    public static AliPayAPI getInstance() {
        return INSTANCE;
    }

    /** Every payment comes back cancelled (6001): nothing is paid. */
    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        handler.onResp("6001");
    }
}
