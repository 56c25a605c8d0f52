package emo.api.table.control;

import android.view.MotionEvent;

/**
 * The touch handler of free (drawn) tables in a word view. The word's touch handler offers a
 * gesture to it first and goes on with its own handling only when the table mouse declines it.
 */
public interface FreeTableMouse {

    /**
     * Handles a double tap over a table.
     *
     * @return true when the tap was used by the table, false to let the word view handle it
     */
    boolean handleDoubleTap(MotionEvent event);
}
