package emo.doors.config;

import emo.doors.settings.AppSettings;

/**
 * The compatibility settings that a Word file carries, as the reader left them in AppSettings
 * (setOption, setCompatFlag), for the writer to put back.
 */
public final class DoorsConfig {

	private DoorsConfig() {
	}

	/** The compatibility option bits (AppSettings.setOption). */
	public static int getCompatibilityOption() {
		return AppSettings.getOptionBits();
	}

	/** The compatibility flag (AppSettings.setCompatFlag). */
	public static boolean getCompatibilityFlag() {
		return AppSettings.getCompatFlag();
	}
}
