/*
 * Receives payment results from the ICBC pay SDK inside an Activity. onCreate and onNewIntent hand
 * the launching intent to the SDK, which then calls back onResp or onErr. Each callback maps the
 * outcome to a respCode/respMsg JSON string, broadcasts it within this package under the action
 * "zxPayResultBack", passes the same string to the static callback set by the caller, and finishes
 * the activity.
 */
package com.peldelia.POBP_App.icbcPay;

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
	
    ICBCAPI api;  
    ICBCPAPIFactory factory;  
    
    /**
     * Static so the code that starts the payment can set it before this activity exists. While it
     * is null, onResp and onErr send nothing and do not finish the activity.
     */
    public static WVJBWebView.WVJBResponseCallback callback = null;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        factory = new ICBCPAPIFactory();
        // The SDK handle is created once per activity instance and is released in onDestroy
        // through the same factory.
        api = factory.createICBCAPI(this);  
        Log.i("paySDK","createICBCAPI()  ------  ");
        api.handleIntent(getIntent(), this); 
    }  
    
    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // Replacing the stored intent keeps getIntent() in step with the intent the SDK has just
        // been given.
        setIntent(intent);  
        api.handleIntent(intent, this);  
    }  
      
    @Override  
    public void onErr(ReqErr err) {  
    	Log.i("paySDK","onErr() ...... ");
    	if (callback != null){
    		JSONObject resultObject = new JSONObject();
    		try {
    			resultObject.put("respCode", "000002");
    			resultObject.put("respMsg", "支付失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
        	//广播传递数据到 NativeZXPayView
        	Intent iz=new Intent("zxPayResultBack");
        	// Limiting the broadcast to this package means only receivers inside the app get the
        	// result.
        	iz.setPackage(getPackageName());
        	iz.putExtra("payResult", resultObject.toString());
        	sendBroadcast(iz);
    		
    		callback.onResult(resultObject.toString());
    		finish();
    	}
    }  
  
    @Override  
    public void onResp(PayResp resp) {  
    	Log.i("paySDK","onResp() ...... ");
        //resp.getTranCode() 状态为1时才是成功
		String retCode = resp.getTranCode();
		@SuppressWarnings("unused")
		String retMsg = resp.getTranMsg();
		@SuppressWarnings("unused")
		String orderNo = resp.getOrderNo();
		
    	if (callback != null){
    		JSONObject resultObject = new JSONObject();
    		try {
    			// Tran code "1" maps to 000000 and "4" maps to 000001. Anything else, including
    			// null, maps to 000002; for example "2" gives 000002.
    			if ("1".equals(retCode)) {
    				//支付成功
    				resultObject.put("respCode", "000000");
        			resultObject.put("respMsg", "支付成功");
    			}else if ("4".equals(retCode)) {
    				//支付取消
    				resultObject.put("respCode", "000001");
        			resultObject.put("respMsg", "支付取消");
				}
    			
    			else{
    				//支付失败
    				resultObject.put("respCode", "000002");
        			resultObject.put("respMsg", "支付失败");
    			}
    			
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
    		//广播传递数据到 NativeZXPayView
    		Intent iz=new Intent("zxPayResultBack");
        	iz.setPackage(getPackageName());
        	iz.putExtra("payResult", resultObject.toString());
        	sendBroadcast(iz);
    		
    		callback.onResult(resultObject.toString());
    		finish();
    	}
        
    }  
  
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Both fields are set in onCreate, so release is skipped only if onCreate did not get that
        // far.
        if (api != null && factory != null){
            //释放工行支付接口
        	factory.releaseICBCAPI(this); 	
        }
         
    }  
    
}
