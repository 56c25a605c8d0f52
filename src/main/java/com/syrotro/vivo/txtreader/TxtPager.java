package com.syrotro.vivo.txtreader;

import android.graphics.Canvas;

/**
 * What PageSlideView pages through: the current page, drawing a page on a canvas, and whether
 * the current page is the first or the last.
 */
public interface TxtPager {

    int getBackgroundColor();

    int getCurrentPage();

    void setCurrentPage(int page);

    /** Draws page on the canvas; false when there is no such page. */
    boolean drawPageAt(int page, Canvas canvas);

    boolean isFirstPage();

    boolean isLastPage();

    /** Makes the reading position follow the current page. */
    void syncPosition();
}
