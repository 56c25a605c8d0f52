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
     * Whether a token code is a function call that carries its arguments on the stack: the
     * function codes 300 to 1023 and 110, the call of a function known only by its name.
     */
    // choice: the codes are those that FormulaUtil reads and writes as function calls.
    public static boolean hasArgs(short code) {
        return code == 110 || code >= 300 && code <= 1023;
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

    static int yearLength(int year) {
        return FunctionSyntax.isLeapYear(year) ? 366 : 365;
    }

    static int monthLength(int year, int month) {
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

    /**
     * Complementary error function erfc(x) = 1 - erf(x). ERF(a, b) is taken as
     * cumulativeNormal(a) - cumulativeNormal(b) and ERFC(x) as 1 - ERF(0, x). Below 2 the
     * positive series of erf is used; from 2 on, the continued fraction of erfc.
     */
    public static double cumulativeNormal(double x) {
        if (x < 0) {
            return 2 - cumulativeNormal(-x);
        }
        if (x < 2) {
            // erf(x) = 2/sqrt(pi) * exp(-x^2) * sum of (2x^2)^n * x / (1 * 3 * ... * (2n + 1))
            double term = x;
            double sum = x;
            double x2 = 2 * x * x;
            for (int n = 1; n < 200 && term > sum * 1e-17; n++) {
                term *= x2 / (2 * n + 1);
                sum += term;
            }
            return 1 - 2 / Math.sqrt(Math.PI) * Math.exp(-x * x) * sum;
        }
        // erfc(x) = exp(-x^2) / sqrt(pi) / (x + (1/2) / (x + 1 / (x + (3/2) / (x + ...)))),
        // evaluated with the modified Lentz method.
        double tiny = 1e-300;
        double f = x;
        double c = x;
        double d = 0;
        for (int k = 1; k < 500; k++) {
            double a = k / 2.0;
            d = x + a * d;
            d = d == 0 ? tiny : d;
            c = x + a / c;
            c = c == 0 ? tiny : c;
            d = 1 / d;
            double delta = c * d;
            f *= delta;
            if (Math.abs(delta - 1) < 1e-16) {
                break;
            }
        }
        return Math.exp(-x * x) / Math.sqrt(Math.PI) / f;
    }

    /*
     * Unit tables of CONVERT. Row i is one category; category 8 holds the temperatures Celsius,
     * Fahrenheit and Kelvin in that order, which CONVERT converts by formula. In every other
     * category a value in unit j is value * unitScales[i][j] in the category's first unit. A unit
     * may carry a one-character prefix from unitCodes, scaling it by unitFactors, unless
     * unitFlags marks it 1. CONVERT matches names in table order and keeps the last match, so a
     * name that ends in another unit's name (Nmi, sg, min) stands after that unit.
     */

    /** Unit names, by category: mass, distance, time, pressure, force, energy, power, magnetism, temperature, liquid. */
    public static final String[][] unitNames = {
            {"g", "lbm", "u", "ozm", "sg"},
            {"m", "mi", "Nmi", "in", "ft", "yd", "ang", "ly"},
            {"yr", "day", "hr", "mn", "min", "sec", "s"},
            {"Pa", "p", "atm", "at", "mmHg"},
            {"N", "dyn", "dy", "lbf"},
            {"J", "e", "c", "cal", "eV", "ev", "HPh", "hh", "Wh", "wh", "flb", "BTU", "btu"},
            {"HP", "W", "w"},
            {"T", "ga"},
            {"C", "F", "K"},
            {"tsp", "tbs", "oz", "cup", "pt", "us_pt", "uk_pt", "qt", "gal", "l", "lt"}};

    /** Size of each unit in its category's first unit. */
    public static final double[][] unitScales = {
            {1, 453.59237, 1.66053906660e-24, 28.349523125, 14593.9029372064},
            {1, 1609.344, 1852, 0.0254, 0.3048, 0.9144, 1e-10, 9.4607304725808e15},
            {31557600, 86400, 3600, 60, 60, 1, 1},
            {1, 1, 101325, 101325, 133.322368421053},
            {1, 1e-5, 1e-5, 4.4482216152605},
            {1, 1e-7, 4.184, 4.1868, 1.602176634e-19, 1.602176634e-19, 2684519.53769617,
                    2684519.53769617, 3600, 3600, 1.3558179483314, 1055.05585262, 1055.05585262},
            {745.69987158227, 1, 1},
            {1, 1e-4},
            {1, 1, 1},
            {0.00492892159375, 0.01478676478125, 0.0295735295625, 0.2365882365, 0.473176473,
                    0.473176473, 0.56826125, 0.946352946, 3.785411784, 1, 1}};

    /** 1 where a unit takes no prefix (the non-metric units). */
    public static final int[][] unitFlags = {
            {0, 1, 0, 1, 1},
            {0, 1, 1, 1, 1, 1, 0, 1},
            {1, 1, 1, 1, 1, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 1},
            {0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1},
            {1, 0, 0},
            {0, 0},
            {1, 1, 0},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0}};

    /** Prefix characters a unit may start with. */
    public static final int[] unitCodes = {'Y', 'Z', 'E', 'P', 'T', 'G', 'M', 'k', 'h', 'e',
            'd', 'c', 'm', 'u', 'n', 'p', 'f', 'a', 'z', 'y'};

    /** Factor of each prefix in unitCodes. */
    public static final double[] unitFactors = {1e24, 1e21, 1e18, 1e15, 1e12, 1e9, 1e6, 1e3, 1e2, 1e1,
            1e-1, 1e-2, 1e-3, 1e-6, 1e-9, 1e-12, 1e-15, 1e-18, 1e-21, 1e-24};
}
