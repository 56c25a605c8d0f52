package app.wp.control;

import emo.i.i.layout.ViewBounds;
import emo.wp.layout.PageView;
import emo.wp.layout.ViewUtil;

/**
 * Brings back into view, after EWord.setZoomPercent changed the zoom, what the word showed
 * before: the caret when it was visible, else the page that stood at the top of the view.
 */
final class ZoomViewRestorer {

    private ZoomViewRestorer() {
    }

    /**
     * oldZoom is the word's zoom before the change; page is the page that was at the top of the
     * visible rect (null when none was found).
     */
    static void restore(EWord word, float oldZoom, boolean caretVisible, PageView page) {
        if (caretVisible && word.getCaret() != null) {
            word.getCaret().scrollToCaret(true);
            return;
        }
        float zoom = word.getZoom();
        // The horizontal scroll keeps its place in the document at the new zoom.
        int x = oldZoom > 0.0F ? Math.round(word.getScrollX() * zoom / oldZoom) : word.getScrollX();
        int y = oldZoom > 0.0F ? Math.round(word.getScrollY() * zoom / oldZoom) : word.getScrollY();
        if (page != null) {
            ViewBounds bounds = ViewUtil.getAbsoluteBounds(page, new ViewBounds());
            if (bounds != null) {
                y = Math.round(bounds.y * zoom);
            }
        }
        word.scrollTo(Math.max(0, x), Math.max(0, y));
    }
}
