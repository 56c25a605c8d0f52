package app.wp.control;

import android.view.KeyEvent;

/**
 * RecordUtil - helpers that the editors share for reading input events.
 */
public final class RecordUtil {

    private RecordUtil() {
    }

    /** Whether a Ctrl key was held down when the key event happened. */
    public static boolean isCtrlPressed(KeyEvent event) {
        return event != null && event.isCtrlPressed();
    }

    /** Whether a modifier key (Ctrl, Shift, Alt or Meta) was held down when the key event happened. */
    public static boolean isModifierPressed(KeyEvent event) {
        return event != null
                && (event.isCtrlPressed() || event.isShiftPressed() || event.isAltPressed() || event.isMetaPressed());
    }

}
