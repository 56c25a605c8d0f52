/*
 * Switches between a loading view it owns and a content view it only refers to.
 * setCustomLoadingView adds the loading view as a hidden full-size child and removes any previous
 * one. loading() and success() swap visibility, skipping whichever view is unset. The content view
 * is never added here, so it can live anywhere in the hierarchy.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 加载占位：loading 时显示加载视图、隐藏绑定的内容视图，success 时反过来
 */
public class HHEmptyView extends FrameLayout {

	private View contentView;
	private View loadingView;

	public HHEmptyView(Context context) {
		super(context);
	}

	public HHEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加载完成后显示的内容视图 */
	public void bindView(View content) {
		contentView = content;
	}

	public void setCustomLoadingView(View view) {
		if (loadingView != null) {
			removeView(loadingView);
		}
		loadingView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stays hidden until loading() is called.
		view.setVisibility(GONE);
	}

	public void loading() {
		if (loadingView != null) {
			loadingView.setVisibility(VISIBLE);
		}
		if (contentView != null) {
			contentView.setVisibility(GONE);
		}
	}

	public void success() {
		if (loadingView != null) {
			loadingView.setVisibility(GONE);
		}
		if (contentView != null) {
			contentView.setVisibility(VISIBLE);
		}
	}
}
