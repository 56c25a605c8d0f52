/*
 * Turns each radar series' Y values into unscaled pixel positions, records which points count as
 * present, then lays out data labels, draws closed outlines and markers, and hit tests points and
 * segments. initSeries must run first: it fills xPixels, yPixels and valid, then calls
 * prepareLabels, which needs those pixels and categoryAxis, and then computeMaxLabelSize.
 * drawData, hitTest and getHitIndex walk indices 0 to len and read index p % len, so the last
 * point joins back to the first. They share the empty-cell attribute -196: 1 plots missing values
 * as zero, and 2 bridges a gap to the last valid point. Hit codes pack ((series + 1) << 16) +
 * point + 1.
 */
package emo.chart.pie;

import com.android.a.a.d_2;

import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.control.ChartCommage;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;

public abstract class RadarChartRenderer extends DataDataLabelBase{

	/**
	 * Unscaled pixel x per series position and point, from categoryAxis.toRadarXPixel. A row stays
	 * null when the series has no Y values, and a skipped point keeps 0.
	 */
	protected int[][] xPixels;
	
	protected int[][] yPixels;
	
	/**
	 * True where the point is drawn, labelled by index and joined by lines. A missing value is
	 * valid only when the empty-cell attribute is 1.
	 */
	protected boolean[][] valid;
	
	/**
	 * Largest label font size in pixels, used by drawData to widen the clip rectangle.
	 */
	private int maxLabelSize;
	
