package emo.graphics.extra.path;

import emo.elbow.FormulaEvaluator;
import emo.elbow.ShapeObject;

/**
 * Builds the outlines of the two preset shapes that ShapeObject.getRenderShape does not draw from
 * a path text: type 712, the DrawingML preset "frame", and type 738, the preset "circularArrow".
 * The geometry is that of ECMA-376 Part 1, presetShapeDefinitions (guides, then path), and the
 * outline lies in the shape's bound coordinates (left, top, right, bottom), as the other elbow
 * outlines do (updateGeometry moves them with the bounds).
 */
public final class SpecialPathBuilder {

    /** A full turn in 60000ths of a degree, the DrawingML angle unit. */
    private static final double FULL_TURN = 21600000.0;

    /** Half a turn (cd2) in 60000ths of a degree. */
    private static final double HALF_TURN = 10800000.0;

    private SpecialPathBuilder() {
    }

    /**
     * The outline of a frame (type 712): the bounds' rectangle and, turned the other way so that
     * the non-zero rule leaves it open, the inner rectangle inset by the frame's thickness.
     */
    public static com.android.a.a.d.i buildPrimaryPath(ShapeObject shape) {
        float left = Math.min(shape.getLeft(), shape.getRight());
        float top = Math.min(shape.getTop(), shape.getBottom());
        float right = Math.max(shape.getLeft(), shape.getRight());
        float bottom = Math.max(shape.getTop(), shape.getBottom());
        double ss = Math.min(right - left, bottom - top);

        // adj1 in 100000ths of the shorter side. The shape keeps it on the 21600 scale, as
        // ShapeParser.computeAdjustments converts it for type 712 (value / 21600 * 100000); the
        // preset's avLst default 12500 stands when the shape holds no value.
        int[] adjust = shape.getAdjustments();
        double adj1 = adjust != null && adjust.length > 0 ? adjust[0] * 100000.0 / 21600.0 : 12500.0;
        double a1 = pin(0.0, adj1, 50000.0);
        float x1 = (float) (ss * a1 / 100000.0);

        com.android.a.a.d.i path = new com.android.a.a.d.i(com.android.a.a.d.m.WIND_NON_ZERO);
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.closePath();
        path.moveTo(left + x1, top + x1);
        path.lineTo(left + x1, bottom - x1);
        path.lineTo(right - x1, bottom - x1);
        path.lineTo(right - x1, top + x1);
        path.closePath();
        return path;
    }

