/*
 * Holds one reading position: a page index, that page's bounds rectangle, horizontal and vertical
 * offsets and a zoom factor. Plain getters and setters expose the values, and reSet returns them
 * all to their defaults.
 */
package com.cyvelia;

import android.graphics.RectF;

/**
 * 页面位置信息类
 */
public class DocumentPositionInfo {
    private int page = 0;

    /**
     * This rectangle belongs to the object and is never replaced. setPageBounds copies values into
     * it, and reSet empties it in place. getPageBounds hands out this same instance, so a caller
     * that edits it edits this position.
     */
    private RectF pageBounds = new RectF();

    private float pageXDistance = 0;
    private float pageYDistance = 0;

    private float zoom = 1.0f;

    public DocumentPositionInfo() {
    }

    public DocumentPositionInfo(int page, float pageXDistance, float pageYDistance) {
        this.page = page;
        this.pageXDistance = pageXDistance;
        this.pageYDistance = pageYDistance;
    }

    public DocumentPositionInfo(int page, int reserved, float pageXDistance, float pageYDistance) {
        this.page = page;
        this.pageXDistance = pageXDistance;
        this.pageYDistance = pageYDistance;
    }

    public int getPage() {
        return page;
    }

    public RectF getPageBounds() {
        return pageBounds;
    }

    public float getPageXDistance() {
        return pageXDistance;
    }

    public float getPageYDistance() {
        return pageYDistance;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Restores the same defaults the field initializers give: page 0, zero offsets, zoom 1.0 and
     * an empty bounds rectangle.
     */
    public void reSet() {
        page = 0;
        pageXDistance = 0;
        pageYDistance = 0;
        zoom = 1.0f;
        pageBounds.setEmpty();
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageBounds(RectF pageBounds) {
        this.pageBounds.set(pageBounds);
    }

    public void setPageXDistance(float pageXDistance) {
        this.pageXDistance = pageXDistance;
    }

    public void setPageYDistance(float pageYDistance) {
        this.pageYDistance = pageYDistance;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
