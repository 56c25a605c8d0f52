/*
 * Reads the screen size in pixels and an installed package's display label, returning null when
 * the package is not found.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与应用名称
 */
public class AppUtil {

	/** 屏幕宽、高（像素） */
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 已安装应用的显示名称，取不到时为 null */
	public static String getProgramNameByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			CharSequence label = pm.getApplicationLabel(info);
			return label == null ? null : label.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
