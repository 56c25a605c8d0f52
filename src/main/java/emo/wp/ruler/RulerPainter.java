package emo.wp.ruler;

/**
 * Painting helpers of the word ruler: pixel rounding of item places and the snapping of a
 * dragged marker to the ruler's grid.
 */
public final class RulerPainter {

    private RulerPainter() {
    }

    /** The pixel column of a place on the ruler (rounded to the nearest pixel). */
    public static int roundToInt(float x) {
        return Math.round(x);
    }

    /**
     * offset (pixels from the place the grid starts at) moved to the nearest grid line, the grid
     * being spacing units apart at zoom; offset itself when there is no grid.
     */
    public static float snapToGrid(float spacing, float zoom, float offset) {
        float step = spacing * zoom;
        if (!(step > 0.0f)) {
            return offset;
        }
        return Math.round(offset / step) * step;
    }
}
