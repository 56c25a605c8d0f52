/*
 * Strokes a polyline through projected points and, when an arrow style and type are both positive,
 * adds short ticks at the shadow points after the first. Points map to pixels as screen x times
 * scale plus offsetX, and offsetY minus screen y times scale, then are multiplied by scaleX and
 * scaleY. paint and paintWithSteps fill in defaults and call paintDetailed, where a per-point
 * attribute from the record decides whether anything is drawn, and in which color and width.
 */
package emo.chart.surface;

import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;

public class Polyline3DPainter {
    private Point3D[] points;
    private Point3D[] shadowPoints;
    private double offsetX;
    private double offsetY;
    private double scale;
    /**
     * Both stay 0 with the four-argument constructor, which turns the ticks off; the
     * seven-argument constructor must supply shadowPoints whenever both are positive.
     */
    private int arrowType;
    private int arrowStyle;

    public Polyline3DPainter(Point3D[] points, double offsetX, double offsetY, double scale) {
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }


    public Polyline3DPainter(Point3D[] shadowPoints, Point3D[] points, double offsetX, double offsetY, double scale, int arrowType, int arrowStyle) {
        this.shadowPoints = shadowPoints;
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.arrowType = arrowType;
        this.arrowStyle = arrowStyle;
    }

    /**
     * Nulls the elements of the arrays given to the constructor, which are held by reference, so
     * the caller's arrays are emptied too; paint must not be called afterwards.
     */
    public void clear() {
        if (this.points != null) {
            int i = 0;
            for (int len = this.points.length; i < len; ++i) {
                this.points[i] = null;
            }
        }
        if (this.shadowPoints != null) {
            int i = 0;
            for (int len = this.shadowPoints.length; i < len; ++i) {
                this.shadowPoints[i] = null;
            }
        }
    }

    public void paint(com.android.a.a.p g, DoorsRecord doors, int series, int point, boolean scale, int textDirection, int postfixAlignment, float scaleX, float scaleY) {
        // Defaults to no bubble chart and a marker step of 1, so no tick is skipped.
        this.paintWithSteps(g, doors, series, point, scale, textDirection, postfixAlignment, scaleX, scaleY, false, 1);
    }

    public void paintWithSteps(com.android.a.a.p g, DoorsRecord doors, int series, int point, boolean scale, int textDirection, int postfixAlignment, float scaleX, float scaleY, boolean bubbleChart, int markerOffsetIndex) {
        // Marker type and paint type -1 send paintDetailed to its fallback color g.j with width
        // -1.
        this.paintDetailed(g, doors, series, point, scale, textDirection, postfixAlignment, scaleX, scaleY, bubbleChart, markerOffsetIndex, -1, -1, 0);
    }

