package emo.commonkit;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;

/**
 * The zoom ratios, measurements and find-and-replace values that the word processor and the
 * presentation views show are rounded to two decimals with NumberUtil.roundToDecimals.
 */
public class NumberUtilTest {

    @Test
    public void roundsHalfAwayFromZeroLikeBigDecimal() {
        // Values in thousandths, so every third decimal of 5 is a tie for the half-up rule.
        for (int k = -20000; k <= 20000; k += 7) {
            double x = k / 1000.0;
            double expected = new BigDecimal(Double.toString(x)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            assertEquals("round " + x, expected, NumberUtil.roundToDecimals(x, 2.0), 0.0);
        }
        assertEquals(1.01, NumberUtil.roundToDecimals(1.005, 2.0), 0.0);
        assertEquals(2.68, NumberUtil.roundToDecimals(2.675, 2.0), 0.0);
        assertEquals(-1200.0, NumberUtil.roundToDecimals(-1234.5678, -2.0), 0.0);
        // A digit count within float noise of an integer counts as that integer.
        assertEquals(0.13, NumberUtil.roundToDecimals(0.125, 1.9999999), 0.0);
    }

    @Test
    public void digitCountsBeyondTheExponentRangeScaleBack() {
        // The power of ten is split into 1e308 and the rest; undoing it must give the same
        // magnitude as the input.
        assertEquals(2e-310, NumberUtil.roundToDecimals(1.7e-310, 310.0), 1e-322);
        assertEquals(1e-310, NumberUtil.roundToDecimals(1.2e-310, 310.0), 1e-322);
        assertEquals(1e308, NumberUtil.roundToDecimals(6e307, -308.0), 1e293);
        assertEquals(0.0, NumberUtil.roundToDecimals(4e307, -308.0), 0.0);
        assertEquals(0.0, NumberUtil.roundToDecimals(1e308, -309.0), 0.0);
        assertEquals(1.234e-300, NumberUtil.roundToDecimals(1.234e-300, 320.0), 1e-310);
    }
}
