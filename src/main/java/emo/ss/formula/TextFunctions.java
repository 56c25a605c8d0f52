package emo.ss.formula;

import emo.doors.object.FormulaCommonError;
import emo.book.model.SheetView;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatter2;
import emo.ss1.attr.CellValueCalc;
import emo.ss.formula2.ValueParser;
import emo.ss.formula.token.Token;

import java.text.DecimalFormat;
import java.util.ArrayList;
import emo.ss.formula.calc.FormulaEvaluator;

/**
 * Evaluates spreadsheet text functions for a FormulaEvaluator; every public path ends by pushing
 * exactly one result (text, number, boolean or error) onto the evaluator, or pushing nothing when
 * an argument lookup returned NaN or null.
 */
public class TextFunctions {
    /**
     * the max length of any text string
     */
    public static int maxLength = 0x7fff;

    /**
     * The evaluator that receives each pushed result; its resolver is cached in resolver at
     * construction.
     */
    private FormulaEvaluator context;
    private FormulaCalculator resolver;

    /**
     * Creates a text function object
     * 
     * @param context
     *            the interface used to push the result back to the callee
     */
    TextFunctions(FormulaEvaluator context) {
        this.context = context;
        this.resolver = context.resolver;
    }

    /**
     * rounds a double to specified number of digits after the decimal place
     * 
     * @param value
     *            the value to round
     * @param prec
     *            the number of digits after the decimal point
     * @return the rounded number
     */
    private double roundTo(double value, int prec) {
        // A zero or negative precision leaves the value untouched; negative precisions are rounded
        // by the callers before they get here.
        if (prec <= 0)
            return value;
        else
            return NumberFormatter2.round(value, prec);
    }

    /**
     * finds the numeric value of the reference or constant specified by the given token.
     * 
     * @param token
     *            a reference or constant token
     * @return the value referenced or constant specified in the token
     */
    private double refNumber(Token token) {
        return resolver.evaluateDouble(token);
    }

    /**
     * converts the given object to a double
     * 
     * @param o
     *            an object to convert
     * @return a double valued result.
     */
    private double objectNumber(Object o) {
        return resolver.toNumber(o);
    }

    /**
     * formats a value with 2 decimal places, using grouping separators.
     * 
     * @param value
     *            the value to format
     * @return a String formatted according to the ,##0.00;-,##0.00 format
     */
    private String formatGrouped(double value) {
        // Two decimals with grouping, negatives shown with a leading minus: 1234.567 gives
        // "1,234.57".
        DecimalFormat df = new DecimalFormat(",##0.00;-,##0.00");
        return df.format(roundTo(value, 2));
    }

    /**
     * formats a value with the given precision, using group separators.
     * 
     * @param value
     *            the value to format
     * @param prec
     *            the number of digits after the decimal point
     * @return the formatted String
     */
    private String formatDecimal(double value, double prec) {
        // Casting truncates toward zero, so a precision of 2.9 yields 2 places and -1.5 yields -1.
        int places = (int) prec;
        int numDigits;
        DecimalFormat df;

        numDigits = places >= 0 ? places : -1 * places;
        // Twelve fixed pattern characters plus two runs of places zeros; for places = 3 the
        // pattern ",##0.000;-,##0.000" takes 18 of the 18 slots.
        char pattern[] = new char[12 + (2 * numDigits)];
        int patternPos = 0;
        // For places = -2, 1234 becomes 1200 (halves away from zero, as ROUND), so whole-number
        // digits are dropped before formatting.
        if (places < 0) {
            // round prec digits from the left
            value = ArrayCombin.round(value, places);
        }

        pattern[patternPos++] = ',';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '0';
        if (places > 0) {
            pattern[patternPos++] = '.';
            for (int i = 0; i < places; ++i) {
                pattern[patternPos++] = '0';
            }
        }
        pattern[patternPos++] = ';';
        pattern[patternPos++] = '-';

        pattern[patternPos++] = ',';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '0';
        if (places > 0) {
            pattern[patternPos++] = '.';
            for (int i = 0; i < places; ++i) {
                pattern[patternPos++] = '0';
            }
        }

        df = new DecimalFormat(String.valueOf(pattern, 0, patternPos));
        // The nudge is four digits below the last kept place, e.g. 1e-6 for places = 2, so a
        // binary value like 2.675 stored just under its decimal rounds up; at places <= -4 the
        // value is already a rounded integer and no nudge is added.
        if (places > -4) {
            // nudge the value away from zero before rounding
            if (value > 0.0)
                value += Math.pow((double) 10, -(places + 4));
            else
                if (value < 0.0)
                    value -= Math.pow((double) 10, -(places + 4));
        }

        // roundTo is a no-op for places <= 0, so integer results rely on the pre-rounding above
        // and on DecimalFormat.
        return (df.format(roundTo(value, places)));
    }

    /**
     * formats a value with the given precision, using group separators or not.
     * 
     * @param value
     *            the value to format
     * @param prec
     *            the number of digits after the decimal point
     * @param groupSeps
     *            0 to use group separators, anything else to leave them out
     * @return the formatted String
     */
    private String formatDecimalFlag(double value, double prec, double groupSeps) {
        // Same as formatDecimal, but groupSeps decides whether the ",##" grouping prefix is
        // written into both halves of the pattern.
        int places = (int) prec;
        int numDigits;
        DecimalFormat df;

        numDigits = places >= 0 ? places : -1 * places;
        char pattern[] = new char[12 + (2 * numDigits)];
        int patternPos = 0;
        if (places < 0) {
            // round prec digits from the left
            value = ArrayCombin.round(value, places);
        }

        // Only an exact 0 keeps grouping; any other flag value, including 1 or -1, drops the
        // separators.
        if (groupSeps == 0) {
            pattern[patternPos++] = ',';
            pattern[patternPos++] = '#';
            pattern[patternPos++] = '#';
        }
        pattern[patternPos++] = '0';
        if (places > 0) {
            pattern[patternPos++] = '.';
            for (int i = 0; i < places; ++i) {
                pattern[patternPos++] = '0';
            }
        }
        pattern[patternPos++] = ';';
        pattern[patternPos++] = '-';

        if (groupSeps == 0) {
            pattern[patternPos++] = ',';
            pattern[patternPos++] = '#';
            pattern[patternPos++] = '#';
        }
        pattern[patternPos++] = '0';
        if (places > 0) {
            pattern[patternPos++] = '.';
            for (int i = 0; i < places; ++i) {
                pattern[patternPos++] = '0';
            }
        }

        df = new DecimalFormat(String.valueOf(pattern, 0, patternPos));
        if (places > -4) {
            // nudge the value away from zero before rounding
            if (value > 0.0)
                value += Math.pow((double) 10, -(places + 4));
            else
                if (value < 0.0)
                    value -= Math.pow((double) 10, -(places + 4));
        }

        return (df.format(roundTo(value, places)));
    }

    /**
     * converts a string to a full-width (multi-byte) string
     * 
     * @param a
     *            String containing single, double, or mixed byte glyphs
     * @return a String containing multi-byte glyphs
     */
    private String toFullWidth(String a) {
        StringBuilder result = new StringBuilder(a);
        char t;
        for (int i = 0; i < result.length(); i++) {
            t = result.charAt(i);
            // Space maps to the ideographic space U+3000 because it is not in the contiguous block
            // used below.
            if (t == 0x20) { // convert regular space to full width space
                result.setCharAt(i, (char) 0x3000);
            }
            else
                if ((t > 0x20) && (t < 0x7f)) // char is a visible ASCII char
                    result.setCharAt(i, (char) (t + 0xFEE0));
            // else don't convert for chars other than visible ascii or space
        }

        return result.toString();
    }

    /**
     * returns a substring of the text given, starting at the character position given
     * through the length of characters given.
     * 
     * @param text
     *            the input string
     * @param start
     *            the index of the starting character
     * @param len
     *            the length of the desired substring
     * @return a String made up of a substring of the input text
     */
    private String mid(String text, double start, double len) {
        // if start is beyond the length of the text or len is 0, return ""
        double textLength = (double) text.length();
        // Positions are 1-based; start equal to the length still returns the last character, and
        // only a start past the end returns "".
        if ((start > textLength) || (len == 0))
            return ("");

        // if seg beyond the text, truncate seg at the last character of text
        if ((start + len - 1) > textLength)
            len = textLength - start + 1;

        // index way is one based in the spreadsheet,
        // but string index way is zero based
        return (text.substring((int) start - 1, ((int) (start + len - 1))));
    }

    /**
     * replaces seg characters of text, starting at the start character position, with
     * newText.
     *
     * @param text
     *            the source text
     * @param start
     *            the index to start replacing at
     * @param seg
     *            the length of the substring to replace
     * @param newText
     *            the replacement text
     * @return a String created from the source text with up to seg chars replaced with
     *         newText starting at position start
     */
    private String replace(String text, int start, int seg, String newText) {
        // if starting outside of the text, then tack on the replacement
        // text
        if (start > text.length())
            return ((text + newText));

        // if len is too big, set len to the remaining size of text
        if (seg > (((text.length() - start) + 1)))
            seg = ((text.length() - start) + 1);

        // Callers pass start >= 1, so start - 1 is never negative; start + seg - 1 is at most the
        // text length after the clamp above.
        return (text.substring(0, start - 1) + newText + text.substring((start + seg - 1)));
    }

