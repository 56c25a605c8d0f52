/*
 * Clickable button made of an icon and a text label inflated into a LinearLayout. The constructor
 * reads the tool_button attributes into locals with defaults, then applies them to the two
 * children found by id. That covers icon size and drawable; text, color, pixel size and
 * visibility; and a gap between icon and text on the side that matches the orientation. The
 * setters look the children up again on each call and change one property each, while setEnabled
 * only changes the alpha.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.office.R;

public class ToolButton extends LinearLayout {

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Makes the layout itself receive taps without needing android:clickable in XML.
		setClickable(true);

		// Defaults used when an attribute is absent: visible text, an empty string, black text,
		// the default size dimension, a wrap-content icon and no gap.
		int orientation = 0;
		int separation = 0;
		int iconLayoutWidth = LayoutParams.WRAP_CONTENT;
		int iconLayoutHeight = LayoutParams.WRAP_CONTENT;
		Drawable iconSrc = null;
		ColorStateList textColor = null;
		CharSequence textStr = "";
		int textVisible = View.VISIBLE;
		int textSize = context.getResources().getDimensionPixelSize(
				R.dimen._phone_tool_button_default_text_size);

		View.inflate(context, R.layout.phone_tool_button_control, this);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.tool_button);
		int count = array.getIndexCount();
		for (int i = 0; i < count; ++i) {
			int index = array.getIndex(i);
			if (index == R.styleable.tool_button_textVisible) {
				boolean textVisableBoolean = array.getBoolean(index, true);
				textVisible = textVisableBoolean ? VISIBLE : GONE;
			} else if (index == R.styleable.tool_button_text_yozo) {
				textStr = array.getText(index);
			} else if (index == R.styleable.tool_button_textColor_yozo) {
				textColor = array.getColorStateList(index);
			} else if (index == R.styleable.tool_button_textSize_yozo) {
				textSize = array.getDimensionPixelSize(index,
						textSize);
			} else if (index == R.styleable.tool_button_icon_src) {
				iconSrc = array.getDrawable(index);
			} else if (index == R.styleable.tool_button_separation) {
				separation = array.getDimensionPixelSize(
						index, separation);
			} else if (index == R.styleable.tool_button_icon_layout_width) {
				// getLayoutDimension accepts plain sizes as well as match_parent or wrap_content.
				iconLayoutWidth = array.getLayoutDimension(index,
						iconLayoutWidth);
			} else if (index == R.styleable.tool_button_icon_layout_height) {
				iconLayoutHeight = array.getLayoutDimension(index,
						iconLayoutHeight);
			}
		}
		array.recycle();

		ImageView icon = (ImageView) findViewById(R.id.tool_button_control_image);
		icon.setScaleType(ScaleType.FIT_CENTER);
		ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
		layoutParams.width = iconLayoutWidth;
		layoutParams.height = iconLayoutHeight;
		icon.setLayoutParams(layoutParams);
		if (iconSrc != null) {
			icon.setImageDrawable(iconSrc);
		}

		TextView text = (TextView) findViewById(R.id.tool_button_control_text);
		text.setText(textStr);
		// Black is the fallback when no textColor attribute is given.
		text.setTextColor(textColor != null ? textColor
				: ColorStateList.valueOf(Color.BLACK));
		// textSize is already in pixels, so it is applied in px to avoid a second scaling.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text.setVisibility(textVisible);

		// The gap is set as a margin on the text: left in a horizontal row, top in a vertical
		// stack. Orientation is read here, after the super constructor applied
		// android:orientation, so a later setOrientation does not move the gap.
		if (separation > 0) {
			ViewGroup.MarginLayoutParams textLayoutParams = (ViewGroup.MarginLayoutParams) text
					.getLayoutParams();
			orientation = getOrientation();
			switch (orientation) {
			case HORIZONTAL:
				textLayoutParams.leftMargin = separation;
				break;
			case VERTICAL:
				textLayoutParams.topMargin = separation;
				break;
			default:
				break;
			}
		}
	}

	public void setButtonDrawable(int resid) {
		final ImageView icon = (ImageView) findViewById(R.id.tool_button_control_image);
		icon.setImageResource(resid);
	}

	public void setButtonDrawable(Drawable drawable) {
		final ImageView icon = (ImageView) findViewById(R.id.tool_button_control_image);
		icon.setImageDrawable(drawable);
	}

	public void setButtonText(int resid) {
		final TextView text = (TextView) findViewById(R.id.tool_button_control_text);
		text.setText(resid);
	}

	public void setButtonText(CharSequence text) {
		final TextView txt = (TextView) findViewById(R.id.tool_button_control_text);
		txt.setText(text);
	}

	public void setButtonColor(int color) {
		final TextView text = (TextView) findViewById(R.id.tool_button_control_text);
		text.setTextColor(color);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled button is dimmed to 40% opacity; its children keep their own enabled state.
		setAlpha(enabled ? 1.0f : 0.4f);
	}

}