    public void paintDetailed(com.android.a.a.p g, DoorsRecord doors, int series, int point, boolean scale, int textDirection, int postfixAlignment, float scaleX, float scaleY, boolean bubbleChart, int markerOffsetIndex, int markerType, int paintType, int useColor) {
        boolean reset;
        float ratio;
        int edge;
        com.android.a.a.g lineColor = null;
        int markerVisible = AttrHelper.getIntAttrDSecond(doors, 268435487, point, -155);
        // An attribute of 1 draws nothing; 0 draws nothing only for series -9 with
        // postfixAlignment 1.
        if (markerVisible == 1) {
            return;
        }
        if (markerVisible == 0 && postfixAlignment == 1 && series == -9) {
            return;
        }
        // ratio is 72 over the first dpi entry only when scaling is asked for and dpiScaleX is not
        // 1, for example 0.5 at 144 dpi; otherwise it is 1.
        if (scale && ThemeColors.dpiScaleX != 1) {
            reset = true;
            ratio = 72.0f / ContentTypeUtil.dpi[0];
        } else {
            reset = false;
            ratio = 1.0f;
        }
        // Values below 1 choose a color and width here. Values above 1 leave lineColor null and
        // width -1, yet the path is still built and stroked, because markerVisible > 0.
        if (markerVisible < 1) {
            if (paintType > 0) {
                // For useColor other than 5, 6 and 33, the element paint is kept only when it is a
                // g, so lineColor may stay null, and then the polyline is not stroked.
                if (useColor != 6 && useColor != 5 && useColor != 33) {
                    com.android.a.a.aa paint = PieLabelUtil.elementColor(paintType, useColor);
                    if (paint instanceof com.android.a.a.g) {
                        lineColor = (com.android.a.a.g)paint;
                    }
                    edge = PieLabelUtil.getPaintWidth(paintType, useColor);
                } else {
                    lineColor = PieLabelUtil.elementColor(paintType, useColor);
                    edge = PieLabelUtil.getColorWidth(paintType, useColor);
                }
            } else {
                // With no paint type, the color is gray 158 when a marker type is given, otherwise
                // g.j.
                lineColor = markerType >= 0 ? ConstantPool.internColorOf(new com.android.a.a.g(158, 158, 158)) : com.android.a.a.g.j;
                edge = -1;
            }
        } else {
            edge = -1;
        }
        boolean graphics2d = ChartUtils.isLineScaled(doors, point, reset); // choice: the written (sheet, line, scaling) scaled-line test
        com.android.a.a.q g2 = (com.android.a.a.q)g;
        // The canvas is scaled by 1/ratio while scaleX and scaleY are multiplied by ratio, so
        // positions land where they would unscaled; the canvas scale is reversed at the end.
        if (graphics2d) {
            double inverse = 1.0f / ratio;
            g2.scale(inverse, inverse);
            scaleY *= ratio;
            scaleX *= ratio;
        }
        int len = this.points.length;
        double[] x = new double[len];
        double[] y = new double[len];
        for (int i = 0; i < len; ++i) {
            x[i] = this.points[i].getScreenX() * this.scale + this.offsetX;
            x[i] = x[i] * (double)scaleX;
            y[i] = this.offsetY - this.points[i].getScreenY() * this.scale;
            y[i] = y[i] * (double)scaleY;
        }
        com.android.a.a.d.i path = new com.android.a.a.d.i();
        // The path is built only when it will be stroked below, under the same test.
        if (markerVisible > 0 || lineColor != null) {
            path.a((float)x[0], (float)y[0]);
            for (int i = 1; i < len; ++i) {
                path.b((float)x[i], (float)y[i]);
            }
        }
        if (this.arrowStyle > 0 && this.arrowType > 0) {
            int slen = this.shadowPoints.length;
            double[] sx = new double[slen];
            double[] sy = new double[slen];
            int size = this.shadowPoints.length;
            for (int j = 0; j < size; ++j) {
                sx[j] = this.shadowPoints[j].getScreenX() * this.scale + this.offsetX;
                sx[j] = sx[j] * (double)scaleX;
                sy[j] = this.offsetY - this.shadowPoints[j].getScreenY() * this.scale;
                sy[j] = sy[j] * (double)scaleY;
            }
            double unit = 0.0;
            // Tick length is a share of the offset vector's length: 1.2 percent clamped to 2..6
            // for bubble charts, otherwise 1.8 percent clamped to 3..9. Offsets 60 and 80 give 100
            // × 0.018 = 1.8, which is raised to 3.
            double sum = Math.sqrt(this.offsetX * this.offsetX + this.offsetY * this.offsetY);
            unit = sum * (bubbleChart ? 0.012 : 0.018);
            if (bubbleChart) {
                if (unit < 2.0) {
                    unit = 2.0;
                }
                if (unit > 6.0) {
                    unit = 6.0;
                }
            } else {
                if (unit < 3.0) {
                    unit = 3.0;
                }
                if (unit > 9.0) {
                    unit = 9.0;
                }
            }
            double mydx = 0.0;
            double mydy = 0.0;
            // Type 51 points the tick along +x, 53 along -x, and any other type along -y, each
            // scaled like the points.
            switch (this.arrowType) {
                case 51: {
                    mydx = unit * (double)scaleX;
                    mydy = 0.0;
                    break;
                }
                case 53: {
                    mydx = - unit * (double)scaleX;
                    mydy = 0.0;
                    break;
                }
                default: {
                    mydx = 0.0;
                    mydy = - unit * (double)scaleY;
                }
            }
            for (int j = 1; j < size; ++j) {
                // Starts at the second shadow point and, for a step above 1, skips indices that
                // are multiples of it: step 3 draws 1, 2, 4, 5 and skips 3, 6. The step must not
                // be 0, since the modulo is evaluated before the > 1 test.
                if (j % markerOffsetIndex == 0 && markerOffsetIndex > 1 || this.arrowStyle <= 0 || this.arrowType <= 0) continue;
                // Ticks fall back to gray 158 when no line color was chosen.
                com.android.a.a.g arrowColor = lineColor == null ? ConstantPool.internColorOf(new com.android.a.a.g(158, 158, 158)) : lineColor;
                com.android.a.a.d.i arrow;
                // Style 1 runs the tick backward against the direction, 2 forward along it, and 3
                // across both sides of the point; any other style draws nothing.
                switch (this.arrowStyle) {
                    case 1: {
                        arrow = new com.android.a.a.d.i();
                        arrow.a((float)sx[j], (float)sy[j]);
                        arrow.b((float)(sx[j] - mydx), (float)(sy[j] - mydy));
                        arrow.b();
                        ChartUtils.strokePath(doors, series, point, g, arrow, edge, -1, arrowColor, -1, 0, 2, scale, textDirection, scaleX);
                        break;
                    }
                    case 2: {
                        arrow = new com.android.a.a.d.i();
                        arrow.a((float)sx[j], (float)sy[j]);
                        arrow.b((float)(sx[j] + mydx), (float)(sy[j] + mydy));
                        arrow.b();
                        ChartUtils.strokePath(doors, series, point, g, arrow, (float)edge, -1, arrowColor, -1, 0, 2, scale, textDirection, scaleX);
                        break;
                    }
                    case 3: {
                        arrow = new com.android.a.a.d.i();
                        arrow.a((float)(sx[j] - mydx), (float)(sy[j] - mydy));
                        arrow.b((float)(sx[j] + mydx), (float)(sy[j] + mydy));
                        arrow.b();
                        ChartUtils.strokePath(doors, series, point, g, arrow, (float)edge, -1, arrowColor, -1, 0, 2, scale, textDirection, scaleX);
                    }
                }
            }
        }
        // Stroked after the ticks, so the line is painted over them.
        if (markerVisible > 0 || lineColor != null) {
            ChartUtils.strokePath(doors, series, point, g, path, edge, -1, lineColor, -1, 0, 2, scale, textDirection, scaleX);
        }
        if (graphics2d) {
            g2.scale((double)ratio, (double)ratio);
        }
    }
}
