/*
 * Checks the native date picker against java.time: each test builds a picker from a bare
 * Robolectric activity, sets or scrolls a value, and then reads back what the year, month and day
 * wheels show. Helpers find each wheel in the picker's native view by resource name and read the
 * adapter text at the wheel's current item, so every check goes through what the user would see
 * rather than through internal fields.
 */
package com.peldelia.emp.client.core.datepicker;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.uitl.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/**
 * The date picker of a page shows a value as year, month and day wheels and keeps the day wheel as
 * long as the chosen month; the wheels must show the calendar date java.time gives.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeDateViewTest {

    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();

    /**
     * creatUi must run before any wheel lookup, because wheel reads getNativeWidget to search for
     * the wheels.
     */
    private NativeDateView picker() {
        NativeDateView picker = new NativeDateView(activity);
        picker.creatUi();
        return picker;
    }

    private WheelView wheel(NativeDateView picker, String name) {
        View root = picker.getNativeWidget();
        return (WheelView) root.findViewById(ResourceUtil.getId(activity, name));
    }

    private String label(NativeDateView picker, String name) {
        WheelView w = wheel(picker, name);
        // The text the adapter gives at the current index is read, so the visible label is
        // compared and not the wheel position.
        return String.valueOf(((ListWheelAdapter) w.getViewAdapter()).getItemText(w.getCurrentItem()));
    }

    private void assertShows(NativeDateView picker, LocalDate date) {
        assertEquals(date.toString(), String.valueOf(date.getYear()), label(picker, "year"));
        assertEquals(date.toString(), String.valueOf(date.getMonthValue()), label(picker, "month"));
        assertEquals(date.toString(), String.valueOf(date.getDayOfMonth()), label(picker, "day"));
        // The day wheel's item count must equal the month length, for example 29 for a leap
        // February and 28 for a common one; the date string serves as the failure message.
        assertEquals(date.toString(), date.lengthOfMonth(), wheel(picker, "day").getViewAdapter().getItemsCount());
    }

    @Test
    public void newPickerShowsToday() {
        assertShows(picker(), LocalDate.now());
    }

    @Test
    public void valueIsShownOnTheWheels() {
        NativeDateView picker = picker();
        for (String value : new String[] {"2024-03-31", "2024-02-29", "2023-02-28", "2025-12-31", "2000-01-31"}) {
            picker.setValue(value);
            assertShows(picker, LocalDate.parse(value));
        }
    }

    @Test
    public void scrollingKeepsTheLeapDayOf2000() {
        NativeDateView picker = picker();
        for (String value : new String[] {"2000-02-29", "2024-02-29", "2023-02-28"}) {
            picker.setValue(value);
            // Calling the listener directly acts as the end of a user scroll on the day wheel,
            // which may rebuild the day list; the leap day must still be shown afterwards,
            // including for a century year divisible by 400.
            picker.scrollListener.onScrollingFinished(wheel(picker, "day"));
            assertShows(picker, LocalDate.parse(value));
        }
    }

    @Test
    public void aNoonValueIsShownAtHourTwelve() {
        NativeDateView picker = picker();
        // The mode is set before the value so that the value is read with its time part and the
        // hour and minute wheels are filled.
        picker.setDateMode("datetime");
        picker.setValue("2024-05-01 12:30");
        assertShows(picker, LocalDate.parse("2024-05-01"));
        assertEquals("12", label(picker, "hour"));
        assertEquals("30", label(picker, "min"));
    }
}
