package emo.elbow;

import java.util.ArrayList;

/**
 * Evaluates the formulas and paths of a shape: numbers in adjustment and coordinate lists, the
 * references that guide formulas and path points use ("#n" an adjustment value, "@n" the result
 * of guide n, and the named shape values), and the path text ("m0,0l21600,0 ... x e") that
 * becomes the shape's segments. Path coordinates stay in the shape's coordinate space
 * (frameWidth by frameHeight); evaluateParts maps them onto a box.
 */
public class FormulaEvaluator {

    private static FormulaEvaluator shared;

    /** Bezier handle length of a quarter ellipse, as a fraction of its radius. */
    private static final double QUARTER = 0.5522847498307936;

    /** buffer handed out by allocate */
    private float[] buffer = new float[8];

    public static FormulaEvaluator instance() {
        if (shared == null) {
            shared = new FormulaEvaluator();
        }
        return shared;
    }

    /**
     * A buffer of at least count values, shared between calls: the caller uses it before the next
     * allocate.
     */
    public float[] allocate(int count) {
        if (buffer.length < count) {
            buffer = new float[Math.max(count, buffer.length * 2)];
        }
        return buffer;
    }

    /**
     * The whole number in text from start up to end (end -1 for the end of the text), blanks
     * skipped; an empty range gives 0 and a fraction is rounded.
     */
    public static int parseInt(String text, int start, int end) {
        if (text == null) {
            return 0;
        }
        if (end < 0 || end > text.length()) {
            end = text.length();
        }
        if (start < 0) {
            start = 0;
        }
        if (start >= end) {
            return 0;
        }
        String number = text.substring(start, end).trim();
        if (number.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return (int) Math.round(Double.parseDouble(number));
        }
    }

    /**
     * The number that an item holds from start on, with or without brackets around it, as in
     * "lighten(153)" read from 7.
     */
    public static int parseAt(String item, int start, int end) {
        if (end < 0 || end > item.length()) {
            end = item.length();
        }
        int open = item.indexOf('(', start);
        if (open >= 0 && open < end) {
            start = open + 1;
            int close = item.indexOf(')', start);
            if (close >= 0 && close < end) {
                end = close;
            }
        }
        return parseInt(item, start, end);
    }

    /** The value of a reference in the x (first) or y coordinate of a pair. */
    public static double resolveValue(ShapeObject shape, String text, boolean first) {
        return resolveValue(shape, text, false, first ? 1 : 2);
    }

    /**
     * The value of one formula argument or path coordinate: a number, "#n" (adjustment value n),
     * "@n" (result of guide n) or a named value of the shape (width, height, xcenter, ycenter,
     * pixelWidth, pixelHeight, emuWidth, emuHeight, emuWidth2, emuHeight2, hasStroke, hasFill,
     * lineDrawn, pixelLineWidth). With scaled set the value is taken from the coordinate space to
     * the shape's size along axis (1 x, 2 y; 0 leaves it as it is).
     */
    public static double resolveValue(ShapeObject shape, String text, boolean scaled, int axis) {
        double value = rawValue(shape, text == null ? "" : text.trim());
        if (scaled && shape != null) {
            if (axis == 1 && shape.frameWidth != 0) {
                value = value * shape.width / shape.frameWidth;
            } else if (axis == 2 && shape.frameHeight != 0) {
                value = value * shape.height / shape.frameHeight;
            }
        }
        return value;
    }

