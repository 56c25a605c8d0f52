package com.cyvelia;

import android.graphics.RectF;

/**
 * Lays out one page of a PGDocumentView: unzoomed bounds, bounds scaled by the zoom model's
 * current zoom, and a split of the scaled bounds into documentView.partCount horizontal strips
 * with one load flag per strip. Every geometry getter calls resetBounds, which recomputes only
 * when the model's zoom differs from the zoom last used. setBounds forces a recompute by passing
 * -1. The page key is a random factor times a static counter, and part keys derive from it by zoom
 * and strip index. Changing the aspect ratio tells the view to invalidate its unzoomed page sizes.
 */
class PGPage {

    /**
     * A static counter shared by every PGPage and advanced by getLongId each time a page is built.
     */
    public static int longId;
    public RectF[] partBound;
    public boolean[] partLoadFlag;
    float widthNoZoom;
    float heightNoZoom;

    private RectF bounds = new RectF();
    private RectF boundsNoZoom = new RectF();

    private float currentZoom = 1;
    private float aspectRatio;
    private float aspectRatioReal;

    final private PGDocumentView documentView;
    final int index;
    private long key;
    public int noteState = -1;
    private boolean isLoading;

    PGPage(PGDocumentView documentView, int index) {
        this.documentView = documentView;
        this.index = index;

        // The random value is cast to int before multiplying, giving 0–999. For example, 0.4567 *
        // 1000 gives 456, and a counter value of 7 gives key 3192.
        key = (int) (Math.random() * 1000) * getLongId();
    }

    private void resetBounds(float zoom) {
        // Callers pass currentZoom, so the work below runs only after the model's zoom has
        // changed. The -1 passed by setBounds forces it.
        if (documentView.zoomModel.getZoom() == zoom) {
            return;
        }

        // Stored first so that the next getter call short-circuits at the check above.
        currentZoom = documentView.zoomModel.getZoom();
        bounds.left = boundsNoZoom.left * currentZoom;
        bounds.top = boundsNoZoom.top * currentZoom;
        bounds.right = boundsNoZoom.right * currentZoom;
        bounds.bottom = boundsNoZoom.bottom * currentZoom;

        // The arrays are reallocated only when the view's part count changes. Otherwise the same
        // RectF objects are reused, so rectangles already returned by getPartBounds see the new
        // values.
        if (partBound == null || partBound.length != documentView.partCount) {
            partBound = new RectF[documentView.partCount];
            for (int i = 0; i < documentView.partCount; i++) {
                partBound[i] = new RectF(0, 0, 1, 1);
            }
        }
        if(partLoadFlag == null || partLoadFlag.length != documentView.partCount){
            partLoadFlag = new boolean[documentView.partCount];
        }
        // The strip height is truncated to an int. For a height of 1000 and 3 parts, h is 333, and
        // the strips run from top to top+333, top+333 to top+666, and top+666 to top+999.
        int h = (int) (bounds.height() / documentView.partCount);
        for (int i = 0; i < documentView.partCount; i++) {
            // Every recompute marks all strips as not loaded, so a zoom change requires each strip
            // to be loaded again.
            partLoadFlag[i] = false;
            float top = bounds.top + i * h;
            partBound[i].left = bounds.left;
            partBound[i].top = top;
            partBound[i].right = bounds.right;
            partBound[i].bottom = top + h;
        }
    }
    public float getAspectRatio() {
        return aspectRatio;
    }
    public float getAspectRatioReal() {
        return aspectRatioReal;
    }

    public RectF getBounds() {
        resetBounds(currentZoom);
        return bounds;
    }

    public PGDocumentView getDocumentView() {
        return documentView;
    }
    public float getHeightNoZoom() {
        return heightNoZoom;
    }
    public int getIndex() {
        return index;
    }

    public long getKey() {
        return key;
    }

    public synchronized long getLongId(){
        longId++;
        return longId;
    }

    float getPageHeight(int pageWidth, float currentZoom) {
        // Height equals width / aspect * zoom. For example, width 1000, aspect 0.75 and zoom 1
        // give about 1333.3.
        return pageWidth / getAspectRatio() * currentZoom;
    }

    public RectF getPartBounds(int index) {
        resetBounds(currentZoom);
        // The index must be below documentView.partCount, or the array access throws.
        return partBound[index];
    }

    public long getPartKey(float currentZoom, int partIndex) {
        // For example, key 3192 at zoom 2 for strip 0 gives 6384 / 1.12345, which truncates to
        // 5682.
        return (long) (key * currentZoom / (partIndex + 1.12345f));
    }

    public String getStringKey() {
        return String.valueOf(key);
    }

    public int getTop() {
        resetBounds(currentZoom);
        return Math.round(bounds.top);
    }
    public float getWidthNoZoom() {
        return widthNoZoom;
    }

    public boolean isLoading() {
        return isLoading;
    }


    public boolean isPartVisible(RectF docClipBoundsF, int index) {
        resetBounds(currentZoom);
        return RectF.intersects(docClipBoundsF, partBound[index]);
    }

    public boolean isVisible(RectF docClipBoundsF) {
        resetBounds(currentZoom);

        return RectF.intersects(docClipBoundsF, bounds);
    }

    public void setAspectRatio(float aspectRatio) {
        // The view is notified only on a real change, so setting the same ratio again does
        // nothing.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            documentView.invalidatePageSizesNoZoom();
        }
    }

    public void setAspectRatio(int pageWidth, int pageHeight) {
        // This is float division, so a height of 0 gives Infinity, or NaN when the width is also
        // 0.
        setAspectRatio(pageWidth * 1.0f / pageHeight);
    }

    public void setAspectRatioReal(int pageWidth, int pageHeight) {
        this.aspectRatioReal = pageWidth * 1.0f / pageHeight;
    }

    void setBounds(float left, float top, float right, float bottom) {
        boundsNoZoom.left = left;
        boundsNoZoom.top = top;
        boundsNoZoom.right = right;
        boundsNoZoom.bottom = bottom;
        // The -1 can never equal the model's zoom, so the scaled bounds and strips are always
        // rebuilt from the new unzoomed rectangle.
        resetBounds(-1);
    }

    public void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPartLoadFlag(int index, boolean value){
        // Indexes at or past the array length are silently ignored. The array exists only after
        // the bounds have been computed once.
        if(index < partLoadFlag.length){
            partLoadFlag[index] = value;
        }
    }
    public void setSizeNoZoom(float pageWidth, float pageHeight) {
        this.widthNoZoom = pageWidth;
        this.heightNoZoom = pageHeight;
    }

}
