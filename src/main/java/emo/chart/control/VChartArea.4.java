package emo.chart.control;

import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;

import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.DataLabelBase;
import emo.chart.pie.PieLabelUtil;
import emo.chart.surface.Axis3D;
import emo.chart.surface.ChartGeometry;
import emo.chart.surface.ChartMetrics;
import emo.chart.surface.ChartPlotRenderer;
import emo.chart.surface.Point3D;
import emo.chart.surface.SeriesLayout;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;

import java.util.ArrayList;
import java.util.List;

public class VChartArea extends ChartInteriorRegion implements Runnable{
	private com.android.a.a.ae plotRect = new com.android.a.a.ae(); //绘图区大小
	private com.android.a.a.ae chartAreaRect = new com.android.a.a.ae(); //图表区大小
	SeriesLayout view3dModel;
	private com.android.a.a.ae tableArea_rect = new com.android.a.a.ae();
	private boolean pieFirst;
	private ArrayList<DataLabelBase> chartDrawList;

	private VAxis xaxis;
	protected VAxis yaxis;
	private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();
	ChartMetrics attr;
	private Thread t;

	/**
	 * A new renderer is appended at the end, not stored at seris, so list slot and series index
	 * agree only while series are visited in order from 0. An existing slot is replaced only when
	 * its type or subtype changed. A null from creatChartDraw leaves the list unchanged.
	 */
	private void encapsulationChartDraw(int type, int subType, int seris) {
		if (chartDrawList == null)
			chartDrawList = new ArrayList<DataLabelBase>();

		int size = chartDrawList.size();
		if (size == 0 || seris >= size) {
			DataLabelBase chartDraw = creatChartDraw(type, subType, seris);
			if (chartDraw != null)
				chartDrawList.add(chartDraw);
		} else {
			DataLabelBase chartDraw = chartDrawList.get(seris);
			int oldT = chartDraw.getType();
			int oldS = chartDraw.getSubType();
			if (type != oldT || subType != oldS) {
				chartDraw = creatChartDraw(type, subType, seris);
				if (chartDraw != null)
					chartDrawList.set(seris, chartDraw);
			}
		}
	}

	private void fillArea(com.android.a.a.p g, boolean render, int style, float scaleX, float scaleY) {
		int mIndex = AttrHelper.getFillIndex(chart.isheet, chart.chartIndex);
		int pic = AttrHelper.getPictureIndex(chart.isheet, chart.chartIndex);
		int area3DShow = AttrHelper.getShareAttr(chart.isheet, 268435479, getShareFillStyleIndex(), -210);
		// Drawing happens only with no fill index or with area3DShow of at least 1. Every exit
		// below undoes the translate to (x, y).
		if (mIndex < 0 || area3DShow >= 1) {
			com.android.a.a.q g2 = (com.android.a.a.q) g;
			int x = (int) (getX() * scaleX);
			int y = (int) (getY() * scaleY);
			int rectX = plotRect.a;
			int rectY = plotRect.b;
			int rectWidth = plotRect.c;
			int rectHeight = plotRect.d;
			// In 3D the shape spans the whole model drawing area from its own origin, not
			// plotRect.
			if (this.isDraw3D()) {
				com.android.a.a.ae rect2 = getModelDrawingArea();
				rectWidth = rect2.c;
				rectHeight = rect2.d;
				rectX = 0;
				rectY = 0;
			}
			g2.translate(x, y);
			com.android.a.a.d.p rect = ChartUtils.SHARED_SHAPE;
			rect.setRect(rectX * scaleX, rectY * scaleY, rectWidth * scaleX, rectHeight * scaleY);
			if (area3DShow == 1) {
				g2.translate(-x, -y);
				return;
			}
			com.android.a.a.aa bg = null;
			if (pic > 0 && area3DShow < 1) {
				bg = PieLabelUtil.createPictureFill(pic, this.chart.is3DChartType() ? -1 : 1, rect.getBounds());
				if (bg == null) {
					g2.translate(-x, -y);
					return;
				}
			}
			// Fill indexes 32 to 39 map to PRESET_COLORS rows 0 to 7, so 35 uses row 3. This color
			// replaces a picture fill, and is never used for chart type 3.
			if ((this.chart.getChartType() != 3) && area3DShow <= 0 && mIndex > 31 && mIndex < 40) {
				bg = ConstantPool.colorFromRgb(ChartUtils.PRESET_COLORS[mIndex - 32][0], ChartUtils.PRESET_COLORS[mIndex - 32][1],
						ChartUtils.PRESET_COLORS[mIndex - 32][2]);
			}
			ChartUtils.fillShape(this.chart.isheet, this.isDraw3D() ? -12 : -4, this.getShareFillStyleIndex(), g2, rect, 0, -1,
					-1, -1, bg, null, render, style, false, -1, -1, -1, -1);
			g2.translate(-x, -y);
		} else
			return;
	}

