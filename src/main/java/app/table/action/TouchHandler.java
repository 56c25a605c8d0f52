/*
 * Receives a touch gesture as separate calls: down, each motion event (with or without an action
 * mode), up and cancel.
 */
package app.table.action;

import android.view.MotionEvent;

/**
 * 手势操作
 *
 */
public interface TouchHandler {

    void onDown();

    void onMotion(MotionEvent event);

    void onMotionAction(MotionEvent event, int actionMode);

    void onUp();

    void onCancel();


}
