/*
 * Receives WeChat's pay response through IWXAPI.handleIntent, both on creation and for later
 * intents, and turns it into a result JSON. onResp sends that JSON in a zxPayResultBack broadcast
 * and sends WeChat's raw code and text in an onWXPayResponse broadcast. It also passes the JSON to
 * the static callback when one is set.
 */
package com.peldelia.emp.client.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 微信支付结果页：把微信的支付结果（0 成功，-2 取消，其他失败）换成 respCode 000000/000001/000002，
 * 以 zxPayResultBack 广播并回调发起支付的页面，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 发起支付的页面放在这里的回调；为空时不回调 */
	public static WVJBWebView.WVJBResponseCallback callback;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from ShareUtil.getMetaInfo under the key webchat_key.
		api = WXAPIFactory.createWXAPI(this, ShareUtil.getMetaInfo(this, "webchat_key"));
		api.handleIntent(getIntent(), this);
		// Finishing in onCreate means this activity never shows a screen of its own.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		JSONObject result = new JSONObject();
		try {
			if (resp.errCode == BaseResp.ERR_OK) {
				result.put("respCode", "000000");
				result.put("respMsg", "支付成功");
			} else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
				result.put("respCode", "000001");
				result.put("respMsg", "支付取消");
			} else {
				result.put("respCode", "000002");
				result.put("respMsg", "支付失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent back = new Intent("zxPayResultBack");
		// setPackage limits both broadcasts to receivers in this app.
		back.setPackage(getPackageName());
		back.putExtra("payResult", result.toString());
		sendBroadcast(back);
		// A page's wxPayshareBridge (WXPayBridge) waits for WeChat's own code and text under onWXPayResponse.
		Intent wxPay = new Intent("onWXPayResponse");
		wxPay.setPackage(getPackageName());
		wxPay.putExtra("retCode", resp.errCode);
		wxPay.putExtra("retMsg", resp.errStr);
		sendBroadcast(wxPay);
		// The page callback gets the same JSON string as the broadcast.
		if (callback != null) {
			callback.onResult(result.toString());
		}
	}
}
