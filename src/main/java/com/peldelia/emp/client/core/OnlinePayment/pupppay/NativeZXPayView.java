/*
 * Hosts a WVJBWebView widget whose page calls the "puppPay" bridge handler with a JSON payment
 * request. pay parses the request into RMPay and picks a channel from clientType. It stores the
 * page's response callback in the static field of the matching result activity and starts the
 * payment through RMPayAPI. The chosen activity calls the stored callback directly. A broadcast
 * with action "zxPayResultBack" reaches the receiver registered here, which forwards the result to
 * the event manager through payResultBack and then unregisters itself.
 */
package com.peldelia.emp.client.core.OnlinePayment.pupppay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.icbcPay.PayResultHandler;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.wxapi.WXPayEntryActivity;
import com.ruimin.pupp.RMPayAPI;
import com.ruimin.pupp.model.RMPay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 聚互通支付原生控件
 */
public class NativeZXPayView extends BaseWidgetModel  implements Serializable{

	private static final long serialVersionUID = 1L;
    
	private WVJBWebView mPayWb = null;
	private boolean mFirst = true;
	
	
	
	public NativeZXPayView(BaseActivity context) {
		super(context);
		
	}
	@Override
	public void creatUi() {
		
		mPayWb = new WVJBWebView(getContext());
		// bindViews dereferences mPayWb, so the view must be created first.
		bindViews();
		setNativeWidget(mPayWb);
	}
	
	private void bindViews(){
		
		//注册处理方法
		mPayWb.registerHandler("puppPay", new WVJBWebView.WVJBHandler() {

			@Override
			public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
			
				try {
					// The cast assumes the page sends a string. A ClassCastException, or any other
					// exception thrown in pay, is answered to the page as plain text instead of a
					// JSON result.
					pay((String)data, callback);
				} catch (Exception e) {
					Toast.makeText(getContext(), "转换异常!", Toast.LENGTH_SHORT).show();
					callback.onResult("转换异常");
				}
				
			}
			
		});
	}
	
	
	//聚互通支付
	public void pay(String string,WVJBWebView.WVJBResponseCallback callback){
		
		Log.i("=====JSON=====", string);
		
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("zxPayResultBack");
		// A new receiver is registered and stored on every call, before the input is checked, so
		// it is also registered on the empty and parse-failure paths.
		receiver = new zxPayResultBackBroadcastReceicer();
		// From API 33 (TIRAMISU) the receiver is registered as not exported, so it only gets
		// broadcasts sent from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, filter);
		}
		
		// Empty or null input is answered with respCode 000004, both to the event manager and to
		// the page, and no payment is started.
		if (TextUtils.isEmpty(string)) {
			Toast.makeText(getContext(), "数据不能为空!", Toast.LENGTH_SHORT).show();

			try {
				JSONObject rmPayResult = new JSONObject();
				rmPayResult.put("respCode", "000004");
				rmPayResult.put("respMsg", "交易数据为空");
				payResultBack(rmPayResult.toString());
				//回调H5支付结果
				callback.onResult(rmPayResult.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else {

			//解析JSON数据
			RMPay rmPay = null;
			try {
				rmPay = JSON.parseObject(string,RMPay.class);
			} catch (Exception e) {
				Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
				Toast.makeText(getContext(), "JSON转换异常!", Toast.LENGTH_SHORT).show();
				// After a parse failure the page callback is never invoked.
				return;
			}
			
			//获取支付通道类型
			String clientType = rmPay.getClientType();
			// "23" selects WeChat, "24" Alipay and "2" ICBC e-pay, and each case sets the type
			// string that RMPayAPI receives. A null clientType makes the string switch throw, and
			// the bridge handler's catch turns that into its plain-text reply.
			switch (clientType) {
			
			//微信支付
			case "23":
				
				WXPayEntryActivity.callback = callback;
				rmPay.setType("WXPAY");
				RMPayAPI.getInstance().invokePay(getContext(), rmPay);
				break;
				
			//支付宝支付
			case "24":
				        
				AliPayEntryActivity.callback  = callback;
				rmPay.setType("ALIPAY");
				RMPayAPI.getInstance().invokePay(getContext(), rmPay);
				break;	
				
			//工银e支付
			case "2":
				
				PayResultHandler.callback = callback;
				rmPay.setType("ICBCEPAY");
				RMPayAPI.getInstance().invokePay(getContext(), rmPay);
				break;	
				
			// Unknown types get respCode 000005 through both channels, because no result activity
			// has been given the callback.
			default:
				Toast.makeText(getContext(), "未知的clientType!", Toast.LENGTH_SHORT).show();
				JSONObject rmPayResult = new JSONObject();
				
				try {
					rmPayResult.put("respCode", "000005");
					rmPayResult.put("respMsg", "未知的clientType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				payResultBack(rmPayResult.toString());
				//回调H5支付结果
				callback.onResult(rmPayResult.toString());
				break;
			}
			
		}
				
	}
	
	
	@Override
	public void render() {
		super.render();
		setUrl(getProperty("url"));
	}
	
	public void setUrl(String url) {
		mPayWb.loadUrl(url);
	}

	/**
	 * @desc 支付结果回调
	 * 
	 * @param arg
	 *            支付结果
	 */
	public void payResultBack(String arg) {
		String methodName = "zxPayResult";

			// The event name is the model id with "zxPayResult" appended; for example, model id
			// "pay1" gives "pay1zxPayResult".
			EventManager.callBack(context, getModelId() + methodName, arg.toString(),
					"");
	}
	
	
	//支付结果回调广播接收者
	private zxPayResultBackBroadcastReceicer receiver;
	private class zxPayResultBackBroadcastReceicer extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String payResult = intent.getStringExtra("payResult");
			// An empty result string is not forwarded, but the receiver still unregisters.
			if (payResult.length() > 0) {
				payResultBack(payResult);
			}
			
			try {
				// Unregistering here makes the receiver one-shot. unregisterReceiver throws if the
				// receiver is not registered, and that exception is caught here.
				context.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