    /**
     * returns a string with <code>newText</code> substituted in for
     * <code>seg</code> in <code>text</code>.
     * <p>
     * if <code>seg</code> isn't found in <code>text</code>, or if
     * <code>seg</code> has zero length, <code>text</code> is returned
     *
     * @param text
     *            the source text
     * @param seg
     *            a substring to replace
     * @param newText
     *            text to substitute for all cases of <code>seg</code> in
     *            <code>text</code>
     * @return a string with <code>newText</code> substituted in for
     *         <code>seg</code> in <code>text</code>.
     */
    private String substitute(String text, String seg, String newText) {
        // return "" for ""
        int textSize = text.length();
        // An empty source yields "" whatever the replacement.
        if (textSize == 0)
            return ("");

        // return original string if old string is ""
        int segSize = seg.length();
        // An empty search segment would match at every index, so the text is returned unchanged.
        if (segSize == 0)
            return (text);

        // count the occurrences of seg in text
        int count = 0;
        // First pass only counts non-overlapping matches so the index array can be sized exactly;
        // the loop increment plus segSize - 1 moves past each match.
        for (int index = 0; index < textSize; ++index) {
            index = text.indexOf(seg, index);
            if (index < 0)
                break;
            ++count;
            index += segSize - 1; // 0 origin adjustment
        }
        // if segment was not found, just return the original string
        if (count == 0)
            return (text);

        // creates an array of indices where seg starts in text
        int[] loc = new int[count];

        // Second pass repeats the same scan and must stay identical to the first, or loc would be
        // under- or overfilled.
        count = 0;
        for (int index = 0; index < textSize; ++index) {
            index = text.indexOf(seg, index);
            if (index < 0)
                break;
            loc[count++] = index;
            index += segSize - 1; // 0 origin adjustment
        }

        // builds the result string
        int sizeDiff = newText.length() - segSize;
        // Each earlier replacement shifts later positions by sizeDiff; e.g. replacing "a" by "xyz"
        // in "aba" puts the second match at 2 + 1 * 2 = 4.
        StringBuilder builder = new StringBuilder(text);
        for (int index = 0; index < count; ++index)
            builder.replace(loc[index] + (index * sizeDiff), loc[index] + (index * sizeDiff)
                    + segSize, newText);

        return builder.toString();
    }

    /**
     * Replaces the given occurrence of substring seg in text with newText.
     *
     * @param text
     *            the input text
     * @param seg
     *            a substring to be replaced
     * @param newText
     *            a string to be substituted for seg
     * @param instance
     *            the instance of seg to be replaced by newText
     * @return the string text with the nth occurrence of seg replaced with newText.
     */
    private String substituteNth(String text, String seg, String newText, long instance) {
        int nLoop;

        // return "" for ""
        if (text.length() == 0)
            return ("");

        // return original string if old string is ""
        int segSize = seg.length();
        if (segSize == 0)
            return (text);

        // instance counts from 1; the loop finds matches non-overlapping, moving oldPos past each
        // one.
        nLoop = 1;
        int start = 0;
        int oldPos = 0;

        // If fewer than instance matches exist, the text is returned unchanged rather than an
        // error.
        while (nLoop <= instance) {

            start = text.indexOf(seg, oldPos);
            if (start < 0) { // there is no more seg in text
                // return unchanged version of original text
                return text;
            }
            oldPos = start + segSize;
            nLoop++;
        }
        // we are at the instance of seg that we wanted to replace with newText
        return (text.substring(0, start).concat(newText.concat(text.substring(start
                + segSize))));
    }

    /**
     * returns a string containing the first characters of text ending with the count-th
     * byte. Single byte characters count as one byte. Multibyte characters count as two
     * bytes.
     */
    private void leftB(String text, double count) {
        // An empty text is pushed as is for any count.
        int textSize = text.length();
        if (textSize == 0) {
            setText(text);
            return;
        }

        // Non-ASCII characters (code > 127) count as two bytes, others as one.
        int numBytes = (int) count, curByte = 0, endIndex = 0;
        // A count covering the whole byte width returns the full text.
        if (numBytes >= byteWidth(text)) {
            setText(text);
            return;
        }

        // Stops before the first character that would exceed the byte count, so a double-byte
        // character is never split.
        for (int i = 0; i < textSize; i++) {
            if (text.charAt(i) > 127)
                curByte += 2;
            else
                curByte++;
            if (curByte <= numBytes)
                endIndex++;
            else
                break;
        }

        text = text.substring(0, endIndex);
        // When the last kept position fell inside a double-byte character, one byte is left unused
        // and is filled with a space: "a" + two-byte char with count 2 gives "a ".
        setText(numBytes > byteWidth(text) ? text.concat(" ") : text);
    }

    /**
     * returns a string containing the first count characters of text
     *
     * @param text
     *            the source text
     * @param count
     *            the number of characters from text to copy. This can be zero, in which
     *            case "" is returned.
     */
    private void left(String text, int count) {
        int textSize = text.length();
        if (textSize == 0) {
            setText(text);
            return;
        }

        // Count is capped at the length; a negative count is rejected by the caller before this is
        // reached.
        setText(text.substring(0, (count > textSize) ? textSize : count));
    }

    /**
     * Looks for find_text in text character by character, starting at position start. It
     * is case sensitive, no wild cards are allowed.
     *
     * @param findText
     *            the key string
     * @param text
     *            the string to search in
     * @param start
     *            the starting pos of the search
     */
    private void find(String findText, String text, int start) {
        // Converts the 1-based spreadsheet start to a 0-based index for indexOf.
        start--;
        int firstOcc = text.indexOf(findText, start); // correct start

        // if beyond the search range, return error
        if ((firstOcc < 0) || (firstOcc < start)) {
            setError((short) 7);
            return;
        }
        ++firstOcc; // correct to the spreadsheet 1 basis.
        setNumber(firstOcc);
    }

    /**
     * compares one text string to another returning TRUE if the two strings are textually
     * the same, FALSE if they are not exactly equal.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce strings when evaluated.
     */
    private void exactMatch(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        // Both operands must be present; an evaluation error ends the function with nothing pushed
        // here.
        Token token1 = ptgs.get(1);
        String string0;
        String string1;

        // get the references values
        string0 = refText(token0);
        if (string0 == null)
            return;

        string1 = refText(token1);
        if (string1 == null)
            return;

        // The comparison is case-sensitive, as String.equals is.
        setBoolean(string0.equals(string1));
        return;
    }

    /**
     * returns a string of characters created from a value with precision places after the
     * decimal point.
     *
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated.
     *            this equates to the expected number of args in this function, being
     *            either 1 or 2.
     * @param format
     *            if 0, the local currency format is used, otherwise the $ format
     */
    private void formatDollarOrFixed(ArrayList<Token> ptgs, int format) {
        // setup
        Token token0 = ptgs.get(0);
        // Without a second argument the rounding defaults to 2 places and the default formats
        // below are used.
        boolean numberPresent = (ptgs.size() == 2);
        Token token1 = numberPresent ? ptgs.get(1) : null;

        double number;
        double round;

        // get the references values
        number = refNumber(token0);
        if (Double.isNaN(number))
            return; // need to check for error values here

        // without a 2nd arg the default formats below are used
        round = numberPresent ? refNumber(token1) : 2;
        if (Double.isNaN(round))
            return; // need to check for error values here

        // any value greater than 127 is an error
        if (round > 127.0) {
            setError((short) 7);
            return;
        }

        // if round is neg, round the number, but return zero due to lack of precision
        if (round < 0.0) {
            // If every significant digit is rounded away, a zero in the chosen currency is pushed
            // directly; e.g. number 42 with round -3 gives 3 > log10(42) and so "$0".
            if (((int) (-round)) > Math.log10(2 * Math.abs(number))) {
                if (format == 0)
                    setText("\uffe50");
                else
                    setText("$0");
                return;
            }
            // Otherwise the number is rounded to a whole multiple of the power of ten and
            // formatted with no decimals.
            number = ArrayCombin.round(number, round);
            if (format == 0)
                setText(CellFormatUtil.formatCurrency(number, 0));
            else
                setText(formatCurrencyDecimal(number, 0));
            return;
        }
        if (format == 0) { // zero means formatting in the local currency
            if (numberPresent) {
                setText(CellFormatUtil.formatCurrency(number, (int) round));
            }
            else {
                // With no precision given, local currency formatting uses the precision from
                // CellFormatUtil.getPositionIndex instead of 2.
                setText(CellFormatUtil.formatCurrency(number, CellFormatUtil.getPositionIndex()));
            }
        }
        else {
            if (numberPresent) {
                // round the way we are told
                setText(formatCurrencyDecimal(number, round));

            }
            else {
                // the missing number is interpreted as two places
                setText(formatCurrency(number));
            }
        }

    }

    /**
     * replaces part of a string, by characters (679) or by bytes (680), with a new
     * text string.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce the text, start, length and new text.
     */
    private void replaceFunction(ArrayList<Token> ptgs, short actualFunction) {
        // setup
        Token token0 = ptgs.get(0);
        Token token1 = ptgs.get(1);
        Token token2 = ptgs.get(2);
        Token token3 = ptgs.get(3);
        String text;
        String newText;
        double start;
        double length;

        // get the references values
        text = refText(token0);
        if (text == null)
            return;

        start = refNumber(token1);
        if (Double.isNaN(start))
            return; // need to check for error values here

        length = refNumber(token2);
        if (Double.isNaN(length))
            return; // need to check for error values here

        newText = refText(token3);
        if (newText == null)
            return;

        // check for invalid inputs
        if ((start < 1) || (length < 0) || (start >= 32768.0)) {
            setError((short) 7);
            return;
        }

        // Fractional positions and lengths are truncated downward before the int casts.
        start = Math.floor(start);
        length = Math.floor(length);

        String result = (actualFunction == 679) ? replace(text,
                (int) start, (int) length, newText) : replaceB(text, (int) start,
                (int) length, newText);

        setText(result);
        return;
    }

