/*
 * A panel that answers "y" for its overflow property whatever was configured. Once the base widget
 * is built, it turns on nested scrolling so inner scrolling panels can hand scrolls along.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;

/**
 * 可嵌套滚动的面板（NestScrollView）：总是竖向滚动的面板（overflow 为 y），内层可再放滚动面板
 */
public class NativeNestScrollView extends NativePanel {

	public NativeNestScrollView(BaseActivity context) {
		super(context);
	}

	@Override
	public String getProperty(String propertyName) {
		// Only overflow is overridden; every other property name goes to the panel.
		if ("overflow".equals(propertyName)) {
			return "y";
		}
		return super.getProperty(propertyName);
	}

	@Override
	public void creatUi() {
		super.creatUi();
		getNativeWidget().setNestedScrollingEnabled(true);
	}
}
