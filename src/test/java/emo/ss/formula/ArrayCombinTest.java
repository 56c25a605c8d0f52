package emo.ss.formula;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The sheet functions ROUND, ROUNDUP and TRUNC (and the rounding in FIXED and DOLLAR) give their
 * results through these rules; the expected values are the worked examples of the spreadsheet
 * function reference.
 */
public class ArrayCombinTest {

    @Test
    public void roundGoesHalfAwayFromZeroOnTheWrittenDecimals() {
        assertEquals(2.2, ArrayCombin.round(2.15, 1), 0.0);
        assertEquals(2.1, ArrayCombin.round(2.149, 1), 0.0);
        assertEquals(-1.48, ArrayCombin.round(-1.475, 2), 0.0);
        assertEquals(-3.0, ArrayCombin.round(-2.5, 0), 0.0);
        // 2.675 is stored just below the half, but rounds as it is written
        assertEquals(2.68, ArrayCombin.round(2.675, 2), 0.0);
        // negative digits round left of the decimal point
        assertEquals(20.0, ArrayCombin.round(21.5, -1), 0.0);
        assertEquals(1000.0, ArrayCombin.round(626.3, -3), 0.0);
        assertEquals(-100.0, ArrayCombin.round(-50.55, -2), 0.0);
    }

    @Test
    public void roundUpGoesAwayFromZeroAndTruncateTowardZero() {
        assertEquals(4.0, ArrayCombin.roundUp(3.2, 0), 0.0);
        assertEquals(3.142, ArrayCombin.roundUp(3.14159, 3), 0.0);
        assertEquals(-3.2, ArrayCombin.roundUp(-3.14159, 1), 0.0);
        assertEquals(31500.0, ArrayCombin.roundUp(31415.92654, -2), 0.0);

        assertEquals(8.0, ArrayCombin.truncate(8.9, 0), 0.0);
        assertEquals(-8.0, ArrayCombin.truncate(-8.9, 0), 0.0);
        // the digit count itself is cut toward zero: 1.9 digits keeps one
        assertEquals(3.1, ArrayCombin.truncate(3.14159, 1.9), 0.0);
    }
}
