package com.peldelia.emp.client.core.nativeui.refresh;

/**
 * 下拉刷新header接口
 */
public interface RefreshHeader {

	/**
	 * 重置，下拉距离为0时会调用此方法
	 */
	void reset();
	
	/**
	 * 下拉距离非0且小于refreshDistance时调用
	 * 参照“拉”
	 */
	void pull();
	
	/**
	 * 下拉距离大于refreshDistance时调用
	 * 或者主动调用View.startRefresh()时调用
	 * 参照"正在刷新"
	 */
	void refreshing();

	/**
	 * 刷新结束时调用
	 */
	void complete();
	
	/**
	 * 手指触摸位置改变时调用，可以根据currentPos实时视情况加动画<br>
	 * @param currentPos 当前下拉距离
	 * @param lastPos 上一瞬间下拉距离
	 * @param refreshPos 触发刷新的下拉距离
	 * @param isTouch 当前下拉位置是否由手指触摸产生
	 * @param state 当前刷新状态
	 */
	void onPositionChange(float currentPos, float lastPos, float refreshPos, boolean isTouch, State state);
}
