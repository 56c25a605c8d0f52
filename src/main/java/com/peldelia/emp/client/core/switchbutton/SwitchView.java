/*
 * A toggle switch built from three stacked children: the grey off background, a green on
 * background and a thumb, added in that order so that the thumb is last and drawn on top.
 * updateView derives the thumb size from the off background and caches all sizes as ints for
 * layout and animation. Touches flip the state through changeStatus, which notifies the listener
 * and then animates the thumb; isAninFinish blocks further flips until the slide ends.
 * setSwitchStatus sets the state directly, with no animation and no listener call.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

@SuppressLint("ViewConstructor") 
public class SwitchView extends ViewGroup {
	// 开关滑块
	private ButtonView thumbView;
	// 开关背景图BgView
	private BgView offBackground;
	// 打开背景图BgView
	private BgView onBackground;


	/**
	 * X of the last ACTION_DOWN, the reference point for swipe and tap detection.
	 */
	private float x;
	private boolean open = false;
	private OnSwitchChangeListener switchChangeListener;
	/**
	 * Set by updateView from the children's float sizes, truncated to int; used by setSwitchStatus
	 * and both animations.
	 */
	private int thumbWidth;
	private int thumbHeight;
	private int bgWidth;
	private int bgHeight;
	// 判断动画是否播放完毕
	private boolean isAninFinish = true;
	/**
	 * When false, updateView squares off all three children and makes the thumb half the
	 * background width.
	 */
	private boolean isRounded = true;

	public SwitchView(Context context) {
		super(context);
		offBackground = new BgView(context);

		onBackground = new BgView(context);
		thumbView = new ButtonView(context);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setDither(true);
		paint.setAntiAlias(true);
		// Only the on background gets the green paint; the off background keeps BgView's default
		// grey.
		onBackground.setCurPaint(paint);
		onBackground.setVisibility(INVISIBLE);
		// Runs before addView so the thumb is sized from the default 60 by 30 background, giving a
		// 30 by 30 thumb.
		updateView();
		// Order matters: onLayout treats the last child as the thumb.
		addView(offBackground);
		addView(onBackground);
		addView(thumbView);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			// Every child first goes to the top-left corner at its measured size.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			// The last child is the thumb; when open it is shifted right to background width minus
			// thumb width, e.g. 60 - 30 = 30.
			if (i == childCount - 1) {
				if (open) {
					int left = (int) (offBackground.getBgWidth() - thumbView.getBtnWidth());
					view.layout(left, 0, left + view.getMeasuredWidth(), 
							view.getMeasuredHeight());
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			 View childAt = getChildAt(i);
			 // Children receive the parent's specs unchanged, but each one overrides them with its
			 // own fixed size.
			 childAt.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// The switch is always exactly the size of the off background.
		setMeasuredDimension((int) offBackground.getBgWidth(),(int) offBackground.getBgHeight());
	}

	private void updateView() {
		// A rounded thumb is a square whose side equals the background height.
		thumbView.setBtnWidth(offBackground.getBgHeight());
		thumbView.setBtnHeight(offBackground.getBgHeight());
		if (!isRounded) {
			onBackground.setRounded(false);
			offBackground.setRounded(false);
			thumbView.setRounded(false);
			thumbView.setBtnHeight(offBackground.getBgHeight());
			// A square-cornered thumb covers half the background, e.g. a 100 by 30 background
			// gives a 50 by 30 thumb.
			thumbView.setBtnWidth(offBackground.getBgWidth() / 2);
		}
		thumbWidth = (int) thumbView.getBtnWidth();
		thumbHeight = (int) thumbView.getBtnHeight();

		bgWidth = (int) offBackground.getBgWidth();
		bgHeight = (int) offBackground.getBgHeight();
	}

	/**
	 * 设置开关按钮状态
	 * 
	 * @param open
	 *            打开状态
	 */
	public void setSwitchStatus(boolean open) {
		// Places the thumb immediately with layout(); a later onLayout positions it again from the
		// open flag.
		this.open = open;
		if (open) {
			thumbView.layout(thumbWidth, 0, bgWidth, thumbHeight);
			onBackground.setVisibility(VISIBLE);
		} else {
			thumbView.layout(0, 0, thumbWidth, thumbHeight);
			onBackground.setVisibility(GONE);
			
		}
		thumbView.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remember where the touch began.
			x = event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			// A drag of more than 5 px right while off, or left while on, flips once; open then
			// matches the direction, so later moves in the same gesture do not flip it back.
			if (event.getX() - x > 5 && !open) {
				changeStatus();
			}
			if (event.getX() - x < -5 && open) {
				changeStatus();
			}
			break;

		case MotionEvent.ACTION_UP:
			// A release within 5 px of the start counts as a tap and toggles.
			if (Math.abs(event.getX() - x) < 5) {
					changeStatus();
			}
			break;
		}
		// Returning true claims the gesture so that the MOVE and UP events keep arriving.
		return true;
	}

	/**
	 * 改变一次开关状态
	 */
	private void changeStatus() {
		// Ignored while a slide is running; the flag is cleared here and set back only in
		// onAnimationEnd.
		if (isAninFinish) {
			open = !open;
			isAninFinish = false;
			if (switchChangeListener != null) {
				// The listener sees the new state before the animation starts.
				switchChangeListener.onSwitchChanged(open);
			}
			changeOpenStatusWithAnim(open);
		}
	}

	/**
	 * 用动画改变开关状态
	 * 
	 * @param open
	 *            打开状态
	 */
	private void changeOpenStatusWithAnim(final boolean open) {
		// Branches on the field this.open rather than the parameter; changeStatus passes the
		// field, so the two agree.
		if (this.open) {
			// 如果打开开关做动画
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE,
					bgWidth - thumbWidth,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, 0);

			((TranslateAnimation) animation).setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onBackground.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A view animation only shifts the drawing, so after clearing it the thumb is
					// laid out at its real end position.
					thumbView.clearAnimation();
					thumbView.layout(bgWidth - thumbWidth, 0, bgWidth,
							thumbHeight);
					isAninFinish = true;
					
				}
			});

			// The on background fades in from 10% alpha alongside the slide.
			AlphaAnimation onBackgroundAnimation = new AlphaAnimation(0.1F, 1F);
			onBackgroundAnimation.setDuration(300);
			onBackground.startAnimation(onBackgroundAnimation);
			thumbView.startAnimation(animation);

		} else {

			// Slides the thumb left by bgWidth - thumbWidth, from its open position back to zero.
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, thumbWidth
							- bgWidth,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			((TranslateAnimation) animation).setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					thumbView.clearAnimation();
					thumbView.layout(0, 0, thumbWidth, thumbHeight);
					// The on background is hidden only once the slide has ended.
					onBackground.setVisibility(INVISIBLE);
					isAninFinish = true;
				}
			});
			thumbView.startAnimation(animation);

			// The off background fades in while the on background fades out, both over 300 ms.
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1F, 1F);
			alphaAnimation1.setDuration(300);
			offBackground.startAnimation(alphaAnimation1);
			AlphaAnimation alphaAnimation2 = new AlphaAnimation(1F, 0F);
			alphaAnimation2.setDuration(300);
			onBackground.startAnimation(alphaAnimation2);
			onBackground.invalidate();
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return super.generateLayoutParams(attrs);
	}

	private void init(){
		
	}
	
	/**
	 * Receives the new state each time a touch toggles the switch; setSwitchStatus does not call
	 * it.
	 */
	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean open);
	}

	public OnSwitchChangeListener getSwitchChangeListener() {
		return switchChangeListener;
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener l) {
		this.switchChangeListener = l;
	}

	public ButtonView getThumbView() {
		return thumbView;
	}

	/**
	 * Replaces only the field; the child added in the constructor stays in the view tree.
	 */
	public void setThumbView(ButtonView thumbView) {
		this.thumbView = thumbView;
	}
	

	public BgView getOffBackground() {
		return offBackground;
	}

	public void setOffBackground(BgView offBackground) {
		this.offBackground = offBackground;
	}

	public boolean isRounded() {
		return isRounded;
	}

	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
		// Recomputes the thumb size and the cached int sizes from the current backgrounds.
		updateView();
	}

	public BgView getOnBackground() {
		return onBackground;
	}

	public void setOnBackground(BgView onBackground) {
		this.onBackground = onBackground;
	}

	public int getBgWidth() {
		return bgWidth;
	}

	public void setBgWidth(int bgWidth) {
		this.bgWidth = bgWidth;
		// Pushes the width to both backgrounds, then updateView reads it back from the off
		// background into the cached fields.
		offBackground.setBgWidth(bgWidth);
		onBackground.setBgWidth(bgWidth);
		updateView();
	}

	public int getBgHeight() {
		return bgHeight;
	}

	public void setBgHeight(int bgHeight) {
		this.bgHeight = bgHeight;
		offBackground.setBgHeight(bgHeight);
		onBackground.setBgHeight(bgHeight);
		updateView();
	}
}
