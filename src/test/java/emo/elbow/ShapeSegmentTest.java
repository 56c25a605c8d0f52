package emo.elbow;

import static org.junit.Assert.assertEquals;

import com.android.a.a.g;

import org.junit.Test;

/**
 * Preset shapes fill some of their paths with a lighter or darker shade of the shape's colour
 * (VML path fill "lighten(153)" or "darken(204)", parsed by ShapeStyle.parseColorModes); the shade
 * must follow the VML rule: darken scales each channel by value / 255, lighten scales its
 * distance from white.
 */
public class ShapeSegmentTest {

    private static g shade(int mode, g color) {
        ShapeSegment segment = new ShapeSegment();
        segment.colorMode = mode;
        return segment.createPaint(color);
    }

    private static final g COLOR = new g(100, 50, 0, 200);

    private static void assertShade(int mode, int r, int gr, int b) {
        g c = shade(mode, COLOR);
        assertEquals("mode " + mode, r << 16 | gr << 8 | b, c.getRGB() & 0xFFFFFF);
        assertEquals(200, c.getAlpha());
    }

    @Test
    public void lightenScalesTheDistanceFromWhite() {
        // lighten(153): 255 - (255 - c) * 153 / 255; lighten(204): 255 - (255 - c) * 204 / 255
        assertShade(1, 162, 132, 102);
        assertShade(2, 131, 91, 51);
        assertEquals(COLOR, shade(0, COLOR));
    }

    @Test
    public void darkenScalesEachChannel() {
        // darken(153): c * 153 / 255; darken(204): c * 204 / 255
        assertShade(3, 60, 30, 0);
        assertShade(4, 80, 40, 0);
    }
}
