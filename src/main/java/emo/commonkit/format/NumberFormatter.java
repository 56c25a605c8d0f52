/*
 * Turns a number, or a text value set beforehand, into display text under a spreadsheet-style
 * format string. format resets the per-call state. selectFormat then picks one of up to four
 * ';'-separated sections, by bracketed condition or by sign. formatValue has the options parser
 * split that section into token deques, and renderTokens walks each deque, passing every token
 * code to an append method. Integer-part tokens are taken from the end and written reversed
 * against numberDigits, which holds digits least significant first, and the buffer is reversed
 * once at the end; decimal, denominator and date tokens are written in forward order, while
 * fraction and scientific formats load the digit buffers themselves and call formatValue again for
 * each piece, all into the shared output buffer.
 */
package emo.commonkit.format;

import emo.commonkit.font.FontFamilyGroup;
import emo.simpletext.layout.CharStyle;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.font.cache.FontCache;
import emo.resource.object.format.CellsConstantsObj;

import java.util.Calendar;

/**
 * 数字格式化处理类
 */
public class NumberFormatter {
    // 是否是科学计数法、分数格式
    private boolean inScientific, inFraction;
    // 是否使用中文简体、中文繁体、日文、法文
    private boolean useSimplifiedChinese, useTraditionalChinese, useJapanese, useFrench;
    // 是否带条件及条件是否满足
    private boolean inConditionalSection, conditionMatched;
    // 是否已写入常规值、是否12小时制、是否下午
    private boolean valueWritten, twelveHourClock, isPm;
    // 是否按正序处理符号（小数部分）
    private boolean useAltSection;
    // 是否是民国
    private boolean rocEra;
    // 单元格日期对象
    private Calendar calendar;
    // 毫秒数
    private long dayMillis;
    // 拆分后的值
    private CodedTextDeque[] sections;
    // 值
    private double numericValue;
    // 字符串类型值
    private String textValue;
    // 字体组
    private FontFamilyGroup font;
    // 字体配置
    private FallbackFontMetrics fallbackMetrics;
    // 字体属性
    private CharStyle textAttributes;

    /**
     * scale, roundMode, grouping and languageId are only passed on to the renderers. digitIndex
     * and fractionIndex are read cursors into numberDigits and fractionDigits. sectionKind counts
     * integer placeholder tokens down from getFirstCount, sectionLeft counts decimal tokens down
     * from getSecondCount, and exponent holds the scientific exponent.
     */
    private int scale, roundMode, languageId, digitIndex, fractionIndex, sectionKind, sectionLeft, exponent;
    /**
     * groupSeparators and groupSize are reloaded from the parser on every formatValue call;
     * inFractionPart switches placeholders to forward order while a denominator is written;
     * formatError is what hasError reports; hasLineBreak is set by a newline literal or an '@'
     * token.
     */
    private boolean grouping, groupSeparators, inFractionPart, date1904, formatError, hasLineBreak;
    private int groupSize;
    /**
     * Set by token codes 14 to 21 to one of the constants of its own type and returned by
     * getResultType; format clears it to null and the last such token rendered wins.
     */
    private com.android.a.a.g resultType;
    /**
     * One parser is reused for every parseSections call, including the nested ones made by
     * formatFraction and formatScientific; the flag and count queries (isFraction, getFirstCount,
     * isDbNum1 and the rest) are read after those calls.
     */
    private NumberFormatParser options = new NumberFormatParser();
    // 格式数据
    private StringBuffer output = new StringBuffer(), scratch = new StringBuffer(), numberDigits = new StringBuffer(), fractionDigits = new StringBuffer();
    // 日期部分
    private String[] dateParts = new String[4];

    /**
     * 按条件选择格式段
     */
    private static String selectSection(String[] sections, double value) {
        // Checks each section for one bracketed comparison, trying '[=', '[>=', '[>', '[<=' and
        // '[<' in that order, and returns the first section whose comparison holds. textValue
        // carries the parsed bound; fHasCondition marks the sections that had a closed bracket.
        double textValue = 0.0D;
        int index;
        int[] fHasCondition = new int[4];
        // A null array yields null, which selectFormat treats like no match.
        if (sections == null) {
            return null;
        } else {
            for (index = 0; index < sections.length; ++index) {
                int position;
                String temp;
                // Null slots are skipped and keep fHasCondition at 0, so the fallback below can
                // still return one of them, as null.
                if (sections[index] == null) {
                    continue;
                }

                // The bound is the text from just after '[=' up to the next ']', so '[=5]' gives
                // 5; the same slicing with an offset of 2 or 3 is used for each operator.
                position = sections[index].indexOf("[=");
                if (position != -1) {
                    if (sections[index].indexOf(']', position + 2) != -1) {
                        fHasCondition[index] = 1;
                        temp = sections[index].substring(position + 2, sections[index].indexOf(']', position + 2));
                        try {
                            textValue = Double.parseDouble(temp);
                        } catch (NumberFormatException e) {
                        }

                        if (value == textValue) {
                            return sections[index];
                        }
                    }
                } else {
                    position = sections[index].indexOf("[>=");
                    if (position != -1) {
                        if (sections[index].indexOf(']', position + 3) != -1) {
                            fHasCondition[index] = 1;
                            temp = sections[index].substring(position + 3, sections[index].indexOf(']', position + 3));
                            try {
                                textValue = Double.parseDouble(temp);
                            } catch (NumberFormatException e) {
                            }

                            if (value >= textValue) {
                                return sections[index];
                            }
                        }
                    } else {
                        // Reached only when '[>=' is absent. A section holding '[>' is settled
                        // here, and the continue skips its '<' checks whether or not the bracket
                        // was closed.
                        if (sections[index].indexOf("[>=") == -1) {
                            position = sections[index].indexOf("[>");
                            if (position != -1) {
                                if (sections[index].indexOf(']', position + 2) != -1) {
                                    fHasCondition[index] = 1;
                                    temp = sections[index].substring(position + 2, sections[index].indexOf(']', position + 2));
                                    try {
                                        textValue = Double.parseDouble(temp);
                                    } catch (NumberFormatException e) {
                                    }

                                    if (value > textValue) {
                                        return sections[index];
                                    }
                                }
                                continue;
                            }
                        }

                        // Less-than tests run only for sections with no '>' bracket. '[<=' is
                        // tried before '[<' so that '[<=3]' is not read as '[<' with the bound
                        // '=3'.
                        position = sections[index].indexOf("[<=");
                        if (position != -1) {
                            if (sections[index].indexOf(']', position + 3) != -1) {
                                fHasCondition[index] = 1;
                                temp = sections[index].substring(position + 3, sections[index].indexOf(']', position + 3));
                                try {
                                    textValue = Double.parseDouble(temp);
                                } catch (NumberFormatException e) {
                                }

                                if (value <= textValue) {
                                    return sections[index];
                                }
                            }
                        } else if (sections[index].indexOf("[>=") == -1) {
                            position = sections[index].indexOf("[<");
                            if (position != -1 && sections[index].indexOf(']', position + 2) != -1) {
                                fHasCondition[index] = 1;
                                temp = sections[index].substring(position + 2, sections[index].indexOf(']', position + 2));
                                try {
                                    textValue = Double.parseDouble(temp);
                                } catch (NumberFormatException e) {
                                }

                                if (value < textValue) {
                                    return sections[index];
                                }
                            }
                        }
                    }
                }
            }

            // When nothing matched, a positive value takes section 0 if it had no condition,
            // otherwise section 2; a negative value takes section 1, otherwise section 2. Example:
            // '[>=100]0;[<0]-0;0' with 5 matches neither condition, section 0 is conditional, so
            // section 2, '0', is returned.
            if (value > 0.0D) {
                if (fHasCondition[0] == 0) {
                    return sections[0];
                }

                if (fHasCondition[2] == 0) {
                    return sections[2];
                }
            } else if (value < 0.0D) {
                if (fHasCondition[1] == 0) {
                    return sections[1];
                }

                if (fHasCondition[2] == 0) {
                    return sections[2];
                }
            }

            // Zero, and any value whose sign-based picks were conditional, ends here: the
            // highest-numbered slot without a condition wins, even if that slot is null.
            for (index = 3; index >= 0; --index) {
                if (fHasCondition[index] == 0) {
                    return sections[index];
                }
            }

            // Reached only when all four slots were marked conditional.
            return null;
        }
    }

