// Stand-in for the ICBC e-payment SDK (no registry serves it): a payment stand-in that answers
// every payment as not paid (cancelled); it moves no money.
package com.icbc.paysdk.model;

public class ReqErr {
    private final String errorType;

    public ReqErr(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
