/*
 * Wraps the system WifiManager taken from an Activity to read the Wi-Fi radio's on/off flag,
 * switch it on or off, and turn its numeric state into a status message.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class ConnWifi {
	
	private static final String[] stateMsg = { "WiFi关闭过程中...", "WiFi已经关闭",
			"WiFi启动过程中...", "WiFi已经启动", "WiFi未知状态" };
	
	WifiManager wifiManager;
	
	public ConnWifi(Activity activity) {
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	public boolean isEnabled(){
		return wifiManager.isWifiEnabled();
	}

	public boolean open() {
		return wifiManager.setWifiEnabled(true);
	}

	public boolean close() {
		return wifiManager.setWifiEnabled(false);
	}
	
	public int getState(){
		return wifiManager.getWifiState();
	}
	
	/**
	 * getWifiState returns 0 disabling, 1 disabled, 2 enabling, 3 enabled or 4 unknown, which line
	 * up with the five array entries; for example, state 3 picks the "started" message.
	 */
	public String getStateMsg(){
		return stateMsg[getState()];
	}

}
