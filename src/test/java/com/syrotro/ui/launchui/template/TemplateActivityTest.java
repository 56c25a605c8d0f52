/*
 * Starts the real TemplateActivity under Robolectric and works on its views through find, a
 * depth-first search by view type and optional text. One test taps the Spreadsheet tab and then
 * the first ImageTextView, and inspects the intent the activity starts. The other checks that the
 * tab lies inside the window and sends a down/up touch to the back button. It then drains the main
 * looper and checks that the activity is finishing.
 */
package com.syrotro.ui.launchui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The template chooser's job: on the spreadsheet tab, a template opens as a new spreadsheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateActivityTest {

    @Test
    public void aSpreadsheetTemplateOpensAsANewSpreadsheet() {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        ((View) find(window, TextView.class, "Spreadsheet").getParent()).performClick();
        // With a null text, find returns the first ImageTextView in depth-first order.
        find(window, ImageTextView.class, null).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.syrotro.AppFrameActivity", opened.getComponent().getClassName());
        // File_Type 1 and a path under template/excel are what mark the opened template as a
        // spreadsheet.
        assertEquals(1, opened.getIntExtra("File_Type", 0));
        assertEquals("template/excel/03.xlt", opened.getStringExtra("File_Path"));
        assertTrue(opened.getBooleanExtra("isNew", false));
    }

    @Test
    public void theTabsShowAndATapOnBackClosesTheChooser() {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        TextView tab = find(window, TextView.class, "Spreadsheet");
        tab.getLocationInWindow(at);
        // A positive height ending inside the window shows the tab was laid out on screen.
        assertTrue(tab.getHeight() > 0 && at[1] + tab.getHeight() <= window.getHeight());
        activity.findViewById(com.syrotro.office.R.id._back_file_manager).getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one time and land 5 pixels inside the back button's top-left
            // corner, so together they form a tap on it.
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + 5, at[1] + 5, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling the main looper runs any work the touch posted before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // A null text accepts any view of the type. The cast to TextView is reached only when text
        // is given, so a search with text must ask for a TextView type.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
