package emo.wp.layout;

import emo.i.i.layout.ViewBounds;

/**
 * The bounds object that modelToView fills for a position. It comes from the ViewBounds pool, so
 * the caller hands it back with recycle() once it is done with it.
 */
public final class PositionHint {

    private PositionHint() {
    }

    /** An unused ViewBounds from the pool (ViewBounds.obtain). */
    public static ViewBounds get() {
        return ViewBounds.obtain();
    }
}
