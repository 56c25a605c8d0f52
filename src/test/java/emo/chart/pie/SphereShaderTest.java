package emo.chart.pie;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The bubbles and balls of a chart are painted through RadialShader.createContext, whose
 * SphereShader fills each device raster from a table of shaded sphere pixels; a raster must hold
 * the table's pixels in their own rows and columns, and each pixel the light's shade.
 */
public class SphereShaderTest {

    private static final com.android.a.a.g RED = new com.android.a.a.g(200, 40, 40);

    private static SphereShader shader() {
        return new SphereShader(0, 0, 10, 255, RED, new com.android.a.a.d.a());
    }

    private static int pixel(com.android.a.a.e.ah raster, int col, int row) {
        int[] pixels = ((com.android.a.a.e.p) raster.getDataBuffer()).j()[0];
        int stride = ((com.android.a.a.e.an) raster.getSampleModel()).f();
        return pixels[row * stride + col];
    }

    @Test
    public void windowPastTheTableKeepsEveryRowInPlace() {
        com.android.a.a.e.ah whole = shader().getRaster(0, 0, 10, 3);
        // Columns 10 to 12 of this window lie past the 10-pixel table and are not drawn.
        com.android.a.a.e.ah window = shader().getRaster(5, 0, 8, 3);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) {
                assertEquals("row " + row + " col " + col, pixel(whole, col + 5, row), pixel(window, col, row));
            }
        }
    }

    @Test
    public void topOfTheSphereTakesTheShadeOfTheLight() {
        // The top point (0, 0, 1) against the light (20, -10, 20): cos = 20 / 30, and the shade
        // factor is ((cos / 0.7) * 0.3 + 0.5 + cos^10 * 0.5) * 1.1 = 0.87382.
        double cos = 20 / 30.0;
        double f = ((cos / 0.7) * 0.3 + 0.5 + Math.pow(cos, 10) * 0.5) * 1.1;
        int r = (int) (200 * f + 0.5);
        int g = (int) (40 * f + 0.5);
        int expected = 0xFF000000 | r << 16 | g << 8 | g;
        assertEquals(0xFFAF2323, expected);
        assertEquals(expected, pixel(shader().getRaster(0, 0, 10, 1), 5, 0));
    }
}
