// Stand-in for the ICBC e-payment SDK (no registry serves it): a payment stand-in that answers
// every payment as not paid (cancelled); it moves no money.
package com.icbc.paysdk.model;

public class PayResp {
    private final String tranCode;
    private final String tranMsg;
    private final String orderNo;

    public PayResp(String tranCode, String tranMsg, String orderNo) {
        this.tranCode = tranCode;
        this.tranMsg = tranMsg;
        this.orderNo = orderNo;
    }

    /** 1 paid, 4 cancelled, others failed. */
    public String getTranCode() {
        return tranCode;
    }

    public String getTranMsg() {
        return tranMsg;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
