/*
 * Shares text, images or web links to WeChat through the Tencent SDK and relays WeChat's reply to
 * the page. The constructor creates the IWXAPI from a value that ShareUtil.getMetaInfo looks up
 * under the webchat_key name. It also registers a receiver for the onWebchatResponse broadcast.
 * share resolves the image into a Bitmap, maps the scene name to an SDK scene number, and picks a
 * send method by type. Each send method wraps its payload in a WXMediaMessage, and sendTo issues
 * the request with a transaction id built from the time.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 分享插件在SDK Bridge中使用
 */
public class ShareBridge extends BaseBridge {

    /**
     * Name under which ShareUtil.getMetaInfo looks up the value handed to WXAPIFactory.
     */
    public static final String WXAPI_KEY = "webchat_key";

    IWXAPI api = null;
    
    private BaseActivity context = null;
    
    MyBroadcast receiver;
    
    private class MyBroadcast extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // retCode defaults to 0 when the broadcast carries none; it and retMsg are forwarded
            // unchanged to the page's onWebchatResponse handler.
            int retCode = intent.getIntExtra("retCode", 0);
            String bookid = intent.getStringExtra("retMsg");
            EventManager.callBack(context, "onWebchatResponse", retCode, bookid);
            // The receiver unregisters itself after the first reply it gets, so each bridge
            // instance relays one broadcast.
            context.unregisterReceiver(receiver);
        }
        
    }
    
    public ShareBridge(BaseActivity context) {
        super(context);
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
        registReceiveWebchatResponse();
    }

    private void registReceiveWebchatResponse() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onWebchatResponse");
        receiver =new MyBroadcast();
        context.registerReceiver(receiver,intentFilter);
    }

    /**
     * app内容分享（文字，图片，url）
     * 
     * @param jsonObj 对应文档的属性
     */
    public void share(JSONObject jsonObj) {
        Log4j.debug("share", "数据" + jsonObj.toJSONString());
        String title = JsonUtil.getJsonString(jsonObj, "title");
        String content = JsonUtil.getJsonString(jsonObj, "content");
        String url = JsonUtil.getJsonString(jsonObj, "url");
        final String imgSrc = JsonUtil.getJsonString(jsonObj, "image");
        String sence = JsonUtil.getString(jsonObj, "scene");
        int type = JsonUtil.getInt(jsonObj, "type");
        // The image key is resolved first, and the result decides which loading path runs below.
        String realPath = ResourceManager.getResourcePathFormRes(imgSrc);
        
        Bitmap bitmap = null;        
        
        if(!realPath.startsWith("http") &&!FileUtil.isFileExist(realPath)) {
            ResourceManager.getSdcarDir();
            File b = new File(ResourceManager.getSdcarDir() + "mobile/");

            if (!b.exists()) {
                b.mkdir();
            }
            
            realPath = ResourceManager.convertToAssetPath(realPath);
            InputStream bitmapIs = null;
            try {
                bitmapIs = AppManager.getApp().getAssets()
                        .open(realPath.replace("assets://", ""));
            } catch (IOException e) {
                try {
                    // 如果相关的相片没有找到，设置一个默认的相片
                    bitmapIs = AppManager.getApp().getAssets().open("apps.png");
                } catch (IOException e1) {
                    bitmapIs = null;
                }
            }
            if (bitmapIs != null) {
                bitmap = BitmapFactory.decodeStream(bitmapIs);
            }
        }
        
        // Reached for existing local files, or when no asset stream could be opened, in which case
        // decoding the path as a file is the last try.
        if(bitmap == null && !realPath.startsWith("http")) {
            bitmap = BitmapFactory.decodeFile(realPath);
        }
        if(realPath.startsWith("http")) {
            try {
                // Remote images are downloaded on the calling thread; a read failure leaves bitmap
                // null.
                bitmap = BitmapFactory.decodeStream(new URL(realPath).openStream());
            } catch (IOException e) {
            }
        }
        int scene;
        // Scene names map to SDK numbers: timeline is 1, session is 0 and favorite is 2. Any other
        // value, including a missing one, falls back to 0.
        if("timeline".equals(sence)) {
            scene = 1;
        } else if("session".equals(sence)) {
            scene = 0;
        } else if("favorite".equals(sence)) {
            scene = 2;
        } else {
            scene = 0;
        }
        // type selects the payload: 0 for text, 1 for an image, 2 for a link card; other values
        // send nothing.
        if(type==0) {
            sendTextToWebchat(content, scene);
        } else if(type == 1) {
            sendImageToWebchat(bitmap, scene);
        } else if(type == 2) {
            sendNewsToWebchat(url, title, content, bitmap, scene);
        }
    }


    /**
     * 发送图文到微信
     */
    private void sendNewsToWebchat(String url, String title, String content, Bitmap bitmap,
            int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // The 100x100 thumbnail is made before the source bitmap is recycled, since a recycled
        // bitmap cannot be scaled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
        sendTo("webpage", msg, scene);
    }

    private void sendImageToWebchat(Bitmap bmpImg, int scene) {
        WXImageObject imageObject = new WXImageObject(bmpImg);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpImg, 100, 100, true);
        bmpImg.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
        sendTo("img", msg, scene);
    }

    /**
     * Text messages carry no thumbnail; the text also serves as the description.
     */
    private void sendTextToWebchat(String text, int scene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        sendTo("text", msg, scene);
    }

    /**
     * 获取发送用的transaction。
     */
    private String buildTransaction(final String type) {
        // The type is prefixed to the current millisecond time, for example "img" followed by the
        // millis, so requests get different ids unless they fall in the same millisecond.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void sendTo(final String type, final WXMediaMessage msg, final int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
