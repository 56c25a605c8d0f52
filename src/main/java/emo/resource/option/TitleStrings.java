/*
 * Holds one localized title label, read once when the interface is first initialized.
 */
package emo.resource.option;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface TitleStrings {

	public String title1 = MainApp.getResourceString(R.string.a0000_TITLE_1);

}
