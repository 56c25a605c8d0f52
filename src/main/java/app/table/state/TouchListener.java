/*
 * Declares one callback that takes an Android MotionEvent and returns a boolean.
 */
package app.table.state;

import android.view.MotionEvent;

public interface TouchListener {

    boolean handleTouch(MotionEvent event);
}
