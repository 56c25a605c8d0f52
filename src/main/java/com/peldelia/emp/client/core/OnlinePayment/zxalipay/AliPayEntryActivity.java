/*
 * Turns the result intent from the payment SDK into a JSON response and passes it on, both as a
 * broadcast inside this app and through a static bridge callback. onCreate hands the launching
 * intent to the SDK singleton with this activity as handler, and then always finishes. onNewIntent
 * does the same for later intents. The SDK reports back through onResp.
 */
package com.peldelia.emp.client.core.OnlinePayment.zxalipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class AliPayEntryActivity extends Activity implements IAliPayResultHandler {
	
	/**
	 * Static, so every instance shares it; it must be set before the payment starts, and while it
	 * is null onResp sends nothing.
	 */
	public static WVJBWebView.WVJBResponseCallback callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(getIntent(), this);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(intent, this);
		}
	}

	@Override 
	public void onResp(String resultcode) {
		/**
		 * resultcode 支付结果
		 */
//		支付结果的返回码：
//		值		说明
//		9000		支付成功
//		6001		支付取消
//		其他		支付失败
		if ("9000".equals(resultcode)) {
			
		} else if ("6001".equals(resultcode)) {
			
		} else {
			
		}
		
		if(callback != null){
			JSONObject jsonObject = new JSONObject();
			try {
				String respCode = "";
				String respMsg = "";
				// 9000 maps to 000000 (success), 6001 to 000001 (cancel), and any other code, null
				// included, to 000002 (failure).
				if ("9000".equals(resultcode)) {
					respCode = "000000";
					respMsg = "支付成功";
				} else if ("6001".equals(resultcode)) {
					respCode = "000001";
					respMsg = "支付取消";
				} else {
					respCode = "000002";
					respMsg = "支付失败";
				}
				jsonObject.put("respCode", respCode);
				jsonObject.put("respMsg", respMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 发送广播
			Intent zxPayIntent = new Intent("zxPayResultBack");
			// Limiting the broadcast to this package keeps the result away from other apps'
			// receivers.
			zxPayIntent.setPackage(getPackageName());
			zxPayIntent.putExtra("payResult", jsonObject.toString());
			sendBroadcast(zxPayIntent);

			callback.onResult(jsonObject.toString());
		}
	}

}
