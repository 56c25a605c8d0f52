package emo.wp.layout;

import emo.i.i.layout.AbstractMeasurer;

public class LayoutInfo extends AbstractMeasurer {
	/**
	 * Defaults to false until setFlag is called.
	 */
	private boolean flag;

	public void setFlag(boolean b) {
		this.flag = b;
	}

	public boolean getFlag() {
		return this.flag;
	}
}