	/**
	 * Takes the maximum of the series-level and point-level values of attribute 30/-161 over all
	 * series, treating it as points. It reads xPixels[i].length, so initSeries must have filled
	 * the rows first.
	 */
	private void computeMaxLabelSize() {
		maxLabelSize = 0;
		int len = seriesIndexes.length;
		for (int i = 0; i< len; i++) {
			int seriesFontIndex = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 30, -161);
			maxLabelSize = (maxLabelSize > seriesFontIndex)? maxLabelSize:seriesFontIndex;
			for (int j = 0, l = xPixels[i].length; j< l; j++) {
				// Point attributes are keyed by (series << 16) + point; series 2, point 5 gives
				// 131077.
				int pointFontIndex = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i] << 16) + j, 30, -161);
				maxLabelSize = (maxLabelSize > pointFontIndex)? maxLabelSize:pointFontIndex;
			}
		}
		// Converts the point size to pixels; for example, 10 points times
		// MeasureUtil.pixelsPerPoint.
		maxLabelSize = (int)(maxLabelSize * MeasureUtil.pixelsPerPoint);
	}
	
	/**
	 * Places one label rectangle next to the point at (centerX, centerY), choosing the side from
	 * angle. A manually placed label instead takes fractional chart-area coordinates and is
	 * clamped.
	 */
	protected com.android.a.a.ae layoutLabel(int centerX, int centerY, StringBuffer strBuff, boolean customFormat, int key, double angle, int fontIndex, CompositeFont font, CharStyle cs, int labelDir, int pIndex, int seriesIndex) {
        int[] bounds = measureLabelInto(strBuff, customFormat, key, fontIndex, font, cs, labelDir, pIndex, seriesIndex);
        // Returns null when measureLabelInto yields no bounds; prepareLabels stores that null as
        // the label rectangle.
        if (bounds == null) return null;
        int hh = 0, ww = 0;
        int width = bounds[0];
        int height = bounds[1];
        // Manual placement means no offset is stored (getOffsetX is -1) but an explicit label
        // position is.
        boolean isManual = getOffsetX(key) == -1 && getLabelX(key) != -1;
        if (isManual) {
			// The stored position is a fraction of the chart area; 0.25 of a 400-pixel-wide area
			// gives x = 100.
			int x = (int)(getLabelX(key) * chart.getChartArea().getWidth());
			int y = (int)(getLabelY(key) * chart.getChartArea().getHeight());
			if(offsetFlags != null){
				// key & 0xffff is the point index, the low 16 bits of the key.
				offsetFlags[0][key & 0xffff] = true;
			}
			com.android.a.a.ae rect = new com.android.a.a.ae(x, y, width, height);
			clampRect(rect);
			return rect;
        }
        
        // With a stored offset, the label's own width and height are not subtracted, so the
        // rectangle anchors at the point itself.
        if (getOffsetX(key) != -1) ww = 0;
        else ww = width;
        if (getOffsetX(key) != -1) hh = 0;
        else hh = height;
        
		int x, y;
		// The angle comes from prepareLabels as 2π / len * j. With len = 4: j = 1 (π/2) goes
		// right, j = 3 (3π/2) goes left with a 5-pixel gap, and j = 2 (exactly π) falls to the
		// final branch.
		if (angle > 0.0f && angle < Math.PI) {
			x = centerX + 5;
			y = centerY - hh / 2;
		} else if (angle > Math.PI && angle < 2.0f * Math.PI) {
			x = centerX - ww - 5;
			y = centerY - hh / 2;
		} else if (angle == 0.0f) {
			x = centerX - ww / 2;
			y = centerY - hh;
		} else {
			x = centerX - ww / 2;
			y = centerY;
		}
		return createLabelRect(key, x, y, width, height);
	}

	@Override
	public void initSeries() {
		super.initSeries();
		// An empty series leaves the pixel arrays unset; every method that reads them checks
		// emptySeries first.
		if(this.emptySeries){
			return;
		}
		int type = chart.getChartSubType();
		double[] values;
		int yNum = seriesIndexes.length;
		// Empty-cell attribute: 1 treats NaN or infinite values as zero and keeps them valid.
		int displayEmpty = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		yPixels = new int[yNum][];
		xPixels = new int[yNum][];
		valid = new boolean[yNum][];
		// Both axes are fetched before the loop, because the pixel conversion and prepareLabels
		// use categoryAxis.
		valueAxis = getAxis(false);
		categoryAxis = getAxis(true);
		for (int i = 0; i < yNum; i++) {
			values = chart.getYValues(seriesIndexes[i]);
			double value;
			if (values != null) {
				int len = values.length;
				yPixels[i] = new int[len]; 
				xPixels[i] = new int[len];
				valid[i] = new boolean[len];
				for (int j = 0; j < len; j++) {
					value = values[j];
					if (displayEmpty == 1) {
						valid[i][j] = true;
						if (Double.isNaN(value) || Double.isInfinite(value)) {
							value = 0;
						}
					} else {
						// With another empty-cell setting, a missing value is skipped for most
						// subtypes and keeps pixel 0. Subtype 2 computes its position at zero but
						// still leaves it invalid.
						if (Double.isNaN(value) || Double.isInfinite(value)) {
							if (type != 2) {
								continue;
							}
							value = 0;
						} else {
							valid[i][j] = true;
						}
					}
					// The conversion gets the point index and count, so the point's angular slot
					// depends on j and len.
					yPixels[i][j] = categoryAxis.toRadarYPixel(value, j, len);
					xPixels[i][j] = categoryAxis.toRadarXPixel(value, j, len);
					
				}
			}
		}
		// Labels need the finished pixels; the maximum label size is measured afterwards.
		prepareLabels();
		computeMaxLabelSize();
	}

	@Override
	public void drawData(com.android.a.a.p g, boolean drawHeader, int mark_type, float offx, float offy) {
		if (this.emptySeries) {
			return;
		}
		
		int count = seriesIndexes.length;
		// Saves the current clip so it can be restored after drawing.
		Object originalClip = d_2.a(g);
		com.android.a.a.ae displayBounds = chart.getChartArea().getViewPlotRect(offx, offy);
		int originx = chart.getChartArea().getViewY(offy);
		int originy = chart.getChartArea().getViewX(offx);
		// The rectangle is the shared ChartUtils.sharedRect and is overwritten on every call.
		com.android.a.a.ae bounds = ChartUtils.sharedRect;
		bounds.a(-originy, -originx, displayBounds.c, displayBounds.d);
		
		// Each of the first two fields moves outward by maxLabelSize but not past the negated view
		// origin. With displayBounds.b = 50, maxLabelSize = 12 and originx = 0 it becomes 38; with
		// displayBounds.b = 5 it stops at 0.
		bounds.b = ((displayBounds.b - maxLabelSize) >= -originx) ? (displayBounds.b - maxLabelSize)
				: -originx;
		bounds.a = ((displayBounds.a - maxLabelSize) >= -originy) ? (displayBounds.a - maxLabelSize)
				: -originy;
		
		// The extent grows by the shifted amount plus two label sizes, then is capped at the view
		// size minus 3.
		int height = displayBounds.d + Math.abs(bounds.b) + maxLabelSize * 2;
		int width = displayBounds.c + Math.abs(bounds.a) + maxLabelSize * 2;
		bounds.d = (height > (chart.getViewHeight(offy) - 3))?(chart.getViewHeight(offy) - 3):height;
		bounds.c = (width > (chart.getViewWidth(offx) - 3))?(chart.getViewWidth(offx) - 3):width;
		g.clipRect(bounds.a, bounds.b, bounds.c, bounds.d);

		com.android.a.a.ae clipBounds = chart.getChartArea().getPlotRect();
		int displayEmpty = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		int type2 = getChartType2();
		int subType2 = getChartSubType2();
		int mainType = chart.getChartType();
		int mainSubType = chart.getChartSubType();
		boolean splitted = hasSpecialObject();
		float markerScale;
		// Dialog charts draw markers at a fixed 0.78125 scale; other charts use the horizontal
		// zoom.
		if (chart.isDialogChart()) {
			markerScale = 0.78125F;
		} else {
			markerScale = offx;
		}
		com.android.a.a.q g2 = (com.android.a.a.q) g;
		// When a header is drawn on a display whose dpiScaleX is not 1, scx converts device units
		// to points; at 96 dpi it is 0.75.
		boolean scale = drawHeader && ThemeColors.dpiScaleX != 1;
		float scx = scale ? 72f / ContentTypeUtil.dpi[0] : 1;
		int mapfont = ChartEditUtil.getLastSeriesIndex(chart.isheet, chart.chartIndex);
		int renderStyle = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
		int renderScheme = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
		int attr16629 = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
		int attr16630 = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
		for (int i = 0; i < count; i++) {
			int type = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 16243);
			int seriesMarkType;
			// With no series chart-type override, the marker mode falls back to the main subtype
			// if the main type matches the second chart type, else to the second subtype.
			// Otherwise the override's low 16 bits are used.
			if (type == -1) {
				if (mainType == type2) {
					seriesMarkType = mainSubType;
				} else {
					seriesMarkType = subType2;
				}
			} else {
				seriesMarkType = type & 0xffff;
			}
			int frameType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 72);
			int pointAttr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360,	seriesIndexes[i], 30);
			int seriesLineType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType, -155);
			int seriesLineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType, -154);
			float seriesLineSize = ChartUtils.getLineWidth(chart.isheet, -1, frameType);
			com.android.a.a.g seriesLineColor = ChartUtils.getLineColor(chart.isheet, seriesIndexes[i], frameType, seriesLineType, mapfont, renderScheme, renderStyle, attr16629);
			int markType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType, -153);
			// A missing fill style defaults to 2; the same default applies to point overrides
			// below.
			if (markType == -1) {
				markType = 2;
			}
			boolean customFormat = ChartUtils.isLineScaled(chart.isheet, frameType, scale);
			int seriesMarkerType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, pointAttr, -163);
			int len = xPixels[i].length;
			// the first point is visited again at the end to close the polygon
			for (int p = 0; p <= len; p++) {
				int pointFrameType;
				// Per-point frame overrides (attribute 74) are read only when the chart has
				// per-point objects. Otherwise, and when the override is -1, the series frame is
				// used.
				if (!splitted || (pointFrameType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i] << 16) + (p % len), 74)) == -1) {
					pointFrameType = frameType;
				}
				int pointType;
				if (splitted) {
					pointType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i] << 16) + (p % len), 30);
					if (pointType == -1) {
						pointType = pointAttr;
					}
				} else {
					pointType = pointAttr;
				}
				
				com.android.a.a.g pointLineColor;
				int pointFillStyle;
				boolean pointCustomFormat;
				int pointLineStyle;
				float pointLineSize;
				int pointLineType;
				// Matching frames reuse the series line settings already resolved. A different
				// frame passes size -1, style -1 and a null colour to drawStyledLine.
				if (pointFrameType == frameType) {
					pointLineColor = seriesLineColor;
					pointFillStyle = markType;
					pointCustomFormat = customFormat;
					pointLineType = seriesLineType;
					pointLineStyle = seriesLineStyle;
					pointLineSize = seriesLineSize;
				} else {
					pointLineType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, pointFrameType, -155);
					pointLineSize = -1;
					pointFillStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, pointFrameType, -153);
					if (pointFillStyle == -1) {
						pointFillStyle = 2;
					}
					pointCustomFormat = ChartUtils.isLineScaled(chart.isheet, pointFrameType, scale);
					pointLineColor = null;
					pointLineStyle = -1;
				}
				int pointMarkerType;
				// The marker type is looked up again only when the point uses a different
				// attribute set.
				if (pointType == pointAttr) {
					pointMarkerType = seriesMarkerType;
				} else {
					pointMarkerType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, pointType, -163);
				}
					
				int renderType = CellTextUtil.defaultIndex;
				// In the default mode, a point with no attributes on a series whose marker mode is
				// 0 gets marker type 1. Render type 2 is chosen unless the marker type is 1 or the
				// line type is 2.
				if (mark_type == renderType) {
					if (pointType == -1 && seriesMarkType == 0) {
						pointMarkerType = 1;
					}
					if (pointMarkerType != 1 && pointLineType != 2) {
						renderType = 2;
					} else {
						renderType = mark_type;
					}
				} else {
					renderType = mark_type;
				}
				// A segment ends at each valid point after the first. At p == len the end is point
				// 0, which closes the outline.
				if (p > 0 && valid[i][p % len]) {
					int leftP = p - 1;
					if (!valid[i][leftP % len]
							&& displayEmpty == 2) {
						// bridge empty cells: connect to the last valid point before this one
						for (; leftP >= 0; leftP--) {
							if (valid[i][leftP % len]) {
								break;
							}
						}
						// leftP < 0 means no earlier valid point exists, so no bridging line is
						// drawn.
						if (leftP >= 0) {
							// Line types below 1 use the simple drawLine with pre-scaled
							// coordinates. Others go through drawStyledLine with raw pixels and
							// separate scale factors.
							if (pointLineType < 1) {
								ChartUtils.drawLine(seriesIndexes[i], g,
										(int) (xPixels[i][p % len] * offx),
										(int) (yPixels[i][p % len] * offy),
										(int) (xPixels[i][leftP % len] * offx),
										(int) (yPixels[i][leftP % len] * offy),
										renderType, mapfont,
										renderScheme,
										renderStyle,
										attr16629,
										attr16630, offx);
							} else {
								float lineScaleX = offx;
								float lineScaleY = offy;
								// For a scaled line, the graphics are scaled by 1 / scx and the
								// line scales by scx, so positions stay put. At scx 0.75 the
								// graphics grow by 1.333 while offx shrinks by 0.75.
								if (pointCustomFormat) {
									double inverse = 1.0F / scx;
									g2.scale(inverse, inverse);
									lineScaleX = offx * scx;
									lineScaleY = offy * scx;
								}
								ChartUtils.drawStyledLine(true, chart.isheet,
										seriesIndexes[i], pointFrameType, g,
										xPixels[i][p % len], yPixels[i][p % len],
										xPixels[i][leftP % len], yPixels[i][leftP % len],
										pointLineSize, pointLineStyle,
										pointLineColor, pointLineType,
										0, 2, 
										drawHeader, renderType, lineScaleX, lineScaleY,
										mapfont,
										renderScheme,
										renderStyle, attr16629);
								// Undoes the 1 / scx scaling, so later segments and markers use
								// the original transform.
								if (pointCustomFormat) g2.scale((double) scx, (double) scx);
							}
						}

					} else if (valid[i][leftP % len]) {
						
						if (pointLineType < 1) {
							ChartUtils.drawLine(
									seriesIndexes[i],
									g,
									(int) (xPixels[i][p % len] * offx),
									(int) (yPixels[i][p % len] * offy),
									(int) (xPixels[i][leftP % len] * offx),
									(int) (yPixels[i][leftP % len] * offy),
									renderType,
									mapfont,
									renderScheme,
									renderStyle, attr16629,
									attr16630,
									offx, type2);
						} else {
							float lineScaleX = offx;
							float lineScaleY = offy;
							if (pointCustomFormat) {
								double inverse = 1.0F / scx;
								g2.scale(inverse, inverse);
								lineScaleX = offx * scx;
								lineScaleY = offy * scx;
							}
							ChartUtils.drawStyledLine(true, chart.isheet,
									seriesIndexes[i], pointFrameType, g,
									xPixels[i][p % len], yPixels[i][p % len],
									xPixels[i][leftP % len], yPixels[i][leftP % len],
									pointLineSize, pointLineStyle,
									pointLineColor, pointLineType,
									0, 2,
									 drawHeader, renderType, lineScaleX, lineScaleY,
									mapfont,
									renderScheme,
									renderStyle, attr16629);
							if (pointCustomFormat) g2.scale((double) scx, (double) scx);
						}

					}
				}
				
				// Invalid points get no marker. When the previous point is invalid and gaps are
				// not bridged, no segment is drawn either.
				if(!valid[i][p % len]){
					continue;
				}

				// The test uses unscaled pixels against the plot rectangle from getPlotRect, so
				// points outside it get no marker. Point 0 passes twice, at p == 0 and p == len,
				// and is marked both times.
				if ((yPixels[i][p % len]>= clipBounds.b && yPixels[i][p % len] <= (clipBounds.b + clipBounds.d))
					&& (xPixels[i][p % len] >= clipBounds.a && xPixels[i][p % len] <= (clipBounds.a + clipBounds.c))) {
					// With no marker type of its own on a series in marker mode 1, the fill style
					// drives drawMarker. A point with its own marker type uses drawMarkerWithAttr,
					// and otherwise no marker is drawn.
					if (pointMarkerType < 1 && seriesMarkType == 1) {
						ChartUtils.drawMarker(seriesIndexes[i], g,
								(int) (xPixels[i][p % len] * offx), (int) (yPixels[i][p
										% len] * offy), pointFillStyle,
								markerScale, mark_type, mapfont, renderScheme, renderStyle,
								attr16629,
								attr16630, false);
					} else {
						if (pointMarkerType >= 1) {
							ChartUtils.drawMarkerWithAttr(chart.isheet, seriesIndexes[i],
									pointType, g,
									(int) (xPixels[i][p % len] * offx), (int) (yPixels[i][p
											% len] * offy), false,
									pointFillStyle, markerScale, mark_type,
									mapfont, renderScheme, renderStyle,
									attr16629, 
									attr16630);
						}
					}
				}
			}

		}
		
		// Restores the clip saved at the start of drawData.
		d_2.a(g, originalClip);
	}
	
	@Override
	public boolean hitTest(int index, com.android.a.a.ac point, float sx, float sy) {
		// Decodes a hit code from getHitIndex; ((2 + 1) << 16) + 4 = 196612 gives series 2, which
		// toSeriesIndex then maps to an array position.
		index = (index >> 16) - 1;
		index = toSeriesIndex(index);
		if (index == -1) return false;

        int displayEmpty = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		int len = xPixels[index].length;
		boolean selected = false;
		// Tests each point's rectangle first, then the segment ending there, including the closing
		// segment at i == len.
		for (int i = 0; i<= len; i++) {
			int cx = (int)(xPixels[index][i % len] * sx), cy = (int)(yPixels[index][i % len] * sy);
			com.android.a.a.ae bounds = ChartUtils.getPointRect(cx, cy);
			selected = bounds.b(point);
			if (!selected) {
				if (i > 0 && valid[index][i % len]) {
					if (valid[index][(i - 1) % len] == false && displayEmpty == 2) {
						// When bridging, the segment to each earlier valid point is tested until
						// one contains the point.
						for (int j = i - 1; j >= 0; j--) {
							if (valid[index][j % len]) {
								selected = ChartUtils.getLineShape(cx, cy, (int)(xPixels[index][j % len] * sx), (int)(yPixels[index][j % len] * sy)).contains(point);
								if (selected) break;
							}
						}
					} else if (valid[index][(i - 1) % len]) {
						selected = ChartUtils.getLineShape(cx, cy, (int)(xPixels[index][(i - 1) % len] * sx), (int)(yPixels[index][(i - 1) % len] * sy)).contains(point);
					}
				}
			}
			if (selected) break;
		}
		return selected;
	}
	
	@Override
	protected int[] getPointIndices(int x, int y) { //x 为系列index
		// x is the series position and y the point index; the result is that point's unscaled
		// pixel pair.
		return new int[]{xPixels[x][y], yPixels[x][y]};
	}
	
	@Override
	public int getHitIndex(int type, com.android.a.a.ac point, float sx, float sy) {
		if(this.emptySeries){
			return 0;
		}
		// Together with type, the currently selected series decides whether a hit reports a series
		// or a single point.
		int mainSeries = getSelectedSeries();
		int count = seriesIndexes.length;
        int displayEmpty = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		for (int i = 0; i < count; i++) {
			int len = xPixels[i].length;
			int frameType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 72);
			// Point rectangles take precedence over segments. The first hit in series and point
			// order is returned.
			for (int j = 0; j<= len; j++) {
				int cx = (int)(xPixels[i][j % len] * sx), cy = (int)(yPixels[i][j % len] * sy);
				com.android.a.a.ae bounds = ChartUtils.getPointRect(cx, cy);
				boolean selected = bounds.b(point);
				
            	if (selected) {
					// Records whether the tip belongs to a point (true) or a line (false).
					chart.setTipInPointOrLine(true);
				}
				
				if (!selected) {
	                if (j > 0) {
	                    int pointIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
	                            327680, (seriesIndexes[i] << 16) + (j % len), 74);
	                    // The segment's frame is the ending point's override, or the series frame.
	                    pointIndex = pointIndex == -1 ? frameType : pointIndex;
	                    int pointLineType = AttrHelper.getIntAttrDSecond(chart.isheet,
                                268435487, pointIndex, -155);
						// Segments are hit tested only for line types 0 or 2, or when no frame
						// resolves.
						if (pointIndex == -1 || pointLineType == 0 || pointLineType == 2) {
		                    if (valid[i][j % len]) {
		                        if (valid[i][(j - 1) % len] == false && displayEmpty == 2) {
		                            for (int k = j - 1; k >= 0; k--) {
		                                if (valid[i][k % len]) {
		                                	selected = ChartUtils.getLineShape(cx, cy, (int) (xPixels[i][k % len] * sx),
													(int) (yPixels[i][k % len] * sy)).contains(point);
		                                	if (selected) break;
		                                }
		                            }
		                        } else if (valid[i][(j - 1) % len]) {
									selected = ChartUtils.getLineShape(cx, cy, 
											(int) (xPixels[i][(j - 1) % len] * sx),
											(int) (yPixels[i][(j - 1) % len] * sy)).contains(point);
		                        }
		                    }
		                    if (selected){
								chart.setTipInPointOrLine(false);
		                    }
						}
	                }								
				}
	
				if (selected) {
					// For types other than 0 and 2, a point code is returned. Type 2, or type 0 on
					// a series not yet selected, returns the series code ((series + 1) << 16).
					// Type 0 on the selected series returns the point code; series 1 at j == len
					// gives (2 << 16) + 1 = 131073.
					return (type != 0 && type != 2) ?
							((seriesIndexes[i] + 1) << 16) + (j % len) + 1 :
								(mainSeries != seriesIndexes[i] || type != 0 ? (seriesIndexes[i] + 1) << 16 : ((seriesIndexes[i] + 1) << 16) + (j % len) + 1);
				}
			}
		}
		// 0 means nothing was hit; valid codes are at least 1 << 16.
		return 0;		
	}
	
	/**
	 * Builds the text and rectangle of every data label into showFlags and labelRects. It is
	 * called from initSeries and uses xPixels, yPixels and categoryAxis from there.
	 */
	protected void prepareLabels() {
		this.customFormat = false; // the legend-key flag measureLabel sets (the local customFormat below is the category-string test)
		int seriesNum = seriesIndexes.length;
		int pointNum = chart.getMaxPointNum();
		int displayIndex = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 31);
		boolean isSplitted = hasSpecialObject();
		// When allocArrays returns false, no labels are prepared and the rest of the method is
		// skipped.
		if (!allocArrays(seriesNum, pointNum, displayIndex, isSplitted)) {
			return;
		}
		String nameFormat = displayIndex == -1 ? null : AttrHelper.getTextAttrF(chart.isheet, 268435491, displayIndex, 125);
		int displayEmpty = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		int dataLabelFontIndex = chart.getShareTextAttIndex(true, 1f, true, 17);
		CompositeFont shareFont = ChartUtils.getFont(dataLabelFontIndex, chart.isheet);
		CharStyle shareCharStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(dataLabelFontIndex, chart.isheet.getOwner().getAttrLib(), ChartCommage.fontAttr));
		// The label set follows isHorizontal: the primary category labels or the secondary ones,
		// each taking only its first row.
		boolean isPrimary = isHorizontal();
		boolean customFormat;
		String[] label = null, formatLabel = null;
		if (isPrimary) {
			customFormat = chart.isCategoryString();
			label = chart.getCategoryLabels() == null ? null : chart.getCategoryLabels()[0];
			formatLabel = chart.getFormatCategoryLabels() == null ? null	: chart.getFormatCategoryLabels()[0];
		} else {
			customFormat = chart.isCategoryString2();
			label = chart.getCategoryLabels2() == null? null : chart.getCategoryLabels2()[0];
			formatLabel = chart.getFormatCategoryLabels2() == null? null : chart.getFormatCategoryLabels2()[0];
		}
		// Chart-level value flags, merged later with the series and point flags by mergeFlags.
		int valueAttr = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 31, -134);
		
		// Label values are divided by the axis scale unit; with unit 1000, 2500 is shown as 2.5.
		double scaleUnit = categoryAxis.getScaleUnit();
		for (int i = 0; i < seriesNum; i++) {
			int caIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 31);
			String[] ySValues = chart.getFormatYValues(seriesIndexes[i]);
			double[] yValues = chart.getYValues(seriesIndexes[i]);
			String seriesName = chart.getNameValue(seriesIndexes[i], 0, false, true);
			String seriesNameFormat = caIndex == -1? null : AttrHelper.getTextAttrF(chart.isheet, 268435491, caIndex, 125);
			// A series without its own name format inherits the chart-wide one.
			if (seriesNameFormat == null) seriesNameFormat = nameFormat;
			int len = yValues.length;
			int indexOfLabel = getFontIndex(seriesIndexes[i], true);
			CompositeFont font;
			CharStyle cs;
			// The shared font and style are reused when the series' label font matches the shared
			// data-label font, avoiding a rebuild.
			if (indexOfLabel == dataLabelFontIndex) {
				font = shareFont;
				cs = shareCharStyle;
			} else {
				font = ChartUtils.getFont(indexOfLabel, chart.isheet);
				cs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(indexOfLabel, chart.isheet.getOwner().getAttrLib(), ChartCommage.fontAttr));
			}
	
			int pointAttr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 25);
			int showVA = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], -175);
			boolean categorySerial = showVA == 1;
			int serialValueAttr = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 31, -134);
			TextStyle style = null;
			int seriesFrameType = 0;
			String seriesFrameText = null;
			// Series frame text comes from the cell style when category display is on or no series
			// attribute exists. getCell may return null, which leaves frame type 0 and null text.
			if (categorySerial || pointAttr == -1) {
				style = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, true, isPrimary, seriesIndexes[i], true);
				//可以null
				if (style != null) {
					seriesFrameType = style.frameType;
					seriesFrameText = style.frameText;
				}
			} else {
				seriesFrameType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, pointAttr, -260);
				seriesFrameText = AttrHelper.getTextAttrF(chart.isheet, 268435485, pointAttr, 124);
			}
			
			for (int j = 0; j < len; j++) {
				// Unlike drawing, subtype 2 does not label missing values; only empty-cell setting
				// 1 does.
				if (displayEmpty != 1 && (Double.isNaN(yValues[j]) || Double.isInfinite(yValues[j]))) {
					continue;
				}
				int key = (seriesIndexes[i] << 16) + j;
				int index = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, key, 31);
				// The label attribute index resolves point first, then series (caIndex), then
				// chart (displayIndex).
				index = (index == -1) ? ((caIndex == -1) ? displayIndex : caIndex) : index;
				
				int valAttr, pointFrameType;
				String pointFrameText;
				boolean pointCategorySerial;

				// Per-point frame and value attributes are read only when the chart has per-point
				// objects. Otherwise the series values apply to every point.
				if (isSplitted) {
					int pIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, key, 25);
                    pIndex = (pIndex == -1) ? pointAttr : pIndex;
					if (pIndex == pointAttr) {
						pointFrameText = seriesFrameText;
						pointFrameType = seriesFrameType;
					} else {
						pointFrameType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, pIndex, -260);
						pointFrameText = AttrHelper.getTextAttrF(chart.isheet, 268435485, pIndex, 124);
					}
					if (index == caIndex) valAttr = serialValueAttr;
					else valAttr = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, key, 31, -134);
					pointCategorySerial = isShownAt(key, categorySerial);
				} else {
					valAttr = serialValueAttr;
					pointCategorySerial = categorySerial;
					pointFrameText = seriesFrameText;
					pointFrameType = seriesFrameType;
				}
				valAttr = mergeFlags(valueAttr, serialValueAttr, valAttr);
				String valueFormat = "";
				// Raw category text passes through formatString with the frame settings, unless
				// categories are strings or category display is on. In that case the preformatted
				// label is used, and indices past either array leave an empty string.
				if (!customFormat && !pointCategorySerial) {
					if (label != null && j < label.length) {
						valueFormat = formatString(label[j], pointFrameType, pointFrameText);
					}
				} else if (formatLabel != null && j < formatLabel.length) {
					valueFormat = formatLabel[j];
				}
				
				StringBuffer labelText = measureLabel(key, index, seriesName,
								ySValues == null? null : ySValues[j],
								valueFormat, seriesNameFormat,
								(Double.isNaN(yValues[j]) || Double.isInfinite(yValues[j])) ? 0: yValues[j] / scaleUnit,
								0, false, pointFrameType, pointFrameText, valAttr, pointCategorySerial, customFormat);

				// measureLabel sets this.customFormat for the current label, so it is copied per
				// point before the next call overwrites it.
				showFlags[i][j] = this.customFormat;
				// The angle 2π / len * j matches the slot layoutLabel expects. The series position
				// i and point j go to the last two parameters.
				labelRects[i][j] = layoutLabel(xPixels[i][j], yPixels[i][j], labelText, this.customFormat, key, 2d * Math.PI / len * j, indexOfLabel, font, cs, getAttrIndex(seriesIndexes[i], key), i, j);
		
			}
		}	
	}
}
