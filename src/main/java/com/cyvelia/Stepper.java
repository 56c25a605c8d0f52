package com.cyvelia;

import android.view.View;

/**
 * Runs a step of a document view's scrolling on the next animation frame. Prodding again before
 * the frame comes adds no second step.
 */
public class Stepper {

    private final View view;
    private final Runnable step;
    private boolean pending;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            pending = false;
            step.run();
        }
    };

    public Stepper(View view, Runnable step) {
        this.view = view;
        this.step = step;
    }

    public void prod() {
        if (!pending) {
            pending = true;
            view.postOnAnimation(frame);
        }
    }
}
