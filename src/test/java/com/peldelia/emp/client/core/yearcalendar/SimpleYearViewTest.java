/*
 * Draws the year calendar onto a recording canvas and checks each drawn text and red line against
 * dates worked out with java.time. Every text after the first is either a month label, which sets
 * the origin for that month's days, or a day number, which is placed by its weekday column and
 * week row from that origin. The tap test reuses the recorded positions to touch the 15th of each
 * month and reads what the page listener heard. show must run first, because it sets the shared
 * bridge that both tests read.
 */
package com.peldelia.emp.client.core.yearcalendar;

import static com.peldelia.emp.client.Pages.call;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The year calendar draws the twelve months of a year, each day under its weekday column and in
 * its week's row, underlines the days that carry events, and tells the page which month was tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleYearViewTest {

    /** Keeps the text and the red lines drawn, with their positions. */
    static class Recorder extends Canvas {
        /**
         * texts and at stay index-aligned: the position of texts[i] is at[i].
         */
        final List<String> texts = new ArrayList<>();
        final List<float[]> at = new ArrayList<>();
        final List<float[]> redLines = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(1080, 1400, Bitmap.Config.ARGB_8888));
        }
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            at.add(new float[] {x, y});
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // Only lines painted exactly Color.RED are kept, so lines in any other colour never
            // count as underlines.
            if (paint.getColor() == Color.RED) {
                redLines.add(new float[] {x0, y0, x1, y1});
            }
        }
    }

    private static EmpBridge bridge;

    private static SimpleYearView show(int year) throws Exception {
        StartUpActivity activity = Pages.start();
        bridge = new EmpBridge(activity);
        Pages.listen(activity, "yconMonthClick");
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("yc", "NativeYearCalendar", props("width", "100%", "height", "100%"))));
        // The year and the event days go through fireModelMethod, as a page would call them; event
        // days are month-day strings with no year.
        bridge.fireModelMethod("yc", call("setYear", "" + year));
        bridge.fireModelMethod("yc", call("setEventsDate", "[\"03-15\",\"11-02\"]"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Pages.find(activity.getWindow().getDecorView(), SimpleYearView.class);
    }

    @Test
    public void daysSitUnderTheirWeekdayInTheirWeekAndEventsAreUnderlined() throws Exception {
        int year = 2027;
        SimpleYearView view = show(year);
        Recorder c = new Recorder();
        view.draw(c);
        assertEquals(year + "年", c.texts.get(0));
        // Columns and rows are 15 dp apart, a month's first row 15 dp below its name, one-digit
        // days nudged 4 px right; an underline starts 2 dp left of and below its day.
        int step = Tools.dip2px(view.getContext(), 15), two = Tools.dip2px(view.getContext(), 2);
        // month stays 0 until the first label is seen, so a day drawn before any label would make
        // LocalDate.of throw.
        int month = 0, days = 0;
        float mx = 0, my = 0;
        List<String> underlined = new ArrayList<>();
        for (int i = 1; i < c.texts.size(); i++) {
            String t = c.texts.get(i);
            float[] p = c.at.get(i);
            if (t.endsWith("月")) {
                month = Integer.parseInt(t.substring(0, t.length() - 1));
                mx = p[0];
                my = p[1];
                continue;
            }
            LocalDate d = LocalDate.of(year, month, Integer.parseInt(t));
            // Sunday is 0 and Saturday 6. For 2027-03-15, a Monday, the column is 1; March 1 is
            // also a Monday, so the row is (14 + 1) / 7 = 2 and y is my plus three steps.
            int column = d.getDayOfWeek().getValue() % 7;
            int row = (d.getDayOfMonth() - 1 + d.withDayOfMonth(1).getDayOfWeek().getValue() % 7) / 7;
            // A delta of 0 asks for exact equality, so the view and the test must reach the same
            // float values.
            assertEquals(d + " x", mx + column * step + (d.getDayOfMonth() < 10 ? 4 : 0), p[0], 0);
            assertEquals(d + " y", my + step + row * step, p[1], 0);
            for (float[] l : c.redLines) {
                // Only start points are compared, with exact float equality; each red line
                // starting at this day's offset adds the day once.
                if (l[0] == p[0] - two && l[1] == p[1] + two) {
                    underlined.add(d.toString());
                }
            }
            days++;
        }
        // 365 holds only if every day of the non-leap 2027 is drawn once and no other text appears
        // besides the title and the month labels.
        assertEquals(365, days);
        // The list follows drawing order, so March comes before November, and no other day may
        // carry a red line at its offset.
        assertEquals("[2027-03-15, 2027-11-02]", underlined.toString());
    }

    @Test
    public void aTapOnAMonthTellsThePageItsNumber() throws Exception {
        SimpleYearView view = show(2026);
        Recorder c = new Recorder();
        view.draw(c);
        for (int month = 1; month <= 12; month++) {
            // Tap on the month's 15th day as drawn.
            int i = c.texts.indexOf(month + "月") + 15;
            assertEquals("15", c.texts.get(i));
            float[] p = c.at.get(i);
            Pages.touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
            // The 3 px shift between down and up must still count as a tap.
            Pages.touch(view, MotionEvent.ACTION_UP, p[0] + 3, p[1]);
            // The listener hears the month number, from 1 to 12, and an empty string as its second
            // value.
            assertEquals("[" + month + ",\"\"]", Pages.heard(bridge, "yconMonthClick"));
        }
        // A drag is no tap.
        bridge.setContextValue("yconMonthClick", "none");
        float[] p = c.at.get(c.texts.indexOf("5月") + 15);
        Pages.touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        Pages.touch(view, MotionEvent.ACTION_UP, p[0] + 80, p[1]);
        assertTrue(Pages.heard(bridge, "yconMonthClick").contains("none"));
    }
}
