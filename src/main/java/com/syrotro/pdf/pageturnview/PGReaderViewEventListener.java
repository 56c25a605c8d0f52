package com.syrotro.pdf.pageturnview;

import android.view.MotionEvent;

/**
 * Told of taps and flings on a page while pages are turned one at a time: direction is 0 for a
 * plain tap, 1 to go to the next page, -1 to go to the previous one.
 */
public interface PGReaderViewEventListener {

    void onPGReaderViewSingleTapConfirmed(MotionEvent e, int direction);
}
