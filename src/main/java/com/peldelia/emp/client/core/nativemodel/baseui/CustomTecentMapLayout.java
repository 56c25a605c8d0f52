/*
 * Keeps a parent scroll container from taking over drags inside an embedded map. On each touch
 * event other than ACTION_UP it asks the parent not to intercept. On ACTION_UP it gives
 * interception back to the parent, but only when there is a nested-scrolling parent. Because it
 * returns false, the layout never intercepts, so its children receive every event.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 腾讯地图嵌套scrollview 控制
 */
public class CustomTecentMapLayout extends LinearLayout {

    public CustomTecentMapLayout(Context context) {
        super(context);
    }

    @Override
    @TargetApi(21)
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (hasNestedScrollingParent()) {
                // 手指抬起后允许父类拦截，否则父类的滚动事件将无法再次触发
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }else {
            // 禁止父类拦截，由地图处理滑动
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
