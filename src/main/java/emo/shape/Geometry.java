/*
 * Static plane-geometry helpers for vector angles, angles adjusted for an ellipse's axis ratio,
 * and summed path measures, plus Line and Circle types whose intersectLine solves the circle
 * equation against the line's coefficients.
 */
package emo.shape;

import com.android.a.a.ac;
import com.android.a.a.d.m;

public final class Geometry {
    static ac helper = new ac();

    /**
     * Returns radians; for x other than 0 the result lies in [0, 2π). For example, (-1, -1) gives
     * π/4 + π = 5π/4 and (1, -1) gives -π/4 + 2π.
     */
    public static double angleOf(double x, double y) {
        double result;
        // This branch avoids dividing by 0; a y of 0 or below gives -π/2.
        if (x == 0) {
            result = y > 0 ? Math.PI / 2 : -Math.PI / 2;
        } else {
            result = Math.atan(y / x);
            if (x < 0) {
                result += Math.PI;
            }
            if (result < 0) {
                result += 2 * Math.PI;
            }
        }
        return result;
    }

    /**
     * Takes and returns degrees: the angle is reduced to [0, 360), its tangent is scaled by a/b,
     * and atan's result is shifted by π in the second and third quadrants, so with a = b an input
     * of 225 returns -135.
     */
    public static double ellipseAngle(double a, double b, double angle) {
        // Java's % keeps the dividend's sign, so -90 % 360 is -90, which the next step makes 270.
        double rem = angle % 360;
        if (angle < 0d) {
            rem += 360d;
        }
        angle = Math.toRadians(rem);
        double angle1 = Math.atan((a / b) * Math.tan(angle));
        if (angle > Math.PI / 2 && angle <= Math.PI) {
            angle1 += Math.PI;
        } else if (angle > Math.PI && angle <= 3 * Math.PI / 2) {
            angle1 -= Math.PI;
        }
        return Math.toDegrees(angle1);
    }

    public static double angleBetween(double x1, double y1, double x2, double y2) {
        return angleOf(x2 - x1, y2 - y1);
    }

    /**
     * start and end are radians, converted to degrees for the constructed object; ac.b is summed
     * over each type-1 segment, starting from the last point reached.
     */
    public static double arcLength(double a, double b, double start, double end) {
        double len = 0;
        m iter = new com.android.a.a.d.b.a(0, 0, a, b, Math.toDegrees(start), Math.toDegrees(end), 0).getPathIterator(null, 0);
        double[] coords = new double[6];
        double ox = 0;
        double oy = 0;
        while (!iter.isDone()) {
            switch (iter.currentSegment(coords)) {
                // move to
                case 0:
                    ox = coords[0];
                    oy = coords[1];
                    break;
                // line to
                case 1:
                    len += ac.b(ox, oy, coords[0], coords[1]);
                    ox = coords[0];
                    oy = coords[1];
                    break;
                default:
            }
            iter.next();
        }
        return len;
    }

    public static class Line {
        public double coefA = 1;
        public double coefB;
        public double coefC;

        public Line() {
        }

        /**
         * coefA·x + coefB·y + coefC vanishes at both points; differences under 0.01 snap to an
         * exact 0, which yForX and intersectLine test.
         */
        public Line(double x1, double y1, double x2, double y2) {
            coefA = y2 - y1;
            coefB = x1 - x2;
            if (Math.abs(coefA) < 0.01) {
                coefA = 0;
                y2 = y1;
            }
            if (Math.abs(x2 - x1) < 0.01) {
                coefB = 0;
                x2 = x1;
            }
            coefC = x2 * y1 - x1 * y2;
        }

        /**
         * Solves coefA·y + coefB·x + coefC = 0 for y; returns null when coefA is 0.
         */
        public double[] yForX(double x) {
            if (coefA == 0) {
                return null;
            }
            return new double[]{-(coefB * x + coefC) / coefA};
        }
    }

    public static class Circle {
        public double centerX;
        public double centerY;
        /**
         * With these defaults the circle is a unit circle centered at the origin.
         */
        public double radius = 1;

        /**
         * Returns the upper y first, and null when x lies outside centerX ± radius.
         */
        public double[] yValuesAt(double x) {
            if (x > centerX + radius || x < centerX - radius) {
                return null;
            }
            double dy = Math.sqrt(radius * radius - Math.pow(x - centerX, 2));
            return new double[]{centerY + dy, centerY - dy};
        }

        public double[] intersectLine(Line line) {
            // Returns null when the center lies farther than radius from the line, measured with
            // the same coefficient pairing as yForX.
            if (Math.abs(line.coefA * centerY + line.coefB * centerX + line.coefC) / Math.sqrt(line.coefA * line.coefA + line.coefB * line.coefB) > radius) {
                return null;
            }
            // get intersection by substituting the line equation into the circle equation
            if (line.coefA != 0) {
                // For example, a unit circle at the origin with Line (1, 0, 0) gives a = 1, b = 0,
                // c = -1 and d = 4, so the points are x = ±1 with y = 0.
                double a = Math.pow(line.coefB / line.coefA, 2) + 1;
                double b = 2 * (line.coefB / line.coefA * (centerY + line.coefC / line.coefA) - centerX);
                double c = Math.pow(centerY + line.coefC / line.coefA, 2) + centerX * centerX - radius * radius;
                double d = b * b - 4 * a * c;
                if (d >= 0) {
                    double[] x;
                    // The result alternates y, x for each point: one pair on tangency, two
                    // otherwise; the y slots are filled by the loop below.
                    if (d == 0) {
                        x = new double[]{0, -b / (2 * a)};
                    } else {
                        x = new double[]{0, (-b + Math.sqrt(d)) / (2 * a), 0, (-b - Math.sqrt(d)) / (2 * a)};
                    }
                    int mx = x.length - 1;
                    for (int i = 0; i < mx; i += 2) {
                        double[] y = line.yForX(x[i + 1]);
                        if (y != null) {
                            x[i] = y[0];
                        }
                    }
                    return x;
                }
            } else if (line.coefB != 0) {
                double x = -line.coefC / line.coefB;
                double[] y = yValuesAt(x);
                return new double[]{y[0], x, y[1], x};
            }
            return null;
        }
    }
}
