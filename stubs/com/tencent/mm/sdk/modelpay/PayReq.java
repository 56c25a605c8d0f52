// Stand-in for the WeChat open SDK (no registry serves it): requests are kept, none reaches WeChat
// (it is not installed here), and the payment, sharing and sign-in answers that come back say the
// user cancelled: nothing is paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
