/*
 * Re-types a generic page object as an image by copying its native handle, type, indices and
 * rectangle reference.
 */
package com.syrotro.pdfium;

public class PdfImagePageObject extends PdfPageObject {

    public PdfImagePageObject(PdfPageObject pdfPageObject) {
        super(pdfPageObject.getPageObjectNativePtr(),
                pdfPageObject.getPageObjectType(), pdfPageObject.getPageObjectIndex());
        setPageIndex(pdfPageObject.getPageIndex());
        setRectF(pdfPageObject.getRectF());
    }
}
