/*
 * Supplies a ListView as the refreshable content and tells the base when it is scrolled fully to
 * the top or bottom, so a drag there becomes a pull.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉（上拉）刷新的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// An empty list counts as both top and bottom, so either pull works on it.
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// At the top when item 0 is visible and its view is not scrolled above the top padding.
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == count - 1
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
