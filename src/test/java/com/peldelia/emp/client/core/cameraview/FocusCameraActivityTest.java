/*
 * Starts the focus camera activity with empty background and storage paths and focus mode on, taps
 * its back button, and checks the broadcast it sends and that it finishes.
 */
package com.peldelia.emp.client.core.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.peldelia.emp.client.uitl.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** The focus camera started with the extras it reads; back reports "cancel" and closes it. */
@RunWith(RobolectricTestRunner.class)
public class FocusCameraActivityTest {

    @Test
    public void backBroadcastsCancelAndFinishes() {
        // Focus mode is passed as the string true, not a boolean, like the other extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusCameraActivity.class)
                .putExtra("bacUrl", "").putExtra("isFocusMode", "true").putExtra("sdPath", "");
        FocusCameraActivity activity = Robolectric.buildActivity(FocusCameraActivity.class, intent).setup().get();
        // The button is looked up by resource name through ResourceUtil rather than by a generated
        // id constant.
        activity.findViewById(ResourceUtil.getId(activity, "btn_bk")).performClick();
        // Runs what the click posted to the main thread before the sent broadcasts are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("FocusCameraActivitySuccessBack", sent.get(0).getAction());
        // The cancel is carried as the literal value cancel in the sdPath extra of the same
        // action.
        assertEquals("cancel", sent.get(0).getStringExtra("sdPath"));
        assertTrue(activity.isFinishing());
    }
}
