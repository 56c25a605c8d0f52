package com.peldelia.emp.client.core.pulltorefresh.library.internal;

import android.view.View;

/**
 * The actual view class (AdapterView or ScrollView) will implement this and our
 * Proxy object will call them.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls upto AdapterView.setEmptyView()
	 * 
	 * @param emptyView - View to set as Empty View
	 */
	void setEmptyView(View emptyView);

	/**
	 * Should call PullToRefreshBase.setEmptyView() which will then
	 * call through to setEmptyView()
	 * 
	 * @param newEmptyView - View to set as Empty View
	 */
	void setEmptyViewInternal(View newEmptyView);
}
