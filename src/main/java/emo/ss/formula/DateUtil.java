/*
 * Static calendar helpers for formula code: Gregorian leap-year and month-length rules, a min of
 * two doubles, and checks that a date serial or an integer type code falls in an accepted set.
 */
package emo.ss.formula;

public class DateUtil {

    static double min(double a, double b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    static int daysInMonthOfYear(int month, int year) {
        return daysInMonth(month, isLeapYear(year));
    }

    static int daysInMonth(int month, boolean isLeapYear) {
        if (month == 2) {
            if (isLeapYear == true) {
                return 29;
            } else {
                return 28;
            }
        } else {
            if (month == 4 || month == 6
                    || month == 9 || month == 11) {
                return 30;
            } else {
                // Every other month value, including out-of-range ones such as 0 or 13, gets 31
                // days.
                return 31;
            }
        }
    }

    static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, but 1900 is not, because it is divisible
        // by 100 and not by 400.
        return (year % 4 == 0 && (year % 100 != 0) || (year % 400 == 0));
    }

    static boolean isLastDayOfMonth(int y, int m, int d) {
        return d == daysInMonthOfYear(m, y);
    }

    /**
     * 日期序列号是否超出有效范围
     *
     * @param l 日期序列号
     * @return 超出范围时为true
     */
    static boolean isOutOfDateRange(long l) {
        return l < 0L || l > 2958465L;
    }

    /**
     * 判断类型是否为非标准类型
     *
     * @param i 类型
     * @return 不是1、2、4时为true
     */
    static boolean isNotStandardType(int i) {
        if (i != 1 && i != 2 && i != 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 类型是否超过了范围
     *
     * @param i 类型
     * @return 超过了范围时为true
     */
    static boolean isOutOfRange(int i) {
        if (i < 0 || i > 4) {
            return true;
        } else {
            return false;
        }
    }

}