    /**
     * The outline of a circular arrow (type 738): the band between two concentric ellipse arcs
     * with the arrow head at the end angle. The tree keeps no conversion of this type's adjust
     * values (ShapeParser.computeAdjustments has no case for it, so ShapeWriter writes the preset
     * with no avLst), so the preset's avLst defaults give the geometry, the same one the export
     * writes. A flipped shape (right left of left, or bottom above top) is mirrored.
     */
    public static com.android.a.a.d.i buildSecondaryPath(ShapeObject shape) {
        float left = shape.getLeft();
        float top = shape.getTop();
        double w = Math.abs(shape.getRight() - left);
        double h = Math.abs(shape.getBottom() - top);
        com.android.a.a.d.i path = new com.android.a.a.d.i(com.android.a.a.d.m.WIND_NON_ZERO);
        if (w <= 0.0 || h <= 0.0) {
            // A collapsed shape has no band to draw.
            return path;
        }

        // avLst defaults of circularArrow: thickness, head angle, end angle, start angle, head
        // size.
        double adj1 = 12500.0;
        double adj2 = 1142319.0;
        double adj3 = 20457681.0;
        double adj4 = 10800000.0;
        double adj5 = 12500.0;

        double ss = Math.min(w, h);
        double hc = w / 2.0;
        double vc = h / 2.0;
        double a5 = pin(0.0, adj5, 25000.0);
        double maxAdj1 = a5 * 2.0;
        double a1 = pin(0.0, adj1, maxAdj1);
        double enAng = pin(1.0, adj3, 21599999.0);
        double stAng = pin(0.0, adj4, 21599999.0);
        double th = ss * a1 / 100000.0;
        double thh = ss * a5 / 100000.0;
        double th2 = th / 2.0;
        // Outer (1), inner (2) and middle (3) ellipse radii.
        double rw1 = w / 2.0 + th2 - thh;
        double rh1 = h / 2.0 + th2 - thh;
        double rw2 = rw1 - th;
        double rh2 = rh1 - th;
        double rw3 = rw2 + th2;
        double rh3 = rh2 + th2;

        // H: the middle of the band at the end angle.
        double wtH = rw3 * Math.sin(toRadians(enAng));
        double htH = rh3 * Math.cos(toRadians(enAng));
        double dxH = cat2(rw3, htH, wtH);
        double dyH = sat2(rh3, htH, wtH);
        double xH = hc + dxH;
        double yH = vc + dyH;

        // The largest angle the head may span.
        double rI = Math.min(rw2, rh2);
        double u1 = dxH * dxH;
        double u2 = dyH * dyH;
        double u3 = rI * rI;
        double u4 = u1 - u3;
        double u5 = u2 - u3;
        double u6 = u4 * u5 / u1;
        double u7 = u6 / u2;
        double u8 = 1.0 - u7;
        double u9 = Math.sqrt(u8);
        double u10 = u4 / dxH;
        double u11 = u10 / dyH;
        double u12 = (1.0 + u9) / u11;
        double u13 = at2(1.0, u12);
        double u15 = u13 > 0.0 ? u13 : u13 + FULL_TURN;
        double u16 = u15 - enAng;
        double u18 = u16 > 0.0 ? u16 : u16 + FULL_TURN;
        double u19 = u18 - HALF_TURN;
        double u21 = u19 > 0.0 ? u18 - FULL_TURN : u18;
        double maxAng = Math.abs(u21);
        double aAng = pin(0.0, adj2, maxAng);
        double ptAng = enAng + aAng;

        // A: the head's point; E: the start of the outer arc.
        double wtA = rw3 * Math.sin(toRadians(ptAng));
        double htA = rh3 * Math.cos(toRadians(ptAng));
        double xA = hc + cat2(rw3, htA, wtA);
        double yA = vc + sat2(rh3, htA, wtA);
        double wtE = rw1 * Math.sin(toRadians(stAng));
        double htE = rh1 * Math.cos(toRadians(stAng));
        double xE = hc + cat2(rw1, htE, wtE);
        double yE = vc + sat2(rh1, htE, wtE);

        // G and B: the head's outer and inner barb corners.
        double dxG = thh * Math.cos(toRadians(ptAng));
        double dyG = thh * Math.sin(toRadians(ptAng));
        double xG = xH + dxG;
        double yG = yH + dyG;
        double xB = xH - dxG;
        double yB = yH - dyG;
        double sx1 = xB - hc;
        double sy1 = yB - vc;
        double sx2 = xG - hc;
        double sy2 = yG - vc;

        // F: where the barb line meets the outer ellipse (solved on the circle of radius rO).
        double rO = Math.min(rw1, rh1);
        double x1O = sx1 * rO / rw1;
        double y1O = sy1 * rO / rh1;
        double x2O = sx2 * rO / rw1;
        double y2O = sy2 * rO / rh1;
        double dxO = x2O - x1O;
        double dyO = y2O - y1O;
        double dO = Math.sqrt(dxO * dxO + dyO * dyO);
        double bigDO = x1O * y2O - x2O * y1O;
        double q4 = dO * dO;
        double sdelO = Math.sqrt(Math.max(rO * rO * q4 - bigDO * bigDO, 0.0));
        double sdyO = -dyO > 0.0 ? -1.0 : 1.0;
        double q10 = sdyO * dxO * sdelO;
        double q11 = bigDO * dyO;
        double dxF1 = (q11 + q10) / q4;
        double dxF2 = (q11 - q10) / q4;
        double q13 = Math.abs(dyO) * sdelO;
        double q14 = -bigDO * dxO;
        double dyF1 = (q14 + q13) / q4;
        double dyF2 = (q14 - q13) / q4;
        double q20 = Math.sqrt((x2O - dxF1) * (x2O - dxF1) + (y2O - dyF1) * (y2O - dyF1));
        double q21 = Math.sqrt((x2O - dxF2) * (x2O - dxF2) + (y2O - dyF2) * (y2O - dyF2));
        boolean firstF = q21 - q20 > 0.0;
        double sdxF = (firstF ? dxF1 : dxF2) * rw1 / rO;
        double sdyF = (firstF ? dyF1 : dyF2) * rh1 / rO;
        double xF = hc + sdxF;
        double yF = vc + sdyF;

        // C: where the barb line meets the inner ellipse (solved on the circle of radius rI).
        double x1I = sx1 * rI / rw2;
        double y1I = sy1 * rI / rh2;
        double x2I = sx2 * rI / rw2;
        double y2I = sy2 * rI / rh2;
        double dxI = x2I - x1I;
        double dyI = y2I - y1I;
        double dI = Math.sqrt(dxI * dxI + dyI * dyI);
        double bigDI = x1I * y2I - x2I * y1I;
        double v4 = dI * dI;
        double sdelI = Math.sqrt(Math.max(rI * rI * v4 - bigDI * bigDI, 0.0));
        double v10 = sdyO * dxI * sdelI;
        double v11 = bigDI * dyI;
        double dxC1 = (v11 + v10) / v4;
        double dxC2 = (v11 - v10) / v4;
        double v13 = Math.abs(dyI) * sdelI;
        double v14 = -bigDI * dxI;
        double dyC1 = (v14 + v13) / v4;
        double dyC2 = (v14 - v13) / v4;
        double v20 = Math.sqrt((x1I - dxC1) * (x1I - dxC1) + (y1I - dyC1) * (y1I - dyC1));
        double v21 = Math.sqrt((x1I - dxC2) * (x1I - dxC2) + (y1I - dyC2) * (y1I - dyC2));
        boolean firstC = v21 - v20 > 0.0;
        double sdxC = (firstC ? dxC1 : dxC2) * rw2 / rI;
        double sdyC = (firstC ? dyC1 : dyC2) * rh2 / rI;
        double xC = hc + sdxC;
        double yC = vc + sdyC;

        // The inner arc runs back from C to the start angle.
        double ist0 = at2(sdxC, sdyC);
        double istAng = ist0 > 0.0 ? ist0 : ist0 + FULL_TURN;
        double isw1 = stAng - istAng;
        double iswAng = isw1 > 0.0 ? isw1 - FULL_TURN : isw1;

        // A head wider than the band cuts the barbs at F and C.
        double p1 = xF - xC;
        double p2 = yF - yC;
        double p5 = Math.sqrt(p1 * p1 + p2 * p2) / 2.0 - thh;
        double xGp = p5 > 0.0 ? xF : xG;
        double yGp = p5 > 0.0 ? yF : yG;
        double xBp = p5 > 0.0 ? xC : xB;
        double yBp = p5 > 0.0 ? yC : yB;

        // The outer arc runs from the start angle to F.
        double en0 = at2(sdxF, sdyF);
        double en2 = en0 > 0.0 ? en0 : en0 + FULL_TURN;
        double sw0 = en2 - stAng;
        double swAng = sw0 > 0.0 ? sw0 : sw0 + FULL_TURN;

        path.moveTo(xE, yE);
        arcTo(path, xE, yE, rw1, rh1, stAng, swAng);
        path.lineTo(xGp, yGp);
        path.lineTo(xA, yA);
        path.lineTo(xBp, yBp);
        path.lineTo(xC, yC);
        arcTo(path, xC, yC, rw2, rh2, istAng, iswAng);
        path.closePath();

        // From the shape's own box onto its bounds; a negative extent mirrors the outline.
        float scaleX = shape.getRight() < left ? -1.0F : 1.0F;
        float scaleY = shape.getBottom() < top ? -1.0F : 1.0F;
        path.transform(new com.android.a.a.d.a(scaleX, 0.0F, 0.0F, scaleY, left, top));
        return path;
    }