    private static double rawValue(ShapeObject shape, String text) {
        if (text.length() == 0) {
            return 0.0;
        }
        char c = text.charAt(0);
        if (c == '#') {
            int index = parseInt(text, 1, -1);
            int[] adjust = shape == null ? null : shape.adjustValues;
            return adjust != null && index >= 0 && index < adjust.length ? adjust[index] : 0.0;
        }
        if (c == '@') {
            int index = parseInt(text, 1, -1);
            double[] results = shape == null ? null : shape.angles;
            return results != null && index >= 0 && index < results.length ? results[index] : 0.0;
        }
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }
        if (shape == null) {
            return 0.0;
        }
        String name = text.toLowerCase();
        if (name.equals("width")) {
            return shape.frameWidth;
        } else if (name.equals("height")) {
            return shape.frameHeight;
        } else if (name.equals("xcenter")) {
            return shape.frameWidth / 2.0;
        } else if (name.equals("ycenter")) {
            return shape.frameHeight / 2.0;
        } else if (name.equals("pixelwidth")) {
            return shape.width;
        } else if (name.equals("pixelheight")) {
            return shape.height;
        } else if (name.equals("emuwidth")) {
            return shape.width * 9525.0;
        } else if (name.equals("emuheight")) {
            return shape.height * 9525.0;
        } else if (name.equals("emuwidth2")) {
            return shape.width * 9525.0 / 2.0;
        } else if (name.equals("emuheight2")) {
            return shape.height * 9525.0 / 2.0;
        } else if (name.equals("hasstroke") || name.equals("linedrawn")) {
            return shape.stroked ? 1.0 : 0.0;
        } else if (name.equals("hasfill")) {
            return shape.filled ? 1.0 : 0.0;
        } else if (name.equals("pixellinewidth")) {
            return 1.0;
        }
        return 0.0;
    }

    /**
     * Builds the segments of a path text in the shape's coordinate space, one segment for each
     * part that "e" ends; "nf" and "ns" clear the fill and the stroke of the part they stand in.
     * The previous segments are not reused.
     */
    public ShapeSegment[] buildSegments(ShapeObject shape, String path, ShapeSegment[] previous) {
        ArrayList<ShapeSegment> segments = new ArrayList<ShapeSegment>();
        if (path == null || path.length() == 0) {
            return new ShapeSegment[0];
        }
        ArrayList<String> tokens = tokenize(path);
        ShapeSegment segment = new ShapeSegment();
        com.android.a.a.d.i line = new com.android.a.a.d.i();
        boolean empty = true;
        double x = 0.0;
        double y = 0.0;
        double startX = 0.0;
        double startY = 0.0;
        int pos = 0;
        int count = tokens.size();
        while (pos < count) {
            String command = tokens.get(pos++);
            int first = pos;
            while (pos < count && !isCommand(tokens.get(pos))) {
                pos++;
            }
            double[] v = new double[pos - first];
            for (int k = 0; k < v.length; k++) {
                v[k] = resolveValue(shape, tokens.get(first + k), false, (k & 1) == 0 ? 1 : 2);
            }
            if (command.equals("m") || command.equals("t")) {
                boolean relative = command.equals("t");
                for (int k = 0; k + 1 < v.length || (k == 0 && v.length < 2); k += 2) {
                    double px = k < v.length ? v[k] : 0.0;
                    double py = k + 1 < v.length ? v[k + 1] : 0.0;
                    x = relative ? x + px : px;
                    y = relative ? y + py : py;
                    if (k == 0) {
                        line.moveTo(x, y);
                        startX = x;
                        startY = y;
                    } else {
                        line.lineTo(x, y);
                    }
                    empty = false;
                    if (v.length < 2) {
                        break;
                    }
                }
            } else if (command.equals("l") || command.equals("r")) {
                boolean relative = command.equals("r");
                for (int k = 0; k + 1 < v.length; k += 2) {
                    x = relative ? x + v[k] : v[k];
                    y = relative ? y + v[k + 1] : v[k + 1];
                    if (empty) {
                        line.moveTo(x, y);
                        startX = x;
                        startY = y;
                        empty = false;
                    } else {
                        line.lineTo(x, y);
                    }
                }
            } else if (command.equals("c") || command.equals("v")) {
                boolean relative = command.equals("v");
                for (int k = 0; k + 5 < v.length; k += 6) {
                    double ox = relative ? x : 0.0;
                    double oy = relative ? y : 0.0;
                    if (empty) {
                        line.moveTo(x, y);
                        empty = false;
                    }
                    line.curveTo(ox + v[k], oy + v[k + 1], ox + v[k + 2], oy + v[k + 3], ox + v[k + 4], oy + v[k + 5]);
                    x = ox + v[k + 4];
                    y = oy + v[k + 5];
                }
            } else if (command.equals("qx") || command.equals("qy")) {
                // Quarter ellipses, alternating the direction they start in: qx leaves along x.
                boolean alongX = command.equals("qx");
                for (int k = 0; k + 1 < v.length; k += 2) {
                    if (empty) {
                        line.moveTo(x, y);
                        empty = false;
                    }
                    double ex = v[k];
                    double ey = v[k + 1];
                    double cornerX = alongX ? ex : x;
                    double cornerY = alongX ? y : ey;
                    line.curveTo(x + (cornerX - x) * QUARTER, y + (cornerY - y) * QUARTER,
                            ex + (cornerX - ex) * QUARTER, ey + (cornerY - ey) * QUARTER, ex, ey);
                    x = ex;
                    y = ey;
                    alongX = !alongX;
                }
            } else if (command.equals("ar") || command.equals("at") || command.equals("wa") || command.equals("wr")) {
                // Arcs of the ellipse in the box (left, top, right, bottom), from the ray through
                // the start point to the ray through the end point; "wa" and "wr" run clockwise,
                // "at" and "ar" counter-clockwise; "ar" and "wr" begin a new figure at the start.
                boolean clockwise = command.charAt(0) == 'w';
                boolean move = command.equals("ar") || command.equals("wr");
                for (int k = 0; k + 7 < v.length; k += 8) {
                    double cx = (v[k] + v[k + 2]) / 2.0;
                    double cy = (v[k + 1] + v[k + 3]) / 2.0;
                    double rx = Math.abs(v[k + 2] - v[k]) / 2.0;
                    double ry = Math.abs(v[k + 3] - v[k + 1]) / 2.0;
                    double a1 = angleOf(v[k + 4] - cx, v[k + 5] - cy, rx, ry);
                    double a2 = angleOf(v[k + 6] - cx, v[k + 7] - cy, rx, ry);
                    double sweep = a2 - a1;
                    if (clockwise) {
                        if (sweep <= 0.0) {
                            sweep += 2.0 * Math.PI;
                        }
                    } else if (sweep >= 0.0) {
                        sweep -= 2.0 * Math.PI;
                    }
                    double sx = cx + rx * Math.cos(a1);
                    double sy = cy + ry * Math.sin(a1);
                    if (move || empty) {
                        line.moveTo(sx, sy);
                        startX = sx;
                        startY = sy;
                        empty = false;
                    } else {
                        line.lineTo(sx, sy);
                    }
                    double[] end = arc(line, cx, cy, rx, ry, a1, sweep);
                    x = end[0];
                    y = end[1];
                }
            } else if (command.equals("ae") || command.equals("al")) {
                // Arcs given by center, radii, start angle and sweep, in 1/65536 degree, the sweep
                // positive clockwise; "al" begins a new figure.
                for (int k = 0; k + 5 < v.length; k += 6) {
                    double a1 = Math.toRadians(v[k + 4] / 65536.0);
                    double sweep = Math.toRadians(v[k + 5] / 65536.0);
                    double sx = v[k] + v[k + 2] * Math.cos(a1);
                    double sy = v[k + 1] + v[k + 3] * Math.sin(a1);
                    if (command.equals("al") || empty) {
                        line.moveTo(sx, sy);
                        startX = sx;
                        startY = sy;
                        empty = false;
                    } else {
                        line.lineTo(sx, sy);
                    }
                    double[] end = arc(line, v[k], v[k + 1], v[k + 2], v[k + 3], a1, sweep);
                    x = end[0];
                    y = end[1];
                }
            } else if (command.equals("x")) {
                if (!empty) {
                    line.closePath();
                    x = startX;
                    y = startY;
                }
            } else if (command.equals("nf")) {
                segment.filled = false;
            } else if (command.equals("ns")) {
                segment.stroked = false;
            } else if (command.equals("e")) {
                if (!empty) {
                    segment.matrix = line;
                    segments.add(segment);
                }
                segment = new ShapeSegment();
                line = new com.android.a.a.d.i();
                empty = true;
            }
        }
        if (!empty) {
            segment.matrix = line;
            segments.add(segment);
        }
        return segments.toArray(new ShapeSegment[segments.size()]);
    }

    /**
     * Builds the segments of a path text and maps them from the shape's coordinate space onto the
     * box at (left, top) of the given size.
     */
    public ShapeSegment[] evaluateParts(ShapeObject shape, String path, float left, float top, float width, float height,
            ShapeSegment[] previous) {
        ShapeSegment[] parts = buildSegments(shape, path, previous);
        float sx = shape.frameWidth == 0 ? 1.0F : width / shape.frameWidth;
        float sy = shape.frameHeight == 0 ? 1.0F : height / shape.frameHeight;
        com.android.a.a.d.a map = new com.android.a.a.d.a();
        map.translate(left, top);
        map.scale(sx, sy);
        for (ShapeSegment part : parts) {
            part.matrix.transform(map);
        }
        return parts;
    }

    /** The angle of a point seen from the center of an ellipse with the given radii. */
    private static double angleOf(double dx, double dy, double rx, double ry) {
        return Math.atan2(ry == 0.0 ? dy : dy / ry, rx == 0.0 ? dx : dx / rx);
    }

    /** Appends an elliptic arc as cubic curves of at most 90 degrees; returns its end point. */
    public static double[] arc(com.android.a.a.d.i line, double cx, double cy, double rx, double ry, double start,
            double sweep) {
        int pieces = Math.max(1, (int) Math.ceil(Math.abs(sweep) / (Math.PI / 2.0) - 1e-9));
        double step = sweep / pieces;
        double handle = 4.0 / 3.0 * Math.tan(step / 4.0);
        double a = start;
        double px = cx + rx * Math.cos(a);
        double py = cy + ry * Math.sin(a);
        for (int n = 0; n < pieces; n++) {
            double b = a + step;
            double qx = cx + rx * Math.cos(b);
            double qy = cy + ry * Math.sin(b);
            line.curveTo(px - handle * rx * Math.sin(a), py + handle * ry * Math.cos(a),
                    qx + handle * rx * Math.sin(b), qy - handle * ry * Math.cos(b), qx, qy);
            a = b;
            px = qx;
            py = qy;
        }
        return new double[] { px, py };
    }

    private static final String[] TWO_LETTER = { "nf", "ns", "ae", "al", "at", "ar", "wa", "wr", "qx", "qy", "qb" };

    private static boolean isCommand(String token) {
        return token.length() > 0 && Character.isLetter(token.charAt(0));
    }

    /**
     * Splits a path text into commands and arguments; an empty place between two commas is an
     * argument of 0, and letters run together ("xe") are split into known commands.
     */
    private static ArrayList<String> tokenize(String path) {
        ArrayList<String> tokens = new ArrayList<String>();
        int length = path.length();
        int i = 0;
        boolean afterComma = false;
        while (i < length) {
            char c = path.charAt(i);
            if (c == ',') {
                if (afterComma || tokens.isEmpty() || isCommand(tokens.get(tokens.size() - 1))) {
                    tokens.add("0");
                }
                afterComma = true;
                i++;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isLetter(c)) {
                if (afterComma) {
                    tokens.add("0");
                }
                afterComma = false;
                String two = i + 1 < length ? path.substring(i, i + 2).toLowerCase() : "";
                boolean known = false;
                for (String command : TWO_LETTER) {
                    if (command.equals(two)) {
                        known = true;
                        break;
                    }
                }
                if (known) {
                    tokens.add(two);
                    i += 2;
                } else {
                    tokens.add(String.valueOf(Character.toLowerCase(c)));
                    i++;
                }
            } else {
                int start = i;
                i++;
                while (i < length) {
                    char d = path.charAt(i);
                    if (Character.isDigit(d) || d == '.') {
                        i++;
                    } else {
                        break;
                    }
                }
                tokens.add(path.substring(start, i));
                afterComma = false;
            }
        }
        return tokens;
    }
}
