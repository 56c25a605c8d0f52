package com.peldelia.emp.client.core.nativeui.refresh;

/**
 * header刷新状态
 *
 */
public enum State {
	/**
	 * 重置状态
	 */
	RESET,

	/**
	 * 下拉状态
	 */
	PULL,

	/**
	 * 正在刷新状态
	 */
	LOADING,

	/**
	 * 刷新结束状态
	 */
	COMPLETE
}
