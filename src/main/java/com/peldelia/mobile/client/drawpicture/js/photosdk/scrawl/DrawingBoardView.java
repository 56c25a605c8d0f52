/*
 * Shows the bitmap that ScrawlTools draws on and passes touch downs and moves to it. ScrawlTools
 * calls bind from its constructor, and until then the view draws nothing and refuses touches.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂鸦画板：显示底图与笔迹，把触摸轨迹交给 ScrawlTools 画到底图上
 */
public class DrawingBoardView extends View {

	private Bitmap board;
	private ScrawlTools tools;

	public DrawingBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void bind(ScrawlTools tools, Bitmap board) {
		this.tools = tools;
		this.board = board;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (board != null) {
			// The bitmap is drawn unscaled at the top-left corner.
			canvas.drawBitmap(board, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tools == null) {
			// Returning false lets the touch go to other views.
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tools.touchDown(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				tools.touchMove(event.getX(), event.getY());
				break;
			default:
				break;
		}
		// The view redraws after every event so each stroke shows at once.
		invalidate();
		return true;
	}
}
