/*
 * Turns Android connectivity broadcasts into an onNetStateChanged event for each registered web
 * container. registerListener stores the container id and its Activity in a static map, and
 * registers one receiver on the application context when the first listener is added. onReceive
 * works out the network type and compares it with BaseActivity.netWorkType. Only when the type has
 * changed does it build a JSON object with state and type and pass it through EventManager to
 * every listener.
 */
package com.peldelia.emp.client.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkStateReceiver extends BroadcastReceiver {
	/**
	 * Keyed by web container id; registering the same id again replaces its Activity, and an empty
	 * map is what triggers registering the receiver.
	 */
	private static Map<String, Activity> listeners = new HashMap<String, Activity>();

	private String NETWORK_STATE = "state";
	private String NETWORK_TYPE = "type";

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 获取当前网络信息
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			Iterator<String> it = listeners.keySet().iterator();
			JSONObject netInfo = new JSONObject();
			String type = "";

			// With no available network the type stays empty and state is the boolean false;
			// otherwise state holds the NetworkInfo.State value, so listeners can see either form.
			if (activeNetwork != null && activeNetwork.isAvailable()) {
				netInfo.put(NETWORK_TYPE, getCurrentNetType(activeNetwork));
				netInfo.put(NETWORK_STATE, activeNetwork.getState());
				type = getCurrentNetType(activeNetwork);
			} else {
				netInfo.put(NETWORK_TYPE, "");
				netInfo.put(NETWORK_STATE, false);
			}

			// 网络类型相同，不再触发监听方法
			boolean typeChanged = !BaseActivity.netWorkType.equals(type);
			// BaseActivity.netWorkType is updated only inside this loop, so it stays unchanged
			// when no listener is registered.
			while (typeChanged && it.hasNext()) {
				BaseActivity.netWorkType = type;
				String id = it.next();
				
				Activity context1=listeners.get(id);
				// The event name is the container id followed by the supported event, e.g. id web1
				// gives web1onNetStateChanged.
				String event=id+getSupportedEvents()[0];
				String args=EventManager.getArgs(netInfo);
				EventManager.callBack(context1, event, args);
			}
		}
	}

	/**
	 * 注册网络状态改变事件监听器
	 * 
	 * @param webcontainerId
	 * @param context
	 */
	public static void registerListener(String webcontainerId, Activity context) {
		// The connectivity broadcast reaches only a receiver registered at run time (Android 7 on).
		if (listeners.isEmpty()) {
			context.getApplicationContext().registerReceiver(new NetworkStateReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		listeners.put(webcontainerId, context);
	}

	/**
	 * 判断当前登录当前网络类型
	 * 
	 * @param networkInfo
	 * @return
	 */
	public static String getCurrentNetType(NetworkInfo networkInfo) {
		String type = "";
		// Wi-Fi maps to wifi and mobile subtypes map to 2g, 3g or 4g, with any unlisted mobile
		// subtype counted as 4g; every other connection type returns the empty string. For
		// example, HSDPA gives 3g.
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			type = "wifi";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int netType = networkInfo.getSubtype();
			switch (netType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				type = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				type = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				type = "4g";
				break;
			default:
				type = "4g";
			}
		}
		return type;
	}

	public String[] getSupportedEvents() {
		return new String[] { "onNetStateChanged" };
	}

	/**
	 * 给出参数名，返回参数内的属性名，必须和getSupportedEvents()对应。
	 * */
	public String[] getResultKeys(String argName) {
		// argName is ignored; the keys returned are the same ones onReceive writes into the event
		// JSON.
		return new String[] { NETWORK_STATE, NETWORK_TYPE };
	}

	/**
	 * 返回支持的属性 注意：该侧属性名对应的set/get方法可以实际不存在，只是标识使用时该属性有效，存在set/get 方法的属性要能实际生效
	 */
	public String[] getSupportedProperties() {
		return null;
	}
}
