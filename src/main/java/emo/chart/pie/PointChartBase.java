/*
 * Turns chart values into pixel positions for the series of a point, line or area style chart,
 * then places data labels and optional per-point bands. computeData drives the flow. It reads the
 * two axes and their limits, then fills one HitMap per series with path entries and visibility
 * flags. For chart type 5 it also fills pointRects and each series' layer. Where sheet attributes
 * enable them it calls buildMinPoints and buildMaxPoints, and last it calls buildLabels.
 * buildLabels, placeLabel and placeLabelAtIndex read the series state computed earlier, so they
 * need computeData to have run first; clearData and the emptySeries branch drop that state.
 */
package emo.chart.pie;

import emo.chart.attr.ChartDataUtil;
import emo.chart.control.ChartCommage;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.CompositeFont;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;

public abstract class PointChartBase extends RowSearch {
	/**
	 * Set in computeData from the value axis limits (yLimits from the category axis) and passed to
	 * isInRange as the x limits; clearData sets both to null.
	 */
	protected Range2 xLimits;
	protected Range2 yLimits;
	/**
	 * Last flag given to computeData; buildLabels reads it to decide whether type 5 labels are
	 * measured against the series below or against the axis.
	 */
	protected boolean stacked;
	/**
	 * One entry per point index from buildMinPoints, null where the span is empty or hidden;
	 * computeData resets it to null before rebuilding.
	 */
	protected com.android.a.a.ae[] minPoints;
	/**
	 * Filled by buildMaxPoints only when there are at least two series; otherwise it stays null
	 * after computeData.
	 */
	protected com.android.a.a.ae[] maxPoints;
	/**
	 * One HitMap per entry of seriesIndexes, in the same order; null after clearData or when
	 * computeData meets emptySeries.
	 */
	protected HitMap[] series;
	/**
	 * Allocated as [seriesCount][maxPointNum] only when the chart type is 5.
	 */
	protected com.android.a.a.ae[][] pointRects;

	/**
	 * Places a type 5 label. It returns null when measureLabelInto gives no size. When no offset
	 * is set but a stored label position exists, that position is read as fractions of the chart
	 * area and clamped. Otherwise the label is centred on labelX and its vertical middle is put
	 * halfway between axisPixel and currentAxis. Example: axisPixel 100, currentAxis 300, wh41 20
	 * gives 100 + 100 - 10 = 190, so the middle lands at 200. With an offset set, wl and offsetY
	 * stay 0 and the top-left corner sits at that midpoint.
	 */
	private com.android.a.a.ae placeLabel(int labelX, int axisPixel, int currentAxis, StringBuffer labelText, boolean useFmt, int num, int showType, int fontD, CompositeFont font, CharStyle charStyle, int labelAttr, int seriesID, int symbolID)
	{
		int[] wh = measureLabelInto(labelText, useFmt, num, fontD, font, charStyle, labelAttr, seriesID, symbolID);
		if (wh == null)
			return null;
		int wl = 0;
		int wh42 = wh[0];
		int wh41 = wh[1];
		if ((getOffsetX(num) == -1.0F) && (getLabelX(num) != -1.0F)) {
			int iPixelX = (int)(getLabelX(num) * this.chart.getChartArea().getWidth());

			int iPixelY = (int)(getLabelY(num) * this.chart.getChartArea().getHeight());
			if (this.offsetFlags != null)
				this.offsetFlags[0][(0xFFFF & num)] = true;
			com.android.a.a.ae rect = new com.android.a.a.ae(iPixelX, iPixelY, wh42, wh41);

			clampRect(rect);
			return rect;
		}
		int offsetY;
		if (getOffsetX(num) != -1.0F) {
			offsetY = 0;
		} else {
			offsetY = wh41;
			wl = wh42;
		}

		// centred between the point and the axis (or the series below)
		return createLabelRect(num, labelX - wl / 2, (currentAxis - axisPixel) / 2 + axisPixel - offsetY / 2, wh42, wh41);
	}

