/*
 * A Drawable that fills its canvas with rows of one text tile rotated -30 degrees. draw builds the
 * tile on first use through initTileBitmap and reuses it on later calls. Tiles are stamped left to
 * right across the canvas, row after row, down to one and a half canvas heights less
 * mOffsetBottom. All spacing comes from dp values converted in the constructor.
 */
package com.syrotro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class WatermarkTextDrawable extends Drawable {

	private String watermarkText;
	
	private int mFillColor;
	private float mTextSize;
	private float mOverlapX;
	private int mOffsetTop; // 起始点距离顶端大小
	private int mOffsetBottom; // 起始点距离底部大小
	private int mSpaceY; // 水印里之间的纵向间隔
	private Bitmap mTileBitmap; // 重复内容
	
	public WatermarkTextDrawable(Context context, String text, int fillColor,
			int textSize) {
		this.watermarkText = text;
		// -1 selects the defaults: black at alpha 30, and 40 dp text.
		mFillColor = fillColor == -1 ? Color.argb(30, 0, 0, 0) : fillColor;
		mTextSize = textSize == -1 ? dip2px(context, 40) : textSize;
		mOverlapX = dip2px(context, 100);
		mOffsetTop = dip2px(context, 120);
		mOffsetBottom = dip2px(context, 120);
		mSpaceY = dip2px(context, 200);
		
	}
	
	/**
	 * Builds the tile once: text width by text height plus mSpaceY. An empty text measures 0 wide,
	 * and createBitmap rejects a zero width.
	 */
	private void initTileBitmap() {
		if (mTileBitmap != null)
			return;

		Paint textPaint = new Paint();
		textPaint.setTextSize(mTextSize);

		float textWidth = textPaint.measureText(watermarkText);
		textWidth = textWidth > 0 ? textWidth : 0;

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float textHeight = fontMetrics.descent - fontMetrics.ascent;

		float tileHeight = textHeight + mSpaceY;

		mTileBitmap = Bitmap.createBitmap((int) textWidth, (int) tileHeight,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mTileBitmap);

		textPaint.setColor(mFillColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		
		c.drawText(watermarkText, 0, tileHeight / 2 - textHeight / 2, textPaint);

	}
	
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round, so 40 dp at density 2.75 gives 110.5, which becomes
		// 110.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		if(watermarkText == null){
			return;
		}
		canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
		initTileBitmap();
		
		int degree = -30;
		int startX = 20;
		int endY = canvas.getHeight() + canvas.getHeight()/2;
		
		int degreeX = startX;
		int degreeY = mOffsetTop;
		
		Matrix m = new Matrix();
		m.postRotate(degree);
		RectF bounds = new RectF(0, 0, mTileBitmap.getWidth(),
				mTileBitmap.getHeight());
		// The rotated rectangle goes into a new RectF, so bounds keeps the unrotated tile size
		// that is used for row spacing.
		m.mapRect(new RectF(), bounds);
		
		RectF antiClockwiseBounds = new RectF(0, 0, canvas.getWidth(),
				endY);
		
		Paint p = new Paint();
		
		
		// Each step moves right by the tile width plus mOverlapX. Past the right edge, x returns
		// to startX and y drops by the tile height, and the loop stops once y passes endY minus
		// mOffsetBottom.
		while (true) {
			m.reset();
			m.postRotate(degree);
			m.postTranslate(degreeX, degreeY);
			
			canvas.drawBitmap(mTileBitmap, m, p);
			degreeX += mTileBitmap.getWidth() + mOverlapX;
			
			if (degreeX > antiClockwiseBounds.right) {
				degreeX = startX;
				degreeY += bounds.height();
				
				if (degreeY > antiClockwiseBounds.bottom - mOffsetBottom)
					break;
			}
						
		}
		
		canvas.save();
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// 0 equals PixelFormat.UNKNOWN.
		return 0;
	}
}
