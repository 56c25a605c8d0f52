package emo.doors.cache;

import java.util.Hashtable;

/**
 * Values kept while a document is saved, so that a value written once is not prepared again. It is
 * emptied at the start of each pending write (reset) and switched off when the saver is released.
 */
public final class SaveCache {

	private static final Hashtable<Object, Object> entries = new Hashtable<Object, Object>();
	private static boolean enabled = true;

	private SaveCache() {
	}

	/** Forgets every kept value. */
	public static void reset() {
		entries.clear();
	}

	/** Switches the cache on or off; switching it off forgets every kept value. */
	public static void setEnabled(boolean on) {
		enabled = on;
		if (!on) {
			entries.clear();
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** Keeps value under key while the cache is on. */
	public static void put(Object key, Object value) {
		if (enabled && key != null && value != null) {
			entries.put(key, value);
		}
	}

	/** The value kept under key, or null. */
	public static Object get(Object key) {
		return key == null ? null : entries.get(key);
	}
}
