package com.syrotro.txtreader;

import android.graphics.RectF;

/**
 * Callbacks from the text view to its host for scrolling, page and selection events.
 */
public interface TxtEventListener {

    /**
     * 当小页码消失后的回调事件
     */
    void onPageNumberDismiss();

    /**
     * 滑动时，更改文档外view的位置
     * @param dy 滑动距离
     */
    void onScrolling(int dy);

    /**
     * 得到fling事件
     */
    void onFling(float dx, float dy);

    /**
     * 根据fast scroll更新文档外view的位置
     * @param dx x 距离
     * @param dy y 距离
     * @param percent 当前文档位置所占百分比
     */
    void onFastScrolling(float dx, float dy, float percent);

    /**
     * 当拖动出现小页码时，更新文档外view的位置
     */
    boolean onDragging(int dy);

    /**
     * 当拖动结束，更新文档外view的位置
     */
    void onDraggingEnd();

    /**
     * 当页码加载结束时
     */
    void onViewPageLoadFinished();

    /**
     * 获取编辑框距离顶部的margin
     */
    int getTurnViewMarginTop();

    /**
     * 获取已编辑文档外的translationY
     */
    float getTitleTranslationY();

    /**
     * 准备显示软键盘
     * @param runnable
     */
    void prepareShowSoftInput(Runnable runnable);

    /**
     * Kinds of event passed to onCallback.
     */
    enum CallbackType {
        /**
         * 切换文档
         */
        PageChange,
        /**
         * 内容修改
         */
        ContentChange,
        /**
         * 布局修改(缩放)
         */
        LayoutChange,
        /**
         * 文档点击中间位置的回调
         */
        Onclick_Center,
        /**
         * 文档点击左边位置的回调
         */
        Onclick_Left,
        /**
         * 文档点击右边位置的回调
         */
        Onclick_Right,
        /**
         * 文档显示当前页面修改
         */
        CurrentPageChange,
        /**
         * Asks the host to refresh toolbar state.
         */
        UpdateToolBarStatus,
    }

    /**
     * 当文档需要响应回调
     */
    void onCallback(CallbackType type);

    /**
     * 当显示布局加载完毕
     */
    void onDocumentLayoutInitialized();

    /**
     * 返回文字块点击出现的锚的位置矩形信息
     */
    void showCursorClickDialog(RectF rect);

    /**
     *  显示弹出提示信息。
     */
    void showToastMessage(String msg);

    /**
     * 当点击屏幕出现高亮时，显示锚
     */
    void onShowSelectedAnchor();

    /**
     * 显示水纹锚框
     */
    void showTextSelectedDialog(TextSelectedInfo info);

    /**
     * 当水纹锚框dismiss时的响应
     */
    void dismissTextSelectedDialog();

}
