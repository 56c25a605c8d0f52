/*
 * Provides the footer shown when the list is pulled up: a centered hint label inside an inner
 * layout, whose bottom margin stands for how far the footer is revealed. Both the setter and the
 * getter work on that inner layout's params, so a caller reads back the clamped value it set.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表上拉时露出的底部：露出的高度记为下边距
 */
public class ListFooterView extends LinearLayout {

	private final TextView hint;
	private final LinearLayout content;

	public ListFooterView(Context context) {
		super(context);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		hint = new TextView(context);
		hint.setText("上拉加载更多");
		content.addView(hint);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Negative heights are stored as 0, so getBottomMargin never returns less than 0; for
		// example -20 is stored as 0.
		lp.bottomMargin = Math.max(0, height);
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	public void setHint(CharSequence text) {
		hint.setText(text);
	}
}
