/*
 * Wraps a content view between a header and a footer refresh area, both kept at height 0 until a
 * drag. onInterceptTouchEvent watches each gesture and takes it over once the finger moves toward
 * an edge the mode allows and the subclass reports the content scrolled to that edge. onTouchEvent
 * then sizes that area to half the finger travel. Releasing past the threshold keeps the area open
 * and calls the listener, and no new drag starts until onRefreshComplete is called.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉（或上拉）刷新的容器：刷新区在内容视图之上（或之下），拖过阈值松手即刷新，
 * 刷新结束调用 onRefreshComplete 收起
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The allowed pull edges; BOTH permits either edge, and DISABLED makes onInterceptTouchEvent
	 * never take a gesture.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 刷新区：图标与文字 */
	class LoadingLayout extends LinearLayout implements ILoadingLayout {
		final ImageView image;
		final TextView label;
		final TextView subLabel;
		/**
		 * Default texts; setPull switches the label among these three according to drag height and
		 * refreshing state.
		 */
		CharSequence pullLabel = "下拉刷新";
		CharSequence releaseLabel = "松开刷新";
		CharSequence refreshingLabel = "正在刷新...";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			image = new ImageView(context);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			label = new TextView(context);
			subLabel = new TextView(context);
			subLabel.setVisibility(GONE);
			texts.addView(label);
			texts.addView(subLabel);
			addView(image);
			addView(texts);
			label.setText(pullLabel);
		}

		@Override
		public void setImageShowOrHide(Boolean bl) {
			image.setVisibility(bl ? VISIBLE : GONE);
		}

		@Override
		public void setLabelShowOrHide(Boolean bl) {
			label.setVisibility(bl ? VISIBLE : GONE);
		}

		@Override
		public void setTextTypeface(Typeface typeface) {
			label.setTypeface(typeface);
			subLabel.setTypeface(typeface);
		}

		@Override
		public void setReleaseLabel(CharSequence l) {
			releaseLabel = l;
		}

		@Override
		public void setPullLabel(CharSequence l) {
			// Unlike the release and refreshing setters, this also updates the visible text at
			// once, even while the label shows another state.
			pullLabel = l;
			label.setText(l);
		}

		@Override
		public void setRefreshingLabel(CharSequence l) {
			refreshingLabel = l;
		}

		@Override
		public void setLoadingDrawable(Drawable d) {
			image.setImageDrawable(d);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence l) {
			subLabel.setText(l);
			// Null or empty text hides the sub label instead of leaving a blank line.
			subLabel.setVisibility(l == null || l.length() == 0 ? GONE : VISIBLE);
		}
	}

	/** 同时设置头尾两个刷新区 */
	class LoadingLayoutProxy implements ILoadingLayout {
		/**
		 * Forwards every call to the enclosing view's header and footer, so one call styles both
		 * areas; the proxy holds no state of its own.
		 */
		@Override
		public void setImageShowOrHide(Boolean bl) {
			header.setImageShowOrHide(bl);
			footer.setImageShowOrHide(bl);
		}

		@Override
		public void setLabelShowOrHide(Boolean bl) {
			header.setLabelShowOrHide(bl);
			footer.setLabelShowOrHide(bl);
		}

		@Override
		public void setTextTypeface(Typeface t) {
			header.setTextTypeface(t);
			footer.setTextTypeface(t);
		}

		@Override
		public void setReleaseLabel(CharSequence l) {
			header.setReleaseLabel(l);
			footer.setReleaseLabel(l);
		}

		@Override
		public void setPullLabel(CharSequence l) {
			header.setPullLabel(l);
			footer.setPullLabel(l);
		}

		@Override
		public void setRefreshingLabel(CharSequence l) {
			header.setRefreshingLabel(l);
			footer.setRefreshingLabel(l);
		}

		@Override
		public void setLoadingDrawable(Drawable d) {
			header.setLoadingDrawable(d);
			footer.setLoadingDrawable(d);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence l) {
			header.setLastUpdatedLabel(l);
			footer.setLastUpdatedLabel(l);
		}
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	/**
	 * Pull height in pixels at which releasing starts a refresh: 60 dp scaled by density, e.g. 120
	 * px at density 2.0.
	 */
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * Which edge the current or last drag came from; onTouchEvent uses it to pick header or
	 * footer.
	 */
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	/**
	 * Y of the ACTION_DOWN that began the gesture; pull distances are measured from here, so the
	 * initial slop counts too.
	 */
	private float downY;
	private boolean dragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		// Called from the base constructor, so a subclass implementation runs before the
		// subclass's own field initializers and must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0; the content's weight of 1 gives it all remaining
		// height.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已滚到最上面 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已滚到最下面 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	/**
	 * Clamps negative heights to 0 and relabels: refreshing wins, then the release text once
	 * height reaches threshold, else the pull text. With threshold 120, height 75 shows the pull
	 * text and 130 the release text.
	 */
	private void setPull(LoadingLayout layout, int height) {
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		lp.height = Math.max(0, height);
		layout.setLayoutParams(lp);
		layout.label.setText(refreshing ? layout.refreshingLabel
				: height >= threshold ? layout.releaseLabel : layout.pullLabel);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh is open no gesture is taken, so the content scrolls normally until
		// onRefreshComplete clears the flag.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// More than 10 pixels downward starts a pull from the top, more than 10 upward a pull
			// from the bottom; each also needs the mode to permit that edge and the subclass to
			// report the content at it.
			if (dy > 10 && mode.permitsPullFromStart() && isReadyForPullStart()) {
				currentMode = Mode.PULL_FROM_START;
				dragging = true;
			} else if (dy < -10 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				currentMode = Mode.PULL_FROM_END;
				dragging = true;
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		// Half the finger travel, so the area grows at half speed: moving 250 px gives a pull of
		// 125.
		int pull = (int) Math.abs(ev.getY() - downY) / 2;
		LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? header : footer;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				setPull(layout, pull);
				return true;
			case MotionEvent.ACTION_UP:
			// A cancel is handled like a release, so a cancelled gesture past the threshold also
			// starts a refresh.
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (pull >= threshold) {
					// Set before setPull so the area shows the refreshing text, and before the
					// listener so it sees isRefreshing true; the listener runs inside this touch
					// event.
					refreshing = true;
					setPull(layout, threshold);
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else {
					setPull(layout, 0);
				}
				return true;
			default:
				return true;
		}
	}

	/** 刷新结束，收起刷新区 */
	public final void onRefreshComplete() {
		// Cleared first so setPull restores the pull text; both areas collapse, whichever edge was
		// pulled.
		refreshing = false;
		setPull(header, 0);
		setPull(footer, 0);
	}
}
