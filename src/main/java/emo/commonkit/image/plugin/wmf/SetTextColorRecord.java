package emo.commonkit.image.plugin.wmf;

import com.android.a.a.g;
import com.android.a.a.q;

/**
 * This class sets the text color of the device context. 
 * 
 *
 */
public class SetTextColorRecord extends Record {

	private g textColor;
	
	public SetTextColorRecord(g textColor) {
		this.textColor = textColor;
	}

	@Override
	public void paint(q graphics, DCEnvironment env) {

		// Only stored in env and used by later text records.
		env.setTextColor(textColor);
	}
}
