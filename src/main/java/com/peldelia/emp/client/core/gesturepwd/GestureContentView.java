/*
 * Lays out nine PointView circles in a 3 by 3 grid and records each cell's bounds as a
 * GesturePoint in a list shared with a GestureDrawline. The constructor sizes the cells from the
 * screen width and builds the line view. Measuring adds the children, and setParentView puts both
 * views, at the same size, into a parent container. Callbacks and clearing are passed straight on
 * to the GestureDrawline.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

public class GestureContentView extends ViewGroup{
	private Context context;
	private List<GesturePoint> list;

	private int baseNum = 6;
	private int blockWidth;//小九宫格的大小
	private Paint linePaint;
	private PointView pv;
	private int[] screenDispaly;
	private boolean isVerify;
	private GestureDrawline.GestureCallBack gestureCallBack;
	private GestureDrawline gestureDrawline;

	public GestureContentView(Context context){
		super(context);
		linePaint=new Paint(Paint.DITHER_FLAG);
		this.linePaint.setStrokeWidth(Tools.dip2px(context, 3.0f));
		linePaint.setColor(Color.rgb(245, 142, 33));
		pv=new PointView(context);

		screenDispaly = AppUtil.getScreenDispaly(context);
		// Each cell is 28% of the screen width; on a 1080px-wide screen that is 30240 / 100 =
		// 302px, and the margin blockWidth / baseNum is 302 / 6 = 50px.
		blockWidth=screenDispaly[0] * 28 / 100;//每个小九宫格的大小
		list=new ArrayList<GesturePoint>();
		this.context=context;
		// isVerify is still false here and list is still empty; addChild later appends to this
		// same list object.
		gestureDrawline=new GestureDrawline(context,list,isVerify,linePaint);
	}

	private void addChild(){
		//初始化9个小的九宫格
		for (int i = 0; i < 9; i++) {
			PointView childView=new PointView(context);
			// Each child takes the template's Paint objects by reference, so colors later set on
			// getPv()'s paints reach every child. setStyle(0) is needed because the child's
			// current paints still point at its own defaults until then.
			childView.setBgPaint(pv.getBgPaint());
			childView.setInnerPaint(pv.getInnerPaint());
			childView.setStrokePaint(pv.getStrokePaint());
			childView.setSelectedBgPaint(pv.getSelectedBgPaint());
			childView.setSelectedInnerPaint(pv.getSelectedInnerPaint());
			childView.setSelectedStrokePaint(pv.getSelectedStrokePaint());
			childView.setErrorBgPaint(pv.getErrorBgPaint());
			childView.setErrorInnerPaint(pv.getErrorInnerPaint());
			childView.setErrorStrokePaint(pv.getErrorStrokePaint());
			childView.setStyle(0);
			addView(childView);
			this.invalidate();
			int x = i / 3;
			int y = i % 3;
			// Passes the cell's horizontal then vertical extents, which match the rectangle
			// onLayout gives child i, plus the index i.
			GesturePoint gesturePoint=new GesturePoint(context,
					blockWidth / baseNum + y * blockWidth, blockWidth - blockWidth / baseNum + y * blockWidth,
					blockWidth / baseNum + x * blockWidth, blockWidth - blockWidth / baseNum + x * blockWidth,childView,i);
			list.add(gesturePoint);
		}
	}

	public GestureDrawline.GestureCallBack getGestureCallBack() {
		return gestureCallBack;
	}

	public void setGestureCallBack(GestureDrawline.GestureCallBack gestureCallBack) {
		this.gestureCallBack = gestureCallBack;
		gestureDrawline.setCallBack(gestureCallBack);
	}

	public void setParentView(ViewGroup parent){
		int w=screenDispaly[0];
		LayoutParams params=new LayoutParams(
				Tools.dip2px(context, "300"),
				Tools.dip2px(context, "300"));
		this.setLayoutParams(params);
		// Both views share one 300dp square LayoutParams; gestureDrawline is added first, so in a
		// FrameLayout the grid is drawn above it.
		gestureDrawline.setLayoutParams(params);
		parent.addView(gestureDrawline);
		parent.addView(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//这个就是小九宫格布局的核心了。。。
		for (int i = 0; i < getChildCount(); i++) {
			//x为行号，每3个换一行
			int x = i / 3;
			//y为列号
			int y = i % 3;
			View childView = getChildAt(i);

			// For i = 4 on the 1080px screen (row 1, column 1): left and top are 50 + 302 = 352,
			// right and bottom are 302 - 50 + 302 = 554, a 202px square.
			childView.layout(blockWidth / baseNum + y * blockWidth, blockWidth / baseNum + x * blockWidth,
					blockWidth - blockWidth / baseNum + y * blockWidth, blockWidth - blockWidth / baseNum + x * blockWidth);
		}
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			//没有做判断，，这里并没有对于九宫格的宽高做要求，其实也应该是正方形的嘛。。。
			childView.measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Children are created only from this measure pass, so the grid has no points until the
		// view is first measured.
		addChild();
	}

	public PointView getPv() {
		return pv;
	}

	public void setPv(PointView pv) {
		this.pv = pv;
	}


	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLinePaint(Paint linePaint) {
		this.linePaint = linePaint;
	}

	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}


}
