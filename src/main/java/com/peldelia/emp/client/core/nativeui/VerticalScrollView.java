/*
 * A ScrollView that keeps the model id it was created for and can turn edge over-scroll effects on
 * or off. It scrolls to a Y position either at once or animated over a duration. Of the IMoveable
 * methods, horizontal moves are ignored and moveTo uses only toY.
 */
package com.peldelia.emp.client.core.nativeui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ScrollView;

/**
 * 竖向滚动的容器（overflow 为 y 的面板）：可按时长滚动到指定位置，可关闭边缘回弹效果
 */
public class VerticalScrollView extends ScrollView implements IMoveable {

	private final String modelId;

	public VerticalScrollView(Context context, String modelId) {
		super(context);
		this.modelId = modelId;
	}

	public String getModelId() {
		return modelId;
	}

	/** 为假时滚到边缘不再回弹 */
	public void setEnableBounces(boolean enable) {
		setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	/** 用 duration 毫秒滚动到 y（0 为立即） */
	public void scrollToY(int y, int duration) {
		if (duration <= 0) {
			// A duration of 0 or less jumps at once and keeps the current X.
			scrollTo(getScrollX(), y);
		} else {
			// ScrollView clamps scrollTo to its content, so an animation aimed past the end stops
			// at the bottom.
			ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(duration).start();
		}
	}

	@Override
	public void moveTo(int toX, int toY, int duration) {
		scrollToY(toY, duration);
	}

	@Override
	public void moveToX(int toX, int duration) {
		// 只能竖向滚动
	}

	@Override
	public void moveToY(int toY, int duration) {
		scrollToY(toY, duration);
	}
}
