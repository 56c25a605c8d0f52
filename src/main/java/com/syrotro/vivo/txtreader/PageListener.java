/*
 * Callback contract through which the reader view reports page, layout and tap events, and asks
 * whether a given page may be opened.
 */
package com.syrotro.vivo.txtreader;

public interface PageListener {
	public enum ReaderEvent{
		PageChange, LayoutChange, Onclick_Center, Onclick_Left, Onclick_Right, CurrentPageChange
	}
	
	/** 
	 * 重命名 
	 * @param oldName 原名称
	 * @param newName 新名称
	 */
	void rename(String oldName, String newName);
	
	void onReaderEvent(ReaderEvent evt);

	void onPageSelected(int position);

	void onLayoutChanged();

	void onRefresh();
	
	boolean canGoToPage(int page);
}
