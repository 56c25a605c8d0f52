/*
 * Groups text page objects into one visual line. appendTextPageObject adds an object and grows the
 * line's bounding box to cover it, isInSameLine decides whether a candidate object continues the
 * line, and compareTo orders lines by their top edge. setLineIndex numbers the line and stamps
 * that number on every character of its objects. Text and character lists are assembled from the
 * objects in append order.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PdfTextLine implements IPdfObject, IPdfText, Comparable<PdfTextLine> {

    private int lineIndex;
    private int pdfPageIndex;
    private RectF rectF;
    private RectF viewRectF;
    private ArrayList<PdfTextPageObject> objectList;

    public PdfTextLine(int pdfPageIndex) {
        this.pdfPageIndex = pdfPageIndex;
        objectList = new ArrayList<>();
    }

    /**
     * The first rectangle is copied rather than kept, so later unions grow the line's own box
     * without altering the object's rectangle; null rectangles are ignored.
     */
    private void mergeNextRectF(RectF nextRectF) {
        if (nextRectF != null) {
            if (rectF == null) {
                rectF = new RectF(nextRectF);
            } else {
                rectF.union(nextRectF);
            }
        }
    }

    public void appendTextPageObject(PdfTextPageObject textPageObject) {
        objectList.add(textPageObject);
        mergeNextRectF(textPageObject.getRectF());
    }

    /**
     * Rounds the difference of the tops, so tops 10.4 and 10.0 give 0 and count as equal; a line
     * without a rectangle is treated as having top 0.
     */
    @Override
    public int compareTo(PdfTextLine o) {
        float objectTop = 0;
        float myTop = 0;
        if (o.getRectF() != null) {
            objectTop = o.getRectF().top;
        }

        if (getRectF() != null) {
            myTop = getRectF().top;
        }
        float result = myTop - objectTop;
        return Math.round(result);
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public List<PdfTextPageObject> getObjectList() {
        return objectList;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    public List<PdfTextChar> getPdfTextCharList() {
        List<PdfTextChar> list = new ArrayList<>();
        for (PdfTextPageObject pdfTextPageObject : objectList) {
            if (pdfTextPageObject.getTextCharList() != null) {
                for (PdfTextChar pdfTextChar : pdfTextPageObject.getTextCharList()) {
                    list.add(pdfTextChar);
                }
            }
        }
        return list;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    @Override
    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (PdfTextPageObject pdfTextPageObject : objectList) {
            sb.append(pdfTextPageObject.getText());
        }
        return sb.toString();
    }

    public RectF getViewRectF(float viewWid, float xOffset, float yOffset) {
        if (viewRectF == null) {
            viewRectF = new RectF(rectF);
        }
        viewRectF.set(rectF.left * viewWid, rectF.top * viewWid, rectF.right * viewWid, rectF.bottom * viewWid);
        viewRectF.offset(xOffset, yOffset);
        return viewRectF;
    }

    /**
     * Rejects objects without a rectangle and accepts any object into an empty line. Otherwise the
     * object's left must exceed right - 5 and its top must not exceed bottom + 5. With right 100
     * and bottom 50, an object at left 96, top 40 matches, and one at left 95 does not.
     */
    public boolean isInSameLine(PdfTextPageObject object) {
        if (object.getRectF() == null) {
            return false;
        }
        if (rectF == null) {
            return true;
        } else {
            RectF objectRectF = object.getRectF();
            return !(objectRectF.left <= rectF.right - 5 || objectRectF.top > rectF.bottom + 5);
        }
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
        for (PdfTextPageObject pdfTextPageObject : objectList) {
            if (pdfTextPageObject.getTextCharList() != null) {
                for (PdfTextChar pdfTextChar : pdfTextPageObject.getTextCharList()) {
                    pdfTextChar.setLineIndex(lineIndex);
                }
            }
        }
    }

    public void setPdfPageIndex(int pdfPageIndex) {
        this.pdfPageIndex = pdfPageIndex;
    }

    protected void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
