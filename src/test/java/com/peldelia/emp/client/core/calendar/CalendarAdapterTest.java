/*
 * Renders a page with one calendar widget set to a given year and month, then drives it only
 * through model methods fired over the bridge and compares cells with dates computed by java.time.
 * show builds the page with a day template and idles the main looper so the calendar exists before
 * any call. cell asks getItem for a cell by index, and assertGrid walks all 42 indices of the
 * month shown. The tests cover the configured month, long runs of next and previous month, and
 * finding a cell from a date string.
 */
package com.peldelia.emp.client.core.calendar;

import static com.peldelia.emp.client.Pages.call;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;

/**
 * A page's month calendar shows six weeks from the Sunday on or before the 1st, moves a month at a
 * time across year ends, and finds a cell by its date; the cells are checked against java.time.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    /**
     * The year and month go in as strings, and the returned bridge is the only handle the tests
     * keep on the page.
     */
    private static EmpBridge show(int year, int month) throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONObject templates = new JSONObject();
        templates.put("day", model("d", "NativePanel", props("width", "40", "height", "40"),
                model("dn", "NativeLabel", props("tag", "day", "width", "40", "height", "20"))));
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("cal", NativeCalendar.class.getName(), props("width", "100%", "height", "400",
                        "year", "" + year, "month", "" + month, "template", templates.toJSONString()))));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return bridge;
    }

    private static JSONObject cell(EmpBridge bridge, int index) {
        // isDate false makes date a cell index; the reply is parsed as a JSON object that carries
        // the cell's ISO date and its day label.
        return JSONObject.parseObject(bridge.fireModelMethod("cal", call("getItem", "{\"isDate\":false,\"date\":" + index + "}")));
    }

    /** The 42 cells of the month shown, as java.time counts them from the Sunday on or before the 1st. */
    private static void assertGrid(EmpBridge bridge, YearMonth ym) {
        LocalDate first = ym.atDay(1);
        // getValue runs from 1 for Monday to 7 for Sunday, so mod 7 gives the days back to the
        // Sunday: February 2024 starts on a Thursday, 4 days back is 28 January; a month starting
        // on Sunday gives 0 and the grid starts on the 1st.
        LocalDate start = first.minusDays(first.getDayOfWeek().getValue() % 7);
        // Six weeks of seven days hold any month; a 31-day month starting on a Saturday needs all
        // six rows.
        for (int i = 0; i < 42; i++) {
            LocalDate d = start.plusDays(i);
            JSONObject c = cell(bridge, i);
            assertEquals(ym + " cell " + i, d.toString(), c.getString("date"));
            // The day label is the unpadded day of month, so cells from the neighbouring months
            // show their own numbers.
            assertEquals(ym + " cell " + i, "" + d.getDayOfMonth(), c.getString("day"));
        }
    }

    @Test
    public void gridOfTheConfiguredMonthMatchesJavaTime() throws Exception {
        EmpBridge bridge = show(2024, 2);
        assertGrid(bridge, YearMonth.of(2024, 2));
    }

    @Test
    public void previousAndNextMonthCrossTheYearEnd() throws Exception {
        EmpBridge bridge = show(2024, 2);
        // Jumps to December so the very next step crosses a year end.
        bridge.fireModelMethod("cal", call("goToYearAndMonth", "{\"year\":2026,\"month\":12}"));
        assertGrid(bridge, YearMonth.of(2026, 12));
        YearMonth ym = YearMonth.of(2026, 12);
        // Fourteen steps forward from December 2026 end at February 2028, crossing two year ends
        // and reaching a leap February.
        for (int i = 0; i < 14; i++) {
            bridge.fireModelMethod("cal", call("nextMonth", ""));
            ym = ym.plusMonths(1);
            assertGrid(bridge, ym);
        }
        // Twenty-seven steps back from February 2028 end at November 2025, crossing three year
        // ends in the other direction.
        for (int i = 0; i < 27; i++) {
            bridge.fireModelMethod("cal", call("previousMonth", ""));
            ym = ym.minusMonths(1);
            assertGrid(bridge, ym);
        }
    }

    @Test
    public void aDateFindsItsCell() throws Exception {
        EmpBridge bridge = show(2025, 3);
        // March 2025 starts on a Saturday: 23 Feb is the first cell, 5 April the last.
        LocalDate start = LocalDate.of(2025, 2, 23);
        // Every date in the grid, including those spilling into February and April, must map back
        // to a cell holding that same date.
        for (int i = 0; i < 42; i++) {
            LocalDate d = start.plusDays(i);
            // isDate true makes date an ISO date string rather than an index.
            JSONObject c = JSONObject.parseObject(bridge.fireModelMethod("cal",
                    call("getItem", "{\"isDate\":true,\"date\":\"" + d + "\"}")));
            assertEquals(d.toString(), c.getString("date"));
        }
    }
}
