/*
 * Holds one run's name, start and end (-1 when unset), break and visibility flags and an attribute
 * set seeded from DefaultAttrs.defaults; reset restores all of them.
 */
package emo.fc.loader;

import emo.doc.attr.common.DefaultAttrs;
import emo.simpletext.model.SimpleAttributeSet;

public class RunState {
	public String name = "";
	public int start = -1;
	public int end = -1;
	public boolean pendingBreak;
	public boolean visible;
	public SimpleAttributeSet model;

	{
		model = new SimpleAttributeSet(DefaultAttrs.defaults);
	}

	public void reset() {
		start = -1;
		end = -1;
		pendingBreak = false;
		visible = false;
		name = "";

		model.setAttributes(DefaultAttrs.defaults);
	}
}
