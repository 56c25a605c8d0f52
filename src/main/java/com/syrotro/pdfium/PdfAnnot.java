/*
 * Models one annotation on a page: its type, page and annotation index, an optional native handle,
 * a bounding rectangle and a hidden flag. Items covered by the annotation are collected through
 * addMember. They are read back either as the first image among them or as concatenated text, and
 * getViewRectF maps the rectangle into view coordinates.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PdfAnnot implements IPdfObject {

    /**
     * Covered items in insertion order; both getText and getImageObject walk it, and the getter
     * hands out this list itself, so a caller's edits change the annotation.
     */
    private List<IPdfObject> highlightMembers;
    private int annotIndex;
    private int annotType;
    private int pageIndex;
    private long nativeAnnotPtr;

    private RectF rectF;
    private RectF viewRectF;

    private boolean isHidden;

    public PdfAnnot(int annotType, int pageIndex, int annotIndex) {
        this.annotType = annotType;
        this.pageIndex = pageIndex;
        this.annotIndex = annotIndex;
        highlightMembers = new ArrayList<>();
    }

    public void addMember(IPdfObject iPdfObject) {
        highlightMembers.add(iPdfObject);
    }

    public int getAnnotIndex() {
        return annotIndex;
    }

    public int getAnnotType() {
        return annotType;
    }

    public List<IPdfObject> getHighlightMembers() {
        return highlightMembers;
    }

    /**
     * First image member in insertion order, or null when there is none or the list is empty.
     */
    public PdfImagePageObject getImageObject() {
        if (highlightMembers.size() > 0) {
            for (IPdfObject iPdfObject : highlightMembers) {
                if (iPdfObject instanceof PdfImagePageObject) {
                    return (PdfImagePageObject) iPdfObject;
                }
            }
        }
        return null;
    }

    public long getNativeAnnotPtr() {
        return nativeAnnotPtr;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    /**
     * Builds text in member order: a text line contributes the text of each of its page objects, a
     * text page object its own text, and a character its single text. Other member types add
     * nothing, so an image-only annotation yields an empty string.
     */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        if (highlightMembers.size() > 0) {
            for (IPdfObject iPdfObject : highlightMembers) {
                if (iPdfObject instanceof PdfTextLine) {
                    PdfTextLine pdfTextLine = (PdfTextLine) iPdfObject;
                    List<PdfTextPageObject> list = pdfTextLine.getObjectList();
                    for (PdfTextPageObject pdfTextPageObject : list) {
                        sb.append(pdfTextPageObject.getText());
                    }
                } else if (iPdfObject instanceof PdfTextPageObject) {
                    PdfTextPageObject pdfTextPageObject = (PdfTextPageObject) iPdfObject;
                    sb.append(pdfTextPageObject.getText());
                } else if (iPdfObject instanceof PdfTextChar) {
                    PdfTextChar pdfTextChar = (PdfTextChar) iPdfObject;
                    sb.append(pdfTextChar.getCharText());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Scales all four edges by viewWid, then shifts by the offsets; e.g. rect (0.1, 0.2, 0.5,
     * 0.3), viewWid 1000, offsets (10, 20) gives (110, 220, 510, 320). One RectF is reused and
     * overwritten on every call.
     */
    public RectF getViewRectF(float viewWid, float xOffset, float yOffset) {
        if (viewRectF == null) {
            viewRectF = new RectF(rectF);
        }
        viewRectF.set(rectF.left * viewWid, rectF.top * viewWid, rectF.right * viewWid, rectF.bottom * viewWid);
        viewRectF.offset(xOffset, yOffset);
        return viewRectF;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setNativeAnnotPtr(long nativeAnnotPtr) {
        this.nativeAnnotPtr = nativeAnnotPtr;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
