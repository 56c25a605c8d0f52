// Stand-in for the ICBC e-payment SDK (no registry serves it): a payment stand-in that answers
// every payment as not paid (cancelled); it moves no money.
package com.icbc.paysdk;

import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public interface IPayEventHandler {
    void onResp(PayResp resp);

    void onErr(ReqErr err);
}
