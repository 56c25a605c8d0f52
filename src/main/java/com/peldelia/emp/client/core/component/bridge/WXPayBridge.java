/*
 * Starts a WeChat payment and reports its outcome to the page. The constructor registers the app
 * id and a receiver for the "onWXPayResponse" broadcast. pay() builds a PayReq from the given JSON
 * and sends it. The receiver forwards retCode and retMsg as a success or failure event and then
 * unregisters itself, so only the first result broadcast reaches this instance.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayBridge extends BaseBridge {

	// IWXAPI 是第三方app和微信通信的openapi接口
	IWXAPI api;
	public static final String WXAPI_KEY = "webchat_key";
	private WXPayBroadcast receiver;
	private BaseActivity context;
	public WXPayBridge(BaseActivity cordova) {
		super(cordova);
		this.context=cordova;
		// 通过WXAPIFactory获取IWXAPI实例
		api = WXAPIFactory.createWXAPI(this.context, ShareUtil.getMetaInfo(cordova,WXAPI_KEY));
		// 将应用的appId注册到微信
		api.registerApp(ShareUtil.getMetaInfo(cordova,WXAPI_KEY));
		//注册微信支付相关广播
		this.registReceiveWebchatResponse();
	}

	//注册广播
	private void registReceiveWebchatResponse(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onWXPayResponse");    //只有持有相同的action的接受者才能接收此广播
		receiver=new WXPayBroadcast();
		context.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Copies seven request fields by key name, so the JSON keys must match these spellings.
	 */
	public void pay(JSONObject data) {
		Log4j.debug("pay", "data:" + data.toJSONString());
		PayReq request = new PayReq();
		request.appId = JsonUtil.getJsonString(data,"appId");
		request.partnerId = JsonUtil.getJsonString(data,"partnerId");
		request.prepayId = JsonUtil.getJsonString(data,"prepayId");
		request.packageValue =JsonUtil.getJsonString(data,"packageValue");
		request.nonceStr = JsonUtil.getString(data,"nonceStr");
		request.timeStamp =  JsonUtil.getString(data,"timeStamp");
		request.sign = JsonUtil.getString(data,"sign");
		// The payment outcome does not come back here; it arrives as an onWXPayResponse broadcast.
		api.sendReq(request);
	}


	
	private class WXPayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing retCode defaults to 0, so a broadcast without it is reported as success.
			int errCode = intent.getIntExtra("retCode", 0);
			String errStr=intent.getStringExtra("retMsg");
			if (errCode == 0) {
				EventManager.callBack(WXPayBridge.this.context,
						"onWebPayResponseSuccess", errCode, errStr);
			} else {
				EventManager.callBack(WXPayBridge.this.context,
						"onWebPayResponsefailure", errCode, errStr);
			}
			// Runs after either branch, so the receiver handles one result per registration.
			WXPayBridge.this.context.unregisterReceiver(receiver);
		}
	}
}
