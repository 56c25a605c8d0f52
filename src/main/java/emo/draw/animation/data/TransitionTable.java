package emo.draw.animation.data;

/**
 * The slide transitions of the show: for each transition code what it does (move, spin, zoom,
 * clip, fade), the path the incoming slide moves along and the clip shapes it is revealed by.
 */
public final class TransitionTable {

    /** The incoming slide moves along a path. */
    public static final int MOVE = 0x1;
    /** The incoming slide turns (two full turns over the transition). */
    public static final int SPIN = 0x2;
    /** The incoming slide grows from nothing to full size. */
    public static final int ZOOM = 0x4;
    /** The incoming slide is revealed through clip shapes. */
    public static final int CLIP = 0x10;
    /** The incoming slide fades in. */
    public static final int FADE = 0x100;

    /**
     * Movement paths. Each starts with three header ints (kind 0 = straight line, curve index,
     * reserved), then four groups giving the start x, start y, end x and end y of the slide's
     * offset: a count of ints, then (component, weight) pairs where component 4 is the slide
     * width and 8 its height, and the weight is in thousandths. An empty group (count 0) is 0.
     */
    public static final int[][] paths = {
            // 0: from its place down off the slide
            {0, 0, 0, 0, 0, 0, 2, 8, 1000},
            // 1: in from the left
            {0, 0, 0, 2, 4, -1000, 0, 0, 0},
            // 2: from its place right off the slide
            {0, 0, 0, 0, 0, 2, 4, 1000, 0},
            // 3: in from the top
            {0, 0, 0, 0, 2, 8, -1000, 0, 0},
            // 4: in from the right
            {0, 0, 0, 2, 4, 1000, 0, 0, 0},
            // 5: in from the bottom
            {0, 0, 0, 0, 2, 8, 1000, 0, 0},
            // 6: from its place left off the slide
            {0, 0, 0, 0, 0, 2, 4, -1000, 0},
            // 7: from its place up off the slide
            {0, 0, 0, 0, 0, 0, 2, 8, -1000},
            // 8: in from the bottom right
            {0, 0, 0, 2, 4, 1000, 2, 8, 1000, 0, 0},
            // 9: in from the top left
            {0, 0, 0, 2, 4, -1000, 2, 8, -1000, 0, 0},
            // 10: in from the top right
            {0, 0, 0, 2, 4, 1000, 2, 8, -1000, 0, 0},
            // 11: in from the bottom left
            {0, 0, 0, 2, 4, -1000, 2, 8, 1000, 0, 0},
    };

    private static final int[][] BASIC = {
            {0, 0, 0},            // 0 cut
            {MOVE, 4, 0},         // 1 cover left
            {MOVE, 1, 0},         // 2 cover right
            {MOVE, 5, 0},         // 3 cover up
            {MOVE, 3, 0},         // 4 cover down
            {MOVE, 8, 0},         // 5 cover up-left
            {MOVE, 9, 0},         // 6 cover down-right
            {MOVE, 1, 0},         // 7 push right
            {MOVE, 3, 0},         // 8 push down
            {CLIP, 0, 2},         // 9 wipe down
            {CLIP, 0, 3},         // 10 wipe right
            {CLIP, 0, 4},         // 11 wipe left
            {CLIP, 0, 5},         // 12 wipe up
            {FADE, 0, 0},         // 13 fade
            {ZOOM, 0, 0},         // 14 zoom in
            {SPIN | ZOOM, 0, 0},  // 15 spin in
            {MOVE, 10, 0},        // 16 cover down-left
            {0, 0, 0},            // 17 cut
            {0, 0, 0},            // 18 cut through black
            {MOVE, 11, 0},        // 19 cover up-right
            {CLIP, 0, 28},        // 20 circle
            {FADE, 0, 0},         // 21 fade through black
            {CLIP, 0, 29},        // 22 diamond
    };

    /** The number of transition codes. */
    public static final int COUNT = 60;

    /**
     * Three ints per transition code: the flags, the index of the path in {@link #paths}, and the
     * clip kind (2 wipe down, 3 wipe right, 4 wipe left, 5 wipe up, 28 circle, 29 diamond).
     * Codes 7 and 8 are pushes whose two paths the show picks itself; 17 and 0 cut, 18 cuts
     * through black and 21 fades through black. Codes from 23 on take the kinds of codes 1 to 16
     * in turn; code 58 asks for a random one.
     */
    public static final int[] effects = build();

    private TransitionTable() {
    }

    private static int[] build() {
        int[] table = new int[COUNT * 3];
        for (int code = 0; code < COUNT; code++) {
            int[] row = code < BASIC.length ? BASIC[code] : BASIC[1 + (code - BASIC.length) % 16];
            System.arraycopy(row, 0, table, code * 3, 3);
        }
        return table;
    }
}
