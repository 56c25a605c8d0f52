/*
 * Loads the native "AESecret" library when the class is initialized and exposes its authorization
 * check, plus two public getters that forward directly to private native device-id calls.
 */
package com.syrirex.android.uitls;

public class LicenseUtils {
	
	static {
		System.loadLibrary("AESecret");
	}

	private static native String getHWDeviceId();
	private static native String getHWDeviceId2();
	public static native boolean checkAuthStatus();
	
	public static String getDeviceId(){
		return getHWDeviceId();
	}
	public static String getDeviceId2(){
		return getHWDeviceId2();
	}
}
