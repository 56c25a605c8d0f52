/*
 * Refreshes toolbar state for an OWord: updateAllStatus and updateDynamicStatus both lead to
 * updateToolbar, which reads page, ink-mark, zoom and eraser state from the OWord. Dispose clears
 * that reference, so updates must not be called after it.
 */
package emo.ofd.control;

import app.doors.DoorsDocument;

/**
 * 
 *
 *更新状态栏、工具栏数据
 */
public class OStatusManager {
	/**
	 * oWord
	 */
	private OWord oWord;
	/**
	 * binder
	 */
	private DoorsDocument iBinder;
	
	/**
	 * 构造函数
	 */
	public OStatusManager(OWord oWord) {
		this.oWord = oWord;
		this.iBinder = oWord.getBinder();
	}
	/**
	 * 更新工具栏
	 */
	private void updateToolbar() {
		//当前页号
		OUtilities.getCurrentPageIndex(oWord);

		//页数
		oWord.getPageCount();

		
		oWord.isInkMark();
		
		oWord.getZoomHandler().getZoomData().getType();

		float zoom = oWord.getZoom();
		// A zoom of 0.756 gives 75.6 + 0.5, truncated to 76, hence "76%".
		Integer.toString((int) ((zoom) * 100 + 0.5)).concat("%");
		
		oWord.getMarkRubberMode();
		

	}
	/**
	 * 释放
	 */
	public void dispose() {
		oWord = null;
	}
	/**
	 * 关闭
	 */
	public void close() {

	}
	/**
	 * 更新所有状态
	 */
	public void updateAllStatus() {
		
		updateDynamicStatus();
	}
	/**
	 * 更新动态状态
	 */
	public void updateDynamicStatus() {
		updateToolbar();
	}
	

}
