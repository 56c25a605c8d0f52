package emo.data.anim.def;

/**
 * The effects that shapes are animated with in the show: for each entrance, emphasis and exit
 * type its flags, its options (directions) and the timelines its frames are built from, and the
 * motion paths the timelines refer to.
 *
 * A timeline is a run of blocks: a kind, the number of values that follow, then the values.
 * Kind 1 moves the shape, five values per segment: start and end (percent of the effect's
 * time), from and to (percent of the path) and the path index in {@link #pathDefinitions}.
 * Kind 4 scales it, six values per segment: start and end time, then x scale from and to and
 * y scale from and to, in percent. An empty timeline shows the shape at once.
 *
 * The flags say which blocks play: 1 motion, 4 scale. Types that have no entry of their own
 * here show at once (entrance and exit) or stay as they are (emphasis).
 */
public final class EffectTables {

    private static final int MOVE = 0x1;
    private static final int SCALE = 0x4;

    /**
     * Motion paths, as offsets of the shape from its place: three header ints (kind 0 straight
     * line, curve index, reserved), then four groups for start x, start y, end x, end y. A group
     * is a count of ints, then (component, weight) pairs; the weight is in thousandths of the
     * component: 1, 2, 4, 8 are the shape's x, y, width, height and 64, 128, 256, 512 those of
     * the slide.
     */
    public static final int[][] pathDefinitions = {
            // 0: from below the slide
            {0, 0, 0, 0, 4, 512, 1000, 2, -1000, 0, 0},
            // 1: from left of the slide
            {0, 0, 0, 4, 1, -1000, 4, -1000, 0, 0, 0},
            // 2: from right of the slide
            {0, 0, 0, 4, 256, 1000, 1, -1000, 0, 0, 0},
            // 3: from above the slide
            {0, 0, 0, 0, 4, 2, -1000, 8, -1000, 0, 0},
            // 4: from the bottom left
            {0, 0, 0, 4, 1, -1000, 4, -1000, 4, 512, 1000, 2, -1000, 0, 0},
            // 5: from the bottom right
            {0, 0, 0, 4, 256, 1000, 1, -1000, 4, 512, 1000, 2, -1000, 0, 0},
            // 6: from the top left
            {0, 0, 0, 4, 1, -1000, 4, -1000, 4, 2, -1000, 8, -1000, 0, 0},
            // 7: from the top right
            {0, 0, 0, 4, 256, 1000, 1, -1000, 4, 2, -1000, 8, -1000, 0, 0},
            // 8: a short way from below (a tenth of the shape's height)
            {0, 0, 0, 0, 2, 8, 100, 0, 0},
    };

    /** Timelines shared by the three kinds: 0 none, 1 to 9 along paths 0 to 8, 10 grow from nothing, 11 shrink to nothing, 12 pulse, 13 grow by half. */
    private static final int[][] TIMELINES = {
            {},
            {1, 5, 0, 100, 0, 100, 0},
            {1, 5, 0, 100, 0, 100, 1},
            {1, 5, 0, 100, 0, 100, 2},
            {1, 5, 0, 100, 0, 100, 3},
            {1, 5, 0, 100, 0, 100, 4},
            {1, 5, 0, 100, 0, 100, 5},
            {1, 5, 0, 100, 0, 100, 6},
            {1, 5, 0, 100, 0, 100, 7},
            {1, 5, 0, 100, 0, 100, 8},
            {4, 6, 0, 100, 0, 100, 0, 100},
            {4, 6, 0, 100, 100, 0, 100, 0},
            {4, 12, 0, 50, 100, 150, 100, 150, 50, 100, 150, 100, 150, 100},
            {4, 6, 0, 100, 100, 150, 100, 150},
    };

    public static final int[][] entranceTimelines = TIMELINES;
    public static final int[][] exitTimelines = TIMELINES;
    public static final int[][] emphasisTimelines = TIMELINES;

    /** Options of the fly types: one triple (timeline, path, reserved) per direction. */
    private static final int[] FLY_OPTIONS = {
            1, 0, 0, 2, 1, 0, 3, 2, 0, 4, 3, 0, 5, 4, 0, 6, 5, 0, 7, 6, 0, 8, 7, 0,
    };
    private static final int[] NO_OPTIONS = {0, 0, 0};

    /** The number of entrance and of exit types. */
    public static final int TYPE_COUNT = 52;
    /** The number of emphasis types. */
    public static final int EMPHASIS_COUNT = 31;

    /** Two ints per entrance type: its flags, and 0. Type 1 flies in, 2 zooms in, 3 peeks in. */
    public static final int[] entranceFlags = flags(new int[][]{{1, MOVE}, {2, SCALE}, {3, MOVE}});
    /** The option triples of each entrance type. */
    public static final int[][] entranceOptions = options(new int[][]{{1, -1}, {2, 10}, {3, 9}});

    /** Two ints per exit type: its flags, and 0. Type 1 flies out, 2 zooms out, 3 peeks out. */
    public static final int[] exitFlags = flags(new int[][]{{1, MOVE}, {2, SCALE}, {3, MOVE}});
    public static final int[][] exitOptions = options(new int[][]{{1, -1}, {2, 11}, {3, 9}});

    /** Two ints per emphasis type: its flags and its timeline. Type 0 grows, 6 pulses. */
    public static final int[] emphasisTable = emphasis();

    private EffectTables() {
    }

    /** Builds the flags of all types from (type, flags) pairs. */
    private static int[] flags(int[][] entries) {
        int[] table = new int[TYPE_COUNT * 2];
        for (int[] e : entries) {
            table[e[0] * 2] = e[1];
        }
        return table;
    }

    /**
     * Builds the options of all types from (type, timeline) pairs; timeline -1 gives the fly
     * directions. The others have one option.
     */
    private static int[][] options(int[][] entries) {
        int[][] table = new int[TYPE_COUNT][];
        for (int i = 0; i < TYPE_COUNT; i++) {
            table[i] = NO_OPTIONS;
        }
        for (int[] e : entries) {
            table[e[0]] = e[1] < 0 ? FLY_OPTIONS : new int[]{e[1], e[1] >= 1 && e[1] <= 9 ? e[1] - 1 : 0, 0};
        }
        return table;
    }

    private static int[] emphasis() {
        int[] table = new int[EMPHASIS_COUNT * 2];
        table[0] = SCALE;
        table[1] = 13;
        table[6 * 2] = SCALE;
        table[6 * 2 + 1] = 12;
        return table;
    }
}
