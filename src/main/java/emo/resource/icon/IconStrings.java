/*
 * Holds the localized icon title. The explicit final adds nothing, because interface fields are
 * already public static final.
 */
package emo.resource.icon;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface IconStrings {
	public final String iconTitle = MainApp.getResourceString(R.string.a0000_ICONTITLE);
}
