package emo.commonkit.image.effect;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import com.android.a.a.e.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The picture effects of the picture format panel (ImageKit: saturation, colour temperature,
 * recolour, blur) and the two-colour recolour of picture fills (FillAttrKit) run these filters
 * over the picture's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class EffectFiltersTest {

    private static final int[] PIXELS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808080};

    private static int[] run(AbstractBufferedImageOp filter) {
        e src = new e(3, 2, e.TYPE_INT_ARGB);
        src.setRGB(0, 0, 3, 2, PIXELS, 0, 3);
        e dst = filter instanceof PointFilter ? ((PointFilter) filter).filter(src, null)
                : ((RecolorFilter) filter).filter(src, null);
        return dst.getRGB(0, 0, 3, 2, new int[6], 0, 3);
    }

    @Test
    public void saturationZeroGivesTheBt601Grey() {
        // 0.299 * 255 = 76.2, 0.587 * 255 = 149.7, 0.114 * 255 = 29.1
        assertArrayEquals(new int[] {0xFF4C4C4C, 0xFF969696, 0xFF1D1D1D, 0xFFFFFFFF, 0xFF000000, 0xFF808080},
                run(new SaturationFilter(0f)));
    }

    @Test
    public void temperatureScalesByTheBlackBodyColourAgainst6500K() {
        assertArrayEquals(PIXELS, run(new TemperatureFilter(6500)));
        // 3000 K: green 99.4708 ln 30 - 161.1196 = 177.2, blue 138.5177 ln 20 - 305.0448 = 109.9;
        // 6500 K: green 254.1, blue 250.0. So 255 becomes 178 and 112, 128 becomes 89 and 56.
        assertArrayEquals(new int[] {0xFFFF0000, 0xFF00B200, 0xFF000070, 0xFFFFB270, 0xFF000000, 0xFF805938},
                run(new TemperatureFilter(3000)));
    }

    @Test
    public void recolorModesGoThroughTheWindowsHlsConversion() {
        // Mode 0: red tinted to (255, 195, 195), then HLS (0, 255, 225) with saturation times 4
        // overflowing to lightness 224, back to (255, 193, 193); scaled by luminance.
        RecolorFilter tint = new RecolorFilter();
        tint.setMode(0);
        tint.setColor(255, 0, 0);
        int[] out = run(tint);
        assertArrayEquals(new int[] {0xFF362929, 0xFFFFC1C1, 0xFF000000}, new int[] {out[0], out[3], out[4]});
        // Mode 1: orange shaded to (178, 89, 0), HLS (21, 255, 89), lightness to 79, back to
        // (158, 79, 0) for black, up to white.
        RecolorFilter shade = new RecolorFilter();
        shade.setMode(1);
        shade.setColor(255, 128, 0);
        out = run(shade);
        assertArrayEquals(new int[] {0xFFFFFFFF, 0xFF9E4F00}, new int[] {out[3], out[4]});
    }

    @Test
    public void twoColourRecolorMapsEachChannelBetweenTheColours() {
        RecolorFilter filter = new RecolorFilter();
        filter.setColor(0x10, 0x20, 0x30);
        filter.setColor2(0xF0E0D0);
        assertArrayEquals(new int[] {0xFFF02030, 0xFF10E030, 0xFF1020D0, 0xFFF0E0D0, 0xFF102030, 0xFF808080},
                run(filter));
    }

    @Test
    public void gaussianBlurWeighsTheNeighbours121() {
        Bitmap bm = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF000000);
        bm.setPixel(1, 1, 0xFFFFFFFF);
        Bitmap blurred = new GaussianBlurFilter(bm).imageProcess().getDstBitmap();
        int[] out = new int[9];
        blurred.getPixels(out, 0, 3, 0, 0, 3, 3);
        // Centre 255 * 4 / 16 = 64; edge 255 * 2 / 12 = 43; corner 255 / 9 = 28 (weights inside
        // the picture only).
        int c = 0xFF1C1C1C, m = 0xFF2B2B2B;
        assertArrayEquals(new int[] {c, m, c, m, 0xFF404040, m, c, m, c}, out);
    }
}
