/*
 * A vertical page in the paging container that keeps its page file and a loaded flag. A caller can
 * load the file on first display and then mark it with setLoaded; nothing here changes the flag.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 翻页容器中的一页：记下页面文件，第一次显示时才加载
 */
public class ViewPageLayout extends LinearLayout {

	/** 页面文件（应用内路径） */
	public String file;
	private boolean loaded = false;

	public ViewPageLayout(Context context, String file) {
		super(context);
		this.file = file;
		setOrientation(VERTICAL);
	}

	public String getFile() {
		return file;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
