/*
 * Replaces the WeChat API inside ShareBridge with a stub that reports WeChat as installed and
 * records each request sent to it. This lets the test inspect the message ShareBridge builds. A
 * text share is checked for its scene and text. WeChat's reply is then simulated as an
 * onWebchatResponse broadcast whose retCode and retMsg must reach the page. A web page share whose
 * image path does not exist must still carry a thumbnail that decodes to the expected width and
 * centre colour.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A page shares a text to the WeChat timeline, and hears WeChat's answer; a web page shared with a
 * picture that is not there goes with the default picture as its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {

    /**
     * The stub goes on the api field after construction and before share is called. sendReq
     * returns the result of adding to the list, so every request is reported as sent.
     */
    private static ShareBridge sharing(StartUpActivity activity, List<BaseReq> sent) {
        ShareBridge share = new ShareBridge(activity);
        share.api = new IWXAPI() {
            public boolean registerApp(String appId) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
        return share;
    }

    @Test
    public void textGoesToTheTimelineAndTheAnswerReachesThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        List<BaseReq> sent = new ArrayList<>();
        ShareBridge share = sharing(activity, sent);
        JSONObject ask = new JSONObject();
        // Type 0 is the text share here, and the scene "timeline" must map to WXSceneTimeline.
        ask.put("type", 0);
        ask.put("content", "会议纪要");
        ask.put("scene", "timeline");
        share.share(ask);

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("会议纪要", ((WXTextObject) req.message.mediaObject).text);

        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "onWebchatResponse");
        // WeChat's reply is simulated as a broadcast. The main looper must be idled so the
        // receiver runs before the page's arguments are read.
        activity.sendBroadcast(new Intent("onWebchatResponse").putExtra("retCode", -2).putExtra("retMsg", "取消"));
        ShadowLooper.idleMainLooper();
        assertEquals("[-2,\"取消\"]", Pages.heard(bridge, "onWebchatResponse"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aWebPageWithAMissingPictureGoesWithTheDefaultThumbnail() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        JSONObject ask = new JSONObject();
        ask.put("type", 2);
        ask.put("url", "https://example.org/notice");
        ask.put("title", "通知");
        ask.put("image", "res://images/none.png");
        sharing(Pages.start(), sent).share(ask);

        byte[] thumb = ((SendMessageToWX.Req) sent.get(0)).message.thumbData;
        android.graphics.Bitmap shown = android.graphics.BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(100, shown.getWidth());
        // The centre pixel is compared with a fixed colour value, so changing the default picture
        // changes this expectation.
        assertEquals(0xFF3F7FBF, shown.getPixel(50, 50));
    }
}
