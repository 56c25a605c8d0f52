package emo.ss.formula;

import emo.ss.formula2.FunctionSyntax;

/**
 * Shared helpers of the worksheet functions: date serials split into year, month and day, the day
 * counts and year lengths of the YEARFRAC bases, and truncation of index arguments.
 * <p>
 * Date serials count days in the 1900 system: serial 1 is 1 January 1900, and 1900 is taken as a
 * leap year (serial 60 is 29 February 1900), as {@link FunctionSyntax#isLeapYear(long)} does.
 */
public final class EngineeringTables {

    private EngineeringTables() {
    }

    /** Serial of 31 December 1999: the days of 1900 to 1999, with 1900 as a leap year. */
    private static final int END_OF_1999 = 36525;

    /**
     * Splits a 1900-system serial into {year, month (1 to 12), day of month}. Serial 0 gives
     * 0 January 1900.
     */
    public static int[] toDateParts(int serial) {
        int year = 1900;
        int days = serial;
        if (days > END_OF_1999) {
            // Starting at 2000 avoids walking the twentieth century for recent dates.
            year = 2000;
            days -= END_OF_1999;
        }
        while (days > yearLength(year)) {
            days -= yearLength(year);
            year++;
        }
        int month = 1;
        while (month < 12 && days > monthLength(year, month)) {
            days -= monthLength(year, month);
            month++;
        }
        return new int[] { year, month, days };
    }

    /**
     * Drops the fraction, towards zero.
     */
    public static double truncate(double value) {
        return value < 0 ? Math.ceil(value) : Math.floor(value);
    }

    /**
     * The days between two serials (start before end) as YEARFRAC counts them in the given basis:
     * 0 US 30/360, 1 actual/actual, 2 actual/360, 3 actual/365, 4 European 30/360. s and e are the
     * start and end dates as {@link #toDateParts(int)} gives them.
     */
    public static double countBasisDays(int startSerial, int endSerial, int basis, int[] s, int[] e) {
        switch (basis) {
            case 0: {
                int sd = s[2];
                int ed = e[2];
                boolean startEndOfFeb = s[1] == 2 && sd == monthLength(s[0], 2);
                boolean endEndOfFeb = e[1] == 2 && ed == monthLength(e[0], 2);
                if (startEndOfFeb && endEndOfFeb) {
                    ed = 30;
                }
                if (startEndOfFeb) {
                    sd = 30;
                }
                if (ed == 31 && sd >= 30) {
                    ed = 30;
                }
                if (sd == 31) {
                    sd = 30;
                }
                return days360(s[0], s[1], sd, e[0], e[1], ed);
            }
            case 4: {
                int sd = s[2] == 31 ? 30 : s[2];
                int ed = e[2] == 31 ? 30 : e[2];
                return days360(s[0], s[1], sd, e[0], e[1], ed);
            }
            default:
                return endSerial - startSerial;
        }
    }

    /**
     * The length of a year that YEARFRAC divides the day count by: 360 for the 30/360 and
     * actual/360 bases, 365 for actual/365, and for actual/actual the length of the year when both
     * dates fall within one year (366 when a 29 February lies between them), else the average
     * length of the years from the start year to the end year.
     */
    public static double basisYearLength(int startSerial, int endSerial, int basis, int startYear, int endYear) {
        switch (basis) {
            case 1: {
                if (startYear == endYear) {
                    return yearLength(startYear);
                }
                int[] s = toDateParts(startSerial);
                int[] e = toDateParts(endSerial);
                boolean withinYear = endYear == startYear + 1
                        && (s[1] > e[1] || s[1] == e[1] && s[2] >= e[2]);
                if (withinYear) {
                    boolean startLeapDay = FunctionSyntax.isLeapYear(startYear) && (s[1] < 2 || s[1] == 2 && s[2] <= 29);
                    boolean endLeapDay = FunctionSyntax.isLeapYear(endYear) && (e[1] > 2 || e[1] == 2 && e[2] == 29);
                    return startLeapDay || endLeapDay ? 366 : 365;
                }
                double total = 0;
                for (int y = startYear; y <= endYear; y++) {
                    total += yearLength(y);
                }
                return total / (endYear - startYear + 1);
            }
            case 3:
                return 365;
            default:
                return 360;
        }
    }

    private static int days360(int sy, int sm, int sd, int ey, int em, int ed) {
        return (ey - sy) * 360 + (em - sm) * 30 + (ed - sd);
    }

    private static int yearLength(int year) {
        return FunctionSyntax.isLeapYear(year) ? 366 : 365;
    }

    private static int monthLength(int year, int month) {
        switch (month) {
            case 2:
                return FunctionSyntax.isLeapYear(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
