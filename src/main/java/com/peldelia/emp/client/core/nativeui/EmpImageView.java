/*
 * Network image view with pinch-zoom, drag and tap handling when used as an OnTouchListener, plus
 * the same model-driven border drawing as the edit text. On the first global layout
 * setWidthAndHeight fits the drawable into the view and saves that matrix in primalMatrix as the
 * baseline. Each touch event rebuilds matrix from the snapshot taken at touch or pinch start,
 * applies it, and compares its x scale with the baseline: dragging is allowed only while zoomed
 * above it, and lifting below it snaps back.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class EmpImageView extends NetworkImageView implements View.OnTouchListener {

	private PointF startPoint = new PointF();
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of the image matrix at touch or pinch start; moves rebuild matrix from it so
	 * offsets and scales do not pile up between events.
	 */
	private Matrix currentMaritx = new Matrix();
	private int mode = 0;
	// 拖拉
	private static final int DRAG = 1;
	// 缩放
	private static final int ZOOM = 2;
	private PointF midPoint;
	private boolean canMove = false;
	private long downTime;
	private float width, height;
	/**
	 * Nine values of the last applied matrix; index 0 is the x scale compared against
	 * primalMatrix[0].
	 */
	private float[] matrixValue;
	private float[] primalMatrix;
	private float startDis = 0;
	
	private Context context;
	private BaseWidgetModel model;
	
	

	private boolean isScalable = false;

	public EmpImageView(Context context,BaseWidgetModel model) {
		super(context);
		this.context = context;
		this.model = model;
		matrixValue = new float[9];
		primalMatrix = new float[9];
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					// The layout listener stays registered, so this flag limits setWidthAndHeight
					// to the first layout pass.
					private boolean isSet = false;
					@Override
					public void onGlobalLayout() {
						if (!isSet) {
							setWidthAndHeight();
							isSet = true;
						}
					}
				});

	}
	
	public void setWidthAndHeight() {
			width = getWidth();
			height = getHeight();
			matrix.reset();
			if (this.getDrawable() == null) {
				// With no drawable, primalMatrix is left unfilled and keeps its initial zeros.
				return;
			}
			float bw = this.getDrawable().getIntrinsicWidth();
			float bh = this.getDrawable().getIntrinsicHeight();

			// 计算放大倍数
			if (this.getScaleType().equals(ImageView.ScaleType.FIT_CENTER)) {
				// Fits by the longer side, e.g. a 200x100 image in a 400-wide view gives scale 2, and
				// centres the scaled image on the other axis.
				float scale;
				if (bw > bh) {
					scale = width / bw;
				} else {
					scale = height / bh;
				}
				matrix.postScale(scale, scale);
				if (bw > bh) {
					matrix.postTranslate(0, (height - scale * bh) / 2);
				} else {
					matrix.postTranslate((width - scale * bw) / 2, 0);
				}
			} else {
				// Other scale types stretch each axis on its own: a 200x100 image in a 400x400
				// view scales by 2 and 4.
				matrix.postScale(width / bw, height / bh);
			}

			this.setImageMatrix(matrix);
			getImageMatrix().getValues(primalMatrix);
	}
		
	/** 触屏事件中两点的距离 */
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 计算两点之间的中心点 */
	private static PointF mid(MotionEvent event) {
		// Fingers at (0,0) and (100,50) give a midpoint of (50,25).
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x / 2, y / 2);
	}

	public void setScalable(boolean isScalable) {
		this.isScalable = isScalable;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String borderColor = model.getFinalProperty("borderColor");
		int borderWidth = Tools.isStrEmpty(model.getFinalProperty("borderWidth"))?0:Integer.parseInt(model.getFinalProperty("borderWidth"));
		int cornerRadius = Tools.isStrEmpty(model.getFinalProperty("cornerRadius"))?0:Integer.parseInt(model.getFinalProperty("cornerRadius"));
		if (Tools.isStrEmpty(borderColor) || borderWidth == 0) {
			return;
		}
		setBackgroundColor(Color.TRANSPARENT);
		GradientDrawable bgdDrawable = new GradientDrawable();
		String backgroundColor = model.getBackgroundColor();
		if (Tools.isStrEmpty(backgroundColor)) {
			bgdDrawable.setColor(Color.TRANSPARENT);
		} else {
			bgdDrawable.setColor(Color.parseColor(backgroundColor));
		}
		bgdDrawable.setShape(GradientDrawable.RECTANGLE);
		bgdDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgdDrawable
				.setGradientRadius((float) (Math.sqrt(2.0) * 60.0));
		bgdDrawable.setBounds(new Rect(1, 1, this.getWidth() - 1,
				this.getHeight() - 1));
		float radius = Tools.dip2px(context, cornerRadius);
		canvas.save();
		setCornerRadii(bgdDrawable, radius, radius, radius, radius);
		bgdDrawable.setStroke(Tools.dip2px(context, borderWidth), Color.parseColor(borderColor));
		bgdDrawable.draw(canvas);
		canvas.restore();
	}
	
	static void setCornerRadii(GradientDrawable drawable,
			float topLeftRadius, float topRightRadius,
			float bottomRightRadius, float bottomLeftRadius) {

		drawable.setCornerRadii(new float[] { topLeftRadius, topLeftRadius,
				topRightRadius, topRightRadius, bottomRightRadius,
				bottomRightRadius, bottomLeftRadius, bottomLeftRadius });
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			currentMaritx.set(this.getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isScalable) {
				mode = ZOOM;
				startDis = distance(event);
				// Only when the fingers are more than 10 px apart are the midpoint and snapshot
				// taken; MATRIX scale type makes the view draw with the matrix set through
				// setImageMatrix.
				if (startDis > 10f) {
					midPoint = mid(event);
					currentMaritx.set(this.getImageMatrix());
					this.setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// canMove is true only while the x scale exceeds the baseline, so an image at its
			// fitted size does not drag.
			if (mode == DRAG && canMove) {
				float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
				float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
				// 在没有移动之前的位置上进行移动
				matrix.set(currentMaritx);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float endDis = distance(event);// 结束距离
				if (endDis > 8f) {
					// The ratio of the current to the starting finger distance, e.g. 100 px
					// growing to 150 px gives 1.5, applied about the pinch midpoint.
					float scale = endDis / startDis;// 得到缩放倍数
					matrix.set(currentMaritx);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			// matrixValue still holds the previous event's values; if that x scale is below the
			// baseline, the baseline matrix is restored.
			if (matrixValue[0] < primalMatrix[0]) {
				// 图像缩放小于原始值时恢复原始矩阵
				canMove = false;
				matrix.setValues(primalMatrix);
			}
			// A lift within 5 px of the down point on both axes counts as a click, or as a long
			// click if held at least 500 ms.
			if (Math.abs(event.getX() - startPoint.x) < 5&&Math.abs(event.getY() - startPoint.y) < 5) {
				long upTime = System.currentTimeMillis();
				if ((upTime - downTime) >= 500) {
					performLongClick();
				}else{
					performClick();
				}
			}
			break;
		}
		// Every event, including down and up, applies matrix and refreshes matrixValue and
		// canMove.
		this.setImageMatrix(matrix);
		matrix.getValues(matrixValue);
		if (matrixValue[0] > primalMatrix[0]) {
			canMove = true;
		}else{
			canMove = false;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this listener.
		return true;
	}

}
