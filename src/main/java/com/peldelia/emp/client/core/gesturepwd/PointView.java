/*
 * Draws one grid point as a bordered, filled circle with a center dot, using one of three paint
 * sets: normal, selected or error. setStyle points the three current paints at one set and
 * redraws, and onDraw only ever reads the current paints. The getters and setters let a container
 * hand one template's Paint objects to many points, so recoloring a shared Paint changes every
 * point that uses it.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.peldelia.emp.client.uitl.Tools;

public class PointView extends View{
	
	/**
	 * setStyle switches on 0, 1 and 2 rather than on these fields.
	 */
	public static int ERROR_POINT=3;
	public static int PRESSED_POINT=2;
	public static int NORMAL_POINT=1;
	private static boolean enabled = false;
	private Context context;
	

	private Paint bgPaint;                 //正常情况下大九宫格的整个背景色
	private Paint innerPaint;              //正常情况下小九宫格背景色
	private Paint strokePaint;             //正常情况下边框颜色

	private Paint selectedBgPaint;         //手势选中时大九宫格背景色
	private Paint selectedInnerPaint;      //手势选中时小九宫格背景色
	private Paint selectedStrokePaint;     //手势选中时边框颜色

	private Paint errorBgPaint;            //手势密码错误大九宫格背景色
	private Paint errorInnerPaint;         //手势密码错误小九宫格背景色
	private Paint errorStrokePaint;        //手势密码错误边框颜色

	private Paint currentBgPaint;          //当前使用的大九宫格背景色
	private Paint currentInnerPaint;       //当前使用的小九宫格背景色
	private Paint currentStrokePaint;      //当前使用的边框颜色
	/**
	 * Only setState writes this field; neither onDraw nor setStyle reads it, so it does not change
	 * what is drawn.
	 */
	private int state = 0;
	
	public PointView(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	private void init(){
		bgPaint=new Paint();
		bgPaint.setColor(Color.parseColor("#2E8CCA"));
		bgPaint.setAntiAlias(true);
		bgPaint.setDither(true);

		innerPaint=new Paint();
		// The normal background and inner dot have the same color, so the dot cannot be seen until
		// the selected or error set is applied.
		innerPaint.setColor(Color.parseColor("#2E8CCA"));
		innerPaint.setAntiAlias(true);
		innerPaint.setDither(true);

		strokePaint=new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		// Stroke widths are 2 raw pixels, not converted from dp like the radii in onDraw.
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);



		selectedBgPaint=new Paint();
		selectedBgPaint.setColor(Color.BLACK);
		selectedBgPaint.setAntiAlias(true);
		selectedBgPaint.setDither(true);

		selectedInnerPaint=new Paint();
		selectedInnerPaint.setColor(Color.WHITE);
		selectedInnerPaint.setAntiAlias(true);
		selectedInnerPaint.setDither(true);

		selectedStrokePaint=new Paint();
		selectedStrokePaint.setColor(Color.GREEN);
		selectedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		selectedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		selectedStrokePaint.setStrokeWidth(2);
		selectedStrokePaint.setStyle(Paint.Style.STROKE);
		selectedStrokePaint.setAntiAlias(true);
		selectedStrokePaint.setDither(true);

		errorBgPaint=new Paint();
		errorBgPaint.setColor(Color.RED);
		errorBgPaint.setAntiAlias(true);
		errorBgPaint.setDither(true);

		errorInnerPaint=new Paint();
		errorInnerPaint.setColor(Color.YELLOW);
		errorInnerPaint.setAntiAlias(true);
		errorInnerPaint.setDither(true);

		errorStrokePaint=new Paint();
		errorStrokePaint.setColor(Color.GRAY);
		errorStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		errorStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		errorStrokePaint.setStrokeWidth(2);
		errorStrokePaint.setStyle(Paint.Style.STROKE);
		errorStrokePaint.setAntiAlias(true);
		errorStrokePaint.setDither(true);

		// The view starts in the normal look, the same as setStyle(0).
		currentBgPaint=bgPaint;
		currentInnerPaint=innerPaint;
		currentStrokePaint=strokePaint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both center coordinates are 35dp, so the circle sits at the same offset from the view's
		// left and top edges whatever the view's size.
		int smallR=Tools.dip2px(context, 35.0f);
		int bigR=Tools.dip2px(context, 35.0f);

		// Order matters here. The 30dp ring is stroked first, then the 29.9dp fill covers the part
		// of the stroke inside that radius and leaves the outer edge as the border, then the 5dp
		// dot goes on top.
		canvas.drawCircle(smallR, bigR, Tools.dip2px(context, 30.0f), currentStrokePaint);
		canvas.drawCircle(smallR, bigR, Tools.dip2px(context, 29.9f), currentBgPaint);
		canvas.drawCircle(smallR, bigR, Tools.dip2px(context, 5.0f), currentInnerPaint);
	}

	/**
	 * Style 0 selects the normal set, 1 the selected set and 2 the error set; any other value
	 * changes nothing and does not redraw.
	 */
	public void setStyle(int style){
		switch (style) {
		case 0:
			setCurrentInnerPaint(innerPaint);
			setCurrentBgPaint(bgPaint);
			setCurrentStrokePaint(strokePaint);
			invalidate();
			break;
		case 1:
			setCurrentInnerPaint(selectedInnerPaint);
			setCurrentBgPaint(selectedBgPaint);
			setCurrentStrokePaint(selectedStrokePaint);
			invalidate();
			break;
		case 2:
			setCurrentInnerPaint(errorInnerPaint);
			setCurrentBgPaint(errorBgPaint);
			setCurrentStrokePaint(errorStrokePaint);
			invalidate();
			break;
		default:
			break;
		}
	}

	public Paint getInnerPaint() {
		return innerPaint;
	}

	/**
	 * Replacing a base paint does not touch the current paints, so the new paint is used only
	 * after the next setStyle call for its set.
	 */
	public void setInnerPaint(Paint innerPaint) {
		this.innerPaint = innerPaint;
	}

	public Paint getBgPaint() {
		return bgPaint;
	}

	public void setBgPaint(Paint bgPaint) {
		this.bgPaint = bgPaint;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	public Paint getSelectedInnerPaint() {
		return selectedInnerPaint;
	}

	public void setSelectedInnerPaint(Paint selectedInnerPaint) {
		this.selectedInnerPaint = selectedInnerPaint;
	}

	public Paint getSelectedStrokePaint() {
		return selectedStrokePaint;
	}

	public void setSelectedStrokePaint(Paint selectedStrokePaint) {
		this.selectedStrokePaint = selectedStrokePaint;
	}

	public Paint getSelectedBgPaint() {
		return selectedBgPaint;
	}

	public void setSelectedBgPaint(Paint selectedBgPaint) {
		this.selectedBgPaint = selectedBgPaint;
	}

	public Paint getErrorInnerPaint() {
		return errorInnerPaint;
	}

	public void setErrorInnerPaint(Paint errorInnerPaint) {
		this.errorInnerPaint = errorInnerPaint;
	}

	public Paint getErrorStrokePaint() {
		return errorStrokePaint;
	}

	public void setErrorStrokePaint(Paint errorStrokePaint) {
		this.errorStrokePaint = errorStrokePaint;
	}

	public Paint getErrorBgPaint() {
		return errorBgPaint;
	}

	public void setErrorBgPaint(Paint errorBgPaint) {
		this.errorBgPaint = errorBgPaint;
	}

	public Paint getCurrentInnerPaint() {
		return currentInnerPaint;
	}

	/**
	 * Setting a current paint directly bypasses the three sets and does not invalidate, so the
	 * change appears only at the next redraw.
	 */
	public void setCurrentInnerPaint(Paint currentInnerPaint) {
		this.currentInnerPaint = currentInnerPaint;
	}

	public Paint getCurrentBgPaint() {
		return currentBgPaint;
	}

	public void setCurrentBgPaint(Paint currentBgPaint) {
		this.currentBgPaint = currentBgPaint;
	}

	public Paint getCurrentStrokePaint() {
		return currentStrokePaint;
	}

	public void setCurrentStrokePaint(Paint currentStrokePaint) {
		this.currentStrokePaint = currentStrokePaint;
	}

	
	
}
