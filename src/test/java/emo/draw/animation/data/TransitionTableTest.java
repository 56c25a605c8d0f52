package emo.draw.animation.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The slide show plays a slide transition from this table (AnimaticController): a cover or push
 * must bring the new slide in from the side opposite the direction in its name, and the comb
 * halves must come in from opposite sides.
 */
public class TransitionTableTest {

    private static final int W = 800;
    private static final int H = 600;

    /** Start x, start y, end x, end y of a path, read as AnimaticBuilder.computeSegmentSums does. */
    private static int[] offsets(int[] path) {
        int[] sums = new int[4];
        for (int j = 0, i = 3; i < path.length - 1; j++) {
            for (int n = 0, pairs = path[i++] / 2; n < pairs; n++, i += 2) {
                sums[j] += (path[i] == 4 ? W : path[i] == 8 ? H : 0) * path[i + 1] / 1000;
            }
        }
        return sums;
    }

    private static int[] path(int code) {
        return TransitionTable.paths[TransitionTable.effects[code * 3 + 1]];
    }

    @Test
    public void coversAndPushesComeInAgainstTheirDirection() {
        // UofConstants.transitionEffectNames codes 9 to 16 (cover) and 23 to 26 (push).
        Object[][] named = {{9, "down"}, {10, "left"}, {11, "right"}, {12, "up"}, {13, "left-down"},
                {14, "left-up"}, {15, "right-down"}, {16, "right-up"}, {23, "down"}, {24, "left"},
                {25, "right"}, {26, "up"}};
        for (Object[] n : named) {
            int code = (Integer) n[0];
            String dir = (String) n[1];
            int startX = dir.contains("left") ? W : dir.contains("right") ? -W : 0;
            int startY = dir.contains("down") ? -H : dir.contains("up") ? H : 0;
            assertEquals(TransitionTable.MOVE, TransitionTable.effects[code * 3] & TransitionTable.MOVE);
            assertArrayEquals("code " + code + " " + dir, new int[] {startX, startY, 0, 0}, offsets(path(code)));
        }
    }

    @Test
    public void combHalvesComeFromOppositeSides() {
        // Comb horizontal takes paths 1 and 2, comb vertical paths 3 and 0.
        assertArrayEquals(new int[] {-W, 0, 0, 0}, offsets(TransitionTable.paths[1]));
        assertArrayEquals(new int[] {W, 0, 0, 0}, offsets(TransitionTable.paths[2]));
        assertArrayEquals(new int[] {0, -H, 0, 0}, offsets(TransitionTable.paths[3]));
        assertArrayEquals(new int[] {0, H, 0, 0}, offsets(TransitionTable.paths[0]));
        assertEquals(TransitionTable.COUNT * 3, TransitionTable.effects.length);
    }
}