    /**
     * set a standard calculator error outcome the given error code
     * 
     * @param error
     *            the error code
     */
    private void setError(short error) {
        this.context.pushError(error);
    }

    /**
     * set a standard calculator boolean outcome the given truth value
     * 
     * @param b
     *            a boolean tested for by the caller
     */
    private void setBoolean(boolean b) {
        this.context.pushBoolean(b);
    }

    /**
     * extracts the numeric value of the object indicated by the reference token
     * 
     * @param token
     *            a token produced by the parser indicating a reference to some object
     *            (like a cell)
     * @return the numeric value
     */
    private double refValue(Token token) {
        return resolver.evaluateNumeric(token);
    }

    /**
     * returns a string which is formatted to 2 decimal places according to the
     * $,##0.00;($,##0.00) format. Negative numbers will have parentheses around them.
     *
     * @param value
     *            the number to format
     * @return a String representing the number formatted according to the format
     */
    private String formatCurrency(double value) {
        // Fixed two places; negatives are shown in parentheses rather than with a minus sign.
        DecimalFormat df = new DecimalFormat("$,##0.00;($,##0.00)");
        return df.format(roundTo(value, 2));
    }

    /**
     * returns a string which is formatted with prec digits after the decimal point,
     * according to the $,##0.00;($,##0.00) style of format.
     *
     * @param value
     *            the value to format
     * @param prec
     *            the number of digits after the decimal point
     * @return the formatted String
     */
    private String formatCurrencyDecimal(double value, double prec) {
        // Builds a pattern like formatDecimal's but with "$" and a parenthesised negative half.
        DecimalFormat df;

        int places = (int) prec;
        int numDigits = places >= 0 ? places : -1 * places;

        // When the rounded value is zero it is set to exactly 0, so no negative zero reaches the
        // formatter.
        if (places < 0) {
            // round prec digits from the left, keeping an exact zero
            value = ((Math.rint((Math.pow((double) 10, places) * value)) != 0) ? (Math
                    .rint((Math.pow((double) 10, places) * value))
                    * Math.pow((double) 10, numDigits))
                    : 0);
        }

        // room for the group separator, leading zeros and currency signs
        char pattern[] = new char[15 + (2 * numDigits)];
        int patternPos = 0;

        pattern[patternPos++] = '$';
        pattern[patternPos++] = ',';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '0';
        if (places > 0) {
            pattern[patternPos++] = '.';
            for (int i = 0; i < places; ++i) {
                pattern[patternPos++] = '0';
            }
        }

        pattern[patternPos++] = ';';
        pattern[patternPos++] = '(';
        pattern[patternPos++] = '$';
        pattern[patternPos++] = ',';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '#';
        pattern[patternPos++] = '0';
        if (places > 0) {
            pattern[patternPos++] = '.';
            for (int i = 0; i < places; ++i) {
                pattern[patternPos++] = '0';
            }
        }

        pattern[patternPos++] = ')';
        df = new DecimalFormat(String.valueOf(pattern, 0, patternPos));
        // The same four-places-below nudge as formatDecimal, applied before rounding.
        if (places > -4) {
            // nudge the value away from zero before rounding
            if (value > 0.0)
                value += Math.pow((double) 10, -(places + 4));
            else
                if (value < 0.0)
                    value -= Math.pow((double) 10, -(places + 4));
        }

        return (df.format(roundTo(value, places)));
    }

    /**
     * converts an object to a string according to implied data conversion rules
     *
     * @param obj
     *            an object to convert
     */
    private String toText(Object obj) {
        return FormulaCalculator.toText(obj);
    }

    /**
     * Capitalizes the first letter of every word in the String and converts all other
     * characters to lower case. Any character other than a latin letter ends a word.
     * 
     * @return newly constructed String object
     */
    private String proper(String oldValue) {
        // Letters after the first in each word are lowered; a word is a run of ASCII or full-width
        // lowercase letters after toLowerCase.
        String newValue = "";
        char currentChar;
        int finalLength;
        int i;

        // get the new string
        if (oldValue.equals(""))
            return ("");

        StringBuilder result = new StringBuilder();
        // Lowering first means only the first letter of each word needs raising afterwards.
        oldValue = oldValue.toLowerCase();
        finalLength = oldValue.length();

        // check each word
        for (i = 0; i < finalLength; i++) {
            StringBuilder newStr = new StringBuilder();
            // gather each word individually
            int lastIndex = i;
            currentChar = 0;
            while (true) {
                // At the end of the text i is set back to the last letter so the outer loop
                // increment ends iteration cleanly.
                if (i >= finalLength) {
                    i = lastIndex;
                    break;
                }
                currentChar = oldValue.charAt(i);
                // Full-width capitals U+FF21..U+FF3A are lowered by hand in case toLowerCase left
                // them.
                if (currentChar < 0xff3b && currentChar > 0xff20) // full width upper case
                    currentChar += 0x20; // convert to full width lower case
                newStr.append(currentChar);
                // Non-letters end the word; the terminating character has already been appended to
                // newStr.
                if ((currentChar >= 'a' && currentChar <= 'z') || (currentChar >= 0xff41 && currentChar <= 0xff5a)) {
                    lastIndex = i;
                    i++;
                }
                else
                    break;
            }

            newValue = newStr.toString();

            // check for no word
            if (newValue.equals("")) {
                // With no letters gathered, the single non-letter character itself is appended.
                result.append(currentChar);
            }
            // capitalize the first letter of the word
            else {
                currentChar = newValue.charAt(0);
                if (currentChar >= 'a' && currentChar <= 'z') {
                    // Subtracting 0x20 turns an ASCII lowercase letter into its capital: 'h'
                    // (0x68) becomes 'H' (0x48).
                    newValue = new StringBuilder().append(String.valueOf((char) (currentChar - 0x20))).append(newValue.substring(1)).toString();
                }
                else {
                    // Full-width lowercase U+FF41..U+FF5A rise by the same 0x20 to U+FF21..U+FF3A.
                    if (currentChar > 0xff40 && currentChar < 0xff5b) {
                        newValue = new StringBuilder().append( String.valueOf((char) (currentChar - 0x20))).append(newValue.substring(1)).toString();
                    }
                }
                result.append(newValue);
            }
        }
        return (result.toString());
    }

    /**
     * returns the characters of text from the byte position start through the given
     * number of bytes. A double-width character cut at either end is replaced by a space.
     *
     * @param text
     *            source text
     * @param start
     *            the byte position of the first character to copy into the returned string
     * @param bytes
     *            number of bytes to return if there are enough bytes
     */
    private String midB(String text, double start, double bytes) {
        // A zero byte count returns "" before any scanning.
        if (bytes == 0)
            return "";

        // the byte width is used to check if midb includes a part of a double-width character
        double bWidth = byteWidth(text);

        // A start past the byte width returns ""; a run past the end is shortened to the bytes
        // that remain.
        if (bWidth < start)
            return ""; // the text is < start
        else
            if (bWidth < (bytes + start))
                bytes = bWidth - start + 1.0; // the text is <= start + bytes

        int len = text.length();
        int i = 0;
        int startBytes = 0;
        int startChar = 0;
        while (i < len) {
            // Walks whole characters until the byte count reaches start - 1, leaving startChar at
            // the first character that begins at or after start.
            if (!((double) startBytes >= start - 1.0)) {
                startChar++;
                if (text.charAt(i) > 127)
                    startBytes += 2;
                else
                    startBytes++;
                i++;
                continue;
            }
            // a double-width character cut by the start counts as one byte
            if ((double) startBytes > start - 1.0)
                startBytes = 1;
            else
                startBytes = 0;
            break;
        }

        int finalChar = startChar;
        int charCount = 0;
        while (finalChar < len) {
            if (text.charAt(finalChar) > 127)
                startBytes += 2;
            else
                startBytes++;
            charCount++;

            // Stops once the requested bytes are reached; a final double-width character that
            // would overshoot is dropped from the count.
            if (!((double) startBytes >= bytes)) {
                finalChar++;
                continue;
            }
            if ((double) startBytes > bytes)
                charCount--;
            break;
        }

        String finalString = text.substring(startChar, charCount + startChar);
        // An exact byte fit needs no padding.
        if (bytes == byteWidth(finalString))
            return finalString;

        // When the text before startChar is exactly start - 1 bytes wide, only the tail was cut
        // and a trailing space fills it.
        if (byteWidth(startChar > 0 ? text.substring(0, startChar) : "") + 1 == start)
            return finalString + " ";

        // One or two requested bytes that fall inside a single double-width character become one
        // or two spaces.
        if (bytes == 1)
            return " ";

        if (bytes == 2)
            return "  ";

        // Otherwise the cut was at the front; a leading space fills it, plus a trailing one if the
        // end was also cut.
        String padded = " " + finalString;
        if (bytes == byteWidth(padded))
            return padded;

        return padded + " ";
    }

