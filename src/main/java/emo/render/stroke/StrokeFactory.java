package emo.render.stroke;

import com.android.a.a.e_2;

/**
 * Builds the stroke of a shape outline from its dash style and width. Dash styles: 0 solid,
 * 1 round dot, 2 square dot, 3 dash, 4 dash dot, 5 long dash, 6 long dash dot, 7 long dash dot
 * dot; the dashes scale with the line width. Joins: 0 miter, 1 round, 2 bevel; caps: 0 flat,
 * 1 round, 2 square.
 */
public final class StrokeFactory {

    private StrokeFactory() {
    }

    public static e_2 createStroke(int dashStyle, float width) {
        return createStroke(dashStyle, width, 0);
    }

    public static e_2 createStroke(int dashStyle, float width, int joinStyle) {
        return createStroke(dashStyle, width, joinStyle, 0);
    }

    /**
     * The stroke of a line with its join and cap (0 flat, 1 round, 2 square); round dots keep
     * their round cap.
     */
    public static e_2 createStroke(int dashStyle, float width, int joinStyle, int capStyle) {
        float w = Math.max(width, 0.1F);
        float[] dash = getDashes(dashStyle, w);
        int join = joinStyle == 1 ? e_2.JOIN_ROUND : joinStyle == 2 ? e_2.JOIN_BEVEL : e_2.JOIN_MITER;
        // choice: dots are 0.01 long, so style 1 keeps the round cap whatever cap is stored
        int cap = dashStyle == 1 || capStyle == 1 ? e_2.CAP_ROUND : capStyle == 2 ? e_2.CAP_SQUARE : e_2.CAP_BUTT;
        if (dash == null) {
            return new e_2(w, cap, join, 10.0F);
        }
        return new e_2(w, cap, join, 10.0F, dash, 0.0F);
    }

    /** The dash pattern of a dash style for a line of width w; null for a solid line. */
    public static float[] getDashes(int dashStyle, float w) {
        switch (dashStyle) {
        case 1:
            return new float[] {0.01F, 2 * w};
        case 2:
            return new float[] {w, w};
        case 3:
            return new float[] {4 * w, 3 * w};
        case 4:
            return new float[] {4 * w, 3 * w, w, 3 * w};
        case 5:
            return new float[] {8 * w, 3 * w};
        case 6:
            return new float[] {8 * w, 3 * w, w, 3 * w};
        case 7:
            return new float[] {8 * w, 3 * w, w, 3 * w, w, 3 * w};
        default:
            return null;
        }
    }
}
