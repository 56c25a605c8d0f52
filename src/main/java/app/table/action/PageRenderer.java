package app.table.action;

import android.graphics.Canvas;

import emo.i.i.layout.ViewBounds;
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
    void drawRange(com.android.a.a.p graphics, long start, long end, ViewBounds bounds,
                   LayoutView layoutView, float offsetX, float offsetY, float phaseZoom);

    ViewBounds[] getBounds();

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

    void updateBounds(boolean dirtyState, ViewBounds[] bounds, int pageIndex);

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

    // ---- The selection highlight under the names the text component uses.

    /** Highlights start..end (updateRange). */
    default void changeHighlight(boolean dirtyState, long start, long end, boolean scroll, boolean doubleTap) {
        updateRange(dirtyState, start, end, scroll, doubleTap);
    }

    /** The highlighted positions (getPositions). */
    default long[] getHighlights() {
        return getPositions();
    }

    default long[] getHighlightRange() {
        return getPositions();
    }

    default void setHighlights(long[] positions) {
        setPositions(positions);
    }

    default void setRanges(long[] positions) {
        setPositions(positions);
    }

    /** Drops every highlight (clearPage). */
    default void removeAllHighlights() {
        clearPage();
    }

    default void clearRanges() {
        clearPage();
    }

    default void removeMultiSelection() {
        clearPage();
    }

    /** Drops the cached highlight geometry (clearCache). */
    default void resetHighlights() {
        clearCache();
    }

    default void setResetting(boolean resetting) {
        setRendering(!resetting);
    }

    default void setSelecting(boolean selecting) {
        setDirty(selecting);
    }

    /** The bounds of the active range on a page (updateBounds). */
    default void setActiveRange(boolean dirtyState, ViewBounds[] bounds, int pageIndex) {
        updateBounds(dirtyState, bounds, pageIndex);
    }

    /** Number of highlighted ranges, or -1 when none (getCount). */
    default int getActiveIndex() {
        int count = getCount();
        return count > 0 ? count - 1 : -1;
    }

    /** Whether x, y is on a selection handle (hitTest). */
    default boolean containsHandle(float x, float y, boolean force) {
        return hitTest(x, y, force);
    }
}