    /**
     * replaces the given number of bytes of text, starting at the byte position start,
     * with txt. A double-width character cut at either end is replaced by a space.
     */
    private String replaceB(String text, int start, int bytes, String txt) {
        // Two passes: the first finds the character where the start byte falls, the second
        // measures the characters covered by bytes.
        int cLen = text.length();
        int i = 0;
        int curByte = 0; // byte position reached in text
        int startIdx = 0; // characters before the replaced part
        int byteCount = 0; // bytes passed in both loops
        int cutIdx = 0; // end of the kept head of text
        String temp; // padding after txt
        String lead; // padding before txt

        while (true) {
            temp = " ";
            if (i >= cLen) {
                lead = "";
                break;
            }
            // Advances whole characters until the byte position reaches start - 1.
            if (curByte < (start - 1)) {
                if (i == (cLen - 1))
                    cutIdx = startIdx;

                if (text.charAt(i) > 127)
                    curByte += 2;
                else
                    curByte++;

                startIdx++;
                if (text.charAt(i) > 127)
                    byteCount += 2;
                else
                    byteCount++;
                i++;
                continue;
            }
            // Overshooting start means it lies inside a double-width character; that character is
            // dropped and replaced by a leading space.
            if (curByte > (start - 1)) {
                // start falls inside a double-width character
                cutIdx = startIdx - 1;
                lead = " ";
                curByte = 1;
            }
            else {
                cutIdx = startIdx;
                lead = "";
                curByte = 0;
            }
            break;
        }

        int endIdx = startIdx;
        int replaced = 0;
        while (true) {
            if (endIdx < cLen) {
                // Consumes characters until the replaced bytes reach the count; an overshoot
                // leaves temp as a space for the cut trailing half.
                if (curByte < bytes) {
                    if (text.charAt(endIdx) > 127)
                        curByte += 2;
                    else
                        curByte++;

                    if (text.charAt(endIdx) > 127)
                        byteCount += 2;
                    else
                        byteCount++;

                    replaced++;
                    endIdx++;
                    continue;
                }
                if (curByte > bytes)
                    break;
            }
            // Ending exactly on the count, or at the end of the text, needs no trailing space.
            temp = "";
            break;
        }

        // A start beyond all scanned bytes appends txt; start 1 on that path prepends it instead.
        if (start > (byteCount + replaced)) {
            if (start != 1)
                return text + txt;
            else
                return txt + text;
        }

        // Keeps the head up to cutIdx, then padding, txt, padding and the untouched tail.
        return text.substring(0, cutIdx) + lead + txt + temp + text.substring(startIdx + replaced);
    }

    /**
     * returns the last characters in a text string based on the number of characters
     * specified, count.
     *
     * @param text
     *            source text
     * @param count
     *            the number of characters to copy from the source text into the
     *            returned text
     */
    private void right(String text, int count) {
        int textSize = text.length();
        // Count is capped at the text length, so a large count returns the whole text.
        setText(text.substring(textSize - (count > textSize ? textSize : count), textSize));
    }

    /**
     * Looks for find in text character by character, starting at the byte position start.
     * It is case sensitive, no wild cards are allowed. The result is a byte position.
     *
     * @param find
     *            the key string
     * @param text
     *            the string to search in
     * @param start
     *            the byte position to start the search at
     */
    private void findB(String find, String text, int start) {
        // Byte positions count characters above 127 as two bytes.
        int len = text.length(), bLen = 0;
        int iStart = 0;
        // convert the byte start position into a character index
        for (int i = 0; i < start; i++) {
            // if beyond the end of the text, stop
            if (i >= len)
                break;

            // bLen holds the extra bytes of double-width characters seen so far, so i + bLen is
            // the 0-based byte offset of character i.
            if (i + bLen >= (start - 1)) {
                start = i;
                break;
            }
            if (text.charAt(i) > 127)
                bLen++;
        }

        // start now holds a character index; if the loop ran out of characters it stays a byte
        // value and indexOf simply finds nothing past the end.
        int firstOccur = text.indexOf(find, start);
        if (firstOccur < 0) {
            setError((short) 7);
            return;
        }

        int doubleCount = 0;
        for (; iStart < firstOccur; iStart++) {
            if (text.charAt(iStart) > 127)
                doubleCount++;
        }
        // Converts the character index back to a 1-based byte position: "あa" with "a" at index 1
        // gives 1 + 1 + 1 = 3.
        firstOccur += doubleCount + 1; // to a 1 based byte position

        setNumber(firstOccur);
    }

    /**
     * returns a string consisting of the character corresponding to the given
     * numeric value.
     *
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being 1.
     */
    private void charFunction(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        double functionVal;
        double unicode;

        // get the references values
        functionVal = refNumber(token0);
        if (Double.isNaN(functionVal))
            return; // need to check for error values here

        // Codes outside 1..65535 are error 7 before decoding.
        if (functionVal < 1 || functionVal >= 65536) {
            setError((short) 7);
        }
        else {
            // A NaN from decodeMultiByte means the code has no character and gives error 7.
            unicode = CellFormatUtil.decodeMultiByte((int) functionVal);
            if (Double.isNaN(unicode))
                setError((short) 7);
            else
                setText((String.valueOf((char) ((int) unicode))));
        }

        return;
    }

    /**
     * provides an abstraction of the functions dealing with returning the left and right
     * side of a string. Left is code 671, leftb is 672, right is 682, and rightb is 683.
     * Default is 1.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being either 1 or 2.
     */
    private void leftRightFunction(ArrayList<Token> ptgs, int fn) {
        // set up variables
        Token token0 = ptgs.get(0);
        boolean countPresent = (ptgs.size() == 2);
        Token token1 = countPresent ? ptgs.get(1) : null;
        String textVal;
        // Count defaults to 1 when the second argument is absent.
        double countVal = 1;

        // get the reference values
        textVal = refText(token0);
        if (textVal == null)
            return;

        if (countPresent) {
            countVal = refNumber(token1);
            if (Double.isNaN(countVal))
                return; // need to check for error values here

            // Negative counts are error 7; fractional counts are truncated by the int casts below.
            if (countVal < 0) {
                setError((short) 7);
                return;
            }
        }
        // Unknown fn values push nothing.
        switch (fn) {
            case 672: // leftb
                leftB(textVal, (int) countVal);
                break;
            case 671: // left
                left(textVal, (int) countVal);
                break;
            case 683: // rightb
                rightB(textVal, (int) countVal);
                break;
            case 682: // right
                right(textVal, (int) countVal);
                break;
        }

        return;
    }

    /**
     * provides an abstraction of the functions dealing with returning a segment in the
     * middle of a string. Mid is code 676, and midb is 677.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being 3.
     * @param opcode
     *            an int equating to either the case midb or mid. The former is 677 and
     *            the latter is 676.
     * @see #midB(String, double, double)
     */
    private void midFunction(ArrayList<Token> ptgs, short opcode) {
        // setup
        Token token0 = ptgs.get(0);
        Token token1 = ptgs.get(1);
        Token token2 = ptgs.get(2);
        String textVal;
        double start;
        double length;

        // get the reference values
        textVal = refText(token0);
        if (textVal == null)
            return;

        start = refNumber(token1);
        if (Double.isNaN(start))
            return; // need to check for error values here

        length = refNumber(token2);
        if (Double.isNaN(length))
            return; // need to check for error values here

        // check for invalid inputs
        if ((start < 1) || (start >= 2147483648.0) || (length < 0)
                || (length >= 2147483648.0)) {
            setError((short) 7);
            return;
        }

        // Fractional arguments are truncated downward.
        start = Math.floor(start);
        length = Math.floor(length);

        String result = (opcode == 676) ? mid(textVal, start, length)
                : midB(textVal, start, length);

        setText(result);
        return;
    }

    /**
     * extracts the string representation of the object indicated by the reference token
     * 
     * @param token
     *            a token produced by the parser indicating a reference to some object
     *            (like a cell)
     * @return the text value, or null on an error
     */
    private String refText(Token token) {
        return resolver.evaluateText(token);
    }

    /**
     * converts standard width characters within a string to double width characters.
     *
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being 1.
     */
    private void toFullWidthFunction(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        String val;

        // get the reference values
        val = refText(token0);
        if (val == null)
            return;

        setText(toFullWidth(val));
        return;
    }

    /**
     * provides and abstraction of the functions dealing with the finding of a string in
     * another string. Find is 667, findb is 668, search is 684, and searchb is 685.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being either 2 or 3.
     * @param fn
     *            the opcode of the calling function.
     * @see #findB(String, String, int)
     * @see #find(String, String, int)
     */
    private void findFunction(ArrayList<Token> ptgs, int fn) {
        // setup
        Token token0 = ptgs.get(0);
        Token token1 = ptgs.get(1);
        boolean startPresent = (ptgs. size() == 3);
        Token token2 = startPresent ? ptgs.get( 2 ) : null;
        String findText;
        String withinText;

        // The search starts at position 1 unless a third argument is given.
        int start = 1;
        double startVal;

        // get the reference values
        findText = refText(token0);
        if (findText == null)
            return;

        withinText = refText(token1);
        if (withinText == null)
            return;

        if (startPresent) {
            startVal = refNumber(token2);
            if (Double.isNaN(startVal))
                return; // need to check for error values here

            // Truncates toward zero, so 0.5 becomes 0 and is rejected below.
            start = (int) startVal;

            if (start <= 0) {
                setError((short) 7);
                return;
            }
        }

        switch (fn) {
            case 668:
                findB(findText, withinText, start);
                break;
            case 667:
                find(findText, withinText, start);
                break;
            case 684:
                search(findText, withinText, start);
                break;
            case 685:
                searchB(findText, withinText, start);
                break;
        }

        return;
    }

