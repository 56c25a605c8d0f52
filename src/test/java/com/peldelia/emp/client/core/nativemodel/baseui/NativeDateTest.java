/*
 * Builds a page holding one date field set to 2020-05-10, asks that field through the bridge to
 * open its dialog, and reads the year, month and day off the picker in the latest dialog
 * Robolectric recorded.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A page's date field opens its picker dialog (showDialog) at the date the field holds. */
@RunWith(RobolectricTestRunner.class)
public class NativeDateTest {

    @Test
    public void pickerOpensAtTheFieldsDate() throws Exception {
        StartUpActivity activity = Pages.start();
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%", "height", "100%"),
                Pages.model("birthday", "NativeDate", Pages.props("width", "200", "height", "40", "value", "2020-05-10"))));
        // Running the main looper lets the page finish building before the bridge addresses the
        // field by its model id.
        ShadowLooper.idleMainLooper();
        new EmpBridge(activity).fireModelMethod("birthday", call("showDialog", ""));
        ShadowLooper.idleMainLooper();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2020, picker.getYear());
        // The picker counts months from zero, so the field's 05 reads back as 4.
        assertEquals(4, picker.getMonth());
        assertEquals(10, picker.getDayOfMonth());
    }
}
