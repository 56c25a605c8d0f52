package app.wp.control;

import android.view.MotionEvent;

import emo.simpletext.control.STWord;

/**
 * Drags a text selection with the finger: while the word's touch handler is in text-select mode,
 * each move carries the moving end (the dot) of the selection to the text under the finger, the
 * other end (the mark) staying where the selection began.
 */
public class TextSelectHelper {

    private static TextSelectHelper instance;

    /** The offset the last move reached, -1 before the first move of a drag. */
    private long lastOffset = -1;

    public static synchronized TextSelectHelper getInstance() {
        if (instance == null) {
            instance = new TextSelectHelper();
        }
        return instance;
    }

    /** Moves the dot of the selection to the text under the event's first pointer. */
    public void onMove(MotionEvent e, STWord word) {
        if (e == null || word == null || word.getCaret() == null) {
            return;
        }
        long offset = word.viewToModel(e.getX(), e.getY());
        // A point outside the text (-1) or on the same offset leaves the selection as it is.
        if (offset < 0 || offset == lastOffset) {
            return;
        }
        lastOffset = offset;
        word.getCaret().moveDot(offset);
        word.repaint();
    }

    /** Ends the drag: the selection keeps what the last move reached, and the view is redrawn. */
    public void onUp(STWord word) {
        lastOffset = -1;
        if (word != null) {
            word.repaint();
        }
    }
}