	/**
	 * x axes are listed before y axes. Each axis is sorted by its own orientation, not by the list
	 * it came from.
	 */
	private void getHorizVertAxes(List<VAxis> hAxes, List<VAxis> vAxes) {
		VAxis vAxis = null;

		int size = xaxes.size();
		for (int i = 0; i < size; i++) {
			vAxis = xaxes.get(i);
			if (vAxis.isVertical())
				vAxes.add(vAxis);
			else
				hAxes.add(vAxis);
		}
		size = yaxes.size();
		for (int i = 0; i < size; i++) {
			vAxis = yaxes.get(i);
			if (vAxis.isVertical())
				vAxes.add(vAxis);
			else
				hAxes.add(vAxis);
		}
	}

	/**
	 * Width budget is the model width less spaces on both sides. With a Y title it becomes 80% of
	 * the width less one spaces: width 500, spaces 10 gives 480, or 390. An auto-placed legend at
	 * anchor 2, 4 or 5 takes its width off too.
	 */
	private int getMaxXtitleWidth() {
		int maxWidth = chart.getModelWidth() - 2 * spaces;

		if (chart.getYTitle() != null)// 有Y坐标标题
			maxWidth = (int) (chart.getModelWidth() * 0.8 - spaces);

		if (chart.getLegend() != null) { // 有图例
			int anchor = chart.getLegend().getAnchor();
			if (chart.getLegend().isDefined()) {
				;// 手动设置图例位置，不做处理
			} else {
				if (anchor == 4 || anchor == 5 || anchor == 2)
					maxWidth -= chart.getLegend().getWidth();
			}
		}

		return maxWidth;
	}

	private int getMaxYTitleWidth() {
		return getMaxYTitleWidth(false);
	}

	/**
	 * An auto-placed legend at anchor 1 or 3 takes its height off, and a chart title takes its
	 * height plus spaces.
	 */
	private int getMaxYTitleWidth(boolean z) {
		int maxHeight = chart.getModelHeight() - 2 * spaces;
		if (chart.getLegend() != null) { // 有图例
			int anchor = chart.getLegend().getAnchor();
			if (chart.getLegend().isDefined()) {
				;// 手动设置图例位置，不做处理
			} else {
				if (anchor == 1 || anchor == 3)
					maxHeight -= chart.getLegend().getHeight();
			}
		}
		if (chart.getTitle() != null)
			maxHeight -= chart.getTitle().getHeight() + spaces;

		return maxHeight;
	}

	/**
	 * Same legend rule as getMaxYTitleWidth. Title heights are subtracted with no spaces gap.
	 */
	private int getMaxZTitleWidth() {
		int maxHeight = chart.getModelHeight() - 2 * spaces;
		if (chart.getLegend() != null) { // 有图例
			int anchor = chart.getLegend().getAnchor();
			if (chart.getLegend().isDefined()) {
				;// 手动设置图例位置，不做处理
			} else {
				if (anchor == 1 || anchor == 3)
					maxHeight -= chart.getLegend().getHeight();
			}
		}

		if (chart.getXTitle() != null) {
			maxHeight -= chart.getZTitle().getHeight();
		}

		if (chart.getTitle() != null) {
			maxHeight -= chart.getTitle().getHeight();
		}

		return maxHeight;
	}

