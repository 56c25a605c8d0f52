/*
 * Draws the slider's thumb: a filled circle with a stroked border, centred vertically in a box one
 * diameter tall and placed horizontally at currentX, with optional hint text in its middle. The
 * owning view moves it by setting currentX and the hint text and then invalidating it.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ThumbView extends View {

	private Paint paint;
	private Paint borderPaint;
	private Paint hintPaint;
	private String hintText;
	private int radius;
	/**
	 * Horizontal centre of the circle in this view's coordinates. The default of 30 equals the
	 * default radius, which is the leftmost centre drawn.
	 */
	private int currentX;
	private int borderWidth;
	private boolean isHint;

	public ThumbView(Context context) {
		super(context);
		currentX = 30;
		borderWidth = 1;
		isHint = true;

		this.paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		this.radius = 30;

		this.borderPaint = new Paint();
		borderPaint.setDither(true);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStrokeWidth(borderWidth);

		this.hintPaint = new Paint();
		hintPaint.setColor(Color.BLACK);
		hintPaint.setTextSize(40);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		hintText = "0";
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always a square one diameter wide, whatever the parent offers.
		setMeasuredDimension(radius * 2, radius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The metrics feed a baseline that centres the text vertically in the 2 * radius box. E.g.
		// radius 30, top -40 and bottom 10 give (60 - 10 - 40) / 2 + 40 = 45.
		Paint.FontMetricsInt fontMetrics = hintPaint.getFontMetricsInt();

		// 获得baseline
		int baseline = (0 + radius * 2 - fontMetrics.bottom + fontMetrics.top) / 2 + 0 - fontMetrics.top;

		// A centre left of radius is pinned to radius so the circle never crosses the left edge.
		if (currentX >= radius) {
			// The fill is inset by borderWidth so the stroke drawn next rings its outside.
			canvas.drawCircle(currentX, radius, radius - borderWidth, paint);
			canvas.drawCircle(currentX, radius, radius, borderPaint);

			if (isHint) {
				canvas.drawText(hintText, currentX, baseline, hintPaint);
			}
		} else {
			canvas.drawCircle(radius, radius, radius - borderWidth, paint);
			canvas.drawCircle(radius, radius, radius, borderPaint);

			if (isHint) {
				canvas.drawText(hintText, radius, baseline, hintPaint);
			}
		}
	}

	public Paint getHintPaint() {
		return hintPaint;
	}

	public void setHintPaint(Paint hintPaint) {
		this.hintPaint = hintPaint;
	}

	public boolean isHint() {
		return isHint;
	}

	public void setHint(boolean isHint) {
		this.isHint = isHint;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	public Paint getPaint() {
		return paint;
	}

	public Paint getBorderPaint() {
		return borderPaint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getCurrentX() {
		return currentX;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}
}
