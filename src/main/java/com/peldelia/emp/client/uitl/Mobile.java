/*
 * Reads device and SIM identifiers from TelephonyManager and the Wi-Fi MAC address from
 * WifiManager. Each telephony getter catches SecurityException and UnsupportedOperationException
 * and returns null, except getImei, which falls back to ANDROID_ID.
 */
package com.peldelia.emp.client.uitl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息：设备标识、手机号、MAC 地址；没有权限或取不到时为 null
 */
public class Mobile {

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 设备标识（系统已不向应用提供 IMEI 时，用 ANDROID_ID） */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getImei(Context context) {
		try {
			// getImei needs API level 26; where the platform does not give the IMEI to the app, it
			// throws SecurityException and the fallback below is used.
			String id = tm(context).getImei();
			if (id != null) {
				return id;
			}
		} catch (SecurityException | UnsupportedOperationException e) {
			// 没有读取手机状态的权限
		}
		// Reached when the IMEI is null or the call threw.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getImsi(Context context) {
		try {
			return tm(context).getSubscriberId();
		} catch (SecurityException | UnsupportedOperationException e) {
			return null;
		}
	}

	/** CDMA 设备的 MEID，其余设备为 null */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getEsn(Context context) {
		try {
			// getMeid also needs API level 26.
			return tm(context).getMeid();
		} catch (SecurityException | UnsupportedOperationException e) {
			return null;
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getPhoneNumber(Context context) {
		try {
			// Returns whatever the SIM reports, which can be null or empty.
			return tm(context).getLine1Number();
		} catch (SecurityException | UnsupportedOperationException e) {
			return null;
		}
	}

	@SuppressLint("HardwareIds")
	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Each step checks for null, so a missing Wi-Fi service or connection info gives null
		// instead of an exception.
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
