/*
 * Two more labels, each read once from string resources by MainApp.getResourceString when this
 * interface is first initialized.
 */
package emo.resource.label;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface MiscLabels {
	public static final String TOP_DOCUMENT			= MainApp.getResourceString(R.string.a0000_TOPDOCUMENT);
	public static final String ERROR_STYLE          =MainApp.getResourceString(R.string.a0000_ERROR_STYLE);

}
