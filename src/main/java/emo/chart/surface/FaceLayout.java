/*
 * Builds, colours and draws one six-faced 3D bar for a single data point of a series. rebuild
 * picks the label indexes, runs prepareData, computeGeometry, updateGrid and buildFaces in that
 * order, then reorders or sorts the faces. buildFaces colours the faces through updateFaceSizes.
 * computeGeometry fills two rings of four corner points from the context's widths, gap settings
 * and Y axis origin, and the label point and top centre are read back from those corners. draw
 * paints the side faces, picks which of faces 4 and 5 to paint, and reports each end it did not
 * show through updateGroupIndex.
 */
package emo.chart.surface;

import com.android.a.a.ac;
import com.android.a.a.g;
import com.android.a.a.p;

import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;

/**
 * 一个表示数据点或一组数据点的面布局对象。
 * <p>
 * 该类表示工作表中的一个或多个数据点的面布局，包括一个或多个单独的面。单独面是由{@link emo.chart.surface.Face Face}类实现。
 *
 */
public class FaceLayout extends Solid3DShape
{
    /**
     * 更新各面的颜色。
     * 
     */
    private void updateFaceSizes()
	{
		// Two base colours are resolved that differ only in the boolean argument. color1 feeds
		// setColor and color2 feeds setAltColor. Either may be null, and then that whole colour
		// set is left as it was.
		g color1, color2;
		// choice: the first-commit twin ChartWall.updateSides makes the same two calls with the
		// metrics' point capacity as last argument and shades by getDataLabelOffset (the -380 rotation)
		color1 = ChartGeometry.resolveSeriesColor(
				context.getChart(), seriesIndex, labelIndex, context.getChart()
						.getChartType(), true, selectedIndex,
				context.getContext().getPointCapacity());
		color2 = ChartGeometry.resolveSeriesColor(
				context.getChart(), seriesIndex, labelIndex, context.getChart()
						.getChartType(), false, selectedIndex, context
						.getContext().getPointCapacity());

		if (color1 != null) {
			int r1 = color1.getRed(), g1 = color1.getGreen(), b1 = color1.getBlue();
			// Faces 0–3 are shaded by their shade factor for the current rotation. Exactly 1.0
			// keeps the base colour, exactly 0.5 halves each channel, and any other value takes
			// three quarters. With integer maths, RGB (200,100,40) becomes (100,50,20) at 0.5 and
			// (150,75,30) otherwise.
			for (int i = 0; i < 4; i++) {
				if (faces[i].getShadeFactor(context.getContext().getDataLabelOffset(),
						i) == 1.0) {
					faces[i].setColor(color1);
				} else if (faces[i].getShadeFactor(context.getContext()
						.getDataLabelOffset(), i) == 0.5) {
					faces[i].setColor(ConstantPool.colorFromRgb(r1 / 2,
							g1 / 2, b1 / 2));
				} else {
					faces[i].setColor(ConstantPool.colorFromRgb(r1 * 3 / 4,
							g1 * 3 / 4, b1 * 3 / 4));
				}
			}

			// Face 5 gets the three-quarter shade and face 4 is set to NONE, so only the sub-type
			// check below can give face 4 a colour.
			faces[5].setColor(ConstantPool.colorFromRgb(r1 * 3 / 4, g1 * 3 / 4,
					b1 * 3 / 4));
			faces[4].setColor(com.android.a.a.g.NONE);
			// For sub-types 3 to 5 on any chart type other than 0, the roles swap. Face 3 is
			// blanked, overriding the loop's colour, and face 4 takes the three-quarter shade.
			if (context.getChart().getChartSubType() >= 3
					&& context.getChart().getChartSubType() <= 5
					&& context.getChart().getChartType() != 0) {
				faces[3].setColor(com.android.a.a.g.NONE);
				faces[4].setColor(ConstantPool.colorFromRgb(r1 * 3 / 4,
						g1 * 3 / 4, b1 * 3 / 4));
			}
		}

		// The same shading rules fill the alternate colour slots, so both colour sets stay in step
		// face by face.
		if (color2 != null) {
			int r2 = color2.getRed(), g2 = color2.getGreen(), b2 = color2.getBlue();
			for (int i = 0; i < 4; i++) {
				if (faces[i].getShadeFactor(context.getContext().getDataLabelOffset(),
						i) == 1.0) {
					faces[i].setAltColor(color2);
				} else if (faces[i].getShadeFactor(context.getContext()
						.getDataLabelOffset(), i) == 0.5) {
					faces[i].setAltColor(ConstantPool.colorFromRgb(r2 / 2,
							g2 / 2, b2 / 2));
				} else {
					faces[i].setAltColor(ConstantPool.colorFromRgb(r2 * 3 / 4,
							g2 * 3 / 4, b2 * 3 / 4));
				}
			}

			faces[5].setAltColor(ConstantPool.colorFromRgb(r2 * 3 / 4, g2 * 3 / 4,
					b2 * 3 / 4));
			faces[4].setAltColor(com.android.a.a.g.NONE);
			if (context.getChart().getChartSubType() >= 3
					&& context.getChart().getChartSubType() <= 5
					&& context.getChart().getChartType() != 0) {
				faces[3].setAltColor(com.android.a.a.g.NONE);
				faces[4].setAltColor(ConstantPool.colorFromRgb(r2 * 3 / 4,
						g2 * 3 / 4, b2 * 3 / 4));
			}
		}
	}

