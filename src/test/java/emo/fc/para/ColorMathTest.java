package emo.fc.para;

import static org.junit.Assert.assertEquals;

import com.android.a.a.g;

import java.util.Random;

import org.junit.Test;

/**
 * Theme colour transforms (DrawingML shade, sat, lum) and gradient lightness steps go through
 * ColorMath's HSL on a 0..255 scale and its linear-light shade, so the results must match the
 * standard HSL model and the ECMA-376 shade rule.
 */
public class ColorMathTest {

    private static void assertRgb(int r, int gr, int b, g c) {
        assertEquals(r, c.c());
        assertEquals(gr, c.e());
        assertEquals(b, c.f());
    }

    @Test
    public void hslOnA255ScaleGivesThePrimaries() {
        assertRgb(255, 0, 0, ColorMath.hslToRgb(0, 255, 127.5f));
        assertRgb(0, 255, 0, ColorMath.hslToRgb(85, 255, 127.5f));
        assertRgb(0, 0, 255, ColorMath.hslToRgb(170, 255, 127.5f));
        assertRgb(128, 128, 128, ColorMath.hslToRgb(40, 0, 128));
        float[] hsl = ColorMath.rgbToHsl(new g(0, 0, 255));
        assertEquals(170f, hsl[0], 0.01f);
        assertEquals(255f, hsl[1], 0.01f);
        assertEquals(127.5f, hsl[2], 0.01f);
    }

    @Test
    public void rgbToHslAndBackKeepsTheColour() {
        Random r = new Random(9);
        for (int i = 0; i < 3000; i++) {
            g c = new g(r.nextInt(256), r.nextInt(256), r.nextInt(256));
            float[] hsl = ColorMath.rgbToHsl(c);
            g back = ColorMath.hslToRgb(hsl[0], hsl[1], hsl[2]);
            assertEquals(c.c(), back.c(), 1);
            assertEquals(c.e(), back.e(), 1);
            assertEquals(c.f(), back.f(), 1);
        }
    }

    @Test
    public void shadeScalesEachChannelInLinearLight() {
        // 50% shade of full red: (1.0^2.2222 * 0.5)^0.45 * 255 = 186.7, alpha kept
        g shaded = ColorMath.shade(new g(255, 128, 0, 200), 0.5f);
        assertRgb(187, (int) (Math.pow(Math.pow(128 / 255.0, 1 / 0.45) * 0.5, 0.45) * 255 + 0.5), 0, shaded);
        assertEquals(200, shaded.g());
    }
}
