/*
 * Draws the 27 index letters in equal slots down the view and maps a touch's y to a slot. It calls
 * the listener only when the slot changes, and lifting the finger clears the highlight.
 */
package com.peldelia.emp.client.core.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排 A～Z 与 #，手指按到的字母回调给监听者
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter gets height/27 pixels: a 540 px bar gives slots of 20, text size 14, and
		// letter i drawn with its baseline at 20*(i+1).
		int single = height / LETTERS.length;
		paint.setTextSize(Math.max(10, single * 0.7f));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			float y = single * i + single;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Slot from touch position: y 100 on a 540 px bar gives 100/540*27 = 5, the letter F.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			choose = -1;
			invalidate();
			return true;
		}
		// Slot indexes outside 0 to 26 are ignored, and a repeated slot does not call the listener
		// again.
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			invalidate();
		}
		return true;
	}
}
