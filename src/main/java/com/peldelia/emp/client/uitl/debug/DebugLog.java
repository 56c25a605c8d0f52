/*
 * Times named steps: timestamp appends a name and the current time to two parallel static lists,
 * and println reports the lists and then empties them.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面加载各阶段的计时：timestamp 记下一个时刻，println 打印与上一个时刻的间隔并清空
 */
public class DebugLog {

	private static final List<String> names = new ArrayList<String>();
	private static final List<Long> times = new ArrayList<Long>();

	public static synchronized void timestamp(String name) {
		names.add(name);
		times.add(System.currentTimeMillis());
	}

	public static synchronized void println() {
		for (int i = 0; i < names.size(); i++) {
			// The first entry has no earlier one, so it shows +0; stamps at 1000, 1030 and 1100 ms
			// print +0, +30 and +70ms.
			long cost = i == 0 ? 0 : times.get(i) - times.get(i - 1);
			if (Log.isDebug()) {
				Log.d("DebugLog", names.get(i) + " +" + cost + "ms");
			}
		}
		// Both lists are cleared even when debug logging is off, so the next round starts fresh.
		names.clear();
		times.clear();
	}
}