    /**
     * 获取标签定位点。
     *
     * @param isPositive   标签是否在正值端
     * @return 二维点
     */
    @Override
    public com.android.a.a.ac getLabelPoint( boolean isPositive)
    {
    	int  face_num = 0; //标签所在的柱子上的面号
        // A positive label's face depends on which side of the Y axis origin the orientation lies,
        // flipped for a reversed axis. At or above the origin on a normal axis, or below it on a
        // reversed one, gives face 2, otherwise face 1. Negative labels always use face 3.
        if (isPositive) //正向标签
        {
            
        	boolean reverse = context.getChart().getChartArea()
					.getYAxes(0).isReversed(); //判断垂直轴是否逆序
			double originpoint = context.getChart().getChartArea()
					.getYAxes(0).getOrigin();
			if ((orientation >= originpoint && !reverse)
					|| (orientation < originpoint && reverse)) {
				face_num = 2;
			} else {
				face_num = 1;
			}
        }
        else //负向标签
        {
            face_num = 3;
        }
        double x1, y1, x2, y2;
        // The result is the midpoint of the chosen face's corners 1 and 3 in plot coordinates. X
        // is scaled and shifted by plotX, and Y is mirrored by subtracting from plotY. For
        // example, screen X 10 and 30 with scale 2 and plotX 100 give 120 and 160, which truncate
        // to a midpoint of 140.
        x1 = faces[face_num].getPoints()[1].getScreenX() * scale + context.getPlotX();
        x2 = faces[face_num].getPoints()[3].getScreenX() * scale + context.getPlotX();
        y1 = context.getPlotY() - faces[face_num].getPoints()[1].getScreenY() * scale;
        y2 = context.getPlotY() - faces[face_num].getPoints()[3].getScreenY() * scale;
        return new com.android.a.a.ac((int)(x2 + (x1 - x2) / 2.0), (int)(y2 + (y1 - y2) / 2.0));
    }

