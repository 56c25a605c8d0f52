/*
 * Checks DateFilterUtil's serial arithmetic against java.time: serials are day counts from a base
 * date in each date system, period ranges are built around today's date, and a serial splits back
 * into year, month and day. Each expected value is a ChronoUnit day count, so an off-by-one in the
 * utility shows up as a mismatch against the date named in the message.
 */
package emo.ss1.attr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;

/**
 * The auto filter's "this month", "last quarter", "this week" ... conditions compare cell serials
 * with the ranges built here, and the pivot table groups dates by the month split from a serial;
 * both must match the serials of the 1900 and 1904 date systems.
 */
public class DateFilterUtilTest {

    /**
     * 1900-03-01 is 61 days after this base, the serial the 1900 system gives it, so from that day
     * on a plain day count matches the system that counts a 1900-02-29.
     */
    private static final LocalDate BASE_1900 = LocalDate.of(1899, 12, 30);
    /**
     * The 1904 system counts 1904-01-01 as serial 0.
     */
    private static final LocalDate BASE_1904 = LocalDate.of(1904, 1, 1);

    private static int serial(LocalDate date, boolean is1904) {
        return (int) ChronoUnit.DAYS.between(is1904 ? BASE_1904 : BASE_1900, date);
    }

    @Test
    public void serialDatesMatchBothDateSystems() {
        // Every day from 1904-01-01, the first day both systems count as nonnegative, through
        // 2100-12-31, which crosses the non-leap year 2100.
        for (LocalDate d = LocalDate.of(1904, 1, 1); d.getYear() < 2101; d = d.plusDays(1)) {
            int y = d.getYear(), m = d.getMonthValue(), day = d.getDayOfMonth();
            assertEquals(d.toString(), serial(d, false), DateFilterUtil.serialDate(y, m, day, false));
            assertEquals(d.toString(), serial(d, true), DateFilterUtil.serialDate(y, m, day, true));
        }
        // after the phantom 1900-02-29 (serial 60)
        assertEquals(61, DateFilterUtil.serialDate(1900, 3, 1, false));
    }

    @Test
    public void currentPeriodRangesAreHalfOpenFromTheirFirstDay() {
        // The expected ranges follow the clock, since they are built from today's date.
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        // Each range is half-open: the first day of the period and the first day of the one after
        // it.
        assertArrayEquals(new int[] {serial(month, false), serial(month.plusMonths(1), false)},
                DateFilterUtil.getMonthRange(-1, 0, false));
        assertArrayEquals(new int[] {serial(month.minusMonths(1), true), serial(month, true)},
                DateFilterUtil.getMonthRange(-1, -1, true));
        // First month of the current quarter: for August, (8 - 1) / 3 * 3 + 1 = 7, so July; offset
        // 1 then expects the next quarter, three to six months on.
        LocalDate quarter = month.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
        assertArrayEquals(new int[] {serial(quarter.plusMonths(3), false), serial(quarter.plusMonths(6), false)},
                DateFilterUtil.getQuarterRange(-1, 1, false));
        LocalDate year = today.withDayOfYear(1);
        assertArrayEquals(new int[] {serial(year.minusYears(1), false), serial(year, false)},
                DateFilterUtil.getYearRange(-1, false));
        // The range ends the day after today, so today is inside the half-open range.
        assertArrayEquals(new int[] {serial(year, false), serial(today, false) + 1},
                DateFilterUtil.getYearToDateRange(false));
        assertArrayEquals(new int[] {serial(today, false) - 1, serial(today, false)},
                DateFilterUtil.getDayRange(-1, false));
        // Weeks start on Sunday; on a Sunday, previousOrSame returns today itself.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        assertArrayEquals(new int[] {serial(sunday, false), serial(sunday, false) + 7},
                DateFilterUtil.getWeekRange(0, false));
    }

    @Test
    public void serialSplitsIntoYearMonthAndDay() {
        // Starts at 61, the first serial past the phantom day, where BASE_1900.plusDays gives the
        // same date as the 1900 system.
        for (int s = 61; s <= 2958465; s += 97) {
            LocalDate d = BASE_1900.plusDays(s);
            assertArrayEquals("serial " + s, new int[] {d.getYear(), d.getMonthValue(), d.getDayOfMonth()},
                    DateFilterUtil.toDateParts(s));
        }
    }
}
