/*
 * Callback for color list taps, passing row position and list code.
 */
package com.syrotro.ui.popwindow.padpro;

/**
 * 颜色筛选列表条目点击监听
 */
public interface OnFilterRecyclerViewItemClickListener {

    void OnViewItemClick(int selPos, int selColor);

}
