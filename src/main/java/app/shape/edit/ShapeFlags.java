package app.shape.edit;

/**
 * Shape helpers shared by the drawing, chart and curve code. The direction and length of a
 * chord from (x1, y1) to (x2, y2) place the control points of smoothed curves: a control point
 * lies at x + cos(angle) * length, y + sin(angle) * length.
 */
public class ShapeFlags {

    private ShapeFlags() {
    }

    /**
     * Direction of the chord from (x1, y1) to (x2, y2), in radians from the x axis.
     */
    public static double angleBetween(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    public static double getAngle(double x1, double y1, double x2, double y2) {
        return angleBetween(x1, y1, x2, y2);
    }

    /**
     * Length of the chord from (x1, y1) to (x2, y2).
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        return distance(x1, y1, x2, y2);
    }
}
