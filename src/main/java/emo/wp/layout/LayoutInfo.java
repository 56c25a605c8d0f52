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

	/** True while pages are painted for printing or export rather than for the screen. */
	private boolean printMode;

	public void setPrintMode(boolean printMode) {
		this.printMode = printMode;
	}

	public boolean isPrint() {
		return this.printMode;
	}
}
