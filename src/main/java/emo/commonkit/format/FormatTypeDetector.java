/*
 * Maps a number-format string to one of eleven int type codes by running predicates in a fixed
 * order and returning the code of the first that matches, or 0. Most predicates are exact-table or
 * substring tests, so the order settles overlaps. Date and time letters are checked before
 * currency symbols and the percent or scientific endings, and the plain digit pattern comes last.
 */
package emo.commonkit.format;

import emo.resource.object.format.CellsConstantsObj;

public class FormatTypeDetector {
    /**
     * 0 is returned for null, empty, "General" and any string that no predicate matches.
     */
    private static final int UNKNOWN = 0;
    private static final int DIGITALTYPE = 1;
    private static final int CURRENCYTYPE = 2;

    private static final int QUOTEDDASHTYPE = 3;
    private static final int DATETYPE = 4;
    private static final int TIMETYPE = 5;
    private static final int PERCENTAGETYPE = 6;
    private static final int FRACTIONTYPE = 7;
    private static final int SCIENTIFICTYPE = 8;
    private static final int STRINGSIMPLETYPE = 9;
    private static final int STRINGSPECIALTYPE = 10;

    public FormatTypeDetector() {
    }

    /**
     * A string matching several tests gets the earliest code. For example, any 'd' outside leading
     * brackets makes a string a date before the currency or percent tests run.
     */
    public static int detectFormatType(String aStr) {
        if (aStr == null || aStr.equals("")) {
            return UNKNOWN;
        }
        if (isGeneral(aStr)) {
            return UNKNOWN;
        } else if (isDateFormat(aStr)) {
            return DATETYPE;
        } else if (isTimeFormat(aStr)) {
            return TIMETYPE;
        } else if (isTextFormat(aStr)) {
            return STRINGSIMPLETYPE;
        } else if (isQuotedDash(aStr)) {
            return QUOTEDDASHTYPE;
        } else if (isCurrencyPattern(aStr)) {
            return CURRENCYTYPE;
        } else if (isSpecialStringFormat(aStr)) {
            return STRINGSPECIALTYPE;
        } else if (isPercent(aStr)) {
            return PERCENTAGETYPE;
        } else if (isScientific(aStr)) {
            return SCIENTIFICTYPE;
        } else if (isFraction(aStr)) {
            return FRACTIONTYPE;
        } else if (isDigitPattern(aStr)) {
            return DIGITALTYPE;
        }
        return UNKNOWN;
    }

    static boolean isGeneral(String aStr) {
        if (aStr.equals("General")) {
            return true;
        }
        return false;
    }

    /**
     * True only when every char is one of 0 # . ? _ , so "#,##0.00" passes while "0%" and "[Red]0"
     * do not.
     */
    static boolean isDigitPattern(String aStr) {
        for (int i = 0; i < aStr.length(); i++) {
            if (aStr.charAt(i) != '0' && aStr.charAt(i) != '#' && aStr.charAt(i) != '.' &&
                    aStr.charAt(i) != '?' && aStr.charAt(i) != '_' && aStr.charAt(i) != ',') {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs both a '$' or '￥' and a '#', so "$0.00" is not classed here.
     */
    static boolean isCurrencyPattern(String aStr) {
        if ((aStr.indexOf("$") != -1 || aStr.indexOf("￥") != -1) && (aStr.indexOf("#") != -1)) {
            return true;
        }

        return false;
    }

    /**
     * True when a dash in double quotes appears anywhere.
     */
    static boolean isQuotedDash(String aStr) {
        if (aStr.indexOf("\"-\"") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Exact matches in the CHN, ENG and JAP date tables come first. Then any 'y', 'd', "aaa" or
     * "mmm" in the rest, or an 'm' with no 'h' or 's', makes it a date.
     */
    static boolean isDateFormat(String aStr) {
        for (int i = 0; i < CellsConstantsObj.CHN_DATE_FORMAT.length; i++) {
            if (aStr.equals(CellsConstantsObj.CHN_DATE_FORMAT[i])) {
                return true;
            }
        }
        for (int i = 0; i < CellsConstantsObj.ENG_DATE_FORMAT.length; i++) {
            if (aStr.equals(CellsConstantsObj.ENG_DATE_FORMAT[i])) {
                return true;
            }
        }
        for (int i = 0; i < CellsConstantsObj.JAP_DATE_FORMAT.length; i++) {
            if (aStr.equals(CellsConstantsObj.JAP_DATE_FORMAT[i])) {
                return true;
            }
        }

        // 除去最后一个']'及其之前的方括号部分
        if (aStr.indexOf('[') != -1) {
            int k = aStr.lastIndexOf(']');
            aStr = aStr.substring(k + 1, aStr.length());
        }
        if (aStr.indexOf('y') != -1 || aStr.indexOf('d') != -1 ||
                aStr.indexOf("aaa") != -1 || aStr.indexOf("mmm") != -1) {
            return true;
        }
        // By this rule "mm" is a date, while "h:mm" and "mm:ss" fail it.
        if (aStr.indexOf('m') != -1 && aStr.indexOf('h') == -1 && aStr.indexOf('s') == -1) {
            return true;
        }
        return false;
    }

    static boolean isTimeFormat(String aStr) {
        for (int i = 0; i < CellsConstantsObj.CHN_TIME_FORMAT.length; i++) {
            if (aStr.equals(CellsConstantsObj.CHN_TIME_FORMAT[i])) {
                return true;
            }
        }
        for (int i = 0; i < CellsConstantsObj.ENG_TIME_FORMAT.length; i++) {
            if (aStr.equals(CellsConstantsObj.ENG_TIME_FORMAT[i])) {
                return true;
            }
        }
        for (int i = 0; i < CellsConstantsObj.JAP_TIME_FORMAT.length; i++) {
            if (aStr.equals(CellsConstantsObj.JAP_TIME_FORMAT[i])) {
                return true;
            }
        }
        // 除去最后一个']'及其之前的方括号部分
        if (aStr.indexOf('[') != -1) {
            int k = aStr.lastIndexOf(']');
            aStr = aStr.substring(k + 1, aStr.length());
        }
        // Any 'h' or 's' after the brackets makes it a time, for example "mm:ss".
        if (aStr.indexOf('h') != -1 || aStr.indexOf('s') != -1) {
            return true;
        }

        return false;
    }

    /**
     * Only the ending counts: "0.00%" is a percent and "#%" is not.
     */
    static boolean isPercent(String aStr) {
        if (aStr.endsWith("0%")) {
            return true;
        }
        return false;
    }

    /**
     * A '?' and a '/' anywhere, for example "# ?/?".
     */
    static boolean isFraction(String aStr) {
        if (aStr.indexOf('?') != -1 && aStr.indexOf('/') != -1) {
            return true;
        }
        return false;
    }

    static boolean isScientific(String aStr) {
        // "0.00E+00" and "0E+0" match, but a form such as "0E-00" does not.
        if (aStr.endsWith("E+00") || aStr.endsWith("E+0")) {
            return true;
        }
        return false;
    }

    static boolean isTextFormat(String aStr) {
        if (aStr.equals("@")) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against CellsConstantsObj.stringSpecialFormat.
     */
    static boolean isSpecialStringFormat(String aStr) {
        for (int i = 0; i < CellsConstantsObj.stringSpecialFormat.length; i++) {
            if (aStr.equals(CellsConstantsObj.stringSpecialFormat[i])) {
                return true;
            }
        }
        return false;
    }
}
