/*
 * Raises the inherited dirty flag whenever inserted or pasted text contains a char of code 12, 14
 * or 15; style changes are ignored, and insertString returns the offset unchanged.
 */
package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.EditablePositionModel;
import emo.system.link.ClipItem;

public class ControlCharTrackingModel extends ChangeFlagTracker {

	public ControlCharTrackingModel(EditablePositionModel sub) {
		super(sub);
	}

	@Override
	public void setParagraphStyle(long offset, long size, int index) {
	}

	@Override
	public void setLeafStyle(long offset, long size, int index) {
	}

	@Override
	public long insertString(long offset, String str, AttributeSet2 style) {
		if (str.indexOf(12) != -1 || str.indexOf(14) != -1 || str.indexOf(15) != -1)
			dirty = true;
		return offset;
	}

	@Override
	public void paste(long offset, ClipItem clip) {
		// Pasted content is checked through the clip's toString text.
		String con = clip.toString();
		if (con.indexOf(12) != -1 || con.indexOf(14) != -1 || con.indexOf(15) != -1)
			dirty = true;
	}

}
