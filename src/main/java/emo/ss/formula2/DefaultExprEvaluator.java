/*
 * Turns spreadsheet input text written as numeric or Chinese-unit dates and times into a serial
 * value plus a display format. parseOperand checks the current token and, on the year, month or
 * hour character, runs matchMonth, matchDay or tryMonthNameToken. These read ahead with nextToken,
 * offer the numbers and unit tokens they accept to the shared stack, move result to the last unit
 * token and record a type code in kind. applyCharOperation, applyStateOperation and
 * applyStateFunction switch on a type code, poll those entries back and build a date or time value
 * with the inherited parse helpers. They pass that value with a format to combineOperands, which
 * adds it to the earlier number, settles the format and reports it through setErrorCode.
 */
package emo.ss.formula2;

import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;

/**
 * 中文日期、时间文本解析
 *
 */
final class DefaultExprEvaluator extends AbstractDateTimeParser {


    /**
     * 将简写模式如 ymd 展开为完整模式如 yyyy-m-d
     * @param pattern 原模式，如 "ymd"
     * @param separator 分隔符，如 '-'
     * @return 展开后的模式，如 "yyyy-m-d"
     */
    private String expandPattern(String pattern, char separator) {
        // Only the first three characters are read, so pattern needs at least three. 'y' becomes
        // four y's, 'm' one m, and any other letter one d, each followed by the separator. E.g.
        // "dmy" with '/' builds "d/m/yyyy/" before the trailing separator is dropped.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            char c = pattern.charAt(i);
            if (c == 'y') {
                sb.append('y');
                sb.append('y');
                sb.append('y');
                sb.append('y');
            } else if (c == 'm') {
                sb.append('m');
            } else {
                sb.append('d');
            }
            sb.append(separator);
        }
        sb.deleteCharAt(sb.length() - 1); // 删除最后一个分隔符
        return sb.toString();
    }

    /**
     * 月后面的日字汉字匹配
     * @param containM 是否由年月匹配而来
     * @return 符合则返回true且继续匹配，否则false
     */
    private boolean matchDay(boolean containM) {
        // Called with result on a month character. On success the queue gains the month unit token
        // and the day number, result moves to the day character, and kind becomes 24 after a
        // year-month match or 25 for a bare month-day. Kind 23 accepts a year-month with no day.
        // Every path that returns false sets kind to 9.
        if (this.operator.code != 0) { // 前一个必须为 数字
            kind = 9;
            return false;
        }

        // The position is saved so that, when the token after the month is not a number, the
        // year-month case can rewind and leave that token for later parsing.
        int index = this.pos;
        CodedText token1 = nextToken();
        if (token1 != null && token1.code == 0) { // 下一个还是数字...
            CodedText token2 = nextToken();
            // The day character must be the final token; peekToken looks for anything after it
            // without consuming it, and any further token rejects the text.
            if (token2 != null && token2.text.equals("\u65e5") // 月后面为日
                    && peekToken() == null) { // 后面没有token
                // 这里需要有回退性流程
                stack.offer(this.result);
                stack.offer(token1);
                this.result = token2;
                kind = containM ? 24 : 25;
                return true;
            } else {
                kind = 9;
                return false;
            }
        }

        // Reached when the next token is missing or not a number. After a year and month this is
        // still a valid year-month, so pos is rewound and kind 23 is set. A month character with
        // no preceding year and no day is rejected.
        if (containM) {
            this.pos = index;
            kind = 23;
            return true;
        } else {
            kind = 9;
            return false;
        }
    }

    /**
     * 分析日期格式中年、月、日的顺序
     * @param pattern 日期格式
     * @return 0 表示年月日，1 表示月日年，2 表示日月年
     */
    private int parseTimeComponent(String pattern) {
        // Lowercasing lets upper-case 'Y', 'M' and 'D' in the locale pattern count the same.
        String str = pattern.toLowerCase();
        int max = str.length();
        int y = str.indexOf('y');
        int m = str.indexOf('m');
        int d = str.indexOf('d');
        // When a year letter exists, a missing month or day takes the pattern length so it sorts
        // last, and max becomes the year position; if both are missing only the month is filled.
        // E.g. "yyyy/m/d" gives y=0, m=5, d=7 and returns 0; "m/d/yyyy" gives max=4, m=0, d=2 and
        // returns 1; "d/m/yyyy" returns 2.
        if (y >= 0) {
            if (m < 0) {
                m = max;
            } else if (d < 0) {
                d = max;
            }
            max = y;
        }
        // With no year letter, max stays the pattern length, so this test fails and only the month
        // and day positions choose between 1 and 2.
        if (max < m && max < d) {
            return 0;
        } else if (m < d) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 时后面的分、秒汉字匹配
     * @return 符合则返回true，否则false
     */
    private boolean tryMonthNameToken() {
        // Matches an hour and minute, optionally followed by seconds, in Chinese units; it is
        // called with result on the hour character. On success kind is 31 for hour-minute or 32
        // when seconds follow. Tokens it reads stay consumed whatever the outcome.
        if (this.operator.code != 0) { // 前一个必须为 数字
            kind = 9;
            return false;
        }

        CodedText token1 = nextToken();
        if (token1 != null && token1.code == 0) { // 下一个还是数字...
            CodedText token2 = nextToken();
            // Once the minute character follows a number, the hour character and the minute number
            // are committed to the queue and result moves on, before the rest of the text is
            // checked.
            if (token2 != null && token2.text.equals("\u5206")) { // 时后面为分
                // 这里需要有回退性流程
                stack.offer(this.result);
                stack.offer(token1);
                this.result = token2;

                CodedText token3 = nextToken();
                if (token3 == null) { // 后面没有token
                    kind = 31;
                    return true;
                } else if (token3.code == 211) {
                    if (nextToken() == null) {
                        kind = 31;
                        return true;
                    } else {
                        kind = 9;
                        return false;
                    }
                } else if (token3.code == 0) { // 分后面可能是秒
                    // Seconds need a number and then the seconds character as the final token. The
                    // minute character and the seconds number are then queued as well, and result
                    // moves to the seconds character.
                    CodedText token4 = nextToken();
                    if (token4 != null && token4.text.equals("\u79d2")
                            && peekToken() == null) {
                        stack.offer(token2);
                        stack.offer(token3);
                        this.result = token4;
                        kind = 32;
                        return true;
                    }
                }
            }
        }
        // Reached for a missing or non-number token, a missing minute character, or an unmatched
        // tail after the minutes.
        kind = 9;
        return false;
    }

    /**
     * 年后面的月字汉字匹配
     * @return 符合则返回并继续调用matchDay，否则false
     */
    private boolean matchMonth() {
        // Called with result on the year character. Only when a number and then the month
        // character follow does it commit tokens to the queue and hand over to matchDay, so kind
        // ends as 23 or 24. The other failing paths below rewind pos and return false without
        // changing kind.
        if (this.operator.code != 0) { // 前一个必须为 数字
            kind = 9;
            return false;
        }
        int index1 = this.pos;
        CodedText token1 = nextToken();
        if (token1 != null && token1.code == 0) { // 下一个还是数字...
            CodedText token2 = nextToken();
            if (token2 != null && token2.text.equals("\u6708")) { // 年后面为月
                // 这里需要有回退性流程
                stack.offer(this.result);
                stack.offer(token1);
                // matchDay requires this.operator to be a number, so the month number is made the
                // previous token before the call.
                this.operator = token1;
                this.result = token2;
                return matchDay(true);
            } else {
                // 回退
                this.pos = index1;
                return false;
            }
        } else {
            // 回退
            this.pos = index1;
            return false;
        }
    }

    /**
     * 按解析出的日期类型计算日期值
     * @param ignored 前一个数字
     * @param thisNumber 日期分隔符
     * @param operator 日期类型
     * @return
     */
    @Override
    protected double applyCharOperation(double ignored, char thisNumber, int operator) {
        // Builds a serial value and a display format from the queued tokens for the given date
        // type, then lets combineOperands add it to the first argument. Rejections return NaN,
        // with kind set to 9 where the case sets it. Separators come from CellFormatUtil, except
        // in cases 20 and 21, whose format uses the passed thisNumber character.
        final boolean date1904;
        // With no sheet, date1904 stays false.
        if (sheet == null) {
            date1904 = false;
        } else {
            date1904 = sheet.getWorkbook().is1904DateSystem();
        }
        final char date_split = CellFormatUtil.getDateSeparator();

        String format = null;
        double result2 = 0;
        switch (operator) {
            case 17:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                // The pair is first read as month then day in the current year, and if that
                // returns -1 the order is swapped. Only when both fail is a zero first number
                // rejected. Otherwise parseMonthDay reads the pair with the format mmm-yy.
                String m = stack.poll().text;
                String x = stack.poll().text;
                result2 = parseMonthDayCurrentYear(m, x, date1904, true);
                if (result2 == -1) { // 可以再试其它顺序
                    result2 = parseMonthDayCurrentYear(x, m, date1904, true);
                }
                if (result2 != -1) { // 说明是 日/月 格式
                    format = "m\"\u6708\"d\"\u65e5\""; // "m&quot;月&quot;d&quot;日&quot;" // mm/dd
                    break;
                } else if (Double.parseDouble(m) == 0) {
                    // 防止月或日位为0
                    kind = 9;
                    return Double.NaN;
                } else {
                    result2 = parseMonthDay(m, x, date1904, true);
                }
                format = "mmm" + date_split + "yy"; // mmm-yy
                break;

            case 18:
                if (leadingSpace && this.resultKind == -1) { // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                String m0 = stack.poll().text;
                String x0 = stack.poll().text;
                String y0 = stack.poll().text;
                // The order of the three numbers follows the locale date format. With p 0 the
                // first is the year. With p 1 the third is the year and the first the month. With
                // p 2 the third is the year and the first the day.
                int p = parseTimeComponent(CellFormatUtil.getDateFormat());
                String year;
                String day;
                String month;
                if (p == 0) {
                    format = expandPattern("ymd", date_split);// "yyyy-m-d";
                    year = m0;
                    month = x0;
                    day = y0;
                } else if (p == 1) {
                    format = expandPattern("mdy", date_split);//"m-d-yyyy"
                    year = y0;
                    month = m0;
                    day = x0;
                } else {
                    format = expandPattern("dmy", date_split);//"d-m-yyyy"
                    year = y0;
                    month = x0;
                    day = m0;
                }
                result2 = parseDate(year, month, day, date1904, true);
                // The year-first retry runs only when the locale order was not already year-first.
                // E.g. 2012/6/7 under month-day-year first tries 2012 as the month; if parseDate
                // returns -1 it is reread as 2012-6-7 with the matching format.
                if (result2 == -1 && p != 0) {// 如果依当前时间表示法无法得出结果，则可尝试其它顺序
                    // 适配 2012/6/7
                    format = expandPattern("ymd", date_split);// "yyyy-m-d"
                    result2 = parseDate(m0, x0, y0, date1904, true);
                }
                break;

            case 20:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                // The first entry is a month name, which findNameIndex turns into a number string
                // for the helpers. With the following number it is tried as a date in the current
                // year, then through parseMonthDay(z, x1) with format mmm-yy. If both return -1
                // the text is rejected.
                String x1 = String.valueOf(findNameIndex(stack.poll().text));
                String z = stack.poll().text;
                result2 = parseMonthDayCurrentYear(x1, z, date1904, true);
                if (result2 == -1) {
                    result2 = parseMonthDay(z, x1, date1904, true);
                    if (result2 == -1) {
                        kind = 9;
                        return Double.NaN;
                    }
                    format = "mmm-yy";
                    break;
                }
                format = "d" + thisNumber + "mmm"; // "d-mmm"
                break;

            case 21:
                // Number first, then month name. This case has no leading-space check, and a -1
                // result is left for combineOperands to turn into NaN.
                String z2 = stack.poll().text;
                String x2 = String.valueOf(findNameIndex(stack.poll().text));
                result2 = parseMonthDayCurrentYear(x2, z2, date1904, true);
                format = "d" + thisNumber + "mmm"; // "d-mmm"
                break;

            case 22:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                // Day, month name and year are polled in that order and passed to parseDate as
                // year, month, day.
                String z1 = stack.poll().text;
                String x4 = String.valueOf(findNameIndex(stack.poll().text));
                String y4 = stack.poll().text;
                result2 = parseDate(y4, x4, z1, date1904, true);
                format = "d" + date_split + "mmm" + date_split + "yy"; // "d-mmm-yy"
                break;

            case 23:
                // Cases 23 to 25 come from the Chinese unit matchers and run only when resultKind
                // is -1. They set kind to 4, and the unit tokens between the numbers are polled
                // and dropped.
                if (this.resultKind != -1) { // // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                kind = 4;
                // Year and month from the year-month match. parseMonthDay gets the year first
                // here, and the last argument is false, unlike in the separator forms.
                String date1 = stack.poll().text;
                stack.poll();
                String date2 = stack.poll().text;
                stack.poll();
                result2 = parseMonthDay(date1, date2, date1904, false);
                format = "yyyy\"\u5e74\"m\"\u6708\"";
                break;

            case 24:
                if (this.resultKind != -1) { // // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                kind = 4;
                String date_year = stack.poll().text;
                stack.poll();
                String date_month = stack.poll().text;
                stack.poll();
                String date_day = stack.poll().text;
                stack.poll();
                result2 = parseDate(date_year, date_month, date_day, date1904, false);
                format = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"";
                break;

            case 25:
                if (this.resultKind != -1) { // // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                kind = 4;
                // 月日
                String date_month2 = stack.poll().text;
                stack.poll(); //月
                String date_day2 = stack.poll().text;
                stack.poll(); //日
                result2 = parseMonthDayCurrentYear(date_month2, date_day2, date1904, false);
                format = "m\"\u6708\"d\"\u65e5\"";
                break;

            default: // 前面那个数字什么都不做
                return Double.NaN;
        }
        // Both the -1 failure marker and NaN from the helpers are turned into NaN there.
        return combineOperands(ignored, result2, format);
    }

    /**
     * Adds the parsed date or time value to the earlier number and settles the display format. A
     * result2 of -1 or NaN returns NaN without touching any state. On success the AM/PM marker is
     * cleared and a format already held by the parser wins. That format becomes "General" when the
     * parser's own value is positive and its format is the elapsed-hours pattern. With no held
     * format but resultKind set, a combined date-and-time format is used. E.g. 0.5 plus 41067
     * returns 41067.5.
     */
    @Override
    protected double combineOperands(double ignored, double result2, String format) {
        double result = ignored;
        if (result2 == -1 || Double.isNaN(result2)) { // 解析日期失败
            result = Double.NaN;
        } else {
            this.amPmIndex = -1; // 重置AM/PM
            String format2 = format;
            if (this.format != null) { // choice: the original format and value are the parser's format and result2 fields, shadowed by the parameters
                if (this.result2 > 0
                    && (this.format
                    .equals("[h]" + CellFormatUtil.getTimeSeparator() + "mm" + CellFormatUtil.getTimeSeparator() + "ss"))) {
                    format2 = "General";
                } else {
                    format2 = this.format;
                }
            } else if (this.resultKind != -1) {
                format2 = "yyyy" + CellFormatUtil.getDateSeparator() + "m" + CellFormatUtil.getDateSeparator() + "d h" + CellFormatUtil.getTimeSeparator() + "mm";
            }
            // The chosen format is reported through setErrorCode with code 11, on the success path
            // only.
            setErrorCode(11, format2);
            result = ignored + result2;
        }
        return result;
    }

    /**
     * 按解析出的日期类型计算日期值
     * @param result1 前一个数字
     * @param operator 日期类型
     * @return
     */
    @Override
    protected double applyStateOperation(double result1, int operator) {
        // Works like applyCharOperation with these differences. Case 17 keeps the default
        // month-day format on success. Case 18 always reads year, month, day in that order,
        // whatever the locale format. Cases 20 and 21 use the locale date separator. Case 25
        // relies on the default format set before the switch.
        final boolean date1904;
        if (sheet == null) {
            date1904 = false;
        } else {
            date1904 = sheet.getWorkbook().is1904DateSystem();
        }
        final char date_split = CellFormatUtil.getDateSeparator();

        // Only the case 17 success path and case 25 keep this default; every other successful case
        // replaces it.
        String format = "m\"\u6708\"d\"\u65e5\""; // &quot;m&quot;月&quot;d&quot;日&quot;" // mm/dd
        double result2 = 0;
        switch (operator) {
            case 17:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                String m = stack.poll().text;
                String x = stack.poll().text;
                result2 = parseMonthDayCurrentYear(m, x, date1904, true);
                if (result2 == -1) { // 可以再试其它顺序
                    result2 = parseMonthDayCurrentYear(x, m, date1904, true);
                }
                if (result2 != -1) { // 说明是 日/月 格式
                    break;
                } else if (Double.parseDouble(m) == 0) {
                    // 防止月或日位为0
                    kind = 9;
                    return Double.NaN;
                } else {
                    result2 = parseMonthDay(m, x, date1904, true);
                }
                format = "mmm" + date_split + "yy"; // mmm-yy
                break;

            case 18:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                String m0 = stack.poll().text;
                String x0 = stack.poll().text;
                String y0 = stack.poll().text;
                // E.g. 2012/6/7 reads as year 2012, month 6, day 7 with the format yyyy-m-d.
                result2 = parseDate(m0, x0, y0, date1904, true);
                format = "yyyy" + date_split + "m" + date_split + "d"; // "yyyy-m-d"
                break;

            case 20:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                String x1 = String.valueOf(findNameIndex(stack.poll().text));
                String z = stack.poll().text;
                result2 = parseMonthDayCurrentYear(x1, z, date1904, true);
                if (result2 == -1) {
                    result2 = parseMonthDay(z, x1, date1904, true);
                    if (result2 == -1) {
                        kind = 9;
                        return Double.NaN;
                    }
                    format = "mmm" + date_split + "yy"; // mmm-yy
                    break;
                }
                format = "d" + date_split + "mmm"; // "d-mmm"
                break;

            case 21:
                String z2 = stack.poll().text;
                String x2 = String.valueOf(findNameIndex(stack.poll().text));
                result2 = parseMonthDayCurrentYear(x2, z2, date1904, true);
                format = "d" + date_split + "mmm"; // "d-mmm"
                break;

            case 22:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                String z1 = stack.poll().text;
                String x4 = String.valueOf(findNameIndex(stack.poll().text));
                String y4 = stack.poll().text;
                result2 = parseDate(y4, x4, z1, date1904, true);
                format = "d" + date_split + "mmm" + date_split + "yy"; // "d-mmm-yy"
                break;

            case 23:
                if (this.resultKind != -1) { // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                kind = 4;
                String date1 = stack.poll().text;
                stack.poll();
                String date2 = stack.poll().text;
                stack.poll();
                result2 = parseMonthDay(date1, date2, date1904, false);
                format = "yyyy\"\u5e74\"m\"\u6708\"";
                break;

            case 25:
                if (this.resultKind != -1) { // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                // date1 and date2 below are the variables declared in case 23, since all cases of
                // one switch share a scope.
                kind = 4;
                // 月日
                date1 = stack.poll().text;
                stack.poll(); //月
                date2 = stack.poll().text;
                stack.poll(); //日
                result2 = parseMonthDayCurrentYear(date1, date2, date1904, false);
                break;

            case 24:
                if (this.resultKind != -1) { // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                kind = 4;
                String date_year = stack.poll().text;
                stack.poll();
                String date_month = stack.poll().text;
                stack.poll();
                String date_day = stack.poll().text;
                stack.poll();
                result2 = parseDate(date_year, date_month, date_day, date1904, false);
                format = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"";
                break;

            default:
                return Double.NaN;
        }
        return combineOperands(result1, result2, format);
    }

    /**
     * 按解析出的时间类型计算时间值
     * @param result1 前一个数字
     * @param operator 时间类型
     * @return
     */
    @Override
    protected double applyStateFunction(double result1, int operator) {
        // Turns the queued hour, minute and second numbers for a time type into a value through
        // the inherited parse helpers and passes it to combineOperands. The numeric cases pass the
        // AM/PM index held in amPmIndex, while cases 31 and 32 pass -1 and false. An unknown type
        // returns NaN, and it also sets kind to 9 when an AM/PM marker was seen, since the marker
        // may only end a time.
        final char time_split = CellFormatUtil.getTimeSeparator();
        String format = null;
        double result2 = 0;

        switch (operator) {
            case 13:
                // && binds tighter than ||, so a lone hour is rejected for a leading space when
                // resultKind is -1, and always when no AM/PM marker was given.
                if (leadingSpace && this.resultKind == -1 || this.amPmIndex == -1) { // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                format = "h" + time_split + "mm"; // h:mm
                String h1 = stack.poll().text;
                // Only one- or two-character hours pass, so "3" with a PM marker goes on while
                // "123" is rejected.
                if (h1.length() <= 2) {
                    result2 = parseHour(h1, this.amPmIndex, true);
                } else {
                    kind = 9;
                    return Double.NaN;
                }
                break;

            case 26:
                if (leadingSpace && this.resultKind == -1) { // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                format = "h" + time_split + "mm"; // h:mm
                String h0 = stack.poll().text;
                stack.poll();
                String m0 = stack.poll().text;
                result2 = parseHourMinute(h0, m0, this.amPmIndex, true);
                break;

            case 27:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                // Two numbers here are read as minutes and seconds, shown with one digit after the
                // locale decimal separator.
                format = "mm" + time_split + "ss" + CellFormatUtil.getDecimalSeparator() + "0"; // mm:ss.0
                String m1 = stack.poll().text;
                stack.poll();
                String s1 = stack.poll().text;
                result2 = parseMinuteSecond(m1, s1, this.amPmIndex, true);
                break;

            case 28:
            case 29:
            case 30:
                if (leadingSpace && this.resultKind == -1) { // // 结果不是日期时 前方不能有空格
                    kind = 9;
                    return Double.NaN;
                }
                // Types 28 to 30 share one path, polling hour, separator, minute, separator,
                // second and keeping only the numbers.
                format = "h" + time_split + "mm" + time_split + "ss"; // h:mm:ss
                String h = stack.poll().text;
                stack.poll();
                String m = stack.poll().text;
                stack.poll();
                String s2 = stack.poll().text;
                result2 = parseTime(h, m, s2, this.amPmIndex, true);
                break;

            case 31:
                if (this.resultKind != -1) { // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                // Kind 5 marks the Chinese hour-minute form. The four polls yield hour, hour
                // character, minute and minute character, and only the numbers are kept.
                kind = 5;
                format = "h\"\u65f6\"mm\"\u5206\""; // h&quot;时&quot;mm&quot;分&quot;
                h0 = stack.poll().text;
                stack.poll();
                m0 = stack.poll().text;
                stack.poll();
                result2 = parseHourMinute(h0, m0, -1, false);
                break;

            case 32:
                if (this.resultKind != -1) { // 结果不是日期时，不能用汉字标识时间
                    kind = 9;
                    return Double.NaN;
                }
                kind = 5;
                format = "h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\""; // h&quot;时&quot;mm&quot;分&quot;ss&quot;秒&quot;
                h0 = stack.poll().text;
                stack.poll();
                m0 = stack.poll().text;
                stack.poll();
                s2 = stack.poll().text;
                stack.poll();
                result2 = parseTime(h0, m0, s2, -1, false);
                break;

            default:
                if (this.amPmIndex != -1) { // AM/PM只能用在时间末
                    kind = 9;
                }
                return Double.NaN;
        }
        // The AM/PM suffix is decided here, while amPmIndex still holds the marker, because
        // combineOperands clears it on success.
        return combineOperands(result1, result2, this.amPmIndex != -1 ? format + " AM/PM" : format);
    }

    /**
     * Accepts only the first AM or PM marker. Once amPmIndex is set, or when ch lacks code 220, it
     * returns false without asking the superclass. The Chinese morning and afternoon words set
     * index 0 and 1, and any other token with code 220 is passed to super.handleAmPm.
     */
    @Override
    protected boolean handleAmPm(CodedText ch, CodedText token) {
        boolean cans = false;
        if (this.amPmIndex == -1 && ch.code == 220) {
            if (token.text.equals("\u4e0a\u5348")) { // AM
                this.amPmIndex = 0;
                cans = true;
            } else if (token.text.equals("\u4e0b\u5348")) { // PM
                this.amPmIndex = 1;
                cans = true;
            } else {
                cans = super.handleAmPm(ch, token);
            }
        }
        return cans;
    }

    /**
     * The current result token decides which matcher runs: year goes to matchMonth, month goes to
     * matchDay with no year before it, and hour goes to tryMonthNameToken. Everything else falls
     * back to the superclass. Each matcher reads the previous token from operator and leaves its
     * outcome in kind.
     */
    @Override
    protected boolean parseOperand() {
        if (this.result.text.equals("\u5e74")) {
            return matchMonth();
        } else if (this.result.text.equals("\u6708")) {
            return matchDay(false);
        } else if (this.result.text.equals("\u65f6")) {
            return tryMonthNameToken();
        } else {
            return super.parseOperand();
        }
    }
}
