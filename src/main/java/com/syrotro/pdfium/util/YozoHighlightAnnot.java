/*
 * Extends YozoAnnot with a list of highlighted rectangles whose union is kept in the inherited
 * bounds.
 */
package com.syrotro.pdfium.util;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class YozoHighlightAnnot extends YozoAnnot{
    /**
     * 批注区域
     */
    private List<YozoRect> highlightAreas = new ArrayList<>();

    /**
     * A null rect changes nothing. RectF.union treats the default zero box as empty, so the first
     * rect becomes the bounds; e.g. (10,20,50,40) then (30,10,70,30) gives (10,10,70,40).
     */
    public void appendHighlightArea(RectF rect) {
        if (null != rect) {
            YozoRect highlightRect = new YozoRect(rect);
            highlightAreas.add(highlightRect);
        }
        RectF unionRect = new RectF(left, top, right, bottom);
        if (null != rect) {
            unionRect.union(rect);
        }
        left = unionRect.left;
        top = unionRect.top;
        right = unionRect.right;
        bottom = unionRect.bottom;
    }

    public List<YozoRect> getHighlightAreas() {
        return highlightAreas;
    }

    public void setHighlightAreas(List<YozoRect> highlightAreas) {
        this.highlightAreas = highlightAreas;
    }
}
