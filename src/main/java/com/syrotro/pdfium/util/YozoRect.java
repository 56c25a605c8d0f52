package com.syrotro.pdfium.util;

import android.graphics.RectF;

/**
 * A rectangle in page space by its edges, as Gson reads it from the renderer's JSON (left, top,
 * right, bottom).
 */
public class YozoRect {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public YozoRect() {
    }

    public YozoRect(RectF rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getRight() {
        return right;
    }

    public double getBottom() {
        return bottom;
    }
}
