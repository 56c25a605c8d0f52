/*
 * Answers whether any network is active and whether it counts as Wi-Fi or mobile. It combines the
 * ConnectivityManager active network info with ConnWifi.isEnabled().
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.net.ConnectivityManager;

/**
 * 网络信息类
 *
 */
public class ConnNetwork {
	ConnectivityManager service;

	/**
	 * 传入当前活动对象，构造方法
	 *
	 * @param activity
	 */
	public ConnNetwork(Activity activity) {
		service = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
	}

	public static boolean isNetworkEnable(Activity activity) {
		return new ConnNetwork(activity).service.getActiveNetworkInfo() != null;
	}

	/**
	 * Mobile here means a network is active while ConnWifi reports Wi-Fi disabled; the network's
	 * own type is not checked.
	 */
	public static boolean isNetworkMobile(Activity activity) {
		return isNetworkEnable(activity)
				&& !new ConnWifi(activity).isEnabled();
	}

	public static boolean isNetworkWifi(Activity activity) {
		return isNetworkEnable(activity)
				&& new ConnWifi(activity).isEnabled();
	}
}
