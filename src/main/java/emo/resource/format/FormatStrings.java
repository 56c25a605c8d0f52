/*
 * Holds the localized currency and date format labels, read once when the interface is first
 * initialized.
 */
package emo.resource.format;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface FormatStrings {

	public String currency = MainApp.getResourceString(R.string.a0000_CURRENCY);
	public String dateFormat = MainApp.getResourceString(R.string.a0000_DATEFORMAT);
	
}
