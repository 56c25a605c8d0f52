/*
 * Turns a typed cell string such as "3-4 10:30 PM" into a date-time serial value. It splits the
 * text into tokens, drives a state machine held in the inherited kind field, and hands finished
 * parts to abstract hooks in subclasses. parseValue normalises the text and calls reset, then
 * pulls tokens from nextToken and dispatches them to parseOperand, acceptDateSeparator,
 * finishNumber, acceptWordToken and finishTimeToken. These advance kind, push components onto the
 * inherited stack and may look ahead with peekToken before rewinding pos. One part built from date
 * separators or a month name and one built from time separators can each be finished, recorded
 * through resultKind and result2, and resolveChar combines what is left at the end. parseTime and
 * parseDate turn component strings into day fractions and day serials, returning -1 when they
 * reject the input.
 */
package emo.ss.formula2;

import emo.book.model.SheetView;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.resource.object.LocalizationConstsObj;

import java.util.Calendar;

/**
 * States stored in kind, as this file sets them: -1 empty, 13 one number, 17 and 18 two and three
 * numbers joined by date separators, 19 a leading month name, 20 month name then number, 21 number
 * then month name, 22 number, month name, number, 26 h:m, 27 h:m with decimal minutes, 28 h:m:s,
 * 29 state 27 plus another separator and whole number, 30 h:m:s with decimal seconds, and 9
 * failure, which makes resolveChar return NaN.
 */
abstract class AbstractDateTimeParser extends FormulaParser {
    /**
     * Set by parseValue from the untrimmed text: true when the input began with a space.
     */
    protected boolean leadingSpace;
    /**
     * -1 until an AM or PM marker is seen, then 0 for A/AM and 1 for P/PM; only the first marker
     * is recorded.
     */
    protected int amPmIndex = -1;
    /**
     * -1 while no part is finished, 4 after finishTimeToken finishes a date-separator or
     * month-name part, 5 after finishNumber finishes a time-separator part; finishTimeToken does
     * nothing once either is set and finishNumber does nothing once it is 5.
     */
    protected int resultKind;
    /**
     * Value of the finished part, which resolveChar later combines with the remaining state.
     */
    protected double result2;
    /**
     * Display format chosen by parseTime for unusual times; reset clears it to null.
     */
    protected String format;

