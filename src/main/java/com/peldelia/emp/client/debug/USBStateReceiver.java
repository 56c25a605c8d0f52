/*
 * Uses battery, USB-state and helper broadcasts to decide whether USBDeployService should run. A
 * USB power or connection event with ADB enabled starts the service thread. START_USB_DEPLOY from
 * the helper points DebugServices at the local hot deployment URL on realPort and marks the
 * service as running. Every other case, STOP included, clears that URL and restores the default
 * port.
 */
package com.peldelia.emp.client.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

/**
 * USB-State-Broadcast广播监听功能：<br>
 * 两个Action这个用来与USB Helper通讯来启动或停止Usb模式的更新 <br>
 * 1.START_USB_DEPLOY <br>
 * 2.STOP_USB_DEPLOY <br>
 * 网络广播USB_STATE和电源供电BATTERY_CHANGED，用来启动或停止USB更新服务
 *
 */
public class USBStateReceiver extends BroadcastReceiver {
	
	public static final String ACTION_START = "START_USB_DEPLOY";
	public static final String ACTION_STOP = "STOP_USB_DEPLOY";
	protected static final String MSG_CATEGORY = "USB-Deploy-Service";
	
	/**
	 * This is set true only by the START broadcast, not when the thread starts. As a result, each
	 * plugged event received before the helper answers starts another USBDeployService.
	 */
	public static boolean usbServerState = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean plugged = false;
		
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// This counts as plugged only when the power source is USB; AC power or no power gives
			// false.
			plugged = BatteryManager.BATTERY_PLUGGED_USB == intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		} else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
			plugged = intent.getBooleanExtra("connected", false);
		} else if (ACTION_START.equals(action)) {
			Log.i(MSG_CATEGORY,"USB辅助更新服务启动");
			DebugServices.setUSBDeployURL("http://127.0.0.1:" + USBDeployService.realPort + "/hotdeployment");
			usbServerState = true;
			// Returning early keeps the plugged check below from turning the service straight back
			// off.
			return;
		}
		
		try {
			// ADB must be enabled as well as USB attached. STOP_USB_DEPLOY and unknown actions
			// reach this point with plugged false, so they turn the service off.
			if (plugged && (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED) > 0)) {
				this.turnOnUSBDeploy(context);
			} else {
				this.turnOffUSBDeploy();
			}
		} catch (Settings.SettingNotFoundException e) {
			// A missing ADB setting is treated like ADB being disabled.
			Log.e(MSG_CATEGORY,"USB辅助更新异常："+e.getMessage());
			this.turnOffUSBDeploy();
		}
	}

	public void turnOnUSBDeploy(Context context) {
		if (!usbServerState) {
			new USBDeployService(context).start();
		}
	}

	public void turnOffUSBDeploy() {
		if (usbServerState) {
			Log.i(MSG_CATEGORY,"USB辅助更新服务停止，启用WI-FI更新");
			DebugServices.setUSBDeployURL("");
			// The reset lets the next run search again from the default port.
			USBDeployService.realPort = USBDeployService.DEFAULT_REVERSE_PORT;
			usbServerState = false;
		}
	}

}