    /**
     * Appends a DrawingML arcTo from the current point (x, y): an arc of the ellipse with radii wR
     * and hR, from the ray at stAng through swAng (60000ths of a degree, clockwise with y down;
     * the angles are those of the ray from the centre, not the ellipse's parameter). The ellipse
     * is placed so that the current point lies on it at stAng.
     */
    private static void arcTo(com.android.a.a.d.i path, double x, double y, double wR, double hR,
            double stAng, double swAng) {
        double t1 = parameterOf(wR, hR, stAng);
        double t2 = parameterOf(wR, hR, stAng + swAng);
        double visual = toRadians(swAng);
        // The parameter stays in the quadrant of its ray angle, so the parameter sweep differs
        // from the ray sweep by less than half a turn: whole turns come from the ray sweep.
        double sweep = t2 - t1;
        sweep += 2.0 * Math.PI * Math.rint((visual - sweep) / (2.0 * Math.PI));
        FormulaEvaluator.arc(path, x - wR * Math.cos(t1), y - hR * Math.sin(t1), wR, hR, t1, sweep);
    }

    /** The ellipse parameter of the point the ray at angle (60000ths of a degree) meets. */
    private static double parameterOf(double wR, double hR, double angle) {
        double r = toRadians(angle);
        return Math.atan2(wR * Math.sin(r), hR * Math.cos(r));
    }

    private static double toRadians(double angle) {
        return Math.toRadians(angle / 60000.0);
    }

    /** DrawingML "at2 x y": the angle of (x, y) in 60000ths of a degree. */
    private static double at2(double x, double y) {
        return Math.toDegrees(Math.atan2(y, x)) * 60000.0;
    }

    /** DrawingML "cat2 a b c": a * cos(atan2(c, b)). */
    private static double cat2(double a, double b, double c) {
        return a * Math.cos(Math.atan2(c, b));
    }

    /** DrawingML "sat2 a b c": a * sin(atan2(c, b)). */
    private static double sat2(double a, double b, double c) {
        return a * Math.sin(Math.atan2(c, b));
    }

    /** DrawingML "pin x y z": y held within x..z. */
    private static double pin(double low, double value, double high) {
        return value < low ? low : (value > high ? high : value);
    }
}