	/**
	 * For each point index, spans the smallest to the largest path.c value over all flagged
	 * series, always including the category axis origin pixel, so the span reaches the axis.
	 * Example: values 120 and 80 with axisPos 200 give min 80, max 200, size 120. An entry stays
	 * null when no series is flagged at that index, when min equals max, or when the hidden
	 * attribute is 1. The width attribute is raised to at least 1, and bit 8 of styleFlags is set.
	 */
	private void buildMinPoints() {
		int maxPointNum = this.chart.getMaxPointNum();

		int seriesCount = this.seriesIndexes.length;
		int[] maxValues = new int[maxPointNum];
		int[] minValues = new int[maxPointNum];

		int axisPos = this.categoryAxis.toPixel(this.categoryAxis.getOrigin());

		int startIndex = -1;
		for (int j = 0; j < maxPointNum; j++) {
			// These sentinels survive only when no series is flagged at j, which the later null
			// check relies on.
			int maxX = -2147483647;
			int minX = 2147483647;
			for (int i = 0; i < seriesCount; i++) {
				if ((j < this.series[i].count) && (this.series[i].getFlag(j))) {
					// The first series that has all maxPointNum points supplies path.b for every
					// index; it falls back to series 0.
					if ((startIndex == -1) && (this.series[i].count == maxPointNum))
						startIndex = i;
					int value = this.series[i].path.c[j];
					maxX = Math.max(maxX, Math.max(value, axisPos));
					minX = Math.min(minX, Math.min(value, axisPos));
				}
			}
			maxValues[j] = maxX;
			minValues[j] = minX;
		}

		this.minPoints = new com.android.a.a.ae[maxPointNum];
		if (startIndex == -1)
			startIndex = 0;
		// The attribute index read here selects the width and hidden settings read next.
		int flag = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, 186);

