/*
 * Logs a warning under the pmPullToRefresh tag naming a deprecated attribute and its replacement.
 */
package com.peldelia.emp.client.core.pulltorefresh.library.internal;

import android.util.Log;

public class Utils {

	static final String LOG_TAG = "pmPullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
		Log.w(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
	}
	
}
