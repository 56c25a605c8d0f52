/*
 * Adds the object's text and its per-character list to a page object; the character list stays
 * null until setTextCharList, and PdfTextLine skips objects where it is null.
 */
package com.syrotro.pdfium;

import java.util.List;

public class PdfTextPageObject extends PdfPageObject implements IPdfObject,IPdfText {

    private String text;
    private List<PdfTextChar> textCharList;

    public PdfTextPageObject(long pageObjectNativePtr,
                         int pageObjectType, int pageObjectIndex, String text) {
        super(pageObjectNativePtr, pageObjectType, pageObjectIndex);
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public List<PdfTextChar> getTextCharList() {
        return textCharList;
    }

    public void setTextCharList(List<PdfTextChar> textCharList) {
        this.textCharList = textCharList;
    }
}
