/*
 * Computes serial day numbers for dates and, from the current clock, the serial ranges of a
 * quarter, a year, the year to date, a month, a week or a day. Each range method fills the shared
 * two-slot resultRange with a start and an end, where the end is the serial of the first day after
 * the period. It then returns a clone, so callers never hold the shared array. Every method that
 * touches CALENDAR, resultRange or dayParts is synchronized, because these statics are shared by
 * all calls.
 */
package emo.ss1.attr;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date filter util
 */
public class DateFilterUtil {

  /**
   * Scratch output for the range methods. It is written only inside synchronized methods and is
   * always handed out as a clone.
   */
  private static int[] resultRange = new int[2];

  private static int[] dayParts = new int[3];

  private static final int[] DAYS_OF_MONTH = new int[] { // 各月天数
      31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

  /**
   * The methods overwrite this shared calendar's fields, most of them by calling setTime(new
   * Date()) first, so calls must not interleave.
   */
  private static final Calendar CALENDAR = Calendar.getInstance(Locale.CHINA);// 构造中国本地化日历

  /**
   * Years outside 0 to 9999 give Integer.MAX_VALUE, and years below 1900 are read as offsets, so
   * 99 becomes 1999. The count is 365 per year plus the leap days up to and including year (year/4
   * - year/100 + year/400), less a constant picked by isOfficial2003. The whole months before
   * month and then the day are added to that.
   */
  public static int serialDate(int year, int month, int day, boolean isOfficial2003) {
    if (year < 0 || year > 9999) {
      return Integer.MAX_VALUE;
    }
    if (year < 1900) {
      year += 1900;
    }
    boolean isLeap = isLeapYear(year);
    int date = 365 * year - (isOfficial2003 ? 695421 : 693959) + year / 4 - year / 100 + year / 400;// 自1900年以来的天数
    for (int i = 0; i < month - 1; i++) { // 之前各月的天数
      date += DAYS_OF_MONTH[i];
    }

    // The leap-day term already counted this year's February 29, which has not yet come in January
    // or February, so one day is taken back.
    if (month < 3 && isLeap) {
      date--;
    }

    date += day;
    return date;
  }

  /**
   * 闰年 判断
   */
  public static boolean isLeapYear(int year) {
    return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
  }

  /**
   * 季度
   */
  public static synchronized int[] getQuarterRange(int i, int j, boolean isOfficial2003) {
    CALENDAR.setTime(new Date());
    int year = CALENDAR.get(1);// 年
    // i == -1 picks the current zero-based quarter from the month; for example, July (MONTH 6)
    // gives 2. Otherwise i is used as given.
    int quarter = i == -1 ? CALENDAR.get(Calendar.MONTH) / 3 : i;//季度
    quarter += j;
    // Stepping off either end of the year wraps to the last or first quarter of the neighbouring
    // year.
    if (quarter < 0) {
      quarter = 3;
      year--;
    } else if (quarter > 3) {
      quarter = 0;
      year++;
    }
    int month = 3 * quarter + 1;
    resultRange[0] = serialDate(year, month, 1, isOfficial2003);//开始日期
    month += 3;
    // The fourth quarter ends at January 1 of the next year: month 13 becomes 1 and the year moves
    // on.
    if (month > 12) {
      month = 1;
      year++;
    }
    resultRange[1] = serialDate(year, month, 1, isOfficial2003);//结束日期
    return (int[]) resultRange.clone();
  }

  /**
   * 某年的日期
   */
  public static synchronized int[] getYearRange(int i, boolean isOfficial2003) {
    CALENDAR.setTime(new Date());
    int year = CALENDAR.get(1) + i;
    resultRange[0] = serialDate(year, 1, 1, isOfficial2003);
    resultRange[1] = serialDate(year + 1, 1, 1, isOfficial2003);
    return (int[]) resultRange.clone();
  }

  public static synchronized int[] getYearToDateRange(boolean isOfficial2003) {
    CALENDAR.setTime(new Date());
    int year = CALENDAR.get(1);
    int month = CALENDAR.get(2) + 1;
    int day = CALENDAR.get(5);
    resultRange[0] = serialDate(year, 1, 1, isOfficial2003);
    // The end is one past today, so the range includes the current day.
    resultRange[1] = serialDate(year, month, day, isOfficial2003) + 1;
    return (int[]) resultRange.clone();
  }

  public static synchronized int[] dateFromDayOfYear(int doy) {
    CALENDAR.set(Calendar.DAY_OF_YEAR, doy - 1); // 日期的年日
    CALENDAR.set(Calendar.YEAR, 1900);
    CALENDAR.set(Calendar.MONTH, 0);//月份从0开始
    dayParts[0] = CALENDAR.get(Calendar.YEAR);
    dayParts[1] = CALENDAR.get(Calendar.MONTH) + 1;
    dayParts[2] = CALENDAR.get(Calendar.DAY_OF_MONTH);
    return (int[]) dayParts.clone();
  }

  /**
   * 月份范围
   */
  public static synchronized int[] getMonthRange(int month, int offset, boolean isOfficial2003) {
    CALENDAR.setTime(new Date());
    int currentYear = CALENDAR.get(1);// 当前年
    // month == -1 means the current month, converted from the calendar's zero-based MONTH to 1 to
    // 12.
    int currentMonth = month == -1 ? CALENDAR.get(Calendar.MONTH) + 1 : month;
    currentMonth += offset;
    if (currentMonth < 1) {
      currentMonth = 12;
      currentYear--;
    } else if (currentMonth > 12) {
      currentMonth = 1;
      currentYear++;
    }
    resultRange[0] = serialDate(currentYear, currentMonth, 1, isOfficial2003);
    currentMonth++;
    if (currentMonth > 12) {
      currentMonth = 1;
      currentYear++;
    }
    resultRange[1] = serialDate(currentYear, currentMonth, 1, isOfficial2003);
    return (int[]) resultRange.clone();
  }

  public static synchronized int[] getWeekRange(int offset, boolean isOfficial2003) {
    CALENDAR.setTime(new Date());
    // Moves to the Sunday (Calendar.SUNDAY is 1) of the current week. offset then shifts the range
    // by whole weeks.
    CALENDAR.set(Calendar.DAY_OF_WEEK, 1);//周日
    int startDay = serialDate(CALENDAR.get(Calendar.YEAR), CALENDAR.get(Calendar.MONTH) + 1,
        CALENDAR.get(Calendar.DATE), isOfficial2003);
    startDay += offset * 7;
    resultRange[0] = startDay;
    resultRange[1] = startDay + 7;
    return (int[]) resultRange.clone();
  }

  public static synchronized int[] getDayRange(int offset, boolean isOfficial2003) {
    CALENDAR.setTime(new Date());
    int startDay = serialDate(CALENDAR.get(Calendar.YEAR), CALENDAR.get(Calendar.MONTH) + 1,
        CALENDAR.get(Calendar.DATE), isOfficial2003);
    startDay += offset;
    resultRange[0] = startDay;
    resultRange[1] = startDay + 1;
    return (int[]) resultRange.clone();
  }

  /** Year, month (1 to 12) and day of a serial date, so 36526 gives 2000-1-1 (dateFromDayOfYear). */
  public static int[] toDateParts(int serial) {
    return dateFromDayOfYear(serial);
  }
}
