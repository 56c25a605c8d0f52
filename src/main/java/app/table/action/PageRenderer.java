package app.table.action;

import android.graphics.Canvas;

import emo.wp.text.view.LayoutRect;
import emo.i.i.layout.LayoutView;

/**
 * Draws document pages and ranges onto a graphics target.
 */
public interface PageRenderer {

    void setPaged(boolean paged);

    void setVisible(boolean visible);

    void drawPage(com.android.a.a.p graphics);

    long[] getPositions();

    void release();

    /**
     * The offsets and zoom factor place the range relative to its layout view.
     */
    void drawRange(com.android.a.a.p graphics, long start, long end, LayoutRect bounds,
                   LayoutView layoutView, float offsetX, float offsetY, float phaseZoom);

    LayoutRect[] getBounds();

    void setBackground(com.android.a.a.g color);

    void setDirty(boolean dirty);

    void clearPage();

    void setPageIndex(int pageIndex);

    void setRendering(boolean rendering);

    /**
     * Marks a position range for redraw; the flags set the dirty state, scrolling, and double-tap
     * handling.
     */
    void updateRange(boolean dirtyState, long start, long end, boolean scroll, boolean doubleTap);

    void updateBounds(boolean dirtyState, LayoutRect[] bounds, int pageIndex);

    void setPositions(long[] positions);

    void prepare();

    void flush();

    boolean hitTest(float x, float y, boolean dirty);

    void clearCache();

    int getCount();

    void markDirty(long[] positions);

    void invalidate();

    int measureRange(long start, long end);

    void paint(Canvas canvas);
}
