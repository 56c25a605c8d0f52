package com.cyvelia.events;

/**
 * What the office's document views (the presentation and OFD views) tell the application pane:
 * page changes, layout, scrolling, dragging past the ends, taps and disposal.
 */
public interface DocumentViewEventListener {

    void onCurrentPageIndex(int index);

    /** Page index has been laid out. */
    void onDocumentViewPageLayout(int index);

    /** The page of the note that got the focus. */
    void onDocumentViewNoteIndex(int index);

    void onDocumentViewDisposed();

    void onDocumentViewSingleTapConfirmed();

    void onDocumentViewSingleTapUp();

    /** Dragging past the first or last page by distance; returns whether the pane took it. */
    boolean onDragging(int distance);

    void onDraggingEnd();

    void onPageNumberDismiss();

    void onScrolling(int distance);

    void onScrollingStopped();

    void onScrollingTopOrBottom(boolean isTopOrBottom);
}
