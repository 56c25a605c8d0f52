/*
 * Makes a tool button that toggle can check but never uncheck; toggling an already checked button
 * does nothing.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RadioToolButton extends CompoundToolButton {

	public RadioToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void toggle() {
		if (!isChecked()) {
			super.toggle();
		}
	}

}
