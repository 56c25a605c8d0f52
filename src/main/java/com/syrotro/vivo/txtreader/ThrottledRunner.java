/*
 * Coalesces repeated schedule calls into a single run of action on the view's queue. The pending
 * flag drops calls while a run is already queued. It is cleared just before action runs, so a
 * schedule made from inside action queues another run. On API 16 and above the run waits for the
 * next animation frame; on older versions it is simply posted.
 */
package com.syrotro.vivo.txtreader;

import android.os.Build;
import android.view.View;

public class ThrottledRunner {
    protected final View view;
    protected final Runnable action;
    protected boolean pending;

    public ThrottledRunner(View view, Runnable action) {
        this.view = view;
        this.action = action;
        pending = false;
    }

    public void schedule() {
        if (!pending) {
            pending = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// If Android version is at least 4.1
                view.postOnAnimation(new Runnable() {// Run on the next animation frame
                    @Override
                    public void run() {
                        pending = false;
                        action.run();
                    }
                });
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        pending = false;
                        action.run();
                    }
                });
            }
        }
    }
}
