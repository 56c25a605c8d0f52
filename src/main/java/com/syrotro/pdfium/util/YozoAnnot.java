/*
 * Holds one annotation as fields: bounds, type, colour channels, alpha, page, line width, native
 * pointers and a point list. PdfiumWrite fills one per stroke and serializes it with Gson. Gson
 * writes every non-transient field by name, including the private index and isHidden, so renaming
 * a field changes the JSON the native writer receives.
 */
package com.syrotro.pdfium.util;

import com.belbevan.java.awt.Color;

import java.util.ArrayList;
import java.util.List;

public class YozoAnnot {
    public float left = 0;
    public float right = 0;
    public float top = 0;
    public float bottom = 0;
    public int type;
    public int red;
    public int green;
    public int blue;
    public int alpha;
    public int page;
    private int index;
    public float lineWidth = 1.0f;
    /**
     * -1 marks a pointer that has not been set; PdfiumWrite overwrites pagePtr only when the page
     * has a native pointer.
     */
    public long pagePtr = -1L;
    public long annotPtr = -1L;
    private boolean isHidden = false;

    public List<YozoPoint> list = new ArrayList<>();

    public YozoAnnot() {
    }

    /**
     * The int bounds are widened to float, while type stays 0, lineWidth stays 1.0 and both
     * pointers stay -1.
     */
    public YozoAnnot(int left, int right, int top, int bottom, int red, int green, int blue, int alpha, int page, int index) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.page = page;
        this.index = index;
    }

    public int getAlpha() {
        return alpha;
    }

    public long getAnnotPtr() {
        return annotPtr;
    }

    public int getBlue() {
        return blue;
    }

    public float getBottom() {
        return bottom;
    }

    public int getGreen() {
        return green;
    }

    public int getIndex() {
        return index;
    }

    public float getLeft() {
        return left;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public List<YozoPoint> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public long getPagePtr() {
        return pagePtr;
    }

    public int getRed() {
        return red;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setAnnotPtr(long annotPtr) {
        this.annotPtr = annotPtr;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * Splits the packed colour int into red, green, blue and alpha, overwriting any alpha set
     * earlier; a caller that needs another alpha calls setAlpha afterwards, as PdfiumWrite does.
     */
    public void setColor(int color) {
        Color mColor = new Color(color);
        this.red = mColor.getRed();
        this.green = mColor.getGreen();
        this.blue = mColor.getBlue();
        this.alpha = mColor.getAlpha();
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setList(List<YozoPoint> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPagePtr(long pagePtr) {
        this.pagePtr = pagePtr;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * pagePtr, annotPtr and isHidden are left out of this text.
     */
    @Override
    public String toString() {
        return "YozoAnnot{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                ", type=" + type +
                ", red=" + red +
                ", green=" + green +
                ", blue=" + blue +
                ", alpha=" + alpha +
                ", page=" + page +
                ", index=" + index +
                ", lineWidth=" + lineWidth +
                ", list=" + list +
                '}';
    }
}
