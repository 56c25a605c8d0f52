/*
 * Hosts the template picker in an untitled frame, rebuilding it on every resume and discarding it
 * on pause. The selected tab survives only in currTab, copied out in onPause and handed to the new
 * layout in onResume.
 */
package com.syrotro.ui.launchui.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

public class TemplateActivity extends Activity {

    private FrameLayout container;
    private TemplateFrameStartLayout templateView;
    private int currTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(this);
        setContentView(container);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read before the view is dropped; onPause assumes onResume already created templateView.
        currTab = templateView.getCurrTab();
        container.removeAllViews();
        templateView.removeAllViews();
        templateView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        templateView = new TemplateFrameStartLayout(this, currTab);
        container.addView(templateView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

}
