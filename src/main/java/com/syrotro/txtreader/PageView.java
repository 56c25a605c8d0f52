/*
 * Holds the layout of one page: the paragraph and line it starts and ends at, the text offsets it
 * covers, and its rectangle and size in a container. Lines are appended with addLine until isFull
 * reports the limit reached, and reset clears the line range so the object can be filled again.
 */
package com.syrotro.txtreader;

import android.graphics.RectF;

public class PageView {

    /**
     * Shared counter behind getLongId; it advances on each call from any instance.
     */
    public static int longId;

    private final RectF bounds;
    private int startParaIndex;
    private int startLineIndex_startPara;
    private int endParaIndex;
    private int endLineIndex_endPara;
    private int lineCount = 0;
    /**
     * 页在容器中的top位置
     */
    private float top = 0f;
    /**
     * 页在容器中的宽度
     */
    private float width;
    /**
     * 页在容器中的高度
     */
    private float height;
    private int pageIndex;
    /**
     * 页可容纳的最多的行数
     */
    private int maxLine;
    /**
     * 是否在加载
     */
    private boolean isLoading;
    /**
     * 页的标识
     */
    private long key;
    public long startOffset;
    public long endOffset;

    public PageView(int pageIndex, int maxLine) {
        bounds = new RectF();
        this.pageIndex = pageIndex;
        this.maxLine = maxLine;
        // The key is a random whole number from 0 to 999 multiplied by the next counter value, for
        // example 417 × 5 = 2085.
        this.key = (int) (Math.random() * 1000) * getLongId();
    }

    /**
     * Lines must be added in reading order: the first call after construction or reset sets the
     * start position, and every call moves the end position and counts the line.
     */
    public void addLine(int paraIndex, int lineIndex) {
        if (lineCount == 0) {
            startParaIndex = paraIndex;
            startLineIndex_startPara = lineIndex;
        }
        this.endParaIndex = paraIndex;
        this.endLineIndex_endPara = lineIndex;
        ++lineCount;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getEndLineIndex_endPara() {
        return endLineIndex_endPara;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getEndParaIndex() {
        return endParaIndex;
    }

    public float getHeight() {
        return height;
    }

    public long getKey() {
        return key;
    }

    public int getLineCount() {
        return lineCount;
    }

    public synchronized long getLongId() {
        return ++longId;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getStartLineIndex_startPara() {
        return startLineIndex_startPara;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public int getStartParaIndex() {
        return startParaIndex;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Compares against the limit from the constructor or the last reset(int).
     */
    public boolean isFull() {
        return lineCount >= maxLine;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * RectF.intersects needs a real overlap, so a rectangle that only shares an edge with the page
     * counts as not visible.
     */
    public boolean isVisible(RectF rectF) {
        return RectF.intersects(rectF, bounds);
    }

    /**
     * Clears only the line range, count and offsets; bounds, size, top, page index, key, loading
     * flag and line limit are kept.
     */
    public void reset() {
        startParaIndex = 0;
        endParaIndex = 0;
        startLineIndex_startPara = 0;
        endLineIndex_endPara = 0;
        lineCount = 0;
        startOffset = 0;
        endOffset = 0;
    }

    public void reset(int currentMaxLineCount) {
        reset();
        maxLine = currentMaxLineCount;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setTop(float top) {
        this.top = top;
    }
}
