/*
 * Shared helpers for string checks, dp/pixel and font-size conversion scaled by the ratios in
 * GlobalManager, color parsing, and package or service queries. dip2px and px2dip are inverses.
 * Both apply screen density and GlobalManager.dpProportion, and fall back to 1 when that ratio is
 * not positive. calculateDpProportion computes such a ratio from the screen and a base size.
 */
package com.peldelia.emp.client.uitl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.peldelia.emp.client.manager.GlobalManager;

import java.util.List;

/**
 * 通用工具：字符串判断、尺寸换算（按基准屏幕 GlobalManager.baseDpX x baseDpY 缩放）、颜色解析
 */
public class Tools {

	/** 空串、null 与 "null" 都算空 */
	public static boolean isStrEmpty(String str) {
		// Blank text such as "  " is empty after trim, and the literal text "null" also counts as
		// empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** null 变为空串 */
	public static String ruleStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 页面上的 dp 值换算为像素：先按屏幕密度，再按 GlobalManager.dpProportion（实际屏幕宽度与
	 * 基准宽度之比）缩放；负值（-1 填满、-2 自适应）原样返回
	 */
	public static int dip2px(Context context, float dpValue) {
		if (dpValue < 0) {
			return (int) dpValue;
		}
		float proportion = GlobalManager.dpProportion > 0 ? GlobalManager.dpProportion : 1f;
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10dp at density 3 and proportion 1.2 gives 10*3*1.2+0.5 = 36.5, truncated
		// to 36; adding 0.5 rounds positive values to the nearest integer.
		return (int) (dpValue * scale * proportion + 0.5f);
	}

	public static int dip2px(Context context, String dpValue) {
		if (isStrEmpty(dpValue)) {
			return 0;
		}
		// The px and dp suffixes are stripped, and both are treated as dp; non-numeric text throws
		// NumberFormatException.
		return dip2px(context, Float.parseFloat(dpValue.trim().replace("px", "").replace("dp", "")));
	}

	/** 像素换算回页面 dp 值 */
	public static int px2dip(Context context, float pxValue) {
		float proportion = GlobalManager.dpProportion > 0 ? GlobalManager.dpProportion : 1f;
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 36px at density 3 and proportion 1.2 gives 36/3/1.2+0.5 = 10.5, truncated
		// to 10.
		return (int) (pxValue / scale / proportion + 0.5f);
	}

	/** 页面字号按 GlobalManager.spProportion 缩放 */
	public static float adapterSP(int sp) {
		float proportion = GlobalManager.spProportion > 0 ? GlobalManager.spProportion : 1f;
		return sp * proportion;
	}

	/**
	 * 屏幕与基准尺寸之比：宽高两个比例中较小的一个，使页面整体放得下
	 */
	public static float calculateDpProportion(Context context, float baseDpX, float baseDpY) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float dpX = dm.widthPixels / dm.density;
		float dpY = dm.heightPixels / dm.density;
		// The smaller ratio is used; for example, a 360x640 dp screen against a 320x480 base gives
		// min(1.125, 1.333) = 1.125.
		return Math.min(dpX / baseDpX, dpY / baseDpY);
	}

	/** 支持 #RGB、#RRGGBB、#AARRGGBB 与颜色名 */
	public static int parseColor(String color) {
		String c = color.trim();
		if (c.length() == 4 && c.charAt(0) == '#') {
			// The short form is expanded by doubling each digit, so #f0a becomes #ff00aa, which
			// Color.parseColor accepts. Other forms go straight to Color.parseColor, which throws
			// IllegalArgumentException for text it does not recognize.
			c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
		}
		return Color.parseColor(c);
	}

	public static String toUpperCaseFirstOne(String s) {
		if (isStrEmpty(s) || Character.isUpperCase(s.charAt(0))) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** 指定类名的服务是否在运行 */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Lists at most 200 running services; on newer Android versions only the caller's own
		// services are returned.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/** 指定包名的应用是否已安装 */
	public static boolean isApkInstall(Context context, String packageName) {
		try {
			// Flag 0 requests no extra package details; only whether the exception is thrown
			// decides the answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
