package emo.chart.control;
import com.android.a.a.ae;

import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.CellBounds;
import emo.chart.pie.DataLabelBase;
import emo.chart.pie.Range2;
import emo.chart.surface.ChartMetrics;
import emo.chart.surface.SeriesLayout;
import emo.commonkit.AttrHelper;

import java.util.ArrayList;
import java.util.List;

public class VChartArea extends ChartInteriorRegion implements Runnable {
	/**
	 * 图表属性类
	 */
	ChartMetrics attr;
	/**
	 * Passed to every Range2.addValues call and never reassigned in this class.
	 */
	private double holeValue = Double.MAX_VALUE;

	/**
	 * 主Y轴
	 */
	protected VAxis yaxis;

	/**
	 * 图表绘图区域
	 */
	private ae plotRect = new ae();

	/**
	 * 图表区域
	 */
	private ae chartAreaRect = new ae();

	/**
	 * 图表数据区域
	 */
	private ae tableArea_rect = new ae();

	/**
	 * 绘图区属性类
	 */
	private CellBounds plotArea = new CellBounds();

	private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();

	/**
	 * 3d图表模型类
	 */
	SeriesLayout view3dModel;
	private boolean pieFirst;
	/**
	 * 主(水平)X轴
	 */
	private VAxis xaxis;

	private ArrayList<DataLabelBase> chartDrawList;

	private ArrayList<VTrendLine> trendLineList;

	void calcLimits() {
		clearLimits();
		int sdCount = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
		// 全局图表类型
		int global_chartType = chart.getChartType();
		// 全局图表子类型
		int global_chartSubType = chart.getChartSubType();

		VAxis sxaxis = getXAxes(1);
		VAxis syaxis = getYAxes(1);
		VAxis szaxis = getZAxes(0);
		int sdData;
		int[] sdDatas;
		boolean sdAxis;
		// 系列图表类型
		int series_chartType;
		// 组子类型
		int series_chartSubType;
		for (int i = 0; i < sdCount; i++) {
			// 根据组号获取排序后序列
			sdDatas = ChartEditUtil.getSortedIndexes(chart.isheet, chart.chartIndex, i, false);
			if (sdDatas == null || sdDatas.length == 0)
				continue;
			sdAxis = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, sdDatas[0],
					-180) == 1;
			// 图表类型
			sdData = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, sdDatas[0],
					16243);
			// sdData packs the group's type in the high 16 bits and its subtype in the low 16
			// bits, so 0x00030002 gives type 3, subtype 2. A value of -1 means the chart-wide type
			// and subtype apply.
			series_chartType = sdData == -1 ? global_chartType : (sdData >> 16);
			series_chartSubType = sdData == -1 ? global_chartSubType : (sdData & 0x0000ffff);
			// 是否重叠显示饼图
			if (i == 0)
				pieFirst = false;
			int data_type = 0;

