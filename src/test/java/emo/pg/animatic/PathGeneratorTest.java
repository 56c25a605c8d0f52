package emo.pg.animatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.a.a.ae;
import com.android.a.a.d.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The random-bars slide transitions reveal the new slide through the clip paths PathGenerator
 * builds (AnimaticBuilder): the bars must tile the slide exactly once, and the growing frames must
 * each hold the one before and end with the whole slide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class PathGeneratorTest {

    private static final ae BOUNDS = new ae(10, 20, 100, 80);

    /** How many of the paths hold the point. */
    private static int cover(i[] paths, double x, double y) {
        int n = 0;
        for (i p : paths) {
            if (p != null && p.contains(x, y)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void barsTileTheBoundsOnceInBothDirections() {
        for (int mode : new int[] {10, 5}) {
            PathGenerator generator = new PathGenerator(BOUNDS.c, BOUNDS.d);
            // Mode 10: 80 * 3 / 4 = 60 bars, 15 per path, each 80 / 60 high; mode 5: 100 * 3 / 5 =
            // 60 bars, 15 per path, each 100 / 60 wide.
            i[] paths = generator.buildPaths(mode, 4, BOUNDS);
            assertEquals(4, paths.length);
            for (double y = 20.3; y < 100; y += 0.7) {
                for (double x = 10.3; x < 110; x += 1.9) {
                    assertEquals("mode " + mode + " at " + x + "," + y, 1, cover(paths, x, y));
                }
            }
            assertEquals(0, cover(paths, 5, 50) + cover(paths, 115, 50) + cover(paths, 50, 15) + cover(paths, 50, 105));
        }
    }

    @Test
    public void overlapFramesGrowAndTheLastCoversAll() {
        // 10 frames from 100 * 3 / 5 = 60 columns: 6 new columns a frame.
        i[] frames = new PathGenerator(100, 80).buildPathsWithOverlap(5, 10, BOUNDS);
        int previous = 0;
        for (int f = 0; f < frames.length; f++) {
            int inside = 0;
            for (double x = 10.5; x < 110; x += 1) {
                if (frames[f].contains(x, 60)) {
                    inside++;
                    if (f + 1 < frames.length) {
                        assertTrue("frame " + (f + 1) + " lost x " + x, frames[f + 1].contains(x, 60));
                    }
                }
            }
            assertTrue("frame " + f, inside > previous);
            previous = inside;
        }
        assertEquals(100, previous);
        assertFalse(frames[0].contains(5, 60));
    }

    @Test
    public void moreFramesThanBarsRepeatEarlierFrames() {
        // 8 * 3 / 4 = 6 rows for 12 frames: frame k shows the rows of frame k / 2 of the six, so
        // k / 2 + 1 rows, until the last, which is the whole bounds.
        i[] frames = new PathGenerator(8, 8).buildPathsWithOverlap(10, 12, new ae(0, 0, 8, 8));
        for (int f = 0; f < 12; f++) {
            int rows = 0;
            for (int r = 0; r < 6; r++) {
                if (frames[f].contains(4, (r + 0.5) * 8 / 6)) {
                    rows++;
                }
            }
            assertEquals("frame " + f, f < 11 ? f / 2 + 1 : 6, rows);
        }
    }
}