    /**
     * 呈递一系列符号
     */
    private StringBuffer renderTokens(CodedTextDeque sections) {
        StringBuffer buffer = new StringBuffer();
        boolean reverseOrder;
        // Integer-part tokens (neither useAltSection nor inFractionPart) are taken from the end of
        // the deque, and each writer appends its text reversed. The single reverse at the return
        // then restores reading order, while digits can be emitted units first.
        if (!useAltSection && !inFractionPart) {
            reverseOrder = true;
        } else {
            reverseOrder = false;
        }

        boolean convertChinese = false;
        // Any of the DBNum1, DBNum2 or DBNum3 options makes the finished buffer go through
        // convertDigits, unless a number token below turns that off.
        if (options.isDbNum2() || options.isDbNum1() || options.isDbNum3()) {
            convertChinese = true;
        }

        // Becomes true after any token that leaves the switch by break; tokens that continue
        // (placeholders, spaces, conditions, locale and the codes 14 to 21) do not set it at the
        // bottom of the loop.
        boolean outputWritten = false;

        // The deque is drained while it is rendered, so a section deque can be rendered only once.
        while (!sections.isEmpty()) {
            CodedText code;
            if (reverseOrder) {
                code = sections.pollLast();
            } else {
                code = sections.pollFirst();
            }

            com.android.a.a.g result;
            switch (code.code) {
                case 0:
                    // 静态文本
                    appendLiteral(buffer, code);
                    // A literal newline sets hasLineBreak, which isLineBreakSeen reports and which
                    // also triggers the first-character removal after the loop for negative
                    // values.
                    if (code.text.equals("\n")) {
                        hasLineBreak = true;
                    }
                    continue;
                case 1:
                    // 数字占位符
                    if (code.text.equals('0')) {
                        outputWritten = true;
                    }

                    appendDigitPlaceholders(buffer, code);
                    continue;
                case 3:
                    // 带$的文字
                    appendQuotedText(buffer, code);
                    break;
                case 4:
                    // 静态文本
                    appendLiteral(buffer, code);
                    break;
                case 5:
                    // 空格
                    appendSpace(buffer);
                    continue;
                case 6:
                    // 年
                    appendYear(buffer, code);
                    break;
                case 7:
                    // 月份
                    appendMonth(buffer, code);
                    break;
                case 8:
                    // 日或星期
                    appendWeekday(buffer, code);
                    break;
                case 9:
                    // 小时
                    appendHour(buffer, code);
                    break;
                case 10:
                    // 分
                    appendMinute(buffer, code);
                    break;
                case 11:
                    // 秒
                    appendSecond(buffer, code);
                    break;
                case 12:
                    // 星期缩写
                    appendWeekdayName(buffer, code);
                    break;
                case 13: {
                    // @
                    hasLineBreak = true;
                    // '@' prints textValue when it is set, otherwise the number; whole numbers
                    // print without a decimal part, so 7.0 gives '7' and 7.5 gives '7.5'.
                    Object text = textValue;
                    if (text == null) {
                        if (numericValue - (int) numericValue == 0.0D) {
                            text = Integer.toString((int) numericValue);
                        } else {
                            text = numericValue;
                        }
                    }
                    buffer.append(text);
                    // A non-zero number without text clears the remaining tokens, so nothing else
                    // in this deque is rendered; in integer order those are the tokens to the left
                    // of '@'.
                    if (numericValue != 0.0D && textValue == null) {
                        sections.clear();
                    }
                    continue;
                }
                case 14:
                    // 颜色
                    result = com.android.a.a.g.j;
                    resultType = result;
                    continue;
                case 15:
                    result = com.android.a.a.g.z;
                    resultType = result;
                    continue;
                case 16:
                    result = com.android.a.a.g.x;
                    resultType = result;
                    continue;
                case 17:
                    result = com.android.a.a.g.t;
                    resultType = result;
                    continue;
                case 18:
                    result = com.android.a.a.g.v;
                    resultType = result;
                    continue;
                case 19:
                    result = com.android.a.a.g.l;
                    resultType = result;
                    continue;
                case 20:
                    result = com.android.a.a.g.a;
                    resultType = result;
                    continue;
                case 21:
                    result = com.android.a.a.g.r;
                    resultType = result;
                    continue;
                case 26:
                case 27:
                case 43:
                    // Codes 26, 27 and 43 are skipped in integer order when digit conversion is
                    // on. Otherwise, if this was the deque's last token and nothing has been
                    // written yet, the whole number is appended and conversion is switched off so
                    // convertDigits does not run over it.
                    if (reverseOrder && convertChinese) {
                        continue;
                    }

                    if (sections.toArray().length == 0 && !outputWritten) {
                        appendNumber(buffer, numericValue);
                        convertChinese = false;
                    }
                    break;
                case 28:
                    // 数据
                    appendNumber(buffer, numericValue);
                    break;
                case 29:
                    // 上午/下午
                    appendAmPm(buffer, code);
                    continue;
                case 30:
                    // 已用小时
                    appendElapsedHours(buffer, code, numericValue);
                    break;
                case 31:
                    // 已用分钟
                    appendElapsedMinutes(buffer, code, numericValue);
                    break;
                case 32:
                    // 已用秒
                    appendElapsedSeconds(buffer, code, numericValue);
                    break;
                case 33:
                    appendEraShort(buffer);
                    // Era tokens set useJapanese after writing, which later weekday, month-name
                    // and AM/PM tokens of the same deque read.
                    useJapanese = true;
                    break;
                case 34:
                    appendEraYear(buffer);
                    useJapanese = true;
                    break;
                case 35:
                    // 毫秒
                    appendMillisecond(buffer, code);
                    break;
                case 36:
                    // 地域
                    applyLocaleToken(code);
                    continue;
                case 38:
                    // 中文年份
                    appendChineseYear(buffer, code);
                    break;
                case 39:
                    // 中文月份
                    appendChineseMonth(buffer);
                    break;
                case 40:
                    // 中文日
                    appendChineseDay(buffer);
                    break;
                case 41:
                    // 中文格式星期
                    appendChineseWeekday(buffer);
                    break;
                case 42:
                    appendJapaneseEraNumber(buffer);
                    useJapanese = true;
                    break;
                case 44:
                    setEqualsCondition(code);
                    continue;
                case 45:
                    setGreaterEqualsCondition(code);
                    continue;
                case 46:
                    setLessEqualsCondition(code);
                    continue;
                case 47:
                    // appendEraFlag checks useJapanese before this line sets it, so it prints only
                    // when an earlier token, such as '[$-411]' or another era token, already set
                    // the flag.
                    appendEraFlag(buffer);
                    useJapanese = true;
                    break;
                case 48:
                    // 日本年号首字
                    appendJapaneseEra(buffer, false);
                    useJapanese = true;
                    break;
                case 49:
                    // 日本年号
                    appendJapaneseEra(buffer, true);
                    useJapanese = true;
                    break;
                default:
                    continue;
            }
            outputWritten = true;
        }

        // For a negative value once a newline or '@' has been seen, the buffer's first character
        // is removed; in integer order this happens before the reverse.
        if (numericValue < 0.0D && hasLineBreak) {
            buffer.deleteCharAt(0);
        }

        if (convertChinese && buffer.length() > 0) {
            convertDigits(buffer);
        }

        // Reverses only in integer order, matching the choice made at the top.
        return !useAltSection && !inFractionPart ? buffer.reverse() : buffer;
    }

    /**
     * 设置日期部分
     */
    private void setDateParts(double value) {
        // The Chinese flags and the 12-hour flag are refreshed from the parser here; this is the
        // only place that assigns useSimplifiedChinese and useTraditionalChinese, which
        // appendNumber and the date writers read.
        useTraditionalChinese = options.isDbNum2();
        useSimplifiedChinese = options.isDbNum1();
        this.twelveHourClock = options.isAmPm();
        // The whole part is the day serial and the remainder is the time of day.
        int time = (int)value;
        value -= (double) time;
        long millisecond;
        // getFractionDigits sets the time precision: 3 rounds to whole seconds, 4 to tenths, 5 to
        // hundredths and anything else to milliseconds, always stored as milliseconds. Example:
        // 0.5 days at 3 gives round(43200) × 1000 = 43,200,000.
        switch(this.options.getFractionDigits() - 3) {
            case 0:
                millisecond = Math.round(value * 24.0D * 60.0D * 60.0D);
                millisecond *= 1000L;
                break;
            case 1:
                millisecond = Math.round(value * 24.0D * 60.0D * 60.0D * 10.0D);
                millisecond *= 100L;
                break;
            case 2:
                millisecond = Math.round(value * 24.0D * 60.0D * 60.0D * 100.0D);
                millisecond *= 10L;
                break;
            default:
                millisecond = Math.round(value * 24.0D * 60.0D * 60.0D * 1000.0D);
        }

        this.dayMillis = millisecond;
        // Uses the Calendar held in DateFormatter.calendar and overwrites its fields in place. The
        // numbers are Calendar field constants: 6 day of year, 14 millisecond, 1 year, 2 month, 11
        // hour of day, 12 minute, 13 second, 5 day of month, 7 day of week.
        this.calendar = DateFormatter.calendar;
        // Serial 60 gets the fixed parts month 2, day 29, while the year is still read from the
        // calendar.
        if (time == 60) {
            this.calendar.set(6, time - 1);
            this.calendar.set(14, (int)this.dayMillis);
            this.calendar.set(1, 1900);
            this.calendar.set(2, 0);
            this.calendar.set(11, 0);
            this.calendar.set(12, 0);
            this.calendar.set(13, 0);
            this.dateParts[0] = String.valueOf(this.calendar.get(1));
            this.dateParts[1] = String.valueOf(2);
            this.dateParts[2] = String.valueOf(29);
        } else if (time > 60) {
            // Above 60 the calendar is set to day of year (serial − 1), and year, zero-based month
            // plus one and day of month are read back from it.
            this.calendar.set(6, time - 1);
            this.calendar.set(14, (int)this.dayMillis);
            this.calendar.set(1, 1900);
            this.calendar.set(2, 0);
            this.calendar.set(11, 0);
            this.calendar.set(12, 0);
            this.calendar.set(13, 0);
            this.dateParts[0] = String.valueOf(this.calendar.get(1));
            this.dateParts[1] = String.valueOf(this.calendar.get(2) + 1);
            this.dateParts[2] = String.valueOf(this.calendar.get(5));
        } else if (time == 0) {
            // Serial 0 gets month 1 and day 0 explicitly instead of values read from the calendar.
            this.calendar.set(14, (int)this.dayMillis);
            this.calendar.set(1, 1900);
            this.calendar.set(2, 0);
            this.calendar.set(11, 0);
            this.calendar.set(12, 0);
            this.calendar.set(13, 0);
            this.dateParts[0] = String.valueOf(this.calendar.get(1));
            this.dateParts[1] = String.valueOf(1);
            this.dateParts[2] = String.valueOf(0);
            // In this branch and the last one, the day of year is set again after the parts are
            // read, so the weekday computed below comes from that later setting.
            this.calendar.set(6, time - 1);
        } else {
            // Serials 1 to 59, and negative whole parts below 0, use the serial itself as the day
            // of year while the parts are read.
            this.calendar.set(6, time);
            this.calendar.set(14, (int)this.dayMillis);
            this.calendar.set(1, 1900);
            this.calendar.set(2, 0);
            this.calendar.set(11, 0);
            this.calendar.set(12, 0);
            this.calendar.set(13, 0);
            this.dateParts[0] = String.valueOf(this.calendar.get(1));
            this.dateParts[1] = String.valueOf(this.calendar.get(2) + 1);
            this.dateParts[2] = String.valueOf(this.calendar.get(5));
            this.calendar.set(6, time - 1);
        }

        // dateParts[3] is the THREE_WORD_WEEK entry at Calendar day of week minus one (Calendar
        // counts Sunday as 1), and every weekday writer finds its index by matching against it.
        this.dateParts[3] = CellsConstantsObj.THREE_WORD_WEEK[this.calendar.get(7) - 1];
        // Hour of day 12 or later counts as afternoon for the AM/PM writer.
        this.isPm = this.calendar.get(11) < 12 ? false : true;
    }

    /**
     * 应用地域类型字符
     */
    private void applyLocaleToken(CodedText code) {
        // Locale tokens count only outside a conditional section whose condition failed. '$-411'
        // sets useJapanese and '$-40C' sets useFrench, compared ignoring case, and both stay set
        // until format resets them.
        if (!this.inConditionalSection || this.conditionMatched) {
            String code2 = code.text;
            if (code2.equalsIgnoreCase("$-411")) {
                this.useJapanese = true;
            } else if (code2.equalsIgnoreCase("$-40C")) {
                this.useFrench = true;
            }
        }
    }

