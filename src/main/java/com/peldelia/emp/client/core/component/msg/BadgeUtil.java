/*
 * Stores the unread count in a private preferences file and broadcasts it with the package name to
 * launchers that listen for the badge action; getBadgeCount reads the stored value back, 0 if none
 * was saved.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.content.Intent;

/**
 * 应用图标角标：记下未读数，并通知支持角标的桌面
 */
public class BadgeUtil {

	public static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

	public static void setBadgeCount(Context context, int count) {
		// Negative counts clamp to 0, e.g. -3 is stored and sent as 0.
		int n = Math.max(0, count);
		context.getSharedPreferences("badge", Context.MODE_PRIVATE).edit().putInt("count", n).apply();
		Intent intent = new Intent(ACTION_BADGE);
		intent.putExtra("badge_count", n);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static int getBadgeCount(Context context) {
		return context.getSharedPreferences("badge", Context.MODE_PRIVATE).getInt("count", 0);
	}
}
