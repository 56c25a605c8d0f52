/*
 * A ViewPager whose swipe paging can be switched off. While enableScroll is false it neither
 * intercepts nor handles touches, so pages change only from code. It also holds the
 * NativeViewPager model that owns it.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager（关闭后只能由程序翻页）
 */
public class MyViewPager extends ViewPager {

	private boolean enableScroll = true;
	private NativeViewPager nv;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	public void setEnableScroll(Boolean enableScroll) {
		// A null Boolean counts as enabled.
		this.enableScroll = enableScroll == null || enableScroll;
	}

	public boolean isEnableScroll() {
		return enableScroll;
	}

	/** 所属的页面模型 */
	public void setNv(NativeViewPager nv) {
		this.nv = nv;
	}

	public NativeViewPager getNv() {
		return nv;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, the superclass never sees the event and the touch is left to other
		// views.
		return enableScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableScroll && super.onTouchEvent(ev);
	}
}
