/*
 * Draws finger strokes onto a mutable copy of a background bitmap. The constructor binds the copy
 * to a DrawingBoardView, creatDrawPainter sets the pen, the view's touches call touchDown and
 * touchMove, and getBitmap returns the result.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

/**
 * 涂鸦工具：在底图的副本上画，水彩笔沿轨迹每隔半个笔刷宽度盖印一次着色后的笔刷图片
 */
public class ScrawlTools {

	private final DrawingBoardView view;
	private final Bitmap bitmap;
	private final Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawAttribute.DrawStatus status = DrawAttribute.DrawStatus.PEN_LINE;
	private Bitmap brush;
	private float lastX;
	private float lastY;

	public ScrawlTools(Context context, DrawingBoardView view, Bitmap background) {
		this.view = view;
		// The copy is mutable so a Canvas can draw into it, and the background itself is left
		// unchanged.
		this.bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		this.canvas = new Canvas(bitmap);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		view.bind(this, bitmap);
	}

	/** 选择笔：种类、笔刷图片（水彩笔用）与颜色 */
	public void creatDrawPainter(DrawAttribute.DrawStatus status, Bitmap brush, int color) {
		this.status = status;
		this.brush = brush;
		paint.setColor(color);
		// SRC_IN tints a brush image with the pen colour while keeping its shape from its alpha.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		// CLEAR makes the eraser turn pixels transparent; other pens draw normally.
		paint.setXfermode(status == DrawAttribute.DrawStatus.PEN_ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
	}

	void touchDown(float x, float y) {
		lastX = x;
		lastY = y;
		stamp(x, y);
	}

	void touchMove(float x, float y) {
		if (status == DrawAttribute.DrawStatus.PEN_WATER && brush != null) {
			// A 40-pixel brush gives step 20; a 50-pixel move gives n = 2, with stamps at 25 and
			// 50 pixels along the move.
			float step = Math.max(1, brush.getWidth() / 2f);
			float dist = (float) Math.hypot(x - lastX, y - lastY);
			int n = (int) (dist / step);
			for (int i = 1; i <= n; i++) {
				stamp(lastX + (x - lastX) * i / n, lastY + (y - lastY) * i / n);
			}
			// When a move is shorter than a step the start point stays, so short moves add up
			// until a stamp fits.
			if (n > 0) {
				lastX = x;
				lastY = y;
			}
		} else {
			canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
		view.invalidate();
	}

	private void stamp(float x, float y) {
		if (status == DrawAttribute.DrawStatus.PEN_WATER && brush != null) {
			canvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, paint);
		} else {
			canvas.drawPoint(x, y, paint);
		}
	}

	/** 涂鸦后的图片 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
