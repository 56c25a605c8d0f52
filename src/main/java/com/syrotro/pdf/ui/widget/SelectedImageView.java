/*
 * ImageView that implements Checkable and, while checked, draws a selection mark over its image.
 * By default the mark sits in the bottom-right corner; with setIconPos(1) it is smaller,
 * vertically centred and inset from the right edge. setChecked only stores the flag, so the mark
 * appears or vanishes the next time the view draws.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.syrotro.office.R;

public class SelectedImageView extends ImageView implements Checkable {

	private boolean mChecked;
	private Drawable mIconSelected;
	/**
	 * Defaults to 0, giving the corner placement.
	 */
	private int iconPos;//选中标志的位置 1为右侧居中，其他为右下角
	public SelectedImageView(Context context) {
		super(context);
		mChecked = false;
		mIconSelected = null;
		mIconSelected = getResources()
				.getDrawable(R.drawable.select);
	}
	public SelectedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChecked = false;
		mIconSelected = null;
		mIconSelected = getResources()
				.getDrawable(R.drawable.select);
	}

	public SelectedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mChecked = false;
		mIconSelected = null;
		mIconSelected = getResources()
				.getDrawable(R.drawable.select);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChecked && null != mIconSelected) {

			int selected = getContext().getResources().getDimensionPixelSize(
					R.dimen._phone_gridview_selected_icon_width);
			// Position 1 uses the smaller icon dimension for both size and placement.
			if (iconPos == 1) {
				selected = getContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen._phone_gridview_selected_icon_width_smaller);
			}
			int width = getWidth();
			int height = getHeight();
			// E.g. a 100x80 view with a 20 px mark draws it at (80, 60), flush with the
			// bottom-right corner.
			int x = width - selected;
			int y = height - selected;

			if (iconPos == 1) {
				// With a 16 px mark in the same view: y = (80-16)/2 = 32 and x = 100-16-4 = 80,
				// centred vertically with a quarter-size gap from the right.
				y = (height - selected) / 2;
				x = width - selected - selected / 4;
			}

			// Bounds start at 0,0, so the translation alone places the mark.
			canvas.translate(x, y);
			mIconSelected.setBounds(0, 0, selected, selected);
			mIconSelected.draw(canvas);
			canvas.save();
			canvas.restore();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same state again does nothing.
		if (mChecked == checked) {
			return;
		} else {
			mChecked = checked;
		}
	}

	public void setIconPos(int pos) {
		iconPos = pos;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

}