		int width = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, flag, -153);

		int hasHidden = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, flag, -155);

		if (width < 1)
			width = 1;
		for (int i = 0; i < maxPointNum; i++) {
			if ((minValues[i] != 2147483647) && (maxValues[i] != -2147483647) && (minValues[i] != maxValues[i]) && (hasHidden != 1))
			{
				this.minPoints[i] = new com.android.a.a.ae(this.series[startIndex].path.b[i], minValues[i], width, maxValues[i] - minValues[i]);
			}
			else this.minPoints[i] = null;
		}
		this.styleFlags |= 8;
	}

	/**
	 * Like buildMinPoints, but the span covers only the series values and not the axis, so it
	 * needs at least two series. Example: values 120, 80 and 150 give min 80, max 150, size 70; a
	 * single flagged series gives min equal to max and a null entry. It sets bit 4 of styleFlags.
	 */
	private void buildMaxPoints() {
		if (this.series.length < 2) {
			return;
		}
		int maxPointNum = this.chart.getMaxPointNum();

		int seriesCount = this.seriesIndexes.length;
		int[] maxValues = new int[maxPointNum];
		int[] minValues = new int[maxPointNum];

		int startIndex = -1;
		for (int j = 0; j < maxPointNum; j++) {
			int maxX = -2147483647;
			int minX = 2147483647;
			for (int i = 0; i < seriesCount; i++) {
				if ((j < this.series[i].count) && (this.series[i].getFlag(j))) {
					if ((startIndex == -1) && (this.series[i].count == maxPointNum))
						startIndex = i;
					int value = this.series[i].path.c[j];
					if (maxX < value) {
						maxX = value;
					}
					if (minX > value) {
						minX = value;
					}
				}
			}
			maxValues[j] = maxX;
			minValues[j] = minX;
		}

		this.maxPoints = new com.android.a.a.ae[maxPointNum];
		if (startIndex == -1)
			startIndex = 0;
		int flag = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, 77);

		int width = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, flag, -153);

		int hasHidden = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, flag, -155);

		if (width < 1)
			width = 1;
		for (int i = 0; i < maxPointNum; i++) {
			if ((minValues[i] != 2147483647) && (maxValues[i] != -2147483647) && (minValues[i] != maxValues[i]) && (hasHidden != 1))
			{
				this.maxPoints[i] = new com.android.a.a.ae(this.series[startIndex].path.b[i], minValues[i], width, maxValues[i] - minValues[i]);
			}
			else this.maxPoints[i] = null;
		}
		this.styleFlags |= 4;
	}

	/**
	 * Places a label for chart types other than 5. The stored-position and null cases match
	 * placeLabel. With an offset set, the label starts showType + 3 right of x. Otherwise the
	 * position attribute decides: 3 centres on the point; 4 puts it above; 5 puts it below; 6 puts
	 * it left; 7, or any other type outside chart type 8, puts it right; other types in chart type
	 * 8 centre it horizontally. Example: x 100, wh42 40, showType 0, type 6 gives offsetX 57, so
	 * the box ends 3 before the point. buildLabels passes 0 for showType.
	 */
	protected com.android.a.a.ae placeLabelAtIndex(int x, int y, StringBuffer labelText, boolean useFmt, int num, int showType, int fontD, CompositeFont font, CharStyle charStyle, int labelAttr, int seriesID, int symbolID)
	{
		int[] wh = measureLabelInto(labelText, useFmt, num, fontD, font, charStyle, labelAttr, seriesID, symbolID);
		if (wh == null)
			return null;
		int wh42 = wh[0];
		int wh41 = wh[1];
		if ((getOffsetX(num) == -1.0F) && (getLabelX(num) != -1.0F)) {
			int iPixelX = (int)(getLabelX(num) * this.chart.getChartArea().getWidth());

			int iPixelY = (int)(getLabelY(num) * this.chart.getChartArea().getHeight());
			if (this.offsetFlags != null)
				this.offsetFlags[0][(0xFFFF & num)] = true;
			com.android.a.a.ae rect = new com.android.a.a.ae(iPixelX, iPixelY, wh42, wh41);

			clampRect(rect);
			return rect;
		}
		int offsetX;
		if (getOffsetX(num) != -1.0F) {
			offsetX = showType + 3 + x;
		} else {
			int type = getAttrValue(this.seriesIndexes[seriesID], num);
			if (type != 3) {
				if (type == 4) {
					offsetX = x - wh42 / 2;
					y -= wh41 + showType + 3;
				} else if (type == 5) {
					offsetX = x - wh42 / 2;
					y = showType + 3 + y;
				} else {
					if (type == 6) {
						offsetX = x - (wh42 + showType + 3);
					} else if ((type == 7) || (getChartType2() != 8)) {
						offsetX = showType + 3 + x;
					} else {
						offsetX = x - wh42 / 2;
					}
					y -= wh41 / 2;
				}
			} else {
				offsetX = x - wh42 / 2;
				y -= wh41 / 2;
			}
		}

		return createLabelRect(num, offsetX, y, wh42, wh41);
	}

	/**
	 * Recomputes positions and always rebuilds labels.
	 */
	public void updateData(boolean stacked)
	{
		computeData(stacked, true);
	}

	/**
	 * Rebuilds all series positions. For each series it picks x values, then for each point it
	 * decides whether the point is flagged and maps it to a pixel with getPixelRect. For type 5 it
	 * also builds pointRects and the layer outline, stacking on earlier series when stacked is
	 * true. It ends with the optional bands and the labels.
	 */
	public void computeData(boolean stacked, boolean buildlabel)
	{
		this.stacked = stacked;

		// Releases per-point state and returns early, leaving axes, limits, minPoints and
		// maxPoints as they were.
		if (this.emptySeries) {
			if (this.pointRects != null) {
				for (int i = 0; i < this.pointRects.length; i++) {
					for (int j = 0; j < this.pointRects[i].length; j++) {
						this.pointRects[i][j] = null;
					}
				}
				this.pointRects = null;
			}
			if (this.series != null) {
				for (int i = 0; i < this.series.length; i++) {
					this.series[i].clear();
					this.series[i] = null;
				}
				this.series = null;
			}
			return;
		}

		int seriesCount = this.seriesIndexes.length;

		int maxPointNum = this.chart.getMaxPointNum();

		this.valueAxis = getAxis(false);
		this.categoryAxis = getAxis(true);
		// Whether the value axis is vertical is passed to every getPixelRect call.
		this.enabled = this.valueAxis.isVertical();
		this.xLimits = this.valueAxis.getLimits();
		this.yLimits = this.categoryAxis.getLimits();

		this.series = new HitMap[seriesCount];
		this.minPoints = null;
		this.maxPoints = null;

		int sheetShowMode = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);
		if (this.getChartType2() == 5) {
			this.pointRects = new com.android.a.a.ae[seriesCount][maxPointNum];
		}
		boolean independentXChart = AttrHelper.countLevels(this.chart.isheet, this.chart.chartIndex) > 1;
		// Types 4 and 8 take x values per series; the other types share one array from
		// getAxisValues.
		boolean xValuesChart = (getChartType2() == 4) || (getChartType2() == 8);

		double[] xValues = xValuesChart ? null : getAxisValues();

		int annotationMethod = this.valueAxis.getAnnotationMethod();

		int realCount = maxPointNum;
		// With annotation method 2, a series counts no more points than there are axis values.
		// Example: 12 y values and 10 axis values give a count of 10.
		if ((annotationMethod == 2) && (!xValuesChart) && (xValues != null) && (realCount > xValues.length)) {
			realCount = xValues.length;
		}
		int stackCount = 0;
		for (int i = 0; i < seriesCount; i++) {
			this.series[i] = new HitMap();
			this.series[i].flags = new boolean[maxPointNum];
			if (independentXChart) {
				if (xValuesChart)
					xValues = ChartDataUtil.getNumbers(this.chart.isheet, this.chart.chartIndex, this.seriesIndexes[i], maxPointNum);
			} else if (xValuesChart) {
				xValues = this.chart.getXValues(this.seriesIndexes[i]);
			}

			double[] yValues = getSeriesValues(i);

			if ((annotationMethod == 2) && (yValues.length > realCount)) {
				this.series[i].count = realCount;
			} else {
				this.series[i].count = yValues.length;
			}
			if (this.getChartType2() == 5)
				this.series[i].layer = new com.android.a.a.d.i();
			int seriesSize = yValues.length;
			int loop = seriesSize;
			// Type 5 with a nonzero subtype loops to maxPointNum, so shorter series are padded
			// with points at the category axis origin.
			if ((this.getChartType2() == 5) && (getChartSubType2() != 0)) {
				loop = maxPointNum;
			}

			for (int j = 0; j < loop; j++) {
				double x;
				// Past the end of the x values, x-value charts get NaN and the other types use the
				// point index.
				if (j >= xValues.length) {
					x = xValuesChart ? Double.NaN : j;
				} else
					x = xValues[j];
				if (j >= seriesSize) {
					com.android.a.a.ac p = getPixelRect(this.valueAxis, this.categoryAxis, x, this.categoryAxis.getOrigin(), this.enabled, this.visible);
					this.series[i].path.a(p.x, p.y);
				} else {
					double y = yValues[j];
					double originValue = 0.0D;
					// Show mode 1 plots NaN or infinite values at zero instead of skipping them.
					if (sheetShowMode == 1) {
						if ((Double.isNaN(x)) || (Double.isInfinite(x)))
							x = 0.0D;
						if ((Double.isNaN(y)) || (Double.isInfinite(y)))
							y = 0.0D;
					}
					boolean position;
					// Independent x-value charts need a finite y, and with annotation method 1
					// also a finite x. A missing x becomes j + 1, and method 0 then subtracts 1.
					// Example: j 2 with NaN x gives 3, then 2.
					if ((independentXChart) && (xValuesChart)) {
						if ((!Double.isNaN(y)) && (!Double.isInfinite(y))
								&& ((annotationMethod != 1) || ((!Double.isNaN(x)) && (!Double.isInfinite(x))))) {
							if ((Double.isNaN(x)) || (Double.isInfinite(x))) {
								x = j + 1;
							}
							if (annotationMethod == 0) {
								x -= 1.0D;
							}
							position = isInRange(x, y, this.xLimits, this.yLimits);
						} else {
							position = false;
						}
					} else if ((sheetShowMode == 1) || ((!Double.isNaN(x)) && (!Double.isNaN(y)) && (!Double.isInfinite(x)) && (!Double.isInfinite(y)))) {
						position = isInRange(x, y, this.xLimits, this.yLimits);
					} else {
						position = false;
					}

					// For finite values (or any value when sheetShowMode is 1), annotation methods
					// other than 2 and chart types other than 8 flag the point whatever
					// isInRange returned.
					if ((!position) && (annotationMethod != 2) && (this.getChartType2() != 8) && ((sheetShowMode == 1) || ((!Double.isNaN(x)) && (!Double.isNaN(y)) && (!Double.isInfinite(x)) && (!Double.isInfinite(y)))))
					{
						position = true;
					}

					this.series[i].setFlag(j, position);
					// An unflagged point is plotted at 0 when not stacked. When stacked it uses
					// the previous series' value at j if there is one, else 0; the first series
					// uses its own y.
					if (!position) {
						if (stacked) {
							if (i > 0) {
								if (j < getSeriesValues(i - 1).length)
									originValue = getSeriesValues(i - 1)[j];
							}
							else originValue = y;
						}
					} else
						originValue = y;

					com.android.a.a.ac p = getPixelRect(this.valueAxis, this.categoryAxis, x, originValue, this.enabled, this.visible);

					this.series[i].path.a(p.x, p.y);

					// Points whose pixel coordinates reach 500000 in magnitude are unflagged, but
					// their path entry stays, so indices remain aligned.
					if ((position) && ((Math.abs(p.x) >= 500000) || (Math.abs(p.y) >= 500000)))
					{
						this.series[i].setFlag(j, false);
					}

					// The entry depends on whether j is the first point, the last counted point
					// (count - 1), or an inner one.
					if (getChartType2() == 5) {
						if (j == 0) {
							this.pointRects[i][j] = new com.android.a.a.ae(p.x, p.y, 4, 4);
						} else if (j == this.series[i].count - 1) {
							this.pointRects[i][j] = new com.android.a.a.ae(p.x - 4, p.y, 4, 4);
						} else {
							this.pointRects[i][j] = new com.android.a.a.ae(p.x - 4, p.y, 8, 4);
						}

						int isOutsideX = p.x;
						int isOutsideY = p.y;
						com.android.a.a.ac tempP;

						// the filled area starts on the axis, or on the series below when stacked
						if (j == 0) {
							// stackCount counts type 5 series already done, so the first series
							// starts at the axis origin even when stacked. Later ones start at
							// path.c of the nearest earlier series with a positive count, stopping
							// at series 0.
							if ((stackCount != 0) && (stacked)) {
								if (stackCount > 0) {
									tempP = getPixelRect(this.valueAxis, this.categoryAxis, x, originValue, this.enabled, this.visible);
									int k;
									for (k = i - 1; (k > 0) && (this.series[k].count <= 0); k--) {
									}
									if (k >= 0)
										tempP.y = this.series[k].path.c[j];
								} else {
									tempP = null;
								}
							}
							else {
								tempP = getPixelRect(this.valueAxis, this.categoryAxis, x, this.categoryAxis.getOrigin(), this.enabled, this.visible);
							}

							this.series[i].layer.a(tempP.x, tempP.y);
						} else {
							tempP = null;
						}

						this.series[i].layer.b(isOutsideX, isOutsideY);

						// At the last counted point the outline goes back down to the axis origin
						// or, when stacked, to this series' own path.c value.
						if (j == this.series[i].count - 1) {
							if ((stackCount != 0) && (stacked)) {
								if (stackCount > 0) {
									tempP = getPixelRect(this.valueAxis, this.categoryAxis, x, originValue, this.enabled, this.visible);
									tempP.y = this.series[i].path.c[j];
								}
							}
							else {
								tempP = getPixelRect(this.valueAxis, this.categoryAxis, x, this.categoryAxis.getOrigin(), this.enabled, this.visible);
							}

							this.series[i].layer.b(tempP.x, tempP.y);
						}
					}
				}
			}

			if (this.getChartType2() == 5) {
				// close the area along the series below, walking back from the last point
				if ((stacked) && (stackCount > 0)) {
					// For each index, uses the nearest earlier series whose count exceeds j,
					// stopping at series 0.
					for (int j = maxPointNum - 1; j >= 0; j--) {
						int k;
						for (k = i - 1; (k > 0) && (this.series[k].count <= j); k--) {
						}
						if (k >= 0) {
							this.series[i].layer.b(this.series[k].path.b[j], this.series[k].path.c[j]);
						}
					}
				}
				else {
					this.series[i].layer.b();
				}
				stackCount++;
			}
		}

		// Bands from the lowest value to the axis apply to types 2 and 5; bands between series
		// values apply only to type 2. Each needs its axis attribute to equal 1.
		if (((this.getChartType2() == 2) || (this.getChartType2() == 5)) && (AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -122) == 1))
		{
			buildMinPoints();
		}
		if ((this.getChartType2() == 2) && (AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -121) == 1))
		{
			buildMaxPoints();
		}
		// Type 8 never gets labels here, and buildlabel false skips them for any type.
		if ((getChartType2() != 8) && (buildlabel))
			buildLabels();
	}

	/**
	 * i is a position in seriesIndexes, not the sheet's series index.
	 */
	protected double[] getSeriesValues(int i)
	{
		return this.chart.getYValues(this.seriesIndexes[i]);
	}

	/**
	 * Returns the path.b and path.c entries of point idx for series seriesIdx.
	 */
	@Override
	protected int[] getPointIndices(int seriesIdx, int idx)
	{
		int[] xys = { this.series[seriesIdx].path.b[idx], this.series[seriesIdx].path.c[idx] };
		return xys;
	}

	/**
	 * Local per-point data is dropped before the superclass release.
	 */
	@Override
	public void release() {
		clearData();
		super.release();
	}

	public void refreshBase() {
		super.initSeries();
	}

	/**
	 * Builds labelRects for every point whose y is finite (or any y under show mode 1) and whose
	 * plot position lies inside the plot bounds. For each series it resolves the number format,
	 * font, text settings and position, and optionally per-point overrides. It then builds the
	 * text with measureLabel and places it. It returns early when allocArrays fails.
	 */
	protected void buildLabels() {
		this.customFormat = false;
		int count = this.seriesIndexes.length;
		int maxPointNum = this.chart.getMaxPointNum();
		int seriesColor = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
		boolean seriesHasLabel = hasSpecialObject();

		if (!allocArrays(count, maxPointNum, seriesColor, seriesHasLabel))
			return;
		String defaultLabelFormat;
		// -1 means no label attribute, so there is no default format.
		if (seriesColor == -1)
			defaultLabelFormat = null;
		else {
			defaultLabelFormat = AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesColor, 125);
		}
		int sheetShowMode = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);

		int attrIndex = this.chart.getShareTextAttIndex(true, 1.0F, true, 17);

		CompositeFont font = ChartUtils.getFont(attrIndex, this.chart.isheet);
		// Shared font and style; a series gets its own only when its font attribute differs.
		CharStyle charStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(attrIndex, this.chart.isheet.getParent().getAttributeTable(), ChartCommage.fontAttr));

		// Type 5 labels are always measured against the axis or lower series, whether or not
		// stacked is set.
		boolean isStackedType = getChartType2() == 5;
		int axisPos = this.categoryAxis.toPixel(this.categoryAxis.getOrigin());

		boolean horizontal = isHorizontal();
		String[] strCategoryLabels;
		boolean xString;

		String[] fmtCategoryLabels = null;
		if (horizontal) {
			xString = this.chart.isCategoryString();
			strCategoryLabels = this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0];
			if (this.chart.getFormatCategoryLabels() != null)
				fmtCategoryLabels = this.chart.getFormatCategoryLabels()[0];
		} else {
			xString = this.chart.isCategoryString2();
			strCategoryLabels = this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0];
			if (this.chart.getFormatCategoryLabels2() != null) {
				fmtCategoryLabels = this.chart.getFormatCategoryLabels2()[0];
			}
		}

		// Type 4 takes category text from each series' own x values.
		boolean isOutFlags = getChartType2() == 4;

		int defaultPos = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);

		// Labels are made only for points within these bounds from getPlotRect, edges included.
		com.android.a.a.ae rect = this.chart.getChartArea().getPlotRect();
		int isOutsideX = rect.a;
		int isOutsideY = rect.b;
		int isOutsideX2 = rect.a + rect.c;
		int isOutsideY2 = rect.b + rect.d;

		// Values are divided by the scale unit. Example: unit 1000 and value 2500 give 2.5. x
		// values are scaled only for type 4.
		double unitY = this.categoryAxis.getScaleUnit();
		double unitX;
		if (getChartType2() == 4) {
			unitX = this.valueAxis.getScaleUnit();
		} else {
			unitX = 1.0D;
		}
		String[] formatXValues = null;
		double[] xValues = null;
		for (int i = 0; i < count; i++) {
			int seriesIndex = this.seriesIndexes[i];
			int seriesAttrIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, 31);

			String[] formatYValues = this.chart.getFormatYValues(seriesIndex);

			double[] yValues = this.chart.getYValues(seriesIndex);

			String seriesName = this.chart.getNameValue(seriesIndex, 0, false, true);

			String seriesFormat = seriesAttrIndex == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesAttrIndex, 125);
			if (seriesFormat == null)
				seriesFormat = defaultLabelFormat;
			int n = yValues.length;

			int seriesFontAttr = getFontIndex(seriesIndex, true);
			CompositeFont fontD;
			CharStyle charStyleE;
			if (seriesFontAttr == attrIndex) {
				fontD = font;
				charStyleE = charStyle;
			} else {
				fontD = ChartUtils.getFont(seriesFontAttr, this.chart.isheet);
				charStyleE = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(seriesFontAttr, this.chart.isheet.getParent().getAttributeTable(), ChartCommage.fontAttr));
			}

			int seriesLabelPos = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, 25);

			boolean seriesHideLabel = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, -175) == 1;

			int seriesPos = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, 31, -134);

			if (isOutFlags) {
				xValues = this.chart.getXValues(seriesIndex);
				formatXValues = this.chart.getFormatXValues(seriesIndex);
				xString = this.chart.isXValuesString(seriesIndex);
			}

			int isLeftAxis;
			String defaultText;
			// Text settings come from the series label attribute when one is set and not hidden;
			// otherwise from the cell's TextStyle, or 0 and null when that is missing.
			if ((!seriesHideLabel) && (seriesLabelPos != -1)) {
				isLeftAxis = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, seriesLabelPos, -260);

				defaultText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, seriesLabelPos, 124);
			} else {
				TextStyle obj = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, horizontal, seriesIndex, true);
				if (obj != null) {
					isLeftAxis = obj.frameType;
					defaultText = obj.frameText;
				} else {
					isLeftAxis = 0;
					defaultText = null;
				}
			}

			for (int j = 0; j < n; j++) {
				if ((yValues != null) && (j < yValues.length)
						&& ((sheetShowMode == 1) || ((!Double.isNaN(yValues[j])) && (!Double.isInfinite(yValues[j]))))) {
					int pointX = this.series[i].path.b[j];
					int pointY = this.series[i].path.c[j];
					// The inside-bounds test uses the midpoint between the point and the axis or
					// lower series. Example: pointY 100 with axis 300 tests 200.
					if (isStackedType) {
						int currentAxisPos;
						if ((i > 0) && (this.stacked)) {
							int k;
							for (k = i - 1; (k > 0) && (this.series[k].count <= 0); k--) {
							}
							if (k >= 0) {
								currentAxisPos = this.series[k].path.c[j];
							} else
								currentAxisPos = axisPos;
						} else {
							currentAxisPos = axisPos;
						}
						pointY += (currentAxisPos - pointY) / 2;
					}

					if ((pointX >= isOutsideX) && (pointX <= isOutsideX2) && (pointY >= isOutsideY) && (pointY <= isOutsideY2)) {
						// series index in the high word, point index in the low word
						int idx = (seriesIndex << 16) + j;

						int labelAttrIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, idx, 31);

						// Falls back to the series attribute, then to the chart-wide one.
						if (labelAttrIndex == -1)
							labelAttrIndex = seriesAttrIndex == -1 ? seriesColor : seriesAttrIndex;
						int m;
						int labelPosition;
						boolean labelFrameFmt;
						String textFormatLabel;
						// With special objects, each point may override the text format and
						// position; otherwise every point uses the series values.
						if (seriesHasLabel) {
							int textFormatIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, idx, 25);

							if (textFormatIndex == -1)
								textFormatIndex = seriesLabelPos;
							if (textFormatIndex == seriesLabelPos) {
								m = isLeftAxis;
								textFormatLabel = defaultText;
							} else {
								m = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, textFormatIndex, -260);

								textFormatLabel = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, textFormatIndex, 124);
							}

							if (labelAttrIndex == seriesAttrIndex)
								labelPosition = seriesPos;
							else {
								labelPosition = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, idx, 31, -134);
							}

							labelFrameFmt = isShownAt(idx, seriesHideLabel);
						} else {
							labelFrameFmt = seriesHideLabel;
							m = isLeftAxis;
							textFormatLabel = defaultText;

							labelPosition = seriesPos;
						}
						int labelFrameType = mergeFlags(defaultPos, seriesPos, labelPosition);
						String categoryLabel = "";
						// Numeric category text is formatted here; otherwise the preformatted text
						// is used, and an empty string when none exists.
						if (((!xString) && (!labelFrameFmt)) || ((isOutFlags) && (unitX != 1.0D)))
						{
							if (isOutFlags) {
								if (j < xValues.length)
									categoryLabel = formatValue(xValues[j] / unitX, m, textFormatLabel);
							} else if ((strCategoryLabels != null) && (j < strCategoryLabels.length)) {
								categoryLabel = formatString(strCategoryLabels[j], m, textFormatLabel);
							}
						}
						else if (isOutFlags) {
							if ((formatXValues != null) && (j < formatXValues.length)) {
								categoryLabel = formatXValues[j];
							} else if (j < xValues.length) {
								categoryLabel = formatValue(xValues[j], 0, null);
							}
						} else if ((fmtCategoryLabels != null) && (j < fmtCategoryLabels.length)) {
							categoryLabel = fmtCategoryLabels[j];
						}

						String valueText = formatYValues == null ? null : formatYValues[j];
						// Only reachable with NaN or infinite values under show mode 1, which
						// become 0.
						double rawvalue = (Double.isNaN(yValues[j])) || (Double.isInfinite(yValues[j])) ? 0.0D : yValues[j] / unitY;

						boolean forceY1Style = (labelFrameFmt) && (unitY == 1.0D);

						StringBuffer label = measureLabel(idx, labelAttrIndex, seriesName, valueText, categoryLabel, seriesFormat, rawvalue, 0.0D, false, m, textFormatLabel, labelFrameType, forceY1Style, xString);

						// Records customFormat as it stands after measureLabel, and the same value
						// is passed on to placement.
						this.showFlags[i][j] = this.customFormat;

						// Type 5 labels sit between the point and the axis or the series below;
						// other types use placeLabelAtIndex.
						if (isStackedType) {
							int currentAxisPos;
							if ((i > 0) && (this.stacked)) {
								int k;
								for (k = i - 1; (k > 0) && (this.series[k].count <= 0); k--) {
								}
								if (k >= 0)
									currentAxisPos = this.series[k].path.c[j];
								else
									currentAxisPos = axisPos;
							} else {
								currentAxisPos = axisPos;
							}
							this.labelRects[i][j] = placeLabel(this.series[i].path.b[j], this.series[i].path.c[j], currentAxisPos, label, this.customFormat, idx, 0, seriesFontAttr, fontD, charStyleE, getAttrIndex(this.seriesIndexes[i], idx), i, j);
						}
						else
						{
							this.labelRects[i][j] = placeLabelAtIndex(this.series[i].path.b[j], this.series[i].path.c[j], label, this.customFormat, idx, 0, seriesFontAttr, fontD, charStyleE, getAttrIndex(this.seriesIndexes[i], idx), i, j);
						}
					}
				}
			}
		}
	}

	/**
	 * Drops limits, pointRects and series, clearing each HitMap first; minPoints and maxPoints are
	 * left as they are.
	 */
	protected void clearData()
	{
		this.xLimits = null;
		this.yLimits = null;
		if (this.pointRects != null) {
			for (int i = 0; i < this.pointRects.length; i++) {
				for (int j = 0; j < this.pointRects[i].length; j++) {
					this.pointRects[i][j] = null;
				}
			}
			this.pointRects = null;
		}
		if (this.series != null) {
			for (int i = 0; i < this.series.length; i++) {
				this.series[i].clear();
				this.series[i] = null;
			}
			this.series = null;
		}
	}
}
