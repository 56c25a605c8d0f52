/*
 * Labelled on/off switch. The constructor inflates a label and a compound button into this layout,
 * fills them from the switch_adjust attributes, and forwards every change of the button's checked
 * state to one OnSwitchChangedListener. The layout's enabled state is copied to the inner button
 * both after inflation and in setEnabled.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.R;

public class SwitchAdjust extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener {
	private OnSwitchChangedListener listener;

	public SwitchAdjust(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = context.getResources().getDimensionPixelSize(R.dimen._eben_dialog_item_padding);
		this.setPadding(padding, padding, padding, padding);
		View.inflate(context, R.layout._phone_widget_switch_adjust, this);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.switch_adjust);
		boolean switchOn = false;
		String label = "";

		// Only attributes present in the XML are visited, so a missing label stays empty and the
		// switch starts off.
		int count = array.getIndexCount();
		for (int i = 0; i < count; ++i) {
			int index = array.getIndex(i);
			if (index == R.styleable.switch_adjust_switchOn) {
				switchOn = array.getBoolean(index, false);
			} else if (index == R.styleable.switch_adjust_label_yozo) {
				label = array.getString(index);
			}
		}
		array.recycle();
		
		TextView labelView = (TextView) findViewById(R.id._text_switch_adjust_label);
		labelView.setText(label);
		labelView.setMaxLines(1);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		CompoundButton switchAdjust = (CompoundButton) findViewById(R.id._button_switch_adjust);
		// The initial state is applied before the listener is attached, so building the view never
		// notifies anyone.
		switchAdjust.setChecked(switchOn);
		switchAdjust.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Copies the enabled state the layout holds once inflation completes onto the inner
		// button.
		findViewById(R.id._button_switch_adjust).setEnabled(isEnabled());
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		findViewById(R.id._button_switch_adjust).setEnabled(isEnabled());
	}

	private void notifyCallback(boolean isChecked) {
		if (listener != null) {
			listener.onSwitchChanged(this, isChecked);
		}
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		notifyCallback(isChecked);
	}

	/**
	 * Goes through the button itself, so a real change reaches the listener just as a user tap
	 * does.
	 */
	public void setSwitchOn(boolean on) {
		((CompoundButton) findViewById(R.id._button_switch_adjust))
				.setChecked(on);
	}

	public interface OnSwitchChangedListener {
		public void onSwitchChanged(View view, boolean isChecked);
	}
}
