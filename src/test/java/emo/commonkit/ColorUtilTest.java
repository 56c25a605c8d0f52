package emo.commonkit;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.android.a.a.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fill colours of shapes and cells go through ColorUtil (FillAttrKit): a fill's transparency
 * percent becomes the colour's alpha, a brightness step darkens or lightens it, and a picture
 * fill is summed up by the average colour of its pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ColorUtilTest {

    @Test
    public void transparencyPercentBecomesTheComplementaryAlpha() {
        g c = new g(0x20, 0x80, 0xF0);
        assertEquals(0xBF2080F0, ColorUtil.withTransparency(c, 25).d()); // (int) (0.75 * 255) = 191
        assertEquals(0x7F2080F0, ColorUtil.withTransparency(c, 50).d());
        assertEquals(0x002080F0, ColorUtil.withTransparency(c, 100).d());
        assertEquals(0xFF2080F0, ColorUtil.withTransparency(c, 0).d());
    }

    @Test
    public void brightnessScalesTowardBlackBelow255AndTowardWhiteAbove() {
        g c = new g(0x20, 0x80, 0xF0);
        // 32 * 100 / 255 = 12, 128 * 100 / 255 = 50, 240 * 100 / 255 = 94
        assertEquals(0xFF0C325E, ColorUtil.adjustBrightness(c, 100).d());
        // 255 - (255 - 32) * 210 / 255 = 72, 255 - 127 * 210 / 255 = 151, 255 - 15 * 210 / 255 = 243
        assertEquals(0xFF4897F3, ColorUtil.adjustBrightness(c, 300).d());
        assertEquals(0xFF2080F0, ColorUtil.adjustBrightness(c, 255).d());
        assertEquals(0xFFFFFFFF, ColorUtil.adjustBrightness(c, 510).d());
    }

    @Test
    public void averageColorIsTheMeanOfThePixels() {
        // Every 3rd pixel is sampled, so 3 by 3 blocks of one colour give the exact mean.
        Bitmap bm = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        int[] blocks = {0xFFC80028, 0xFF643C28, 0xFF007828, 0xFF640028};
        for (int i = 0; i < 4; i++) {
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    bm.setPixel(i % 2 * 3 + x, i / 2 * 3 + y, blocks[i]);
                }
            }
        }
        // (200 + 100 + 0 + 100) / 4 = 100, (0 + 60 + 120 + 0) / 4 = 45, 40
        assertEquals(0xFF642D28, ColorUtil.averageColor(new com.android.a.a.e.e(bm)).d());

        Bitmap white = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        assertEquals(0xFFFFFFFF, ColorUtil.averageColor(new com.android.a.a.e.e(white)).d());
        // every third pixel is sampled, so a 4 x 4 picture has 2 x 2 samples
        Bitmap small = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        small.eraseColor(0xFFFFFFFF);
        assertEquals(0xFFFFFFFF, ColorUtil.averageColor(new com.android.a.a.e.e(small)).d());
    }
}
