// Stand-in for the WeChat open SDK (no registry serves it): requests are kept, none reaches WeChat
// (it is not installed here), and the payment, sharing and sign-in answers that come back say the
// user cancelled: nothing is paid.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;
    }
}