    /**
     * 转换数字
     * @param buffer 格式缓存数据
     */
    private void convertDigits(StringBuffer buffer) {
        // Builds a new string in which each ASCII digit (codes 48 to 57) is replaced by the name
        // DigitFormatter returns for that single digit under the active DBNum option, then
        // overwrites the buffer with it. Other characters are copied unchanged. Digits are
        // converted one at a time, so '12' becomes the names of 1 and 2 side by side.
        StringBuffer output = new StringBuffer();
        int size = buffer.length();

        for (int index = 0; index < size; ++index) {
            int c = buffer.charAt(index);
            DigitFormatter numberRender;
            CellFormatInfo formatInfo;
            if (c >= 48 && c <= 57) {
                if (this.options.isDbNum1()) {
                    numberRender = new DigitFormatter();
                    numberRender.setNumericValue((double)Math.abs(c - 48), "[DBNum1]General", this.font, FontCache.getFontSetWrapper(this.font), this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                    formatInfo = numberRender.getOutput();
                    output.append(formatInfo.getName());
                } else if (this.options.isDbNum2()) {
                    numberRender = new DigitFormatter();
                    numberRender.setNumericValue((double)Math.abs(c - 48), "[DBNum2]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                    formatInfo = numberRender.getOutput();
                    output.append(formatInfo.getName());
                } else if (this.options.isDbNum3()) {
                    numberRender = new DigitFormatter();
                    numberRender.setNumericValue((double)Math.abs(c - 48), "[DBNum3]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                    formatInfo = numberRender.getOutput();
                    output.append(formatInfo.getName());
                }
            } else {
                output.append((char)c);
            }
        }

        buffer.delete(0, size);
        buffer.append(output);
    }

    /**
     * 新增数字
     */
    private void appendNumber(StringBuffer buffer, double value) {
        // Pattern shared by most writers: inside a conditional section whose condition failed, the
        // value is printed once in General form, with valueWritten guarding repeats, and the
        // token's own output is dropped.
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }

        } else {
            // The Chinese forms format the absolute value through DigitFormatter. The choice
            // checks useSimplifiedChinese and useTraditionalChinese, set only by setDateParts,
            // before the DBNum3 and DBNum5 options.
            String formatString = null;
            DigitFormatter numberRender;
            CellFormatInfo formatInfo;
            if (this.useSimplifiedChinese) {
                numberRender = new DigitFormatter();
                numberRender.setNumericValue(Math.abs(value), "[DBNum1]General", this.font, FontCache.getFontSetWrapper(this.font), this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                formatInfo = numberRender.getOutput();
                formatString = formatInfo.getName();
            } else if (this.useTraditionalChinese) {
                numberRender = new DigitFormatter();
                numberRender.setNumericValue(Math.abs(value), "[DBNum2]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                formatInfo = numberRender.getOutput();
                formatString = formatInfo.getName();
            } else if (this.options.isDbNum3()) {
                numberRender = new DigitFormatter();
                numberRender.setNumericValue(Math.abs(value), "[DBNum3]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                formatInfo = numberRender.getOutput();
                formatString = formatInfo.getName();
            } else if (this.options.isDbNum5()) {
                numberRender = new DigitFormatter();
                numberRender.setNumericValue(Math.abs(value), "[DBNum5]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                formatInfo = numberRender.getOutput();
                formatString = formatInfo.getName();
            } else {
                // The General branch formats numericValue with its sign and does not use the value
                // argument.
                formatString = this.formatGeneral(this.numericValue);
            }

            buffer.append(formatString);
        }
    }

    /**
     * 常量
     */
    private void appendLiteral(StringBuffer buffer, CodedText code) {
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }

        } else {
            // In integer order the literal is reversed through scratch, so the final reverse in
            // renderTokens restores it. In forward order a lone '.' becomes the character from
            // CellFormatUtil.getDecimalSeparator.
            if (!this.useAltSection && !this.inFractionPart) {
                this.scratch.setLength(0);
                this.scratch.append(code.text);
                this.scratch.reverse();
                buffer.append(this.scratch);
            } else if (code.text.equals(".")) {
                String temp = String.valueOf(CellFormatUtil.getDecimalSeparator());
                buffer.append(temp);
            } else {
                buffer.append(code.text);
            }

        }
    }

    /**
     * 已用小时
     */
    private void appendElapsedHours(StringBuffer buffer, CodedText code, double date) {
        // An invalid date makes this writer print nothing, and that check comes before the
        // conditional rule.
        if (this.isInvalidDate()) {
            return;
        }

        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }

        // Hours are whole days × 24 plus the whole hours in dayMillis, so 1.5 gives 24 + 12 = 36;
        // the token's length is passed to ShapeHelper.appendFormatted along with the count.
        long hours = (long)date * 24L + this.dayMillis / 1000L / 60L / 60L;
        ShapeHelper.appendFormatted(buffer, hours, 3, 0, -1, code.text.length(), false);
    }

    /**
     * 输出日本年号
     */
    private void appendJapaneseEra(StringBuffer buffer, boolean useChinese) {
        if (this.isInvalidDate()) {
            return;
        }

        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }

        } else {
            String symbol = null;
            int yearInt;
            int monthInt;
            int dateInt;
            try {
                yearInt = Integer.parseInt(this.dateParts[0]);
                // dateParts[1] is 1-based; the era thresholds below count months from 0.
                monthInt = Integer.parseInt(this.dateParts[1]) - 1;
                dateInt = Integer.parseInt(this.dateParts[2]);
            } catch (NumberFormatException e) {
                this.formatError = true;
                return;
            }

            // Compares the year minus 1900, the zero-based month and the day against three cut-off
            // dates: 1989-01-08, 1926-12-25 and 1912-07-30. Dates on or after them pick
            // JAPAN_YEAR_STRING entry 7, 6 or 5, and earlier dates pick entry 4.
            if (yearInt - 1900 >= 89 && (yearInt - 1900 != 89 || monthInt >= 0) && (yearInt - 1900 != 89 || monthInt != 0 || dateInt >= 8)) {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[7];
            } else if (yearInt - 1900 >= 26 && (yearInt - 1900 != 26 || monthInt >= 11) && (yearInt - 1900 != 26 || monthInt != 11 || dateInt >= 25)) {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[6];
            } else if (yearInt - 1900 >= 12 && (yearInt - 1900 != 12 || monthInt >= 6) && (yearInt - 1900 != 12 || monthInt != 6 || dateInt >= 30)) {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[5];
            } else {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[4];
            }

            // The long form writes the whole entry, the short form only its first character.
            if (useChinese) {
                buffer.append(symbol);
            } else {
                buffer.append(symbol.charAt(0));
            }

        }
    }

    /**
     * 检查指定位置之前的引号是否成对
     */
    public static boolean isUnquotedAt(String str, int position) {
        // Counts '"' characters before position and returns true when the count is even. For the
        // string a"b;" at position 3, one quote precedes, so the ';' is quoted and false is
        // returned.
        boolean unquoted = true;
        while(position-- > 0) {
            if(str.charAt(position) == '"') {
                unquoted = !unquoted;
            }
        }
        return unquoted;
    }