    /**
     * 重新构建面布局。
     * 
     */
    @Override
    public void rebuild()
    {
        VChart chart = context.getChart();
        // The series index goes into the high 16 bits and the point index into the low bits, so
        // series 2, point 5 gives 131077. This assumes pointIndex fits in 16 bits.
        int pointKey = (seriesIndex << 16) + pointIndex;
        int seriesLabel = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
				655360, seriesIndex, 66);
		int pointLabel = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
				327680, pointKey, 68);
		// A point-level value of -1 falls back to the series-level value. The alternate index
		// below follows the same fallback.
		this.labelIndex = (pointLabel == -1 ? seriesLabel : pointLabel);
		int seriesLabelAlt = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
				655360, seriesIndex,
				72);
		int pointLabelAlt = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
				327680, pointKey, 74);
		this.labelIndexAlt = (pointLabelAlt != -1 ? pointLabelAlt : seriesLabelAlt);
		// With no series-level value in a single-row context, selectedIndex takes the point index,
		// which updateFaceSizes then passes to resolveSeriesColor.
		if (seriesLabel == -1 && context.isSingleRow())
			selectedIndex = pointIndex;
		// The order matters: the corner points must be set before buildFaces creates and colours
		// the faces, and the faces must exist before they are swapped or sorted.
		prepareData();
		computeGeometry();
		updateGrid();
		buildFaces();
		// 类型1且方向为0时直接交换面的次序，否则按常规排序
		if ((chart.getChartType() == 1) && (orientation == 0.0D)) {
			// For chart type 1 with orientation exactly 0, faces 0–3 are reversed in place (0↔3,
			// 1↔2) instead of being sorted.
			Face face0 = faces[0];
			Face face1 = faces[1];
			faces[0] = faces[3];
			faces[1] = faces[2];
			faces[2] = face1;
			faces[3] = face0;
		} else {
			sortFaces();
		}
    }

    @Override
    public void draw(com.android.a.a.p g, boolean frontLeft, int pixelHeight, float zoom, float zoomY)
	{
		VChart chart = context.getChart();
		// The attribute flag is read once and passed to every face draw call below.
		int i = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
		boolean bDrawshow = false;
		boolean bDrawshow_behind = false;
		// When face 0 has neither colour nor alternate colour, faces 0–3 are drawn plain.
		// Otherwise only faces 1–3 are drawn, so face 0 is skipped in the coloured path.
		if ((faces[0].getColor() == null) && (faces[0].getAltColor() == null)) {
			for (int j = 0; j < 4; j++) {
				faces[j].drawPlain(chart.isheet, chart.chartIndex, g,
						seriesIndex, -9, labelIndexAlt,
						frontLeft, pixelHeight, i, zoom, zoomY);
			}
		} else {
			for (int j = 1; j < 4; j++) {
				faces[j].draw(chart.isheet, chart.chartIndex, g,
						seriesIndex, -9, labelIndex, labelIndexAlt,
						frontLeft, pixelHeight, i, zoom, zoomY, true);
			}
		}

		double originpoint;
		// Sub-types 4 and 5 compare the orientation against 0 instead of the axis origin.
		if ((context.getChart().getChartSubType() >= 4)
				&& (context.getChart().getChartSubType() <= 5)) {
			originpoint = 0.0D;
		} else {
			originpoint = context.getChart().getChartArea()
					.getYAxes(0).getOrigin();
		}
		if (context.getChart().getChartType() == 0) {
			boolean t1 = true, t2 = true;
			if ((context.getChart().getChartSubType() == 4) || (context.getChart().getChartSubType() == 5)) {
				// For sub-types 4 and 5, t1 and t2 take isFrontVisible for each end. Otherwise
				// both stay true, so any end that is drawn counts as shown.
				t1 = isFrontVisible(false);
				t2 = isFrontVisible(true);
			}
			// On a chart of type 0, the side of the origin and isFront decide the ends. A series
			// gap of 90 or -90 forces one end and suppresses the other. In this branch -90 forces
			// face 4 and 90 forces face 5; in the else branch it is the opposite.
			if ((((orientation >= originpoint) && !context.getChart()
					.getChartArea().getYAxes(0).isReversed()))
					|| ((orientation < originpoint) && context
							.getChart().getChartArea().getYAxes(0)
							.isReversed())) {
				if (((!faces[4].isFront()) && (context.getContext()
						.getSeriesGap() != 90))
						|| (context.getContext().getSeriesGap() == -90)) {
					faces[4].draw(chart.isheet, chart.chartIndex, g,
							seriesIndex, -9, labelIndex, labelIndexAlt,
							frontLeft, pixelHeight, i, zoom, zoomY, true);
					// bDrawshow notes that face 4 was painted with a visible front.
					// bDrawshow_behind does the same for face 5, which is also flagged through
					// setDrawShow before drawing.
					bDrawshow = t1;
				}
				if (((faces[5].isFront()) && (context.getContext()
						.getSeriesGap() != -90))
						|| (context.getContext().getSeriesGap() == 90)) {
					if (t2) {
						faces[5].setDrawShow(true);
						bDrawshow_behind = true;
					}
					faces[5].draw(chart.isheet, chart.chartIndex, g,
							seriesIndex, -9, labelIndex, labelIndexAlt,
							frontLeft, pixelHeight, i, zoom, zoomY, true);
				}
			} else {
				if (((faces[4].isFront()) || (context.getContext()
						.getSeriesGap() == 90))
						&& (context.getContext().getSeriesGap() != -90)) {
					faces[4].draw(chart.isheet, chart.chartIndex, g,
							seriesIndex, -9, labelIndex, labelIndexAlt,
							frontLeft, pixelHeight, i, zoom, zoomY, true);
					bDrawshow = t1;
				}
				if (((!faces[5].isFront()) && (context.getContext()
						.getSeriesGap() != 90))
						|| (context.getContext().getSeriesGap() == -90)) {
					if (t2) {
						faces[5].setDrawShow(true);
						bDrawshow_behind = true;
					}
					faces[5].draw(chart.isheet, chart.chartIndex, g,
							seriesIndex, -9, labelIndex, labelIndexAlt,
							frontLeft, pixelHeight, i, zoom, zoomY, true);
				}
			}
		} 
		else
		{
			// For other chart types only face 5 is drawn, and it counts as shown only when the
			// series gap is positive.
			if (context.getContext().getSeriesGap() > 0) {
				faces[5].setDrawShow(true);
				bDrawshow_behind = true;
			}
			faces[5].draw(chart.isheet, chart.chartIndex, g,
					seriesIndex, -9, labelIndex, labelIndexAlt,
					frontLeft, pixelHeight, i, zoom, zoomY, true);
		}

		// Each end not shown is reported for this group, slot 0 for face 4 and slot 1 for face 5.
		// For chart types other than 0, slot 0 is reported on every draw.
		if (!bDrawshow) {
			context.updateGroupIndex(groupIndex, 0);
		}
		if (!bDrawshow_behind)
			context.updateGroupIndex(groupIndex, 1);
	}

    @Override
    protected void computeGeometry()
    {
    	double gapwidth; 
		double width;
		double length;
		// Gap width and gap depth percentages are turned into fractions.
		double realGap=context.getContext().getMarkerSize(); // choice: the gap width percentage (key -133, default 150), as ChartSeriesRenderer.getLabelGap reads it for the same bar-width division
		double realOverlap=context.getContext().getMaxSize(); // the gap depth (-117), as ChartWall.computeGeometry divides the depth by 1 + gap depth
		// Percentages become fractions. A gap of 150 becomes 1.5, so a bar width of 50 with one Y
		// value gives a width of 50 / (1.5 + 1) = 20.
		realGap=realGap/100;
		realOverlap=realOverlap/100;
		if ((context.getChart().getChartSubType() == 0)
				|| ((context.getChart().getChartSubType() == 3) && (context
						.getChart().getChartType() == 0))) {
			// Sub-type 0, and sub-type 3 on chart type 0, divide the bar width among all Y values
			// plus the gap.
			width = context.getBarWidth()
					/ (realGap + context.getContext().getYValueCount());
			length = context.getGapWidth() / (realOverlap + 1);
			gapwidth = 0;
		} else if ((context.getChart().getChartSubType() == 1)
				|| (context.getChart().getChartSubType() == 2)
				|| ((context.getChart().getChartSubType() == 4) && (context
						.getChart().getChartType() == 0))
				|| ((context.getChart().getChartSubType() == 5) && (context
						.getChart().getChartType() == 0))) {
			width = context.getBarWidth() / (realGap + 1);
			length = context.getGapWidth() / (realOverlap + 1);
			gapwidth = 0;
		} else if ((context.getChart().getChartSubType() == 3)
				&& (context.getChart().getChartType() != 0)) {
			// For sub-types 3–5 on other chart types, the bar thickness comes from the slot width
			// and is stored in gapwidth, with width left at 0. These bars span X from a base value
			// to the anchor, and their thickness lies along Y.
			gapwidth = context.getSlotWidth()
					/ (context.getContext().getYValueCount() + realGap);
			double depthDivisor = (realOverlap + 1);
			length = context.getGapWidth() / depthDivisor;
			width = 0;
		} else if ((context.getChart().getChartSubType() == 4 || context
				.getChart().getChartSubType() == 5)
				&& (context.getChart().getChartType() != 0)) {
			gapwidth = context.getSlotWidth() / (realGap + 1);
			double depthDivisor = (realOverlap + 1);
			length = context.getGapWidth() / depthDivisor;
			width = 0;
		} else {
			// The remaining sub-types take the depth from the bar width times the bar ratio
			// percentage.
			width = context.getBarWidth() / (realGap + 1);

			double depthBase = (context.getBarWidth()
					* context.getContext().getBarRatio() / 100.0);
			double depthDivisor = (realOverlap + 1);
			length = depthBase / depthDivisor;
			gapwidth = 0;
		}
		// Corner points are allocated once and reused on later rebuilds; only their positions
		// change.
		if (points == null) {
			points = new Point3D[2][4];
		}
		if (points[0][0] == null) {
			for (int j = 0; j < 2; j++)
				for (int i = 0; i < 4; i++)
					points[j][i] = new Point3D();
		}
		double origin = context.getChart().getChartArea()
				.getYAxes(0).getOrigin(); // origin点

		for (int j = 0; j < 2; j++) {
			double dX1, dY1;
			double dZ1 = anchor.getZ();
			// The depth is centred on the anchor Z. Corners 0 and 1 take the lower Z (dZ2) and
			// corners 2 and 3 the higher Z (dZ3).
			double dZ2 = dZ1 - length / 2.0D;
			double dZ3 = dZ1 + length / 2.0D;
			dX1 = dY1 = 0.0;

			for (int i = 0; i < 4; i++) {
				if ((context.getChart().getChartSubType() == 6)
						|| ((context.getChart().getChartSubType() == 3)
								&& (context.getChart().getChartType() == 0))) {
					// Vertical case: corners 0 and 3 sit half a width left of the anchor and
					// corners 1 and 2 half a width right. Ring 0 is at the origin's position and
					// ring 1 at the anchor's Y.
					if ((i == 0) || (i == 3))
						dX1 = anchor.getX() - width / 2.0D;
					else
						dX1 = anchor.getX() + width / 2.0D;
					if (j == 0)
						dY1 = context.valueToPosition(origin);
					else {
						dY1 = anchor.getY();
					}
				} else {
					if ((context.getChart().getChartSubType() == 4 || context
							.getChart().getChartSubType() == 5)
							&& (context.getChart().getChartType() == 0)) {
						// A groupIndex of 0 or less starts the bar at value 0. Higher groups start
						// at the first entry of getStackedRange for this point.
						if (groupIndex <= 0) {
							if ((i == 0) || (i == 3))
								dX1 = anchor.getX() - width / 2.0D;
							else
								dX1 = anchor.getX() + width / 2.0D;
							if (j == 0) {
								dY1 = context.valueToPosition(0);
							} else {	
								dY1 = anchor.getY();
							}
						} else {
							if ((i == 0) || (i == 3))
								dX1 = anchor.getX() - width / 2.0D;
							else
								dX1 = anchor.getX() + width / 2.0D;
							if (j == 0)
								dY1 = context.getStackedRange(orientation,
										groupIndex, pointIndex)[0];
							else {
								dY1 = anchor.getY();
							}
						}

					} else if ((context.getChart().getChartSubType() == 3)
							&& (context.getChart().getChartType() != 0)) {
						// Horizontal case: the base value is converted from the value scale to the
						// width scale by totalWidth / scaleHeight for corners 0 and 3, while
						// corners 1 and 2 sit at the anchor X. Ring 0 is half the thickness below
						// the anchor Y and ring 1 half above.
						if ((i == 0) || (i == 3))
							dX1 = context
									.valueToPosition(origin)
									* context.getTotalWidth()
									/ context.getScaleHeight();
						else
							dX1 = anchor.getX();
						dY1 = anchor.getY();
						if (j == 0)
							dY1 -= gapwidth / 2.0D;
						else
							dY1 += gapwidth / 2.0D;
					} else {
						// The same horizontal layout applies, but the base is value 0 for
						// groupIndex 0 or less and the stacked range start for later groups.
						if (groupIndex <= 0) {
							if ((i == 0) || (i == 3))
								dX1 = context.valueToPosition(0)
										* context.getTotalWidth()
										/ context.getScaleHeight();
							else
								dX1 = anchor.getX();
							dY1 = anchor.getY();
							if (j == 0)
								dY1 -= gapwidth / 2.0D;
							else
								dY1 += gapwidth / 2.0D;
						} else {
							if ((i == 0) || (i == 3))
								dX1 = context.getStackedRange(orientation,
										groupIndex, pointIndex)[0]
										* context.getTotalWidth()
										/ context.getScaleHeight();
							else
								dX1 = anchor.getX();
							dY1 = anchor.getY();
							if (j == 0)
								dY1 -= gapwidth / 2.0D;
							else
								dY1 += gapwidth / 2.0D;
						}
					}
				}
				if (i >= 2)
					points[j][i].setPosition(dX1, dY1, dZ3);
				else
					points[j][i].setPosition(dX1, dY1, dZ2);
			}
		}
    }

    @Override
    protected void buildFaces()
    {
        super.buildFaces();
        // Colouring runs only for a non-negative series index. For a negative index the faces keep
        // whatever colours super.buildFaces gave them.
        if (seriesIndex > -1)
        {
            updateFaceSizes();
        }
    }

    @Override
    public Point3D computeTopCenter()
    {
        // The 3D centre averages all four corners of ring 1. The screen position averages only
        // corners 0 and 1, the midpoint of one edge, and is scaled and offset as in getLabelPoint.
        int length = points[1].length;
        double xTotal = 0.0D;
        double yTotal = 0.0D;
        double zTotal = 0.0D;
        double scrXSum = 0.0D;
        double scrYSum = 0.0D;
        for (int i = 0; i < length; i++)
        {
            xTotal += points[1][i].getX();
            yTotal += points[1][i].getY();
            zTotal += points[1][i].getZ();
            if (i < 2)
            {
                scrXSum += points[1][i].getScreenX();
                scrYSum += points[1][i].getScreenY();
            }
        }
        double avgScrX = context.getPlotX() + (scrXSum / 2.0) * scale;
        double avgScrY = context.getPlotY() - (scrYSum / 2.0) * scale;
        Point3D centerPoint = new Point3D(xTotal / (double)length, yTotal / (double)length, zTotal / (double)length);
        centerPoint.setScreen(avgScrX, avgScrY);
        return centerPoint;
    }
}
