/*
 * Shows a number as a whole part plus a fraction. parseFormat prints integers directly and
 * otherwise takes a denominator limit from the pattern. setDenominatorLimit then either searches
 * for the nearest fraction with denominator up to 9, 99 or 999 (approximate, with reducePair for
 * lowest terms) or rounds to a fixed denominator (computeFraction). fillText lines the numerator
 * up in the width given by the '?' signs and replaces text that does not fit with '#'. wholePart,
 * numerator and denominator are state shared by these steps, so parseFormat must run before
 * fillText.
 */
package emo.commonkit.format;

public class FractionFormatter extends AbstractNumberFormat {

    /**
     * Euclid's method finds the greatest common divisor and divides both values by it: (6, 8)
     * gives temp 6, 8, 6 and then 2, so the result is {3, 4}. (0, 5) gives {0, 1}. (0, 0) leaves
     * the divisor at 0, so the division throws ArithmeticException.
     */
    public static int[] reducePair(int n, int m) {
        int[] pair = {n, m};
        int temp;

        for (;;) {
            temp = n;
            n = m;
            if (n == 0) {
                break;
            }
            m = temp % n;
        }
        pair[0] /= temp;
        pair[1] /= temp;
        return pair;
    }

    void setDenominatorLimit(int limit) {
        denominator = limit;
        // Limits of 9, 99 and 999 search all denominators up to the limit. Any other value is used
        // as the exact denominator, without reduction.
        if (limit == 9 || limit == 99 || limit == 999) {
            approximate(value);
        } else {
            computeFraction();
        }

    }

    private void computeFraction() {
        wholePart = value > 0 ? Math.floor(value) : Math.ceil(value);
        // Example with denominator 4: 2.3 gives whole part 2 and numerator round(1.2) = 1. For 2.9
        // the numerator rounds to 4, which equals the denominator, so it carries into a whole part
        // of 3 and a numerator of 0.
        numerator = (int) Math.round(Math.abs(value - wholePart) * denominator);
        if (numerator == denominator) {
            wholePart += value > 0 ? 1 : -1;
            numerator = 0;
        }
    }

    private double wholePart;
    private int numerator;
    private int denominator;

    @Override
    protected void fillText() {
        result = "";
        // The whole part comes first with a trailing space: "0 " when both parts are zero, a lone
        // space when only the fraction exists. A pattern without '?' returns right after this,
        // with output not updated.
        if (wholePart == 0 && numerator == 0) {
            result = result + "0 ";
        } else if ((wholePart == 0) && (numerator != 0)) {
            result = result + ' ';
        } else {
            buffer.setLength(0);
            ShapeHelper.appendFormatted(buffer, wholePart, 0, 0, -1, 0, false);
            result = buffer.toString();
            result = result + ' ';
        }
        int qmStart = format.indexOf('?');
        if (qmStart == -1) {
            return;
        }
        // The '?' signs before '/' give the numerator width: with "??/??" and 3/8 the result is "
        // 3/8 ", a leading space for the zero whole part, one pad before 3 and one after 8.
        int qmEnd = format.indexOf('/');
        String qmStr = format.substring(qmStart, qmEnd);
        int qmCount = qmStr.length();

        if (numerator == 0) {
            // With no fraction, the space is reserved from the first '?' to the end of the pattern
            // so columns stay aligned.
            qmCount = format.length() - format.indexOf('?');
            result = result + repeatChar(' ', qmCount);
        } else if (Integer.toString(numerator).length() == qmCount) {
            result = result + Integer.toString(numerator) + '/' + Integer.toString(denominator);
        } else {
            result = result + repeatChar(' ', qmCount - Integer.toString(numerator).length());
            result = result + Integer.toString(numerator) + '/' + Integer.toString(denominator);
            if (Integer.toString(denominator).length() < qmCount) {
                result = result + repeatChar(' ', qmCount - Integer.toString(denominator).length());
            }
        }

        if (value < 0) {
            result = "-" + result;
        }
        output.setName(result);
        float textWidth = fontMetrics.measureString(result, renderContext, useSubpixel, font.flags);
        // The padded width adds one space glyph to the text width, and overflow is judged on the
        // text width alone.
        float currentWidth = fontMetrics.measureGlyph(' ', renderContext, false, font.flags) + textWidth;
        output.setPaddedWidth(currentWidth);

        if (fitToHeight) {
            int currentHeight = result.length() * fontMetrics.getHeight();
            if (currentHeight > maxHeight && maxHeight != -1) {
                int repeat = maxHeight / fontMetrics.getHeight();
                result = repeatChar('#', repeat);
            }
        } else {
            int largerWidth = (int) (textWidth + 0.5);
            if (largerWidth > maxWidth && width != -1) {
                double n = (double) width / fontMetrics.measureGlyph('#', renderContext, false, font.flags);
                int count = (int) (n < 1 ? (n + 0.8) : n);
                result = repeatChar('#', count);
            }
        }
        output.setLabel(result);
        output.setFontInfo((com.android.a.a.g) null);
    }

