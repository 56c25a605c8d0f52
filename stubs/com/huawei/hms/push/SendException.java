// Stand-in for the Huawei push SDK (no registry serves it): a plain push stand-in; subscriptions are
// kept on this device, tokens are made here, and no message arrives from outside.
package com.huawei.hms.push;

public class SendException extends Exception {
    private final int errorCode;

    public SendException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