    /**
     * Records a marker only when the token before it is a space token (code 220), so "10 PM" sets
     * amPmIndex to 1 but "10PM", where the number token precedes the word, does not. Returns true
     * only when a marker is newly recorded.
     */
    protected boolean handleAmPm(CodedText currentToken, CodedText nextToken) {
        if (this.amPmIndex == -1 && currentToken.code == 220) {
            if (nextToken.text.equals("A") || nextToken.text.equals("AM")) {
                this.amPmIndex = 0;
                return true;
            }
            if (nextToken.text.equals("P") || nextToken.text.equals("PM")) {
                this.amPmIndex = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Called for word tokens (code 103): a month-name prefix wins; otherwise the word must be an
     * AM/PM marker, with operator holding the previous token and result the word itself.
     */
    @Override
    protected boolean parseOperand() {
        if (this.tryMonthNameToken()) {
            return true;
        }
        return this.handleAmPm(this.operator, this.result);
    }

    /**
     * Must run before tokenising: it rewinds pos, empties the stack, and points lookahead and
     * operator at one fresh token so neither refers to an earlier parse.
     */
    protected void reset() {
        this.kind = -1;
        this.format = null;
        this.stack.clear();
        this.lookahead = new CodedText();
        this.operator = this.lookahead;
        this.result2 = 0.0;
        this.amPmIndex = -1;
        this.resultKind = -1;
        this.startPos = this.pos = 0;
        this.errorRange = null;
        this.range = copyRange(this.sheet, this.markPos, this.lastPos);
    }

    /**
     * parseHour, parseHourMinute and parseMinuteSecond pass "0" for the components they lack, so
     * parseMinuteSecond("5", "30", ...) yields 5 minutes 30 seconds with hour zero.
     */
    protected final double parseHour(String hourStr, int amPmFlag, boolean strict) {
        return this.parseTime(hourStr, String.valueOf(0), String.valueOf(0), amPmFlag, strict);
    }

    protected final double parseHourMinute(String hourStr, String minuteStr, int amPmFlag, boolean strict) {
        return this.parseTime(hourStr, minuteStr, String.valueOf(0), amPmFlag, strict);
    }

    protected final double parseMinuteSecond(String minuteStr, String secondStr, int amPmFlag, boolean strict) {
        return this.parseTime(String.valueOf(0), minuteStr, secondStr, amPmFlag, strict);
    }

    /**
     * Returns the time as a fraction of a day, or -1.0 when a check fails; amPmFlag follows
     * amPmIndex. In strict mode hours of 24 or more pass, and a minute or second of 60 or more
     * passes only when every higher unit is below its limit and no AM/PM flag is given; outside
     * strict mode any such overflow is rejected.
     */
    protected final double parseTime(String hourStr, String minuteStr, String secondStr, int amPmFlag, boolean strict) {
        // Strict shape checks on the raw strings: hour at most four characters, "00" only as
        // exactly "00", a leading zero on a longer hour only at length four, and a minute longer
        // than two characters may start with '0' only when the decimal separator follows, as in
        // "0.5".
        if (strict && (hourStr.length() > 4 || hourStr.startsWith("00") && hourStr.length() != 2 || hourStr.length() > 2 && hourStr.charAt(0) == '0' && hourStr.length() != 4 || minuteStr.length() > 2 && minuteStr.charAt(0) == '0' && minuteStr.charAt(1) != CellFormatUtil.getDecimalSeparator())) {
            return -1.0;
        }
        double second = 0.0;
        int hour = 0;
        double minute = 0.0;
        try {
            hour = Integer.parseInt(hourStr);
            if (hour < 0 || amPmFlag != -1 && hour > 12) {
                return -1.0;
            }
            // 12 AM maps to hour 0 and any PM hour except 12 gains 12, so "12 AM" is midnight and
            // "1 PM" is hour 13.
            if (amPmFlag == 0 && hour == 12) {
                hour -= 12;
            }
            if (amPmFlag == 1 && hour != 12) {
                hour += 12;
            }
            minute = AbstractDateTimeParser.parseTimeComponent(minuteStr);
            if (minute == -1.0 || minute >= 60.0 && (hour >= 24 || amPmFlag != -1)) {
                return -1.0;
            }
            second = AbstractDateTimeParser.parseTimeComponent(secondStr);
            if (second == -1.0 || second >= 60.0 && (amPmFlag != -1 || minute >= 60.0 || hour >= 24)) {
                return -1.0;
            }
            if (!strict && (hour >= 24 || minute >= 60.0 || second >= 60.0)) {
                return -1.0;
            }
        }
        catch (Exception e) {
            // Non-numeric text in a component reaches here through the NumberFormatException of
            // the parse methods.
            return -1.0;
        }
        // Picks a display format as a side effect: decimal minutes or seconds give a
        // minutes-seconds-tenths pattern, hours above 24 an elapsed-hours pattern, and an
        // overflowing minute or second with a nonzero hour "General"; exactly 24 hours and
        // ordinary times leave format untouched.
        if (minuteStr.indexOf(CellFormatUtil.getDecimalSeparator()) > 0 || secondStr.indexOf(CellFormatUtil.getDecimalSeparator()) > 0) {
            this.format = "mm" + CellFormatUtil.getTimeSeparator() + "ss" + CellFormatUtil.getDecimalSeparator() + "0";
        } else if (hour > 24) {
            this.format = "[h]" + CellFormatUtil.getTimeSeparator() + "mm" + CellFormatUtil.getTimeSeparator() + "ss";
        } else if (hour > 0 && (minute >= 60.0 || second >= 60.0)) {
            this.format = "General";
        }
        // A fractional minute sets the seconds to its fraction times 60, so 30.5 minutes becomes
        // 30 minutes 30 seconds in place of any seconds given separately.
        int minInt = (int)minute;
        if (minute != (double)minInt) {
            second = (minute - (double)minInt) * 60.0;
        }
        minute = minInt + second / 60.0;
        // Example: "6:30" with PM gives hour 18 and minute 30.0, so (18 + 30/60) / 24 = 0.7708;
        // "25:00" in strict mode gives 25/24 = 1.0417 with the [h] format.
        double time = ((double)hour + minute / 60.0) / 24.0;
        return time;
    }

    /**
     * Returns a day serial in the 1900 or 1904 system, or -1 when a check fails or a part is not
     * an integer. rebuild turns on length checks: a year of one, two or four digits with no "00"
     * prefix on four, and a month and day of at most two.
     */
    protected final int parseDate(String year, String month, String day, boolean flag1904, boolean rebuild) {
        int y = 0;
        int m = 0;
        int d = 0;
        if (rebuild) {
            if (year.startsWith("00") && year.length() == 4 || year.length() > 2 && year.length() != 4) {
                return -1;
            }
            if (month.length() > 2) {
                return -1;
            }
            if (day.length() > 2) {
                return -1;
            }
        }
        try {
            y = Integer.parseInt(year);
            // Years 0 to 99 pass and are widened below; years from 100 up to the system's first
            // year, and from 10000 up, are rejected.
            if (y >= 100 && y < (flag1904 ? 1904 : 1900) || y >= 10000) {
                return -1;
            }
            m = Integer.parseInt(month);
            if (m < 1 || m > 12) {
                return -1;
            }
            d = Integer.parseInt(day);
            if (d < 1 || d > 31) {
                return -1;
            }
            // Two-digit years pivot at 30: 29 becomes 2029, 30 becomes 1930, 0 becomes 2000.
            y = y < 30 ? 2000 + y : (y < 100 ? 1900 + y : y);
        }
        catch (Exception e) {
            return -1;
        }
        int[] DAYS_OF_MONTH = LocalizationConstsObj.DAYS_OF_MONTH;
        boolean leap = FunctionSyntax.isLeapYear((long)y);
        // Checks the day against the month length from DAYS_OF_MONTH, with one extra day for
        // February in leap years.
        if (d > DAYS_OF_MONTH[m - 1] + (m == 2 && leap ? 1 : 0)) {
            return -1;
        }
        // serial day number relative to the 1900 or 1904 date system
        int v = y * 365 - (flag1904 ? 695421 : 693959) + y / 4 - y / 100 + y / 400;
        // Adds the lengths of all months before m, so a January date adds nothing.
        for (int i = m - 2; i >= 0; --i) {
            v += DAYS_OF_MONTH[i];
        }
        // y / 4 - y / 100 + y / 400 already counts the leap day of year y itself, so dates in
        // January and February of a leap year take it off again.
        if (m < 3 && leap) {
            --v;
        }
        // Example for 2001-01-15 in the 1900 system: 2001 * 365 = 730365, plus 500 - 20 + 5 gives
        // 730850, minus 693959 gives 36891; no months are added and the year is not leap, so the
        // result is 36891 + 15 = 36906.
        return d += v;
    }

    /**
     * Fixes the day to 1, so the result is the first day of the given year and month.
     */
    protected final int parseMonthDay(String year, String month, boolean flag1904, boolean strict) {
        return this.parseDate(year, month, String.valueOf(1), flag1904, strict);
    }

    protected final int parseMonthDayCurrentYear(String month, String day, boolean flag1904, boolean strict) {
        // Field 1 is Calendar.YEAR, so the year comes from the default calendar at call time.
        int year = Calendar.getInstance().get(1);
        return this.parseDate(String.valueOf(year), month, day, flag1904, strict);
    }

    /**
     * Gives -1.0 for a component that begins with the decimal separator, such as ".5"; otherwise
     * Double.parseDouble decides, and its exception for empty or non-numeric text propagates to
     * parseTime's catch.
     */
    private static final double parseTimeComponent(String component) {
        return component.indexOf(CellFormatUtil.getDecimalSeparator()) == 0 ? -1.0 : Double.parseDouble(component);
    }

    /**
     * Returns the 1-based position of the first month name that starts with the upper-cased token,
     * so a prefix like "SEP" matches a longer name; null tokens, tokens under three characters and
     * a missing name list give -1.
     */
    protected static final int findNameIndex(String token) {
        if (token == null || token.length() < 3) {
            return -1;
        }
        token = token.toUpperCase();
        String[] names = CellFormatUtil.getMonthNames();
        if (names == null) {
            return -1;
        }
        int count = names.length;
        for (int i = 0; i < count; ++i) {
            if (!names[i].startsWith(token)) continue;
            return i + 1;
        }
        return -1;
    }

    /**
     * Marks a month-name word as code 1002 and moves kind from -1 to 19 or from 13 to 21; a month
     * name in any other state sets the failure state 9 and returns false.
     */
    private final boolean tryMonthNameToken() {
        if (AbstractDateTimeParser.findNameIndex(this.result.text) == -1) {
            return false;
        }
        this.result.code = 1002;
        if (this.kind == -1) {
            this.kind = 19;
        } else if (this.kind == 13) {
            this.kind = 21;
        } else {
            this.kind = 9;
            return false;
        }
        return true;
    }

    /**
     * With a finished date part (resultKind 4), any remaining state is applied to result2 through
     * applyStateFunction, and a bare AM/PM after the date gives NaN. With a finished time part
     * (resultKind 5), the remaining state goes through applyStateOperation. With nothing finished,
     * the whole state is tried through applyCharOperation with the last date separator, then
     * through applyStateFunction if that gives NaN, and values at or above 2.958466E6 give NaN.
     */
    protected double resolveChar(char separator) {
        if (this.kind == 9) {
            return Double.NaN;
        }
        if (this.resultKind == 4) {
            if (this.kind == 4) {
                return Double.NaN;
            }
            return this.kind != -1 ? this.applyStateFunction(this.result2, this.kind) : (this.amPmIndex != -1 ? Double.NaN : this.result2);
        }
        if (this.resultKind == 5) {
            if (this.kind == 5) {
                return Double.NaN;
            }
            return this.kind != -1 ? this.applyStateOperation(this.result2, this.kind) : this.result2;
        }
        this.result2 = this.applyCharOperation(0.0, separator, this.kind);
        if (Double.isNaN(this.result2)) {
            this.result2 = this.applyStateFunction(0.0, this.kind);
        }
        double date = this.result2;
        return date >= 2.958466E6 ? Double.NaN : date;
    }

    /**
     * Receives the last date-separator character parseValue saw, or the locale date separator when
     * none was seen.
     */
    protected abstract double applyCharOperation(double value, char separator, int state);

    /**
     * Called by finishTimeToken with 0.0 and a state among 17, 18, 20, 21 and 22, and by
     * resolveChar with result2 and whatever state follows a finished time part.
     */
    protected abstract double applyStateOperation(double value, int state);

    protected abstract double combineOperands(double left, double right, String operator);

    /**
     * Called with 0.0 by finishNumber for states 26 to 30 or 13, and by resolveChar on a finished
     * date part or as the fallback when applyCharOperation gives NaN.
     */
    protected abstract double applyStateFunction(double value, int state);

    /**
     * Finishes a time-separator part in states 26 to 30, or a single number followed by a space
     * and an AM/PM word, as in "10 AM". It peeks one token for a marker and leaves it consumed
     * only when one is found. On success result2 holds the hook's value, resultKind becomes 5 and
     * kind returns to -1 so a date part may follow.
     */
    protected final boolean finishNumber() {
        if (this.resultKind == 5) {
            return false;
        }
        int oldPos = this.pos;
        boolean hasAmPm = false;
        CodedText token = this.peekToken();
        if (token != null) {
            hasAmPm = this.handleAmPm(this.result, token);
        }
        if (!hasAmPm) {
            this.pos = oldPos;
        }
        if (this.kind != 26 && this.kind != 27 && this.kind != 28 && this.kind != 29 && this.kind != 30 && (this.kind != 13 || !hasAmPm)) {
            this.pos = oldPos;
            return false;
        }
        // A NaN from the hook sets the failure state 9, which stops parseValue's loop.
        if (Double.isNaN(this.result2 = this.applyStateFunction(0.0, this.kind))) {
            this.kind = 9;
            return false;
        }
        this.resultKind = 5;
        this.kind = -1;
        return true;
    }

    /**
     * Consumes the number after a time-separator token (code 263). A whole number (code 0) moves
     * 13 to 26 and 26 to 28, and a decimal (code 1) moves 13 to 27 and 26 to 30. From 27 only a
     * whole number is accepted, moving to 29. Any other following token sets state 9, and other
     * states return false with kind unchanged.
     */
    protected final boolean acceptDateSeparator() {
        CodedText token = this.peekToken();
        // At the end of the text, "10:" is completed by pushing the separator and a synthetic "0"
        // token in state 26; a trailing separator after state 26 is accepted as it is, and other
        // states fail.
        if (token == null) {
            if (this.kind == 13) {
                this.stack.offer(this.result);
                this.stack.offer(new CodedText((short)0, "0"));
                this.kind = 26;
                return true;
            }
            if (this.kind == 26) {
                return true;
            }
            this.kind = 9;
            return false;
        }
        if (token.code != 0 && token.code != 1) {
            this.kind = 9;
            return false;
        }
        if (this.kind == 13) {
            this.kind = token.code == 0 ? 26 : 27;
        } else if (this.kind == 26) {
            this.kind = token.code == 0 ? 28 : 30;
        } else if (this.kind == 27) {
            if (token.code == 1) {
                this.kind = 9;
                return false;
            }
            this.kind = 29;
            token.text = "0";
        } else {
            return false;
        }
        // Both the separator and the number are pushed, so for "10:30" the stack holds 10, ':' and
        // 30. parseValue does not push them again because this.result is still the separator,
        // whose code is not 0, 1 or 1002.
        this.stack.offer(this.result);
        this.stack.offer(token);
        return true;
    }

    /**
     * Consumes the component after a date-separator token (code 264). After a number, a whole
     * number moves 13 to 17 or 17 to 18, and a month name moves 13 to 21. After a month name, a
     * whole number moves 19 to 20 or 21 to 22. On success this.result becomes the consumed token,
     * which parseValue then pushes; otherwise pos is rewound.
     */
    protected final boolean acceptWordToken() {
        if (this.stack.size() == 0) {
            return false;
        }
        int oldPos = this.pos;
        if (this.lookahead.code == 0) {
            CodedText currentToken = this.peekToken();
            if (currentToken == null) {
                return false;
            }
            // Two separators in a row, as in "3--4", are refused.
            if (currentToken.code == 264) {
                return false;
            }
            this.result = currentToken;
            if (this.result.code == 0) {
                if (this.kind == 13) {
                    this.kind = 17;
                } else if (this.kind == 17) {
                    this.kind = 18;
                } else {
                    this.pos = oldPos;
                    return false;
                }
                return true;
            }
            if (this.kind == 13 && AbstractDateTimeParser.findNameIndex(this.result.text) != -1) {
                this.result.code = 1002;
                this.kind = 21;
                return true;
            }
            this.pos = oldPos;
            return false;
        }
        if (this.lookahead.code == 1002) {
            CodedText currentToken = this.peekToken();
            if (currentToken == null || currentToken.code != 0) {
                this.pos = oldPos;
                return false;
            }
            this.result = currentToken;
            if (this.kind == 19) {
                this.kind = 20;
            } else if (this.kind == 21) {
                this.kind = 22;
            } else {
                this.pos = oldPos;
                return false;
            }
            return true;
        }
        this.pos = oldPos;
        return false;
    }

    /**
     * Scans one token from pos: a locale date or time separator, a newline (219), spaces (220),
     * '-' or '/' (264), ':' (263), or a run that is whole digits (0), digits with one decimal
     * point (1) or a word (103). A run ends at any delimiter, where digits meet a non-digit or
     * where a word meets a digit, so "10AM" yields "10" and then "AM". Returns null at the end of
     * the text.
     */
    @Override
    protected final CodedText nextToken() {
        if (this.pos >= this.length) {
            return null;
        }
        this.startPos = this.pos;
        int code = -1;
        // kind of the number or word being collected, -1 while none
        int runCode = -1;
        while (this.pos < this.length) {
            char ch = this.text.charAt(this.pos);
            if (ch == CellFormatUtil.getDateSeparator()) {
                ++this.pos;
                code = 264;
                break;
            }
            if (ch == CellFormatUtil.getTimeSeparator()) {
                ++this.pos;
                code = 263;
                break;
            }
            if (ch == '\n') {
                code = 219;
            } else if (ch == ' ') {
                // Repeated spaces collapse into one token only when the space starts the token.
                if (runCode == -1) {
                    while (this.pos + 1 < this.length && this.text.charAt(this.pos + 1) == ch) {
                        ++this.pos;
                    }
                }
                code = 220;
            } else if (ch == '-' || ch == '/') {
                code = 264;
            } else if (ch == ':') {
                code = 263;
            } else {
                // A '.' changes the run only when it is the locale decimal separator: the first
                // one makes digits decimal (1), a second makes the run a word (103).
                if (ch == '.') {
                    if (ch == CellFormatUtil.getDecimalSeparator()) {
                        if (runCode == -1 || runCode == 0) {
                            runCode = 1;
                        } else {
                            runCode = 103;
                        }
                    }
                } else if (CellFormatUtil.isDigit(ch)) {
                    if (runCode == -1 || runCode == 0) {
                        runCode = 0;
                    } else if (runCode == 103) {
                        code = 103;
                    }
                } else if (runCode == 0) {
                    code = 0;
                }
                // Any other first character starts a word run.
                if (runCode == -1) {
                    runCode = 103;
                }
            }
            ++this.pos;
            if (code != -1) break;
        }
        if (runCode != -1) {
            // the character that ended the run belongs to the next token
            if (code != -1) {
                --this.pos;
            }
            code = runCode;
        }
        String tokenText = this.text.substring(this.startPos, this.pos);
        return new CodedText((short)code, tokenText);
    }

    /**
     * Returns the next non-space token and leaves the last skipped space in operator; it advances
     * pos, so callers that only look ahead save and restore pos themselves.
     */
    @Override
    protected final CodedText peekToken() {
        CodedText token;
        while ((token = this.nextToken()) != null && token.code == 220) {
            this.operator = token;
        }
        return token;
    }

    /**
     * Returns the parsed serial or NaN. Empty text, and text that starts with the locale date
     * separator after half-width conversion, trimming and upper-casing, is refused before any
     * state is touched. After each token, whole numbers, decimals and month names are pushed and
     * kept in lookahead. The loop stops at the end of the text or in state 9, and sheet is cleared
     * once resolveChar returns.
     */
    @Override
    protected final double parseValue(String input, SheetView sheet, int markPos, int lastPos) {
        if (input.length() == 0) {
            return Double.NaN;
        }
        this.text = CellFormatUtil.toHalfWidth(input);
        this.leadingSpace = this.text.charAt(0) == ' ';
        this.text = this.trimSpaces(this.text).toUpperCase();
        this.length = this.text.length();
        if (this.length == 0) {
            return Double.NaN;
        }
        if (this.text.charAt(0) == CellFormatUtil.getDateSeparator()) {
            return Double.NaN;
        }
        this.sheet = sheet;
        this.markPos = markPos;
        this.lastPos = lastPos;
        this.reset();
        char separator = CellFormatUtil.getDateSeparator();
        while ((this.result = this.nextToken()) != null && this.result.text.length() != 0) {
            switch (this.result.code) {
                // A whole number starts state 13 or completes a month-name form (19 to 20, 21 to
                // 22); moving on from 13 or 17 here requires lookahead to be a date separator.
                case 0: {
                    if (this.kind == -1) {
                        this.kind = 13;
                    } else if (this.kind == 13) {
                        if (this.lookahead.code != 264) {
                            return Double.NaN;
                        }
                        this.kind = 17;
                    } else if (this.kind == 17) {
                        if (this.lookahead.code != 264) {
                            return Double.NaN;
                        }
                        this.kind = 18;
                    } else if (this.kind == 19) {
                        this.kind = 20;
                    } else if (this.kind == 21) {
                        this.kind = 22;
                    } else {
                        return Double.NaN;
                    }
                    break;
                }
                case 103: {
                    if (this.parseOperand()) break;
                    return Double.NaN;
                }
                case 263: {
                    if (!this.acceptDateSeparator()) {
                        return Double.NaN;
                    }
                    break;
                }
                case 264: {
                    separator = this.result.text.charAt(0);
                    if (!this.finishNumber() && !this.acceptWordToken()) {
                        return Double.NaN;
                    }
                    break;
                }
                // A space directly before a separator is skipped without updating operator; any
                // other space may close a pending part through finishTimeToken, whose failures
                // show up only as state 9.
                case 220: {
                    int oldPos = this.pos;
                    CodedText next = this.nextToken();
                    this.pos = oldPos;
                    if (next != null && (next.code == 263 || next.code == 264)) continue;
                    this.finishTimeToken();
                    break;
                }
                default: {
                    return Double.NaN;
                }
            }
            if (this.kind == 9) break;
            this.operator = this.result;
            if (this.result.code != 0 && this.result.code != 1 && this.result.code != 1002) continue;
            this.lookahead = this.result;
            this.stack.offer(this.result);
        }
        double result = this.resolveChar(separator);
        this.sheet = null;
        return result;
    }

    /**
     * Closes a pending part at a space and does nothing once any part is finished. It first tries
     * finishNumber for time states; otherwise it finishes states 17, 18, 20, 21 or 22 through
     * applyStateOperation, sets resultKind to 4 and returns kind to -1, so a time part may follow,
     * as in "3-4 10:30".
     */
    protected final boolean finishTimeToken() {
        if (this.resultKind != -1) {
            return false;
        }
        if (this.finishNumber()) {
            return true;
        }
        if (this.resultKind == 4) {
            return false;
        }
        int old = this.pos;
        switch (this.kind) {
            // In state 17, a date separator next means a third component is coming, so the part
            // stays open; the peek is undone.
            case 17: {
                CodedText next = this.peekToken();
                this.pos = old;
                if (next != null && next.code == 264) {
                    return false;
                }
            }
            // falls through
            case 18: 
            case 20: 
            case 22: {
                if (Double.isNaN(this.result2 = this.applyStateOperation(0.0, this.kind))) {
                    this.kind = 9;
                    return false;
                }
                break;
            }
            // In state 21, a whole number followed by another whole number or by the end of the
            // text leaves the part open, so in "5 JAN 2024" the main loop takes 2024 (21 to 22),
            // while "5 JAN 10:30" finishes the date here; pos is restored either way.
            case 21: {
                CodedText first = this.peekToken();
                if (first != null && first.code == 0) {
                    CodedText second = this.peekToken();
                    if (second == null || second.code == 0) {
                        this.pos = old;
                        return false;
                    }
                }
                this.pos = old;
                if (Double.isNaN(this.result2 = this.applyStateOperation(0.0, this.kind))) {
                    this.kind = 9;
                    return false;
                }
                break;
            }
            default: {
                return false;
            }
        }
        this.kind = -1;
        this.resultKind = 4;
        return true;
    }

}