    private String formatGeneral(double value) {
        // Renders with the 'General' format through NumberRenderer and returns its label; this is
        // the fallback for failed conditions and for the plain number token.
        NumberRenderer renderer = new NumberRenderer(this.font);
        renderer.setNumericValue(value, "General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
        CellFormatInfo formatInfo = renderer.getOutput();
        String label = formatInfo.getLabel();
        return label;
    }

    /**
     * 获取分格式化数据
     */
    private String selectFormat(String format) {
        int length = format.length();
        String[] formatArr = new String[]{null, null, null, null};
        int index = 0;
        int count = 0;
        int start = 0;
        // The format is normalised through CellFormatUtil.toHalfWidth before splitting. An odd
        // number of quotes in the whole string is invalid: formatError is set and 'General' is
        // returned.
        format = CellFormatUtil.toHalfWidth(format);
        boolean balanced = isUnquotedAt(format, format.length());
        if (!balanced) {
            this.formatError = true;
            return "General";
        } else {
            while(index < length) {
                // Only semicolons outside quotes split the format. Four unquoted semicolons, which
                // would make five sections, set formatError here or after the loop.
                if (format.charAt(index) == ';' && isUnquotedAt(format, index)) {
                    if (count > 3) {
                        this.formatError = true;
                        return "General";
                    }

                    formatArr[count] = format.substring(start, index);
                    start = index + 1;
                    ++count;
                }

                ++index;
            }

            if (count > 3) {
                this.formatError = true;
                return "General";
            } else {
                // The text after the last semicolon fills the slot at count, so 'a;b' gives ['a',
                // 'b', null, null].
                formatArr[count] = format.substring(start);
                if (count + 1 == 0) {
                    this.formatError = true;
                    return "General";
                } else {
                    // When the first section equals CellsConstantsObj.stringCustom[0] ignoring
                    // case, it is copied into all four slots.
                    if (formatArr[0].equalsIgnoreCase(CellsConstantsObj.stringCustom[0])) {
                        formatArr[1] = formatArr[0];
                        formatArr[2] = formatArr[0];
                        formatArr[3] = formatArr[0];
                    }

                    // Any '[=', '[<' or '[>' in the string sends the slots to selectSection. A
                    // non-null pick is returned as it is; a null one falls through with format now
                    // null, so the sign decides.
                    if (format.indexOf("[=") != -1 || format.indexOf("[<") != -1 || format.indexOf("[>") != -1) {
                        format = selectSection(formatArr, this.numericValue);
                        if (format != null) {
                            return format;
                        }
                    }

                    String result;
                    // A whole string starting with a lowercase 'g' is used as a single section.
                    if (format != null && format.startsWith("g")) {
                        result = format;
                    } else if (this.numericValue > 0.0D) {
                        result = formatArr[0];
                    } else if (this.numericValue < 0.0D) {
                        // A negative value without a second section uses the first with '-'
                        // prefixed. For General-based sections, numericValue is negated so that
                        // the minus comes only from that prefix.
                        result = formatArr[1];
                        if (result == null) {
                            result = "-" + formatArr[0];
                            if (result.contains("General") || result.contains("G/\u901a\u7528\u683c\u5f0f")) {
                                this.numericValue = -this.numericValue;
                            }

                            // A prefixed section ending in '@' whose middle characters are all '-'
                            // collapses to '-@', and any prefixed section ending in '@' is
                            // returned at once; '@' alone gives '-@'.
                            length = result.length();
                            int position = result.lastIndexOf("@");
                            if (position == length - 1) {
                                boolean hasMinus = true;

                                for(index = 1; index < length - 1; ++index) {
                                    if (!String.valueOf(result.charAt(index)).equals("-")) {
                                        hasMinus = false;
                                        break;
                                    }
                                }

                                if (hasMinus) {
                                    result = "-@";
                                }

                                return result;
                            }
                        }
                    } else {
                        // Zero uses the third slot, or the first when there are fewer than three
                        // sections.
                        result = formatArr[2];
                        if (result == null) {
                            result = formatArr[0];
                        }
                    }

                    return result;
                }
            }
        }
    }

    /**
     * 等于条件
     */
    private void setEqualsCondition(CodedText code) {
        // Marks the section conditional. The text after the first '=', with spaces removed, is
        // parsed as the bound; if it does not parse, conditionMatched keeps its earlier value.
        this.inConditionalSection = true;
        int index  = code.text.indexOf(61) + 1;
        String str = code.text.substring(index).replaceAll(" ", "");
        if (str != null && !str.equals("")) {
            try {
                this.conditionMatched = this.numericValue == Double.parseDouble(str);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * 填充空余
     */
    private void appendSpace(StringBuffer buffer) {
        // One plain space looks the same in either order, so no reversal is needed.
        buffer.append(' ');
    }

    /**
     * 输出数字格式
     */
    private void appendDigitPlaceholders(StringBuffer buffer, CodedText code) {
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }

        } else {
            CellFormatInfo formatInfo;
            // Forward order: decimal or denominator digits from fractionDigits, placed left to
            // right, one per placeholder character.
            if (this.useAltSection || this.inFractionPart) {
                this.scratch.setLength(0);
                this.scratch.append(code.text);

                for(int index = 0; index < this.scratch.length(); ++index) {
                    // While fraction digits remain, each placeholder takes the next one, whatever
                    // its character.
                    if (this.fractionIndex < this.fractionDigits.length()) {
                        // On the last character of the last decimal token (sectionLeft 1), when a
                        // further digit exists, that next digit rounds the one just written.
                        if (this.sectionLeft == 1 && index == this.scratch.length() - 1 && this.fractionIndex + 1 < this.fractionDigits.length()) {
                            char nextDigit = this.fractionDigits.charAt(this.fractionIndex + 1);
                            buffer.append(this.fractionDigits.charAt(this.fractionIndex));
                            // 按下一位四舍五入
                            if (nextDigit >= '5') {
                                boolean carried = false;

                                // The carry walks back through this buffer, skipping non-digits
                                // and turning 9 into 0, until a digit below 9 is raised.
                                int position = buffer.length() - 1;
                                while(position >= 0) {
                                    int c = buffer.charAt(position);
                                    if (c >= 48 && c <= 57) {
                                        buffer.deleteCharAt(position);
                                        if (c != 57) {
                                            ++c;
                                            buffer.insert(position, (char)c);
                                            carried = true;
                                            break;
                                        }

                                        buffer.insert(position, '0');
                                    }

                                    --position;
                                }

                                if (!carried) {
                                    // 进位到已输出的整数部分
                                    position = this.output.length() - 1;

                                    while(true) {
                                        if (position >= 0) {
                                            int c = this.output.charAt(position);
                                            if (c < 48 || c > 57) {
                                                --position;
                                                continue;
                                            }

                                            if (c == 57) {
                                                this.output.deleteCharAt(position);
                                                this.output.insert(position, '0');
                                                --position;
                                                continue;
                                            }

                                            this.output.deleteCharAt(position);
                                            ++c;
                                            this.output.insert(position, (char)c);
                                            carried = true;
                                        }

                                        // An integer part made only of 9s gets a leading '1',
                                        // placed after the minus sign at index 0 when the value is
                                        // negative. Example: 9.96 with '0.0' writes 9, rounds it
                                        // to 0 with a carry, output's '9' becomes '0', and the
                                        // inserted '1' gives '10.0'.
                                        if (!carried) {
                                            if (this.numericValue < 0.0D) {
                                                this.output.insert(1, '1');
                                            } else {
                                                this.output.insert(0, '1');
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            buffer.append(fractionDigits.charAt(fractionIndex));
                        }

                        ++fractionIndex;
                    } else if (this.scratch.charAt(index) == '0') {
                        buffer.append('0');
                    } else if (this.scratch.charAt(index) == '?') {
                        buffer.append(' ');
                        buffer.append(' ');
                    }
                }

                // sectionLeft counts decimal tokens down, so the token that rounds is the one seen
                // when it reaches 1.
                --this.sectionLeft;
            } else {
                // Integer order: the token text is reversed so its rightmost placeholder meets the
                // units digit of numberDigits first.
                this.scratch.setLength(0);
                this.scratch.append(code.text);
                this.scratch.reverse();

                int index;
                for(index = 0; index < this.scratch.length(); ++index) {
                    if (this.digitIndex < this.numberDigits.length()) {
                        if (this.scratch.charAt(index) != '&') {
                            // A thousands separator is written before the digit whose index is a
                            // non-zero multiple of groupSize. After the final reverse it sits
                            // between groups, so 12345 with group size 3 reads 12,345.
                            if (this.groupSeparators && this.groupSize != 0 && this.digitIndex != 0 && (this.digitIndex % this.groupSize) == 0 && this.digitIndex < this.numberDigits.length() && index > 0 && this.scratch.charAt(index - 1) != '&') {
                                buffer.append(CellFormatUtil.getThousandsSeparator());
                            }

                            // Only the first integer token processed, the rightmost one, rounds.
                            // With no decimal tokens the first fraction digit decides, so 2.5 with
                            // '0' shows 3; after an '&' more than two characters in, the previous
                            // integer digit decides instead.
                            if (this.sectionKind == this.options.getFirstCount()) {
                                char roundDigit = 0;
                                if (this.digitIndex == 0 && this.fractionDigits.length() != 0 && this.options.getSecondCount() == 0) {
                                    roundDigit = this.fractionDigits.charAt(0);
                                } else if (index > 2 && this.scratch.charAt(index - 1) == '&') {
                                    roundDigit = this.numberDigits.charAt(this.digitIndex - 1);
                                }

                                if (roundDigit >= '5') {
                                    boolean carried = false;

                                    int position;
                                    // The increment runs from digitIndex toward higher digits,
                                    // turning 9 into 0. A carry out of the top appends '1', so 9.7
                                    // with '0' turns the reversed digits '9' into '01', which
                                    // reads as 10.
                                    for(position = this.digitIndex; position < this.numberDigits.length() && !carried; ++position) {
                                        if (this.numberDigits.charAt(position) == 57) {
                                            this.numberDigits.deleteCharAt(position);
                                            this.numberDigits.insert(position, '0');
                                        } else {
                                            carried = true;
                                            char digit = this.numberDigits.charAt(position);
                                            ++digit;
                                            this.numberDigits.deleteCharAt(position);
                                            this.numberDigits.insert(position, digit);
                                        }
                                    }

                                    if (!carried) {
                                        this.numberDigits.append('1');
                                    }
                                }
                            }

                            // The digit is written as itself or, under a DBNum option, as
                            // DigitFormatter's name for it; any separator has already been
                            // appended before it.
                            int digit = this.numberDigits.charAt(this.digitIndex) - 48;
                            if (this.options.isDbNum1()) {
                                DigitFormatter numberRender = new DigitFormatter();
                                numberRender.setNumericValue((double)Math.abs(digit), "[DBNum1]General", this.font, FontCache.getFontSetWrapper(this.font), this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                                formatInfo = numberRender.getOutput();
                                buffer.append(formatInfo.getName());
                            } else if (this.options.isDbNum2()) {
                                DigitFormatter numberRender = new DigitFormatter();
                                numberRender.setNumericValue((double)Math.abs(digit), "[DBNum2]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                                formatInfo = numberRender.getOutput();
                                buffer.append(formatInfo.getName());
                            } else if (this.options.isDbNum3()) {
                                DigitFormatter numberRender = new DigitFormatter();
                                numberRender.setNumericValue((double)Math.abs(digit), "[DBNum3]General", this.font, this.fallbackMetrics, this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
                                formatInfo = numberRender.getOutput();
                                buffer.append(formatInfo.getName());
                            } else {
                                buffer.append(digit);
                            }
                        }
                    } else {
                        // Placeholders beyond the number's digits: '0' writes 0, with a separator
                        // at a group boundary; '?' writes two spaces; other characters write
                        // nothing. Only '0' advances digitIndex here, because the others continue
                        // first.
                        if (this.scratch.charAt(index) != '0') {
                            if (this.scratch.charAt(index) == '?') {
                                buffer.append(' ');
                                buffer.append(' ');
                            }
                            continue;
                        }

                        if (this.groupSeparators && this.groupSize != 0 && this.digitIndex != 0 && (this.digitIndex % this.groupSize) == 0) {
                            buffer.append(CellFormatUtil.getThousandsSeparator());
                        }

                        buffer.append('0');
                    }

                    ++this.digitIndex;
                }

                // The last integer token processed (sectionKind 1, the leftmost) also writes every
                // remaining digit with separators, so 12345 with '0' still shows all five digits.
                if (this.sectionKind == 1) {
                    for(index = this.digitIndex; index < this.numberDigits.length(); ++index) {
                        if (this.groupSeparators && this.groupSize != 0 && (index % this.groupSize) == 0) {
                            buffer.append(CellFormatUtil.getThousandsSeparator());
                        }

                        buffer.append(this.numberDigits.charAt(index));
                    }
                }

                // sectionKind counts integer tokens down from getFirstCount, so the rightmost
                // token sees getFirstCount and the leftmost sees 1.
                --this.sectionKind;
            }

        }
    }

    /**
     * 已用分钟
     */
    private void appendElapsedMinutes(StringBuffer buffer, CodedText code, double date) {
        if (this.isInvalidDate()) {
            return;
        }

        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }

        // Minutes are whole days × 1440 plus the whole minutes in dayMillis, so 1.5 gives 1440 +
        // 720 = 2160.
        long minutes = (long)date * 24L * 60L + this.dayMillis / 1000L / 60L;
        ShapeHelper.appendFormatted(buffer, minutes, 3, 0, -1, code.text.length(), false);
    }

    /**
     * 获取格式化的数据
     */
    private StringBuffer formatValue(String format) {
        // A null or empty format leaves output unchanged.
        if (format != null && format.length() != 0) {
            // parseSections returns the deques: slot 0 holds integer tokens, slot 1 decimal
            // tokens, and slot 2 date tokens, used when slot 0 is null. A null result is a format
            // error.
            this.sections = this.options.parseSections(format);
            if (this.sections != null) {
                this.sectionKind = this.options.getFirstCount();
                this.sectionLeft = this.options.getSecondCount();
                this.groupSeparators = this.options.isDecimal();
                this.groupSize = this.options.getDecimalWidth();
                if (this.sections[0] != null) {
                    if (this.options.isFraction()) {
                        // Fraction formats render recursively. A false return means the fraction
                        // format was invalid, and output is returned as it stands.
                        if (!this.formatFraction(format)) {
                            return this.output;
                        }
                    } else if (!this.options.isScientific()) {
                        // Plain numbers: the integer tokens render in reverse order with
                        // valueWritten set, so a failed condition prints no General text there;
                        // then the decimal tokens render forward with valueWritten cleared, so
                        // General appears once at most.
                        this.prepareNumberDigits();
                        this.useAltSection = false;
                        this.valueWritten = true;
                        this.output.append(this.renderTokens(this.sections[0]));
                        int index = this.numberDigits.length();
                        // A format without integer placeholders still shows a leading integer:
                        // when the most significant digit is above '0', the digits are reversed
                        // back into reading order and appended.
                        if (index != 0 && this.numberDigits.charAt(index - 1) > '0' && this.options.getFirstCount() == 0) {
                            this.output.append(this.numberDigits.reverse());
                        }

                        this.useAltSection = true;
                        this.valueWritten = false;
                        this.output.append(this.renderTokens(this.sections[1]));

                        // 百分比结果为零时去掉负号
                        int position = this.output.length();
                        while (position > 0) {
                            if (this.output.charAt(position - 1) != '%') {
                                --position;
                                continue;
                            }

                            if (this.fractionDigits.length() > 2
                                    ? index == 1 && this.numberDigits.charAt(0) == '0' && Character.digit(this.output.charAt(position - 2), 10) == 0 && this.numericValue < 0.0D && this.output.charAt(0) == '-'
                                    : this.numericValue < 0.0D && index == 1 && this.numberDigits.charAt(0) == '0' && this.output.charAt(0) == '-') {
                                this.output.deleteCharAt(0);
                                return this.output;
                            }
                            break;
                        }

                        if (index == 1 && !this.inScientific && !this.inFraction && this.numberDigits.charAt(0) == '0' && this.numericValue < 0.0D && this.output.charAt(0) == '-') {
                            // 结果全为零时去掉负号
                            boolean dropMinus = true;
                            // When there are decimal tokens, the minus is dropped only if
                            // getSecondCount is 1 and every character from the end back to '.' is
                            // '0': '-0.00' becomes '0.00', while '-0.05' keeps its sign.
                            if (this.options.getSecondCount() != 0) {
                                dropMinus = false;
                                if (this.options.getSecondCount() == 1) {
                                    for(int pos = this.output.length() - 1; ; --pos) {
                                        if (pos < 0 || this.output.charAt(pos) == '.') {
                                            dropMinus = true;
                                            break;
                                        }

                                        if (this.output.charAt(pos) != '0') {
                                            break;
                                        }
                                    }
                                }
                            }

                            if (dropMinus) {
                                this.output.deleteCharAt(0);
                            }
                        }
                    } else {
                        this.formatScientific(format);
                    }
                } else {
                    // Date sections: under the 1904 system the absolute value plus 1462 feeds the
                    // date parts, and the tokens come from slot 2 in forward order.
                    double dateValue = this.date1904 ? Math.abs(this.numericValue) + 1462.0D : this.numericValue;
                    this.setDateParts(dateValue);
                    this.useAltSection = true;
                    this.valueWritten = false;
                    this.output.append(this.renderTokens(this.sections[2]));
                }

                return this.output;
            } else {
                this.formatError = true;
                return this.output;
            }
        } else {
            return this.output;
        }
    }

    /**
     * 小于(等于)条件
     */
    private void setLessEqualsCondition(CodedText code) {
        // Any '=' makes the test less-or-equal, with the bound after it; otherwise the bound
        // follows '<' and the test is strict. Parse failure leaves conditionMatched unchanged.
        this.inConditionalSection = true;
        boolean isLessEquals = true;
        int index = code.text.indexOf('=');
        if (index == -1) {
            index = code.text.indexOf('<');
            isLessEquals = false;
        }

        String str = code.text.substring(index + 1).replaceAll(" ", "");
        if (str != null && !str.equals("")) {
            try {
                this.conditionMatched =  isLessEquals ? this.numericValue <= Double.parseDouble(str) :  this.numericValue < Double.parseDouble(str);
            } catch (NumberFormatException e) {
            }
        }

    }

    /**
     * 分数格式
     */
    private boolean formatFraction(String format) {
        // inFraction stays set so that prepareNumberDigits leaves alone the digit buffers this
        // method loads before each nested formatValue call; isFractionFormat reports it.
        this.inFraction = true;
        int sep  = format.indexOf('/');
        int len =  format.length();
        // A '/' at the very end leaves no denominator and is an error.
        if(len == sep+1){
            this.formatError = true;
            return false;
        }

        String denominatorFormat = null;
        // numeratorFormat is the text between the last space and '/'. denominatorFormat receives
        // the text up to and including that space and is rendered as the whole-number part.
        // denominatorStr is everything after '/'. Example: '# ??/??' splits into '# ', '??' and
        // '??'.
        String numeratorFormat = format.substring(0, sep);
        String denominatorStr = format.substring(sep + 1);
        int len2 =  numeratorFormat.lastIndexOf(' ');
        if(len2 != -1){
            denominatorFormat = numeratorFormat.substring(0, len2 + 1);
            numeratorFormat = numeratorFormat.substring(len2 + 1);
        }

        int denominatorLen = denominatorStr.length();
        boolean isNumeric = false;
        boolean isRegular = false;
        int denominatorCount = 0;
        // The denominator must be all placeholders ('0', '#', '?') or all digits. '/', 'E', ','
        // and '.' are rejected, a mix such as '#8' is rejected, and a leading '0' counts as a
        // placeholder.
        for(len2 = 0; len2 < denominatorLen; ++len2) {
            char c = denominatorStr.charAt(len2);
            if (c == '/' || c == 'E' || c == ',' || c == '.') {
                this.formatError = true;
                return false;
            }

            if (!isRegular) {
                isRegular = c == '0' && !isNumeric || c == '#' || c == '?';
            }

            if (!isNumeric) {
                isNumeric = CellFormatUtil.isDigit(c);
            }

            if (isRegular && isNumeric) {
                this.formatError = true;
                return false;
            }

            if (isRegular) {
                if (c == '0' || c == '#' || c == '?') {
                    ++denominatorCount;
                }
            } else if (isNumeric && !CellFormatUtil.isDigit(c)) {
                this.formatError = true;
                return false;
            }
        }

        if (!isNumeric && !isRegular) {
            this.formatError = true;
            return false;
        } else {
            int denominator;
            double whole;
            int numerator;
            // Digits give a fixed denominator: the value splits toward zero and the fraction is
            // rounded to that denominator. 2.99 over 8 rounds 7.92 to 8, which rolls over to whole
            // 3 and numerator 0.
            if (isNumeric) {
                try {
                    denominator = Integer.parseInt(denominatorStr);
                } catch (NumberFormatException e) {
                    this.formatError = true;
                    return false;
                }

                double integral;
                if (this.numericValue > 0.0D) {
                    integral = Math.floor(this.numericValue);
                } else {
                    integral = Math.ceil(this.numericValue);
                }

                double fraction = Math.abs(this.numericValue - integral);
                whole = Math.abs(integral);
                numerator = (int)Math.round(fraction * denominator);
                if (numerator == denominator) {
                    ++whole;
                    numerator = 0;
                }
            } else if (isRegular) {
                // The placeholder count bounds the denominator: one gives limit 9, two 99, three
                // 999, and more than five gives 999999. FractionFormatter approximates the value
                // within that limit.
                int digits = 5;
                if (denominatorCount <= 5) {
                    digits = denominatorCount - 1;
                }

                int limit = 9;

                for(denominatorLen = 0; denominatorLen < digits; ++denominatorLen) {
                    limit = limit * 10 + 9;
                }

                FractionFormatter fraction = new FractionFormatter();
                fraction.approximateWithLimit(this.numericValue, limit);
                whole = Math.abs(fraction.getWholePart());
                numerator = fraction.getNumerator();
                denominator = fraction.getDenominator();
            } else {
                denominator = 0;
                numerator = 0;
                whole = 0.0D;
            }

            // Without a whole-number part the fraction is improper: for 2.75 over 8, reducePair
            // receives 22 and 8 and its two results replace numerator and denominator. If the
            // whole-number part has no '0', '#' or '?', the whole is folded into the numerator
            // without reducing.
            if (denominatorFormat == null) {
                int[] reduced = FractionFormatter.reducePair((int)whole * denominator + numerator, denominator);
                numerator = reduced[0];
                denominator = reduced[1];
            } else if (denominatorFormat.indexOf(48) == -1 && denominatorFormat.indexOf(35) == -1 && denominatorFormat.indexOf(63) == -1) {
                numerator += (int)whole * denominator;
            }

            // The whole number is loaded only when it is non-zero or the numerator is zero. For
            // 0.5 no digits are loaded, so '#' prints nothing and '0' prints 0.
            if (denominatorFormat != null && denominatorFormat.length() != 0) {
                this.numberDigits.setLength(0);
                this.fractionDigits.setLength(0);

                if (whole != 0.0D || numerator == 0) {
                    ShapeHelper.appendFormatted(this.numberDigits, whole, 0, 0, -1, 0, false);
                }

                this.numberDigits.reverse();
                this.digitIndex = this.fractionIndex = 0;
                this.formatValue(denominatorFormat);
            }

            // A non-zero numerator is rendered through numeratorFormat and followed by '/'. A zero
            // numerator is replaced by two spaces per numerator-format character plus one more in
            // place of the '/'.
            if (numerator != 0) {
                this.numberDigits.setLength(0);
                this.fractionDigits.setLength(0);
                ShapeHelper.appendFormatted(this.numberDigits, numerator, 0, 0, -1, 0, false);
                this.numberDigits.reverse();
                this.digitIndex = this.fractionIndex = 0;
                this.formatValue(numeratorFormat);
                this.output.append('/');
            } else {
                len2 = numeratorFormat.length();

                for(int index = 0; index < len2; ++index) {
                    this.output.append(' ');
                    this.output.append(' ');
                }

                this.output.append(' ');
            }

            if (numerator != 0) {
                this.numberDigits.setLength(0);
                this.fractionDigits.setLength(0);
                // The denominator's digits go into fractionDigits in reading order. A fixed
                // denominator is appended as it is and the method returns; otherwise
                // inFractionPart makes the denominator placeholders fill forward.
                this.fractionDigits.append(denominator);
                this.digitIndex = this.fractionIndex = 0;
                if (isNumeric) {
                    this.output.append(this.fractionDigits);
                    return true;
                }

                this.inFractionPart = true;
                this.formatValue(denominatorStr);
                this.inFractionPart = false;
            } else if (isNumeric) {
                // two spaces per digit of the fixed denominator's text, as the zero numerator above
                denominatorLen = denominatorStr.length();

                for(len2 = 0; len2 < denominatorLen; ++len2) {
                    this.output.append(' ');
                    this.output.append(' ');
                }
            } else {
                // A zero numerator with a placeholder denominator also pads two spaces per
                // denominator character.
                denominatorLen = denominatorStr.length();

                for(len2 = 0; len2 < denominatorLen; ++len2) {
                    this.output.append(' ');
                    this.output.append(' ');
                }
            }

            return true;
        }
    }

    /**
     * 输出科学计数法
     */
    private void formatScientific(String format) {
        this.inScientific = true;
        // The mantissa format is the text before 'E+' or 'E-', whichever occurs later, and the
        // exponent format is the text after those two characters.
        int position = Math.max(format.indexOf("E+"), format.indexOf("E-"));
        String mantissaFormat = format.substring(0, position);
        String exponentFormat = format.substring(position + 2);
        this.numberDigits.setLength(0);
        this.fractionDigits.setLength(0);
        // appendMantissa supplies the mantissa digits; the first becomes the single integer digit
        // and the rest become fractionDigits.
        ShapeHelper.appendMantissa(this.numberDigits, this.numericValue);
        if (this.numberDigits.length() > 1) {
            this.fractionDigits.append(this.numberDigits.substring(1));
            this.numberDigits.delete(1, this.numberDigits.length());
        }

        this.digitIndex = this.fractionIndex = 0;
        this.formatValue(mantissaFormat);
        // 尾数进位成 10 时改为 1 并增加指数
        boolean roundedUp = this.output.indexOf("10.0") != -1;
        if (roundedUp) {
            // Deletes the first '0' in output, so '10.0' becomes '1.0'.
            this.output.deleteCharAt(this.output.indexOf("0"));
        }

        // Example: 9.96 with '0.0E+00' renders the mantissa as '10.0', trimmed to '1.0', and the
        // exponent from exponentOf is raised by one.
        this.exponent = ShapeHelper.exponentOf(this.numericValue);
        if (roundedUp) {
            ++this.exponent;
        }

        // The sign comes from the exponent itself, not from which of 'E+' or 'E-' the format used.
        if (this.exponent >= 0) {
            this.output.append("E+");
        } else {
            this.output.append("E-");
        }

        this.numberDigits.setLength(0);
        this.fractionDigits.setLength(0);
        // The exponent's digits are loaded reversed, for the integer-order placeholders of the
        // exponent format.
        this.numberDigits.append(Math.abs(this.exponent));
        this.numberDigits.reverse();
        this.digitIndex = this.fractionIndex = 0;
        this.formatValue(exponentFormat);
    }

    /**
     * 输出中文星期
     */
    private void appendChineseWeekday(StringBuffer buffer) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        // Finds dateParts[3] in THREE_WORD_WEEK and writes the CHINESE_ALL_WORD_WEEK entry at the
        // same index; no match writes nothing.
        int index = 0;
        for (; index < 7; ++index) {
            if (this.dateParts[3].equals(CellsConstantsObj.THREE_WORD_WEEK[index])) {
                buffer.append(CellsConstantsObj.CHINESE_ALL_WORD_WEEK[index]);
                return;
            }
        }
    }

    /**
     * 输出中文年份
     */
    private void appendChineseYear(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }

        // Two or fewer letters keep the characters of the year from index 2 on, so 2024 gives
        // '24'; each digit character indexes CHINESE_SMALLCASE_NUMBER.
        int length = code.text.length();
        String year = null;
        if (length <= 2) {
            year = this.dateParts[0].substring(2);
        } else {
            year = this.dateParts[0];
        }
        length = year.length();
        for (int index = 0; index < length; ++index) {
            int num = year.charAt(index) - 48;
            buffer.append(CellsConstantsObj.CHINESE_SMALLCASE_NUMBER[num]);
        }
    }

    /**
     * 输出中文[$-411]-"e"
     */
    private void appendEraYear(StringBuffer buffer) {
        if (this.isInvalidDate() ){
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String symbol = null;
        int yearInt, monthInt, dateInt;
        try {
            yearInt = Integer.parseInt(this.dateParts[0]);
            // dateParts[1] is 1-based; the era thresholds below count months from 0.
            monthInt = Integer.parseInt(this.dateParts[1]) - 1;
            dateInt = Integer.parseInt(this.dateParts[2]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // Uses the same cut-off dates as appendJapaneseEra and writes the era year after the
        // symbol: 2019 gives 119 − 88 = 31, 1930 gives 30 − 25 = 5, and 1900 gives 0 + 33 = 33.
        int year = yearInt - 1900;
        if (year >= 89 && (year != 89 || monthInt >= 0) && (year != 89 || monthInt != 0 || dateInt >= 8)) {
            year -= 88;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[7];
        } else if (year >= 26 && (year != 26 || monthInt >= 11) && (year != 26 || monthInt != 11 || dateInt >= 25)) {
            year -= 25;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[6];
        } else if (year >= 12 && (year != 12 || monthInt >= 6) && (year != 12 || monthInt != 6 || dateInt >= 30)) {
            year -= 11;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[5];
        } else {
            year += 33;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[4];
        }
        buffer.append(symbol);
        buffer.append(year);
    }

    /**
     * 追加月份
     * @param buffer 存储数据
     * @param code 标志
     */
    private void appendMonth(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String month = null;
        int length = 0;
        int monthInt = 0;
        length = code.text.length();
        try {
            monthInt = Integer.parseInt(this.dateParts[1]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // Token length picks the form. Length 1 gives the number or its Chinese table entry;
        // length 2 does the same with a leading '0', or a padding character for the Chinese
        // tables, up to 9. Length 3 gives a short name, 4 a full name, 5 ONE_WORD_MONTH and longer
        // a full name; name tables take month − 1.
        switch (length) {
            case 1:
                if (this.useSimplifiedChinese) {
                    month = CellsConstantsObj.SIMPLE_NUMBER[monthInt];
                    buffer.append(month);
                    return;
                }
                if (this.useTraditionalChinese) {
                    month = CellsConstantsObj.TRADITION_NUMBER[monthInt];
                    buffer.append(month);
                    return;
                }
                break;
            case 2:
                if (this.useSimplifiedChinese) {
                    if (monthInt <= 9) {
                        buffer.append('\u25cb');
                    }
                    month = CellsConstantsObj.SIMPLE_NUMBER[monthInt];
                    buffer.append(month);
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (monthInt <= 9) {
                        buffer.append('\u96f6');
                    }
                    month = CellsConstantsObj.TRADITION_NUMBER[monthInt];
                    buffer.append(month);
                    return;
                }
                // 'mm' for March writes '0' here and '3' below.
                if (monthInt <= 9) {
                    buffer.append('0');
                    break;
                }
                break;
            case 3:
                if (this.useFrench) {
                    month = CellsConstantsObj.FRENCH_THREE_WORD_MONTH[monthInt - 1];
                } else {
                    month = CellsConstantsObj.THREE_WORD_MONTH[monthInt - 1];
                }
                buffer.append(month);
                return;
            case 4:
                if (this.useFrench) {
                    month = CellsConstantsObj.FRENCH_ALL_WORD_MONTH[monthInt - 1];
                } else {
                    month = CellsConstantsObj.ALL_WORD_MONTH[monthInt - 1];
                }
                buffer.append(month);
                return;
            case 5:
                month = CellsConstantsObj.ONE_WORD_MONTH[monthInt - 1];
                buffer.append(month);
                return;
            default:
                month = CellsConstantsObj.ALL_WORD_MONTH[monthInt - 1];
                buffer.append(month);
                return;
        }
        // Lengths 1 and 2 outside the Chinese modes end here with the plain month number.
        buffer.append(monthInt);
    }

    /**
     * 准备数字
     */
    private void prepareNumberDigits() {
        // Fraction and scientific formats load the digit buffers themselves before calling
        // formatValue, so this returns without touching them.
        if (this.inScientific || this.inFraction) {
            return;
        }

        this.numberDigits.setLength(0);
        this.fractionDigits.setLength(0);
        // Zero leaves both buffers empty, so only '0' placeholders print: 0 with '0.00' gives
        // '0.00'.
        if (this.numericValue != 0.0D) {
            // appendFormatted writes the value's digits, given the isPercentage flag. They are
            // split at '.' into integer digits and fractionDigits, and the integer digits are
            // reversed so index 0 is the units digit: 123.45 gives '321' and '45'.
            ShapeHelper.appendFormatted(this.numberDigits, this.numericValue, this.options.isPercentage());
            int pointIndex = this.numberDigits.indexOf(".");
            boolean hasPoint = pointIndex != -1;
            if (hasPoint && pointIndex + 1 < this.numberDigits.length()) {
                this.fractionDigits.append(this.numberDigits.substring(pointIndex + 1));
                this.numberDigits.delete(pointIndex, this.numberDigits.length());
            }

            this.numberDigits.reverse();
        }

        this.digitIndex = this.fractionIndex = 0;
    }

    /**
     * 输出日本年号及中文数字年份
     */
    private void appendJapaneseEraNumber(StringBuffer buffer) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String symbol = null;
        int year, monthInt, dateInt;
        try {
            year = Integer.parseInt(this.dateParts[0]);
            // dateParts[1] is 1-based; the era thresholds below count months from 0.
            monthInt = Integer.parseInt(this.dateParts[1]) - 1;
            dateInt = Integer.parseInt(this.dateParts[2]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // Same cut-off dates and era-year arithmetic as appendEraYear, but the year is written
        // through DigitFormatter with DBNum1 after the symbol.
        int yearTemp = year - 1900;
        if (yearTemp >= 89 && (yearTemp != 89 || monthInt >= 0) && (yearTemp != 89 || monthInt != 0 || dateInt >= 8)) {
            yearTemp -= 88;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[7];
        } else if (yearTemp >= 26 && (yearTemp != 26 || monthInt >= 11) && (yearTemp != 26 || monthInt != 11 || dateInt >= 25)) {
            yearTemp -= 25;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[6];
        } else if (yearTemp >= 12 && (yearTemp != 12 || monthInt >= 6) && (yearTemp != 12 || monthInt != 6 || dateInt >= 30)) {
            yearTemp -= 11;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[5];
        } else {
            yearTemp += 33;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[4];
        }
        buffer.append(symbol);

        DigitFormatter numberRender = new DigitFormatter();
        numberRender.setNumericValue((double)Math.abs(yearTemp), "[DBNum1]General", this.font, FontCache.getFontSetWrapper(this.font), this.textAttributes, this.scale, this.roundMode, this.grouping, this.languageId);
        CellFormatInfo formatInfo = numberRender.getOutput();
        buffer.append(formatInfo.getName());
    }

    /**
     * 输出日或星期
     * @param buffer 格式化输出数据
     */
    private void appendWeekday(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String weekday = null;
        int length = 0;
        int dateInt = 0;
        length = code.text.length();
        try {
            dateInt = Integer.parseInt(this.dateParts[2]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // Lengths 1 and 2 print the day of month the way appendMonth prints months. Length 3 gives
        // the short weekday name and 4 or more the full name, choosing French, then Japanese, then
        // simplified Chinese, then the default tables, at the index where dateParts[3] matches
        // THREE_WORD_WEEK.
        switch (length) {
            case 1:
                if (this.useSimplifiedChinese) {
                    weekday = CellsConstantsObj.SIMPLE_NUMBER[dateInt];
                    buffer.append(weekday);
                    return;
                }
                if (this.useTraditionalChinese) {
                    weekday = CellsConstantsObj.TRADITION_NUMBER[dateInt];
                    buffer.append(weekday);
                    return;
                }
                break;
            case 2:
                if (this.useSimplifiedChinese) {
                    if (dateInt <= 9) {
                        buffer.append('\u25cb');
                    }
                    weekday = CellsConstantsObj.SIMPLE_NUMBER[dateInt];
                    buffer.append(weekday);
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (dateInt <= 9) {
                        buffer.append('\u96f6');
                    }
                    weekday = CellsConstantsObj.TRADITION_NUMBER[dateInt];
                    buffer.append(weekday);
                    return;
                }
                // 'dd' for day 5 writes '0' here and '5' at the end.
                if (dateInt <= 9) {
                    buffer.append('0');
                    break;
                }
                break;
            case 3:
                for (int index = 0; index < 7; ++index) {
                    if (!this.dateParts[3].equals(CellsConstantsObj.THREE_WORD_WEEK[index])) continue;
                    if (this.useFrench) {
                        weekday = CellsConstantsObj.FRENCH_THREE_WORD_WEEK[index];
                    } else if (this.useJapanese) {
                        weekday = CellsConstantsObj.JAPANESE_WORD_WEEK[index];
                    } else if (this.useSimplifiedChinese) {
                        weekday = CellsConstantsObj.CHINESE_WORD_WEEK[index];
                    } else {
                        weekday = CellsConstantsObj.THREE_WORD_WEEK[index];
                    }
                    buffer.append(weekday);
                    return;
                }
                return;
            case 4:
            default:
                for (int index = 0; index < 7; ++index) {
                    if (!this.dateParts[3].equals(CellsConstantsObj.THREE_WORD_WEEK[index])) continue;
                    if (this.useFrench) {
                        weekday = CellsConstantsObj.FRENCH_ALL_WORD_WEEK[index];
                    } else if (this.useJapanese) {
                        weekday = CellsConstantsObj.JAPANESE_ALL_WORD_WEEK[index];
                    } else if (this.useSimplifiedChinese) {
                        weekday = CellsConstantsObj.CHINESE_ALL_WORD_WEEK[index];
                    } else {
                        weekday = CellsConstantsObj.ALL_WORD_WEEK[index];
                    }
                    buffer.append(weekday);
                    return;
                }
                return;
        }
        buffer.append(dateInt);
    }

    /**
     * 输出年
     * @param buffer 格式化输出数据
     */
    private void appendYear(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }

        int length = code.text.length();
        String year = null;

        // Two letters or fewer keep the characters of the year from index 2 on. With rocEra, which
        // format sets to false, 11 is subtracted from those or 1911 from the full year, so 2024
        // becomes 113.
        if (length <= 2) {
            year = this.dateParts[0].substring(2);
            int temp = 0;
            if (this.rocEra) {
                temp = Integer.valueOf(year);
                temp -= 11;
                year = Integer.toString(temp);
            }
        } else {
            year = this.dateParts[0];
            int temp = 0;
            if (this.rocEra) {
                temp = Integer.valueOf(year);
                temp -= 1911;
                year = Integer.toString(temp);
            }
        }
        // Chinese modes map each digit through CHINESE_SMALLCASE_NUMBER for simplified or
        // CHINESE_BIGCASE_NUMBER for traditional.
        if (this.useSimplifiedChinese) {
            length = year.length();
            for (int index = 0; index < length; ++index) {
                int num = year.charAt(index) - 48;
                buffer.append(CellsConstantsObj.CHINESE_SMALLCASE_NUMBER[num]);
            }
        } else if (this.useTraditionalChinese) {
            length = year.length();
            for (int index = 0; index < length; ++index) {
                int num = year.charAt(index) - 48;
                buffer.append(CellsConstantsObj.CHINESE_BIGCASE_NUMBER[num]);
            }
        } else {
            buffer.append(year);
        }
    }

    /**
     * 输出带$的文本
     */
    private void appendQuotedText(StringBuffer buffer, CodedText code) {
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String text = code.text;
        // Writes the text between '$' (code 36) and the first '-' (code 45), or up to the end when
        // there is no '-', so '$abc-123' gives 'abc'. A token without '$' is a format error.
        int indexDolar = text.indexOf(36);
        int indexMinus = text.indexOf(45);
        if (indexDolar == -1) {
            this.formatError = true;
        } else {
            String temp;
            if (indexMinus != -1) {
                temp = text.substring(indexDolar + 1, indexMinus);
            } else {
                temp = text.substring(indexDolar + 1);
            }
            // Reversal depends only on useAltSection here; inFractionPart is not consulted.
            if (this.useAltSection) {
                buffer.append(temp);
            } else {
                this.scratch.setLength(0);
                this.scratch.append(temp);
                this.scratch.reverse();
                buffer.append(this.scratch);
            }
        }
    }

    /**
     * 已用秒
     */
    private void appendElapsedSeconds(StringBuffer buffer, CodedText code, double date) {
        if (this.isInvalidDate()) {
            return;

        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        // Seconds are whole days × 86400 plus the whole seconds in dayMillis, so 1.5 gives 86400 +
        // 43200 = 129600.
        long seconds = (long)date * 24L * 60L * 60L + this.dayMillis / 1000L;
        int length = code.text.length();
        ShapeHelper.appendFormatted(buffer, seconds, 3, 0, -1, length, false);
    }

    /**
     * 中文日子
     */
    private void appendChineseDay(StringBuffer buffer) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String day = null;
        int date = 0;
        try {
            date = Integer.parseInt(this.dateParts[2]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // The day of month indexes SIMPLE_NUMBER directly, with no padding form.
        day = CellsConstantsObj.SIMPLE_NUMBER[date];
        buffer.append(day);
    }

    /**
     * 大于(等于)条件
     */
    private void setGreaterEqualsCondition(CodedText code) {
        this.inConditionalSection = true;
        boolean isGreaterEquals  = true;
        // Any '=' (code 61) makes the test greater-or-equal, with the bound after it; otherwise
        // the bound follows '>' (code 62) and the test is strict. Parse failure leaves
        // conditionMatched unchanged.
        int index = code.text.indexOf(61);
        if (index == -1) {
            index = code.text.indexOf(62);
            isGreaterEquals = false;
        }
        String str  = code.text.substring(index + 1).replaceAll(" ", "");
        if (str != null && !str.equals("")) {
            try {
                this.conditionMatched = isGreaterEquals ? this.numericValue >= Double.parseDouble(str) : this.numericValue > Double.parseDouble(str);
            } catch (NumberFormatException e) {
            }
        }

    }

    /**
     * 输出中文月份
     * @param buffer 格式化输出的数据
     */
    private void appendChineseMonth(StringBuffer buffer) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String month = null;
        int monthInt = 0;
        try {
            monthInt = Integer.parseInt(this.dateParts[1]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // The month number indexes SIMPLE_NUMBER directly, whatever the token length.
        month = CellsConstantsObj.SIMPLE_NUMBER[monthInt];
        buffer.append(month);
    }

    /**
     * 输出秒
     * @param buffer 格式化输出数据
     */
    private void appendSecond(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        int time = 0;
        int length = 0;
        length = code.text.length();
        try {
            // Second of the minute, from the calendar as setDateParts left it.
            time = this.calendar.get(13);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        String second = null;

        // Length 1 prints the plain or Chinese-table form; any other length pads values up to 9
        // with '0' or the Chinese padding character.
        switch (length) {
            case 1:
                if (this.useSimplifiedChinese) {
                    second = CellsConstantsObj.SIMPLE_NUMBER[time];
                    buffer.append(second);
                    return;
                }
                if (this.useTraditionalChinese) {
                    second = CellsConstantsObj.TRADITION_NUMBER[time];
                    buffer.append(second);
                    return;
                }
                break;
            case 2:
            default:
                if (this.useSimplifiedChinese) {
                    if (time <= 9) {
                        buffer.append('\u25cb');
                    }
                    second = CellsConstantsObj.SIMPLE_NUMBER[time];
                    buffer.append(second);
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (time <= 9) {
                        buffer.append('\u96f6');
                    }
                    second = CellsConstantsObj.TRADITION_NUMBER[time];
                    buffer.append(second);
                    return;
                }
                if (time <= 9) {
                    buffer.append('0');
                    break;
                }
                break;
        }
        buffer.append(time);
    }

    /**
     * 输出分钟
     * @param buffer 格式化输出数据
     */
    private void appendMinute(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        int length = 0;
        int time = 0;
        length = code.text.length();
        try {
            // Minute of the hour, from the calendar as setDateParts left it; the length rules
            // match appendSecond.
            time = this.calendar.get(12);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        String minute = null;
        switch (length) {
            case 1:
                if (this.useSimplifiedChinese) {
                    minute = CellsConstantsObj.SIMPLE_NUMBER[time];
                    buffer.append(minute);
                    return;
                }
                if (this.useTraditionalChinese) {
                    minute = CellsConstantsObj.TRADITION_NUMBER[time];
                    buffer.append(minute);
                    return;
                }
                break;
            case 2:
            default:
                if (this.useSimplifiedChinese) {
                    if (time <= 9) {
                        buffer.append('\u25cb');
                    }
                    minute = CellsConstantsObj.SIMPLE_NUMBER[time];
                    buffer.append(minute);
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (time <= 9) {
                        buffer.append('\u96f6');
                    }
                    minute = CellsConstantsObj.TRADITION_NUMBER[time];
                    buffer.append(minute);
                    return;
                }
                if (time <= 9) {
                    buffer.append('0');
                    break;
                }
                break;
        }
        buffer.append(time);
    }

    /**
     * 输出小时
     * @param buffer 格式化输出数据
     */
    private void appendHour(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }

        String hour = null;
        int length = code.text.length();
        int time = 0;

        try {
            time = this.calendar.get(11);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // The 12-hour form maps 0 to 12 and 13 to 1, while 12 stays 12.
        if (this.twelveHourClock) {
            time %= 12;
            if (time == 0) {
                time = 12;
            }
        }
        switch (length) {
            case 1:
                if (this.useSimplifiedChinese) {
                    hour = CellsConstantsObj.SIMPLE_NUMBER[time];
                    buffer.append(hour);
                    return;
                }
                if (this.useTraditionalChinese) {
                    hour = CellsConstantsObj.TRADITION_NUMBER[time];
                    buffer.append(hour);
                    return;
                }
                break;
            case 2:
            default:
                if (this.useSimplifiedChinese) {
                    if (time <= 9) {
                        buffer.append('\u25cb');
                    }
                    hour = CellsConstantsObj.SIMPLE_NUMBER[time];
                    buffer.append(hour);
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (time <= 9) {
                        buffer.append('\u96f6');
                    }
                    hour = CellsConstantsObj.TRADITION_NUMBER[time];
                    buffer.append(hour);
                    return;
                }
                if (time <= 9) {
                    buffer.append('0');
                    break;
                }
                break;
        }
        buffer.append(time);
    }

    /**
     * 输出中文[$-411]类时期
     */
    private void appendEraFlag(StringBuffer buffer) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String symbol = "";
        int yearInt = 0;
        int monthInt = 0;
        int dateInt = 0;
        try {
            yearInt = Integer.parseInt(this.dateParts[0]);
            // dateParts[1] is 1-based; the era thresholds below count months from 0.
            monthInt = Integer.parseInt(this.dateParts[1]) - 1;
            dateInt = Integer.parseInt(this.dateParts[2]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        int year = yearInt - 1900;
        // Writes one of JAPAN_YEAR_STRING entries 0 to 3, chosen by the same cut-off dates, only
        // for a non-zero value with useJapanese already set; otherwise it appends the empty
        // string.
        if (this.numericValue != 0.0D && this.useJapanese) {
            if (year >= 89 && (year != 89 || monthInt >= 0) && (year != 89 || monthInt != 0 || dateInt >= 8)) {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[3];
            } else if (year >= 26 && (year != 26 || monthInt >= 11) && (year != 26 || monthInt != 11 || dateInt >= 25)) {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[2];
            } else if (year >= 12 && (year != 12 || monthInt >= 6) && (year != 12 || monthInt != 6 || dateInt >= 30)) {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[1];
            } else {
                symbol = CellsConstantsObj.JAPAN_YEAR_STRING[0];
            }
        }
        buffer.append(symbol);
    }

    /**
     * 输出中文时期类型
     */
    private void appendEraShort(StringBuffer buffer) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String symbol = null;
        int yearInt = 0;
        int monthInt = 0;
        int dateInt = 0;
        try {
            yearInt = Integer.parseInt(this.dateParts[0]);
            // dateParts[1] is 1-based; the era thresholds below count months from 0.
            monthInt = Integer.parseInt(this.dateParts[1]) - 1;
            dateInt = Integer.parseInt(this.dateParts[2]);
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }
        // Entries 0 to 3 by the same cut-off dates, followed by the era year computed as in
        // appendEraYear.
        int year = yearInt - 1900;
        if (year >= 89 && (year != 89 || monthInt >= 0) && (year != 89 || monthInt != 0 || dateInt >= 8)) {
            year -= 88;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[3];
        } else if (year >= 26 && (year != 26 || monthInt >= 11) && (year != 26 || monthInt != 11 || dateInt >= 25)) {
            year -= 25;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[2];
        } else if (year >= 12 && (year != 12 || monthInt >= 6) && (year != 12 || monthInt != 6 || dateInt >= 30)) {
            year -= 11;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[1];
        } else {
            year += 33;
            symbol = CellsConstantsObj.JAPAN_YEAR_STRING[0];
        }
        buffer.append(symbol);
        buffer.append(year);
    }

    /**
     * 输出毫秒
     */
    private void appendMillisecond(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        int length = code.text.length();
        int time = 0;

        try {
            // With 5 fraction digits the milliseconds are divided by 10, and with 4 by 100, so 456
            // ms prints as 45 or 4.
            time = this.calendar.get(14);
            if (this.options.getFractionDigits() == 5) {
                time /= 10;
            } else if (this.options.getFractionDigits() == 4) {
                time /= 100;
            }
        } catch (NumberFormatException e) {
            this.formatError = true;
            return;
        }

        switch (length) {
            case 1:
                if (this.useSimplifiedChinese) {
                    buffer.append(CellsConstantsObj.SIMPLE_NUMBER[time]);
                    return;
                }
                if (this.useTraditionalChinese) {
                    buffer.append(CellsConstantsObj.TRADITION_NUMBER[time]);
                    return;
                }
                break;
            case 2:
                if (this.useSimplifiedChinese) {
                    if (time <= 9) {
                        buffer.append('\u25cb');
                    }
                    buffer.append(CellsConstantsObj.SIMPLE_NUMBER[time]);
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (time <= 9) {
                        buffer.append('\u96f6');
                    }
                    buffer.append(CellsConstantsObj.TRADITION_NUMBER[time]);
                    return;
                }
                if (time <= 9) {
                    buffer.append('0');
                    break;
                }
                break;
            case 3:
                if (this.useSimplifiedChinese) {
                    if (time <= 9) {
                        buffer.append("\u25cb\u25cb");
                        buffer.append(CellsConstantsObj.SIMPLE_NUMBER[time]);
                    } else if (time <= 99) {
                        buffer.append('0');
                    }
                    return;
                }
                if (this.useTraditionalChinese) {
                    if (time <= 9) {
                        buffer.append("\u96f6\u96f6");
                        buffer.append(CellsConstantsObj.TRADITION_NUMBER[time]);
                    }
                    return;
                }
                // The default three-letter form pads to three digits: 7 gives '007' and 45 gives
                // '045'.
                if (time <= 9) {
                    buffer.append("00");
                } else if (time <= 99) {
                    buffer.append('0');
                }
                break;
        }
        ShapeHelper.appendFormatted(buffer, time, 0, 0, -1, 0, false);
    }

    /**
     * 输出中文星期
     * @param buffer 格式化输出数据
     */
    private void appendWeekdayName(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {
            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String day = null;
        int length = code.text.length();
        // Three letters choose short names and any other length full names. Japanese is checked
        // before French here, the reverse of appendWeekday, and the Chinese tables are the
        // default.
        if (length == 3) {
            for (int index = 0; index < 7; ++index) {
                if (!this.dateParts[3].equals(CellsConstantsObj.THREE_WORD_WEEK[index])) continue;
                if (this.useJapanese) {
                    day = CellsConstantsObj.JAPANESE_WORD_WEEK[index];
                } else if (this.useFrench) {
                    day = CellsConstantsObj.FRENCH_THREE_WORD_WEEK[index];
                } else {
                    day = CellsConstantsObj.CHINESE_WORD_WEEK[index];
                }
                buffer.append(day);
                return;
            }
        } else {
            for (int index = 0; index < 7; ++index) {
                if (!this.dateParts[3].equals(CellsConstantsObj.THREE_WORD_WEEK[index])) continue;
                if (this.useJapanese) {
                    day = CellsConstantsObj.JAPANESE_ALL_WORD_WEEK[index];
                } else if (this.useFrench) {
                    day = CellsConstantsObj.FRENCH_ALL_WORD_WEEK[index];
                } else {
                    day = CellsConstantsObj.CHINESE_ALL_WORD_WEEK[index];
                }
                buffer.append(day);
                return;
            }
        }
    }

    /**
     * 输出上午/下午
     */
    private void appendAmPm(StringBuffer buffer, CodedText code) {
        if (this.isInvalidDate()) {

            return;
        }
        if (this.inConditionalSection && !this.conditionMatched) {
            if (!this.valueWritten) {
                buffer.append(this.formatGeneral(this.numericValue));
                this.valueWritten = true;
            }
            return;
        }
        String text = code.text;
        // 'AM/PM' writes one of two fixed strings, chosen by isPm and useJapanese, when the parser
        // reports a date format; otherwise it writes 'AM' or 'PM'.
        if (text.equals("AM/PM")) {
            if (this.options.isDateFormat()) {
                if (this.isPm) {
                    if (this.useJapanese) {
                        buffer.append("\u5348\u5f8c");
                    } else {
                        buffer.append("\u4e0b\u5348");
                    }
                } else if (this.useJapanese) {
                    buffer.append("\u5348\u524d");
                } else {
                    buffer.append("\u4e0a\u5348");
                }
            } else if (this.isPm) {
                buffer.append("PM");
            } else {
                buffer.append("AM");
            }
            return;
        }
        // Other tokens split at '/': 'A/P' gives 'P' in the afternoon and 'A' before noon. A token
        // without '/' is an error.
        int index = text.indexOf('/');
        if (index == -1) {
            this.formatError = true;
            return;
        }
        if (this.isPm) {
            buffer.append(text.substring(index + 1));
        } else {
            buffer.append(text.substring(0, index));
        }
    }

    /**
     * 获取输出
     */
    public StringBuffer getOutput() {
        // Returns the internal buffer itself, which the next format call empties and refills.
        return this.output;
    }

    /**
     * 设置字符串值
     */
    public void setTextValue(String str) {
        // The text is kept across format calls and, while non-null, is what the '@' token prints.
        this.textValue = str;
    }

    /**
     * 格式化
     */
    public synchronized void format(String format, double value, FontFamilyGroup font, CharStyle textAttributes, int scale, boolean date1904, int roundMode, boolean grouping, int languageId) {
        // Synchronized on the instance because all formatting state lives in fields. 'EEMMDD' is
        // rewritten to 'yyyymmdd', the per-call flags are reset, then selectFormat picks the
        // section and formatValue renders it into output.
        this.numericValue = value;
        this.font = font;
        this.textAttributes = textAttributes;
        this.fallbackMetrics = FontCache.getFontSetWrapper(font);
        this.rocEra = false;
        if ("EEMMDD".equalsIgnoreCase(format)) {
            format = "yyyymmdd";
        }

        this.scale = scale;
        this.date1904 = date1904;
        this.roundMode = roundMode;
        this.grouping = grouping;
        this.languageId = languageId;

        // Clears the fields listed here; textValue and the Chinese flags set by setDateParts are
        // left as they were.
        this.resultType = null;
        this.output.setLength(0);
        this.inScientific = false;
        this.inFraction = false;
        this.formatError = false;
        this.hasLineBreak = false;
        this.useJapanese = false;
        this.useFrench = false;
        this.inConditionalSection = false;
        this.formatValue(this.selectFormat(format));
    }

    /**
     * 获取结果的颜色
     */
    public com.android.a.a.g getResultType() {
        // Null unless a token with a code from 14 to 21 was rendered during the last format call.
        return this.resultType;
    }

    /**
     * 检查是否有错
     */
    public boolean hasError() {
        // Set by too many sections, unbalanced quotes, a null parse, invalid fraction
        // denominators, unparsable date parts, and '$' or AM/PM tokens of the wrong shape.
        return this.formatError;
    }

    /**
     * 检查是否是一个无效的日期
     */
    public boolean isInvalidDate() {
        // Applies only to sections the parser marks as dates without elapsed-time tokens; a
        // negative value or one above 2958465.999999 makes every date writer print nothing.
        if (this.options.isDateSection() && !this.options.hasElapsed() && (this.numericValue < 0.0D || this.numericValue > 2.958465999999E6D)) {
            return true;
        }
        return false;
    }

    /**
     * 是否遇到换行或文本占位符
     */
    public boolean isLineBreakSeen() {
        return this.hasLineBreak;
    }

    /**
     * 是否是分数格式
     */
    public boolean isFractionFormat() {
        return this.inFraction;
    }
}
