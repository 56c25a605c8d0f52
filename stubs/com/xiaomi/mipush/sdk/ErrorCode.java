// Stand-in for the Xiaomi push SDK (no registry serves it): a plain push stand-in that keeps
// registration, aliases, accounts and topics on this device and answers commands through the
// app's PushMessageReceiver (found by its manifest entry); no message arrives from outside.
package com.xiaomi.mipush.sdk;

public final class ErrorCode {
    public static final long SUCCESS = 0L;
    public static final long ERROR_SERVICE_UNAVAILABLE = 70000001L;

    private ErrorCode() {
    }
}
