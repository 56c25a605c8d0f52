/*
 * Shows an image through a matrix made of two parts: baseMatrix fits the drawable to the view, and
 * suppMatrix holds the user's zoom and pan. Pinch, drag and double-tap change suppMatrix, and
 * every change goes through apply. apply combines the two, shifts suppMatrix so the image stays
 * centered or covers the edges, and sets the result. baseMatrix is rebuilt on a new drawable, a
 * size change or a new show mode.
 */
package com.peldelia.emp.client.core.nativemodel.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放查看的图片：双指缩放（1～4 倍）、拖动、双击放大/还原。
 * 显示方式 "scroll" 为按宽度铺满、从顶部开始（长图可上下拖动），其余为完整居中显示
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private String showModel = "fit";

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The step is applied only when the resulting scale stays within 1 to 4. For
				// example, at 3.5 a factor of 1.2 would give 4.2, so that step is dropped rather
				// than clamped.
				float scale = getScale() * d.getScaleFactor();
				if (scale >= 1f && scale <= MAX_SCALE) {
					suppMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					apply();
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, so they are
				// negated to move the image with the finger.
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above about 1x the zoom is cleared; the small margin absorbs float error.
				// Otherwise the image is doubled around the tapped point, for example from 1 to 2.
				if (getScale() > 1.01f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	/** 显示方式："scroll" 按宽铺满，其余完整居中 */
	public void setShowModel(String showModel) {
		this.showModel = showModel == null ? "fit" : showModel;
		updateBase();
	}

	public String getShowModel() {
		return showModel;
	}

	/** 当前放大倍数（相对初始显示） */
	public float getScale() {
		// Reads only the X scale of suppMatrix, so 1 means the base fit. Every scale here is
		// uniform, so X and Y agree.
		float[] v = new float[9];
		suppMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image drops any earlier zoom and pan before the base is rebuilt.
		suppMatrix.reset();
		updateBase();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBase();
	}

	private void updateBase() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		baseMatrix.reset();
		// With no drawable, no laid-out size or no positive intrinsic size, baseMatrix stays the
		// identity and only apply runs.
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			apply();
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		if ("scroll".equals(showModel)) {
			// Example: a 500 px wide image in a 1000 px view gets s = 2. If the scaled height is
			// less than the view height it is centered vertically; otherwise it starts at the top.
			float s = vw / dw;
			baseMatrix.postScale(s, s);
			if (dh * s < vh) {
				baseMatrix.postTranslate(0, (vh - dh * s) / 2);
			}
		} else {
			baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** 拖动不超出图片边缘 */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			float dx = 0, dy = 0;
			// An image narrower than the view is centered horizontally; otherwise any gap at the
			// left or right edge is closed. For example, a 2000 px wide image with r.left 100 in a
			// 1000 px view gets dx = -100. The same rules apply vertically.
			if (r.width() <= getWidth()) {
				dx = (getWidth() - r.width()) / 2 - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < getWidth()) {
				dx = getWidth() - r.right;
			}
			if (r.height() <= getHeight()) {
				dy = (getHeight() - r.height()) / 2 - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < getHeight()) {
				dy = getHeight() - r.bottom;
			}
			// The correction goes into suppMatrix so later gestures start from it, and drawMatrix
			// is rebuilt from the corrected value.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pinch comes first: while a pinch is in progress, drag and tap detection is skipped.
		// Returning true keeps the view receiving the whole gesture.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
