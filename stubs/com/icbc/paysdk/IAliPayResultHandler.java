// Stand-in for the ICBC e-payment SDK (no registry serves it): a payment stand-in that answers
// every payment as not paid (cancelled); it moves no money.
package com.icbc.paysdk;

public interface IAliPayResultHandler {
    void onResp(String resultCode);
}
