package emo.graphics.helper;

/**
 * The outline band of a shape: the area that a line of a given width paints along the shape's
 * border, as the text-box hit tests use it to tell a click on the border from one inside.
 */
public final class OutlineUtil {

    private OutlineUtil() {
    }

    /** The area a line of lineWidth covers along the outline of shape (half on each side). */
    // choice: the width is taken as given, in the units of the shape (the callers pass the line width of the shape at scale 1).
    public static com.android.a.a.ag createOutline(com.android.a.a.ag shape, float lineWidth) {
        return new com.android.a.a.e_2(lineWidth).createStrokedShape(shape);
    }
}
