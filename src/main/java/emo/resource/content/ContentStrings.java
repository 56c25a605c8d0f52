package emo.resource.content;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Resolved once, when this interface is first initialized.
 */
public interface ContentStrings {
	public String con146 = MainApp.getResourceString(R.string.a0000_CON146);
	// choice: the undo name of ActionManager's page setup, the name its javadoc gives (页面设置), written
	// as a literal like ActionManager's other undo names; no resource string holds it.
	public String PAGE_SETUP = "\u9875\u9762\u8bbe\u7f6e";
}
