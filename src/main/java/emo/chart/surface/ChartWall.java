/*
 * Draws one chart wall as a 3D solid with six faces. computeGeometry places four base corners at
 * the value origin or at a stacked offset, and four top corners at the anchor or around it,
 * according to the chart subtype. buildFaces then tints the faces from the resolved series
 * colours. rebuild works out the label indices from point or series attributes, runs the
 * superclass rebuild, and caches whether the projected top falls strictly inside the base. draw
 * paints the sides, picks faces 4 and/or 5 from orientation, origin, axis reversal, flips and
 * series gap, and reports front visibility and crossing to the context under groupIndex.
 */
package emo.chart.surface;

import com.android.a.a.ac;

import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;

/**
 * Faces 0 to 3 are always handled as a group of sides, and faces 4 and 5 one by one; points[0]
 * holds the base corners and points[1] the top corners.
 */
public class ChartWall extends Solid3DShape {

	/**
	 * Paints sides 0 to 3, then the chosen faces among 4 and 5, then reports to the context;
	 * frontShown starts false and becomes true only where face 4 is actually painted.
	 */
	@Override
	public void draw(com.android.a.a.p g, boolean isStorke, int visibleFaces, float aniPer, float aniAngle) {
		VChart chart = context.getChart();

		// Read once and passed to every face call, so all six faces see the same flag.
		int attr196608 = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);

		Face[] faces = this.faces;
		boolean f = true;
		// Only face 0 is checked, but the result applies to all four sides; drawSimple takes no
		// labelIndex and no trailing flag.
		if ((faces[0].getFill() == null) && (faces[0].getOutline() == null)) {

			for (int ttt = 0; ttt < 4; ttt++) {

				faces[ttt].drawSimple(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndexAlt, isStorke,
						visibleFaces, attr196608, aniPer, aniAngle);
			}
		} else {

			for (int i = 0; i < 4; i++) {

				faces[i].draw(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndex, labelIndexAlt, isStorke,
						visibleFaces, attr196608, aniPer, aniAngle, f);
			}
		}

		// origin stays 0 for subtypes 1, 2, 4 and 5; every other subtype compares against the
		// first Y axis origin.
		double origin = 0.0D;
		if ((context.getChart().getChartSubType() != 1) && (context.getChart().getChartSubType() != 2)
				&& (context.getChart().getChartSubType() != 4) && (context.getChart().getChartSubType() != 5)) {
			origin = context.getChart().getChartArea().getYAxes(0).getOrigin();
		}
		boolean frontShown = false;
		// Subtypes above 2 except 6, so 3, 4, 5 and any above 6, paint exactly one of faces 4 and
		// 5.
		if ((context.getChart().getChartSubType() > 2) && (context.getChart().getChartSubType() != 6)) {
			// With a normal axis, face 4 is chosen when orientation is below origin; a reversed
			// axis swaps this. For example, orientation -1 with origin 0 paints face 4 on a normal
			// axis and face 5 on a reversed one.
			if ((this.orientation < origin) && (!context.getChart().getChartArea().getYAxes(0).isReversed())
					|| (this.orientation >= origin)
							&& (context.getChart().getChartArea().getYAxes(0).isReversed())) {
				faces[4].draw(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndex, labelIndexAlt, isStorke,
						visibleFaces, attr196608, aniPer, aniAngle, f);

				// Subtype 3 always counts the front as shown once face 4 is painted; the other
				// subtypes in this branch ask isFrontVisible.
				if (context.getChart().getChartSubType() == 3) {
					frontShown = true;
				} else {
					frontShown = isFrontVisible(false);
				}
			} else {

				faces[5].draw(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndex, labelIndexAlt, isStorke,
						visibleFaces, attr196608, aniPer, aniAngle, f);
			}
		} else {

			// Subtypes up to 2 and subtype 6 can paint both end faces, one, or neither, depending
			// on face flips and a series gap of exactly 90 or -90.
			boolean frontVisible;
			if ((context.getChart().getChartSubType() == 1) || (context.getChart().getChartSubType() == 2)) {
				frontVisible = isFrontVisible(false);
			} else {
				frontVisible = true;
			}
			// This is the mirror of the earlier test: orientation at or above origin on a normal
			// axis, or below it on a reversed axis.
			if (((this.orientation >= origin)
					&& (!context.getChart().getChartArea().getYAxes(0).isReversed())) || (
					(this.orientation < origin)
							&& (context.getChart().getChartArea().getYAxes(0).isReversed()))) {
				// Face 4 is painted if it is unflipped and the gap is not 90, or if the gap is
				// exactly -90. Only then does frontShown take frontVisible.
				if (((!faces[4].isFlipped()) && (context.getContext().getSeriesGap() != 90))
						|| (context.getContext().getSeriesGap() == -90)) {
					faces[4].draw(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndex, labelIndexAlt, isStorke,
							visibleFaces, attr196608, aniPer, aniAngle, f);
					frontShown = frontVisible;
				}

				// Face 5 is tested on its own flip, independently of face 4. So with a gap of 0,
				// an unflipped face 4 and a flipped face 5 are both painted.
				if (((faces[5].isFlipped()) && (context.getContext()
						.getSeriesGap() != -90))
						|| (context
								.getContext().getSeriesGap() == 90)) {

					faces[5].draw(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndex, labelIndexAlt, isStorke,
							visibleFaces, attr196608, aniPer, aniAngle, f);
				}

			} else {

				// On this side only face 4 can appear, when it is flipped or the gap is 90, and
				// then the front counts as shown regardless of isFrontVisible.
				if ((faces[4].isFlipped()) || (context.getContext()
						.getSeriesGap() == 90)) {
					faces[4].draw(chart.isheet, chart.chartIndex, g, seriesIndex, -9, labelIndex, labelIndexAlt, isStorke,
							visibleFaces, attr196608, aniPer, aniAngle, f);
					frontShown = true;
				}
			}
		}