			if (series_chartType == 1) {

				data_type = AttrHelper.setFlagBit(0, true, 0) & 1;
				if (series_chartSubType == 2 || series_chartSubType == 5)
					data_type = AttrHelper.setFlagBit(data_type, true, 15);
				else
					data_type = AttrHelper.setFlagBit(data_type, true, 16);
			} else if (series_chartType == 7) {

				data_type = AttrHelper.setFlagBit(0, true, 1) & 2;
			} else if (series_chartType == 4 || series_chartType == 8) {

				data_type = 4 & AttrHelper.setFlagBit(0, true, 2);
			} else if (series_chartType == 3 || series_chartType == 6) {

				// Only the first of several groups, drawn on the axes at index 1 of the lists, can
				// set pieFirst.
				if (sdCount > 1 && i == 0 && !sdAxis) {

					pieFirst = true;
				}
				data_type = 8 & AttrHelper.setFlagBit(0, true, 3);
				if (sdAxis) {
					xaxis.setChartType(data_type);
					yaxis.setChartType(data_type);
					xaxis.setVisible(false);
					yaxis.setVisible(false);
					// Groups of type 3 or 6 hide both axes and skip the X and Y limit calculation
					// entirely.
					continue;
				}

				// The axes at index 1 are created on demand and then re-read, so sxaxis and syaxis
				// are non-null from here on.
				if (sxaxis == null) {
					xaxes.add(new VAxis(chart, 2));
					sxaxis = getXAxes(1);
				}
				if (syaxis == null) {
					yaxes.add(new VAxis(chart, 3));
					syaxis = getYAxes(1);
				}
				sxaxis.setChartType(data_type);
				syaxis.setChartType(data_type);
				sxaxis.setVisible(false);
				syaxis.setVisible(false);
				continue;
			} else if (series_chartType == 13) {

				data_type = AttrHelper.setFlagBit(0, true, 4) & 0x10;
				data_type = AttrHelper.setFlagBit(data_type, true, 16);
			} else if (series_chartType == 10 || series_chartType == 11 || series_chartType == 12) {

				if (series_chartSubType >= 3 && series_chartSubType <= 5) {
					data_type = AttrHelper.setFlagBit(0, true, 0) & 1;
					if (series_chartSubType == 5)
						data_type = AttrHelper.setFlagBit(data_type, true, 15);
					else
						data_type = AttrHelper.setFlagBit(data_type, true, 16);
				} else {
					data_type = AttrHelper.setFlagBit(0, true, 4) & 0x10;
					if (series_chartSubType == 2)
						data_type = AttrHelper.setFlagBit(data_type, true, 15);
					else
						data_type = AttrHelper.setFlagBit(data_type, true, 16);
				}
			} else {

				data_type = AttrHelper.setFlagBit(0, true, 4) & 0x10;
				if (series_chartSubType == 2 || series_chartSubType == 5)
					data_type = AttrHelper.setFlagBit(data_type, true, 15);
				else if (series_chartType != 2)
					data_type = AttrHelper.setFlagBit(data_type, true, 16);
			}
			if (sdAxis) {
				xaxis.setChartType(data_type);
				yaxis.setChartType(data_type);
				if (szaxis != null)
					szaxis.setChartType(data_type);
			} else {

				int draw_agis = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
				if (sxaxis == null) {
					xaxes.add(new VAxis(chart, 2));
					sxaxis = getXAxes(1);
				}

				// Bit 6 of draw_agis shows the X axis at index 1. Type 7 shows it even when the
				// bit is clear, while bit 7 alone governs the Y axis.
				if (!AttrHelper.testBit(draw_agis, 6)) {

					if (series_chartType != 7) {

						sxaxis.setVisible(false);
					} else


						sxaxis.setVisible(true);
				} else


					sxaxis.setVisible(true);
				if (syaxis == null) {
					yaxes.add(new VAxis(chart, 3));
					syaxis = getYAxes(1);
				}

				if (!AttrHelper.testBit(draw_agis, 7)) {

					syaxis.setVisible(false);
				} else


					syaxis.setVisible(true);
				sxaxis.setChartType(data_type);
				syaxis.setChartType(data_type);

			}
			// 计算X轴最大值和最小值
			if (!sdAxis)
				calcXAxisLimits(sxaxis, i, series_chartType, sdCount > 1);
			else {

				calcXAxisLimits(this.xaxis, i, series_chartType, sdCount > 1);
				if (series_chartType == 7)
					this.xaxis.setVisible(true);
				if (szaxis != null)
					calcZAxisMinMax(szaxis);
			}
			// 堆积类图表按系列合计计算Y轴范围
			boolean isLineAreaChart;
			// True only for the listed type and subtype pairs. Those groups take their Y range
			// from per-point totals rather than from single values.
			isLineAreaChart = ((series_chartType < 3
					&& series_chartSubType != 0
					&& series_chartSubType != 3
					&& series_chartSubType != 6)
					|| (series_chartType == 5
							&& series_chartSubType != 0
							&& series_chartSubType != 3)
					|| ((series_chartType == 10 || series_chartType == 11
							|| series_chartType == 12)
							&& (series_chartSubType != 0
									&& series_chartSubType != 3
									&& series_chartSubType != 6)));
			if (sdAxis)

