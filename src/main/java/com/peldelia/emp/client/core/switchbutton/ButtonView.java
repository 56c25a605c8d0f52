/*
 * Draws the switch thumb, a white shape inset by a padding of 2 on every side inside btnWidth by
 * btnHeight (30 by 30 by default). Each setter calls invalidate so the view redraws, and onMeasure
 * reports the button size as the measured size.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ButtonView extends View {
	private Paint switchPaint;
	private RectF switchRect;
	private float btnWidth;
	private float btnHeight;
	private int padding = 2;
	private boolean isRounded = true;

	public ButtonView(Context context) {
		super(context);
		initButtonView();
	}

	private void initButtonView() {
		switchPaint = new Paint();
		switchPaint.setColor(Color.WHITE);
		switchPaint.setAntiAlias(true);
		switchPaint.setDither(true);
		btnHeight = 30;
		btnWidth = 30;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset rectangle: a 30 by 30 button with padding 2 gives (2,2) to (28,28), leaving a
		// margin of the background visible around the thumb.
		switchRect = new RectF(padding, padding, btnWidth - padding, btnHeight
				- padding);
		if (isRounded) {
			// The radii are half of the full button width and height, not of the smaller inset
			// rectangle.
			canvas.drawRoundRect(switchRect, btnWidth / 2, btnHeight / 2,
					switchPaint);
		} else {
			canvas.drawRect(switchRect, switchPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Float sizes are truncated to int and override the parent's specs.
		setMeasuredDimension((int) btnWidth, (int) btnHeight);
	}

	public boolean isRounded() {
		return isRounded;
	}

	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
		invalidate();
	}

	public Paint getSwitchPaint() {
		return switchPaint;
	}

	public void setSwitchPaint(Paint switchPaint) {
		this.switchPaint = switchPaint;
		invalidate();
	}

	public RectF getSwitchRect() {
		return switchRect;
	}

	public void setSwitchRect(RectF switchRect) {
		this.switchRect = switchRect;
		invalidate();
	}

	public float getBtnWidth() {
		return btnWidth;
	}

	/**
	 * Only invalidates, without requesting a layout, so the measured size changes only when the
	 * parent measures again.
	 */
	public void setBtnWidth(float btnWidth) {
		this.btnWidth = btnWidth;
		invalidate();
	}

	public float getBtnHeight() {
		return btnHeight;
	}

	public void setBtnHeight(float btnHeight) {
		this.btnHeight = btnHeight;
		invalidate();
	}

}