	private void init3dChart(int type, int subType, int index) {
		VAxis x = getXAxes(1);
		VAxis y = getYAxes(1);
		if (index == 1) {
			if (x != null) {
				x.dispose();
				xaxes.remove(1);
			}
			if (y != null) {
				y.dispose();
				yaxes.remove(1);
			}
		}

		// Secondary axes at slot 1 are removed above before slot 0, so removing slot 0 here cannot
		// shift a slot 1 entry out of reach.
		yaxis = getYAxes(0);
		xaxis = getXAxes(0);

		if ((yaxis != null) && !(yaxis instanceof Axis3D)) {
			yaxis.dispose();
			yaxes.remove(0);
		}
		if ((xaxis != null) && !(xaxis instanceof Axis3D)) {
			xaxis.dispose();
			xaxes.remove(0);
		}
		VAxis zaxis = getZAxes(0);
		if ((zaxis != null) && !(zaxis instanceof Axis3D)) {
			zaxis.dispose();
			zaxes.remove(0);
		}

		if (attr == null)
			attr = new ChartMetrics(this.chart);
		if (this.view3dModel == null)
			this.view3dModel = new SeriesLayout(attr);
		else
			this.view3dModel.setViewAttr(attr);

		// A lone renderer that is not a ChartPlotRenderer is dropped, so slot 0 is always rebuilt
		// as a ChartPlotRenderer sharing view3dModel.
		if (chartDrawList != null && chartDrawList.size() == 1 && !(chartDrawList.get(0) instanceof ChartPlotRenderer)) {
			int size = chartDrawList.size();
			for (int i = 0; i < size; i++) {
				DataLabelBase chartDraw = chartDrawList.get(i);
				chartDraw.dispose();
			}
			chartDrawList.clear();
			chartDrawList = null;
		}
		if (chartDrawList == null)
			chartDrawList = new ArrayList<DataLabelBase>();
		if (chartDrawList.size() == 0) {
			DataLabelBase chartDraw = new ChartPlotRenderer(this.view3dModel);
			chartDraw.setChart(chart, type, subType);
			chartDraw.setSeriesIndex(0);
			chartDrawList.add(chartDraw);
		} else {
			DataLabelBase chartDraw = chartDrawList.get(0);
			int oldT = chartDraw.getType();
			int oldS = chartDraw.getSubType();
			if (type != oldT || subType != oldS || !(chartDraw instanceof ChartPlotRenderer)) {
				chartDraw = new ChartPlotRenderer(this.view3dModel);
				chartDraw.setChart(chart, type, subType);
				chartDraw.setSeriesIndex(0);
				chartDrawList.set(0, chartDraw);
			} else {
				chartDraw.setChart(chart, type, subType);
				chartDraw.setSeriesIndex(0);
			}
		}

		int size = chartDrawList.size();
		if (size > index) {
			// i is not advanced because remove shifts the next entry into slot i. Entries from
			// index onward are disposed before removal.
			for (int i = index; i < chartDrawList.size();) {
				DataLabelBase chartDraw = chartDrawList.get(i);
				chartDraw.dispose();
				chartDrawList.remove(i);
			}
		}
		this.yaxis = getYAxes(0);
		this.xaxis = getXAxes(0);
		VAxis zAxis = getZAxes(0);
		yaxis.init();
		xaxis.init();
		zAxis.init();
		int mask = AttrHelper.getChartAttr(chart.isheet, chart.chartIndex, 196608, -197);
		xaxis.setVisible(AttrHelper.hasFlag(mask, 4));
		yaxis.setVisible((AttrHelper.hasFlag(mask, 5)));
		// The z axis shows only when flag 9 is set and the chart is type 13, subtype 6, or type 5
		// with subtype 3.
		boolean z = AttrHelper.hasFlag(mask, 9) && (type == 13 || subType == 6 || (type == 5 && subType == 3));
		zAxis.setVisible(z);
	}

