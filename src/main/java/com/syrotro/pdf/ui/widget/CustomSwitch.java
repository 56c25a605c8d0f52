/*
 * Two-state switch drawn from five drawables: two backgrounds split at the thumb centre, the
 * thumb, and two marks placed relative to the thumb. onSizeChanged sizes the thumb and computes
 * the mark offsets, and onDraw positions everything from thumbPos. toggle animates thumbPos with a
 * Scroller that scrollRunnable polls. The checked state changes only when the animation ends,
 * through performToggle. A direct setChecked instead snaps the thumb to the matching end.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.Scroller;

import com.syrotro.office.R;

public class CustomSwitch extends CompoundButton {
	/**
	 * Delay in milliseconds between animation steps in scrollRunnable, about 25 steps per second.
	 */
	private static final int FRAME_RATE = 40;
	private Drawable backgroundOn;
	private Drawable backgroundOff;
	private Drawable thumb;
	private Drawable markOn;
	private Drawable markOff;
	private Scroller scroller;
	private int thumbHalfWidth;
	/**
	 * Horizontal centre of the thumb in view pixels; onDraw splits the backgrounds here and places
	 * the thumb and marks from it.
	 */
	private int thumbPos;
	private boolean thumbSliding;
	/**
	 * Offsets of the two marks from the thumb's left edge, computed in onSizeChanged.
	 */
	private int markOnPosToThumb;
	private int markOffPosToThumb;
	/**
	 * True only while performToggle calls super.toggle, so setChecked leaves the animated thumb
	 * position in place.
	 */
	private boolean toggle;
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Each step advances the scroller and redraws; the checked state changes only after
			// the scroll has finished.
			Scroller s = scroller;
			s.computeScrollOffset();
			thumbPos = s.getCurrX();
			postInvalidate();
			if (!s.isFinished()) {
				CustomSwitch.this.postDelayed(this, FRAME_RATE);
			} else {
				performToggle();
			}
		}
	};
	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	/**
	 * Clamps a position so the whole thumb stays inside the view: with width 100 and half width 20
	 * the range is 20 to 79, so fix(100) is 79 and fix(0) is 20.
	 */
	private int fix(int pos) {
		int hhw = thumbHalfWidth;
		return Math.max(hhw, Math.min(pos, getWidth() - 1 - hhw));
	}
	/**
	 * All five drawables must be given in XML; drawableStateChanged, onDraw and onSizeChanged call
	 * methods on each of them without null checks.
	 */
	private void init(Context context, AttributeSet attrs) {
		scroller = new Scroller(context, new AccelerateInterpolator());
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.custom_switch);
		int indexCount = a.getIndexCount();
		Drawable thumb = null;
		Drawable backgroundOn = null;
		Drawable backgroundOff = null;
		Drawable markOn = null;
		Drawable markOff = null;
		for (int i = 0; i < indexCount; i++) {
			int index = a.getIndex(i);
			if (index == R.styleable.custom_switch_backgroundOn) {
				backgroundOn = a.getDrawable(index);
			} else if (index == R.styleable.custom_switch_backgroundOff) {
				backgroundOff = a.getDrawable(index);
			} else if (index == R.styleable.custom_switch_thumbDrawable) {
				thumb = a.getDrawable(index);
			} else if (index == R.styleable.custom_switch_markOn) {
				markOn = a.getDrawable(index);
			} else if (index == R.styleable.custom_switch_markOff) {
				markOff = a.getDrawable(index);
			}
		}
		a.recycle();
		this.backgroundOn = backgroundOn;
		this.backgroundOff = backgroundOff;
		this.thumb = thumb;
		this.markOn = markOn;
		this.markOff = markOff;
	}
	/**
	 * super.toggle flips the state through setChecked, which sees the toggle flag and skips
	 * snapping the thumb; clearing thumbSliding afterwards lets the next toggle start.
	 */
	private void performToggle() {
		toggle = true;
		super.toggle();
		toggle = false;
		thumbSliding = false;
	}
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] states = getDrawableState();
		thumb.setState(states);
		backgroundOn.setState(states);
		backgroundOff.setState(states);
		markOn.setState(states);
		markOff.setState(states);
		invalidate();
	}
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int thumbPos = this.thumbPos;
		canvas.save();
		// backgroundOn fills the area left of the thumb centre and backgroundOff the area to its
		// right, so the split follows the thumb while it slides.
		canvas.clipRect(0, 0, thumbPos, viewHeight);
		backgroundOn.draw(canvas);
		canvas.restore();
		canvas.save();
		canvas.clipRect(thumbPos, 0, viewWidth, viewHeight);
		backgroundOff.draw(canvas);
		canvas.restore();
		int tl = thumbPos - thumbHalfWidth;
		canvas.save();
		canvas.translate(tl, 0);
		thumb.draw(canvas);
		canvas.restore();
		int mol = tl - markOnPosToThumb;
		canvas.save();
		canvas.translate(mol, 0);
		markOn.draw(canvas);
		canvas.restore();
		int mfl = tl + markOffPosToThumb;
		canvas.save();
		canvas.translate(mfl, 0);
		markOff.draw(canvas);
		canvas.restore();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int thumbDesireWidth = thumb.getIntrinsicWidth();
		int thumbDesireHeight = thumb.getIntrinsicHeight();
		int thumbWidth;
		int thumbHeight;
		// A thumb taller than the view is scaled to the view height, keeping its aspect ratio: a
		// 60 by 40 thumb in a 30-pixel view becomes 45 by 30, with half width 22.
		if (thumbDesireHeight > h) {
			thumbWidth = thumbDesireWidth * h / thumbDesireHeight;
			thumbHeight = h;
		} else {
			thumbWidth = thumbDesireWidth;
			thumbHeight = thumbDesireHeight;
		}
		int thumbTop = (h - thumbHeight) / 2;
		thumb.setBounds(0, thumbTop, thumbWidth, thumbTop + thumbHeight);
		thumbHalfWidth = thumbWidth / 2;
		backgroundOn.setBounds(0, 0, w, h);
		backgroundOff.setBounds(0, 0, w, h);
		thumbPos = fix(isChecked() ? w : 0);
		int markWidth = markOn.getIntrinsicWidth();
		int markHeight = markOn.getIntrinsicHeight();
		int markTop = (h - markHeight) / 2;
		markOn.setBounds(0, markTop, markWidth, markTop + markHeight);
		// The marks are centred in the free track beside the thumb: with w 100, a 40-pixel thumb
		// and a 10-pixel mark, markOnPosToThumb is 35, so a thumb at 79 has its left edge at 59
		// and markOn spans 24 to 34, near the middle of 0 to 59.
		int markInnerWidth = w - thumbDesireWidth;
		markOnPosToThumb = (markInnerWidth + markWidth) / 2;
		markWidth = markOff.getIntrinsicWidth();
		markHeight = markOff.getIntrinsicHeight();
		markTop = (h - markHeight) / 2;
		markOff.setBounds(0, markTop, markWidth, markTop + markHeight);
		markOffPosToThumb = thumbWidth + (markInnerWidth - markWidth) / 2;
	}
	@Override
	public void setChecked(boolean checked) {
		if (toggle) {
			super.setChecked(checked);
		}else{
			boolean change = checked != isChecked();
			super.setChecked(checked);
			if(change){
				// Direct changes jump the thumb to the matching end without animation; before
				// layout the width is 0, so onSizeChanged recomputes the position later.
				thumbPos = fix(isChecked() ? getWidth() : 0);
				postInvalidate();
			}
		}
	}
	@Override
	public void toggle() {
		// A toggle that arrives while an animation is running is ignored.
		if (thumbSliding) {
			return;
		}
		thumbSliding = true;
		int currPos = thumbPos;
		// The target is the opposite end: a checked switch slides to the left edge, an unchecked
		// one to the right; if the thumb is already there, the state flips at once.
		int endPos = fix(isChecked() ? 0 : getWidth());
		if (endPos != currPos) {
			scroller.startScroll(currPos, 0, endPos - currPos, 0);
			post(scrollRunnable);
		} else {
			performToggle();
		}
	}
	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Claims the switch's own drawables so that their invalidations redraw this view.
		return super.verifyDrawable(who) || who == thumb
				|| who == backgroundOn || who == backgroundOff
				|| who == markOn || who == markOff;
	}
}
