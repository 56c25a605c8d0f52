/*
 * Lays out, paints and hit-tests one series of a pie chart, drawn either as a flat ellipse or as a
 * tilted disc with depth. layout() reads the tilt and measures the data labels. It sizes the
 * ellipse in computeLayout and moves exploded slices in layoutLabels. It then builds every slice's
 * top sector, cut faces, outer rim face and sorting markers, storing them in seriesData and in the
 * sliceCount, flags and labelGap fields. drawData, drawLabelHook, hitTest, getHitIndex and the
 * label placement read that stored geometry, so layout() must run before any of them. A tilted pie
 * is painted back to front: cut faces, then rim faces, then the top sectors, which are drawn last
 * so they cover the walls.
 */
package emo.chart.pie;

import com.android.a.a.e_2;

import emo.style.TextStyle;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChartArea;
import emo.chart.attr.ChartDataUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.CompositeFont;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.layout.CharStyle;

import java.util.Arrays;
import java.util.Collections;

/**
 * Inherited fields sliceCount and flags serve as the horizontal and vertical semi-axes of the pie
 * ellipse, since every arc here is built with width sliceCount * 2 and height flags * 2. layout()
 * and the methods it calls are the only code here that writes them. Later calls only read them.
 */
public class PieChart2 extends RingChartBase
{
    /**
     * Stays 0 for a flat pie. For chart subtypes 1 and 3 it holds the tilt in degrees, clamped by
     * layout() to 10..80, or 30 when the attribute is unset. Vertical offsets are multiplied by
     * its sine.
     */
    private int tiltAngle;
    /** The widest label. */
    private int maxLabelSize;
    /**
     * Depth of the tilted disc in model units, which is how far the bottom rim and the side faces
     * sit below the top ellipse. computeLayout sets it to 0 first and only gives it a value when
     * tiltAngle is not 0. computeLayout and layoutLabels shrink it in the same ratio as the radii.
     */
    private int labelGap;
    /**
     * Scratch path that receives one sector at a time before it is filled, outlined or shadowed.
     * drawDataPoints creates it on first use and release() drops it.
     */
    private com.android.a.a.d.i labelArea;

    /**
     * Says how the split slice's two rim faces are ordered around the other cut faces in
     * drawOuterLabels. It is -1 after a reset, and placeLabelAnchor sets it to 1 or 2 when the
     * front or back part of the split slice spans 90 degrees or more.
     */
    private int leaderSide;
    com.android.a.a.ac cachedPointA;
    com.android.a.a.ac cachedPointB;
    /**
     * Set by prepareLabels when the series has exactly two values, one of them NaN, infinite or
     * zero, and neither theme nor style index is set. layoutLabelText then moves labels above the
     * centre sideways instead of centring them.
     */
    private boolean hasDegenerateValues;
    /**
     * Set by layout() for a tilted pie whose chart-style fill paint is a colour with g() below
     * 230. When true, every slice gets its full outer arc as a rim face and drawLabelLayer paints
     * the rim of every slice, not only the visible ones.
     */
    private boolean useLeaderLines;

    public PieChart2()
    {
        super();
        // -1 means no split-face order has been chosen; layout() resets it again before each
        // placeLabelAnchor pass.
        this.leaderSide = -1;
    }

    /**
     * Maps a stored model-space path through a transformer that the caller has already scaled.
     * getHitIndex uses it to test cut faces against a point given in screen units.
     */
    private com.android.a.a.ag buildShape(com.android.a.a.d.i path, com.android.a.a.d.a transform)
    {
        return transform.a(path);
    }

    // Closed path made of the top and the bottom arc of a tilted slice
    private com.android.a.a.d.i buildArcPath(float x, float y, double start, double extent)
    {
        // Builds a closed band for the ellipse whose bounding box starts at (x, y). The top arc
        // runs from start + extent back to start, and the bottom arc, lowered by labelGap, runs
        // from start to start + extent. For example, start 180 and extent 90 give the lower-left
        // quarter of the rim, with a wall labelGap tall.
        com.android.a.a.d.i path = new com.android.a.a.d.i();
        com.android.a.a.d.b.a topArc = new com.android.a.a.d.b.a(x, y, sliceCount * 2, flags * 2, start + extent, -extent, 0);

        com.android.a.a.d.b.a bottomArc = new com.android.a.a.d.b.a(x, y + labelGap, sliceCount * 2, flags * 2, start, extent, 0);

        // The bottom arc goes in first, running forwards, and the top arc is joined to its end
        // while running backwards. The outline therefore goes around the band once, and closing it
        // links the top arc's end back to the bottom arc's start.
        path.a(bottomArc, true);
        path.a(topArc, true);
        path.b();
        return path;
    }

    // Moves exploded slices outward and keeps them inside the model bounds
    private void layoutLabels(double startAngle)
    {
        // Percent used to subtract from each point's explosion. It is also read again in
        // computeLayout. Unset (negative) means 25 for subtypes 3 and 4 and 0 for all others.
        int chartPercent = chart.getChartPercent(isHorizontal());
        if (chartPercent < 0)
        {
            if (getChartSubType() == 3 || getChartSubType() == 4)
                chartPercent = 25;
            else
                chartPercent = 0;
        }

        // scale is the share of the horizontal radius left after holeSize. With sliceCount 100 and
        // holeSize 20 it is 0.8, and exploded slices are later drawn at 80 percent of the radius.
        int holeSize = seriesData.holeSize;
        float scale = (float)(sliceCount - seriesData.holeSize) / sliceCount;
        VChartArea chartArea = chart.getChartArea();
        int areaX = chartArea.getX();
        int areaY = chartArea.getY();
        int modelWidth = chart.getModelWidth();
        int modelHeight = chart.getModelHeight();
        com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
        // Each pass places one slice's centre on its explode ray, then moves startAngle clockwise
        // by that slice's sweep so the next slice begins where this one ends.
        for (int i = 0; i < seriesData.countSegments(); i++)
        {
            double sweep = seriesData.segments[i].fraction * 360.0;
            // Mid-angle of the slice in radians, measured counterclockwise from 3 o'clock with y
            // pointing down. A slice starting at 90 with a sweep of 60 has its mid-angle at -60
            // degrees, which puts it up and to the right.
            double midAngle = (-startAngle + sweep / 2.0) * 3.141592653589793 / 180.0;
            // Point key is the series index in the high 16 bits plus the point index. An unset
            // distance (-1) puts the slice at holeSize. A positive percent is reduced by
            // chartPercent and scaled by the shrunk radius. Example: percent 50, chartPercent 25,
            // sliceCount 100 and scale 0.8 give 20 + 20 = 40 units. A percent of 0 leaves the
            // slice at the centre.
            int distance = chart.getDataPointPercent((seriesIndex2 << 16) + i, isHorizontal());
            if (distance == -1)
                distance = holeSize;
            else
            if (distance > 0)
                distance = (int)((distance * 1.0F - chartPercent) / 100.0F * sliceCount * scale) + holeSize;
            double dx = Math.cos(midAngle) * distance;
            double dy = distance * Math.sin(midAngle);
            // On a tilted pie the vertical part of the explode offset is squashed like the ellipse
            // itself; at 30 degrees, sin 30 = 0.5 halves it.
            if (tiltAngle != 0)
                dy *= Math.sin(Math.toRadians(tiltAngle));
            seriesData.segments[i].x = (float)(seriesData.centerX + dx);
            seriesData.segments[i].y = (float)(seriesData.centerY + dy);
            // Only slices moved away from the centre are checked against the model edges. A slice
            // that did not move shares the pie's own bounds.
            if (distance > 0)
            {
                // The arc is centred on the moved slice centre with the shrunk radii and converted
                // to model coordinates by adding the chart area origin. The bottom also adds the
                // shrunk depth, so the side wall is kept inside as well.
                arc.a(seriesData.segments[i].x - sliceCount * scale, seriesData.segments[i].y - flags * scale, sliceCount * scale * 2.0F, flags * scale * 2.0F, startAngle, -sweep, 2);
                com.android.a.a.d.p bounds = arc.getBounds2D();
                double left = bounds.a() + areaX;
                double top = bounds.b() + areaY;
                double right = bounds.d() + left;
                double bottom = bounds.c() + top + labelGap * scale;
                double shiftX;
                // A 3-unit margin is kept on each side. shiftX is negative when the arc crosses
                // the left margin and positive when it crosses the right margin; shiftY behaves
                // the same way for top and bottom.
                if (left <= 3.0)
                    shiftX = left - 3.0;
                else
                if (right >= modelWidth - 3)
                    shiftX = right - modelWidth + 3.0;
                else
                    shiftX = 0.0;
                double shiftY;
                if (top <= 3.0)
                    shiftY = top - 3.0;
                else
                if (bottom >= modelHeight - 3)
                    shiftY = bottom - modelHeight + 3.0;
                else
                    shiftY = 0.0;
                // Only the larger overflow is corrected. The slice slides back along its own
                // explode ray, so the other coordinate moves in proportion and the slice stays on
                // the line from the pie centre.
                if (Math.abs(shiftX) >= Math.abs(shiftY))
                {
                    SliceLayout slice = seriesData.segments[i];
                    slice.x = (float)(slice.x - shiftX);
                    // Converts the horizontal correction into a fraction of the radius along the
                    // ray. With a mid-angle of 0 and a right overflow of 10, x moves left by 10
                    // and y does not change, because sin 0 = 0.
                    double ratio = shiftX / Math.cos(midAngle) / (sliceCount * scale);
                    slice.y = (float)(slice.y - ratio * flags * scale * Math.sin(midAngle));
                } else
                {
                    SliceLayout slice = seriesData.segments[i];
                    slice.y = (float)(slice.y - shiftY);
                    double ratio = shiftY / Math.sin(midAngle) / (flags * scale);
                    slice.x = (float)(slice.x - ratio * sliceCount * scale * Math.cos(midAngle));
                }
            }
            // Angles run clockwise, so the next slice starts at this slice's end.
            startAngle -= sweep;
        }

        // The radii and the depth shrink only after the loop, because the loop uses the unshrunk
        // sliceCount times scale. Example: sliceCount 100 with scale 0.8 becomes 80, and flags and
        // labelGap shrink in the same ratio.
        if (scale < 1.0F)
        {
            sliceCount = (int)(sliceCount * scale);
            flags = (int)(flags * scale);
            labelGap = (int)(labelGap * scale);
        }
    }

    // Builds the visible outer side face of a tilted slice
    private void placeLabelAnchor(int index, float startX, float startY, float endX, float endY, double startAngle, double sweep)
    {
        // left and top give the bounding box of the slice's ellipse. A rim point is on the front
        // (lower) half when its y is greater than centerY. The method records which slice holds
        // the right end of the ellipse (colorIndexes[0]) and which holds the left end
        // (colorIndexes[1]), and builds the part of the rim that faces the viewer.
        float centerX = seriesData.segments[index].x;
        float centerY = seriesData.segments[index].y;
        float left = centerX - sliceCount;
        float top = centerY - flags;
        double extent;
        // A slice of 180 degrees or more can wrap round the back and show rim at both ends of the
        // front. Such a slice may also need a second face, splitFace, and become the splitIndex
        // slice.
        if (sweep >= 180.0)
        {
            if (!(startY <= centerY))
            {
                if (startY >= centerY)
                {
                    // The slice starts on the front half, so its visible rim runs from the left
                    // end (180 degrees) to its start angle. For example, a start angle of 250
                    // gives frontSweep = 70 and a face from 180 to 250.
                    seriesData.colorIndexes[1] = index;
                    double remainder = Math.IEEEremainder(startAngle, 360.0);
                    double angle = remainder < 0.0 ? remainder + 360.0 : remainder;
                    // IEEEremainder yields a value in [-180, 180], and adding 360 to negatives
                    // maps the start into [0, 360) before 180 is subtracted.
                    double frontSweep = angle - 180.0;
                    seriesData.segments[index].outerFace = buildArcPath(left, top, 180.0, frontSweep);
                    if (frontSweep >= 90.0)
                        leaderSide = 1;
                    // The slice also ends on the front half, so it covers the whole back and the
                    // right end too. backSweep is measured from the right end. With start 250 and
                    // sweep 320, backSweep = 70 and splitFace runs from 0 to -70.
                    if (endY > centerY)
                    {
                        seriesData.colorIndexes[0] = index;
                        double backSweep = sweep - angle;
                        seriesData.splitIndex = index;
                        seriesData.splitFace = buildArcPath(left, top, 0.0, -backSweep);
                        if (backSweep >= 90.0)
                            leaderSide = 2;
                        return;
                    }
                }
                return;
            }
            // The slice starts and ends on the back half and spans at least 180 degrees, so it
            // covers the entire front and holds both ends.
            if (endY <= centerY)
            {
                seriesData.colorIndexes[0] = index;
                seriesData.colorIndexes[1] = index;
                // Start and end both lie exactly on the horizontal axis. If the slice runs right
                // to left (startX >= endX) the face is the front half. Otherwise it is the back
                // half, and that face also becomes splitFace, with the slice marked as split
                // unless it is a full circle.
                if (startY == centerY && endY == centerY)
                {
                    double faceSweep;
                    if (startX >= endX)
                    {
                        faceSweep = -180.0;
                    } else
                    {
                        if (Math.abs(sweep) != 360.0)
                            seriesData.splitIndex = index;
                        faceSweep = 180.0;
                    }
                    seriesData.segments[index].outerFace = buildArcPath(left, top, 0.0, faceSweep);
                    seriesData.splitFace = seriesData.segments[index].outerFace;
                    return;
                }
                seriesData.segments[index].outerFace = buildArcPath(left, top, 0.0, -180.0);
                return;
            }
            // The slice starts on the back half and ends on the front, so it crosses the right
            // end. The face runs from 0 down to its end angle. extent is forced into (-360, 0];
            // for example, start 90 and sweep 200 give extent -110.
            seriesData.colorIndexes[0] = index;
            extent = Math.IEEEremainder(startAngle - sweep, 360.0);
            if (extent > 0.0)
                extent -= 360.0;
        } else
        {
            // A slice under 180 degrees crosses the axis at most once. Going from back to front
            // means it crosses the right end, going from front to back means it crosses the left
            // end, and otherwise its whole arc lies on one side and becomes the face unchanged.
            if (!(startY <= centerY) || !(endY > centerY))
            {
                if (startY >= centerY && endY < centerY)
                {
                    seriesData.colorIndexes[1] = index;
                    double remainder = Math.IEEEremainder(startAngle, 360.0);
                    double angle = remainder < 0.0 ? remainder + 360.0 : remainder;
                    seriesData.segments[index].outerFace = buildArcPath(left, top, 180.0, angle - 180.0);
                    return;
                }
                seriesData.segments[index].outerFace = buildArcPath(left, top, startAngle, -sweep);
                return;
            }
            seriesData.colorIndexes[0] = index;
            seriesData.colorIndexes[0] = index;
            extent = Math.IEEEremainder(startAngle - sweep, 360.0);
            if (extent > 0.0)
                extent -= 360.0;
        }
        // The shared ending for slices that cross the right end: the face runs from angle 0
        // through the negative extent.
        seriesData.segments[index].outerFace = buildArcPath(left, top, 0.0, extent);
    }

