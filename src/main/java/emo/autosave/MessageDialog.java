/*
 * An Android Dialog subclass built from a context, an alert flag, a title and a message, with
 * getters for title and style.
 */
package emo.autosave;

import android.app.Dialog;
import android.content.Context;

public class MessageDialog extends Dialog {

	private String title;
	private int style;

	public MessageDialog(Context context, boolean isAlert, String newTitle, String newMessage) {
		super(context);
	}

	public String getTitle() {
		return title;
	}

	public int getStyle() {
		return style;
	}

}