    /**
     * returns the length of a string or the number of bytes in a string. The former is
     * function 673 and the latter is 674.
     *
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being 1.
     * @param opcode
     *            which function called
     */
    private void lengthFunction(ArrayList<Token> ptgs, short opcode) {
        // set up
        Token token0 = ptgs.get(0);
        String text;

        // get the reference values
        text = refText(token0);
        if (text == null)
            return;

        // 673 pushes the character count, 674 the byte width with double-width characters counted
        // twice.
        setNumber((opcode == 673) ? text.length() : byteWidth(text));
        return;
    }

    /**
     * utility method for the trim implementation. removes
     * all spaces from the string specified except for single spaces between words
     *
     * @param str1
     *            the string to peel the spaces from
     * @return a new string stripped of all leading, trailing, and extra spaces between
     *         words
     */
    private String trim2(String str1) {
        // Only Character.isSpaceChar characters count as spaces, so tabs and newlines are kept.
        int i, len, end = 0;
        StringBuffer sb;

        len = str1.length();

        // remove beginning spaces
        for (i = 0; i < len && Character.isSpaceChar(str1.charAt(i)); i++)
            ;

        // An all-space string becomes "".
        if (i == len)
            return "";

        sb = new StringBuffer(len - i);

        while (i < len) {
            char c = str1.charAt(i++);

            if (!Character.isSpaceChar(c))
                sb.append(c);
            else {
                // remove multiple spaces
                for (end = i; end < len && Character.isSpaceChar(str1.charAt(end)); end++)
                    ;

                // remove trailing spaces
                if (end == len)
                    break;

                // append one space character
                sb.append(c);
                sb.append(str1.charAt(end));
                i = end + 1;
            }
        }
        return sb.toString();
    }

    /**
     * pushes the a double value onto the value stack of the expression evaluator
     * 
     * @param value
     *            a double value to push
     */
    private void setNumber(double value) {
        // pushFiniteNumber receives every numeric result of this class.
        this.context.pushFiniteNumber(value);
    }

    /**
     * sets the position in text where <code>seg</code> is first found, ignoring case.
     * <code>?</code> and <code>*</code> are wildcards, <code>~</code> escapes them.
     * <p>
     * if <code>seg</code> isn't found, sets an error.
     *
     * @param seg
     *            a substring to be found
     * @param text
     *            the string to search through
     * @param start
     *            the 1 based position in text to start searching from
     */
    private void search(String seg, String text, int start) {

        // if the source text is empty or start is outside of it, return
        // invalid
        if (text.equals("") || (text.length() < start) || ((start - 1) < 0)) {
            setError((short) 7);
            return;
        }

        // an empty pattern returns the start value, as in searchB
        if (seg.equals("")) {
            setNumber(start);
            return;
        }

        /* 
         * check for any *'s not escaped by an odd number of ~
         */
        seg = "a" + seg; // must prepend a character in case seg starts with a
        // special character

        boolean complex = false;
        // check for any *'s
        int len = seg.length();

        for (int i = 0; i < len; i++) {
            if (seg.charAt(i) == '*') {
                if (seg.charAt(i - 1) != '~')
                    complex = true;

                int index2 = i - 1;
                // Counts the run of '~' directly before a '*'; an even run means the '*' is a live
                // wildcard.
                while (seg.charAt(index2) == '~' && (index2 >= 0))
                    index2--;

                if (((i - 1) - index2) % 2 == 0)
                    complex = true;
            }
        }

        seg = seg.substring(1);

        // With no live '*', matchPattern handles '?' and '~' by itself.
        if (!complex) { // simplest case where no * is present
            int result = matchPattern(seg, text, start);
            if (result == -1) {
                setError((short) 7);
                return;
            }
            setNumber(result);
            return;
        }

        // wildcard search = {* for 0 or more unknowns, ? for 1 unknown}

        StringBuilder sb = new StringBuilder();
        len = seg.length();
        // Collapses each run of unescaped '*' into one; the loop starts at 1 so the first
        // character is copied unchanged by the line after.
        for (int i = 1; i < len; i++) {
            // check for 2 *s in a row
            if (seg.charAt(i) == '*' && (seg.charAt(i - 1) != '~')) {
                sb.append("*"); // cut off * * to *
                while (((i + 1) < seg.length()) && (seg.charAt(i + 1) == '*'))
                    i++;
            }
            else{
                sb.append(seg.charAt(i));
            }
        }

        seg = String.valueOf(seg.charAt(0)).concat(sb.toString());

        // A pattern made only of '*' matches at the start position, as in searchB.
        if (seg.equals("*")) { // a lone * is found at the first position
            setNumber(start);
            return;
        }

        if ((seg.charAt(0) == '*') && (seg.charAt(1) == '*')) {
            seg = seg.substring(1);
        }

        // remove a * doubled after an even number of ~
        int last = seg.length() - 1;
        // Removes a doubled '*' preceded by an even run of '~', stepping back to recheck the same
        // position.
        for (int i = 0; i < last; i++) {
            if (seg.charAt(i) == '*' && seg.charAt(i + 1) == '*') {
                int index = i - 1;
                while (index >= 0 && seg.charAt(index) == '~')
                    index--;
                if ((i - index - 1) % 2 == 0) {
                    seg = seg.substring(0, i).concat(seg.substring(i + 1));
                    i--;
                }
            }
        }

        if (seg.equals("*")) {
            setNumber(start);
            return;
        }
        // run search

        String segm = seg;
        // A leading '*' is dropped for matching; the final result then reports position 1.
        if (seg.charAt(0) == '*') {
            segm = seg.substring(1);
        }

        // A trailing unescaped '*' adds nothing to the match and is dropped; a trailing '*' after
        // an odd run of '~' is kept as a literal.
        if (segm.charAt(segm.length() - 1) == '*') {
            int temp1 = segm.length();
            if (segm.charAt(temp1 - 2) != '~') {
                segm = segm.substring(0, segm.length() - 1);
            }
            else {
                int index1 = temp1 - 2;
                while (index1 >= 0 && segm.charAt(index1) == '~')
                    index1--;

                if (((temp1 - 2) - index1 - 1) % 2 != 0)
                    segm = segm.substring(0, temp1 - 1);
                // an even number of ~ before a * will just leave the * unmodified
                // so there isn't any change needed.
            }
        }

        boolean edit = false;
        int runningTotal = 0;
        int segLength = 0;
        int k = 0;
        int startIndex = 0;
        int setend = 0;
        int endStar;
        int firstHit = 0;

        // Splits segm at each live '*' and matches the pieces left to right, each starting after
        // the previous piece.
        while (true) {
            endStar = k + 1;
            // An index of 0 or -1 ends the loop; a '*' at index 0 was already removed above.
            if (segm.indexOf("*", endStar) <= 0)
                break;
            k = segm.indexOf("*", endStar);

            int index2 = k - 1;
            if (segm.charAt(index2) == '~') {
                int tilde = index2;
                while (tilde >= 0 && segm.charAt(tilde) == '~')
                    tilde--;
                // a * after an odd number of ~ is literal
                if ((index2 - tilde - 1) % 2 == 0) {
                    edit = true;
                    continue;
                }
            }
            String testString = segm.substring(startIndex, k);

            int result = matchPattern(testString, text, start);
            if (result == -1) {
                setError((short) 7);
                return;
            }
            if (setend == 0) {
                firstHit = result;
            }

            // A piece starting before the end of the previous piece would overlap it and is
            // rejected.
            if (result - runningTotal < segLength) {
                setError((short) 7);
                return;
            }
            int length = testString.length();
            int tildeCount = 0;
            for (int i = 0; i < testString.length(); i++) {
                if (testString.charAt(i) == '~') {
                    int j = i;
                    while (j < testString.length() && testString.charAt(j) == '~')
                        j++;
                    int tildeLength = j - i;
                    // Each run of n tildes shortens the matched text by n / 2 + n % 2, e.g. "~?"
                    // matches one character, not two.
                    tildeCount += tildeLength % 2 + tildeLength / 2;
                    i = j - 1;
                }
            }

            // now move up the starting point
            setend++;
            startIndex = k + 1;
            segLength = length - tildeCount;
            runningTotal = result;
            // The next piece is searched from the first text position after this piece.
            start = result + segLength;
            edit = false;
        }

        if (setend != 0) {
            String lastSeg = segm.substring(endStar);
            // When the last '*'s seen were all escaped, the remaining pattern starts at startIndex
            // rather than after them.
            if (edit) {
                // the last *s were all escaped
                segm = segm.substring(startIndex);
            }
            else {
                segm = lastSeg;
            }
        }
        // write the result of the match
        int result = matchPattern(segm, text, start);
        if (result == -1) {
            setError((short) 7);
            return;
        }
        // With several pieces the reported position is where the first piece matched.
        int found = setend == 0 ? result : firstHit;

        if (result - runningTotal < segLength) {
            setError((short) 7);
            return;
        }

        // A pattern that began with a live '*' always reports position 1.
        if (seg.charAt(0) == '*') {
            setNumber(1);
            return;
        }
        setNumber(found);
    }

