// Stand-in for the WeChat open SDK (no registry serves it): requests are kept, none reaches WeChat
// (it is not installed here), and the payment, sharing and sign-in answers that come back say the
// user cancelled: nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
