// Stand-in for the WeChat open SDK (no registry serves it): requests are kept, none reaches WeChat
// (it is not installed here), and the payment, sharing and sign-in answers that come back say the
// user cancelled: nothing is paid.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
