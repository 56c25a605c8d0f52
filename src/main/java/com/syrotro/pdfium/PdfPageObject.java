/*
 * Represents one object on a page by its native handle, object type code and index. A page index
 * and bounding rectangle are set afterwards through protected setters, and getViewRectF maps that
 * rectangle into view space.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

public class PdfPageObject implements IPdfObject {

    private long pageObjectNativePtr;
    private int pageIndex;
    private int pageObjectType;
    private int pageObjectIndex;
    /**
     * Null until setRectF runs; getViewRectF dereferences it, so it must be set first.
     */
    private RectF rectF;
    private RectF viewRectF;

    public PdfPageObject(long pageObjectNativePtr, int pageObjectType, int pageObjectIndex) {
        this.pageObjectNativePtr = pageObjectNativePtr;
        this.pageObjectType = pageObjectType;
        this.pageObjectIndex = pageObjectIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageObjectIndex() {
        return pageObjectIndex;
    }

    public long getPageObjectNativePtr() {
        return pageObjectNativePtr;
    }

    public int getPageObjectType() {
        return pageObjectType;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    /**
     * Scales every edge by viewWid, then offsets; the returned RectF is reused and overwritten by
     * the next call.
     */
    public RectF getViewRectF(float viewWid, float xOffset, float yOffset) {
        if (viewRectF == null) {
            viewRectF = new RectF(rectF);
        }
        viewRectF.set(rectF.left * viewWid, rectF.top * viewWid, rectF.right * viewWid, rectF.bottom * viewWid);
        viewRectF.offset(xOffset, yOffset);
        return viewRectF;
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected void setPageObjectIndex(int pageObjectIndex) {
        this.pageObjectIndex = pageObjectIndex;
    }

    protected void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
