/*
 * A panel that slides in from the left. After creation it is moved one width off screen. open and
 * close animate its horizontal translation over 250 ms, and the opened flag records the last
 * requested state.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;

/**
 * 侧滑菜单（NativeSideMenu）：内容同面板，初始收在左侧屏幕外，open/close 滑入滑出
 */
public class NativeSideMenu extends NativePanel {

	private static final int DURATION = 250;
	private boolean opened = false;

	public NativeSideMenu(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		super.creatUi();
		final View menu = getNativeWidget();
		// Posted so the width is known after layout; before layout getWidth is 0 and the menu
		// would not move. Checking opened skips hiding it if open ran first.
		menu.post(new Runnable() {
			@Override
			public void run() {
				if (!opened) {
					menu.setTranslationX(-menu.getWidth());
				}
			}
		});
	}

	public void open() {
		opened = true;
		getNativeWidget().animate().translationX(0).setDuration(DURATION).start();
	}

	public void close() {
		opened = false;
		View menu = getNativeWidget();
		menu.animate().translationX(-menu.getWidth()).setDuration(DURATION).start();
	}

	public void toggle() {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	/**
	 * Returns "true" or "false" as a string, not a boolean.
	 */
	public String isOpened() {
		return String.valueOf(opened);
	}
}
