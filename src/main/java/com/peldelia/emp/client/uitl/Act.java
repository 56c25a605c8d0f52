/*
 * Static helpers taking an Activity: one reads densityDpi from the display metrics, the other asks
 * the App application to log out through loginOutApp.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;

import com.peldelia.emp.client.core.App;

/**
 * 界面工具：屏幕密度分类、退出应用
 */
public class Act {

	/** 屏幕密度（dpi）：120、160、240、320、480 ... */
	public static int getScreenDPI(Activity activity) {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	/** 退出整个应用 */
	public static void exit(Activity activity) {
		((App) activity.getApplication()).loginOutApp();
	}
}
