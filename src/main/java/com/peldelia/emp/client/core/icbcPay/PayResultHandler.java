/*
 * Receives the payment SDK's result intent and relays the outcome to the web layer. onCreate
 * builds an API object from the factory and has it parse the launching intent, and onNewIntent
 * sends later intents the same way; the SDK answers with onResp or onErr. Each of these builds a
 * JSON object with respCode and respMsg, broadcasts it inside the package under zxPayResultBack,
 * hands the same string to the static callback and closes the activity. onDestroy returns the API
 * to the factory.
 */
package com.peldelia.emp.client.core.icbcPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class PayResultHandler extends Activity implements IPayEventHandler{
	
	/**
	 * Static and shared by all instances, so it must be assigned before this activity is launched;
	 * when it is null, onResp and onErr send nothing and do not call finish.
	 */
	public static WVJBWebView.WVJBResponseCallback callback;
	
	ICBCAPI api;
	ICBCPAPIFactory factory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        factory = new ICBCPAPIFactory();
        // onNewIntent and onDestroy rely on this assignment, so api must be created before any
        // intent is handled.
        api = factory.createICBCAPI(this);
        Log.i("paySDK", "createICBCAPI()  ------  ");
        api.handleIntent(getIntent(), this);
        
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onErr(ReqErr err) {
        Log.i("paySDK", "onErr() ...... ");
        
		// Every SDK error is reported the same way, as code 000002, and the ReqErr details are not
		// forwarded.
		if(callback != null){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("respCode", "000002");
				jsonObject.put("respMsg", "支付失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 发送广播
			Intent zxPayIntent = new Intent("zxPayResultBack");
			zxPayIntent.setPackage(getPackageName());
			zxPayIntent.putExtra("payResult", jsonObject.toString());
			sendBroadcast(zxPayIntent);
			
			callback.onResult(jsonObject.toString());
			
			finish();
		}
	}

	@Override
	public void onResp(PayResp resp) {
		Log.i("paySDK", "onResp() ...... ");
		// orderNo and tranMsg are read here but are not put into the JSON, so only the code
		// mapping below reaches the caller.
		String tranCode = resp.getTranCode(); // 1--成功 4--取消 其他--失败
		String tranMsg  = resp.getTranMsg();
		String orderNo  = resp.getOrderNo();	
		
		if(callback != null){
			JSONObject jsonObject = new JSONObject();
			try {
				// tranCode "1" maps to 000000, "4" to 000001, and anything else, null included, to
				// 000002; these are the same codes the other payment entry activity uses.
				if ("1".equals(tranCode)) {//成功
					jsonObject.put("respCode", "000000");
					jsonObject.put("respMsg", "支付成功");
				} else if ("4".equals(tranCode)) {//取消
					jsonObject.put("respCode", "000001");
					jsonObject.put("respMsg", "支付取消");
				} else {//失败
					jsonObject.put("respCode", "000002");
					jsonObject.put("respMsg", "支付失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 发送广播
			Intent zxPayIntent = new Intent("zxPayResultBack");
			zxPayIntent.setPackage(getPackageName());
			zxPayIntent.putExtra("payResult", jsonObject.toString());
			sendBroadcast(zxPayIntent);
			
			callback.onResult(jsonObject.toString());
			
			finish();
		}
	}
	
	 @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are set only in onCreate, so this check skips the release if creation never
        // happened.
        if (api != null && factory != null) {
        	factory.releaseICBCAPI(this);
        }
    }
	
}
