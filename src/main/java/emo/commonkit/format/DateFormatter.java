/*
 * Turns a spreadsheet serial day number into date text. parseFormat checks the range and handles
 * bracketed number and locale codes, then calls formatCode. formatCode turns the cell pattern into
 * a date pattern through a static cache (lookupPattern, convertPattern, normalizeMonth), loads the
 * shared calendar from the day count and its fraction, and formats the result through
 * FormatterFactory. Optional passes then rewrite digits as Chinese numerals or prefix a Japanese
 * era year, and fillText measures the text and swaps it for a run of '#' when it does not fit. The
 * calendar, the Date and the pattern cache are static and shared by every instance, so each call
 * overwrites them.
 */
package emo.commonkit.format;

import emo.resource.object.format.CellsConstantsObj;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateFormatter extends AbstractNumberFormat {
    /**
     * Filled by setCalendarTime and read by currentDate and formatJapaneseEra, so both readers
     * must run after setCalendarTime for the same value.
     */
    public static Calendar calendar;
    /**
     * Index of the latest cache hit; lookupPattern starts its forward and backward searches here,
     * so repeating the same format finds it on the first probe.
     */
    private static int lastIndex;
    /**
     * Reused by currentDate, so each Date it returns is overwritten by the next call.
     */
    private static Date sharedDate;
    /**
     * Era read when the calendar was created; setCalendarTime replaces the calendar when its
     * current era differs.
     */
    private static int calendarEra;
    /**
     * Chinese, English and Japanese built-in formats joined in that order; formatHashes and
     * formatCache are parallel arrays with the same indexes.
     */
    private static String[] formatStrings;
    private static int[] formatHashes;
    private static String[] formatCache;
    private static int formatCount;

    static {
        // keep the zone offset but drop its daylight saving rules
        if ("Asia/Shanghai".equals(TimeZone.getDefault().getID())) {
            TimeZone.setDefault(new SimpleTimeZone(
                    TimeZone.getDefault().getRawOffset(),
                    "Asia/Shanghai",   // ID
                    0,  // start month
                    0,   // start day
                    0,   // start day of week
                    0,  // start time
                    0,   // end month
                    0,   // end day
                    0,   // end day of week
                    0  // end time
            ));
        }
        calendar = Calendar.getInstance();
        calendarEra = calendar.get(Calendar.ERA);
        sharedDate = new Date(0);
        formatStrings = new String[CellsConstantsObj.CHN_DATE_FORMAT.length +
                CellsConstantsObj.ENG_DATE_FORMAT.length + CellsConstantsObj.JAP_DATE_FORMAT.length];
        System.arraycopy(CellsConstantsObj.CHN_DATE_FORMAT, 0, formatStrings, 0, CellsConstantsObj.CHN_DATE_FORMAT.length);
        System.arraycopy(CellsConstantsObj.ENG_DATE_FORMAT, 0, formatStrings,
                CellsConstantsObj.CHN_DATE_FORMAT.length, CellsConstantsObj.ENG_DATE_FORMAT.length);
        System.arraycopy(CellsConstantsObj.JAP_DATE_FORMAT, 0, formatStrings,
                CellsConstantsObj.CHN_DATE_FORMAT.length + CellsConstantsObj.ENG_DATE_FORMAT.length, CellsConstantsObj.JAP_DATE_FORMAT.length);
        formatCount = formatStrings.length;

        formatHashes = new int[formatCount];
        formatCache = new String[formatCount];
        for (int i = formatStrings.length - 1; i >= 0; i--) {
            formatHashes[i] = formatStrings[i].hashCode();
        }
        // Entries 6 and 7 get hash 0, so lookupPattern matches them only for a format whose
        // hashCode is 0, and a format equal to those entries is not matched at those indexes.
        formatHashes[7] = 0;
        formatHashes[6] = 0;
    }

    private int dateFormatKind = 1;     // style passed to FormatterFactory.getFormatter
    /**
     * When set, parseFormat takes the absolute value and adds 1462 days before the range check.
     */
    private boolean use1904;
    private boolean japaneseMode;    // use the japanese mode
    private int eraIndex = -1;       //  japanese date era, -1:invalid,0:gengou,1:seireki
    /**
     * Set by convertPattern when it strips an era code and cleared by parseFormat and
     * formatJapaneseEra; formatCode reads it to decide on the era pass.
     */
    private boolean japaneseEra;
    /**
     * Value before the 1904 shift, kept so fillText can add "-" for negative input.
     */
    private double originalValue;

    public DateFormatter() {
        super(0, "", null, -1);
    }


    // which represents the numerical forms of the month, day
    private String toChineseNumber(int n) {
        // Builds ideographic numerals around the tens sign: 7 gives the digit 7, 10 gives '十'
        // alone, 12 gives '十' and 2, 25 gives 2, '十', 5. Values above 99 return "**". It clears
        // the inherited buffer, so a caller must not keep partial text there.
        if (n > 99) {
            return "**";
        }
        buffer.setLength(0);
        if (n > 9) {
            int m = n / 10;
            int p = n % 10;
            if (m != 1) {
                buffer.append(CellsConstantsObj.CHINESE_SMALLCASE_NUMBER[m]);
            }
            buffer.append('十');
            if (p != 0) {
                buffer.append(CellsConstantsObj.CHINESE_SMALLCASE_NUMBER[p]);
            }
        } else {
            buffer.append(CellsConstantsObj.CHINESE_SMALLCASE_NUMBER[n]);
        }
        return buffer.toString();
    }

    private String formatJapaneseEra(String data, int type, boolean chineseDate) {
        japaneseEra = false;
        // The year is counted from 1900. Dates before day 30 of month index 11 of year -1 leave
        // data unchanged. Each branch below subtracts a fixed offset to get the year within one
        // era.
        int year = calendar.get(Calendar.YEAR) - 1900;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        String gengou = "";
        String seireki = "";
        // map the year onto the Japanese era it falls in
        if (!(year < -1 || (year == -1 && month < 11) || (year == -1 && month == 11 && day < 30))) {
            // Example: calendar year 1915 gives year 15. That is not before month index 6, day 30
            // of year 12, so the second branch applies: 15 - 11 = 4, with the second pair of
            // strings.
            if (year < 12 || (year == 12 && month < 6) || (year == 12 && month == 6 && day < 30)) {
                year += 33;
                gengou = CellsConstantsObj.JAPAN_YEAR_STRING[0];
                seireki = CellsConstantsObj.JAPAN_YEAR_STRING[4];
            } else if (year < 26 || (year == 26 && month < 11) || (year == 26 && month == 11 && day < 25)) {
                year -= 11;
                gengou = CellsConstantsObj.JAPAN_YEAR_STRING[1];
                seireki = CellsConstantsObj.JAPAN_YEAR_STRING[5];
            } else if (year >= 89 && (year != 89 || month >= 0) && (year != 89 || month != 0 || day >= 8)) {
                year -= 88;
                gengou = CellsConstantsObj.JAPAN_YEAR_STRING[3];
                seireki = CellsConstantsObj.JAPAN_YEAR_STRING[7];
            } else {
                year -= 25;
                gengou = CellsConstantsObj.JAPAN_YEAR_STRING[2];
                seireki = CellsConstantsObj.JAPAN_YEAR_STRING[6];
            }
            String date;
            // Type 0 (from "ge") puts the first-set string and the year in front of data.
            // Otherwise the second-set string and year replace the leading 2 characters of data,
            // or the leading 4 when chineseDate, where the year is written with toChineseNumber.
            if (type == 0) {
                date = gengou + year;
            } else {
                date = seireki + year;
                if (chineseDate) {
                    date = seireki + toChineseNumber(year);
                    data = data.substring(4);
                } else {
                    data = data.substring(2);
                }
            }
            data = date + data;
        }
        return data;
    }

    // format the code
    private String formatCode(final String format, boolean isDBNum) {
        // The cached, converted pattern replaces this.format, so the suffix checks below compare
        // converted patterns such as "E" and "MMMMM-yy", not the cell's own text.
        this.format = lookupPattern(format);
        int daysSinceEpoch = (int) this.value;
        // The fraction is rounded to whole seconds before scaling to milliseconds: 1.75 gives 1
        // day, round(0.75 * 86400) = 64800 s, which is 64,800,000 ms.
        int millis = (int) (Math.round((this.value - daysSinceEpoch) * 24 * 60 * 60) * 1000);

        setCalendarTime(daysSinceEpoch, millis);
        String s;
        try {
            // Any exception from the formatter or from the Chinese digit pass gives "#FORMAT!",
            // and the suffix trims below still apply to that text.
            s = FormatterFactory.getFormatter(dateFormatKind, this.format).format(currentDate());
            if (isDBNum) {
                s = formatChinese(s);
            }
        } catch (Exception e) {
            s = "#FORMAT!";  //have exception when the format is invalid
        }
        if (this.format.equals("E")) { // keep only the last character of the weekday name
            s = s.substring(s.length() - 1, s.length());
        } else if (this.format.equals("MMMMM")) { // if the format is only the five "m", takes the first letter of the month
            s = s.substring(0, 1);
        } else if (this.format.equals("MMMMM-yy")) { // first letter of the month followed by the year part
            s = s.substring(0, 1) + s.substring(s.indexOf('-'));
        } else if (this.format.equals("MMMMM/yy")) { // first letter of the month followed by the year part
            s = s.substring(0, 1) + s.substring(s.indexOf('/'));
        }

        // japaneseEra is set only when convertPattern actually ran; on a cache hit in
        // lookupPattern it stays false from parseFormat's reset.
        if (japaneseEra) {
            s = formatJapaneseEra(s, eraIndex, isDBNum);
        }

        return s;
    }

    /**
     * Public and static, so it changes the calendar seen by every instance. Counts of 60 or more
     * are lowered by one before they are stored as DAY_OF_YEAR. Year, month and time of day are
     * then fixed at 1900, January and midnight, plus the given milliseconds.
     */
    public static void setCalendarTime(int dayCount, int millis) {
        if (calendar.get(Calendar.ERA) != calendarEra) {
            calendar = Calendar.getInstance();
            calendarEra = calendar.get(Calendar.ERA);
        }
        if (dayCount >= 60) {
            dayCount--;
        }
        calendar.set(Calendar.DAY_OF_YEAR, dayCount);
        calendar.set(Calendar.MILLISECOND, millis);
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Swaps each ASCII digit in place for the ideograph of the same value and appends the whole
     * array, leaving signs such as '年' unchanged: "2024年" becomes 二〇二四年.
     */
    private void appendDigits(char[] values) {
        char[] digits = new char[]{'〇', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        for (int i = 0; i < values.length; i++) {
            if (Character.isDigit(values[i])) {
                values[i] = digits[Character.getNumericValue((values[i]))];
            }
        }
        buffer.append(values);
    }

    /**
     * Upper-cases 'm' only before the first space, so months become 'M' while minutes in a time
     * part stay 'm': "yyyy/m/d h:mm" becomes "yyyy/M/d h:mm".
     */
    private String normalizeMonth(String rawFormat) {
        int index = rawFormat.indexOf(' ');
        if (index == -1) {
            return rawFormat.replace('m', 'M');
        }

        return rawFormat.substring(0, index).replace('m', 'M')
                + rawFormat.substring(index);
    }

    /**
     * With '年' present, the first 5 characters are taken as a four-digit year and its sign and
     * converted digit by digit, and the rest goes to appendChineseDate. With only '日', the whole
     * text goes there. Text with neither sign returns an empty string, since the buffer was
     * cleared.
     */
    private String formatChinese(String month) {
        buffer.setLength(0);
        if (month.indexOf('年') != -1) {
            char[] valueChars = month.substring(0, 5).toCharArray();
            appendDigits(valueChars);
            month = month.substring(5, month.length());
            appendChineseDate(month);
        } else if (month.indexOf('日') != -1) {
            appendChineseDate(month);
        }

        return buffer.toString();
    }

    /**
     * Valid only right after setCalendarTime, and the returned object is shared.
     */
    static Date currentDate() {
        sharedDate.setTime(calendar.getTimeInMillis());
        return sharedDate;
    }

    /**
     * Splits the text after the month sign, or after the day sign if there is no month, and writes
     * each piece as a numeral plus its sign. "12月5日" gives "十二月" then "五日".
     */
    private void appendChineseDate(String date) {
        char[] digits = new char[]{'〇', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        int LiteredIncluding;

        // the first part ends with the month sign, or with the day sign when there is no month
        if (date.indexOf('月') == -1) {
            LiteredIncluding = date.indexOf('日') + 1;
        } else {
            LiteredIncluding = date.indexOf('月') + 1;
        }
        int date_length = date.length();
        char[] values_array = date.substring(0, LiteredIncluding).toCharArray();
        while (values_array != null) {
            // A 3-character piece is two digits and a sign. A leading '1' gives only '十' and a
            // units '0' is dropped: "20日" gives 二十日. Other lengths use only the first digit and
            // the next character.
            if (values_array.length == 3) {
                if (values_array[0] != '1') {
                    buffer.append(digits[Character.getNumericValue((values_array[0]))]);
                }
                buffer.append('十');
                if (values_array[1] != '0') {
                    buffer.append(digits[Character.getNumericValue((values_array[1]))]);
                }
                buffer.append(values_array[2]);
            } else {
                buffer.append(digits[Character.getNumericValue((values_array[0]))]);
                buffer.append(values_array[1]);
            }
            // The rest of the text becomes the second piece. After it has been handled, the split
            // index equals the length and the loop ends on null.
            values_array = date.substring(LiteredIncluding, date_length).toCharArray();
            if (LiteredIncluding == date_length) {
                values_array = null;
            } else {
                LiteredIncluding = LiteredIncluding + values_array.length;
            }
        }
    }

    /**
     * Order matters. Era codes are stripped first and ";@" is trimmed. A weekday code or a double
     * quote returns early, so the backslash and AM/PM steps run only on patterns that reach the
     * end. dateFormatKind and the era fields are changed as side effects.
     */
    private String convertPattern(String simpleFormat) {
        if (japaneseMode) {
            // Assumes the era code leads the pattern: "ggge" becomes "y" with eraIndex 1, and "ge"
            // is removed with eraIndex 0.
            if (simpleFormat.indexOf("ggge") != -1) {
                simpleFormat = "y" + simpleFormat.substring(4);
                eraIndex = 1;
                japaneseEra = true;
            } else if (simpleFormat.indexOf("ge") != -1) {
                simpleFormat = simpleFormat.substring("ge".length());
                eraIndex = 0;
                japaneseEra = true;
            }

        }
        if (simpleFormat.endsWith(";@")) {
            simpleFormat = simpleFormat.substring(0, simpleFormat.length() - 2);
        }

        int idx;
        // The whole pattern becomes a weekday pattern. Outside Japanese mode the style is 0, and
        // "E" is later cut to its last character in formatCode.
        if ((idx = simpleFormat.indexOf("aaaa")) != -1) {
            if (japaneseMode) {
                return "EEEE";
            }
            dateFormatKind = 0;
            return "EEE";
        }
        if ((idx = simpleFormat.indexOf("aaa")) != -1) {
            if (japaneseMode) {
                return "EEE";
            }
            dateFormatKind = 0;
            return "E";
        }

        // Quoted literals are switched to single quotes and returned at once, so 'h' is not
        // upper-cased for such patterns.
        if ((idx = simpleFormat.indexOf('"')) != -1) {
            return simpleFormat.replace('"', '\'');  //将格式中的双引号替换为单引号
        }

        if ((idx = simpleFormat.indexOf('\\')) != -1) {
            // Each backslash becomes the character 0.
            simpleFormat = simpleFormat.replace('\\', (char) 0);
        }

        String tmp = simpleFormat;
        // "AM/PM" becomes 'a' and keeps 12-hour 'h'. Otherwise 'h' becomes 24-hour 'H': "h:mm
        // AM/PM" gives "h:mm a", and "h:mm" gives "H:mm".
        idx = tmp.indexOf("AM/PM");
        if (idx != -1) {
            tmp = tmp.substring(0, idx) + "a" + tmp.substring(idx + "AM/PM".length());
        } else {
            tmp = tmp.replace('h', 'H');
        }

        return tmp;
    }

    /**
     * Matches by hashCode against the built-in formats and fills formatCache lazily at the index
     * found. Built-in formats are converted once, and other formats are converted on every call.
     */
    private String lookupPattern(String originalFormat) {
        int key = originalFormat.hashCode();
        int format;
        for (int i = lastIndex; i < formatCount; i++) {
            if (key == formatHashes[i]) {
                format = i;
                String pattern = formatCache[format];
                lastIndex = i;
                if (pattern != null) {
                    return pattern;
                }
                // convertPattern's side effects on dateFormatKind and the era flags happen only on
                // this first conversion.
                pattern = normalizeMonth(convertPattern(originalFormat));
                formatCache[format] = pattern;
                return pattern;
            }
        }
        for (int i = lastIndex; i >= 0; i--) {
            if (key == formatHashes[i]) {
                format = i;
                String pattern = formatCache[format];
                lastIndex = i;
                if (pattern != null) {
                    return pattern;
                }
                pattern = normalizeMonth(convertPattern(originalFormat));
                formatCache[format] = pattern;
                return pattern;
            }
        }
        return normalizeMonth(convertPattern(originalFormat));
    }

    @Override
    protected void fillText() {
        // Expects parseFormat to have run. An empty result is left untouched; it comes from a
        // bracket code that parseFormat does not handle.
        if (result.length() == 0) {
            return;
        }
        if (result.equals("#")) {
            // The "#" placed by parseFormat for out-of-range values grows to as many '#' as fit in
            // width. Only other text gets the "-" for a negative original value.
            result = repeatChar('#', (int) (width / fontMetrics.measureGlyph('#', renderContext, false, font.flags)));
        } else if (originalValue < 0) {
            result = "-" + result;
        }
        float currentWidth = 0;
        if (result.charAt(0) == '#') {
            // A '#' result reports width minus 4 as its padded width. Other text reports its
            // measured width, which the overflow check below also uses.
            output.setPaddedWidth(width - 4);
        } else {
            currentWidth = fontMetrics.measureString(result, renderContext, useSubpixel, font.flags);
            output.setPaddedWidth(currentWidth);
        }
        output.setName(result);
        output.setFontInfo((com.android.a.a.g) null);
        if (fitToHeight) {
            int currentHeight = measureTextHeight(fontMetrics, fontMetrics, result);
            // maxHeight and maxWidth of -1 turn the overflow replacement off.
            if (currentHeight > maxHeight && maxHeight != -1) {
                int repeat = maxHeight / fontMetrics.getHeight();
                result = repeatChar('#', repeat);
            }
        } else {
            int largerWidth = (int) (currentWidth + 0.5);
            if (largerWidth > maxWidth && maxWidth != -1) {
                // 日期超过单元格宽度时，显示#号，个数由基本模式下的宽度计算得出
                double n = (double) width / fontMetrics.measureGlyph('#', renderContext, false, font.flags);
                // Small widths round up from 0.2: n = 0.3 gives 1 '#', n = 0.1 gives 0, and n =
                // 2.7 gives 2.
                int count = (int) (n < 1 ? (n + 0.8) : n);
                result = repeatChar('#', count);
            }
        }
        output.setLabel(result);
    }

    /**
     * set the 1904 date system
     *
     * @param use1904 true to use the 1904 date system
     */
    public void setUse1904(boolean use1904) {
        this.use1904 = use1904;
    }

    /**
     * parse date format
     */
    @Override
    protected void parseFormat() {
        japaneseEra = false;
        japaneseMode = false;
        String r = "";
        originalValue = value;
        // The 1904 shift works on the absolute value, so sign survives only through originalValue.
        if (this.use1904) {
            value = Math.abs(value);
            value += 1462;
        }
        // Values outside 0 to 2958465.999999 days give "#", which fillText later widens.
        if (value < 0 || value > 2958465.999999) {
            result = "#";
            return;
        } // if the error number or the number out of the range
        int tag = format.indexOf('[');            //是否为特殊格式的日期
        if (tag != -1) {
            // "[DBNum1]": everything up to the last ']' is dropped, and the date is formatted with
            // style 0 and Chinese numerals.
            if (format.indexOf("[DBNum1]") != -1) {
                dateFormatKind = 0;
                format = format.substring(format.lastIndexOf(']') + 1);
                r = formatCode(format, true);
            } else if (format.indexOf("[$-411]") != -1) {
                // "[$-411]": Japanese mode with style 2; the code is removed from the start, so it
                // must lead the format.
                japaneseMode = true;
                dateFormatKind = 2;
                format = format.substring("[$-411]".length());
                if (format.equals("ggge\"年\"m\"月\"d\"日\" aaaa")) {
                    // This combined pattern is formatted as two calls, the date and then the
                    // weekday, joined by a space, because "aaaa" would otherwise replace the whole
                    // pattern in convertPattern.
                    r = formatCode("ggge\"年\"m\"月\"d\"日\"", false) + " " + formatCode("aaaa", false);
                } else if (format.indexOf('(') != -1) {  //日期格式中含”()“字符
                    // The part before '(' and the part from '(' up to but not including ')' are
                    // formatted separately and joined with parentheses.
                    String firstHalf = format.substring(0, format.indexOf('('));
                    String secondHalf = format.substring(format.indexOf('('), format.indexOf(')'));
                    if (format.indexOf('E') != -1) {
                        firstHalf = firstHalf.replace('E', 'y').replace('O', 'm').replace('A', 'd');
                        firstHalf = formatCode(firstHalf, true);
                    } else {
                        firstHalf = formatCode(firstHalf, false);
                    }
                    secondHalf = formatCode(secondHalf, false);
                    r = firstHalf.concat("(").concat(secondHalf).concat(")");
                } else if (format.indexOf('E') != -1) {
                    // 'E', 'O' and 'A' become year, month and day codes, and the result gets
                    // Chinese numerals.
                    format = format.replace('E', 'y').replace('O', 'm').replace('A', 'd');
                    r = formatCode(format, true);
                } else {
                    r = formatCode(format, false);
                }
            } else {
                // Any other bracket code returns without setting result.
                return;
            }
        } else {
            // "mmmmm/yy" is mapped to "MMMMM-yy" so formatCode's trim keeps the month initial and
            // the text from '-'.
            if (format.equals("mmmmm/yy")) {
                format = "MMMMM-yy";
            }
            dateFormatKind = 1;
            r = formatCode(format, false);
        }
        result = r;
    }

}
