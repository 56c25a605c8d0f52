package emo.render.stroke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.a.a.e_2;

import org.junit.Test;

/**
 * Shape outlines are stroked with the dash patterns StrokeFactory builds (ShapeObject): the
 * dashes must keep the proportions of the DrawingML preset dashes (ECMA-376 ST_PresetLineDashVal)
 * scaled by the line width.
 */
public class StrokeFactoryTest {

    @Test
    public void dashesFollowThePresetProportionsTimesTheWidth() {
        float w = 2.5F;
        // square dot = sysDot 1 1, dash 4 3, dash dot 4 3 1 3, long dash 8 3, long dash dot
        // 8 3 1 3, long dash dot dot 8 3 1 3 1 3.
        float[][] units = {null, null, {1, 1}, {4, 3}, {4, 3, 1, 3}, {8, 3}, {8, 3, 1, 3}, {8, 3, 1, 3, 1, 3}};
        assertNull(StrokeFactory.createStroke(0, w).getDashArray());
        for (int style = 2; style < units.length; style++) {
            float[] expected = new float[units[style].length];
            for (int k = 0; k < expected.length; k++) {
                expected[k] = units[style][k] * w;
            }
            assertArrayEquals("style " + style, expected, StrokeFactory.createStroke(style, w).getDashArray(), 1e-4F);
        }
    }

    @Test
    public void roundDotsKeepTheirRoundCapsOneWidthApart() {
        float w = 2.5F;
        // A near-empty dash with round caps is a dot one width long, one width apart, even when
        // the line asks for flat caps.
        e_2 dots = StrokeFactory.createStroke(1, w, 0, 0);
        assertEquals(e_2.CAP_ROUND, dots.getEndCap());
        assertEquals(2 * w, dots.getDashArray()[0] + dots.getDashArray()[1], 0.02F);
    }
}