    // Fills and outlines one face of a tilted slice
    private void drawFace(com.android.a.a.p graphics, int index, int fillIndex, int lineIndex, com.android.a.a.ag face, int defaultFill, int gradientType,
            boolean shapeRelative, com.android.a.a.aa defaultPaint, AttributeTable attributes, int fillType, int defaultLine, float lineWidth, int lineStyle,
            com.android.a.a.g lineColor, int lineKind, boolean printMode, int colorIndex, float scaleX, float scaleY, int lastIndex, int themeIndex,
            int colorScheme, int styleIndex, int chartStyle)
    {
        // In print mode with a non-unit ThemeColors.dpiScaleX, dpiScale is 72 divided by
        // ContentTypeUtil.dpiValues[0]. The graphics is scaled by its inverse and the shape by
        // dpiScale, so the fill is resolved at device resolution. If that value held 300, dpiScale
        // would be 0.24 and the graphics would be scaled about 4.17 times.
        com.android.a.a.q g2d = (com.android.a.a.q) graphics;
        boolean single = isSingleSeries();
        boolean rescale;
        float dpiScale;
        if (printMode && ThemeColors.dpiScaleX != 1)
        {
            dpiScale = 72.0F / ContentTypeUtil.dpiValues[0];
            rescale = true;
        } else
        {
            rescale = false;
            dpiScale = 1.0F;
        }
        float fillScaleX;
        float fillScaleY;
        if (rescale)
        {
            double inverse = 1.0F / dpiScale;
            g2d.scale(inverse, inverse);
            fillScaleX = scaleX * dpiScale;
            fillScaleY = scaleY * dpiScale;
        } else
        {
            fillScaleY = scaleY;
            fillScaleX = scaleX;
        }
        // Every scale applied to the transformer here is paired with the negated call right after
        // use, as throughout this class, so the face is mapped with the fill scale only.
        com.android.a.a.d.a transform = ShapeUtils.getTransformer();
        transform.b(fillScaleX, fillScaleY);
        com.android.a.a.ag shape = transform.a(face);
        transform.b(-fillScaleX, -fillScaleY);
        // Fill type of this face's fill record. Below 1 selects the theme default colour, above 1
        // a fill described by the record, and exactly 1 matches neither branch, so the face is
        // left unfilled.
        int type = AttrHelper.getAttr(chart.isheet, 268435479, fillIndex, -210);
        com.android.a.a.g color = null;
        if (type < 1)
        {
            // With several series the default colour follows the series index, so all faces of one
            // series match. A single-series pie colours each slice by its own index.
            if (!single)
                index = seriesIndex2;
            ChartUtils.fillDefault(index, graphics, shape, 2, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
        } else
        if (type > 1)
        {
            com.android.a.a.aa paint;
            // When the slice uses the series default fill, a gradient that turns with the shape is
            // refitted to this face's bounds, while a plain colour or a fixed gradient reuses
            // defaultPaint. A point-specific fill passes its own type and a null paint, leaving
            // fillShape to build the paint.
            if (fillIndex == defaultFill)
            {
                if (fillIndex != -1 && gradientType != Integer.MAX_VALUE && gradientType != -1 && shapeRelative)
                {
                    paint = defaultPaint;
                    if (!(defaultPaint instanceof com.android.a.a.g))
                        paint = FillAttrKit.adjustPaintToShape(attributes, 268435479, defaultFill, gradientType, defaultPaint, shape, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
                } else
                {
                    paint = defaultPaint;
                }
            } else
            {
                fillType = type;
                paint = null;
            }
            ChartUtils.fillShape(chart.isheet, index, fillIndex, graphics, shape, 2, -1, 0, fillType, paint, attributes, printMode, colorIndex, tiltAngle != 0, lastIndex, themeIndex, colorScheme, styleIndex);
        }
        // Restores the scale that was applied for the fill before the outline is drawn, because
        // the outline decides its own rescaling.
        if (rescale)
        {
            double factor = dpiScale;
            g2d.scale(factor, factor);
        }
        int style = -1;
        // With no line record, the default outline is drawn only when the chart has neither a
        // theme nor a style index. Otherwise the theme or style provides the edges elsewhere and
        // this face gets no outline.
        if (lineIndex == -1)
        {
            if (themeIndex < 0 && styleIndex < 0)
            {
                transform.b(scaleX, scaleY);
                com.android.a.a.ag outline = transform.a(face);
                transform.b(-scaleX, -scaleY);
                ChartUtils.drawDefaultOutline(graphics, outline, scaleX, colorIndex);
            }
        } else
        {
            boolean lineRescale = ChartUtils.isLineScaled(chart.isheet, defaultLine, rescale);
            // Reuses the series line settings when the point shares the series line. Otherwise
            // width -1, style -1 and a null colour make drawOutline read them from the point's own
            // line record, and the rescale flag is checked again for that record.
            if (lineIndex == defaultLine)
            {
                style = lineStyle;
                color = lineColor;
            } else
            {
                lineKind = AttrHelper.getAttr(chart.isheet, 268435487, lineIndex, -155);
                lineWidth = -1.0F;
                lineRescale = ChartUtils.isLineScaled(chart.isheet, lineIndex, rescale);
            }
            // A line is drawn when there is no theme or style, or when the line kind is not 0 even
            // though a theme or style is set.
            if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
            {
                if (lineRescale)
                {
                    double inverse = 1.0F / dpiScale;
                    g2d.scale(inverse, inverse);
                    scaleX *= dpiScale;
                    scaleY *= dpiScale;
                }
                transform.b(scaleX, scaleY);
                com.android.a.a.ag outline = transform.a(face);
                transform.b(-scaleX, -scaleY);
                ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, outline, lineWidth, style, color, lineKind, printMode, colorIndex, scaleX);
                if (lineRescale)
                {
                    double factor = dpiScale;
                    g2d.scale(factor, factor);
                }
            }
        }
    }

    /**
     * Paints the top sector of every slice. When fillPass is true it fills and outlines them. When
     * it is false it only draws drop shadows for points whose effect attribute is on. drawData
     * calls the shadow pass first, only for flat pies, and always finishes with the fill pass, so
     * the sectors are drawn over the shadows and over any walls of a tilted pie.
     */
    private void drawDataPoints(com.android.a.a.p graphics, boolean fillPass, boolean printMode, int colorIndex, float scaleX, float scaleY)
    {
        // Series-level fill and line settings are read once. Each slice then uses them whenever
        // its own point record has no override (-1).
        int defaultFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 66);
        AttributeTable attributes = chart.isheet.getModel().getRecordCache();
        com.android.a.a.aa defaultPaint = FillAttrKit.buildSchemePaint(attributes, 268435479, defaultFill, null, false, null, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
        int gradientType = FillAttrKit.getFillAlignment(attributes, 268435479, defaultFill);
        boolean shapeRelative = FillAttrKit.isRotateWithShape(attributes, 268435479, defaultFill);
        int defaultLine = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 72);
        int defaultFillType = AttrHelper.getAttr(chart.isheet, 268435479, defaultFill, -210);
        boolean single = isSingleSeries();
        float defaultLineWidth = ChartUtils.getLineWidth(chart.isheet, -1, defaultLine);
        int defaultLineStyle = AttrHelper.getAttr(chart.isheet, 268435487, defaultLine, -154);
        int defaultLineKind = AttrHelper.getAttr(chart.isheet, 268435487, defaultLine, -155);
        com.android.a.a.g defaultLineColor = ChartUtils.getLineColor(chart.isheet, -1, defaultLine, defaultLineKind);
        com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
        // Created lazily so release() can drop it. Each use resets it (d()) before adding the next
        // sector.
        if (labelArea == null)
            labelArea = new com.android.a.a.d.i();
        if (fillPass)
        {
            com.android.a.a.q g2d = (com.android.a.a.q) graphics;
            float dpiScale;
            boolean rescale;
            // Same print-mode rescale as in drawFace, applied around each sector's fill and undone
            // before its outline.
            if (printMode && ThemeColors.dpiScaleX != 1)
            {
                dpiScale = 72.0F / ContentTypeUtil.dpiValues[0];
                rescale = true;
            } else
            {
                rescale = false;
                dpiScale = 1.0F;
            }
            boolean defaultLineRescale = ChartUtils.isLineScaled(chart.isheet, defaultLine, rescale);
            int colorScheme = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
            int themeIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
            int styleIndex = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
            int chartStyle = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
            int count = seriesData.countSegments();
            int lastIndex = count - 1;
            for (int i = 0; i < count; i++)
            {
                // On a tilted pie, slices with a zero fraction are skipped completely, along with
                // their outline. A flat pie still paints them.
                if (tiltAngle == 0 || seriesData.segments[i].fraction != 0.0)
                {
                    // The point key (series << 16) + i reads this slice's fill override. -1 falls
                    // back to the series fill.
                    int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 68);
                    if (fillIndex == -1)
                        fillIndex = defaultFill;
                    int fillType = AttrHelper.getAttr(chart.isheet, 268435479, fillIndex, -210);
                    int lineIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 74);
                    if (lineIndex == -1)
                        lineIndex = defaultLine;
                    int pointLineKind = AttrHelper.getAttr(chart.isheet, 268435487, lineIndex, -155);
                    com.android.a.a.d.b sector = seriesData.segments[i].graphics;
                    float fillScaleX;
                    float fillScaleY;
                    if (rescale)
                    {
                        double inverse = 1.0F / dpiScale;
                        g2d.scale(inverse, inverse);
                        fillScaleX = scaleX * dpiScale;
                        fillScaleY = scaleY * dpiScale;
                    } else
                    {
                        fillScaleX = scaleX;
                        fillScaleY = fillScaleX;
                    }
                    // Rebuilds the stored sector at the fill scale, using closure type 2 as every
                    // sector in this class does. The path is then reset and refilled, so fill
                    // helpers that need a path get this slice only.
                    arc.a(sector.a() * fillScaleX, sector.b() * fillScaleY, sector.d() * fillScaleX, sector.c() * fillScaleY, sector.f(), sector.g(), 2);
                    labelArea.d();
                    labelArea.a(arc, true);
                    com.android.a.a.aa paint;
                    // The paint is resolved the same way as in drawFace. A slice on the series
                    // fill also takes the series fill type, so a point record that holds no type
                    // of its own cannot turn the fill off.
                    if (fillIndex == defaultFill)
                    {
                        if (fillIndex != -1 && gradientType != Integer.MAX_VALUE && gradientType != -1 && shapeRelative && !(defaultPaint instanceof com.android.a.a.g))
                            paint = FillAttrKit.adjustPaintToShape(attributes, 268435479, defaultFill, gradientType, defaultPaint, labelArea, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
                        else
                            paint = defaultPaint;
                        fillType = defaultFillType;
                    } else
                    {
                        paint = null;
                    }
                    com.android.a.a.g sliceColor;
                    // Under the theme default, sliceColor keeps the colour picked for this slice,
                    // or for the series when there are several. The styled border below uses it. A
                    // record-defined fill leaves sliceColor null.
                    if (fillType < 1)
                    {
                        if (single)
                        {
                            sliceColor = ChartUtils.getSeriesColor(i, lastIndex, themeIndex, colorScheme, styleIndex);
                            ChartUtils.fillDefault(i, graphics, labelArea, 0, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
                        } else
                        {
                            sliceColor = ChartUtils.getSeriesColor(seriesIndex2, lastIndex, themeIndex, colorScheme, styleIndex);
                            ChartUtils.fillDefault(seriesIndex2, graphics, labelArea, 0, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
                        }
                    } else
                    {
                        if (fillType > 1)
                            ChartUtils.fillShape(chart.isheet, i, fillIndex, graphics, labelArea, 0, -1, 0, fillType, paint, attributes, printMode, colorIndex, tiltAngle != 0, lastIndex, themeIndex, colorScheme, styleIndex);
                        sliceColor = null;
                    }
                    // The fill scale is removed before the outline, because the outline scale
                    // depends on the line record.
                    if (rescale)
                    {
                        double factor = dpiScale;
                        g2d.scale(factor, factor);
                    }
                    // A line kind below 1 means no explicit line. A plain chart gets the default
                    // outline, while a chart with a theme or style index gets the border defined
                    // by chartStyle in PieLabelUtil.
                    if (pointLineKind < 1)
                    {
                        if (themeIndex < 0 && styleIndex < 0)
                        {
                            arc.a(sector.a() * scaleX, sector.b() * scaleY, sector.d() * scaleX, sector.c() * scaleY, sector.f(), sector.g(), 2);
                            labelArea.d();
                            labelArea.a(arc, true);
                            ChartUtils.drawDefaultOutline(graphics, labelArea, scaleX, colorIndex);
                        } else
                        if (styleIndex >= 0 || themeIndex >= 0 && styleIndex < 0)
                        {
                            arc.a(sector.a() * scaleX, sector.b() * scaleY, sector.d() * scaleX, sector.c() * scaleY, sector.f(), sector.g(), 2);
                            labelArea.d();
                            labelArea.a(arc, true);
                            ChartUtils.drawStyledArcBorder(graphics, labelArea, scaleX, colorIndex, chartStyle, PieLabelUtil.getLineColor(chartStyle, sliceColor, tiltAngle != 0), PieLabelUtil.getBorderWidth(chartStyle), PieLabelUtil.getBorderStyle(chartStyle)); // choice: ChartStyleKit read as the chart-style table PieLabelUtil; the slice outline takes the series line colour
                        }
                    } else
                    {
                        int lineKind;
                        float lineWidth;
                        int lineStyle;
                        com.android.a.a.g lineColor;
                        boolean lineRescale;
                        // Point lines equal to the series line reuse the cached width, style,
                        // colour and rescale flag. Other lines pass sentinels so drawOutline reads
                        // their own record.
                        if (lineIndex == defaultLine)
                        {
                            lineKind = defaultLineKind;
                            lineWidth = defaultLineWidth;
                            lineStyle = defaultLineStyle;
                            lineColor = defaultLineColor;
                            lineRescale = defaultLineRescale;
                        } else
                        {
                            lineKind = AttrHelper.getAttr(chart.isheet, 268435487, lineIndex, -155);
                            lineRescale = ChartUtils.isLineScaled(chart.isheet, lineIndex, rescale);
                            lineColor = null;
                            lineWidth = -1.0F;
                            lineStyle = -1;
                        }
                        if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                        {
                            float outlineScaleY;
                            float outlineScaleX;
                            if (lineRescale)
                            {
                                double inverse = 1.0F / dpiScale;
                                g2d.scale(inverse, inverse);
                                outlineScaleY = scaleY * dpiScale;
                                outlineScaleX = scaleX * dpiScale;
                            } else
                            {
                                outlineScaleY = scaleY;
                                outlineScaleX = scaleX;
                            }
                            arc.a(sector.a() * outlineScaleX, sector.b() * outlineScaleY, outlineScaleX * sector.d(), sector.c() * outlineScaleY, sector.f(), sector.g(), 2);
                            labelArea.d();
                            labelArea.a(arc, true);
                            ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, labelArea, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, outlineScaleX);
                            if (lineRescale)
                            {
                                double factor = dpiScale;
                                g2d.scale(factor, factor);
                            }
                        }
                    }
                }
            }
            return;
        }
        // Shadow pass. A point's effect attribute of -1 defers to the series value, and otherwise
        // only the value 1 turns the shadow on.
        boolean defaultEffect = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, -182) == 1;
        com.android.a.a.q g2d = (com.android.a.a.q) graphics;
        // Shadow offset is 3 model units at the current scale, with a minimum of 1 pixel.
        int width = (int)(3 * scaleX);
        if (width < 1)
            width = 1;
        for (int i = 0; i < seriesData.countSegments(); i++)
        {
            int effect = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, -178);
            if (effect == -1 ? defaultEffect : effect == 1)
            {
                com.android.a.a.d.b sector = seriesData.segments[i].graphics;
                arc.a(sector.a() * scaleX, sector.b() * scaleY, sector.d() * scaleX, sector.c() * scaleY, sector.f(), sector.g(), 2);
                labelArea.d();
                labelArea.a(arc, true);
                ChartUtils.drawShadow(g2d, labelArea, 2, width, colorIndex); // choice: the effect of attribute -178 is the drop shadow (as in PieChartRenderer)
            }
        }
    }

    /**
     * Returns how many degrees a rim angle is from 90 degrees, the back (top) point of the
     * ellipse. A result of 90 or more therefore means the front half. Examples: 30 gives 60, 200
     * gives 110, and -60 (the same as 300) gives 150. layout() stores these values in the markers
     * that set the depth order of the faces.
     */
    private double angleFromAxis(double angle)
    {
        double remainder = Math.IEEEremainder(angle, 360.0);
        if (remainder >= 270.0)
            remainder -= 360.0;
        else
        if (remainder <= -90.0)
            remainder += 360.0;
        return remainder > 90.0 ? remainder - 90.0 : 90.0 - remainder;
    }

    // Draws the outer side faces of a tilted pie, starting with the leftmost visible slice
    private void drawLabelLayer(com.android.a.a.p graphics, boolean printMode, int colorIndex, float scaleX, float scaleY)
    {
        // Fill and line settings for the rim are read like those in drawDataPoints. The default
        // paint comes from FillAttrKit.buildVectorPaint, not the scheme paint used for the
        // sectors.
        int defaultFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 66);
        AttributeTable attributes = chart.isheet.getModel().getRecordCache();
        com.android.a.a.aa defaultPaint = FillAttrKit.buildVectorPaint(attributes, 268435479, defaultFill, null, false, null, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex, false,
                -1, false, false, true);
        int gradientType = FillAttrKit.getFillAlignment(attributes, 268435479, defaultFill);
        boolean shapeRelative = FillAttrKit.isRotateWithShape(attributes, 268435479, defaultFill);
        int defaultLine = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 72);
        int defaultFillType = AttrHelper.getAttr(chart.isheet, 268435479, defaultFill, -210);
        boolean single = isSingleSeries();
        float defaultLineWidth = ChartUtils.getLineWidth(chart.isheet, -1, defaultLine);
        int defaultLineStyle = AttrHelper.getAttr(chart.isheet, 268435487, defaultLine, -154);
        int defaultLineKind = AttrHelper.getAttr(chart.isheet, 268435487, defaultLine, -155);
        com.android.a.a.g defaultLineColor = ChartUtils.getLineColor(chart.isheet, -1, defaultLine, defaultLineKind);
        // Painting starts at the slice that holds the left end of the ellipse and wraps round to
        // index 0, so that rim pieces are laid down from left to right around the front. When no
        // slice was recorded there, it starts at 0.
        int firstIndex = seriesData.colorIndexes[1];
        if (firstIndex == -1)
            firstIndex = 0;
        com.android.a.a.d.a transform = ShapeUtils.getTransformer();
        com.android.a.a.d.k edge = new com.android.a.a.d.k.a();
        com.android.a.a.q g2d = (com.android.a.a.q) graphics;
        boolean rescale;
        float dpiScale;
        // The print-mode rescale is decided once. It is then applied and undone around each face
        // fill and each outline below.
        if (printMode && ThemeColors.dpiScaleX != 1)
        {
            dpiScale = 72.0F / ContentTypeUtil.dpiValues[0];
            rescale = true;
        } else
        {
            rescale = false;
            dpiScale = 1.0F;
        }
        boolean defaultLineRescale = ChartUtils.isLineScaled(chart.isheet, defaultLine, rescale);
        int colorScheme = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int themeIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int styleIndex = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int chartStyle = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int count = seriesData.countSegments();
        int lastIndex = count - 1;
        com.android.a.a.g lineColor = null;
        int lineKind = -1;
        float lineWidth = 1.0F;
        int lineStyle = 1;
        // First part of the walk, from the left-end slice to the last slice. The loop at the end
        // covers the slices before it.
        for (int i = firstIndex; i < count; i++)
        {
            // A rim face is painted only for slices marked sideVisible in layout(), or for every
            // slice when useLeaderLines is set, because their faces then cover the whole arc.
            if ((tiltAngle == 0 || seriesData.segments[i].fraction != 0.0) && (seriesData.segments[i].sideVisible || useLeaderLines))
            {
                int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 68);
                if (fillIndex == -1)
                    fillIndex = defaultFill;
                int fillType = AttrHelper.getAttr(chart.isheet, 268435479, fillIndex, -210);
                int lineIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 74);
                if (lineIndex == -1)
                    lineIndex = defaultLine;
                boolean lineRescale;
                // The line settings declared before the loop keep the previous slice's values when
                // a slice has no line record at all. That slice's outline takes the default path,
                // so those values are not used.
                if (lineIndex == -1)
                {
                    lineRescale = false;
                } else
                if (lineIndex == defaultLine)
                {
                    lineWidth = defaultLineWidth;
                    lineStyle = defaultLineStyle;
                    lineColor = defaultLineColor;
                    lineKind = defaultLineKind;
                    lineRescale = defaultLineRescale;
                } else
                {
                    lineKind = AttrHelper.getAttr(chart.isheet, 268435487, lineIndex, -155);
                    lineRescale = ChartUtils.isLineScaled(chart.isheet, lineIndex, rescale);
                    lineColor = null;
                    lineWidth = -1.0F;
                    lineStyle = -1;
                }
                float faceScaleX;
                float faceScaleY;
                if (rescale)
                {
                    double inverse = 1.0F / dpiScale;
                    g2d.scale(inverse, inverse);
                    faceScaleY = scaleY * dpiScale;
                    faceScaleX = scaleX * dpiScale;
                } else
                {
                    faceScaleY = scaleX;
                    faceScaleX = faceScaleY;
                }
                transform.b(faceScaleX, faceScaleY);
                com.android.a.a.ag face = transform.a(seriesData.segments[i].outerFace);
                transform.b(-faceScaleX, -faceScaleY);
                // The face is filled with the same three cases as in drawFace: theme default below
                // 1, record fill above 1, and nothing at exactly 1.
                if (fillType < 1)
                {
                    ChartUtils.fillDefault(single ? i : seriesIndex2, graphics, face, 2, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
                } else
                if (fillType > 1)
                {
                    com.android.a.a.aa paint;
                    if (fillIndex == defaultFill)
                    {
                        if (fillIndex != -1 && (gradientType != Integer.MAX_VALUE && gradientType != -1 && shapeRelative && !(defaultPaint instanceof com.android.a.a.g)))
                            paint = FillAttrKit.adjustPaintToShape(attributes, 268435479, defaultFill, gradientType, defaultPaint, face, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
                        else
                            paint = defaultPaint;
                        fillType = defaultFillType;
                    } else
                    {
                        paint = null;
                    }
                    ChartUtils.fillShape(chart.isheet, i, fillIndex, graphics, face, 2, -1, 0, fillType, paint, attributes, printMode, colorIndex, tiltAngle != 0, lastIndex, themeIndex, colorScheme, styleIndex);
                }
                if (rescale)
                {
                    double factor = dpiScale;
                    g2d.scale(factor, factor);
                }
                // The outline of the rim face follows the same rule as in drawFace: default
                // outline with no line record only when neither theme nor style is set.
                if (lineIndex == -1)
                {
                    if (themeIndex < 0 && styleIndex < 0)
                    {
                        transform.b(scaleX, scaleY);
                        com.android.a.a.ag outline = transform.a(seriesData.segments[i].outerFace);
                        transform.b(-scaleX, -scaleY);
                        ChartUtils.drawDefaultOutline(graphics, outline, scaleX, colorIndex);
                    }
                } else
                if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                {
                    if (lineRescale)
                    {
                        double inverse = 1.0F / dpiScale;
                        g2d.scale(inverse, inverse);
                        faceScaleX = scaleX * dpiScale;
                        faceScaleY = scaleY * dpiScale;
                    } else
                    {
                        faceScaleY = scaleY;
                        faceScaleX = scaleX;
                    }
                    transform.b(faceScaleX, faceScaleY);
                    com.android.a.a.ag outline = transform.a(seriesData.segments[i].outerFace);
                    transform.b(-faceScaleX, -faceScaleY);
                    ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, outline, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, faceScaleX);
                    if (lineRescale)
                    {
                        double factor = dpiScale;
                        g2d.scale(factor, factor);
                    }
                }
                // The split slice owns a second rim face, on the other side of the ellipse, which
                // is filled and outlined right after its main face. A slice without its own fill
                // record (-1) gets the theme default; a point-specific fill passes type -1 and
                // leaves the type to fillShape.
                if (seriesData.splitIndex == i)
                {
                    if (rescale)
                    {
                        double inverse = 1.0F / dpiScale;
                        g2d.scale(inverse, inverse);
                    }
                    transform.b(faceScaleX, faceScaleY);
                    com.android.a.a.ag split = transform.a(seriesData.splitFace);
                    transform.b(-faceScaleX, -faceScaleY);
                    if (fillIndex == -1)
                    {
                        ChartUtils.fillDefault(i, graphics, split, 2, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
                    } else
                    {
                        com.android.a.a.aa paint;
                        int splitFillType;
                        if (fillIndex == defaultFill)
                        {
                            if (fillIndex != -1 && gradientType != Integer.MAX_VALUE && gradientType != -1 && shapeRelative
                                    && !(defaultPaint instanceof com.android.a.a.g))
                                paint = FillAttrKit.adjustPaintToShape(attributes, 268435479, defaultFill, gradientType, defaultPaint, split, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
                            else
                                paint = defaultPaint;
                            splitFillType = defaultFillType;
                        } else
                        {
                            paint = null;
                            splitFillType = -1;
                        }
                        ChartUtils.fillShape(chart.isheet, i, fillIndex, graphics, split, 2, -1, 0, splitFillType, paint, attributes, printMode, colorIndex, tiltAngle != 0, lastIndex, themeIndex, colorScheme, styleIndex);
                    }
                    if (rescale)
                    {
                        double factor = dpiScale;
                        g2d.scale(factor, factor);
                    }
                    if (lineIndex == -1)
                    {
                        if (themeIndex < 0 && styleIndex < 0)
                        {
                            transform.b(scaleX, scaleY);
                            com.android.a.a.ag outline = transform.a(seriesData.splitFace);
                            transform.b(-scaleX, -scaleY);
                            ChartUtils.drawDefaultOutline(graphics, outline, scaleX, colorIndex);
                        }
                    } else
                    if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                    {
                        float outlineScaleY;
                        float outlineScaleX;
                        if (lineRescale)
                        {
                            double inverse = 1.0F / dpiScale;
                            g2d.scale(inverse, inverse);
                            outlineScaleY = scaleY * dpiScale;
                            outlineScaleX = scaleX * dpiScale;
                        } else
                        {
                            outlineScaleY = scaleY;
                            outlineScaleX = scaleX;
                        }
                        transform.b(outlineScaleX, outlineScaleY);
                        com.android.a.a.ag outline = transform.a(seriesData.splitFace);
                        transform.b(-outlineScaleX, -outlineScaleY);
                        ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, outline, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, outlineScaleX);
                        if (lineRescale)
                        {
                            double factor = dpiScale;
                            g2d.scale(factor, factor);
                        }
                    }
                }
                // Draws the vertical edge at the slice's start point, from the top rim down by
                // labelGap, so that neighbouring rim pieces are visibly divided. The slice holding
                // the right end of the ellipse is skipped.
                if (i != seriesData.colorIndexes[0])
                {
                    if (lineIndex == -1)
                    {
                        if (themeIndex < 0 && styleIndex < 0)
                        {
                            com.android.a.a.d.k line = seriesData.segments[i].edgeLine;
                            edge.a(line.a() * scaleX, line.b() * scaleY, line.c() * scaleX, line.d() * scaleY);
                            ChartUtils.drawDefaultOutline(graphics, edge, scaleX, colorIndex);
                        }
                    } else
                    if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                    {
                        float outlineScaleY;
                        float outlineScaleX;
                        if (lineRescale)
                        {
                            double inverse = 1.0F / dpiScale;
                            g2d.scale(inverse, inverse);
                            outlineScaleY = scaleY * dpiScale;
                            outlineScaleX = scaleX * dpiScale;
                        } else
                        {
                            outlineScaleY = scaleY;
                            outlineScaleX = scaleX;
                        }
                        com.android.a.a.d.k line = seriesData.segments[i].edgeLine;
                        edge.a(line.a() * outlineScaleX, line.b() * outlineScaleY, line.c() * outlineScaleX, line.d() * outlineScaleY);
                        ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, edge, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, outlineScaleX);
                        if (lineRescale)
                        {
                            double factor = dpiScale;
                            g2d.scale(factor, factor);
                        }
                    }
                }
            }
        }

        // Second part of the walk, covering the slices before the left-end slice, with the same
        // steps in the same order.
        for (int i = 0; i < firstIndex; i++)
        {
            if ((tiltAngle == 0 || seriesData.segments[i].fraction != 0.0) && (seriesData.segments[i].sideVisible || useLeaderLines))
            {
                int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 68);
                if (fillIndex == -1)
                    fillIndex = defaultFill;
                int fillType = AttrHelper.getAttr(chart.isheet, 268435479, fillIndex, -210);
                int lineIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 74);
                if (lineIndex == -1)
                    lineIndex = defaultLine;
                boolean lineRescale;
                if (lineIndex == -1)
                {
                    lineRescale = false;
                } else
                if (lineIndex == defaultLine)
                {
                    lineWidth = defaultLineWidth;
                    lineStyle = defaultLineStyle;
                    lineColor = defaultLineColor;
                    lineRescale = defaultLineRescale;
                    lineKind = defaultLineKind;
                } else
                {
                    lineKind = AttrHelper.getAttr(chart.isheet, 268435487, lineIndex, -155);
                    lineRescale = ChartUtils.isLineScaled(chart.isheet, lineIndex, rescale);
                    lineColor = null;
                    lineStyle = -1;
                    lineWidth = -1.0F;
                }
                float faceScaleX;
                float faceScaleY;
                if (rescale)
                {
                    double inverse = 1.0F / dpiScale;
                    g2d.scale(inverse, inverse);
                    faceScaleX = scaleX * dpiScale;
                    faceScaleY = scaleY * dpiScale;
                } else
                {
                    faceScaleY = scaleY;
                    faceScaleX = scaleX;
                }
                transform.b(faceScaleX, faceScaleY);
                com.android.a.a.ag face = transform.a(seriesData.segments[i].outerFace);
                transform.b(-faceScaleX, -faceScaleY);
                if (fillType < 1)
                {
                    ChartUtils.fillDefault(single ? i : seriesIndex2, graphics, face, 2, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
                } else
                if (fillType > 1)
                {
                    com.android.a.a.aa paint;
                    if (fillIndex == defaultFill)
                    {
                        if (fillIndex != -1 && (gradientType != Integer.MAX_VALUE && gradientType != -1 && shapeRelative && !(defaultPaint instanceof com.android.a.a.g)))
                            paint = FillAttrKit.adjustPaintToShape(attributes, 268435479, defaultFill, gradientType, defaultPaint, face, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
                        else
                            paint = defaultPaint;
                        fillType = defaultFillType;
                    } else
                    {
                        paint = null;
                    }
                    ChartUtils.fillShape(chart.isheet, i, fillIndex, graphics, face, 2, -1, 0, fillType, paint, attributes, printMode, colorIndex, tiltAngle != 0, lastIndex, themeIndex, colorScheme, styleIndex);
                }
                if (rescale)
                {
                    double factor = dpiScale;
                    g2d.scale(factor, factor);
                }
                if (lineIndex == -1)
                {
                    if (themeIndex < 0 && styleIndex < 0)
                    {
                        transform.b(scaleX, scaleY);
                        com.android.a.a.ag outline = transform.a(seriesData.segments[i].outerFace);
                        transform.b(-scaleX, -scaleY);
                        ChartUtils.drawDefaultOutline(graphics, outline, scaleX, colorIndex);
                    }
                } else
                if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                {
                    if (lineRescale)
                    {
                        double inverse = 1.0F / dpiScale;
                        g2d.scale(inverse, inverse);
                        faceScaleX = scaleX * dpiScale;
                        faceScaleY = scaleY * dpiScale;
                    } else
                    {
                        faceScaleY = scaleY;
                        faceScaleX = scaleX;
                    }
                    transform.b(faceScaleX, faceScaleY);
                    com.android.a.a.ag outline = transform.a(seriesData.segments[i].outerFace);
                    transform.b(-faceScaleX, -faceScaleY);
                    ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, outline, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, faceScaleX);
                    if (lineRescale)
                    {
                        double factor = dpiScale;
                        g2d.scale(factor, factor);
                    }
                }
                if (seriesData.splitIndex == i)
                {
                    if (rescale)
                    {
                        double inverse = 1.0F / dpiScale;
                        g2d.scale(inverse, inverse);
                    }
                    transform.b(faceScaleX, faceScaleY);
                    com.android.a.a.ag split = transform.a(seriesData.splitFace);
                    transform.b(-faceScaleX, -faceScaleY);
                    if (fillIndex == -1)
                    {
                        ChartUtils.fillDefault(i, graphics, split, 2, -1, 0, colorIndex, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle, tiltAngle != 0, printMode);
                    } else
                    {
                        com.android.a.a.aa paint;
                        int splitFillType;
                        if (fillIndex == defaultFill)
                        {
                            if (fillIndex != -1
                                    && (gradientType != Integer.MAX_VALUE && gradientType != -1 && shapeRelative && !(defaultPaint instanceof com.android.a.a.g)))
                                paint = FillAttrKit.adjustPaintToShape(attributes, 268435479, defaultFill, gradientType, defaultPaint, split, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex);
                            else
                                paint = defaultPaint;
                            splitFillType = defaultFillType;
                        } else
                        {
                            paint = null;
                            splitFillType = -1;
                        }
                        ChartUtils.fillShape(chart.isheet, i, fillIndex, graphics, split, 2, -1, 0, splitFillType, paint, attributes, printMode, colorIndex, tiltAngle != 0, lastIndex, themeIndex, colorScheme, styleIndex);
                    }
                    if (rescale)
                    {
                        double factor = dpiScale;
                        g2d.scale(factor, factor);
                    }
                    if (lineIndex == -1)
                    {
                        if (themeIndex < 0 && styleIndex < 0)
                        {
                            transform.b(scaleX, scaleY);
                            com.android.a.a.ag outline = transform.a(seriesData.splitFace);
                            transform.b(-scaleX, -scaleY);
                            ChartUtils.drawDefaultOutline(graphics, outline, scaleX, colorIndex);
                        }
                    } else
                    if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                    {
                        float outlineScaleY;
                        float outlineScaleX;
                        if (lineRescale)
                        {
                            double inverse = 1.0F / dpiScale;
                            g2d.scale(inverse, inverse);
                            outlineScaleY = scaleY * dpiScale;
                            outlineScaleX = scaleX * dpiScale;
                        } else
                        {
                            outlineScaleY = scaleY;
                            outlineScaleX = scaleX;
                        }
                        transform.b(outlineScaleX, outlineScaleY);
                        com.android.a.a.ag outline = transform.a(seriesData.splitFace);
                        transform.b(-outlineScaleX, -outlineScaleY);
                        ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, outline, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, outlineScaleX);
                        if (lineRescale)
                        {
                            double factor = dpiScale;
                            g2d.scale(factor, factor);
                        }
                    }
                }
                // Same start edge as in the first loop, with the checks in the other order:
                // explicit line first, then the default outline for a chart without theme or
                // style.
                if (i != seriesData.colorIndexes[0])
                {
                    if (lineIndex != -1)
                    {
                        if (themeIndex < 0 && styleIndex < 0 || lineKind != 0)
                        {
                            float outlineScaleY;
                            float outlineScaleX;
                            if (lineRescale)
                            {
                                double inverse = 1.0F / dpiScale;
                                g2d.scale(inverse, inverse);
                                outlineScaleY = scaleY * dpiScale;
                                outlineScaleX = scaleX * dpiScale;
                            } else
                            {
                                outlineScaleY = scaleY;
                                outlineScaleX = scaleX;
                            }
                            com.android.a.a.d.k line = seriesData.segments[i].edgeLine;
                            edge.a(line.a() * outlineScaleX, line.b() * outlineScaleY, line.c() * outlineScaleX, line.d() * outlineScaleY);
                            ChartUtils.drawOutline(chart.isheet, lineIndex, graphics, edge, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, outlineScaleX);
                            if (lineRescale)
                            {
                                double factor = dpiScale;
                                g2d.scale(factor, factor);
                            }
                        }
                    } else
                    if (themeIndex < 0 && styleIndex < 0)
                    {
                        com.android.a.a.d.k line = seriesData.segments[i].edgeLine;
                        edge.a(line.a() * scaleX, line.b() * scaleY, line.c() * scaleX, line.d() * scaleY);
                        ChartUtils.drawDefaultOutline(graphics, edge, scaleX, colorIndex);
                    }
                }
            }
        }
    }

    // Draws the cut faces of a tilted pie, back to front
    private void drawOuterLabels(com.android.a.a.p graphics, boolean printMode, int colorIndex, float scaleX, float scaleY)
    {
        // Each slice has two markers, one for its start and one for its end. Marker indexes of
        // countSegments() or more refer to the end of slice index - countSegments(). visited has
        // one slot per marker, so marking both slots of a slice makes sure its cut faces are
        // painted only once, at its first marker in sorted order.
        boolean[] visited = new boolean[seriesData.markers.length];
        int length = seriesData.markers.length;
        for (int i = 0; i < length; i++)
            visited[i] = false;

        int defaultFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 66);
        AttributeTable attributes = chart.isheet.getModel().getRecordCache();
        com.android.a.a.aa defaultPaint = FillAttrKit.buildVectorPaint(attributes, 268435479, defaultFill, null, false, null, colorIndex == CellTextUtil.defaultIndex ? 0 : colorIndex, false,
                -1, false, false, true);
        int gradientType = FillAttrKit.getFillAlignment(attributes, 268435479, defaultFill);
        boolean shapeRelative = FillAttrKit.isRotateWithShape(attributes, 268435479, defaultFill);
        int defaultLine = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 72);
        int defaultFillType = AttrHelper.getAttr(chart.isheet, 268435479, defaultFill, -210);
        float lineWidth = ChartUtils.getLineWidth(chart.isheet, -1, defaultLine);
        int lineStyle = AttrHelper.getAttr(chart.isheet, 268435487, defaultLine, -154);
        int lineKind = AttrHelper.getAttr(chart.isheet, 268435487, defaultLine, -155);
        com.android.a.a.g lineColor = ChartUtils.getLineColor(chart.isheet, -1, defaultLine, lineKind);
        // Bit 0 of attribute -211 on the series fill record. A point with its own fill record
        // replaces this value with its own, and when the bit is clear the slice's start face is
        // painted again after both cut faces.
        boolean faceFlag = AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 66, -211), 0);
        int colorScheme = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int themeIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int styleIndex = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int chartStyle = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int lastIndex = seriesData.countSegments() - 1;
        // The split slice, which wraps round the back and shows at both ends, has its cut faces
        // painted before every other slice so they sit furthest back.
        if (seriesData.splitIndex != -1)
        {
            int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + seriesData.splitIndex, 68);
            if (fillIndex == -1)
                fillIndex = defaultFill;
            int lineIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + seriesData.splitIndex, 74);
            if (lineIndex == -1)
                lineIndex = defaultLine;
            drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.segments[seriesData.splitIndex].startFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
            drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.segments[seriesData.splitIndex].endFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
            // leaderSide selects which of the split slice's two rim faces go behind the other cut
            // faces. 0 puts both behind, 1 puts splitFace behind and outerFace in front, and 2
            // does the reverse. The block after the loop paints the other one.
            if (leaderSide == 0)
            {
                drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.segments[seriesData.splitIndex].outerFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
                drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.splitFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
            } else
            if (leaderSide == 1)
                drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.splitFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
            else
            if (leaderSide == 2)
                drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.segments[seriesData.splitIndex].outerFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
        }
        // Walks the markers in the order set by the sort in layout(), so each slice's cut faces
        // are painted at its first marker.
        for (int i = 0; i < length; i++)
        {
            int index = seriesData.markers[i].index;
            if (index >= seriesData.countSegments())
                index -= seriesData.countSegments();
            if (seriesData.splitIndex != index && !visited[index])
            {
                visited[index] = true;
                visited[seriesData.countSegments() + index] = true;
                int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + index, 68);
                if (fillIndex != -1)
                    faceFlag = AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + index, 68, -211), 0);
                if (fillIndex == -1)
                    fillIndex = defaultFill;
                int lineIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + index, 74);
                if (lineIndex == -1)
                    lineIndex = defaultLine;
                // A slice whose start lies in [90, 270), on the left half, paints its end face
                // first and then its start face. Any other slice paints the start face first. Each
                // time, the face drawn second is the one painted over the first.
                double angle = Math.IEEEremainder(seriesData.segments[index].startAngle, 360.0);
                if (angle < 0.0)
                    angle += 360.0;
                if (angle >= 90.0 && angle < 270.0)
                {
                    drawFace(graphics, index, fillIndex, lineIndex, seriesData.segments[index].endFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
                    drawFace(graphics, index, fillIndex, lineIndex, seriesData.segments[index].startFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
                } else
                {
                    drawFace(graphics, index, fillIndex, lineIndex, seriesData.segments[index].startFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
                    drawFace(graphics, index, fillIndex, lineIndex, seriesData.segments[index].endFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
                }
                if (!faceFlag)
                    drawFace(graphics, index, fillIndex, lineIndex, seriesData.segments[index].startFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
            }
        }
        // Paints the split slice's remaining rim face last so that it covers the cut faces of the
        // other slices.
        if (seriesData.splitIndex != -1)
        {
            int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + seriesData.splitIndex, 68);
            if (fillIndex == -1)
                fillIndex = defaultFill;
            int lineIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + seriesData.splitIndex, 74);
            if (lineIndex == -1)
                lineIndex = defaultLine;
            if (leaderSide == 1)
                drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.segments[seriesData.splitIndex].outerFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
            else
            if (leaderSide == 2)
                drawFace(graphics, seriesData.splitIndex, fillIndex, lineIndex, seriesData.splitFace, defaultFill, gradientType, shapeRelative, defaultPaint, attributes, defaultFillType, defaultLine, lineWidth, lineStyle, lineColor, lineKind, printMode, colorIndex, scaleX, scaleY, lastIndex, themeIndex, colorScheme, styleIndex, chartStyle);
        }
    }

    private void computeLayout()
    {
        // Sizes the ellipse inside the plot rectangle, whose a, b, c and d are used here as x, y,
        // width and height. Outputs: sliceCount and flags (the semi-axes), labelGap,
        // seriesData.holeSize and the pie centre. With a single row and an undefined chart area it
        // also shrinks the plot rectangle and recentres the chart area around the pie.
        com.android.a.a.ae plotRect = chart.getChartArea().getPlotRect();
        int offset = 0;
        labelGap = 0;
        // The diameter is limited by the smaller of width - 1 and height - 1, so a flat pie is a
        // circle.
        int size = plotRect.c - 1;
        int height = plotRect.d - 1;
        if (size > height)
            size = height;
        int radius;
        if (tiltAngle == 0)
        {
            radius = size / 2;
            flags = radius;
        } else
        {
            // Depth attribute -100 in percent, 100 when unset. With size 200, depth 100 and tilt
            // 30, labelGap = 200 / (8 * tan 30 + 1), about 35. The ellipse height is 200 - 35 =
            // 165, the horizontal diameter is 165 / sin 30 = 330, so flags = 82 and the horizontal
            // semi-axis is 165.
            int depth = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -100);
            labelGap = (int)(size / (8.0 / ((depth == -1 ? 100 : depth) * 0.01) * Math.tan(Math.toRadians(tiltAngle)) + 1.0));
            flags = size - labelGap;
            sliceCount = (int)(flags / Math.sin(Math.toRadians(tiltAngle)));
            flags /= 2;
            radius = sliceCount / 2;
        }
        sliceCount = radius;
        // An ellipse wider than the plot is reduced to 45 percent of the plot width, and the other
        // sizes follow in the same ratio. Continuing the example with a plot width of 201: the
        // semi-axis becomes 90, the ratio is about 0.545, flags becomes 44 and labelGap 19.
        if (sliceCount * 2 > plotRect.c)
        {
            float oldRadius = sliceCount;
            sliceCount = plotRect.c * 9 / 20;
            float ratio = sliceCount / oldRadius;
            flags = (int)(flags * ratio);
            labelGap = (int)(labelGap * ratio);
        }
        int chartPercent = chart.getChartPercent(isHorizontal());
        if (chartPercent < 0)
        {
            if (getChartSubType() == 3 || getChartSubType() == 4)
                chartPercent = 25;
            else
                chartPercent = 0;
        }
        // seriesCount2 holds the tallest label height measured by prepareLabels, or 0 when
        // layout() cleared it. When it is nonzero, the radius loses 11 units times the width scale
        // to leave room for outside labels, and offset remembers that amount for moving the plot
        // rectangle.
        if (tiltAngle != 0)
        {
            if (seriesCount2 != 0)
            {
                float oldRadius = sliceCount;
                sliceCount = (int)(sliceCount - chart.getWidthScale() * 11.0F);
                offset = (int)(chart.getWidthScale() * 11.0F);
                float ratio = sliceCount / oldRadius;
                flags = (int)(flags * ratio);
                labelGap = (int)(labelGap * ratio);
            }
            // Hole share is chartPercent / (chartPercent + 100) of the radius. Example:
            // chartPercent 25 and sliceCount 100 give a hole of 20.
            seriesData.holeSize = (int)(chartPercent * 1.0 / (chartPercent + 100) * sliceCount);
        } else
        {
            if (seriesCount2 != 0)
            {
                sliceCount = (int)(sliceCount - chart.getWidthScale() * 11.0F);
                offset = (int)(chart.getWidthScale() * 11.0F);
                int min = Math.min(chart.getModelHeight(), chart.getModelWidth());
                int minRadius = min / 8;
                // A flat pie does not shrink below an eighth of the smaller model dimension, with
                // 5 as the lowest floor. Both semi-axes then become equal again.
                if (sliceCount < minRadius)
                    sliceCount = minRadius < 5 ? 5 : minRadius;
                flags = sliceCount;
            }
            seriesData.holeSize = (int)(chartPercent * 1.0 / (chartPercent + 100) * flags);
        }
        // Both semi-axes are kept at 3 or more, so very small plots still give a drawable ellipse.
        sliceCount = sliceCount <= 3 ? 3 : sliceCount;
        flags = flags > 3 ? flags : 3;
        if (AttrHelper.countRows(chart.isheet, chart.chartIndex) == 1)
        {
            VChartArea chartArea = chart.getChartArea();
            if (!chartArea.isDefined())
            {
                // The plot rectangle shrinks to the pie's width and its height plus depth, and the
                // chart area moves by half the slack on each axis. A 300-wide plot holding a
                // 200-wide pie moves the area right by 50.
                int width = sliceCount * 2;
                int pieHeight = flags * 2 + labelGap;
                int dx = (plotRect.c - width) / 2;
                int dy = (plotRect.d - pieHeight) / 2;
                plotRect.a(plotRect.a - offset, plotRect.b, width, pieHeight);
                chartArea.setX(chartArea.getX() + dx);
                chartArea.setY(chartArea.getY() + dy);
                chartArea.setWidth(width);
                chartArea.setHeight(pieHeight);
            }
        }
        seriesData.edgeLines = new com.android.a.a.d.k.a[2];
        // The centre is taken after any shrinking of the rectangle. Subtracting labelGap centres
        // the top ellipse together with the wall below it.
        seriesData.centerX = plotRect.a + plotRect.c / 2;
        seriesData.centerY = plotRect.b + (plotRect.d - labelGap) / 2;
    }

    /**
     * Rebuilds the whole geometry for the current data and attributes. The order is: measure the
     * labels, read the tilt, size the ellipse, place exploded centres, then build each slice's
     * sector, faces and markers, sort the markers, and finally position the labels. Each step uses
     * results from the steps before it.
     */
    @Override
    public void layout()
    {
        super.layout();
        // With no series, the ring data is dropped and every later method leaves the chart blank
        // through the same emptySeries check.
        if (emptySeries)
        {
            clearSeries(); // choice: with no series the ring data is dropped (RingChartBase.clearSeries)
            return;
        }
        buildSeries(); // choice: the data is the built ring series (as PieChartRenderer.initSeries)
        // A series without segments keeps the previous geometry untouched and skips the rest.
        if (seriesData.countSegments() == 0)
            return;
        // Label state is cleared before prepareLabels refills it. labelRects stays null when no
        // label is defined, which later makes layout() skip applyLabels.
        labelRects = null;
        maxLabelSize = 0;
        seriesCount2 = 0;
        prepareLabels();
        int seriesCount = AttrHelper.countRows(chart.isheet, chart.chartIndex);
        if (chart.getChartArea().isDefined() || seriesCount > 1 || isSingleSeries()) // choice: as PieChartRenderer (same RingChartBase) tests it here
        {
            // Clearing seriesCount2 here keeps computeLayout from shrinking the radius for labels
            // in these cases.
            maxLabelSize = 0;
            seriesCount2 = 0;
        }
        // Integer.MAX_VALUE marks an unset tilt. Only subtypes 1 and 3 are tilted; every other
        // subtype is flat.
        tiltAngle = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 196608, axisType, -381, false);
        if (getChartSubType() == 1 || getChartSubType() == 3)
        {
            if (tiltAngle == Integer.MAX_VALUE)
                tiltAngle = 30;
            else
            if (tiltAngle > 80)
                tiltAngle = 80;
            else
            if (tiltAngle < 10)
                tiltAngle = 10;
        } else
        if (getChartSubType() != 1 && getChartSubType() != 3)
            tiltAngle = 0;
        useLeaderLines = false;
        int chartStyle = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        // For a tilted pie whose series uses the theme fill, the chart-style paint decides
        // useLeaderLines. It is reset on each call, so it never carries over from an earlier
        // layout.
        if (tiltAngle != 0 && chartStyle > 0)
        {
            int defaultFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 66);
            if (AttrHelper.getAttr(chart.isheet, 268435479, defaultFill, -210) < 1)
            {
                com.android.a.a.aa paint = PieLabelUtil.createStylePaint(chartStyle, com.android.a.a.g.z, null, false, true);
                // translucent style fill: every side face has to be drawn
                if (paint instanceof com.android.a.a.g && ((com.android.a.a.g) paint).g() < 230)
                    useLeaderLines = true;
            }
        }
        computeLayout();
        // The group start angle is measured from 12 o'clock; 90 minus it turns it into a math
        // angle, kept non-negative. Read per group (getIntAttrAlt), as the chart readers store it with setIntAttrEx.
        double angle = 90 - AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -126);
        if (angle < 0.0)
            angle += 360.0;
        // Resets the end-of-ellipse owners and split state so placeLabelAnchor can fill them in
        // for this pass.
        seriesData.colorIndexes[0] = -1;
        seriesData.colorIndexes[1] = -1;
        seriesData.splitIndex = -1;
        leaderSide = -1;
        // Places every slice centre first, because the start and end points computed below use
        // those centres.
        layoutLabels(angle);
        for (int i = 0; i < seriesData.countSegments(); i++)
        {
            // Tilted slices get new, empty paths for their two cut faces and their rim face, and
            // each of these is filled below.
            if (tiltAngle != 0)
            {
                seriesData.segments[i].startFace = new com.android.a.a.d.i();
                seriesData.segments[i].endFace = new com.android.a.a.d.i();
                seriesData.segments[i].outerFace = new com.android.a.a.d.i();
            }
            // startAngle is stored before the angle moves on to the next slice. drawOuterLabels
            // and getHitIndex read it to pick the face order.
            seriesData.segments[i].startAngle = angle;
            seriesData.segments[i].sideVisible = false;
            double sweep = seriesData.segments[i].fraction * 360.0;
            float centerX = seriesData.segments[i].x;
            float centerY = seriesData.segments[i].y;
            double negativeSweep = -sweep;
            drawSectorBorder(seriesData.segments[i], sliceCount, flags, labelGap, angle, negativeSweep, true);
            if (tiltAngle == 0)
                drawSectorBorder(seriesData.segments[i], sliceCount, flags, labelGap, angle, negativeSweep, false);
            // Rim points of the slice's two straight edges. Example: angle 90 with sweep 90 gives
            // a start at the top (centerX, centerY - flags) and an end at the right (centerX +
            // sliceCount, centerY), so the slice runs clockwise from 12 to 3 o'clock.
            double start = -angle;
            double startRadians = start * 3.141592653589793 / 180.0;
            float startX = (float)(sliceCount * Math.cos(startRadians) + centerX);
            float startY = (float)(flags * Math.sin(startRadians) + centerY);
            double end = start + sweep;
            double endRadians = 3.141592653589793 * end / 180.0;
            float endX = (float)(centerX + sliceCount * Math.cos(endRadians));
            float endY = (float)(centerY + flags * Math.sin(endRadians));
            if (tiltAngle != 0)
            {
                // Each cut face is a quadrilateral from the centre to a rim point, then down by
                // labelGap and back to the lowered centre.
                com.android.a.a.d.i startFace = seriesData.segments[i].startFace;
                startFace.a(centerX, centerY);
                startFace.b(startX, startY);
                startFace.b(startX, labelGap + startY);
                startFace.b(centerX, centerY + labelGap);
                startFace.b();
                com.android.a.a.d.i endFace = seriesData.segments[i].endFace;
                endFace.a(centerX, centerY);
                endFace.b(endX, endY);
                endFace.b(endX, labelGap + endY);
                endFace.b(centerX, centerY + labelGap);
                endFace.b();
                // Vertical start edge of the slice, drawn by drawLabelLayer between neighbouring
                // rim pieces.
                seriesData.segments[i].edgeLine = new com.android.a.a.d.k.a(startX, startY, startX, labelGap + startY);
            }
            drawSector(seriesData.segments[i], sliceCount, flags, angle, sweep);
            if (tiltAngle != 0)
            {
                // With useLeaderLines the rim face is the slice's whole arc band. Otherwise
                // placeLabelAnchor keeps only the part facing the viewer and records the end
                // owners and the split slice.
                if (useLeaderLines)
                    seriesData.segments[i].outerFace = buildArcPath(centerX - sliceCount, centerY - flags, angle, negativeSweep);
                else
                    placeLabelAnchor(i, startX, startY, endX, endY, angle, sweep);
                // Marker 2i is the slice's start and marker 2i + 1 its end, offset by
                // countSegments() so drawOuterLabels and getHitIndex can tell them apart. The end
                // angle is moved 1 degree back into the slice.
                seriesData.markers[i * 2].index = i;
                seriesData.markers[i * 2 + 1].index = seriesData.countSegments() + i;
                seriesData.markers[i * 2].angle = angleFromAxis(angle);
                seriesData.markers[i * 2 + 1].angle = angleFromAxis(angle - sweep + 1.0);
                // The rim is visible when the start lies on the front half or the slice holds
                // either end of the ellipse.
                if (seriesData.markers[i * 2].angle >= 90.0 || seriesData.colorIndexes[0] == i || seriesData.colorIndexes[1] == i)
                {
                    seriesData.segments[i].sideVisible = true;
                    // Exception for a slice that holds both ends: when its start and end lie
                    // exactly on the horizontal axis running left to right, it hides its rim
                    // unless it ends at ±180 or is a full circle.
                    if (seriesData.colorIndexes[0] == seriesData.colorIndexes[1])
                    {
                        float y = seriesData.segments[i].y;
                        if (startY == y && endY == y && startX < endX && end != 180.0 && end != -180.0 && Math.abs(sweep) != 360.0)
                            seriesData.segments[i].sideVisible = false;
                    }
                }
            }
            angle -= sweep;
        }

        if (tiltAngle != 0)
        {
            // Sorting the markers with ValueComparator sets the painting order used in
            // drawOuterLabels and the reverse order used in getHitIndex.
            Collections.sort(Arrays.asList(seriesData.markers), new ValueComparator());
            // The vertical edges at the right and left ends of the ellipse belong to the slices
            // recorded there. A slot stays unset when placeLabelAnchor recorded no slice for that
            // end.
            if (seriesData.colorIndexes[0] != -1)
            {
                int index = seriesData.colorIndexes[0];
                seriesData.edgeLines[0] = new com.android.a.a.d.k.a(seriesData.segments[index].x + sliceCount, seriesData.segments[index].y, seriesData.segments[index].x + sliceCount, seriesData.segments[index].y + labelGap);
            }
            if (seriesData.colorIndexes[1] != -1)
            {
                int index = seriesData.colorIndexes[1];
                seriesData.edgeLines[1] = new com.android.a.a.d.k.a(seriesData.segments[index].x - sliceCount, seriesData.segments[index].y, seriesData.segments[index].x - sliceCount, seriesData.segments[index].y + labelGap);
            }
        }
        // Labels are positioned only after every slice has its final centre and anchor rectangles.
        if (labelRects != null)
            applyLabels();
    }

    // Draws a dashed leader line from the slice edge to a label placed away from it
    @Override
    protected void drawLabelHook(com.android.a.a.p graphics, int series, int index, int labelKey, int labelX, int labelY, int labelWidth,
            int labelHeight, com.android.a.a.d.b arc, float scaleX, float scaleY)
    {
        // Only data points of this series have leader lines. Label keys at countSegments() or
        // above are ignored. The sector is scaled by scaleX on both axes, matching drawData, which
        // passes one scale for both.
        if (index >= seriesData.countSegments())
            return;
        SliceLayout slice = seriesData.segments[index];
        double scale = scaleX;
        arc.a(slice.graphics.a() * scale, slice.graphics.b() * scale, slice.graphics.d() * scale, slice.graphics.c() * scale, slice.graphics.f(), slice.graphics.g(), 2);
        // A label that overlaps its slice needs no leader.
        if (arc.intersects(labelX, labelY, labelWidth, labelHeight))
            return;
        // The leader starts at the slice's mid-angle point on the ellipse rim, in model units.
        double mid = (-slice.startAngle + slice.fraction * 360.0 / 2.0) * 3.141592653589793 / 180.0;
        int edgeX = (int)(slice.x + sliceCount * Math.cos(mid));
        int edgeY = (int)(slice.y + flags * Math.sin(mid));
        int centerX = labelWidth / 2 + labelX;
        int centerY = labelY + labelHeight / 2;
        float edgeXF = edgeX;
        // The slope is -dx / dy of the radius to that point, which is the slope perpendicular to
        // the radius. It is passed to ChartUtils.isBeyondSlice together with the start point, the
        // slice centre and the label centre.
        float run = -(edgeXF - slice.x);
        float edgeYF = edgeY;
        float slope = run / (edgeYF - slice.y);
        int startX = (int)(edgeXF * scaleX);
        int startY = (int)(edgeYF * scaleX);
        float fromX = startX;
        float fromY = startY;
        if (!ChartUtils.isBeyondSlice(fromX, fromY, (int)(slice.x * scaleX), (int)(slice.y * scaleX), centerX, centerY, slope)) // choice: the same leader-line test as the twin passage PieChart:737 (edge point, centre, label centre, tangent slope)
            return;
        // A label centred exactly on the start point gets no leader.
        if (centerX == startX && centerY == startY)
            return;
        // Bends sit 5 model units outside the label, with a minimum of 1 pixel.
        int gap = (int)(5.0F * scaleX);
        if (gap < 1)
            gap = 1;
        int hBendX;
        int hBendY;
        int vBendX;
        int vBendY;
        // Each branch prepares two bend points for the label centre's direction from the start
        // point. hBend sits beside the label at mid-height, and vBend sits above or below it at
        // mid-width. For a label up and to the right, hBend is left of the label and vBend is
        // below its bottom edge.
        if (centerX > startX && centerY < startY)
        {
            hBendX = labelX - gap;
            labelY += labelHeight;
            vBendY = labelY + gap;
            hBendY = centerY;
            vBendX = centerX;
        } else
        if (centerX > startX && centerY > startY)
        {
            hBendX = labelX - gap;
            vBendY = labelY - gap;
            hBendY = centerY;
            vBendX = centerX;
        } else
        if (centerX < startX && centerY > startY)
        {
            labelX += labelWidth;
            hBendX = labelX + gap;
            vBendY = labelY - gap;
            hBendY = centerY;
            vBendX = centerX;
        } else
        if (centerX < startX && centerY < startY)
        {
            labelX += labelWidth;
            hBendX = labelX + gap;
            labelY += labelHeight;
            vBendY = labelY + gap;
            hBendY = centerY;
            vBendX = centerX;
        } else
        if (centerX == startX && centerY < startY)
        {
            centerY = labelY + labelHeight;
            vBendY = centerY + gap;
            labelY = centerY;
            labelX = centerX;
            vBendX = labelX;
            hBendX = vBendX;
            hBendY = vBendY;
        } else
        if (centerX == startX && centerY > startY)
        {
            vBendY = labelY - gap;
            centerY = labelY;
            labelX = centerX;
            vBendX = labelX;
            hBendX = vBendX;
            hBendY = vBendY;
        } else
        {
            // Label centre level with the start point: the leader comes in from the side facing
            // the start point, so both bends coincide beside the label.
            if (centerY == startY && centerX < startX)
            {
                labelX += labelWidth;
                vBendX = labelX + gap;
            } else
            {
                vBendX = labelX - gap;
            }
            labelY = centerY;
            hBendY = labelY;
            vBendY = hBendY;
            hBendX = vBendX;
            centerX = labelX;
        }
        // The shorter attachment wins. If the side midpoint is at least as close as the top or
        // bottom midpoint, the line goes through hBend to the side; otherwise it goes through
        // vBend to the top or bottom midpoint.
        if ((int)ChartUtils.distance(fromX, fromY, labelX, centerY) <= (int)ChartUtils.distance(fromX, fromY, centerX, labelY))
        {
            vBendX = hBendX;
            vBendY = hBendY;
        } else
        {
            centerY = labelY;
            labelX = centerX;
        }
        // The current colour and stroke are saved and put back after the two segments, so later
        // drawing is not affected.
        com.android.a.a.g color = graphics.getColor();
        com.android.a.a.q g2d = (com.android.a.a.q) graphics;
        com.android.a.a.ah stroke = g2d.getStroke();
        float strokeWidth = scaleX * 1.0F;
        if (strokeWidth < 1.0F)
            strokeWidth = 1.0F;
        g2d.setStroke(new e_2(strokeWidth, 2, 2));
        graphics.setColor(com.android.a.a.g.j);
        graphics.drawLine(startX, startY, vBendX, vBendY);
        graphics.drawLine(vBendX, vBendY, labelX, centerY);
        graphics.setColor(color);
        g2d.setStroke(stroke);
    }

    @Override
    public void drawData(com.android.a.a.p graphics, boolean printMode, int colorIndex, float scaleX, float scaleY)
    {
        // Uses the smaller of the two scales for both axes, so the ellipse keeps its proportions.
        if (emptySeries)
            return;
        if (!(scaleX < scaleY))
            scaleX = scaleY;
        // Shadows are painted only for flat pies, and before the sectors so the sectors cover
        // them.
        if (tiltAngle == 0)
            drawDataPoints(graphics, false, printMode, colorIndex, scaleX, scaleX);
        // A tilted pie paints the cut faces first, but only for chart type 3 with subtype 1 or 3,
        // then the rim faces. The top sectors drawn afterwards hide whatever of these lies under
        // them.
        if (tiltAngle != 0)
        {
            if (getChartType2() == 3 && (getChartSubType() == 3 || getChartSubType() == 1))
                drawOuterLabels(graphics, printMode, colorIndex, scaleX, scaleX);
            drawLabelLayer(graphics, printMode, colorIndex, scaleX, scaleX);
        }
        drawDataPoints(graphics, true, printMode, colorIndex, scaleX, scaleX);
    }

    /**
     * Places one measured label rectangle for a slice. A stored absolute position, as fractions of
     * the chart area, wins; otherwise the label goes next to the anchor in slice.paths[5]
     * according to the position attribute. The result, its y pushed down by labelGap in most
     * tilted cases, is passed to updateLabelRect.
     */
    protected void layoutLabelText(SliceLayout slice, com.android.a.a.ae rect, boolean visible, int key)
    {
        // A null rectangle means the point has no label text.
        if (rect == null)
            return;
        float width = rect.c;
        float height = rect.d;
        // Example: fractions 0.5 and 0.25 in a 400 by 200 area put the label at (200, 50). It is
        // then clamped into bounds, and offsetFlags, when present, records the point as manually
        // placed.
        if (getOffsetX(key) == -1.0F && getLabelX(key) != -1.0F)
        {
            float labelX = getLabelX(key) * chart.getChartArea().getWidth();
            float labelY = getLabelY(key) * chart.getChartArea().getHeight();
            if (offsetFlags != null)
                offsetFlags[0][key & 0xffff] = true;
            rect.a((int)labelX, (int)labelY, (int)width, (int)height);
            clampRect(rect);
            return;
        }
        // The anchor is 3 units inside the top-left of paths[5]. mid is the sector's mid-angle
        // brought into [-180, 180].
        com.android.a.a.ae anchor = slice.paths[5];
        float x = anchor.a + 3;
        float y = anchor.b + 3;
        float centerX = slice.x;
        float centerY = slice.y;
        double mid = Math.IEEEremainder(slice.graphics.f() + slice.graphics.g() / 2.0, 360.0);
        if (getOffsetX(key) == -1.0F)
        {
            int position = getAttrValue(seriesIndex2, key); // choice: the label position attribute (16577), as DataLabelRenderer reads it
            // Position 0 places the label on the side of the anchor away from the centre. Near 3
            // and 9 o'clock (within 15 degrees) it is centred vertically, and near 6 and 12
            // o'clock (80 to 100 degrees) it is centred horizontally.
            if (position == 0)
            {
                // Example: an anchor right of centre with mid 5 degrees keeps x and lifts y by
                // half the height, so the label extends rightward, centred on the anchor line.
                if (x > centerX && (y == centerY || Math.abs(mid) <= 15.0))
                {
                    y -= height / 2.0F;
                } else
                if (x < centerX && (y == centerY || 180.0 - Math.abs(mid) <= 15.0))
                {
                    y -= height / 2.0F;
                    x -= width;
                } else
                if (y > centerY && (x == centerX || Math.abs(mid) >= 80.0 && Math.abs(mid) <= 100.0))
                {
                    // Labels below the centre drop by labelGap on a tilted pie so they clear the
                    // wall.
                    x -= width / 2.0F;
                    if (tiltAngle != 0)
                        y += labelGap;
                } else
                if (y < centerY && (x == centerX || Math.abs(mid) >= 80.0 && Math.abs(mid) <= 100.0))
                {
                    // With the two-value degenerate case, a label above the centre sits just left
                    // of the anchor at mid-height, and key 1 is moved one label height further
                    // down.
                    if (hasDegenerateValues)
                    {
                        y -= height / 2.0F;
                        x -= 6.0F;
                        if (key == 1)
                            y += height;
                    } else
                    {
                        y -= height;
                        x -= width / 2.0F;
                    }
                    if (getOffsetX(key) != -1.0F && tiltAngle != 0)
                        y += labelGap;
                } else
                if (x > centerX && y < centerY)
                {
                    y -= height;
                    if (getOffsetX(key) != -1.0F && tiltAngle != 0)
                        y += labelGap;
                } else
                if (x > centerX && y > centerY)
                {
                    if (tiltAngle != 0)
                        y += labelGap;
                } else
                if (x < centerX && y > centerY)
                {
                    x -= width;
                    if (tiltAngle != 0)
                        y += labelGap;
                } else
                if (x < centerX && y < centerY)
                {
                    x -= width;
                    y -= height;
                    if (getOffsetX(key) != -1.0F && tiltAngle != 0)
                        y += labelGap;
                }
            } else
            if (position == 1)
            {
                // Position 1 places the label on the centre side of the anchor, using a 10-degree
                // band around the horizontal ends. The labelGap adjustment is not made here.
                if (x > centerX && (y == centerY || Math.abs(mid) <= 10.0))
                {
                    y -= height / 2.0F;
                    x -= width;
                } else
                if (x < centerX && (y == centerY || 180.0 - Math.abs(mid) <= 10.0))
                {
                    y -= height / 2.0F;
                } else
                if (y > centerY && (x == centerX || Math.abs(mid) >= 80.0 && Math.abs(mid) <= 100.0))
                {
                    y -= height;
                    x -= width / 2.0F;
                } else
                if (y < centerY && (x == centerX || Math.abs(mid) >= 80.0 && Math.abs(mid) <= 100.0))
                    x -= width / 2.0F;
                else
                if (x > centerX && y < centerY)
                    x -= width;
                else
                if (x > centerX && y > centerY)
                {
                    x -= width;
                    y -= height;
                } else
                if (x < centerX && y > centerY)
                    y -= height;
            } else
            if (position == 3)
            {
                // Position 3 centres the label between the top-left corner of paths[2] and the
                // anchor. For a corner x of 100, an anchor x of 200 and a width of 40, x = (200 -
                // 100 - 40) / 2 + 100 = 130.
                int rectX = slice.paths[2].a;
                int rectY = slice.paths[2].b;
                float left = rectX;
                x = (x - left - width) / 2.0F + left;
                float top = rectY;
                y = (y - top - height) / 2.0F + top;
            } else
            if (x > centerX && (y == centerY || Math.abs(mid) <= 10.0))
            {
                // Every other position value is handled the same way as position 1.
                x -= width;
                y -= height / 2.0F;
            } else
            if (x < centerX && (y == centerY || 180.0 - Math.abs(mid) <= 10.0))
            {
                y -= height / 2.0F;
            } else
            if (y > centerY && (x == centerX || Math.abs(mid) >= 80.0 && Math.abs(mid) <= 100.0))
            {
                y -= height;
                x -= width / 2.0F;
            } else
            if (y < centerY && (x == centerX || Math.abs(mid) >= 80.0 && Math.abs(mid) <= 100.0))
                x -= width / 2.0F;
            else
            if (x > centerX && y < centerY)
                x -= width;
            else
            if (x > centerX && y > centerY)
            {
                x -= width;
                y -= height;
            } else
            if (x < centerX && y > centerY)
                y -= height;
        } else
        if (!(x > centerX && (y == centerY || mid <= 10.0 && mid >= -10.0))
                && !(x < centerX && (y == centerY || mid <= -170.0 || mid >= 170.0)) && tiltAngle != 0)
            y += labelGap;
        // With a manual offset the anchor point is kept, and a tilted pie adds labelGap unless the
        // label lies within 10 degrees of either horizontal end.
        updateLabelRect(key, (int)x, (int)y, (int)width, (int)height, rect, visible);
    }

    /**
     * True when the point hits any slice of this series. Keys carry the series index plus 1 in
     * their high 16 bits, so series 0 is 1 << 16.
     */
    @Override
    public boolean hitTest(int key, com.android.a.a.ac point, float scaleX, float scaleY)
    {
        int series = (key >> 16) - 1;
        if (series != seriesIndex2)
            return false;
        if (toSeriesIndex(series) != -1 && (key & 0xfffe) != -1)
        {
            com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
            com.android.a.a.d.k line = new com.android.a.a.d.k.a();
            int count = seriesData.countSegments();
            boolean hit = false;
            for (int i = 0; i < count; i++)
            {
                // Slices of 2 degrees or more are tested as scaled sectors. Thinner ones are
                // tested against their stored boundary line with ChartUtils.nearLine, so they stay
                // clickable. The loop stops at the first hit.
                if (seriesData.segments[i].fraction * 360.0 >= 2.0)
                {
                    com.android.a.a.d.b sector = seriesData.segments[i].graphics;
                    arc.a(sector.a() * scaleX, sector.b() * scaleY, sector.d() * scaleX, scaleY * sector.c(), sector.f(), sector.g(), 2);
                    hit = arc.contains(point);
                } else
                {
                    com.android.a.a.d.k bounds = seriesData.segments[i].bounds;
                    line.a(bounds.a() * scaleX, bounds.b() * scaleY, bounds.c() * scaleX, scaleY * bounds.d());
                    hit = ChartUtils.nearLine(line, point.x, point.y); // choice: a line contains a point within the hit distance (nearLine)
                }
                if (hit)
                    break;
            }

            return hit;
        }
        return false;
    }

    /**
     * Returns the data point's anchor, 3 units inside paths[5], with the same labelGap drop that
     * layoutLabelText applies on a tilted pie.
     */
    @Override
    protected int[] getPointIndices(int series, int index)
    {
        com.android.a.a.ae rect = seriesData.segments[index].paths[5];
        int x = rect.a + 3;
        int y = rect.b + 3;
        return (new int[] {
            x, (tiltAngle != 0 ? y + labelGap : y)
        });
    }

    /**
     * Finds the part of the series under the point in three stages: the selected point's label
     * rectangle, the top sectors (plus rim faces on a tilted pie), then the cut faces. The first
     * hit sets the tooltip to the slice's percent, for example "(25%)", and returns an encoded
     * index. 0 means nothing was hit.
     */
    @Override
    public int getHitIndex(int mode, com.android.a.a.ac point, float scaleX, float scaleY)
    {
        if (emptySeries)
            return 0;
        com.android.a.a.ae rect = new com.android.a.a.ae();
        com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
        com.android.a.a.d.k line = new com.android.a.a.d.k.a();
        int selectedSeries = getSelectedSeries();
        int selectedIndex = toSeriesIndex(selectedSeries);
        StringBuffer tip = ChartUtils.tipBuffer;
        int dataIndex = 0;
        boolean found = false;
        // The selected point's label is tested first, so clicking on it keeps the current
        // selection. The rectangle's position is scaled and moved out by 3, while its size stays
        // unscaled.
        if (selectedIndex != -1)
        {
            SliceLayout selected = seriesData.segments[selectedIndex];
            com.android.a.a.ae labelRect = selected.paths[0];
            rect.a((int)(labelRect.a * scaleX) - 3, (int)(labelRect.b * scaleY) - 3, labelRect.c, labelRect.d);
            if (selected.visible && rect.b(point))
            {
                dataIndex = chart.getDataIndex();
                tip.setLength(0);
                tip.append("(");
                tip.append(percentages[selectedIndex]);
                tip.append("%)");
                chart.setPieTip(tip.toString());
                chart.setTipInPointOrLine(false);
                found = true;
            }
        }
        if (!found)
        {
            int count = seriesData.countSegments();
            for (int i = 0; i < count; i++)
            {
                com.android.a.a.d.b sector = seriesData.segments[i].graphics;
                arc.a(sector.a() * scaleX, sector.b() * scaleY, sector.d() * scaleX, sector.c() * scaleY, sector.f(), sector.g(), 2);
                boolean contains;
                if (seriesData.segments[i].fraction * 360.0 >= 2.0)
                {
                    contains = arc.contains(point);
                } else
                {
                    com.android.a.a.d.k bounds = seriesData.segments[i].bounds;
                    line.a(bounds.a() * scaleX, bounds.b() * scaleY, bounds.c() * scaleX, bounds.d() * scaleY);
                    contains = ChartUtils.nearLine(line, point.x, point.y);
                }
                // On a tilted pie a visible rim face also counts as part of its slice.
                if (tiltAngle > 0 && seriesData.segments[i].sideVisible)
                    contains = contains || seriesData.segments[i].outerFace.contains(point);
                if (contains)
                {
                    tip.setLength(0);
                    tip.append("(");
                    tip.append(percentages[i]);
                    tip.append("%)");
                    chart.setPieTip(tip.toString());
                    chart.setTipInPointOrLine(false);
                    // Point form is ((series + 1) << 16) + i + 1. Series 2, slice 3 gives (3 <<
                    // 16) + 4 = 196612. Modes 0 and 2 return the series-only form (series + 1) <<
                    // 16, except that mode 0 on the already selected series returns the point
                    // form.
                    if (mode != 0 && mode != 2)
                        dataIndex = ((seriesIndex2 + 1) << 16) + i + 1;
                    else
                        dataIndex = selectedSeries == seriesIndex2 && mode == 0 ? ((seriesIndex2 + 1) << 16) + i + 1 : (seriesIndex2 + 1) << 16;
                    chart.setArc(arc);
                    chart.setPieDataIndex(((seriesIndex2 + 1) << 16) + i + 1);
                    found = true;
                    break;
                }
            }
        }
        // Last stage, for tilted pies: cut faces lie under the sectors and rims, so they are
        // tested only when nothing above them was hit.
        if (!found)
        {
            com.android.a.a.d.a transform = ShapeUtils.getTransformer();
            double sx = scaleX;
            double sy = scaleY;
            transform.b(sx, sy);
            boolean[] visited = new boolean[seriesData.markers.length];
            int length = seriesData.markers.length;
            for (int i = 0; i < length; i++)
                visited[i] = false;
            boolean hit = false;
            // Markers are walked in reverse of the painting order in drawOuterLabels, so the face
            // painted last, which is on top, is tested first.
            for (int i = seriesData.markers.length - 1; i >= 0; i--)
            {
                int index = seriesData.markers[i].index;
                if (index >= seriesData.countSegments())
                    index -= seriesData.countSegments();
                if (seriesData.splitIndex != index && !visited[index])
                {
                    visited[index] = true;
                    visited[seriesData.countSegments() + index] = true;
                    double angle = Math.IEEEremainder(seriesData.segments[index].startAngle, 360.0);
                    if (angle < 0.0)
                        angle += 360.0;
                    // Within a slice, the face painted second is tested first, which is the
                    // reverse of the order chosen in drawOuterLabels.
                    if (angle >= 90.0 && angle < 270.0
                            ? buildShape(seriesData.segments[index].startFace, transform).contains(point) || buildShape(seriesData.segments[index].endFace, transform).contains(point)
                            : buildShape(seriesData.segments[index].endFace, transform).contains(point) || buildShape(seriesData.segments[index].startFace, transform).contains(point))
                        hit = true;
                    if (hit)
                    {
                        tip.setLength(0);
                        tip.append("(").append(percentages[index]).append("%)");
                        chart.setPieTip(tip.toString());
                        chart.setTipInPointOrLine(false);
                        dataIndex = mode != 0 && mode != 2 || selectedSeries == seriesIndex2 && mode == 0 ? ((seriesIndex2 + 1) << 16) + index + 1 : (seriesIndex2 + 1) << 16;
                        com.android.a.a.d.b sector = seriesData.segments[index].graphics;
                        arc.a(sector.a() * sx, sector.b() * sy, sector.d() * sx, sector.c() * sy, sector.f(), sector.g(), 2);
                        chart.setArc(arc);
                        chart.setPieDataIndex(((seriesIndex2 + 1) << 16) + index + 1);
                        break;
                    }
                }
            }
            // Removes the scale applied to the transformer before the walk.
            transform.b(-scaleX, -scaleY);
            return dataIndex;
        }
        return dataIndex;
    }

    /**
     * Drops the cached points and the scratch path before the base class releases its own state.
     * labelArea is created again on the next paint.
     */
    @Override
    public void release()
    {
        cachedPointA = null;
        cachedPointB = null;
        labelArea = null;
        super.release();
    }

    /**
     * Returns the slice's share of the series total, as a fraction. An index beyond the segments,
     * or missing data, gives 0.
     */
    @Override
    public double getOffset(int series, int index) // choice: the per-point share that DataLabelBase.getOffset answers (VChartArea.getPercentage)
    {
        if (seriesData != null && seriesData.segments != null && index < seriesData.segments.length)
            return seriesData.segments[index].fraction;
        return 0.0;
    }

    /**
     * Measures every data label of this series. It builds each label's text from the label, format
     * and category settings, then records the widest width in maxLabelSize and the tallest height
     * in seriesCount2. computeLayout shrinks the radius by seriesCount2. It also allocates
     * labelRects, which makes layout() call applyLabels.
     */
    protected void prepareLabels()
    {
        int maxPointNum = chart.getMaxPointNum();
        int groupLabel = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 31);
        int seriesLabel = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 31);
        // Labels exist if a group, series or any point record defines one. The point scan ends at
        // the first point found by pushing i to maxPointNum.
        boolean hasLabels = groupLabel != -1;
        hasDegenerateValues = false;
        double[] yValues = chart.getYValues(seriesIndex2);
        int themeIndex = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int styleIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        // Two values with either one NaN, infinite or zero, and neither theme nor style index set,
        // turn on the special top-label placement in layoutLabelText.
        if (yValues != null && yValues.length == 2 && themeIndex < 0 && styleIndex < 0 && (Double.isNaN(yValues[0])
                || Double.isInfinite(yValues[0]) || yValues[0] == 0.0 || Double.isNaN(yValues[1])
                || Double.isInfinite(yValues[1]) || yValues[1] == 0.0))
            hasDegenerateValues = true;
        if (!hasLabels)
        {
            if (seriesLabel != -1)
            {
                hasLabels = true;
            } else
            {
                for (int i = 0; i < maxPointNum; i++)
                    if (AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndex2 << 16) + i, 31) != -1)
                    {
                        i = maxPointNum;
                        hasLabels = true;
                    }

            }
        }
        if (!hasLabels)
            return;
        int length = yValues.length;
        // Slots are sized by the number of values, so the label index matches the point index.
        // Rectangles are filled in only for non-empty texts.
        labelRects = new com.android.a.a.ae[1][yValues.length];
        showFlags = new boolean[1][yValues.length];
        textSizes = new float[1][yValues.length][]; // choice: the label size slots are the base textSizes (measureLabelInto fills textSizes[0]), as PieChart and PieChartRenderer
        if (hasSpecialObject()) // choice: offsetFlags is set only for labels placed by a point record (327680, 16226/16227), so it is needed only when the chart holds point records
            offsetFlags = new boolean[1][yValues.length];
        String[] formatYValues = chart.getFormatYValues(seriesIndex2);
        String nameValue = chart.getNameValue(seriesIndex2, 0, false, true);
        String groupSeparator = groupLabel == -1 ? null : AttrHelper.getTextAttrF(chart.isheet, 268435491, groupLabel, 125);
        String seriesSeparator;
        if (seriesLabel == -1)
            seriesSeparator = null;
        else
            seriesSeparator = AttrHelper.getTextAttrF(chart.isheet, 268435491, seriesLabel, 125);
        // A series-level separator overrides the group one; both are null when neither record
        // exists.
        String separator = seriesSeparator == null ? groupSeparator : seriesSeparator;
        int shareTextAttIndex = chart.getShareTextAttIndex(true, 1.0F, true, 17);
        CompositeFont font = ChartUtils.getFont(shareTextAttIndex, chart.isheet);
        int fontIndex = getFontIndex(seriesIndex2, true);
        CharStyle style = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(shareTextAttIndex, chart.isheet.getModel().getRecordCache(), ChartCommage.fontAttr));
        // A series font different from the shared text font replaces both the font and the
        // character style used for measuring.
        if (fontIndex != shareTextAttIndex)
        {
            font = ChartUtils.getFont(fontIndex, chart.isheet);
            style = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(fontIndex, chart.isheet.getModel().getRecordCache(), ChartCommage.fontAttr));
        }
        boolean special = hasSpecialObject(); // choice: read as hasSpecialObject, as ChartSeriesRenderer and PieChart gate the point format on it
        int numberFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 25);
        boolean linked = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex2, -175) == 1;
        boolean primary = isHorizontal();
        boolean categoryString;
        String[] formatCategories;
        String[] categories;
        if (primary)
        {
            categoryString = chart.isCategoryString();
            categories = chart.getCategoryLabels() == null ? null : chart.getCategoryLabels()[0];
            if (chart.getFormatCategoryLabels() != null)
                formatCategories = chart.getFormatCategoryLabels()[0];
            else
                formatCategories = null;
        } else
        {
            categoryString = chart.isCategoryString2();
            categories = chart.getCategoryLabels2() == null ? null : chart.getCategoryLabels2()[0];
            if (chart.getFormatCategoryLabels2() != null)
                formatCategories = chart.getFormatCategoryLabels2()[0];
            else
                formatCategories = null;
        }
        String formatCode;
        int formatType;
        // An explicit series number format is used unless the series is linked. Otherwise the
        // format comes from the source cell, and with no cell the code is null and the type 0.
        if (!linked && numberFormat != -1)
        {
            formatType = AttrHelper.getAttr(chart.isheet, 268435485, numberFormat, -260);
            formatCode = AttrHelper.getTextAttrF(chart.isheet, 268435485, numberFormat, 124);
        } else
        {
            TextStyle textStyle = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, true, primary, seriesIndex2, true);
            if (textStyle != null)
            {
                formatType = textStyle.frameType;
                formatCode = textStyle.frameText;
            } else
            {
                formatCode = null;
                formatType = 0;
            }
        }
        int groupFlags = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 31, -134);
        int seriesFlags = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, seriesIndex2, 31, -134);
        // With bit 6 of the series label flags clear, the group flags are added. Bit 3 set turns
        // off source linking for the series.
        if ((seriesFlags >> 6 & 1) == 0)
            seriesFlags |= groupFlags;
        if ((seriesFlags >> 3 & 1) == 1)
            linked = false;
        for (int i = 0; i < length; i++)
        {
            // Non-finite values are skipped when a theme or style index is set. Otherwise they are
            // measured as 0, written back into the value array.
            if (Double.isNaN(yValues[i]) || Double.isInfinite(yValues[i]))
            {
                if (themeIndex >= 0 || styleIndex >= 0)
                    continue;
                yValues[i] = 0.0;
            }
            int key = (seriesIndex2 << 16) + i;
            int pointLabel = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, key, 31);
            // Label record fallback is point, then series, then group.
            if (pointLabel == -1)
            {
                if (seriesLabel == -1)
                    pointLabel = groupLabel;
                else
                    pointLabel = seriesLabel;
            }
            int pointFormat;
            int pointFormatType;
            int pointFlags;
            String pointFormatCode;
            boolean pointLinked;
            // Per-point number formats are read only when the chart holds point records. A point
            // whose format equals the series format reuses the cached code and type.
            if (special)
            {
                pointFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, key, 25);
                if (pointFormat == -1)
                    pointFormat = numberFormat;
                if (pointFormat == numberFormat)
                {
                    pointFormatCode = formatCode;
                    pointFormatType = formatType;
                } else
                {
                    pointFormatType = AttrHelper.getAttr(chart.isheet, 268435485, pointFormat, -260);
                    pointFormatCode = AttrHelper.getTextAttrF(chart.isheet, 268435485, pointFormat, 124);
                }
                pointFlags = pointLabel == seriesLabel ? seriesFlags : AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, key, 31, -134);
                pointLinked = isShownAt(key, linked);
            } else
            {
                pointLinked = linked;
                pointFlags = seriesFlags;
                pointFormatCode = formatCode;
                pointFormatType = formatType;
                pointFormat = numberFormat;
            }
            // When a low bit is set and bit 3 is among them, the percent form is used. With no
            // number format it falls back to code "0%", type 6, and the text is always taken from
            // the formatted values.
            int labelBits = mergeFlags(groupFlags, seriesFlags, pointFlags);
            boolean useFormatted;
            // percentage-only label
            if ((labelBits & 0x3f) != 0 && (labelBits >> 3 & 1) == 1)
            {
                if (pointFormat == -1)
                {
                    pointFormatCode = "0%";
                    pointFormatType = 6;
                }
                pointLinked = true;
                useFormatted = true;
            } else
            {
                useFormatted = categoryString;
            }
            String category = "";
            // Unformatted, unlinked labels format the raw category with the point's format. The
            // other labels take the pre-formatted category, and an index beyond either array
            // leaves the category empty.
            if (!useFormatted && !pointLinked)
            {
                if (categories != null && i < categories.length)
                {
                    String rawCategory = categories[i];
                    if (rawCategory != null)
                        category = formatString(rawCategory, pointFormatType, pointFormatCode);
                }
            } else
            if (formatCategories != null && i < formatCategories.length)
            {
                category = formatCategories[i];
            }
            int percent = percentages[i];
            // A type-6 format with a custom code shows the slice's exact labelPercent. Otherwise
            // the whole-number percent is used, so 25 becomes 0.25 and "0%" shows "25%".
            double value = pointFormatType == 6 && !pointFormatCode.equals("0%") ? seriesData.segments[i].labelPercent : percent / 100.0;
            StringBuffer buffer = measureLabel((seriesIndex2 << 16) + i, pointLabel, nameValue,
                    formatYValues != null && i < formatYValues.length ? formatYValues[i] : null, category, separator,
                    yValues[i], value, false, pointFormatType, pointFormatCode, labelBits, pointLinked, useFormatted);
            showFlags[0][i] = customFormat;
            if (buffer != null)
            {
                // size[0] is the label width and size[1] its height. Rectangles start at the
                // origin and are moved into place later by layoutLabelText.
                int[] size = measureLabelInto(buffer, customFormat, key, fontIndex, font, style, getAttrIndex(seriesIndex2, key), 0, i);
                if (size != null)
                {
                    maxLabelSize = maxLabelSize > size[0] ? maxLabelSize : size[0];
                    int labelHeight = size[1];
                    if (seriesCount2 > labelHeight)
                        labelHeight = seriesCount2;
                    seriesCount2 = labelHeight;
                    if (buffer.length() >= 1)
                        labelRects[0][i] = new com.android.a.a.ae(0, 0, size[0], size[1]);
                }
            }
        }
    }

    /**
     * Positions each slice's label from the rectangles measured in prepareLabels. layout() calls
     * it only when labelRects is not null and after all slice anchors exist.
     */
    protected void applyLabels()
    {
        int count = seriesData.countSegments();
        for (int i = 0; i < count; i++)
        {
            int key = (seriesIndex2 << 16) + i;
            layoutLabelText(seriesData.segments[i], labelRects[0][i], showFlags[0][i], key);
        }

    }
}
