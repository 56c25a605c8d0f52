/*
 * Builds and draws the 3-D gridlines for one chart axis, selected by axisType 0, 1 or 4. rebuild
 * runs prepareData, computeGeometry and updateGrid in that order, then reads the major and minor
 * line format ids. computeGeometry fills points (major) and minorPoints (minor) with one
 * three-point polyline per line in model space, and updateGrid passes minorPoints through
 * ChartGeometry.transform. draw strokes whichever kinds are visible, mapping projected coordinates
 * to the canvas with scale and the plot origin. hitTest maps a canvas point to a signed line index
 * using the same mapping.
 */
package emo.chart.surface;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.d.i;

import emo.chart.control.VChartArea;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;

/**
 * Each gridline is stored as a row of three Point3D values [start, bend, end], drawn as two joined
 * segments.
 */
public class GridLines extends Shape3DBase {
	/**
	 * Selects the geometry branch; only 0, 1 and 4 fill the point arrays.
	 */
	protected int axisType;
	/**
	 * In buildGrid, moves the first point of each line to the opposite side, so the line gains a
	 * segment along the floor. When false, the first two points coincide and only the rising
	 * segment shows.
	 */
	protected boolean flipped;
	/**
	 * Same row layout as points; replaced by the transformed copy in updateGrid.
	 */
	protected Point3D[][] minorPoints;
	/**
	 * [0] is the major line format id and [1] the minor one, read from the sheet at the end of
	 * rebuild and passed to strokePath.
	 */
	private int[] lineFormats;
	/**
	 * Both the constructor and configure store the layout and axis, then rebuild, so geometry and
	 * line formats are always set after either call.
	 */
	public GridLines(SeriesLayout seriesLayout, int axisType, boolean flipped){
		super.context=seriesLayout;
		this.axisType=axisType;
		this.flipped=flipped;
		rebuild();
	}
	/**
	 * Lets an existing instance be reused for another layout or axis; everything is recomputed.
	 */
	public void configure(SeriesLayout seriesLayout, int axisType, boolean flipped){
		super.context=seriesLayout;
		this.axisType=axisType;
		this.flipped=flipped;
		rebuild();
	}
	/**
	 * Picks the builder from the chart. subType 3 to 5 goes to buildSpecialGrid unless chartType
	 * is 0, 5 or 13. For example, chartType 2 with subType 4 takes the special path, while subType
	 * 2 or chartType 5 takes buildGrid.
	 */
	@Override
	protected void computeGeometry(){
		int chartType = context.getChart().getChartType();
		int subType = context.getChart().getChartSubType();
		if (subType < 3 || subType > 5|| chartType == 0 || chartType == 13 || chartType == 5) {
			this.buildGrid();
		} else {
			this.buildSpecialGrid();
		}
	}
	/**
	 * Fills the arrays for the regular layout. Category and series lines are spaced in bar widths,
	 * and value lines are spaced by the axis units over the scale height.
	 */
	private void buildGrid() {
		int chartType = context.getChart().getChartType();
		// Used as the number of bar widths between major lines. It also divides the integer line
		// counts below, so it must be nonzero.
		int intAttrB = AttrHelper.getIntAttrB(context.getChart().isheet, context.getChart().chartIndex, 131072, this.axisType, 29, -136);
		int majorCount;
		int minorCount;
		if (this.axisType == 0) {
			// Minor lines fall at half the major spacing, so every second minor line lands on a
			// major one.
			final double majorStep = context.getBarWidth() * intAttrB;
			final double minorStep = context.getBarWidth() * intAttrB / 2.0;
			int categoryCount = context.getContext().getPointCapacity();
			// For chart types 5 and 13 the count is raised to at least 2. There is then one major
			// line fewer and two minor lines fewer.
			boolean trimmed = chartType == 5||chartType == 13;
			if (trimmed&& categoryCount < 2) {
				categoryCount = 2;
			}
			// Example: 4 categories with intAttrB 1 give 5 major and 9 minor lines, or 4 and 7
			// when trimmed. With intAttrB 2 they give 3 and 5.
			majorCount = categoryCount / intAttrB + 1;
			minorCount = categoryCount * 2 / intAttrB + 1;
			if (trimmed) {
				--majorCount;
				--minorCount;
				--minorCount;
			}
			// Keeps at least one row in each array, so release and the duplicate check in draw
			// never see an empty array. For example, a trimmed count of 2 with intAttrB 3 yields 0
			// before this clamp.
			if (majorCount < 1) {
				majorCount = 1;
			}
			if (minorCount < 1) {
				minorCount = 1;
			}
			this.points = new Point3D[majorCount][3];
			this.minorPoints = new Point3D[minorCount][3];
			for (int i = 0; i < majorCount; ++i) {
				points[i][0] = new Point3D();
				points[i][1] = new Point3D();
				points[i][2] = new Point3D();
				double x;
				double depth;
				// For an offset in [0, 90) or at least 270, lines advance from the left edge
				// (-totalWidth/2) and sit at negative depth. Otherwise they advance from the right
				// edge and the depth sign flips.
				if (context.getContext().getDataLabelOffset() >= 0 && context.getContext().getDataLabelOffset() < 90 || context.getContext().getDataLabelOffset() >= 270) {
					x = i * majorStep - context.getTotalWidth() / 2.0;
					depth = -context.getGapWidth();
				} else {
					x = context.getTotalWidth() / 2.0 - i * majorStep;
					depth = context.getGapWidth();
				}
				final double halfDepth = depth / 2.0;
				// Points 1 and 2 form the vertical segment at -halfDepth. Point 0 is either the
				// same floor point or, when flipped, the floor point on the other depth side.
				if (this.flipped) {
					points[i][0].setPosition(x, -context.getScaleHeight() / 2.0, halfDepth);
				} else {
					points[i][0].setPosition(x, -context.getScaleHeight() / 2.0, -halfDepth);
				}
				points[i][1].setPosition(x, -context.getScaleHeight() / 2.0, -halfDepth);
				points[i][2].setPosition(x, context.getScaleHeight() / 2.0, -halfDepth);
			}
			// Mirrors the major loop with minorStep, so the minor rows line up with the major rows
			// at even indexes.
			for (int j = 0; j < minorCount; ++j) {
				minorPoints[j][0] = new Point3D();
				minorPoints[j][1] = new Point3D();
				minorPoints[j][2] = new Point3D();
				double x;
				double depth;
				if (context.getContext().getDataLabelOffset() >= 0 && context.getContext().getDataLabelOffset() < 90 || context.getContext().getDataLabelOffset() >= 270) {
					x = j * minorStep - context.getTotalWidth() / 2.0;
					depth = -context.getGapWidth();
				} else {
					x = context.getTotalWidth() / 2.0 - j * minorStep;
					depth = context.getGapWidth();
				}
				final double halfDepth = depth / 2.0;
				if (this.flipped) {
					minorPoints[j][0].setPosition(x, -context.getScaleHeight() / 2.0, halfDepth);
				} else {
					minorPoints[j][0].setPosition(x, -context.getScaleHeight() / 2.0, -halfDepth);
				}
				minorPoints[j][1].setPosition(x, -context.getScaleHeight() / 2.0, -halfDepth);
				minorPoints[j][2].setPosition(x, context.getScaleHeight() / 2.0, -halfDepth);
			}
		}
		// Value-axis lines: the axis unit over the axis range sets the vertical spacing. Example:
		// min 0, max 100 and major unit 20 give a step of 0.2 × scaleHeight and 6 lines.
		if (this.axisType == 1) {
			final double majorUnitValue = context.getChart().getChartArea().getYAxes(0).getMajorUnitValue();
			final double minorUnitValue = context.getChart().getChartArea().getYAxes(0).getMinorUnitValue();
			final double range = context.getChart().getChartArea().getYAxes(0).getMax() - context.getChart().getChartArea().getYAxes(0).getMin();
			final double minorStep = minorUnitValue / range * context.getScaleHeight();
			final int minorLines = (int) (range / minorUnitValue) + 1;
			final double majorStep = majorUnitValue / range * context.getScaleHeight();
			// The 1e-14 nudge keeps a quotient such as 4.9999999 from truncating to 4 and losing
			// the top line. The minor count at 121 truncates the quotient directly.
			final int majorLines = 1 + (int) (range / majorUnitValue + 1.E-14);
			points = new Point3D[majorLines][3];
			minorPoints = new Point3D[minorLines][3];
			// These half extents may be negated below. The sign changes move the line's end
			// points, while cornerX and cornerZ pick where it bends.
			double halfWidth = context.getTotalWidth() / 2.0;
			double halfDepth = context.getGapWidth() / 2.0;
			double cornerX;
			double cornerZ;
			// The corner where each gridline bends depends on the rotation angle.
			if ((context.getContext().getDataLabelOffset() >= 45 || context.getContext().getDataLabelOffset() < 0) && context.getContext().getDataLabelOffset() != 360) {
				if (context.getContext().getDataLabelOffset() >= 45 && context.getContext().getDataLabelOffset() < 90) {
					cornerX = -halfWidth;
					cornerZ = halfDepth;
				} else if (context.getContext().getDataLabelOffset() >= 90 && context.getContext().getDataLabelOffset() < 135) {
					halfDepth = -halfDepth;
					cornerX = -halfWidth;
					cornerZ = halfDepth;
				} else if (context.getContext().getDataLabelOffset() >= 135 && context.getContext().getDataLabelOffset() < 180) {
					halfWidth = -halfWidth;
					cornerX = halfWidth;
					cornerZ = -halfDepth;
				} else if (context.getContext().getDataLabelOffset() >= 180 && context.getContext().getDataLabelOffset() < 225) {
					cornerX = halfWidth;
					cornerZ = -halfDepth;
				} else if (context.getContext().getDataLabelOffset() >= 225 && context.getContext().getDataLabelOffset() < 270) {
					halfWidth = -halfWidth;
					halfDepth = -halfDepth;
					cornerX = -halfWidth;
					cornerZ = halfDepth;
				} else if (context.getContext().getDataLabelOffset() >= 270 && context.getContext().getDataLabelOffset() < 315) {
					halfWidth = -halfWidth;
					cornerX = -halfWidth;
					cornerZ = halfDepth;
				} else if (context.getContext().getDataLabelOffset() >= 315 && context.getContext().getDataLabelOffset() < 360) {
					halfDepth = -halfDepth;
					cornerX = halfWidth;
					cornerZ = -halfDepth;
				} else {
					cornerX = halfWidth;
					cornerZ = halfDepth;
				}
			} else {
				halfWidth = -halfWidth;
				halfDepth = -halfDepth;
				cornerX = halfWidth;
				cornerZ = -halfDepth;
			}
			// Each value line runs at height y from (halfWidth, halfDepth) to the corner, then on
			// to the opposite corner (-halfWidth, -halfDepth), so it follows two walls. Example:
			// an offset of 100 negates halfDepth, giving (hw, -hd), then (-hw, -hd), then (-hw,
			// hd).
			for (int k = 0; k < majorLines; ++k) {
				points[k][0] = new Point3D();
				points[k][1] = new Point3D();
				points[k][2] = new Point3D();
				final double y = k * majorStep - context.getScaleHeight() / 2.0;
				points[k][0].setPosition(halfWidth, y, halfDepth);
				points[k][1].setPosition(cornerX, y, cornerZ);
				points[k][2].setPosition(-halfWidth, y, -halfDepth);
			}
			for (int l = 0; l < minorLines; ++l) {
				minorPoints[l][0] = new Point3D();
				minorPoints[l][1] = new Point3D();
				minorPoints[l][2] = new Point3D();
				final double y = l * minorStep - context.getScaleHeight() / 2.0;
				minorPoints[l][0].setPosition(halfWidth, y, halfDepth);
				minorPoints[l][1].setPosition(cornerX, y, cornerZ);
				minorPoints[l][2].setPosition(-halfWidth, y, -halfDepth);
			}
		}
		// Series-axis lines are spaced in bar widths scaled by the bar ratio percentage. Example:
		// bar width 10, ratio 50 and intAttrB 1 give a major step of 5 and a minor step of 2.5.
		if (this.axisType == 4) {
			final double majorStep = context.getBarWidth() * context.getContext().getBarRatio() / 100.0 * intAttrB;
			final double minorStep = context.getBarWidth() * context.getContext().getBarRatio() / 100.0 * intAttrB / 2.0;
			int seriesCount = context.getContext().getYValueCount();
			boolean trimmed = chartType == 5||chartType == 13;
			if (trimmed&& seriesCount < 2) {
				seriesCount = 2;
			}
			final int majorBase = seriesCount / intAttrB + 1;
			final int minorBase = seriesCount * 2 / intAttrB + 1;
			// Same trimming as the category axis: one major and two minor lines fewer for types 5
			// and 13, then clamped to 1.
			majorCount = ((trimmed) ? (majorBase - 1) : majorBase);
			minorCount = ((trimmed) ? (minorBase - 2) : minorBase);
			if (majorCount < 1) {
				majorCount = 1;
			}
			if (minorCount < 1) {
				minorCount = 1;
			}
			points = new Point3D[majorCount][3];
			minorPoints = new Point3D[minorCount][3];
			for (int i = 0; i < majorCount; ++i) {
				points[i][0] = new Point3D();
				points[i][1] = new Point3D();
				points[i][2] = new Point3D();
				double x;
				double z;
				// For an offset in [0, 180) or exactly 360, z advances from -gapWidth/2 and x is
				// the right edge. Otherwise both are mirrored.
				if (context.getContext().getDataLabelOffset() >= 0 && context.getContext().getDataLabelOffset() < 180 || context.getContext().getDataLabelOffset() == 360) {
					x = context.getTotalWidth() / 2.0;
					z = i * majorStep - context.getGapWidth() / 2.0;
				} else {
					x = -context.getTotalWidth() / 2.0;
					z = context.getGapWidth() / 2.0 - i * majorStep;
				}
				// The vertical segment sits at -x. When flipped, the first point moves to +x,
				// adding a floor segment across the full width.
				if (this.flipped) {
					points[i][0].setPosition(x, -context.getScaleHeight() / 2.0, z);
				} else {
					points[i][0].setPosition(-x, -context.getScaleHeight() / 2.0, z);
				}
				points[i][1].setPosition(-x, -context.getScaleHeight() / 2.0, z);
				points[i][2].setPosition(-x, context.getScaleHeight() / 2.0, z);
			}
			for (int j = 0; j < minorCount; ++j) {
				minorPoints[j][0] = new Point3D();
				minorPoints[j][1] = new Point3D();
				minorPoints[j][2] = new Point3D();
				double x;
				double z;
				if (context.getContext().getDataLabelOffset() >= 0 && context.getContext().getDataLabelOffset() < 180 || context.getContext().getDataLabelOffset() == 360) {
					x = context.getTotalWidth() / 2.0;
					z = j * minorStep - context.getGapWidth() / 2.0;
				} else {
					x = -context.getTotalWidth() / 2.0;
					z = context.getGapWidth() / 2.0 - j * minorStep;
				}
				if (this.flipped) {
					minorPoints[j][0].setPosition(x, -context.getScaleHeight() / 2.0, z);
				} else {
					minorPoints[j][0].setPosition(-x, -context.getScaleHeight() / 2.0, z);
				}
				minorPoints[j][1].setPosition(-x, -context.getScaleHeight() / 2.0, z);
				minorPoints[j][2].setPosition(-x, context.getScaleHeight() / 2.0, z);
			}
		}
	}
	/**
	 * Layout for subtypes 3 to 5 on the chart types not excluded in computeGeometry. Here the
	 * value axis runs along the width, and category lines are stacked vertically.
	 */
	private void buildSpecialGrid() {
		final int intAttrB = AttrHelper.getIntAttrB(context.getChart().isheet, context.getChart().chartIndex, 131072, this.axisType, 29, -136);
		// Same unit arithmetic as buildGrid, but scaled by totalWidth, so the value lines are
		// spaced horizontally.
		if (this.axisType == 1) {
			final double majorUnitValue = context.getChart().getChartArea().getYAxes(0).getMajorUnitValue();
			final double minorUnitValue = context.getChart().getChartArea().getYAxes(0).getMinorUnitValue();
			final double range = context.getChart().getChartArea().getYAxes(0).getMax() - context.getChart().getChartArea().getYAxes(0).getMin();
			final double minorStep = minorUnitValue / range * context.getTotalWidth();
			final int minorLines = (int) (range / minorUnitValue) + 1;
			final double majorStep = majorUnitValue / range * context.getTotalWidth();
			final int majorLines = 1 + (int) (range / majorUnitValue + 1.E-14);
			points = new Point3D[majorLines][3];
			minorPoints = new Point3D[minorLines][3];
			final double halfHeight = context.getScaleHeight() / 2.0;
			final double halfDepth = context.getGapWidth() / 2.0;
			// Each line runs along the floor from -halfDepth to halfDepth at x, then rises to the
			// top at halfDepth.
			for (int i = 0; i < majorLines; ++i) {
				points[i][0] = new Point3D();
				points[i][1] = new Point3D();
				points[i][2] = new Point3D();
				final double x = i * majorStep - context.getTotalWidth() / 2.0;
				points[i][0].setPosition(x, -halfHeight, -halfDepth);
				points[i][1].setPosition(x, -halfHeight, halfDepth);
				points[i][2].setPosition(x, halfHeight, halfDepth);
			}
			for (int j = 0; j < minorLines; ++j) {
				minorPoints[j][0] = new Point3D();
				minorPoints[j][1] = new Point3D();
				minorPoints[j][2] = new Point3D();
				final double x = j * minorStep - context.getTotalWidth() / 2.0;
				minorPoints[j][0].setPosition(x, -halfHeight, -halfDepth);
				minorPoints[j][1].setPosition(x, -halfHeight, halfDepth);
				minorPoints[j][2].setPosition(x, halfHeight, halfDepth);
			}
		}
		// Category lines sit at heights dividing scaleHeight evenly into majorLines - 1 gaps.
		// Example: 4 points with intAttrB 1 give 5 lines, one every quarter of the height.
		if (this.axisType == 0) {
			final int majorLines = context.getContext().getPointCapacity() / intAttrB + 1;
			final int minorLines = context.getContext().getPointCapacity() * 2 / intAttrB + 1;
			points = new Point3D[majorLines][3];
			minorPoints = new Point3D[minorLines][3];
			final double origin = context.getChart().getChartArea().getYAxes(0).getOrigin();
			// valueToPosition returns a height-based position. Multiplying by totalWidth /
			// scaleHeight converts it to width units, because the value axis lies along the width
			// here.
			final double x = context.valueToPosition(origin) * context.getTotalWidth() / context.getScaleHeight();
			final double z = -context.getGapWidth() / 2.0;
			for (int k = 0; k < majorLines; ++k) {
				points[k][0] = new Point3D();
				points[k][1] = new Point3D();
				points[k][2] = new Point3D();
				// Each line starts at the origin column x, crosses the depth, then runs across to
				// -x.
				final double y = k * context.getScaleHeight() / (majorLines - 1) - context.getScaleHeight() / 2.0;
				points[k][0].setPosition(x, y, z);
				points[k][1].setPosition(x, y, -z);
				points[k][2].setPosition(-x, y, -z);
			}
			for (int l = 0; l < minorLines; ++l) {
				minorPoints[l][0] = new Point3D();
				minorPoints[l][1] = new Point3D();
				minorPoints[l][2] = new Point3D();
				final double y = l * context.getScaleHeight() / ((majorLines - 1) * 2) - context.getScaleHeight() / 2.0;
				minorPoints[l][0].setPosition(x, y, z);
				minorPoints[l][1].setPosition(x, y, -z);
				minorPoints[l][2].setPosition(-x, y, -z);
			}
		}
		// Every row gets the same three points, whatever its index. It runs at the zero-value
		// height from right to left at halfDepth, then up the left edge.
		if (this.axisType == 4) {
			final int majorLines = context.getContext().getYValueCount() / intAttrB + 1;
			final int minorLines = context.getContext().getYValueCount() * 2 / intAttrB + 1;
			points = new Point3D[majorLines][3];
			minorPoints = new Point3D[minorLines][3];
			final double halfWidth = context.getTotalWidth() / 2.0;
			final double halfDepth = context.getGapWidth() / 2.0;
			for (int i = 0; i < majorLines; ++i) {
				points[i][0] = new Point3D(halfWidth, context.valueToPosition(0.0), halfDepth);
				points[i][1] = new Point3D(-halfWidth, context.valueToPosition(0.0), halfDepth);
				points[i][2] = new Point3D(-halfWidth, context.getScaleHeight() / 2.0, halfDepth);
			}
			for (int j = 0; j < minorLines; ++j) {
				minorPoints[j][0] = new Point3D(halfWidth, context.valueToPosition(0.0), halfDepth);
				minorPoints[j][1] = new Point3D(-halfWidth, context.valueToPosition(0.0), halfDepth);
				minorPoints[j][2] = new Point3D(-halfWidth, context.getScaleHeight() / 2.0, halfDepth);
			}
		}
	}
	/**
	 * Takes the projection radius, depth offset and scale from a fresh Projection3D. updateGrid
	 * uses the first two as the transform origin, and draw and hitTest use scale.
	 */
	@Override
	protected void prepareData() {
		final Projection3D projection3D = new Projection3D(context);
		this.originX = projection3D.getRadius();
		this.originY = projection3D.getDepthOffset();
		this.scale = projection3D.getScale();
	}
	/**
	 * The transform also receives the offset used above, the series gap and the perspective flag.
	 * It must follow computeGeometry, which rebuilds the untransformed arrays.
	 */
	@Override
	protected void updateGrid() {
		super.updateGrid();
		minorPoints = ChartGeometry.transform(minorPoints, this.originX, this.originY, context.getContext().getDataLabelOffset(), context.getContext().getSeriesGap(), context.getContext().isPerspective());
	}
	/**
	 * Each line becomes a path through its three projected points. canvasX is (screenX × scale +
	 * plotX) × scaleX, and canvasY is (plotY - screenY × scale) × scaleY, which turns upward y
	 * into downward canvas y. Example: screenX 10, scale 2, plotX 50 and scaleX 1 give 70.
	 */
	public void draw(com.android.a.a.p graphics, boolean selected, int state, float scaleX, float scaleY) {
		final VChartArea chartArea = context.getChart().getChartArea();
		int majorLength = points.length;
		int minorLength = minorPoints.length;
		boolean majorDrawn = false;
		int colorMode = AttrHelper.getAttr16432(context.getChart().isheet, context.getChart().chartIndex);
		int styleIndex = AttrHelper.getAttr16630(context.getChart().isheet, context.getChart().chartIndex);
		// Majors are drawn only when the grid flag of the matching axis is set. majorDrawn records
		// this for the duplicate check on minor lines.
		if (this.axisType == 0 && chartArea.getXAxes(0).isGridVisible() || this.axisType == 1 && chartArea.getYAxes(0).isGridVisible() || this.axisType == 4 && chartArea.getZAxes(0).isGridVisible()) {
			majorDrawn = true;
			com.android.a.a.g color = null;
			// A g value is chosen only when the line format's attribute is below 1. Otherwise
			// color stays null when passed to strokePath.
			if (AttrHelper.getIntAttrDSecond(this.context.getChart().isheet, 268435487, this.lineFormats[0], -155) < 1) {
				// A positive style index takes the element value for key 11 (31 for minor lines)
				// if it is a g. Otherwise, and for a nonnegative colorMode, an interned g(158,
				// 158, 158) is used; a negative colorMode takes g.DEFAULT.
				if (styleIndex > 0) {
					com.android.a.a.aa value = PieLabelUtil.elementColor(styleIndex, 11);
					if (value instanceof com.android.a.a.g) {
						color = (com.android.a.a.g) value;
					} else {
						com.android.a.a.g gray = new com.android.a.a.g(158, 158, 158);
						color = ConstantPool.internColorOf(gray);
					}
				} else if (colorMode < 0) {
					color = com.android.a.a.g.DEFAULT;
				} else {
					com.android.a.a.g gray = new com.android.a.a.g(158, 158, 158);
					color = ConstantPool.internColorOf(gray);
				}
			}
			for (int i = 0; i < majorLength; ++i) {
				final com.android.a.a.d.i path = new com.android.a.a.d.i();
				path.moveTo((float) (points[i][0].getScreenX() * scale + context.getPlotX()) * scaleX, (float) (context.getPlotY() - points[i][0].getScreenY() * scale) * scaleY);
				path.lineTo((float) (points[i][1].getScreenX() * scale + context.getPlotX()) * scaleX, (float) (context.getPlotY() - points[i][1].getScreenY() * scale) * scaleY);
				path.lineTo((float) (points[i][2].getScreenX() * scale + context.getPlotX()) * scaleX, (float) (context.getPlotY() - points[i][2].getScreenY() * scale) * scaleY);
				ChartUtils.strokePath(context.getChart().isheet, -10, this.lineFormats[0], graphics, path, -1.0f, -1, color, -1, 0, 2, selected, state, scaleX); // choice: the 3-D line path stroke Polyline3DPainter calls as strokePath (same parameter list and -1, colour, -1, 0, 2 pattern)
			}
		}
		// Minor lines follow the same visibility test with the minor flags, and their value is
		// chosen the same way from lineFormats[1].
		if (this.axisType == 0 && chartArea.getXAxes(0).isMinorGridLineVisibled() || this.axisType == 1 && chartArea.getYAxes(0).isMinorGridLineVisibled() || this.axisType == 4 && chartArea.getZAxes(0).isMinorGridLineVisibled()) {
			com.android.a.a.g minorColor = null;
			if (AttrHelper.getIntAttrDSecond(this.context.getChart().isheet, 268435487, this.lineFormats[1], -155) < 1) {
				if (styleIndex > 0) {
					com.android.a.a.aa value = PieLabelUtil.elementColor(styleIndex, 31);
					if (value instanceof com.android.a.a.g) {
						minorColor = (com.android.a.a.g) value;
					} else {
						com.android.a.a.g gray = new com.android.a.a.g(158, 158, 158);
						minorColor = ConstantPool.internColorOf(gray);
					}
				} else if (colorMode < 0) {
					minorColor = com.android.a.a.g.DEFAULT;
				} else {
					com.android.a.a.g gray = new com.android.a.a.g(158, 158, 158);
					minorColor = ConstantPool.internColorOf(gray);
				}
			}
			for (int i = 0; i < minorLength; ++i) {
				// Skip minor lines that lie on an already drawn major line.
				if (majorDrawn) {
					boolean duplicate = false;
					for (int j = 0; j < majorLength; ++j) {
						// The comparison uses projected coordinates before scale is applied. A
						// minor row is skipped only if all three points are within 1 unit of the
						// same major row. With half spacing, this drops the even-indexed minors,
						// and all minors draw when majors are hidden.
						if (Math.abs(minorPoints[i][0].getScreenX() - points[j][0].getScreenX()) < 1.0 && Math.abs(minorPoints[i][0].getScreenY() - points[j][0].getScreenY()) < 1.0 && Math.abs(minorPoints[i][1].getScreenX() - points[j][1].getScreenX()) < 1.0 && Math.abs(minorPoints[i][1].getScreenY() - points[j][1].getScreenY()) < 1.0 && Math.abs(minorPoints[i][2].getScreenX() - points[j][2].getScreenX()) < 1.0 && Math.abs(minorPoints[i][2].getScreenY() - points[j][2].getScreenY()) < 1.0) {
							duplicate = true;
							break;
						}
					}
					if (duplicate) {
						continue;
					}
				}
				// Same canvas mapping as the major loop.
				final com.android.a.a.d.i path = new com.android.a.a.d.i();
				path.moveTo((float) (minorPoints[i][0].getScreenX() * scale + context.getPlotX()) * scaleX, (float) (context.getPlotY() - minorPoints[i][0].getScreenY() * scale) * scaleY);
				path.lineTo((float) (minorPoints[i][1].getScreenX() * scale + context.getPlotX()) * scaleX, (float) (context.getPlotY() - minorPoints[i][1].getScreenY() * scale) * scaleY);
				path.lineTo((float) (minorPoints[i][2].getScreenX() * scale + context.getPlotX()) * scaleX, (float) (context.getPlotY() - minorPoints[i][2].getScreenY() * scale) * scaleY);
				ChartUtils.strokePath(context.getChart().isheet, -10, this.lineFormats[1], graphics, path, -1.0f, -1, minorColor, -1, 0, 2, selected, state, scaleX); // choice: as above, strokePath
			}
		}
	}
	/**
	 * The order matters: prepareData sets the origin before updateGrid transforms with it, and
	 * computeGeometry creates the arrays that updateGrid reads.
	 */
	@Override
	public void rebuild() {
		prepareData();
		computeGeometry();
		updateGrid();
		// Line format ids of the major and the minor gridlines.
		this.lineFormats = new int[2];
		this.lineFormats[0] = AttrHelper.getIntAttrDThird(context.getChart().isheet, context.getChart().chartIndex, 131072, this.axisType, 71);
		this.lineFormats[1] = AttrHelper.getIntAttrDThird(context.getChart().isheet, context.getChart().chartIndex, 131072, this.axisType, 82);
	}
	/**
	 * Clears each Point3D reference in minorPoints after the base release; the row arrays
	 * themselves are kept.
	 */
	@Override
	public void release() {
		super.release();
		if (this.minorPoints != null) {
			int length = minorPoints.length;
			// The first row's length is used for all rows, and every builder creates rows of
			// exactly three.
			int length2 = this.minorPoints[0].length;
			for (int i = 0; i < length; ++i) {
				for (int j = 0; j < length2; ++j) {
					this.minorPoints[i][j] = null;
				}
			}
		}
	}
	/**
	 * Returns i + 1 for major line i and -1 - k for minor line k, so major 0 gives 1 and minor 0
	 * gives -1. It returns 0 for no hit. Majors are tested first and win where lines overlap.
	 */
	public int hitTest(int part, com.android.a.a.ac point, float scaleX, float scaleY) {
		final VChartArea chartArea = context.getChart().getChartArea();
		final int majorLength = points.length;
		final int minorLength = minorPoints.length;
		if ((this.axisType == 0 && chartArea.getXAxes(0).isGridVisible()) || (this.axisType == 1 && chartArea.getYAxes(0).isGridVisible()) || (this.axisType == 4 && chartArea.getZAxes(0).isGridVisible())) {
			// Each line is tested as its two segments, 0-1 and 1-2, in canvas coordinates.
			// Example: for A(0, 0), B(10, 0) and P(5, 1), 5.099 + 5.099 - 10 = 0.198 is a hit.
			// P(5, 3) gives 1.66, a miss. At mid-segment, the band reaches about 2.3 units off the
			// line.
			for (int i = 0; i < majorLength; ++i) {
				for (int j = 0; j < 2; ++j) {
					double x1 = (points[i][j].getScreenX() * scale + context.getPlotX()) * scaleX;
					double x2 = (points[i][j + 1].getScreenX() * scale + context.getPlotX()) * scaleX;
					double y1 = (context.getPlotY() - points[i][j].getScreenY() * scale) * scaleY;
					double y2 = (context.getPlotY() - points[i][j + 1].getScreenY() * scale) * scaleY;
					// The point lies on the segment when both distances add up to its length.
					if (Math.abs(Math.sqrt(Math.pow(Math.abs(x1 - point.getX()), 2.0) + Math.pow(Math.abs(y1 - point.getY()), 2.0)) + Math.sqrt(Math.pow(Math.abs(x2 - point.getX()), 2.0) + Math.pow(Math.abs(y2 - point.getY()), 2.0)) - Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0))) < 1.0) {
						return i + 1;
					}
				}
			}
		}
		if ((this.axisType == 0 && chartArea.getXAxes(0).isMinorGridLineVisibled()) || (this.axisType == 1 && chartArea.getYAxes(0).isMinorGridLineVisibled()) || (this.axisType == 4 && chartArea.getZAxes(0).isMinorGridLineVisibled())) {
			for (int k = 0; k < minorLength; ++k) {
				for (int l = 0; l < 2; ++l) {
					double x1 = (minorPoints[k][l].getScreenX() * scale + context.getPlotX()) * scaleX;
					double x2 = (minorPoints[k][l + 1].getScreenX() * scale + context.getPlotX()) * scaleX;
					double y1 = (context.getPlotY() - minorPoints[k][l].getScreenY() * scale) * scaleY;
					double y2 = (context.getPlotY() - minorPoints[k][l + 1].getScreenY() * scale) * scaleY;
					if (Math.abs(Math.sqrt(Math.pow(Math.abs(x1 - point.getX()), 2.0) + Math.pow(Math.abs(y1 - point.getY()), 2.0)) + Math.sqrt(Math.pow(Math.abs(x2 - point.getX()), 2.0) + Math.pow(Math.abs(y2 - point.getY()), 2.0)) - Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0))) < 1.0) {
						// The negative index keeps minor hits apart from major hits and from 0.
						return -1 - k;
					}
				}
			}
		}
		// No visible line lies within tolerance of the point.
		return 0;
	}
}
