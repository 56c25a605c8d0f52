package emo.gradient;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.a.a.ae;
import com.android.a.a.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Gradient fills of shapes are drawn with the Android shader GradientShaderKey.create builds from
 * an ExtendedGradientSpec (ShapePaints): a linear fill at an angle must run from the corner it
 * starts at to the opposite one, and a stop's brightness setting replaces the HSL lightness.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class GradientShaderKeyTest {

    @Test
    public void angledLinearFillRunsAlongItsDirectionFromEachStartCorner() {
        int w = 200;
        int h = 100;
        for (int angle : new int[] {30, 120, 210, 300}) {
            ExtendedGradientSpec spec = new ExtendedGradientSpec(0, new ae(0, 0, w, h), new float[] {0, 1},
                    new g[] {new g(0, 0, 0), new g(255, 255, 255)}, null, angle, 0);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(GradientShaderKey.create(spec));
            new Canvas(bitmap).drawRect(0, 0, w, h, paint);
            // The fill starts at the corner lying against the direction (cos, sin), y down, and
            // its value is the projection on that direction over the box's extent along it.
            double cos = Math.cos(Math.toRadians(angle));
            double sin = Math.sin(Math.toRadians(angle));
            double startX = cos < 0 ? w : 0;
            double startY = sin < 0 ? h : 0;
            double extent = Math.abs(w * cos) + Math.abs(h * sin);
            for (int y = 5; y < h; y += 30) {
                for (int x = 5; x < w; x += 40) {
                    double t = ((x + 0.5 - startX) * cos + (y + 0.5 - startY) * sin) / extent;
                    assertEquals("angle " + angle + " at " + x + "," + y, 255 * t,
                            Color.red(bitmap.getPixel(x, y)), 4);
                }
            }
        }
    }

    @Test
    public void brightnessReplacesTheLightnessAndKeepsAlpha() {
        // Red is hue 0, saturation 1; brightness 50 asks for lightness 0.75: q = 1, p = 0.5.
        assertEquals(0x80FF8080, GradientShaderKey.adjustLightness(0x80FF0000, 50));
        // -100 is lightness 0 and 100 lightness 1 whatever the colour.
        assertEquals(0xFF000000, GradientShaderKey.adjustLightness(0xFF3366CC, -100));
        assertEquals(0xFFFFFFFF, GradientShaderKey.adjustLightness(0xFF3366CC, 100));
        assertEquals(0xFF3366CC, GradientShaderKey.adjustLightness(0xFF3366CC, 0));
    }
}
