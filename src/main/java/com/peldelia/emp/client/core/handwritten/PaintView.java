/*
 * Signature pad that draws strokes into an off-screen white bitmap: the stroke in progress lives
 * in a Path drawn over the bitmap, and on release the path is committed to the bitmap and reset.
 * getCachebBitmap returns the live buffer, so later strokes or clear change the bitmap a caller
 * already holds.
 */
package com.peldelia.emp.client.core.handwritten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指轨迹画在白底位图上，可清空与取出位图
 */
public class PaintView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final Bitmap cacheBitmap;
	private final Canvas cacheCanvas;
	private float lastX;
	private float lastY;

	public PaintView(Context context, int width, int height) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Sizes below 1 become 1, since createBitmap rejects a zero width or height.
		cacheBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		cacheCanvas.drawColor(Color.WHITE);
	}

	/** 签名位图（白底） */
	public Bitmap getCachebBitmap() {
		return cacheBitmap;
	}

	public void clear() {
		path.reset();
		cacheCanvas.drawColor(Color.WHITE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(cacheBitmap, 0, 0, null);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Curves through the previous point to the midpoint between it and the current
				// one, which smooths the line; e.g. last (0,0) and now (10,4) add a curve ending
				// at (5,2).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				// Committing to the bitmap keeps the stroke after the path is reset.
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;
			default:
				// Other actions are not consumed, and lastX and lastY stay unchanged.
				return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
