/*
 * Draws a horizontal bar of lineWidth by lineHieght pixels. The full length is drawn in gray, then
 * the part from 0 to currentX is drawn over it in red, marking progress. onMeasure always reports
 * exactly those two sizes, ignoring parent constraints. The setters only store values, so changes
 * appear only after the next measure or draw.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class LineView extends View {
	private Paint paint;
	private Paint paintOn;
	private int lineWidth;
	private int lineHieght;

	private Rect line;
	private Rect lineOn;
	private int currentX;

	public LineView(Context context) {
		super(context);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.GRAY);

		paintOn = new Paint();
		paintOn.setAntiAlias(true);
		paintOn.setDither(true);
		paintOn.setColor(Color.RED);

		// Default size is 400 by 5 pixels.
		this.lineWidth = 400;
		this.lineHieght = 5;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both rectangles are rebuilt on every draw from the current sizes, so values given to
		// setLine or setLineOn are replaced at the next draw.
		line = new Rect(0, 0, lineWidth, lineHieght);
		// With lineWidth 400 and currentX 100, the first quarter is red; a currentX of 0 draws no
		// red.
		lineOn = new Rect(0, 0, currentX, lineHieght);
		// 绘制画笔，画成灰色线
		canvas.drawRect(line, paint);
		// 绘制画笔，划过线颜色发生变化
		canvas.drawRect(lineOn, paintOn);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever size super.onMeasure chose with the fixed line size.
		this.setMeasuredDimension(lineWidth, lineHieght);
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getLineHeight() {
		return lineHieght;
	}

	public void setLineHeight(int lineHieght) {
		this.lineHieght = lineHieght;
	}

	public Rect getLine() {
		return line;
	}

	public void setLine(Rect line) {
		this.line = line;
	}

	public int getCurrentX() {
		return currentX;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public Rect getLineOn() {
		return lineOn;
	}

	public void setLineOn(Rect lineOn) {
		this.lineOn = lineOn;
	}

	public Paint getPaintOn() {
		return paintOn;
	}

	public void setPaintOn(Paint paintOn) {
		this.paintOn = paintOn;
	}

}
