/*
 * Provides a horizontal slider whose value runs from min to max, built from a LineView track and a
 * ThumbView circle added as children. onMeasure sizes the group to the widest child plus one thumb
 * diameter and derives unit, the value covered by one pixel. The thumb's touch listener maps a
 * finger x to a value through unit and snaps it to the stepLength grid that starts at min. On
 * release it stores the value through setProgress and reports the old and new values to the
 * listener. setProgress runs the mapping backwards to place the thumb and track at the x for a
 * value.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SeekBarView extends ViewGroup {

	private Context context;
	private float progress;
	/**
	 * Value per pixel: (max - min) divided by the widest child's measured width. It stays 0 until
	 * the first onMeasure.
	 */
	private float unit;
	/**
	 * Snap interval used on release and for the hint; it must be positive for the snapping loops
	 * to end.
	 */
	private float stepLength;

	/**
	 * Measured width including the thumb diameter; the touch handler treats width - radius as the
	 * right end of the track.
	 */
	private int width;
	private int height;
	private float min;
	private float max;

	private ThumbView thumbView;
	private LineView lineView;

	private onProgressChangeListener progressChangeListener;

	public SeekBarView(Context context) {
		super(context);
		this.progress = 0;
		this.min = 0;
		this.max = 100;
		this.context = context;
		lineView = new LineView(context);
		thumbView = new ThumbView(context);
		addView(lineView);
		addView(thumbView);
		stepLength = 1;

		thumbView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Kept so that, on release, the listener receives the value from before this
				// gesture.
				float old_progress = progress;

				// Every action other than ACTION_UP only previews: the hint shows the snapped
				// value while the thumb and track follow the raw finger x, and nothing is
				// committed through setProgress or reported.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					if (event.getX() <= (width - thumbView.getRadius())) {
						// The thumb centre sits radius pixels in from the left edge. E.g. x 130,
						// radius 30, unit 0.5, min 10 gives 10 + (130 - 30) * 0.5 = 60.
						progress = min + (event.getX() - thumbView.getRadius())
								* unit;
						float tempPro = min;
						// Walks up from min in stepLength increments to the first step at or above
						// progress. stepLength must be greater than zero or this loop never ends.
						for (; tempPro < progress; tempPro += stepLength) {
							;
						}
						// Brackets progress between two neighbouring steps and keeps the nearer
						// one, with a tie going up. E.g. min 0, step 5, progress 12.4: the loop
						// stops at 15, so 10 and 15 with centre 12.5 give 10.
						float minPro = tempPro - stepLength;
						float maxPro = tempPro;
						float centerPro = (minPro + maxPro) / 2;

						if (progress >= centerPro) {
							thumbView.setHintText((int) maxPro + "");
						} else {
							thumbView.setHintText((int) minPro + "");
						}

						thumbView.setCurrentX((int) event.getX());
						thumbView.invalidate();

						lineView.setCurrentX((int) event.getX());
						lineView.invalidate();
					}
				} else {
					// On release only an x inside the track commits a value; a finger lifted past
					// either end reports min or max to the listener without calling setProgress.
					if (event.getX() >= thumbView.getRadius()
							&& event.getX() <= (width - thumbView.getRadius())) {
						progress = min + (event.getX() - thumbView.getRadius())
								* unit;
						float tempPro = min;
						for (; tempPro < progress; tempPro += stepLength) {
							;
						}

						float minPro = tempPro - stepLength;
						float maxPro = tempPro;
						float centerPro = (minPro + maxPro) / 2;
						if (progress >= centerPro) {
							// setProgress clamps the value and moves both views to the snapped
							// step, so the progress reported below is the snapped value.
							setProgress(maxPro);
							thumbView.setHintText((int) maxPro + "");
						} else {
							setProgress(minPro);
							thumbView.setHintText((int) minPro + "");
						}

						// Values are cast to int before reporting, so fractional steps arrive
						// truncated toward zero.
						if (progressChangeListener != null) {
							progressChangeListener.onUpdateProgress(
									(int) old_progress, (int) progress);
						}

					} else if (event.getX() < thumbView.getRadius()) {
						if (progressChangeListener != null) {
							progressChangeListener.onUpdateProgress(
									(int) old_progress, (int) min);
						}
					} else {
						if (progressChangeListener != null) {
							progressChangeListener.onUpdateProgress(
									(int) old_progress, (int) max);
						}
					}
				}
				return true;
			}
		});
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			// Each child gets the parent's own specs; ThumbView ignores them and reports its
			// diameter.
			view.measure(widthMeasureSpec, heightMeasureSpec);
			if (view.getMeasuredWidth() > maxWidth) {
				maxWidth = view.getMeasuredWidth();
			}
			if (view.getMeasuredHeight() > maxHeight) {
				maxHeight = view.getMeasuredHeight();
			}
		}

		// One diameter is added so the thumb centre can reach both track ends, radius pixels in
		// from each side.
		setMeasuredDimension(maxWidth + thumbView.getRadius() * 2, maxHeight);
		this.width = maxWidth + thumbView.getRadius() * 2;
		this.height = maxHeight;
		// E.g. min 0, max 100 and a widest child 400 pixels wide give 0.25 per pixel.
		unit = (max - min) / (float) maxWidth;
		// Re-places the thumb for the new unit, so a value set before measuring lands at the right
		// x.
		this.setProgress(this.progress);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Centres the shorter of track height and thumb diameter inside the taller. E.g. a track
		// 10 high and radius 30: the thumb spans 0 to 60 and the track sits at top 25.
		int maxHeight = lineView.getLineHeight();

		int thumHeight = thumbView.getRadius() * 2;

		if (maxHeight > thumHeight) {
			int top = (maxHeight - thumHeight) / 2;
			// The thumb view spans the whole width so its circle can be drawn at any currentX,
			// while the track starts radius pixels in.
			thumbView.layout(0, top, (thumbView.getRadius() * 2 + lineView.getLineWidth()), thumbView.getRadius() * 2
					+ top);

			lineView.layout(thumbView.getRadius(), 0, thumbView.getRadius()
					+ lineView.getLineWidth(), lineView.getLineHeight());
		} else {

			thumbView.layout(0, 0, thumbView.getRadius() * 2 + lineView.getLineWidth(),thumbView.getRadius() * 2);
			int top = (thumHeight - maxHeight) / 2;

			lineView.layout(thumbView.getRadius(), top, thumbView.getRadius()
					+ lineView.getLineWidth(), lineView.getLineHeight() + top);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public float getStepLength() {
		return stepLength;
	}

	public void setStepLength(float stepLength) {
		this.stepLength = stepLength;
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot read; the same holds
	 * for the other colour setters.
	 */
	public void setOnColor(String onColor) {
		this.lineView.getPaintOn().setColor(Color.parseColor(onColor));
	}

	public void setOffColor(String offColor) {
		this.lineView.getPaint().setColor(Color.parseColor(offColor));
	}

	public void setThumbColor(String thumbColor) {
		this.thumbView.getPaint().setColor(Color.parseColor(thumbColor));
	}

	public void setThumbBorderColor(String thumbBorderColor) {
		this.thumbView.getBorderPaint().setColor(
				Color.parseColor(thumbBorderColor));
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text. No relayout is requested
	 * here, so the new size applies at the next measure and layout pass.
	 */
	public void setThumbRadius(String radius) {
		this.thumbView.setRadius(Integer.parseInt(radius));
	}

	public void setLineHeight(String lineHeight) {
		this.lineView.setLineHeight(Integer.parseInt(lineHeight));
	}

	/**
	 * Clamps to [min, max], then computes x as (progress - min) / unit + radius, the inverse of the
	 * touch mapping.
	 */
	public void setProgress(float pro) {
		this.progress = pro;

		if (this.progress < min) {
			this.progress = min;
		}
		if (this.progress > max) {
			this.progress = max;
		}
		float currentX = (this.progress - min) / this.unit + thumbView.getRadius();
		thumbView.setCurrentX((int) currentX);
		thumbView.invalidate();

		// The hint shows the clamped value cast to int, e.g. 37.8 shows 37.
		this.thumbView.setHintText(((int) this.progress) + "");

		lineView.setCurrentX((int) currentX);
		lineView.invalidate();
	}

	public onProgressChangeListener getProgressChangeListener() {
		return progressChangeListener;
	}

	public void setProgressChangeListener(
			onProgressChangeListener progressChangeListener) {
		this.progressChangeListener = progressChangeListener;
	}

	/**
	 * Both values reach the callback already cast to int.
	 */
	public static interface onProgressChangeListener {
		void onUpdateProgress(int old_progress, int new_progress);
	}

	public LineView getLineView() {
		return lineView;
	}

	public void setLineView(LineView lineView) {
		this.lineView = lineView;
	}

	public ThumbView getThumbView() {
		return thumbView;
	}

	public void setThumbView(ThumbView thumbView) {
		this.thumbView = thumbView;
	}

	public void setHint(boolean isHint) {
		this.thumbView.setHint(isHint);
	}

	public boolean isHint() {
		return this.thumbView.isHint();
	}

	public void setHintSize(float size) {
		this.thumbView.getHintPaint().setTextSize(size);
	}

	public void setHintColor(String color) {
		this.thumbView.getHintPaint().setColor(Color.parseColor(color));
	}

}
