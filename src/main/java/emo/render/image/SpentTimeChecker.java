package emo.render.image;

import com.android.a.a.x;

import app.wp.control.PageThumbnailer;
import emo.simpletext.control.STWord;

/**
 * Draws the text of a linked word document into the image that a paste-link object shows.
 */
public final class SpentTimeChecker {

    private SpentTimeChecker() {
    }

    /**
     * The page pageIndex of the document of word, drawn at 1:1 (see PageThumbnailer.renderPage)
     * and scaled to width by height, the size of the linked object; a size below 1 is taken as 1.
     * Null when the page does not exist.
     */
    public static com.android.a.a.e.e createImage(STWord word, int pageIndex, int width, int height) {
        if (word == null) {
            return null;
        }
        x page = new PageThumbnailer(word).renderPage(pageIndex);
        if (!(page instanceof com.android.a.a.e.e)) {
            return null;
        }
        return new com.android.a.a.e.e(((com.android.a.a.e.e) page).c(), Math.max(1, width), Math.max(1, height), 2);
    }
}