    /**
     * The loop counter is the candidate denominator q, and delta2 tracks d * q. The nearest
     * integer to d * q is the candidate numerator, and the candidate closest to its integer wins,
     * with an exact hit stopping the search. Starting at half the limit loses nothing, because
     * every smaller denominator has a multiple in that range, and reducePair shrinks it back.
     * Example: 0.75 with limit 9 tries 5 (3.75), 6, 7 and then 8 (exactly 6), which reduces to
     * 3/4.
     */
    public void approximate(double v) {
        wholePart = v > 0 ? Math.floor(v) : Math.ceil(v);
        double d = Math.abs(v - wholePart);
        double delta = 1;
        int s = 1;
        int n = 0;
        int den = denominator;
        int num = (den + 1) >> 1;
        double delta2 = d * num;
        // search the denominators from half the limit up to the limit for the closest numerator
        for (; num <= den; num++, delta2 = (delta2 + d)) {
            double intPart;
            double fractionPart = delta2 - (intPart = (int) delta2);
            if (fractionPart == 0) {
                n = (int) delta2;
                s = num;
                break;
            }
            if (fractionPart > 0.5) {
                fractionPart = 1 - fractionPart;
                intPart += 1;
            }
            // Strict comparison, so on ties the smaller denominator found first stays.
            if (fractionPart < delta) {
                delta = fractionPart;
                n = (int) intPart;
                s = num;
            }
        }

        if (s == den && delta2 < 1.0 && (int) (delta2 + 1.0e-16) - 1 == 0) {
            n = 0;
        }

        denominator = s;
        numerator = n;

        // A numerator of 0 keeps the whole part. A numerator equal to the denominator carries one
        // unit into it with the sign of v.
        if (n == 0) {
            return;
        }
        if (n == s) {
            wholePart += v > 0 ? 1 : -1;
            numerator = 0;
            return;
        }

        if (n != 0) {
            int[] pair = reducePair(n, denominator);
            numerator = pair[0];
            denominator = pair[1];
        }
    }

    public void approximateWithLimit(double v, int limit) {
        denominator = limit;
        approximate(v);

    }

    @Override
    protected void parseFormat() {
        numerator = 0;

        if ((value - (long) value) == 0) {
            buffer.setLength(0);
            ShapeHelper.appendFormatted(buffer, value, 0, 0, -1, 0, false);
            result = buffer.toString();
            wholePart = value > 0 ? Math.floor(value) : Math.ceil(value);
            numerator = 0;
            return;
        }
        int limit = 9;
        if (format.endsWith("/?")) {
            limit = 9;
        } else if (format.endsWith("/??")) {
            limit = 99;
        } else if (format.endsWith("/???")) {
            limit = 999;
        } else {
            try {
                limit = Integer.parseInt(format.substring(format.indexOf('/') + 1));
            } catch (NumberFormatException ignored) {

            }
        }

        setDenominatorLimit(limit);
    }

    public double getWholePart() {
        return wholePart;
    }

    public int getDenominator() {
        return denominator;
    }

    public int getNumerator() {
        return numerator;
    }

}
