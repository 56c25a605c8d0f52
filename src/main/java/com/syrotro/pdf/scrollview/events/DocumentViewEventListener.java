package com.syrotro.pdf.scrollview.events;

import com.syrotro.pdf.scrollview.PdfSelectedInfo;

/**
 * What the PDF document view tells its activity: layout, page changes, scrolling, zooming, taps
 * and selections.
 */
public interface DocumentViewEventListener {

    /** The pages are laid out and the view can be shown. */
    void onDocumentLayoutInitialized();

    /** Page page has been laid out; pages are laid out in order, so page + 1 of them are ready. */
    void onDocumentViewPageLayout(int page);

    void onCurrentPageIndex(int index);

    void onScrolling(int scrollRate);

    /**
     * page is the page at the top, scrollRate the share of the document above the screen,
     * offsetY the whole scroll range and nowY the current scroll offset.
     */
    void onScrollingEx(int page, float scrollRate, float offsetY, float nowY);

    void onScrollingStopped();

    void onScrollingTopOrBottom(boolean isTop);

    void onFling(float velocityX, float velocityY);

    /** Dragging past the ends; returns whether the activity took the drag. */
    boolean onDragging(int nextIndex);

    void onDraggingEnd();

    void onDocumentViewSingleTapConfirmed();

    void onDocumentViewZoomChanging(String strZoomRate);

    void onDocumentViewZoomChanged();

    void onPageNumberDismiss();

    /** The height the title bar is moved by, which the view keeps clear at its top. */
    float getTitleTranslationY();

    void showPdfSelectedDialog(PdfSelectedInfo selectedInfo, float x, float y, boolean allSelected);
}
