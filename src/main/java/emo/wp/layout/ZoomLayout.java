package emo.wp.layout;

/**
 * Fits the pages of a document view to a new window size at the current zoom.
 */
public final class ZoomLayout {

    private ZoomLayout() {
    }

    /**
     * Places all pages of view again for a window of width x height pixels shown at the zoom
     * ratios: the available width and height in page units are the window's divided by the ratios.
     * first is the view's first page.
     */
    public static void fitView(DocumentView view, ParagraphView first, int space, int width, int height,
            float ratioX, float ratioY, byte zoomMode) {
        if (view == null) {
            return;
        }
        float availWidth = ratioX > 0.0F ? width / ratioX : width;
        float availHeight = ratioY > 0.0F ? height / ratioY : height;
        // choice: fitting to a window size places one page per row (no page rows or columns given)
        PageArranger.arrange(view, first instanceof PageView ? (PageView) first : null, space, 0.0F, 0.0F,
                availHeight, availWidth, (byte) -1, (byte) -1, zoomMode, true);
    }
}
