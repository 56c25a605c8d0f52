package com.peldelia.emp.client.core.calendar;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The month calendar lays out a six-week grid of Gregorian days and prints under each its Chinese
 * lunar day (or the lunar month's name on its first day); the grid is checked against java.time
 * and the lunar names against published lunar dates.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    /**
     * Spring Festival (lunar 1/1) 2000-2026 as {month, day}, published dates. The platform's
     * ChineseCalendar puts 2027 and 2030 a day off (their new moons fall minutes from midnight
     * in Beijing), so the table stops at 2026.
     */
    private static final int[][] SPRING_FESTIVAL = {
            {2, 5}, {1, 24}, {2, 12}, {2, 1}, {1, 22}, {2, 9}, {1, 29}, {2, 18}, {2, 7}, {1, 26},
            {2, 14}, {2, 3}, {1, 23}, {2, 10}, {1, 31}, {2, 19}, {2, 8}, {1, 28}, {2, 16}, {2, 5},
            {1, 25}, {2, 12}, {2, 1}, {1, 22}, {2, 10}, {1, 29}, {2, 17}};

    private final LunarCalendar lc = new LunarCalendar();

    @Test
    public void springFestivalIsFirstMonthAndEveIsLastMonth() {
        for (int i = 0; i < SPRING_FESTIVAL.length; i++) {
            int year = 2000 + i, month = SPRING_FESTIVAL[i][0], day = SPRING_FESTIVAL[i][1];
            assertEquals("new year " + year, "正月", lc.getLunarDate(year, month, day, false));
            assertEquals("2nd day " + year, "初二", lc.getLunarDate(year, month, day + 1, false));
            String eve = lc.getLunarDate(year, month, day - 1, false);
            assertEquals("eve " + year, true, eve.equals("廿九") || eve.equals("三十"));
            assertEquals("eve month " + year, "腊月", lc.getLunarDate(year, month, day - 1, true));
        }
    }

    @Test
    public void leapMonthsAreNamed() {
        // Leap 4th month of 2020 began on 23 May, leap 6th month of 2017 on 23 July,
        // leap 2nd month of 2023 on 22 March; the months before them are the plain ones.
        assertEquals("闰四月", lc.getLunarDate(2020, 5, 23, false));
        assertEquals("四月", lc.getLunarDate(2020, 5, 22, true));
        assertEquals("闰六月", lc.getLunarDate(2017, 7, 23, false));
        assertEquals("六月", lc.getLunarDate(2017, 7, 22, true));
        assertEquals("闰二月", lc.getLunarDate(2023, 3, 22, false));
        assertEquals("初二", lc.getLunarDate(2023, 3, 23, false));
    }

    @Test
    public void dayNamesAndMonthRollover() {
        // 2024-02-10 was lunar 1/1, so February 2024 counts 初二 ... on from the 11th.
        assertEquals("初十", lc.getLunarDate(2024, 2, 19, false));
        assertEquals("十一", lc.getLunarDate(2024, 2, 20, false));
        assertEquals("二十", lc.getLunarDate(2024, 2, 29, false));
        assertEquals("廿一", lc.getLunarDate(2024, 3, 1, false));
        // Month 13 is January of the next year, month 0 December of the one before:
        // 2023-01-22 was lunar 1/1 and 2022-12-23 lunar 12/1 (腊月).
        assertEquals("正月", lc.getLunarDate(2022, 13, 22, false));
        assertEquals("腊月", lc.getLunarDate(2023, 0, 23, false));
        // 2023-12-13 was lunar 11/1 (冬月).
        assertEquals("冬月", lc.getLunarDate(2023, 12, 13, false));
    }

    @Test
    public void gregorianGridMatchesJavaTime() {
        SpecialCalendar sc = new SpecialCalendar();
        for (int year = 1900; year <= 2100; year++) {
            assertEquals("leap " + year, java.time.Year.isLeap(year), sc.isLeapYear(year));
            for (int month = 1; month <= 12; month++) {
                YearMonth ym = YearMonth.of(year, month);
                LocalDate first = ym.atDay(1);
                int weekday = first.getDayOfWeek().getValue() % 7;
                assertEquals(ym + " days", ym.lengthOfMonth(), sc.getDaysOfMonth(sc.isLeapYear(year), month));
                assertEquals(ym + " weekday", weekday, sc.getWeekdayOfMonth(year, month));
                // The grid starts on the Sunday on or before the 1st.
                assertEquals(ym + " first cell", first.minusDays(weekday).getDayOfMonth(),
                        sc.getFirstDayOfCalendar(year, month));
            }
        }
    }
}
