/*
 * A label model that renders as an Android Button of type "emp-button" with its text centered.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.Gravity;
import android.widget.Button;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;

public class NativeButton extends NativeLabel implements INativeUIModel {
	private static final long serialVersionUID = 1L;

	public int default_hAlign = Gravity.CENTER;

	public int default_vAlign = Gravity.CENTER_VERTICAL;

	public NativeButton(BaseActivity activity) {
		super(activity);
		setType("emp-button");
	}

	@Override
	public void creatUi() {
		setNativeWidget(new Button(context));
	}

	/**
	 * Alignment always comes from the two public default fields. CENTER OR CENTER_VERTICAL still
	 * equals CENTER, because CENTER already holds the vertical bits.
	 */
	@Override
	public void processAlign() {
		((Button) getNativeWidget()).setGravity(default_hAlign | default_vAlign);
	}

}
