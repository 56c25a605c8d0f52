/*
 * Reports whether the Ctrl modifier was held during a key event.
 */
package app.wp.control;

import android.view.KeyEvent;

public class KeyUtil
{
    public static boolean isCtrlPressed(KeyEvent e) {
        return e.isCtrlPressed();
    }
}