	private void initAxesByType() {
		int seriesCount = AttrHelper.getSeriesCount(chart.isheet, chart.chartIndex); // 系列个数
		int mask = AttrHelper.getChartAttr(chart.isheet, chart.chartIndex, 196608, -197);
		int type, subType;
		int[] series;

		VAxis xAxis = getXAxes(1);
		VAxis yAxis = getYAxes(1);
		// A single series keeps no secondary axes.
		if (seriesCount == 1) {
			if (xAxis != null) {
				xAxis.dispose();
				xaxes.remove(1);
			}
			if (yAxis != null) {
				yAxis.dispose();
				yaxes.remove(1);
			}
		}

		yaxis = getYAxes(0);
		if (yaxis == null) {
			yaxes.add(new VAxis(chart, 1));
			yaxis = getYAxes(0);
		} else if (yaxis != null && (yaxis instanceof Axis3D)) {
			yaxis.dispose();
			yaxes.remove(0);
			yaxis = null;
			yaxes.add(new VAxis(chart, 1));
			yaxis = getYAxes(0);
		}
		xaxis = getXAxes(0);
		if (xaxis == null) {
			xaxes.add(new VAxis(chart, 0));
			xaxis = getXAxes(0);
		} else if (xaxis != null && (xaxis instanceof Axis3D)) {
			xaxis.dispose();
			xaxes.remove(0);
			xaxis = null;
			xaxes.add(new VAxis(chart, 0));
			xaxis = getXAxes(0);
		}

		yaxis.init();
		xaxis.init();

		xaxis.setVisible(AttrHelper.hasFlag(mask, 4));
		yaxis.setVisible(AttrHelper.hasFlag(mask, 5));
		xAxis = getXAxes(1);
		yAxis = getYAxes(1);
		if (xAxis != null)
			xAxis.init();
		if (yAxis != null)
			yAxis.init();

		pieFirst = false;
		int defaultType = chart.getChartType();
		int defaultSubType = chart.getChartSubType();
		for (int i = 0; i < seriesCount; i++) {
			int mask2 = 0;
			// 当前系列的绘图格式
			series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex,i);
			if (series != null && series.length != 0) {
				mask2 = AttrHelper.getSeriesAttr(chart.isheet, chart.chartIndex, 655360, series[0], 16243);
				// The series attribute packs the type in the high 16 bits and the subtype in the
				// low 16, so 0x00030002 gives type 3, subtype 2. A value of -1 means the chart's
				// own type and subtype apply.
				type = mask2 == -1 ? defaultType : mask2 >> 16;
				subType = mask2 == -1 ? defaultSubType : (mask2 & 0xFFFF);
				encapsulationChartDraw(type, subType, i);
				// pieFirst is set only when the first series is type 3.
				if (i == 0 && type == 3) {
					pieFirst = true;
				}
			}
		}
		// Renderers beyond the series count are disposed and removed.
		if (chartDrawList.size() > seriesCount) {
			for (int i = seriesCount; i < chartDrawList.size();) {
				DataLabelBase chartDraw = chartDrawList.get(i);
				chartDraw.dispose();
				chartDrawList.remove(i);
			}
		}
	}

	/**
	 * Only a chart with exactly one series lets that series' own type override the chart's
	 * default.
	 */
	private boolean is3dChart() {
		int seriesCount = AttrHelper.getSeriesCount(chart.isheet, chart.chartIndex); // 系列个数
		int defaultType = chart.getChartType();
		int defaultSubType = chart.getChartSubType();
		int[] series;
		int mask = 0;
		if (seriesCount == 1) {
			series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, 0);
			if (series != null && series.length != 0) {
				mask = AttrHelper.getSeriesAttr(chart.isheet, chart.chartIndex, 655360, series[0], 16243);

				if (mask != -1)
					defaultType = mask >> 16;
				if (mask != -1)
					defaultSubType = 0xFFFF & mask;
			}
		}

		return (defaultType == 0 && defaultSubType > 2 && defaultSubType <= 6)
				|| (defaultType == 1 && defaultSubType > 2 && defaultSubType <= 5)
				|| (defaultType == 10)
				|| (defaultType == 11)
				|| (defaultType == 12) || (defaultType == 13)
				|| (defaultType == 2 && defaultSubType == 6)
				|| (defaultType == 5 && defaultSubType > 2 && defaultSubType < 6);
	}

	/**
	 * Series count times the largest point count must exceed 400. Five series of 81 points (405)
	 * count as large, five of 80 (400) do not.
	 */
	private boolean isLargeData() {
		int point_count = 0;
		int[] point_index = ChartEditUtil.getAllSeriesIndexes(chart.isheet, chart.chartIndex);
		if (point_index == null || point_index.length <= 0)
			return false;
		point_count = point_index.length * chart.getMaxPointNum();

		return point_count > 400;
	}

	private void layout3DPlotArea() {
		// With a table area, plotRect restarts from chartAreaRect before title space is taken off
		// below.
		if (ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)) {
			adjustTableArea();
			plotRect.setBounds(chartAreaRect.a, chartAreaRect.b, chartAreaRect.c, chartAreaRect.d);
		}
		VTitle xTitle = chart.getXTitle();
		chart.is3DChartType();
		int groupType = -1;
		int[] series = null;
		series = ChartEditUtil.filterSeriesIndexes(chart.isheet, chart.chartIndex, true, true, false);
		if (series != null && series.length > 0)
			groupType = AttrHelper.getSeriesType(chart.isheet, chart.chartIndex, series[0]) >> 16;
		VTitle yTitle = chart.getYTitle();
		// Group types -1, 3, 6 and 7 reserve no title space. Each title takes its size plus an 8
		// unit gap.
		if (xTitle != null && ChartEditUtil.getAxisTitleAttr(chart.isheet, chart.chartIndex, 786432, 1) != null
				&& groupType != -1 && groupType != 3 && groupType != 6 && groupType != 7) {
			// For bar-type x axes the x and y titles swap sides, so the x title takes width and
			// the y title takes height.
			if (xaxis == null || xaxis != null && !xaxis.isBarType()) {
				if (chart.isAxisReversed(1) && !chart.is3DChartType())
					plotRect.b += (xTitle.getHeight() + 8);

				plotRect.d -= (xTitle.getHeight() + 8);
			} else {
				if (!chart.isAxisReversed(1))
					plotRect.a += (xTitle.getWidth() + 8);

				plotRect.c -= (xTitle.getWidth() + 8);
			}
		}
		if (yTitle != null && ChartEditUtil.getAxisTitleAttr(chart.isheet, chart.chartIndex, 786432, 2) != null
				&& groupType != -1 && groupType != 3 && groupType != 6 && groupType != 7) {
			if (xaxis == null || xaxis != null && !xaxis.isBarType()) {
				if (!chart.isAxisReversed(0) || chart.is3DChartType())
					plotRect.a += (yTitle.getWidth() + 8);
				plotRect.c -= (yTitle.getWidth() + 8);
			} else {
				if (chart.isAxisReversed(0) && !chart.is3DChartType())
					plotRect.b += (yTitle.getHeight() + 8);

				plotRect.d -= (yTitle.getHeight() + 8);
			}
		}
		VTitle zTitle = chart.getZTitle();
		if (zTitle != null) {
			if (ChartEditUtil.getAxisTitleAttr(chart.isheet, chart.chartIndex, 786432, 9) != null
					&& groupType != -1 && groupType != 3 && groupType != 6 && groupType != 7) {
				plotRect.c -= (zTitle.getWidth() + 8);
			}
		}
		// Sizes are clamped to 1 so later scaling never sees zero or negative extents.
		if (plotRect.d <= 0)
			plotRect.d = 1;

		if (plotRect.c <= 0)
			plotRect.c = 1;
	}

	/**
	 * The title starts at the midpoint of the axis's first and last projected points.
	 * viewAngles[0] picks the side: 54 bottom, 52 top, 51 left, anything else right. Title index 6
	 * sits at the axis end.
	 */
	private void layout3DTitle(VAxis axis, VTitle title, int[] viewAngles) {
		Axis3D shape3dAxis = (Axis3D) axis;
		Point3D[] points = shape3dAxis.getAxisPoints();
		Point3D startPoint = points[0];
		Point3D endPoint = points[points.length - 1];
		int centerX = (int) (startPoint.getScreenX() + (endPoint.getScreenX() - startPoint.getScreenX()) / 2.0);
		int centerY = (int) (startPoint.getScreenY() + (endPoint.getScreenY() - startPoint.getScreenY()) / 2.0);

		int w = (int) Math.abs(endPoint.getScreenX() - startPoint.getScreenX());
		int h = (int) Math.abs(endPoint.getScreenY() - startPoint.getScreenY());

		title.setX(centerX);
		title.setY(centerY);

		if (viewAngles[0] == 54) {// 底部标题
			if (title.getTitleIndex() == 6) {
				title.setX((int) (endPoint.getScreenX() - title.getWidth()));
				title.setY(centerY + h / 2 + shape3dAxis.extents_ortho);
			} else {
				int angle = getView3dAttr().getHorizontalAngle();// 水平角度
				// With a table area, right-angle axes and a horizontal angle in 0-44, 135-223 or
				// 315-360, the category title is pushed below the table by its height.
				if (((title.getTitleIndex() == 1 && !axis.isBarType()) || (title.getTitleIndex() == 2 && axis.isBarType()))
						&& ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex) && getView3dAttr().isRightAngleAxes()
						&& ((angle >= 0 && angle < 45) || (angle >= 135 && angle < 224) || (angle >= 315 && angle <= 360))) {
					title.setX(centerX - title.getWidth() / 2);
					title.setY(centerY + h / 2 + shape3dAxis.extents_ortho + tableArea_rect.d);
				} else {
					title.setX(centerX - title.getWidth() / 2);
					title.setY(centerY + h / 2 + shape3dAxis.extents_ortho);
				}
			}
		} else if (viewAngles[0] == 52) {// 顶部标题
			title.setX(centerX - title.getWidth() / 2);
			title.setY(centerY - h / 2 - title.getHeight() - shape3dAxis.extents_ortho);
		} else if (viewAngles[0] == 51) {// 左边视角
			if (title.getTitleIndex() == 6) {
				title.setX((int) (endPoint.getScreenX() - title.getWidth()));
				// valueLabels must not be empty here, since its last label sets the vertical
				// offset.
				title.setY((int) (endPoint.getScreenY() - shape3dAxis.valueLabels.get(shape3dAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
			} else {
				title.setX(centerX - w / 2 - title.getWidth() - shape3dAxis.extents_ortho - shape3dAxis.offset);
				title.setY(centerY - title.getHeight() / 2);
			}
		} else {
			if (title.getTitleIndex() == 6) {
				title.setX((int) endPoint.getScreenX());
				title.setY((int) (endPoint.getScreenY() - shape3dAxis.valueLabels.get(shape3dAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
			} else {
				title.setX(centerX + w / 2 + shape3dAxis.extents_ortho - 8);
				title.setY(centerY - title.getHeight() / 2);
			}
		}
	}

	private void layout3DTitles() {
		int[] viewAngles;
		VTitle title = chart.getYScaleTitle();
		// The scale title is skipped for 100 percent charts and when the primary y axis is hidden.
		if (title != null && title.isShowScaleTitle() && !chart.is100PercentType()
				&& getYAxes(0).isVisible()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 1);
			layout3DTitle(getYAxes(0), title, viewAngles);
		}
		title = chart.getXTitle();
		// Titles whose position is defined are left where they are.
		if (title != null && ChartEditUtil.getAxisTitleAttr(chart.isheet, chart.chartIndex, 786432, 1)
				!= null && !title.isTitleDefined()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 0);
			layout3DTitle(getXAxes(0), title, viewAngles);
		}
		title = chart.getYTitle();
		if (title != null && ChartEditUtil.getAxisTitleAttr(chart.isheet, chart.chartIndex, 786432, 2)
				!= null && !title.isTitleDefined() && !getYAxes(0).isCircle() && !getXAxes(0).isRadar()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 1);
			layout3DTitle(getYAxes(0), title, viewAngles);
		}

		title = chart.getZTitle();
		if (title != null && ChartEditUtil.getAxisTitleAttr(chart.isheet, chart.chartIndex, 786432, 9)
				!= null && !title.isTitleDefined()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 4);
			layout3DTitle(getZAxes(0), title, viewAngles);
		}
	}

	/**
	 * Elements are cast to VAxis. A null list does nothing.
	 */
	private void layoutAxes(List axes, boolean step) {
		if(axes == null)
			return;
		for (int i = 0, size = axes.size(); i < size; i++) {
			((VAxis)axes.get(i)).layoutAxis(step);
		}
	}

	/**
	 * Each stage runs over all three axis lists before the next starts, so anchors, annotations
	 * and extents see finished results from the prior stage on every axis. adjust3DAxes runs last.
	 */
	private void layoutChartArea3D() {
		calcAxisParams(xaxes, true);
		calcAxisParams(yaxes, true);
		calcAxisParams(zaxes, true);
		calcAnchors(xaxes);
		calcAnchors(yaxes);
		calcAnchors(zaxes);
		makeAnnotations(xaxes);
		makeAnnotations(yaxes);
		makeAnnotations(zaxes);
		calcAnnotationExtents(yaxes);
		calcAnnotationExtents(xaxes);
		calcAnnotationExtents(zaxes);
		adjust3DAxes();
	}

}
