/*
 * A compound view holds a float between a minimum and a maximum and shows it as formatted text
 * with a label and a unit. The value can be edited by optional increase and decrease buttons and
 * an optional seek bar. The constructor reads XML attributes, picks a layout and padding from the
 * style attribute, inflates that layout into itself, then wires whichever children the layout
 * contains. Button clicks move the value by one step and notify the listener at once. Seek-bar
 * drags update the value continuously, refresh the text through a delayed post of this Runnable,
 * and notify only when tracking stops.
 */
package com.syrotro.pdf.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrotro.R;

public class NumberAdjust extends RelativeLayout
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable
{

	/**
	 * Text size in the default scaled-pixel unit of TextView.setTextSize(float), applied to the
	 * number, label and unit texts.
	 */
	public static final int DEFAULT_FONTSIZE = 18;
	public interface OnNumberChangedListener
	{
		void onNumberChanged(View adjust, Number value);
	}

	/**
	 * Padding resource ids in left, top, right, bottom order, read by index in the constructor;
	 * style 0 and unknown styles use the same dimension on all four sides.
	 */
	private static final int[] PADDING_0 = { R.dimen._eben_dialog_item_padding,
			R.dimen._eben_dialog_item_padding, R.dimen._eben_dialog_item_padding,
			R.dimen._eben_dialog_item_padding, };
	/**
	 * Padding set shared by styles 1, 2 and 3.
	 */
	private static final int[] PADDING_1 = {
			R.dimen._phone_widget_number_adjust_2_padding_left,
			R.dimen._phone_widget_number_adjust_2_padding_top,
			R.dimen._phone_widget_number_adjust_2_padding_right,
			R.dimen._phone_widget_number_adjust_2_padding_bottom, };

	/**
	 * Padding set shared by styles 4 and 5.
	 */
	private static final int[] PADDING_2 = {
			R.dimen.eben_widget_number_adjust_padding_left,
			R.dimen.eben_widget_number_adjust_padding_top,
			R.dimen.eben_widget_number_adjust_padding_right,
			R.dimen.eben_widget_number_adjust_padding_bottom, };

	/**
	 * Selects the layout and padding, and in setUnit style 0 alone hides an empty unit and
	 * realigns the number.
	 */
	private int style;
	/**
	 * Buttons clamp the value to minValue..maxValue, and seek-bar progress counts whole steps of
	 * stepValue from minValue.
	 */
	private float value, stepValue, minValue, maxValue;

	/**
	 * Built from the decimals count, so decimals 2 gives "%.2f" and 3.14159 shows as 3.14.
	 */
	private String numberFormat;

	/**
	 * These stay null when the chosen layout lacks them, which is why every use is null-checked.
	 */
	private View numberIncrease, numberDecrease;
	private TextView numberTextView;
	private SeekBar numberSeekBar;

	private OnNumberChangedListener listener;

	public NumberAdjust(Context context0, AttributeSet attrs)
	{

		super(context0, attrs);

		String label, unit;
		float minValue, maxValue, stepValue;
		int style, decimals;

		{

			// Only attributes actually set in XML are visited, so missing ones keep the defaults
			// below: min 1, max 100, value 0, step 1.
			final TypedArray typedArray = context0.obtainStyledAttributes(attrs,
					R.styleable.number_adjust_pdf);
			final int n = typedArray.getIndexCount();
			float value;
			label = unit = "";
			minValue = 1;
			maxValue = 100;
			value = 0;
			stepValue = 1;
			style = decimals = 0;
			for (int i = 0; i < n; i++)
			{
				final int index = typedArray.getIndex(i);
				if (index == R.styleable.number_adjust_pdf_value_pdf)
				{
					value = typedArray.getFloat(index, 0);
				}
				else if (index == R.styleable.number_adjust_pdf_stepValue_pdf)
				{
					stepValue = typedArray.getFloat(index, 1);
				}
				else if (index == R.styleable.number_adjust_pdf_minValue_pdf)
				{
					minValue = typedArray.getFloat(index, 0);
				}
				else if (index == R.styleable.number_adjust_pdf_maxValue_pdf)
				{
					maxValue = typedArray.getFloat(index, 100);
				}
				else if (index == R.styleable.number_adjust_pdf_unit_pdf)
				{
					unit = typedArray.getString(index);
				}
				else if (index == R.styleable.number_adjust_pdf_label_pdf)
				{
					label = typedArray.getString(index);
				}
				else if (index == R.styleable.number_adjust_pdf_style_pdf)
				{
					style = typedArray.getInt(index, 0);
				}
				else if (index == R.styleable.number_adjust_pdf_decimals_pdf)
				{
					decimals = typedArray.getInt(index, 0);
				}
			}
			// Recycled once the loop ends; every needed value is already held in locals.
			typedArray.recycle();

			this.style = style;
			this.value = value;
			this.stepValue = stepValue;
			this.minValue = minValue;
			this.maxValue = maxValue;

			// Math.abs makes a negative count act like its positive, so -1 still yields "%.1f".
			numberFormat = "%." + String.valueOf(Math.abs(decimals)) + "f";
		}

		int layoutId;
		int[] padding;

		// Styles 1 to 3 share one padding set with different layouts, 4 and 5 share another, and
		// any other value falls back to style 0.
		switch (this.style)
		{
			case 1:
				padding = PADDING_1;
				layoutId = R.layout.pdf_phone_widget_number_adjust_2;
				break;
			case 3:
				padding = PADDING_1;
				layoutId = R.layout.pdf_phone_widget_number_adjust_4;
				break;
			case 2:
				padding = PADDING_1;
				layoutId = R.layout.pdf_phone_widget_number_adjust_3;
				break;
			case 4:
				padding = PADDING_2;
				layoutId = R.layout.eben_pdf_widget_number_adjust;
				break;
			case 5:
				padding = PADDING_2;
				layoutId = R.layout.eben_pdf_widget_number_adjust_2;
				break;
			case 0:
			default:
				padding = PADDING_0;
				layoutId = R.layout.pdf_phone_widget_number_adjust;
		}

		{
			Resources res = context0.getResources();
			// An extra 10 pixels are added to the left padding on top of the resource value.
			setPadding(10 + res.getDimensionPixelSize(padding[0]),
					res.getDimensionPixelSize(padding[1]),
					res.getDimensionPixelSize(padding[2]),
					res.getDimensionPixelSize(padding[3]));
		}

		// Inflates with this view as the parent, so the layout's children attach directly and the
		// findViewById calls below can reach them.
		inflate(context0, layoutId, this);

		this.numberIncrease = this.findViewById(R.id._button_number_adjust_increase);
		if (this.numberIncrease != null)
			this.numberIncrease.setOnClickListener(this);

		this.numberDecrease = this.findViewById(R.id._button_number_adjust_decrease);
		if (this.numberDecrease != null)
			this.numberDecrease.setOnClickListener(this);

		// Cast and used without a null check, so every layout must contain the number text.
		this.numberTextView = (TextView) this.findViewById(R.id._text_number_adjust_number);
		this.numberTextView.setTextSize(DEFAULT_FONTSIZE);
		this.refreshNumber();

		this.numberSeekBar = (SeekBar) this.findViewById(R.id._seekbar_number_adjust_seek);
		this.setupSeekBar();

		// Runs after numberTextView is assigned because style 0 changes that view's gravity.
		this.setUnit(unit);
		this.setLabel(label);

	}

	private String formatNumber(float value)
	{
		return String.format(this.numberFormat, value);
	}

	private void notifyListener(float value)
	{
		final OnNumberChangedListener listener = this.listener;
		if (listener != null)
			listener.onNumberChanged(this, value);
	}

	/**
	 * Removes any pending post of this Runnable first, so at most one stays queued. Quick mode
	 * redraws now; otherwise run() redraws after 100 ms, merging a drag's many progress callbacks
	 * into one text update.
	 */
	private void postRefreshNumber(boolean quickly)
	{
		this.removeCallbacks(this);
		if (quickly)
			this.refreshNumber();
		else
			this.postDelayed(this, 100);
	}

	private void refreshNumber()
	{
		if (this.numberTextView != null)
			this.numberTextView.setText(this.formatNumber(this.value));
	}

	private void setupSeekBar()
	{
		if (this.numberSeekBar != null)
		{
			// Progress is counted in steps and truncated to int: with min 1, max 30 and step 1,
			// the bar's max is 29 and a value of 5 sets progress 4.
			final int minProgress = (int) (this.minValue / this.stepValue);
			final int maxProgress = (int) (this.maxValue / this.stepValue);
			final int curProgress = (int) (this.value / this.stepValue);
			this.numberSeekBar.setMax(maxProgress - minProgress);
			this.numberSeekBar.setProgress(curProgress - minProgress);
			this.numberSeekBar.setOnSeekBarChangeListener(this);
		}
	}

	public Number getValue()
	{
		return this.value;
	}

	@Override
	public void onClick(View v)
	{
		// Each click moves the value by one step, clamped to the bound: with max 30, step 4 and
		// value 28, increase gives 30. At a bound it returns early, with no refresh or
		// notification.
		final float value;
		final int id = v.getId();
		if (id == R.id._button_number_adjust_increase)
		{
			if (this.value < this.maxValue)
				value = Math.min(this.maxValue, this.value + this.stepValue);
			else
				return;
		}
		else if (id == R.id._button_number_adjust_decrease)
		{
			if (this.value > this.minValue)
				value = Math.max(this.minValue, this.value - this.stepValue);
			else
				return;
		}
		else
		{
			// Only the two button ids are registered with this listener, so any other id is
			// rejected.
			throw new IllegalArgumentException();
		}
		this.value = value;
		this.refreshNumber();
		this.notifyListener(this.value);
	}

	@Override
	protected void onFinishInflate()
	{
		// Copies this view's enabled state onto the present children once XML inflation finishes,
		// as setEnabled does.
		super.onFinishInflate();
		if (this.numberIncrease != null)
			this.numberIncrease.setEnabled(this.isEnabled());
		if (this.numberDecrease != null)
			this.numberDecrease.setEnabled(this.isEnabled());
		if (this.numberSeekBar != null)
			this.numberSeekBar.setEnabled(this.isEnabled());
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
	{
		if (sb.getId() == R.id._seekbar_number_adjust_seek)
		{
			progress = sb.getProgress();
			// The ends map exactly, so progress 0 gives minValue and the bar's max gives maxValue.
			// Between them, value is progress times step plus min: progress 4, step 1, min 1 gives
			// 5. The text update is deferred, and the listener hears nothing until tracking stops.
			this.value = progress == 0 ? this.minValue
					: progress == sb.getMax() ? this.maxValue
							: progress * this.stepValue + this.minValue;
			this.postRefreshNumber(false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb)
	{
		// Cancels a pending deferred refresh, redraws at once, then reports the final value.
		this.postRefreshNumber(true);
		this.notifyListener(this.value);
	}

	@Override
	public void run()
	{
		// Target of the delayed post in postRefreshNumber.
		this.refreshNumber();
	}

	public void setDecimals(int decimals)
	{
		this.numberFormat = "%." + String.valueOf(Math.abs(decimals)) + "f";
		this.refreshNumber();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (this.numberIncrease != null)
			this.numberIncrease.setEnabled(this.isEnabled());
		if (this.numberDecrease != null)
			this.numberDecrease.setEnabled(this.isEnabled());
		if (this.numberSeekBar != null)
			this.numberSeekBar.setEnabled(this.isEnabled());
	}

	public void setLabel(CharSequence label)
	{
		// Looked up on each call; the text size is reset before the text is set.
		final TextView text = (TextView) this.findViewById(R.id._text_number_adjust_label);
		text.setTextSize(DEFAULT_FONTSIZE);
		if (text != null)
			text.setText(label);
	}

	public void setMaxValue(Number maxValue)
	{
		// Re-runs setupSeekBar to rescale the progress range; the current value is left as it is.
		this.maxValue = maxValue.floatValue();
		this.setupSeekBar();
	}

	public void setMinValue(Number minValue)
	{
		this.minValue = minValue.floatValue();
		this.setupSeekBar();
	}

	public void setOnNumberChangedListener(OnNumberChangedListener listener)
	{
		this.listener = listener;
	}

	public void setStepValue(Number stepValue)
	{
		this.stepValue = stepValue.floatValue();
		this.setupSeekBar();
	}

	public void setUnit(CharSequence unit)
	{
		TextView text = (TextView) this.findViewById(R.id._text_number_adjust_unit);
		text.setTextSize(DEFAULT_FONTSIZE);
		if (text != null)
		{
			// Style 0 bolds the unit. An empty unit hides it and centres the number, while a
			// non-empty unit is shown and the number is right-aligned beside it. Other styles only
			// set the text.
			if (this.style == 0)
			{
				text.getPaint().setFakeBoldText(true);
				if (TextUtils.isEmpty(unit))
				{
					text.setVisibility(View.GONE);
					this.numberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				else
				{
					text.setVisibility(View.VISIBLE);
					text.setText(unit);
					this.numberTextView.setGravity(Gravity.RIGHT);
				}
			}
			else
			{
				text.setText(unit);
			}
		}
	}

	public void setValue(Number value)
	{
		// Stores the value without clamping or notifying the listener, then updates both the text
		// and the seek-bar position.
		this.value = value.floatValue();
		this.refreshNumber();
		this.setupSeekBar();
	}

}
