package com.cyvelia;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Lays out one page of an OfdDocumentView: outer bounds, an optional inner rectangle set through
 * setPageBounds, and horizontal strips over both. resetBounds scales the outer bounds by the
 * model's zoom clamped to its min and max. It then picks the strip count: the view's partCount for
 * regular pages, otherwise one strip per 300 px capped at 50. After laying out the strips, it
 * hands off to resetPageBounds, which scales the inner rectangle and fits the strips to it.
 * Getters recompute only when the model's zoom changes, and setBounds and setPageBounds force a
 * recompute with -1. isScalePage reports whether an inner rectangle has been set.
 */
class Page {

    /**
     * A static counter shared by every Page. The first page built gets 1001.
     */
    public static int longId = 1000;
    public RectF[] pagePartBound;
    public RectF[] partBound;
    public boolean[] partLoadFlag;
    float widthNoZoom;
    float heightNoZoom;
    float topNoZoom = 0;

    private RectF bounds = new RectF();
    private RectF boundsNoZoom = new RectF();
    private RectF pageBoundsNoZoom = new RectF();
    private RectF pageBounds = new RectF();

    private float currentZoom = 1;
    private float aspectRatio;
    private PointF realSize;

    final private OfdDocumentView documentView;
    final int index;
    private long key;
    private boolean isLoading;

    private int partCount = 1;

    Page(OfdDocumentView documentView, int index) {
        this.documentView = documentView;
        this.index = index;

        // (random + 0.123456) * 1000 truncates to a value from 123 to 1123. For example, random
        // 0.5 gives 623, and counter 1001 gives key 623623.
        key = (long) ((Math.random() + 0.123456) * 1000) * getLongId();
    }

    private void resetBounds(float zoom) {
        // Compares the raw model zoom, while the value stored below is clamped.
        if (documentView.zoomModel.getZoom() == zoom) {
            return;
        }

        currentZoom = documentView.zoomModel.getZoom();

        // Clamped into the model's range. With a minimum of 0.5 and a model zoom of 0.3, the
        // bounds are scaled by 0.5.
        if (currentZoom < documentView.zoomModel.getZoomValue_Min()) {
            currentZoom = documentView.zoomModel.getZoomValue_Min();
        }
        if (currentZoom > documentView.zoomModel.getZoomValue_Max()) {
            currentZoom = documentView.zoomModel.getZoomValue_Max();
        }

        bounds.left = boundsNoZoom.left * currentZoom;
        bounds.top = boundsNoZoom.top * currentZoom;
        bounds.right = boundsNoZoom.right * currentZoom;
        bounds.bottom = boundsNoZoom.bottom * currentZoom;

        // 页面块数
        partCount = documentView.isRegularPage ? documentView.partCount : (int) (bounds.height() / 300 + 0.9999f);
        // An irregular page gets ceil(height / 300) strips. A height of 1250 gives 4.17 + 0.9999,
        // which truncates to 5. The cap keeps any page at 50 strips at most.
        if (partCount > 50) {
            partCount = 50;
        }
        // The arrays are rebuilt only when the strip count changes. Otherwise the existing RectF
        // objects are updated in place.
        if (partBound == null || partBound.length != partCount) {
            if (partBound != null) {
                partBound = null;
            }
            partBound = new RectF[partCount];
            for (int i = 0; i < partCount; i++) {
                partBound[i] = new RectF();
            }
        }
        if(partLoadFlag == null || partLoadFlag.length != partCount){
            if (partLoadFlag != null) {
                partLoadFlag = null;
            }
            partLoadFlag = new boolean[partCount];
        }
        // Irregular pages use a fixed 300 px strip, so the last strip can extend past
        // bounds.bottom. At height 1250, five strips reach 1500.
        int h = documentView.isRegularPage ? (int) (bounds.height() / partCount) : 300; // 页面块高度
        for (int i = 0; i < partCount; i++) {
            // All strips are marked unloaded whenever the layout is recomputed.
            partLoadFlag[i] = false;
            float top = bounds.top + i * h;
            partBound[i].left = bounds.left;
            partBound[i].top = top;
            partBound[i].right = bounds.right;
            partBound[i].bottom = top + h;
        }

        // Reaching this point means the model zoom already differs from the zoom argument, so
        // resetPageBounds always recomputes. It is skipped only while no inner rectangle has been
        // set.
        if(!pageBoundsNoZoom.isEmpty()){
            resetPageBounds(zoom);
        }
    }

