package com.syrotro.pdf.scrollview;

import android.graphics.RectF;

import com.syrotro.pdfium.PdfImagePageObject;

/**
 * One selected piece of a page: a run of text (type 1) or an image (type 3), with its rectangle in
 * page space.
 */
public class SelectedArea {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 3;

    private final int type;
    private final int pageIndex;
    private final RectF rect;
    private final PdfImagePageObject imageObject;

    public SelectedArea(int type, int pageIndex, RectF rect, PdfImagePageObject imageObject) {
        this.type = type;
        this.pageIndex = pageIndex;
        this.rect = rect;
        this.imageObject = imageObject;
    }

    public int getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getRect() {
        return rect;
    }

    /** The image of an image area; null for text. */
    public PdfImagePageObject getImageObject() {
        return imageObject;
    }
}
