package emo.resource.content;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Resolved once, when this interface is first initialized.
 */
public interface ContentStrings {
	public String con146 = MainApp.getResourceString(R.string.a0000_CON146);
}
