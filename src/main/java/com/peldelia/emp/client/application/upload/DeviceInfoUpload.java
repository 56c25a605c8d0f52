/*
 * Collects device identifiers and client details into a static JSON object and posts them to the
 * server's /mobile/device resource on a background thread. uploadInfo starts the thread, which
 * fills the object through init, wraps it as the param of an uploadDeviceInfo operation, and
 * passes the serialized text to pulish. pulish sends it as one form field. Only a 200 response
 * whose body has a true success flag stores isUpload=true in the uploadDeviceInfo preferences.
 * Every other outcome is only logged.
 */
package com.peldelia.emp.client.application.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传设备信息
 */
public class DeviceInfoUpload {

	//设备信息
	private static JSONObject json = new JSONObject();
	
	/**
	 * 初始化
	 */
	private static void init(Context context){
			//imsi
			json.put("imsi",Mobile.getImsi(context));
			//imei
			json.put("imei",MsgUtil.getTokenId(context));
			// The analytics agent is bound to the token id that was just stored under imei, so
			// that put must come first.
			UmsAgent.bindUserIdentifier(context, json.getString("imei"));
			//客户端版本
			json.put("clientVersion", ConfigManager.getClientConfig().getClientversion());
			//操作系统
			json.put("os", "android");
			//手机型号
			json.put("model", Build.MODEL);
			//手机品牌
			json.put("brand", Build.BRAND);
		    //手机号
			String tel = Mobile.getPhoneNumber(context) !=null?Mobile.getPhoneNumber(context):"";			
			// A null phone number becomes an empty string, so the phone key is present either way.
			json.put("phone",tel);
			//MAC地址
			json.put("mac", Mobile.getMacAddress(context));
			//esn
			json.put("esn", Mobile.getEsn(context));

	}
	
	/**
	 * 上传设备信息
	 * @param context Context 上下文
	 */
	public static void uploadInfo(final Context context){
		// init writes into the static json object, so each call overwrites the same keys before
		// they are sent.
		new Thread(new Runnable(){
			@Override
			public void run() {
				//初始化
				init(context);
				// Body shape: {"operation":"uploadDeviceInfo","param":{imsi, imei, clientVersion,
				// os, model, brand, phone, mac, esn}}.
				JSONObject  uploadNode = new JSONObject();
				uploadNode.put("operation","uploadDeviceInfo");
				uploadNode.put("param",json);
				//上传地址
				String visitUrl = ResourceManager.getRemoteSrc("/mobile/device");
				try {
					pulish(uploadNode.toString(),visitUrl,context);
				} catch (Throwable e) {
					Log4j.debug("deviceinfo", "设备信息上传出错！");
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 发送设备信息
	 * @param data 设备数据
	 * @param visitUrl 上传地址
	 * @param context Context 上下文
	 * @throws Throwable Throwable 抛出异常
	 */
	protected static void pulish(String data, String visitUrl, final Context context) throws Throwable {
		HttpTask http = new HttpTask(context,visitUrl);
		ArrayList<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		// The whole JSON text travels as a single form parameter named data.
		NameValuePair hp = new BasicNameValuePair("data", data);
		nvPairs.add(hp);
		http.setParams(nvPairs);
		http.request(new NetCallBack() {
			@Override
			public void callBack(NetResult netResult) {
				// A null result means no response arrived. Nothing is stored in that case.
				if(netResult==null){
					Log.e("deviceinfo", "设备信息上传,通信失败！");
					return;
				}
				boolean result = false;
				if (netResult.getCode() == 200) {
					String info = netResult.getStringData();
					try{
						// A body that fails to parse counts as a failure, the same as a false
						// success flag.
						JSONObject object = JSONObject.parseObject(info);
						result = JsonUtil.getBoolean(object, "success");				
					}catch (Exception e) {
						Log.e("deviceinfo", "设备信息上传失败");
						result =  false;
					}
					if(result){
						Log4j.debug("deviceinfo", "设备信息上传成功!");
						//修改配置
						SharedPreferences pref = context.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE);
						Editor edit = pref.edit();
						edit.putBoolean("isUpload", true);
						edit.commit();
					}else{
						Log.e("deviceinfo", "设备信息上传失败");
					}
				}else{
					Log.e("deviceinfo", "设备信息上传请求出错!");
				}
			}
		});
	}
}
