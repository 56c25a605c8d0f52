/*
 * An activity that holds one empty frame and rebuilds its template layout on each resume, tearing
 * it down on each pause; currTab carries the selected tab across that cycle.
 */
package com.syrotro.ui.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

public class TemplateActivity extends Activity {
	private FrameLayout container;
	private TemplateFrameStartLayout templateView;
	private int currTab = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new FrameLayout(this);
		setContentView(container);
	}

	protected void onPause() {
		super.onPause();
		// The tab is saved before the layout is dropped, so the next onResume can rebuild the same
		// tab.
		currTab = templateView.getCurrTab();
		container.removeAllViews();
		templateView.removeAllViews();
		templateView = null;
	}

	protected void onResume() {
		super.onResume();
		templateView = new TemplateFrameStartLayout(this, currTab);
		// The two -1 values equal MATCH_PARENT for width and height.
		container.addView(templateView, -1, -1);
	}

}
