/*
 * Draws a small red rounded label with white 10sp text that sits on the top-right corner of a
 * target view. It starts hidden. The first show call wraps the target in a new FrameLayout, if the
 * badge has no parent and the target sits in a ViewGroup. The frame holds both views and takes the
 * target's old index and params. Later calls only change visibility.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.pub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标视图右上角的红底白字小标记（show 时把目标包进一个 FrameLayout）
 */
public class BadgeView extends TextView {

	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// 4dp in pixels; at density 2 this gives 8 px side padding and a 16 px corner radius.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(pad * 2);
		setBackground(bg);
		setVisibility(GONE);
	}

	public void show() {
		// If the target has no ViewGroup parent, nothing is wrapped. The badge is then marked
		// visible but stays unattached, so it is not drawn.
		if (getParent() == null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			frame.addView(target, new FrameLayout.LayoutParams(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width,
					lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			// The frame gets the target's original params so it fills the same slot. The target
			// itself gets new FrameLayout params with the same width and height.
			parent.addView(frame, index, lp);
		}
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public View getTarget() {
		return target;
	}
}
