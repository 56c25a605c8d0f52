/*
 * Launches OutOfMemoryActivity with a plain Intent and reads back, through Robolectric's shadows,
 * the dialog it shows.
 */
package emo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Started as UC starts it when memory runs out: the dialog shows words, not resource names. */
@RunWith(RobolectricTestRunner.class)
public class OutOfMemoryActivityTest {

    @Test
    public void dialogShowsItsTitleAndButton() {
        // setup() takes the activity through create, start and resume, so the dialog is already
        // showing for the lookup below.
        Robolectric.buildActivity(OutOfMemoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OutOfMemoryActivity.class)).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from the shadow, and the positive button's text from the dialog
        // itself.
        assertEquals("Prompt", shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
