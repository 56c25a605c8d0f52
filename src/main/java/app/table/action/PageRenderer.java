/*
 * Paints and tracks the highlighted text ranges of a page. Ranges are kept as long arrays of
 * positions and their on-screen rectangles as ViewBounds arrays, and painting goes either to a
 * graphics object or to an Android Canvas. The later groups are default methods that only forward
 * to the abstract members under other callers' names, so an implementation supplies only the
 * abstract methods. Several forwarders invert their flag: setResetting(true) turns rendering off,
 * and setRepaintEnabled(false) or setNeedPaint(false) pauses the highlighter. getBlockStart reads
 * the range array as a count followed by start and end pairs.
 */
package app.table.action;

import android.graphics.Canvas;

import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.LayoutView;

public interface PageRenderer {

    void setPaged(boolean paged);

    void setVisible(boolean visible);

    void drawPage(com.android.a.a.p graphics);

    long[] getPositions();

    void release();

    /**
     * The range start..end is drawn into the given bounds, using the layout view, the x and y
     * offsets and a zoom factor.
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
     * Positions are given as a start and end pair here, while setPositions and markDirty take
     * whole arrays.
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

    default void setRanges(long[] positions) {
        // Forwards to setPositions, so an implementation writes the range store only once.
        setPositions(positions);
    }

    default void setResetting(boolean resetting) {
        // Inverted flag: resetting true calls setRendering(false), and resetting false turns
        // rendering back on.
        setRendering(!resetting);
    }

    // ---- The selection highlighter of a word (app.wp.control.SelectionHighlighter).
    int findRangeIndex(long startOffset, long endOffset);
    void init();
    void removeRangeAt(int index);
    void setHighlightColor(com.android.a.a.g c);
    void paintRects(com.android.a.a.p g);
    void paintRange(com.android.a.a.p g, long start, long end, ViewBounds p0, LayoutView v, float xLoc,
                    float yLoc, float zoom);
    void setEnabled(boolean e);
    void setSelectionRange(boolean p, long start, long end, boolean isLowToHigh, boolean isCaret);
    void setRects(boolean p, ViewBounds[] rects, int index);
    void replaceRanges(long[] rngs);
    boolean touchesHandle(float x, float y, boolean force);
    void setShowHandles(boolean show);
    void clearSelection();
    void setHandleInside(boolean inside);
    void clearSelectionState();
    void setPaused(boolean p);
    long[] getRanges();
    ViewBounds[] getSelectionRects();
    int getSelectionIndex();
    void resetOffsets();
    void dispose();

    // ---- The same under the names other callers use.
    default void clear() {
        // clear, clearMark, clearHighlight and hide all end in clearSelection.
        clearSelection();
    }
    default void clearMark() {
        clearSelection();
    }
    default void clearHighlight() {
        clearSelection();
    }
    default void hide() {
        clearSelection();
    }
    default void clearHighlights() {
        // Unlike the four names above, this one goes to clearSelectionState rather than
        // clearSelection.
        clearSelectionState();
    }
    default void setActive(boolean active) {
        setEnabled(active);
    }
    default void reset() {
        // reset only resets the offsets; it does not clear the selection.
        resetOffsets();
    }
    default int getMarkIndex() {
        return getSelectionIndex();
    }
    default int getIndex() {
        return getSelectionIndex();
    }
    default ViewBounds[] getBlocks() {
        return getSelectionRects();
    }
    default void setMarked(boolean dirtyState, ViewBounds[] rects, int index) {
        setRects(dirtyState, rects, index);
    }
    default void applyBlocks(boolean dirtyState, ViewBounds[] rects, int index) {
        setRects(dirtyState, rects, index);
    }
    default void setMarkMode(boolean show) {
        setShowHandles(show);
    }
    default void setBlockSelect(boolean inside) {
        setHandleInside(inside);
    }
    default void setHighlightRange(long[] ranges) {
        replaceRanges(ranges);
    }
    default void paintGraphics(com.android.a.a.p g) {
        paintRects(g);
    }
    default boolean hitTestHandle(int x, int y, boolean force) {
        // The int coordinates are widened to float for touchesHandle.
        return touchesHandle(x, y, force);
    }
    /** Start offset of the first selected range ({count, 0, start, end, ...}), or -1. */
    default long getBlockStart() {
        // Worked example: {1, 0, 40, 55} gives 40; {0, 0, 40, 55} gives -1 because the count is
        // zero.
        long[] ranges = getRanges();
        // The length test only asks for three entries, so {1, 0, 40} also gives 40, and a null or
        // short array gives -1.
        return ranges != null && ranges.length > 2 && ranges[0] > 0 ? ranges[2] : -1L;
    }

    default long[] getSelectionOffsets() {
        return getRanges();
    }
    default void setSelectionOffsets(long[] ranges) {
        setRanges(ranges);
    }
    default int getSelectedIndex() {
        return getSelectionIndex();
    }
    default ViewBounds[] getSelectionBounds() {
        return getSelectionRects();
    }
    default void setBoundsSelection(boolean dirtyState, ViewBounds[] rects, int index) {
        setRects(dirtyState, rects, index);
    }
    /** With false the highlighter stops repainting (it is paused) until set back to true. */
    default void setRepaintEnabled(boolean enabled) {
        // Inverted flag: enabled false calls setPaused(true).
        setPaused(!enabled);
    }

    /** With false the highlighter is not painted (paused) until set back to true. */
    default void setNeedPaint(boolean needPaint) {
        // Same inversion as setRepaintEnabled: needPaint false pauses painting.
        setPaused(!needPaint);
    }
}
