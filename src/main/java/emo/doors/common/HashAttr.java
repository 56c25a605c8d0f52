package emo.doors.common;

import emo.doors.settings.AppSettings;

/**
 * Application settings read where cells are selected; the values are those of AppSettings.
 */
public final class HashAttr {

	private HashAttr() {
	}

	/** The page copies setting (see AppSettings.getPageCopies). */
	public static int getPageCopies() {
		return AppSettings.getPageCopies();
	}
}