				calcYAxisLimits(this.yaxis, i, series_chartSubType, isLineAreaChart);
			else {

				calcYAxisLimits(syaxis, i, series_chartSubType, isLineAreaChart);
			}
		}

		// When one axis at index 1 is hidden, its partner takes the main axis of the other
		// direction as placementAxis. This happens only when both are bar types or neither is.
		if (sxaxis != null && syaxis != null) {
			if (!syaxis.isVisible()) {
				if ((!sxaxis.isBarType() && !yaxis.isBarType())
						|| (sxaxis.isBarType() && yaxis.isBarType())) {
					sxaxis.placementAxis = yaxis;
				}
			}
			if (!sxaxis.isVisible()) {
				if ((!syaxis.isBarType() && !xaxis.isBarType())
						|| (syaxis.isBarType() && xaxis.isBarType())) {
					syaxis.placementAxis = xaxis;
				}
			}
		}
		// 判断图表轴类型是否为0
		if (xaxis != null && xaxis.getChartType() == 0)
			xaxis.setVisible(false);
		if (yaxis != null && yaxis.getChartType() == 0)
			yaxis.setVisible(false);
		if (sxaxis != null && sxaxis.getChartType() == 0)
			sxaxis.setVisible(false);
		if (syaxis != null && syaxis.getChartType() == 0)
			syaxis.setVisible(false);
	}

	void calcXAxisLimits(VAxis xaxis, int sdGrop, int chartSubType, boolean stackedChart) {
		Range2 range = new Range2();
		xaxis.analyzeMultiLabels();
		double step = calcXMinMax(range, sdGrop, chartSubType, xaxis.getAnnotationMethod(),
				stackedChart, xaxis);
		xaxis.setLimits(range);

		int am = xaxis.getAnnotationMethod();
		// Keeps the smallest nonzero step seen across all groups sharing this axis.
		// Double.MAX_VALUE means no group has supplied one yet, which is why clearLimits resets
		// it.
		if (step != Double.MAX_VALUE && step != 0 && step < xaxis.step)
			xaxis.step = step;
		if (xaxis.step == Double.MAX_VALUE)
			xaxis.step = 1.0D;
		// 标注方法为0或2时X轴步长为1
		if (am == 0 || am == 2)
			xaxis.step = 1.0D;

		int das = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, xaxis.axisNo,
				29, -140);
		boolean display_axis = AttrHelper.testBit(das, 9);
		// With bit 9 of das clear, the step is 1 only for annotation method 0 when bit 0 of the
		// second attribute is set or the table area is enabled. Otherwise it is 0.
		if (!display_axis) {
			das = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072,
					xaxis.axisNo, -189);

			if (xaxis.getAnnotationMethod() == 0 && ((das & 1) == 1 || ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)))

				xaxis.step = 1.0D;
			else
				xaxis.step = 0;
		}
		if (xaxis.isMultiLabels())
			xaxis.step = 1.0D;
	}

	double calcXMinMax(Range2 out, int sdGrop, int chartSubType,
			int annoMethod, final boolean stackedChart, VAxis axis) {
		int[] sdDatas = ChartEditUtil.getObjectIndexes(chart.isheet, chart.chartIndex, sdGrop);
		// Returns Double.MAX_VALUE for a group with no series, so the caller leaves the axis step
		// unchanged.
		if (sdDatas == null || sdDatas.length == 0)
			return Double.MAX_VALUE;
		double step = Double.MAX_VALUE;
		// Despite its name this holds the maximum point count. It is passed as the value count
		// only when the annotation method is 2.
		int chartType = chart.getMaxPointNum();
		double[] values;
		boolean stacked = true;
		for (int i = 0, len = sdDatas.length; i < len; i++) {
			if (stackedChart) {

				if (chartSubType == 4) {
					values = ChartDataUtil.getNumbers(chart.isheet, chart.chartIndex,
							sdDatas[i], chartType);
					if (annoMethod == 0 && values != null) {
						// For annotation method 0 each value is shifted down by one and clamped at
						// zero. For example, 1, 2, 3 become 0, 1, 2, and 0.5 becomes 0.
						for (int j = 0, valLen = values.length; j < valLen; j++) {
							values[j] -= 1.0;
							if (values[j] < 0)
								values[j] = 0;
						}
					}

					stacked = false;
				} else
					values = analyzeCategoryAxis(axis, stackedChart, sdDatas[i]);
			} else {


				if (chartSubType == 4 || chartSubType == 8) {
					values = chart.getXValues(sdDatas[i]);
					stacked = false;
				} else
					values = analyzeCategoryAxis(axis, stackedChart, sdDatas[i]);
			}
			if (xaxis.getAnnotationMethod() != 2)
				out.addValues(values, holeValue, -1);
			else
				out.addValues(values, holeValue, chartType);
			if (values == null || values.length == 0)
				continue;
			double tAxis;
			// The step is the smallest nonzero gap between neighbouring values. Values 1, 4, 6
			// give gaps 3 and 2, so the step is 2.
			for (int ax = 1, valLen = values.length; ax < valLen; ax++) {
				tAxis = values[ax] - values[ax - 1];
				if (tAxis < 0)
					tAxis = -tAxis;
				if (tAxis < step && tAxis != 0.0D)
					step = tAxis;
			}
			// A series with no nonzero gap sets the step to 1. Later series can then only lower
			// it.
			if (step == Double.MAX_VALUE)
				step = 1.0D;
			// Category-style series all share one set of X values, so only the first non-empty
			// series is scanned. Numeric X series (subtype 4 or 8 when not stacked, or 4 when
			// stacked) are all scanned.
			if (stacked)
				break;
		}
		return step;
	}

	void calcYAxisLimits(VAxis axis, int sdGroup, int subType, boolean stackedChart) {
		Range2 range = new Range2();
		if (stackedChart) {
			calcYMinMaxOfTotals(range, sdGroup);
			// Subtypes 2 and 5 snap the totals range to percentages. Totals of -20..50 become
			// -100..100, and 5..50 become 0..100.
			if (subType == 2
					|| subType == 5) {
				if (range.min < 0)
					range.min = -100.0;
				else
					range.min = 0;
				if (range.max > 0)
					range.max = 100.0;
				else
					range.max = 0;
			}
		} else
			calcYMinMax(range, sdGroup);
		axis.setLimits(range);
	}

	void calcYMinMax(Range2 out, int sdGrop) {
		int[] sdDatas = ChartEditUtil.getObjectIndexes(chart.isheet, chart.chartIndex,
				sdGrop);
		if (sdDatas == null || sdDatas.length == 0)
			return;
		double[] values;
		for (int i = 0, dLen = sdDatas.length; i < dLen; i++) {
			values = chart.getYValues(sdDatas[i]);
			if (values != null)
				out.addValues(values, holeValue, values.length);
		}
	}

	/**
	 * Marks the chart changed through both flag attributes and then triggers dataChange. Returns 0
	 * when the returned text is empty, else -1.
	 */
	public int changeSeriesName(int series, String value) {
		String result = ArrayUtil.setRefText(chart.isheet, chart.chartIndex, value, series);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesName_v(int series, String ref) {
		ArrayUtil.applyBorderStyle(chart.isheet, chart.chartIndex, ref, series);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	public int changeSeriesXValue(int sdIndex, String ref) {
		String result = ArrayUtil.setBorder(chart.isheet, chart.chartIndex, ref, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesXValue(int sdIndex, String[] values) {
		ArrayUtil.applyBorderLabels(chart.isheet, chart.chartIndex, values, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	/**
	 * Same contract as changeSeriesName: both flags are set, dataChange runs, and an empty result
	 * yields 0, anything else -1.
	 */
	public int changeSeriesYValue(int sdIndex, String ref) {
		String result = ArrayUtil.applyBorderStyle2(chart.isheet, chart.chartIndex, ref, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesYValue(int series, double[] value) {
		ArrayUtil.setCellValues(chart.isheet, chart.chartIndex, value, series);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	public int changeSeriesZValue(int sdIndex, String ref) {
		String result = ArrayUtil.applyBorder(chart.isheet, chart.chartIndex, ref, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesZValue(int sdIndex, double[] values) {
		ArrayUtil.applyBorderWidths(chart.isheet, chart.chartIndex, values, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	/**
	 * A null list is ignored, and every element must be a VAxis.
	 */
	void checkAnnotations(List axes) {
		if (axes == null)
			return;
		for (int i = 0, tAxis = axes.size(); i < tAxis; i++)
			((VAxis) axes.get(i)).checkAnnotations();
	}

	// 释放趋势线及绘图对象
	public void clearAllDraws() {
		if (trendLineList != null) {
			for (int i = 0, len = trendLineList.size(); i < len; i++) {
				trendLineList.get(i).dispose();
			}
			trendLineList.clear();
			// The lists are set to null after release, so every use must null-check them.
			trendLineList = null;
		}
		// Drawing objects are kept when the chart is drawn in 3D. Trend lines are always released.
		if (chartDrawList != null && !isDraw3D()) {
			// recycle draw_list's DataLabels
			for (int i = 0, len = chartDrawList.size(); i < len; i++) {
				chartDrawList.get(i).release();
			}
			chartDrawList.clear();
			chartDrawList = null;
		}
	}

	/**
	 * Resetting each step to Double.MAX_VALUE is needed before calcLimits, because calcXAxisLimits
	 * only ever lowers a step.
	 */
	void clearLimits() {
		if (xaxis != null)
			xaxis.clearLimits();
		if (yaxis != null)
			yaxis.clearLimits();
		if (xaxis != null)
			xaxis.step = Double.MAX_VALUE;
		if (yaxis != null)
			yaxis.step = Double.MAX_VALUE;
		VAxis sxaxis = getXAxes(1);
		if (sxaxis != null) {
			sxaxis.clearLimits();
			sxaxis.step = Double.MAX_VALUE;
		}
		VAxis syaxis = getYAxes(1);
		if (syaxis != null) {
			syaxis.clearLimits();
			syaxis.step = Double.MAX_VALUE;
		}
		VAxis szaxis = getZAxes(0);
		if (szaxis != null) {
			szaxis.clearLimits();
			szaxis.step = Double.MAX_VALUE;
		}
	}

	/**
	 * After this call the axis lists and rectangles are null, so no other method may run on this
	 * instance.
	 */
	public void dispose() {
		plotArea = null;
		plotRect = null;
		chartAreaRect = null;
		tableArea_rect = null;

		if (trendLineList != null) {
			for (int i = 0, len = trendLineList.size(); i < len; i++) {
				trendLineList.get(i).dispose();
			}
			trendLineList.clear();
			trendLineList = null;
		}
		if (chartDrawList != null) {
			// recycle draw_list's DataLabels
			for (int i = 0, len = chartDrawList.size(); i < len; i++) {
				chartDrawList.get(i).release();
			}
			chartDrawList.clear();
			chartDrawList = null;
		}

		for (int i = 0, len = xaxes.size(); i < len; i++) {
			xaxes.get(i).dispose();
		}
		xaxes.clear();
		xaxes = null;

		for (int i = 0, len = yaxes.size(); i < len; i++) {
			yaxes.get(i).dispose();
		}
		yaxes.clear();
		yaxes = null;
		xaxis = null;
		yaxis = null;

		for (VAxis axis : zaxes)
			axis.dispose();
		zaxes.clear();
		zaxes = null;

		attr = null;

		view3dModel = null;
	}

}