    private void resetPageBounds(float zoom){
        // When called from setPageBounds with -1, this uses the currentZoom, bounds and partCount
        // left by the last resetBounds. The outer bounds must therefore be set first.
        if (documentView.zoomModel.getZoom() == zoom) {
            return;
        }

        pageBounds.left = pageBoundsNoZoom.left * currentZoom;
        pageBounds.top = pageBoundsNoZoom.top * currentZoom;
        pageBounds.right = pageBoundsNoZoom.right * currentZoom;
        pageBounds.bottom = pageBoundsNoZoom.bottom * currentZoom;
        // Sized to match the strip count just chosen by resetBounds.
        if (pagePartBound == null || pagePartBound.length != partCount) {
            pagePartBound = new RectF[partCount];
            for (int i = 0; i < partCount; i++) {
                pagePartBound[i] = new RectF();
            }
        }
        // Uses the same strip height as resetBounds, so inner strip i lines up with outer strip i.
        int h = documentView.isRegularPage ? (int) (bounds.height() / partCount) : 300; // 页面块高度

        // Each kept strip is shifted by this gap between the outer top and the inner top.
        float delta = (bounds.top - pageBounds.top);
        for (int i = 0; i < partCount; i++) {
            float top = bounds.top + i * h;

            // A strip lying wholly above or below the inner rectangle is skipped and keeps its
            // previous values, or stays empty if it was just allocated.
            if(top + h < pageBounds.top || (pageBounds.bottom <= top)){
                continue;
            }
            pagePartBound[i].left = pageBounds.left;
            pagePartBound[i].top = top + delta;
            pagePartBound[i].right = pageBounds.right;
            // The bottom is clipped so no inner strip extends below the inner rectangle.
            pagePartBound[i].bottom = Math.min(pagePartBound[i].top + h, pageBounds.bottom);
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public RectF getBounds() {
        resetBounds(currentZoom);
        return bounds;
    }
    public OfdDocumentView getDocumentView() {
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

    public RectF getPageBounds() {
        resetBounds(currentZoom);
        return pageBounds;
    }

    public RectF getPageBoundsNoZoom() {
        return pageBoundsNoZoom;
    }

    float getPageHeight(int pageWidth, float currentZoom) {
        return pageWidth / getAspectRatio() * currentZoom;
    }

    public RectF getPagePartbounds(int index) {
        // Stays null until an inner rectangle has been set and laid out.
        if(pagePartBound == null){
            return null;
        }

        resetBounds(currentZoom);
        return pagePartBound[index];
    }

    float getPageWidth(float pageHeight, float currentZoom) {
        // Width equals height * aspect * zoom. For example, height 1000, aspect 0.75 and zoom 2
        // give 1500.
        return pageHeight * getAspectRatio() * currentZoom;
    }

    public int getPartCount() {
        return partCount;
    }

    public long getPartKey(float currentZoom, int partIndex) {
        // Same formula as PGPage. For example, key 623623 at zoom 1 for strip 1 gives 623623 /
        // 2.12345, about 293684.
        return (long) (key * currentZoom / (partIndex + 1.12345f));
    }

    public RectF getPartbounds(int index) {
        resetBounds(currentZoom);
        // The index must be below getPartCount(), or the array access throws.
        return partBound[index];
    }

    public PointF getRealSize() {
        return realSize;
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

    public boolean isScalePage(){
        // RectF.isEmpty is true when left >= right or top >= bottom. An inner rectangle with no
        // area therefore counts as not set.
        return !pageBoundsNoZoom.isEmpty();
    }
    public boolean isVisible(RectF docClipBoundsF) {
        resetBounds(currentZoom);

        return RectF.intersects(docClipBoundsF, bounds);
    }
    public void setAspectRatio(float aspectRatio) {
        // The view is told to invalidate its unzoomed sizes only when the ratio really changes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            documentView.invalidatePageSizesNoZoom();
        }
    }
    public void setAspectRatio(int pageWidth, int pageHeight) {
        setAspectRatio(pageWidth * 1.0f / pageHeight);
    }

    void setBounds(float left, float top, float right, float bottom) {
        boundsNoZoom.left = left;
        boundsNoZoom.top = top;
        boundsNoZoom.right = right;
        boundsNoZoom.bottom = bottom;
        resetBounds(-1);
    }

    public void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    void setPageBounds(float left, float top, float right, float bottom){
        pageBoundsNoZoom.left = left;
        pageBoundsNoZoom.top = top;
        pageBoundsNoZoom.right = right;
        pageBoundsNoZoom.bottom = bottom;
        resetPageBounds(-1);
    }

    public void setPartCount(int partCount) {
        // Any value set here is overwritten the next time resetBounds recomputes the layout.
        this.partCount = partCount;
    }

    public void setRealSize(PointF realSize) {
        this.realSize = realSize;
    }

    public void setSizeNozoom(float pageWidth, float pageHeight) {
        this.widthNoZoom = pageWidth;
        this.heightNoZoom = pageHeight;
    }

    public void setTopNoZoom(float topNoZoom) {
        this.topNoZoom = topNoZoom;
    }
    public void setpartLoadFlag(int index, boolean value){
        // Indexes past the end are ignored. The array exists only after resetBounds has run once.
        if(index < partLoadFlag.length){
            partLoadFlag[index] = value;
        }
    }
}