    /**
     * returns the last count bytes of text. Single byte characters count as one byte,
     * and double byte characters count as two bytes. A double-width character cut at
     * the start is replaced by a space.
     */
    private void rightB(String text, int count) {
        int textSize = text.length();
        int pos = textSize - 1, chars = 0, curByte = 0;

        // Walks backwards accumulating byte widths until count is reached, dropping a character
        // that would overshoot.
        while (pos >= 0) {
            chars++;
            if (text.charAt(pos) > 127)
                curByte += 2;
            else
                curByte++;

            if (curByte < count) {
                pos--;
                continue;
            }
            if (curByte > count)
                chars--;
            break;
        }

        // Only texts wider than count are cut; a shorter text is returned whole.
        if (byteWidth(text) > count) {
            String temp = text.substring(textSize - chars, textSize);
            // If the cut fell in a double-width character, a leading space fills the missing byte.
            if (byteWidth(temp) < count) {
                setText(" ".concat(temp));
                return;
            }
            setText(temp);
            return;
        }
        setText(text);
    }

    /**
     * set a string as the result of a calculation
     *
     * @param text
     *            is a string result
     */
    private void setText(String text) {
        // Every text result of this class passes through here.
        this.context.pushString(text);
    }

    /**
     * returns the length of the string in bytes. every character less than or equals 127
     * is one byte. everything else equals 2.
     * 
     * @param text
     *            the string to count
     * @return the number of bytes to store the string
     */
    private int byteWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 127)
                width += 2;
            else
                width++;
        }

        return width;
    }

    /**
     * matches actual text with a pattern, ignoring case. <code>?</code> matches any
     * character unless escaped by <code>~</code>.
     * 
     * @param pat
     *            the pattern to look for
     * @param text
     *            the text to search through
     * @param start
     *            the 1 based starting pt for the search
     * @return the position index. if -1, no match was found
     */
    private int matchPattern(String pat, String text, int start) {
        String lowerText;
        String patLow;

        // drop the characters before the start
        text = text.substring(start - 1);

        lowerText = text.toLowerCase();
        // The padding lets a trailing '~' read one more character; it is stripped again after
        // unescaping.
        pat += "a"; // so the escape check never runs off the end

        // Each escaped '?' consumes two pattern characters, so half the length plus one slots
        // holds every mark.
        int markLength = pat.length() / 2 + 1;
        int markings[] = new int[markLength];
        String regex = "";
        int mCount = 0;
        // remove the escapes, remembering where an escaped ? is
        for (int i = 0; i < pat.length(); i++) {
            if (pat.charAt(i) == '~') {
                i++;
                regex = regex.concat(String.valueOf(pat.charAt(i)));
                if (pat.charAt(i) == '?') {
                    // Marks store the 1-based position of the escaped '?' in the unescaped
                    // pattern; a mark of 0 ends the list.
                    markings[mCount] = regex.length();
                    mCount++;
                }
            }
            else
                regex = regex.concat(String.valueOf(pat.charAt(i)));
        }

        pat = regex.substring(0, regex.length() - 1);
        patLow = pat.toLowerCase();

        char temp1, temp2;

        // An empty pattern matches at start itself.
        if (patLow.equals(""))
            return (start);
        else
            if (lowerText.length() < patLow.length())
                return (-1);

        // slide the pattern over the text as needed
        for (int startTrue = 0; startTrue < (lowerText.length() - patLow.length() + 1); startTrue++) {

            // Skips positions where the first pattern character neither matches nor is a '?'.
            if ((patLow.charAt(0) != lowerText.charAt(startTrue))
                    && (patLow.charAt(0) != '?')) {
                continue;
            }
            int hits = 0;
            for (int i = 0; i < patLow.length(); i++) {
                temp1 = patLow.charAt(i);
                temp2 = lowerText.charAt(i + startTrue);

                if (temp1 == temp2) {
                    hits++;
                    continue;
                }

                // An unescaped '?' matches any character; an escaped one cancels its hit unless
                // the text also has '?'.
                if (patLow.charAt(i) == '?') {
                    // an escaped ? only matches itself
                    for (int j = 0; j < markLength; j++) {
                        if (markings[j] != 0) {
                            if (i == markings[j] - 1) {
                                if (lowerText.charAt(i + startTrue) == '?')
                                    break;
                                hits--;
                                break;
                            }
                        }
                        else
                            break;
                    }
                    hits++;
                }
            }

            if (hits == patLow.length()) { // then we have had a complete hit
                // Returns the 1-based position in the original text, adding back the dropped
                // prefix.
                return (startTrue + start);
            }
        }
        // we have failed to return the location
        return (-1);
    }

    /**
     * returns the text of the argument if it is a string, otherwise "".
     * 
     * @param ptgs
     *            a list of Ptgs holding the single argument
     */
    private void textFunction(ArrayList<Token> ptgs) {
        String txt;

        Token tok0 = ptgs.get(0);

        short type = tok0.getCode();
        // An error token is pushed as that error without evaluating it.
        if (CellValueCalc.isErrorCode(type)) {
            setError(type);
            return;
        }
        Object val = resolver.evaluateValue(tok0);

        if (val instanceof FormulaCommonError) {
            FormulaCommonError err = (FormulaCommonError) val;
            short code = (short) err.getErrorType();
            setError(code);
            return;
        }

        // Only string values are passed through; numbers, booleans and other values become "".
        if (val instanceof String) {
            txt = refText(tok0);
        }
        else
            txt = "";

        setText(txt);
        return;
    }

    /**
     * convert the characters of the arg string to either upper-case or lower case.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being 1.
     * @param fn
     *            the originating calling function, 675 for lower case, else upper case.
     */
    private void changeCase(ArrayList<Token> ptgs, short fn) {
        // setup
        Token token0 = ptgs.get(0);
        String text;

        // get the reference values
        text = refText(token0);
        if (text == null)
            return;

        // 675 lowers the case; any other code, including 689, raises it.
        setText((fn == 675) ? text.toLowerCase() : text
                .toUpperCase());
    }

    /**
     * returns a string with all control characters removed from the source string.
     *
     * @param text
     *            a String of characters with possible non-printable control characters.
     * @return the source String with only printable characters
     */
    private String clean(String text) {
        boolean noControl = true;
        int len = text.length();
        char[] chars = null;
        int counter = 0;

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Removes the 7-bit control characters U+0000..U+001F only; Excel's CLEAN keeps 127 and
            // the other Unicode nonprinting characters.
            if (c < 0x20) {
                noControl = false;
            }
            else {
                if (chars == null)
                    chars = new char[len];
                chars[counter++] = c;
            }
        }
        // A text made only of control characters becomes "".
        if (counter == 0)
            return "";
        // Without control characters the original string is returned and the copied array is
        // discarded.
        if (noControl) {
            return text;
        }
        return String.valueOf(chars, 0, counter);
    }

    /**
     * sets the byte position in text where seg is found, ignoring case, starting at the
     * byte position start. <code>?</code> and <code>*</code> are wildcards,
     * <code>~</code> escapes them.
     */
    private void searchB(String seg, String text, int start) {

        // check for errors
        if ((start < 1) || (text.equals(""))) {
            setError((short) 7);
            return;
        }

        // if a start index beyond the string is given, then out of range error
        int dLen = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 127)
                dLen += 2;
            else
                dLen++;
        }

        // The start is a byte position, so it is checked against the byte width, not the character
        // count.
        if (start > dLen) {
            setError((short) 7);
            return;
        }

        // an empty pattern returns the start value
        if (seg.equals("") || seg == "*") {
            setNumber(start);
            return;
        }

        String segm = seg;

        // A lone "~" is searched literally, and the 0-based index found is compared against start.
        if (segm.equals("~")) {
            int index = text.indexOf('~');

            if (index >= start)
                setNumber(index);
            else
                setError((short) 7);

            return;
        }

        // collapse a run of "*" into one
        int index = 0;
        // Repeatedly finds the first '*' followed by another '*' and reduces the run to a single
        // '*'.
        while (((index = segm.indexOf("*", index)) >= 0) && (index < segm.length() - 1)
                && ((segm.charAt(index + 1)) == '*')) {

            int star4 = 0;
            while ((index < segm.length()) && (segm.charAt(index) == '*')) {
                star4++;
                index++;
            }
            segm = segm.substring(0, index - star4) + segm.substring(index - 1, segm.length());
            index = index - star4 + 1;
        }

        // trailing *s are ignored
        int segNoRep = segm.length();
        int textNoRep = text.length();

        // Trailing '*'s are dropped unless escaped by '~'; a pattern reduced to a lone '*' reports
        // start.
        while (segm.endsWith("*")) {
            if (segm.length() > 1) {
                String temp = segm.substring(segm.length() - 2, segm.length() - 1);
                if (temp.equals("~")) {
                    break;
                }
                else {
                    segm = segm.substring(0, segm.length() - 1);
                    segNoRep--;
                }
            }
            else {
                setNumber(start);
                return;
            }
        }

        // a single ? matches at the start
        if (segm.startsWith("?") && segm.length() == 1) {
            setNumber(start);
            return;

        }

        String textMLow = text.toLowerCase();

        String segmMLow = segm.toLowerCase();

        boolean star = false;
        // A leading '*' is removed and remembered in star; any match then reports 1.
        if (segmMLow.startsWith("*")) {
            star = true;
            segmMLow = segmMLow.substring(1, segmMLow.length());
            segNoRep--;
        }

        // find the character count up to the start byte
        int mar = 0;
        int bytesSoFar = 0;
        // Converts the 1-based byte start to a character count mar, stopping on the character that
        // reaches or covers that byte.
        for (int i = 0; i < textMLow.length(); i++) {
            if (textMLow.charAt(i) > 127) {
                bytesSoFar += 2;
                mar++;

                if (bytesSoFar > start)
                    break;
            }
            else {
                mar++;
                bytesSoFar++;

                if (bytesSoFar >= start)
                    break;
            }
        }

        int patEnd = segNoRep;
        // Tries each character position from mar - 1 as a candidate match start.
        for (int i = mar - 1; i <= textNoRep - patEnd; i++) {
            // the byte position reached, counting double bytes before i
            int locate = 1;
            // locate starts at 1 plus one for every double-width character before i, turning
            // character offsets into byte offsets.
            for (int temps = 0; temps < i; temps++) {
                if (textMLow.charAt(temps) > 127)
                    locate++;
            }

            char temp1 = segmMLow.charAt(0); // current pattern char
            int patLength;
            // A double-width first pattern character makes the end test allow one more position.
            if (temp1 > 127) {
                patEnd = segNoRep + 1;
                patLength = 2;
            }
            else {
                patEnd = segNoRep;
                patLength = 1;
            }
            int patIndex = 0;
            boolean init = true;
            int firstLocate = 0;
            int firstIndex = 1;

            searchLoop: for (int textIndex = i; textIndex < textMLow.length(); textIndex++) {
                char temp2 = textMLow.charAt(textIndex);
                if (temp2 > 127) {
                    locate++;
                }

                // After '~' the next pattern character is compared literally.
                if (temp1 == '~') {
                    // the next pattern char is taken literally
                    patIndex++;
                    temp1 = segmMLow.charAt(patIndex);
                }
                else {
                    // An unescaped '?' consumes one text character; a run of them is skipped
                    // together.
                    if ((temp1 == '?') && ((patIndex == 0) || (segmMLow.charAt(patIndex - 1) != '~'))) {
                        if (segmMLow.length() == patIndex + 1) {
                            // the pattern ends with ?
                            for (int o = 0; o < textIndex; o++) {
                                segmMLow.charAt(o);
                            }
                            if (textIndex - segmMLow.length() + 2 + mar >= start)
                                setNumber(textIndex - segmMLow.length() + mar);
                            else
                                setNumber(-1);

                            return;
                        }

                        // skip a run of ?s, one text char each
                        while (true) {
                            patIndex++;
                            temp1 = segmMLow.charAt(patIndex);
                            if (temp1 != '?' || patIndex >= segmMLow.length() - 1)
                                continue searchLoop;
                            textIndex++;
                        }
                    }
                    // An unescaped '*' inside the pattern moves on to the next pattern character;
                    // one at the very end looks for a '*' in the text.
                    if ((temp1 == '*') && ((patIndex == 0) || (segmMLow.charAt(patIndex - 1) != '~'))) {
                        if (segmMLow.length() == ++patIndex) {
                            // the pattern ends with *
                            int starLoc = textMLow.indexOf("*");
                            if (starLoc < 0) {
                                setError((short) 7);
                                return;
                            }
                            int containsDoubleBytes = 0;
                            for (int temps = 0; temps < starLoc; temps++) {
                                if (textMLow.charAt(temps) > 127)
                                    containsDoubleBytes++;
                            }
                            if (mar + starLoc >= start - 1)
                                setNumber(starLoc + 1 + containsDoubleBytes);
                            else
                                setError((short) 7);

                            return;
                        }
                        temp1 = segmMLow.charAt(patIndex);
                    }
                    else
                        if (temp1 == temp2) {
                            // Records where the match begins, adjusting for a double-width first
                            // character.
                            if (init) {
                                // remember where the match begins
                                if (temp2 > 127) {
                                    firstLocate = locate - 1;
                                    firstIndex = textIndex;
                                }
                                else {
                                    firstIndex = textIndex;
                                    firstLocate = locate;
                                }
                                init = false;
                            }
                            // The whole pattern has matched once patIndex reaches its last
                            // character.
                            if (patIndex == (patEnd - patLength)) {
                                // the whole pattern has matched
                                if (star) {
                                    setNumber(1);
                                    return;
                                }
                                boolean realStart = segmMLow.equals("*");
                                if (firstLocate > 0) {
                                    setNumber(realStart ? start + firstLocate : firstIndex + firstLocate);
                                    return;
                                }
                                setNumber(realStart ? start + locate : firstIndex + locate);
                                return;
                            }
                            patIndex++;
                            temp1 = segmMLow.charAt(patIndex);
                        }
                }
            }
        }
        // we have failed to return the location
        setError((short) 7);
        return;
    }

    /**
     * returns a text string formatted according to a specified pattern
     * 
     * @param ptgs
     *            a list of Ptgs holding the value and the pattern
     */
    private void textFormat(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        // An error token is pushed as that error without formatting.
        short type = token0.getCode();
        if (CellValueCalc.isErrorCode(type)) {
            setError(type);
            return;
        }
        Token token1 = ptgs.get(1);
        String val = null;
        String pattern;
        double dVal = 0;

        Object objVal = resolver.evaluateValue(token0);
        boolean textMode = false;

        // Booleans and strings that are not numbers are formatted as text
        if (objVal instanceof Boolean) {
            textMode = true;
        }
        else
            if (objVal instanceof String) {

                SheetView srcPara = context.getSheet();
                // Numeric strings are parsed against the sheet so they format like numbers.
                double value = ValueParser.calcValueIn( ( String ) objVal, srcPara );
                if ( !Double.isNaN( value ) )
                {
                    dVal = value;
                }
                else
                {
                    textMode = true;
                }
            }

        if (textMode) {
            val = toText(objVal);

            // A value that cannot be turned into text is error 7.
            if (val == null) { // test for argument errors
                setError((short) 7);
                return;
            }
        }
        else
            if (!(objVal instanceof String)) {
                dVal = objectNumber(objVal);
                if (Double.isNaN(dVal))
                    return; // need to check for error values here
            }

        pattern = refText(token1);
        if (pattern == null)
            return;
        String newVal;

        if (textMode) {
            newVal = FormatterFactory.formatWithFallback(val, pattern);
        }
        else {
            newVal = FormatterFactory.formatWithPattern(dVal, pattern);
        }

        // A pattern the formatter cannot apply returns null and becomes error 7.
        if (newVal == null)
            setError((short) 7);
        else
            setText(newVal);

        return;
    }

    /**
     * returns the code of the first character in the source string.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce reals when evaluated. this equates
     *            to the expected number of args in this function, being 1.
     */
    private void codeFunction(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        String str;

        // get the reference values
        str = refText(token0);
        if (str == null)
            return;

        // An empty string has no first character and is error 7.
        if (str.length() == 0) {
            setError((short) 7);
            return;
        }

        // get the first char and do the math
        setNumber(CellFormatUtil.encodeToCode(str.charAt(0)));
        return;
    }

    /**
     * Reverses toFullWidth: U+FF01..U+FF5E shift down by 0xFEE0 to ASCII and U+3000 becomes a
     * space; the copy is made only when something changes.
     */
    private String toHalfWidth(String a) {
        int len = a.length();
        StringBuilder result = null;
        char t;

        for (int i = 0; i < len; i++) {
            t = a.charAt(i);
            if ((t > 0xff00) && (t < 0xff5f)) { // char is a full width visible glyph
                t -= 0xFEE0;           // back to the ascii code
                if (result == null)
                    result = new StringBuilder(a);

                result.setCharAt(i, t);
            }
            else
                if (t == 0x3000) { // convert full width space to regular space
                    if (result == null)
                        result = new StringBuilder(a);

                    result.setCharAt(i, (char) 0x20);
                }
        }
        if (result != null)
            return result.toString();
        else
            return a;
    }

    /**
     * repeats the value of the string arg <code>count</code> times and returns
     * the result
     */
    private void repeatFunction(ArrayList<Token> ptgs) {
        String text, repeater;

        Token token0 = ptgs.get(0);
        Token token1 = ptgs.get(1);

        text = refText(token0);

        if (text == null)
            return;

        double count = refNumber(token1);
        if (Double.isNaN(count))
            return;

        // Fractional repeat counts are truncated downward.
        count = Math.floor(count);

        int textSize = text.length();

        // maintain the string size limit
        if ((count < 0) || textSize > maxLength) {
            setError((short) 7);
            return;
        }

        if (count == 0)
            repeater = "";
        else
            if ((textSize * count) > maxLength) {
                setError((short) 7);
                return;
            }
            else {
                // The product is at most maxLength here, so the int capacity cannot overflow.
                StringBuilder sb = new StringBuilder((int) count * textSize);

                for (int i = 0; i < count; i++) {
                    sb.append(text);
                }

                repeater = sb.toString();
            }

        setText(repeater);
    }

    /**
     * construct a new string in the mode of proper()
     */
    private void properFunction(ArrayList<Token> ptgs) {
        // set up
        Token token0 = ptgs.get(0);
        String txt;

        // get the reference values
        txt = refText(token0);
        if (txt == null)
            return;

        setText(proper(txt));
    }

    /**
     * Substitutes new_text for old_text in a text string. Use SUBSTITUTE when you want to
     * replace specific text in a string; use REPLACE when you want to replace any text
     * that occurs in a specific location in a string.
     * 
     * @param ptgs
     *            a list of Ptgs expected to produce strings when evaluated. this equates
     *            to the expected number of args in this function, being either 3 or 4.
     * @see #substitute(String, String, String)
     * @see #substituteNth(String, String, String, long)
     * @see #setText(String)
     */
    private void substituteFunction(ArrayList<Token> ptgs) {
        // setup
        String oldText;
        String text;
        String newText;
        double instance;
        int numArgs = ptgs.size();
        Token token0 = ptgs.get(0);
        Token token1 = ptgs.get(1);
        Token token2 = ptgs.get(2);
        Token token3 = (numArgs == 4) ? ptgs.get(3) : null;

        // get the reference values
        text = refText(token0);
        if (text == null)
            return;

        oldText = refText(token1);
        if (oldText == null)
            return;

        newText = refText(token2);
        if (newText == null)
            return;

        if (numArgs == 4) {
            instance = refNumber(token3);
            if (Double.isNaN(instance))
                return;

            // check the instance number
            if ((instance < 1) || (instance >= 2147483647)) {
                setError((short) 7);
                return;
            }

            // With an instance only that one match is replaced; without it every match is.
            text = substituteNth(text, oldText, newText, ((long) instance));
        }
        else {
            text = substitute(text, oldText, newText);
        }

        setText(text);
    }

    /**
     * implementation of trim() as text.
     */
    private void trimFunction(ArrayList<Token> ptgs) {
        // setup
        String text;
        Token token0 = ptgs.get(0);

        text = refText(token0);
        if (text == null)
            return;

        setText(trim2(text));
    }

    /**
     * formats a number as text with the given number of decimals, optionally without
     * group separators; texts longer than 255 characters are an error.
     */
    private void truncateFunction(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        boolean numDigsPresent = (ptgs.size() > 1);
        Token token1 = (numDigsPresent) ? ptgs.get(1) : null;
        // A third argument selects the grouping flag; its numeric value goes through refValue.
        boolean keepFmt = (ptgs.size() == 3);
        Token token2 = (keepFmt) ? ptgs.get(2) : null;
        double numDigs = 0;
        double result;
        double value;
        double keepFmtVal = 0;
        String text;

        // get the references values
        value = refNumber(token0);
        if (Double.isNaN(value))
            return;

        if (numDigsPresent) {
            numDigs = refNumber(token1);
            if (Double.isNaN(numDigs))
                return;

            if (keepFmt) {
                keepFmtVal = refValue(token2);
                if (Double.isNaN(keepFmtVal))
                    return;

                // any value greater than 127 is an error
                if (numDigs > 127.) {
                    setError((short) 7);
                    return;
                }

                // handle the negative digits round to 0
                if ((numDigs < 0) && (2 * Math.abs(value) < Math.pow((double) 10, Math
                        .floor((-numDigs))))) {
                    setText("0");
                    return;
                }

                // handle normal rounding cases
                result = numDigs > 0 ? Math.floor(numDigs) : Math.ceil(numDigs);
                text = formatDecimalFlag(value, result, keepFmtVal);

            }
            else {
                if (numDigs > 127) {
                    setError((short) 7);
                    return;
                }
                if (numDigs < 0 && (2 * Math.abs(value) < Math.pow((double) 10, Math
                        .floor((-numDigs))))) {
                    setText("0");
                    return;
                }
                // handle normal rounding cases
                result = numDigs > 0 ? Math.floor(numDigs) : Math.ceil(numDigs);
                text = formatDecimal(value, result);
            }
        }
        else { // numdigs not present means two places
            text = formatGrouped(value);
        }

        // Results longer than 255 characters are error 7.
        if (text.length() > 255) {
            setError((short) 7);
            return;
        }

        setText(text);
    }

    /**
     * appends multiple strings into one large one
     */
    private void concatenateFunction(ArrayList<Token> ptgs) {
        // setup
        int numArgs = ptgs.size();
        String text;

        // get the references values
        for (int i = 0; i < numArgs; ++i) {
            text = refText(ptgs.get(i));
            if (text == null)
                return;
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < numArgs; ++i) {
            // Each argument is evaluated a second time here for the append.
            sb.append(refText(ptgs.get(i)));

            int currentSize = sb.length();
            if (currentSize < maxLength)
                continue;

            // Anything beyond maxLength is cut off, keeping the earliest characters, and the
            // remaining arguments are skipped.
            if (currentSize > maxLength) {
                // take the earliest chars
                sb.setLength(maxLength);
            }
            break;
        }

        setText(sb.toString());
    }

    /**
     * forces to a numeric result
     */
    private void valueFunction(ArrayList<Token> ptgs) {
        Token token0 = ptgs.get(0);
        Object val;
        short type = token0.getCode();
        // An error token is pushed as that error without evaluating it.
        if (CellValueCalc.isErrorCode(type)) {
            setError(type);
            return;
        }

        // get the value of the reference
        val = resolver.evaluateValue(token0);

        // Booleans are error 7 rather than 1 or 0.
        if (val instanceof Boolean) {
            // don't support T and F
            setError((short) 7);
            return;
        }

        // Surrounding whitespace is trimmed before numeric conversion.
        if (val instanceof String) {
            val = ((String) val).trim();
        }

        double result = objectNumber(val);
        if (Double.isNaN(result))
            return;

        setNumber(result);
    }

    /**
     * delete non-printable characters
     */
    private void cleanFunction(ArrayList<Token> ptgs) {
        String text;
        Token token0 = ptgs.get(0);

        text = refText(token0);
        if (text == null)
            return;
        setText(clean(text));
    }

    /**
     * takes any double width characters in the string and converts them to single
     * width characters
     */
    private void ascFunction(ArrayList<Token> ptgs) {
        // setup
        String text;
        Token token0 = ptgs.get(0);

        // get the references values
        text = refText(token0);
        if (text == null)
            return;

        if (text.length() > 0)
            text = toHalfWidth(text);
        else
            text = "";

        setText(text);
    }

    /**
     * formats a non-negative number in one of the modes 1 to 3; other values give
     * error 12.
     */
    private void currencyFunction(ArrayList<Token> ptgs) {
        // setup
        Token token0 = ptgs.get(0);
        Token token1 = ptgs.get(1);
        double number;
        double format;

        // get the references values
        number = refNumber(token0);
        if (Double.isNaN(number))
            return; // need to check for error values here

        format = refNumber(token1);
        if (Double.isNaN(format))
            return; // need to check for error values here

        // Negative numbers or modes are error 12.
        if (number < 0 || format < 0) {
            setError((short) 12);
            return;
        }

        // normalize the input numbers
        number = ColorOptions.normalizeValue(number);
        format = ColorOptions.normalizeMode(format);

        // Only modes 1 to 3 are accepted after normalising.
        if (format < 1 || format > 3) {
            setError((short) 12);
            return;
        }

        String result = FormatterFactory.formatDouble(number, (int) format);
        // A null from the formatter becomes error 7.
        if (result == null) {
            setError((short) 7);
            return;
        }
        setText(result);
        return;
    }

    /**
     * dispatches the function with the given code to its implementation. Unknown codes
     * give error 11.
     */
    void callFunction(short currentOperationCode, ArrayList<Token> currentOperands) {
        // Maps each operation code to its implementation; paired codes share one method and pass
        // the code on so it can choose the variant.
        switch (currentOperationCode) {
            case 692:
                formatDollarOrFixed(currentOperands, 0);
                break;

            case 665:
                formatDollarOrFixed(currentOperands, 1);
                break;

            case 679:
                replaceFunction(currentOperands, currentOperationCode);
                break;

            case 680:
                replaceFunction(currentOperands, currentOperationCode);
                break;

            case 675:
            case 689:
                changeCase(currentOperands, currentOperationCode);
                break;

            case 676:
            case 677:
                midFunction(currentOperands, currentOperationCode);
                break;

            case 671:
            case 672:
            case 682:
            case 683:
                leftRightFunction(currentOperands, currentOperationCode);
                break;

            case 661:
                charFunction(currentOperands);
                break;

            case 681:
                repeatFunction(currentOperands);
                break;

            case 678:
                properFunction(currentOperands);
                break;

            case 686:
                substituteFunction(currentOperands);
                break;

            case 688:
                trimFunction(currentOperands);
                break;

            case 669:
                truncateFunction(currentOperands);
                break;

            case 664:
                concatenateFunction(currentOperands);
                break;

            case 690:
                valueFunction(currentOperands);
                break;

            case 694:
                currencyFunction(currentOperands);
                break;

            case 667:
            case 668:
            case 684:
            case 685:
                findFunction(currentOperands, currentOperationCode);
                break;

            case 662:
                cleanFunction(currentOperands);
                break;

            case 673:
            case 674:
                lengthFunction(currentOperands, currentOperationCode);
                break;

            case 660:
                ascFunction(currentOperands);
                break;

            case 666:
                exactMatch(currentOperands);
                break;

            case 663:
                codeFunction(currentOperands);
                break;

            case 670:
                toFullWidthFunction(currentOperands);
                break;

            case 693:
                textFormat(currentOperands);
                break;

            case 687:
                textFunction(currentOperands);
                break;

            // Unknown codes push error 11.
            default:
                setError((short) 11);
                return;
        }
        return;
    }
}
