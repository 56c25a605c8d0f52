/*
 * Static helpers for cell formatting. They convert between characters and one- or two-byte codes
 * of the platform default charset, build currency strings from parallel currency tables, and map
 * ASCII forms to and from full-width forms. They also hand out separators and date, time and month
 * settings held in static fields. The coding methods share one encoder, one decoder and small
 * reusable buffers, resetting positions on each call. Every currency method goes through
 * findCurrencyIndex.
 */
package emo.commonkit.format;

import emo.commonkit.BitUtil;
import emo.resource.object.LocalizationConstsObj;
import emo.resource.object.format.CellsConstantsObj;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public final class CellFormatUtil {
    private static String charsetName = Charset.defaultCharset()
            .name();

    /**
     * The two coding methods reuse this encoder, the decoder and the three buffers below instead
     * of allocating per call, so calls from more than one thread must not overlap. encodeBuffer
     * holds at most two bytes and charBuffer four chars.
     */
    private static CharsetEncoder encoder = Charset
            .defaultCharset().newEncoder();

    private static ByteBuffer encodeBuffer = ByteBuffer
            .allocateDirect(2);

    private static ByteBuffer singleByteBuffer = ByteBuffer
            .allocateDirect(1);

    private static CharBuffer charBuffer = CharBuffer.allocate(4);

    private static CharsetDecoder decoder = Charset
            .defaultCharset().newDecoder();

    private static char decimalSeparator = '.';

    private static char thousandsSeparator = ',';

    private static char localDecimalSeparator = ',';

    private static String currencySymbol = "￥";

    /**
     * currencyNames and currencyProperties are parallel arrays, so one index from
     * findCurrencyIndex selects both. In a property, bit 0 puts the symbol before the number and
     * the bit of value 4 puts a space between them.
     */
    private static String currencyNames[] = LocalizationConstsObj.SUPPORT_CURRENCY;

    private static int currencyProperties[] = LocalizationConstsObj.SUPPORT_CURRENCY_PROPERTY;

    private static int defaultIndex = 0;

    // 负数货币格式的下标
    private static int negativeFormatIndex = 3;

    private static int positionIndex = 2;

    private static char timeSeparator = ':';

    private static String timeFormat = "h:mm";

    private static char dateSeparator = '-';

    private static String dateFormat = "yyyy-m-d";

    private static String monthNames[];

    // 按默认字符集将单字节或双字节编码值解码为字符值,失败时返回NaN
    public static double decodeMultiByte(int code) {
        // A code above 0xFF is decoded as two bytes, high byte first; for example, 0x1234 gives
        // lval 0x12 and rval 0x34. For a single byte, lval is 0.
        boolean isMultiByte = code > 0xFF;
        int lval = code >> 8, rval;
        try {
            ByteBuffer buffer;
            if (isMultiByte) {
                buffer = encodeBuffer;
                ((Buffer) buffer).position(0);
                encodeBuffer.put((byte) lval);
            } else {
                buffer = singleByteBuffer;
                ((Buffer) buffer).position(0);
            }
            buffer.put((byte) (rval = (code & 0xFF)));
            ((Buffer) buffer).flip();
            ((Buffer) charBuffer).position(0);
            CoderResult re = decoder.decode(buffer, charBuffer,
                    true);
            // Reset after each decode so the decoder carries no state into the next call.
            decoder.reset();
            // A malformed single byte gives back 0x80 or 0xFF unchanged, and any other byte
            // becomes 32, a space. A malformed byte pair gives NaN.
            if (re.isError() && re.isMalformed()) {
                if (!isMultiByte) {
                    if (rval == 0x80 || rval == 0xFF) {
                        return rval;
                    }
                    return 32d;
                }
                return Double.NaN;
            }
            if (re.isOverflow()) {
                return Double.NaN;
            }
            // For unmappable input, high byte 0xFF gives 0xFF, high byte 0x80 gives NaN, low byte
            // 0 gives 0, and anything else gives 63, a question mark.
            if (re.isError() && re.isUnmappable()) {
                if (lval == 0xFF) {
                    return 0xFF;
                } else if (lval == 0x80) {
                    return Double.NaN;
                } else if (rval == 0) {
                    return 0;
                } else {
                    return 63;
                }
            }
            // On success, the first decoded char is returned as a number. NaN also results when
            // nothing was decoded or an exception was thrown.
            if (charBuffer.position() > 0) {
                return charBuffer.get(0);
            }
        } catch (Exception ignore) {
        }
        return Double.NaN;
    }

    // 按默认字符集将字符编码为单字节或双字节编码值
    public static int encodeToCode(char c) {
        // 0x80 is returned as it is without encoding, and a char the encoder cannot encode yields
        // 0xFF.
        if (c == 0x80) {
            return c;
        }
        try {
            if (!encoder.canEncode(c)) {
                return 0xFF;
            }
            ((Buffer) charBuffer).position(0);
            charBuffer.put(c);
            ((Buffer) charBuffer).flip();
            ((Buffer) encodeBuffer).position(0);
            encoder.encode(charBuffer, encodeBuffer, true);
            encoder.reset();
            // The number of bytes written decides the result: none gives 0, and one gives that
            // byte as 0 to 255. Two are packed high byte first, so bytes 0x12 and 0x34 give
            // 0x1234. An exception returns the char itself.
            int len = encodeBuffer.position();
            if (len == 0) {
                return 0;
            } else if (len == 1) {
                return (encodeBuffer.get(0) & 0xFF);
            } else {
                return (((encodeBuffer.get(0) << 8) & 0xFF00) | (encodeBuffer
                        .get(1) & 0xFF));
            }
        } catch (Exception ignore) {
            return c;
        }
    }

    public static String formatCurrency(double d, int n) {
        // 使用当前货币符号
        return formatCurrencyWithSymbol(d, n, currencySymbol);
    }

    /**
     * An unknown name gives the name, a space and the raw double, for example "ABC 1.5". A known
     * one uses its property for the symbol's side and spacing. For example, with number text 12.50
     * and property 5, the result is the symbol, a space, then 12.50.
     */
    private static String formatCurrencyWithSymbol(double d,
                                                   int decimalPlaces, String currencyName) {
        int currencyIndex = findCurrencyIndex(currencyName);
        if (currencyIndex == -1) {
            return currencyName + " " + d;
        }
        int prop = currencyProperties[currencyIndex];
        boolean placedFirst = (prop & 0x1) == 1;
        boolean tagAsText = (prop & 4) == 4;
        StringBuffer fmtBuf = new StringBuffer();
        NumberFormatter2.appendNumber(fmtBuf, d, 0, decimalPlaces, 3, 0,
                true);
        boolean negativeFormat = false;
        String fmtNo = fmtBuf.toString();
        // For a negative amount, if BitUtil.isBitSet reports bit 8 of the entry picked by
        // negativeFormatIndex, the whole result is wrapped in parentheses. Otherwise '-' goes
        // before the number text, which puts it after the symbol when the symbol comes first.
        if (d < 0) {
            negativeFormat = BitUtil.isBitSet(
                    LocalizationConstsObj.NEGATIVE_CURRENCY_FORMAT[negativeFormatIndex], 8);
            if (!negativeFormat) {
                fmtNo = "-" + fmtNo;
            }
        }

        if (tagAsText) {
            currencyName = placedFirst ? (currencyName + " ") : (" "
                    + currencyName);
        }
        String result = placedFirst ? currencyName + fmtNo : fmtNo + currencyName;
        return negativeFormat ? "(" + result + ")" : result;
    }

    public static String getCurrencyFormat(String currencyName, int configuration, boolean negative) {
        int currencyIndex = findCurrencyIndex(currencyName);
        if (currencyIndex == -1) {
            return null;
        }
        int n = 0;
        // The result index is 0 to 3: add 2 when bit 0 of configuration is clear, and add 1 for the
        // two-decimal format (the only caller, NumberPatternParser, passes whether decimals show).
        if ((configuration & 1) != 1) {
            n += 2;
        }
        // For example, configuration 0 with negative true gives column 3, and configuration 1 with
        // negative false gives column 0. An unknown currency returns null.
        if (negative) {
            n++;
        }
        return LocalizationConstsObj.SUPPORT_CURRENCY_FORMAT[currencyIndex][n];
    }

    /**
     * Fills the upper-cased month table that getMonthNames returns; until this runs, getMonthNames
     * gives null.
     */
    public static void initMonthNames() {
        int len = CellsConstantsObj.ALL_WORD_MONTH.length;
        monthNames = new String[len];
        for (int i = 0; i < len; ++i) {
            monthNames[i] = CellsConstantsObj.ALL_WORD_MONTH[i].toUpperCase();
        }
    }

    public static boolean isCurrency(String symbol) {
        return findCurrencyIndex(symbol) != -1;
    }

    public static boolean equalsIgnoreWidth(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        // Lengths can be compared before conversion because toHalfWidth replaces chars one for one
        // and never changes a length.
        if (s1.length() != s2.length()) {
            return false;
        }
        s1 = toHalfWidth(s1);
        s2 = toHalfWidth(s2);
        return s1.equalsIgnoreCase(s2);
    }

    public static int getPositionIndex() {
        return positionIndex;
    }

    public static int getCurrencyProperty(String currencyName) {
        int currencyIndex = findCurrencyIndex(currencyName);
        if (currencyIndex == -1) {
            return -1;
        }
        return currencyProperties[currencyIndex];
    }

    public static boolean isDigit(char ch) {
        return ('0' <= ch) && (ch <= '9') || ('０' <= ch) && (ch <= '９');
    }

    public static char getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * Converts only the chars isFullWidthPunctuation accepts: U+3000 becomes a space, and the rest
     * move down by 0xFEE0, so U+FF21 becomes 'A'. The array is made on the first change, so
     * unchanged text comes back as the same String, and null returns null.
     */
    public static String toHalfWidth(String text) {
        if (text != null) {
            int textLen = text.length();
            char[] textAry = null;
            for (int i = 0; i < textLen; ++i) {
                char ch = textAry == null ? text.charAt(i) : textAry[i];
                if (ch > 0xff) {
                    if (isFullWidthPunctuation(ch)) {
                        if (textAry == null) {
                            textAry = text.toCharArray();
                        }
                        if (ch == 0x3000) {
                            textAry[i] = 32;
                        } else {
                            textAry[i] = (char) (ch - 0xfee0);
                        }
                    }
                }
            }
            if (textAry != null) {
                text = String.valueOf(textAry);
            }
        }
        return text;
    }

    public static boolean isLetter(char ch) {
        return ('a' <= ch) && (ch <= 'z') || ('A' <= ch) && (ch <= 'Z') ||
                ('ａ' <= ch) && (ch <= 'ｚ') || ('Ａ' <= ch) && (ch <= 'Ｚ');
    }

    public static char getLocalDecimalSeparator() {
        return localDecimalSeparator;
    }

    /**
     * A space becomes U+3000, and chars from 0x21 to 0xFF move up by 0xFEE0, so 'A' (0x41) becomes
     * U+FF21. Other chars are returned unchanged.
     */
    public static char toFullWidth(char ch) {
        if (ch == ' ') {
            return 0x3000;
        }
        return ((' ' < ch) && (ch < 0x100) ? (char) (ch + 0xfee0) : ch);
    }

    /**
     * Linear, case-sensitive search in which the first exact match wins, returning -1 when there
     * is none. Only "US$" matches in any case, so "us$" finds a "US$" entry. A null name throws
     * NullPointerException here and in every caller.
     */
    private static int findCurrencyIndex(String currencyName) {
        if (currencyName.toUpperCase().equals("US$")) {
            currencyName = currencyName.toUpperCase();
        }
        for (int i = 0, len = currencyNames.length; i < len; ++i) {
            if (currencyNames[i].equals(currencyName)) {
                return i;
            }
        }
        return -1;
    }

    public static char getSectionSeparator() {
        return ';';
    }

    /** The separator between the items of a list (a validation list, a function's arguments). */
    public static char getListSeparator() {
        // choice: as the locale sets it, ';' where the decimal separator is ',', else ','.
        return decimalSeparator == ',' ? ';' : ',';
    }

    /**
     * Accepts U+3000 and every full-width ASCII form from U+FF01 to U+FF5E except U+FF1F, the
     * full-width question mark.
     */
    private static boolean isFullWidthPunctuation(char ch) {
        if ((ch >= '０') && (ch <= '９') || // 0xff10---0xff19
                (ch >= 'ａ') && (ch <= 'ｚ') || // 0xff41---0xff5a
                (ch >= 'Ａ') && (ch <= 'Ｚ')
                // 0xff21---0xff3a
                ) {
            return true;
        }
        switch (ch) {
            case 0x3000:// 全角空格
            case 0xff0e:// 全角小数点
            case 0xff0d:// 全角减号
            case 0xff0b:// 全角加号
            case 0xff1c:// 全角小于号
            case 0xff1e:// 全角大于号
            case 0xff02:// 全角引号
            case 0xff05:// 全角百分号
            case 0xff04:// 全角dollar
            case 0xff0c:// 全角逗号
            case 0xff07:// 全角单引号
            case 0xff0f:// 全角除号
            case 0xff1d:// 全角等号
            case 0xff01:// 全角感叹号
            case 0xff0a:// 全角*
            case 0xff08:// 全角（
            case 0xff09:// 全角）
            case 0xff1a:// 全角：
            case 0xff3b:// 全角[
            case 0xff3c:// 全角\
            case 0xff3d:// 全角]
            case 0xff3e:// 全角^
            case 0xff3f:// 全角_
            case 0xff40:// 全角`
            case 0xff5e:// 全角~
            case 0xff20:// 全角@
            case 0xff5b:// 全角{
            case 0xff5d:// 全角}
            case 0xff03:// 全角#
            case 0xff06:// 全角&
            case 0xff1b:// 全角；
            case 0xff5c:// 全角|
                return true;
            default:
                break;
        }
        return false;
    }

    public static char getOppositeDecimalSeparator() {
        return localDecimalSeparator != ',' ? '.' : ',';
    }

    public static char getThousandsSeparator() {
        return thousandsSeparator;
    }

    public static String[] getMonthNames() {
        return monthNames;
    }

    public static char getDateSeparator() {
        return dateSeparator;
    }

    public static String getDateFormat() {
        return dateFormat;
    }

    /**
     * With the defaults, this gives "h:mm AM/PM", and getDateTimeFormat gives "yyyy-m-d h:mm".
     */
    public static String getTimeFormatAmPm() {
        return timeFormat + " AM/PM";
    }

    public static String getDateTimeFormat() {
        return dateFormat + " " + timeFormat;
    }

    public static char getTimeSeparator() {
        return timeSeparator;
    }

    /**
     * The form of a book name or path used to compare names: null gives "", full-width letters
     * become half-width and surrounding blanks go. Case is kept; callers compare without case.
     */
    public static String normalizeName(String name) {
        if (name == null) {
            return "";
        }
        return toHalfWidth(name).trim();
    }
}