		// Record whether the front was drawn and whether the wall crosses itself.
		if (!frontShown) {
			context.updateGroupIndex(this.groupIndex, 0);
		}

		// crossing is the value cached by the last rebuild, not recomputed here, so it reflects
		// the screen positions from that rebuild.
		if (crossing) {
			context.updateGroupIndex(this.groupIndex, 1);
		}
	}

	/**
	 * Assigned only at the end of rebuild, after super.rebuild; it stays false until the first
	 * rebuild.
	 */
	private boolean crossing;

	/**
	 * First derives extents x, y and z per subtype, with w and h being context values divided by
	 * 100. Example for subtype 0: maxHeight 300, yValueCount 2 and markerSize 100 give w = 1 and x
	 * = 300 / 3 = 100.
	 */
	@Override
	protected void computeGeometry() {
		double w = context.getContext().getMarkerSize() / 100.0D;
		double h = context.getContext().getMaxSize() / 100.0D;

		double x = 0.0D;
		double y = 0.0D;
		double z = 0.0D;

		// Subtypes 0 to 2 size the wall along x and subtypes 3 to 5 along y; only subtypes 0 and 3
		// divide by yValueCount plus w.
		if (context.getChart().getChartSubType() == 0) {

			x = context.getMaxHeight() / (context.getContext().getYValueCount() + w);
			y = 0.0D;
			z = context.getMaxWidth() / (1.0D + h);
		} else if ((context.getChart().getChartSubType() >= 1) && (context.getChart().getChartSubType() <= 2)) {

			x = context.getMaxHeight() / (1.0D + w);
			y = 0.0D;
			z = context.getMaxWidth() / (1.0D + h);
		} else if (context.getChart().getChartSubType() == 3) {

			x = 0.0D;
			y = context.getGapWidth() / (context.getContext().getYValueCount() + w);
			z = context.getMaxWidth() / (1.0D + h);
		} else if ((context.getChart().getChartSubType() >= 4) && (context.getChart().getChartSubType() <= 5)) {

			x = 0.0D;
			y = context.getGapWidth() / (1.0D + w);
			z = context.getMaxWidth() / (1.0D + h);
		} else {

			x = context.getMaxHeight() / (1.0D + w);
			y = 0.0D;
			z = context.getMaxHeight() * context.getContext().getBarRatio() / 100.0D / (1.0D + h);
		}

		// The arrays are allocated once and filled only while [0][0] is null, so later calls move
		// the existing Point3D objects in place.
		if (this.points == null) {
			this.points = new Point3D[2][4];
		}

		if (this.points[0][0] == null) {
			for (int p1 = 0; p1 < 2; p1++) {
				for (int p2 = 0; p2 < 4; p2++) {
					this.points[p1][p2] = new Point3D();
				}
			}
		}
		// This is the first Y axis origin as a value; valueToPosition turns it into the base
		// coordinate.
		double height = context.getChart().getChartArea().getYAxes(0).getOrigin();
		double dx, dy, dz;
		// Corners 0 and 3 take minus half the width and corners 1 and 2 plus half. Corners 0 and 1
		// take minus half the depth and 2 and 3 plus half, so the four corners run round the
		// rectangle in order. All four top points equal the anchor, which gives an apex.
		if ((context.getChart().getChartSubType() == 0) || (context.getChart().getChartSubType() == 6)) {

			for (int i = 0; i < 4; i++) {
				dx = this.anchor.getX();
				dx = i != 0 && i != 3 ? dx + (x / 2.0D) : dx - (x / 2.0D);

				dy = context.valueToPosition(height);

				dz = this.anchor.getZ();
				dz = i < 2 ? dz - (z / 2.0D) : dz + (z / 2.0D);

				this.points[0][i].setPosition(dx, dy, dz);
				this.points[1][i].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ());
			}
		} else if ((context.getChart().getChartSubType() == 1) || (context.getChart().getChartSubType() == 2)) {

			// Corners keep their previous values when there is no series order.
			double x0 = 1.0D;
			double y0 = 2.0D;
			double z0 = 3.0D;
			double x1 = 1.0D;
			double y1 = 2.0D;
			double z1 = 3.0D;
			// Entry [0] of the segment range scales the base half extents and entry [1] the top
			// ones. For example, a range of {1.0, 0.5} with x = 100 puts the base corners at
			// anchor ±50 and the top corners at ±25.
			for (int i = 0; i < 4; i++) {
				if (this.groupIndex >= 0) {
					x0 = i != 0 && i != 3 ? this.anchor.getX()
							+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * x / 2.0D)
							: this.anchor.getX()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * x
											/ 2.0D);
					x1 = i != 0 && i != 3 ? this.anchor.getX()
							+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * x / 2.0D)
							: this.anchor.getX()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * x
											/ 2.0D);
					y1 = this.anchor.getY();
					z0 = i < 2
							? this.anchor.getZ()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * z
											/ 2.0D)
							: this.anchor.getZ()
									+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * z
											/ 2.0D);
					z1 = i < 2
							? this.anchor.getZ()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * z
											/ 2.0D)
							: this.anchor.getZ()
									+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * z
											/ 2.0D);

					// Group 0 starts at the position of value 0, while higher groups start at the
					// lower bound of their stacked range, so each segment sits on the one below
					// it.
					if (this.groupIndex == 0) {
						y0 = context.valueToPosition(0.0D);
					} else {
						y0 = context.getStackedRange(this.orientation, this.groupIndex, this.pointIndex)[0];
					}
				}

				this.points[0][i].setPosition(x0, y0, z0);
				this.points[1][i].setPosition(x1, y1, z1);
			}
		} else if (context.getChart().getChartSubType() == 3) {

			// Lays the wall sideways. The base x is the origin position scaled by totalWidth /
			// scaleHeight, and the y signs are the reverse of the x pattern elsewhere: corners 0
			// and 3 take +y/2.
			for (int i = 0; i < 4; i++) {
				dx = context.valueToPosition(height) * context.getTotalWidth() / context.getScaleHeight();

				dy = this.anchor.getY();
				dy = i == 0 || i == 3 ? dy + (y / 2.0D) : dy - (y / 2.0D);

				dz = this.anchor.getZ();
				dz = i < 2 ? dz - (z / 2.0D) : dz + (z / 2.0D);

				this.points[0][i].setPosition(dx, dy, dz);
				this.points[1][i].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ());
			}
		} else if ((context.getChart().getChartSubType() == 4) || (context.getChart().getChartSubType() == 5)) {

			double x0 = 1.0D;
			double y0 = 2.0D;
			double z0 = 3.0D;
			double x1 = 1.0D;
			double y1 = 2.0D;
			double z1 = 3.0D;
			// Follows the same scheme as subtypes 1 and 2 with x and y swapped; the base x is
			// converted by totalWidth / scaleHeight, as in subtype 3.
			for (int i = 0; i < 4; i++) {
				if (this.groupIndex >= 0) {
					y0 = i != 0 && i != 3
							? this.anchor.getY()
									+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * y / 2.0D)
							: this.anchor.getY()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * y / 2.0D);

					y1 = i != 0 && i != 3
							? this.anchor.getY()
									+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * y / 2.0D)
							: this.anchor.getY()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * y / 2.0D);

					x1 = this.anchor.getX();

					z0 = i < 2
							? this.anchor.getZ()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * z / 2.0D)
							: this.anchor.getZ()
									+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[0] * z / 2.0D);

					z1 = i < 2
							? this.anchor.getZ()
									- (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * z / 2.0D)
							: this.anchor.getZ()
									+ (context.getSegmentRange(this.orientation, this.groupIndex, this.pointIndex)[1] * z / 2.0D);

					if (this.groupIndex == 0) {
						x0 = context.valueToPosition(0.0D) * context.getTotalWidth() / context.getScaleHeight();
					} else {
						x0 = context.getStackedRange(this.orientation, this.groupIndex, this.pointIndex)[0] * context.getTotalWidth()
								/ context.getScaleHeight();
					}
				}
				this.points[0][i].setPosition(x0, y0, z0);
				this.points[1][i].setPosition(x1, y1, z1);
			}
		} else {

			// Only the x half-width and the origin height vary here; every base corner gets a z of
			// 3.0, and the top collapses onto the anchor.
			for (int i = 0; i < 4; i++) {
				dx = this.anchor.getX();
				dx = i != 0 && i != 3 ? dx + (x / 2.0D) : dx - (x / 2.0D);

				dy = context.valueToPosition(height);

				this.points[0][i].setPosition(dx, dy, 3.0D);
				this.points[1][i].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ());
			}
		}
	}

	/**
	 * Colours are applied only when seriesIndex is 0 or more; otherwise the faces keep whatever
	 * super.buildFaces set.
	 */
	@Override
	protected void buildFaces() {
		super.buildFaces();

		if (this.seriesIndex > -1) {
			updateSides();
		}
	}

	/**
	 * Each label index prefers the per-point attribute and falls back to the series one when the
	 * point lookup returns -1. ptIndex packs the series into the upper 16 bits: series 2, point 5
	 * gives 131077.
	 */
	@Override
	public void rebuild() {
		VChart chart = context.getChart();

		int ptIndex = (this.seriesIndex << 16) + this.pointIndex;

		int serieIdx = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, this.seriesIndex, 66);

		int tmpIdx = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, ptIndex, 68);

		this.labelIndex = (tmpIdx == -1 ? serieIdx : tmpIdx);

		int serieIdxAlt = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, this.seriesIndex, 72);

		int tmpIdxAlt = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, ptIndex, 74);

		this.labelIndexAlt = (tmpIdxAlt == -1 ? serieIdxAlt : tmpIdxAlt);

		// With no series-level value and a compact layout, selectedIndex follows the point; it is
		// set before super.rebuild runs.
		if ((serieIdx == -1) && (context.isCompactLayout())) {
			this.selectedIndex = this.pointIndex;
		}
		super.rebuild();

		// Evaluated after super.rebuild because isCrossing reads the screen positions of points.
		this.crossing = isCrossing();
	}

	// Shades the side faces by their orientation factor (full, half or three quarters).
	private void updateSides() {
		// The main colour is resolved with the chart type and the alternate colour with the
		// subtype; a null result skips its whole block.
		VChart chart = context.getChart();
		com.android.a.a.g seriesColor = ChartGeometry.resolveSeriesColor(chart, this.seriesIndex, this.labelIndex,
				context.getChart().getChartType(), true, this.selectedIndex,
				context.getContext().getPointCapacity());

		com.android.a.a.g trend = ChartGeometry.resolveSeriesColor(chart, this.seriesIndex, this.labelIndex,
				context.getChart().getChartSubType(), false, this.selectedIndex,
				context.getContext().getPointCapacity());

		// Integer division darkens each channel: r = 200 gives 100 at half shade and 150 at three
		// quarters. Any shade that is not exactly 1.0 or 0.5 falls to three quarters.
		if (seriesColor != null) {
			int r = seriesColor.c();
			int g = seriesColor.e();
			int b = seriesColor.f();

			for (int i = 0; i < 4; i++) {
				if (this.faces[i].getShade(context.getContext().getDataLabelOffset(),
						i) == 1.0D) {
					this.faces[i].setColor(seriesColor);
				} else if (this.faces[i].getShade(context.getContext().getDataLabelOffset(), i) == 0.5D) {
					this.faces[i].setColor(ConstantPool.colorFromRgb(r / 2, g / 2, b / 2));
				} else {
					this.faces[i].setColor(ConstantPool.colorFromRgb(r * 3 / 4, g * 3 / 4, b * 3 / 4));
				}
			}
			// Face 4 always gets the fixed colour constant, and face 5 always the three-quarter
			// shade, whatever their own shade values.
			this.faces[4].setColor(com.android.a.a.g.j);

			this.faces[5].setColor(ConstantPool.colorFromRgb(r * 3 / 4, g * 3 / 4, b * 3 / 4));
		}

		// Same shading as above, applied to the alternate colour slot of each face.
		if (trend != null) {
			int r = trend.c();
			int g = trend.e();
			int b = trend.f();

			for (int i = 0; i < 4; i++) {
				if (this.faces[i].getShade(context.getContext().getDataLabelOffset(),
						i) == 1.0D) {
					this.faces[i].setAltColor(trend);
				} else if (this.faces[i].getShade(context.getContext().getDataLabelOffset(), i) == 0.5D) {
					this.faces[i].setAltColor(ConstantPool.colorFromRgb(r / 2, g / 2, b / 2));
				} else {
					this.faces[i].setAltColor(ConstantPool.colorFromRgb(r * 3 / 4, g * 3 / 4, b * 3 / 4));
				}
			}
			this.faces[4].setAltColor(com.android.a.a.g.j);

			this.faces[5].setAltColor(ConstantPool.colorFromRgb(r * 3 / 4, g * 3 / 4, b * 3 / 4));
		}
	}

	/**
	 * Returns the midpoint of face 3's points 0 and 3. x is scaled and offset from the centre,
	 * while y is subtracted from the centre. For example, x1 = 10 and x2 = 30 give 20; the int
	 * cast truncates fractions.
	 */
	@Override
	public ac getLabelPoint(boolean show) {
		double x1 = this.faces[3].getPoints()[0].getScreenX() * this.scale + context.getCenterX();
		double x2 = this.faces[3].getPoints()[3].getScreenX() * this.scale + context.getCenterX();

		double y1 = context.getCenterY() - this.faces[3].getPoints()[0].getScreenY() * this.scale;
		double y2 = context.getCenterY() - this.faces[3].getPoints()[3].getScreenY() * this.scale;

		return new ac((int) (x2 + (x1 - x2) / 2.0D), (int) (y2 + (y1 - y2) / 2.0D));
	}

	// True when the top point lies strictly between the two base corners on both screen axes.
	public boolean isCrossing() {
		return (this.points[1][0].getScreenX() == this.points[1][2].getScreenX())
				&& (this.points[1][0].getScreenY() == this.points[1][2].getScreenY())
				&& ((this.points[1][0].getScreenX() - this.points[0][0].getScreenX()) * (this.points[1][0]
						.getScreenX() - this.points[0][2].getScreenX()) < 0.0D)
				&& ((this.points[1][0].getScreenY() - this.points[0][0].getScreenY()) * (this.points[1][0]
						.getScreenY() - this.points[0][2].getScreenY()) < 0.0D);
	}
}
