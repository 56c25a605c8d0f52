/*
 * Draws a filled background rectangle, rounded into a pill by default, with the size held in
 * bgWidth and bgHeight (60 by 30 unless changed). onMeasure reports exactly that size, and onDraw
 * builds bgRect from it on each draw.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class BgView extends View{
	private Paint curPaint;
	private float bgWidth;
	private float bgHeight;
	private RectF bgRect;
	private boolean isRounded = true;
	
	public float getBgHeight() {
		return bgHeight;
	}
	
	public BgView(Context context) {
		super(context);
		currentConstruct();
	}
	
	private void currentConstruct() {
		curPaint = new Paint();
		curPaint.setColor(Color.parseColor("#DADADA"));
		curPaint.setAntiAlias(true);
		curPaint.setDither(true);
		bgWidth = 60;
		bgHeight = 30;
	}
	
	public void setBgHeight(float bgHeight) {
		this.bgHeight = bgHeight;
	}
	
	public float getBgWidth() {
		return bgWidth;
	}
	
	public void setBgWidth(float bgWidth) {
		this.bgWidth = bgWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on each draw so that width and height set since the last draw take effect; the
		// setters here do not call invalidate, so changes show only on the next redraw.
		bgRect = new RectF(0, 0, bgWidth, bgHeight);
		if (isRounded) {
			// A corner radius of half the height makes both ends semicircles, e.g. a height of 30
			// gives a radius of 15.
			canvas.drawRoundRect(bgRect, bgHeight / 2, bgHeight / 2, curPaint);
		} else {
			canvas.drawRect(bgRect, curPaint);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The float sizes are truncated to int and replace whatever the parent's measure specs
		// asked for.
		setMeasuredDimension((int) bgWidth, (int) bgHeight);
	}

	public RectF getBgRect() {
		return bgRect;
	}

	public void setBgRect(RectF bgRect) {
		this.bgRect = bgRect;
	}

	public boolean isRounded() {
		return isRounded;
	}

	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
	}

	public Paint getCurPaint() {
		return curPaint;
	}

	public void setCurPaint(Paint curPaint) {
		this.curPaint = curPaint;
	}
	
}
