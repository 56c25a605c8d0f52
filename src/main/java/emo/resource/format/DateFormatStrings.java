/*
 * Holds three localized date and time format labels for a bar, each read once through
 * MainApp.getResourceString when the interface is first initialized.
 */
package emo.resource.format;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface DateFormatStrings {
	public String barDateFormat = MainApp.getResourceString(R.string.a0000_BAR_DATE_FORMAT);
	public String barTimeDateFormat = MainApp.getResourceString(R.string.a0000_BAR_TIME_DATE_FORMAT);
	public String barTimeFormat = MainApp.getResourceString(R.string.a0000_BAR_TIME_FORMAT);
}
