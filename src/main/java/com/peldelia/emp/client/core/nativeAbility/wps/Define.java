package com.peldelia.emp.client.core.nativeAbility.wps;

/**
 * 列表视图的全局开关
 */
public class Define {

	/** 为真时列表使用新的下拉刷新控件 */
	public static boolean isNewListViewFresh = false;
}
