package emo.commonkit.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A sheet cell shows its number through these rules: the ';' sections of its format code, the
 * digits each code asks for (0.00, #,##0, 0%, 0.00E+00, General's 15 significant digits), and the
 * number read back from text typed into the cell.
 */
public class CellNumberFormatTest {

    private static String number(double value, int style, int decimals, int group, int minInt) {
        StringBuffer buffer = new StringBuffer();
        NumberFormatter2.appendNumber(buffer, value, style, decimals, group, minInt, true);
        return buffer.toString();
    }

    /** Sections are positive;negative;zero;text (ECMA-376 §18.8.31), at most four. */
    @Test
    public void formatCodeSplitsIntoSections() {
        FormatSections sections = new FormatSections();
        sections.setRawFormat("#,##0.00;(#,##0.00);\"zero\";@");
        assertFalse(FormatSections.invalid);
        assertEquals("#,##0.00", sections.getPositiveSection());
        assertEquals("(#,##0.00)", sections.getNegativeSection());
        assertEquals("\"zero\"", sections.getZeroSection());

        // One section serves all numbers, negatives with a leading minus.
        sections.setRawFormat("0.00");
        assertTrue(sections.isPositiveOnly());
        assertEquals("-0.00", sections.getNegativeSection());
        assertEquals("0.00", sections.getZeroSection());

        sections.setRawFormat("0;0;0;@;0");
        assertTrue(FormatSections.invalid);
    }

    /** Digit placeholders, grouping, percent and scientific codes, checked by hand arithmetic. */
    @Test
    public void numberCodesWriteTheDigitsTheyAskFor() {
        assertEquals("3.14", number(3.14159, 0, 2, 0, 0));          // 0.00
        assertEquals("0.13", number(0.125, 0, 2, 0, 0));            // 0.00, exact half rounds up
        assertEquals("1,234,568", number(1234567.5, 0, 0, 3, 0));   // #,##0
        assertEquals("-1,234.5", "-" + number(-1234.5, 0, 1, 3, 0)); // caller writes the sign
        assertEquals("007", number(7, 0, 0, 0, 3));                 // 000
        assertEquals("25.6%", number(0.256, 1, 1, 0, 0));           // 0.0%
        assertEquals("1.23E+04", number(12345, 2, 2, 0, 0));        // 0.00E+00
        assertEquals("9.88E-04", number(0.00098765, 2, 2, 0, 0));
        assertEquals("1.00E+01", number(9.999, 2, 2, 0, 0));        // mantissa carries to 10
        assertEquals("1.000E+100", number(1e100, 2, 3, 0, 0));
    }

    /** General keeps 15 significant digits, so 0.1 + 0.2 shows as 0.3. */
    @Test
    public void generalShowsFifteenSignificantDigits() {
        int info = ShapeHelper.splitDecimal(0.00123);
        assertEquals(3, info >> 16);
        assertEquals(-3, (short) info);
        info = NumberFormatter2.getDigitInfo(123.45);
        assertEquals(5, info >> 16);
        assertEquals(2, (short) info);

        StringBuffer digits = new StringBuffer();
        ShapeHelper.appendFormatted(digits, 0.1 + 0.2, false);
        assertEquals("0.3", digits.toString());
        digits.setLength(0);
        ShapeHelper.appendFormatted(digits, 0.125, true);
        assertEquals("12.5", digits.toString());
        digits.setLength(0);
        ShapeHelper.appendMantissa(digits, 1234.5);
        assertEquals("12345", digits.toString());
        digits.setLength(0);
        ShapeHelper.appendFormatted(digits, 123456, 2, 2, -1, 0, false);
        assertEquals("1.23E+05", digits.toString());
        digits.setLength(0);
        ShapeHelper.appendFormatted(digits, 7, 3, 0, -1, 2, false); // hh
        assertEquals("07", digits.toString());

        assertEquals("0.3", NumberFormatter2.format(0.1 + 0.2));
        assertEquals("-1230", NumberFormatter2.format(-1234.5678, 3));
        assertEquals(0.0, NumberFormatter2.subtract(0.3, 0.1 + 0.2), 0.0);
    }

    /** Typed text becomes a number only within the sheet's range (largest 9.99999999999999E+307). */
    @Test
    public void typedTextParsesToNumber() {
        assertEquals(1.5, NumberParser.parseNumber("1.5"), 0.0);
        assertEquals(-250.0, NumberParser.parseNumber("-2.5e+2"), 0.0);
        assertEquals(9.99999999999999E307, NumberParser.parseNumber("9.99999999999999E+307"), 0.0);
        assertTrue(Double.isNaN(NumberParser.parseNumber("1E308")));
        assertTrue(Double.isNaN(NumberParser.parseNumber("12abc")));
    }

    /** The kind of a format code (ECMA-376 §18.8.31): text '@', date y/d/m, time h/s, digits. */
    @Test
    public void formatCodeKinds() {
        assertEquals(0, FormatTypeDetector.detectFormatType("General"));
        assertEquals(1, FormatTypeDetector.detectFormatType("#,##0.00"));
        assertEquals(4, FormatTypeDetector.detectFormatType("dd/mm/yyyy"));
        assertEquals(5, FormatTypeDetector.detectFormatType("[Red]hh:mm")); // the colour is no "d"
        assertEquals(5, FormatTypeDetector.detectFormatType("hh:mm"));
        assertEquals(5, FormatTypeDetector.detectFormatType("mm:ss.00"));
        assertEquals(6, FormatTypeDetector.detectFormatType("0.00%"));
        assertEquals(8, FormatTypeDetector.detectFormatType("0.00E+00"));
        assertEquals(9, FormatTypeDetector.detectFormatType("@"));
    }
}
