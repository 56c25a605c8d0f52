/*
 * Provides the header shown when the list is pulled down. Its own layout height is the visible
 * height, which the constructor sets to 0 and the setter clamps so it never goes below 0.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表下拉时露出的头部：可见高度随下拉距离变化
 */
public class ListHeaderView extends LinearLayout {

	private final TextView hint;

	public ListHeaderView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		hint = new TextView(context);
		hint.setText("下拉刷新");
		addView(hint);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setVisiableHeight(int height) {
		// The cast expects LinearLayout params, which the constructor sets.
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.height = Math.max(0, height);
		setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns 0 when no params are set. A negative height such as MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2) also reads as 0.
		return getLayoutParams() == null ? 0 : Math.max(0, getLayoutParams().height);
	}

	public void setHint(CharSequence text) {
		hint.setText(text);
	}
}
