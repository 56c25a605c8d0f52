/*
 * Describes a single character of page text: its index, page, bounding box and text. It also
 * carries a line index that a text line assigns later, and the box is exposed both through getBox
 * and as the IPdfObject rectangle.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

public class PdfTextChar implements IPdfObject, IPdfText {

    private int index;
    private int lineIndex;
    private int pageIndex;
    private RectF box;
    private RectF viewRectF;
    private String charText;

    public PdfTextChar(int index, int pageIndex, RectF box, String charText) {
        this.pageIndex = pageIndex;
        this.index = index;
        this.box = box;
        this.charText = charText;
        // -1 marks a character not yet assigned to a line; PdfTextLine.setLineIndex overwrites it.
        this.lineIndex = -1;
    }

    public RectF getBox() {
        return box;
    }

    public String getCharText() {
        return charText;
    }

    public int getIndex() {
        return index;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public RectF getRectF() {
        return box;
    }

    @Override
    public String getText() {
        return charText;
    }

    /**
     * Scales the box by viewWid and shifts it by the offsets, reusing one RectF across calls.
     */
    public RectF getViewRectF(float viewWid, float xOffset, float yOffset) {
        if (viewRectF == null) {
            viewRectF = new RectF(box);
        }
        viewRectF.set(box.left * viewWid, box.top * viewWid, box.right * viewWid, box.bottom * viewWid);
        viewRectF.offset(xOffset, yOffset);
        return viewRectF;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }
}
