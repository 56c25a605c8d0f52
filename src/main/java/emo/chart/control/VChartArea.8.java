package emo.chart.control;

import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.DataLabelBase;
import emo.commonkit.AttrHelper;
import com.android.a.a.ac;

import java.util.ArrayList;

public class VChartArea extends ChartInteriorRegion implements Runnable {

	private long time = System.currentTimeMillis();

	private int di;

	private Thread t;

	/**
	 * 趋势线对象
	 */
	private ArrayList<VTrendLine> trendLineList;

	/**
	 * 绘制对象
	 */
	private ArrayList<DataLabelBase> chartDrawList;

	private com.android.a.a.ac pickPoint;

	private int pickType = 0;

	/**
	 * 根据图表的数据系列、系列轴、纵横坐标以及子图表等特征调整图表区的最后布局，使图表的各个组成部分不相互重叠而能最大限度
	 * 地显示图表到屏幕
	 */
	public void layoutElement() {
		int levels = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
		VTitle vTitle = chart.getTitle();
		VTitle xtitle = chart.getXTitle();
		boolean is3DChartType = chart.is3DChartType();

		boolean isBar = false;
		int asixType;
		int[] indexs = ChartEditUtil.getVisibleIndexes(chart.isheet, chart.chartIndex, true, true, false);
		// The axis type is the high 16 bits of the first visible index's attribute, or -1 when
		// nothing is visible. With -1, no axis title reserves space.
		if (indexs != null && indexs.length > 0)
			asixType = AttrHelper.getAttrOrDefault(
					chart.isheet, chart.chartIndex, indexs[0]) >> 16;
		else
			asixType = -1;

		int[] ynums = ChartEditUtil.getVisibleIndexes(chart.isheet, chart.chartIndex, false, true, false);
		int secAxisType;
		if (ynums != null && ynums.length > 0){
			secAxisType = AttrHelper.getAttrOrDefault(
					chart.isheet, chart.chartIndex, ynums[0]) >> 16;
		}else{
			secAxisType = -1;
		}

		boolean is3d = is3dChart();

		int type = chart.getChartType();
		int subType = chart.getChartSubType();
		// Types 10 to 12 with subtype 3 to 5 place their titles like type 1.
		if ((type == 10 || type == 11 || type == 12)
				&& subType > 2 && subType < 6) {
			isBar = true;
		}
		if (xtitle != null
				&& ChartEditUtil.getObjectAt(chart.isheet,
						chart.chartIndex, 786432, 1) != null
				&& asixType != -1 && asixType != 3 && asixType != 6 && asixType != 7) {
			if (asixType == 1 || isBar) {
				this.setMaxBarXtitle();
			} else {
				this.setMaxXtitle();
			}
			xtitle.getPreferredSize();
		}
		VTitle ytitle = chart.getYTitle();
		if (ytitle != null
				&& ChartEditUtil.getObjectAt(chart.isheet, chart.chartIndex,
						786432, 2) != null
				&& asixType != -1 && asixType != 3 && asixType != 6 && asixType != 7) {
			if (asixType == 1 || isBar) {
				this.setMaxBarYTitle();
			} else {
				this.setMaxYTitle();
			}
			ytitle.getPreferredSize();
		}
		VTitle ysectitle = chart.getYSecTitle();
		if (ysectitle != null
				&& ChartEditUtil.getObjectAt(chart.isheet, chart.chartIndex,
						786432, 4) != null
				&& secAxisType != -1 && secAxisType != 3 && secAxisType != 6 && secAxisType != 7
				&& (!is3DChartType || chart.isAxisVisible(4))) {
			setMaxYSecTitle();
			ysectitle.getPreferredSize();
		}
		VTitle ztitle = chart.getZTitle();
		if (ztitle != null
				&& ChartEditUtil.getObjectAt(
						chart.isheet,
						chart.chartIndex,
						786432, 9) != null
				&& asixType != -1 && asixType != 3 && asixType != 6 && asixType != 7) {
			this.setMaxZTitle();
			ztitle.getPreferredSize();
		}

		VTitle xscaleTitle = chart.getXScaleTitle();
		// Category scale titles appear only for axis types 4 and 8, and never on 100 percent
		// charts.
		if (xscaleTitle != null && xscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType() && asixType != -1
				&& (asixType == 4 || asixType == 8)
				&& (!is3DChartType || chart.isAxisVisible(0))) {
			setMaxXScaleTitle();
			xscaleTitle.getPreferredSize();
		}
		VTitle yscaleTitle = chart.getYScaleTitle();
		if (yscaleTitle != null
				&& yscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType()
				&& asixType != -1
				&& (asixType != 3 && asixType != 6)
				&& (!is3DChartType || chart.isAxisVisible(1))) {
			if (asixType == 1)
				setMaxBarYScaleTitle();
			else
				setMaxYScaleTitle();
			yscaleTitle.getPreferredSize();
		}
		// 副纵坐标
		VTitle subYscaleTitle = chart.getSubYScaleTitle();
		if (subYscaleTitle != null
				&& subYscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType()
				&& secAxisType != -1
				&& (secAxisType != 3 && secAxisType != 6)
				&& (!is3DChartType || chart.isAxisVisible(3))) {
			setMaxSubYScaleTitle();
			subYscaleTitle.getPreferredSize();
		}
		VTitle subXscaleTitle = chart.getSubXScaleTitle();
		if (subXscaleTitle != null
				&& subXscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType()
				&& secAxisType != -1
				&& (secAxisType != 3 && secAxisType != 6)
				&& (!is3DChartType || chart.isAxisVisible(2))) {
			setMaxSubXScaleTitle();
			subXscaleTitle.getPreferredSize();
		}
		VLegend legend = chart.getLegend();
		int width = chart.getModelWidth();
		int height = chart.getModelHeight();
		// A full layout is computed only while neither the X nor the Y scale has been set (both
		// -1). Otherwise the area keeps its stored position, and titles only nudge it through
		// scale fractions of the model size.
		if (this.getXScale() == -1 && this.getYScale() == -1) {
			// Types 3, 6 and 7 on a single level get the circular layout. The same types are
			// excluded from every axis title and axis offset below.
			if (levels == 1
					&& (asixType == 3 || asixType == 6 || asixType == 7)) {
				layoutCircular(width, height, 8, 8,
						legend, vTitle);

			} else {
				// Margins are 8 in 2D and 16 in 3D. For example, a 400 by 300 2D chart gives x 8,
				// y 8, width 376 and height 284; in 3D it gives width 368 and height 268.
				this.setX(is3d ? 16 : 8);
				this.setY(is3d ? 16 : 8);
				this.setWidth(width - 16 - (is3d ? 16 : 8));
				this.setHeight(height - (is3d ? 32 : 16));
				if (chart.getTitle() != null && ChartEditUtil.getObjectAt(chart.isheet,
						chart.chartIndex, 786432, 0) != null
						&& chart.getLayoutTitleMode() == 0) {
					this.setY(chart.getTitle().getHeight()
							+ (is3d ? 16 : 8) + 8);
					this.setHeight(height
							- chart.getTitle().getHeight()
							- (is3d ? 32 : 16) - 8);
				}
				int arg = AttrHelper.getIntAttr(chart.isheet,
						chart.chartIndex, 196608, -197);
				// The legend reserves space only when bit 3 of the attribute is set and it is not
				// drawn over the plot.
				if (legend != null && (arg >> 3 & 1) == 1 && !legend.isLegendOver()) {
					int anchor = legend.getAnchor();
					if (anchor == 3) {
						this.setY(legend.getHeight()
								+ (is3d ? 16 : 8) + 8);
						this.setHeight(height - legend.getHeight()
								- (is3d ? 32 : 16) - 8);
						if (vTitle != null && chart.getLayoutTitleMode() == 0) {
							this.setY(legend.getHeight()
									+ vTitle.getHeight()
									+ (is3d ? 16 : 8) + 8 + 8);
							this.setHeight(height
									- legend.getHeight()
									- vTitle.getHeight()
									- (is3d ? 32 : 16)
									- 8 - 8);
						}
					} else if (anchor == 4) {
						this.setWidth(width
								- legend.getWidth()
								- (is3d ? 16 : 8) - 16 - 8);
					} else if (anchor == 1) {
						this.setHeight(height
								- legend.getHeight()
								- (is3d ? 32 : 16) - 8);
						if (chart.getTitle() != null && chart.getLayoutTitleMode() == 0) {
							this.setHeight(height
									- legend.getHeight()
									- vTitle.getHeight()
									- (is3d ? 32 : 16)
									- 8 - 8);
						}
					} else if (anchor == 5) {
						this.setX(chart.getLegend().getWidth()
								+ (is3d ? 16 : 8) + 8);
						this.setWidth(width
								- legend.getWidth()
								- (is3d ? 16 : 8) - 16 - 8);
					} else if (anchor == 2) {
						// 图例与标题所占高度不超过三分之一时，图表区下移到它们的下方
						int legendH = legend.getHeight();
						int titleH = chart.getTitle() != null ? chart
								.getTitle().getHeight() : 0;
						// The area moves down only when legend plus title take less than a third
						// of the height. For example, with height 300, a 40 legend plus a 50 title
						// gives 90, which is under 100, so y becomes 98 in 2D.
						if ((legendH + titleH) < height / 3) {
							this.setY(legendH
									+ titleH
									+ (is3d ? 16 : 8));
							this.setHeight(height
									- legendH
									- titleH
									- (is3d ? 16 : 8) - 8);
						}
						this.setWidth(width
								- legend.getWidth()
								- (is3d ? 16 : 8) - 16 - 8);
					}
				}
				if (!is3d
						&& xtitle != null
						&& ChartEditUtil.getObjectAt(chart.isheet,chart.chartIndex,
										786432, 1) != null
						&& asixType != -1) {
					if (asixType != 3
							&& asixType != 6
							&& asixType != 7) {
						// Type 1 lays the x title beside the plot, so it takes width; other types
						// take height. Whether the area is also shifted depends on the axis being
						// reversed, because the title moves to the other side.
						if (asixType == 1) {
							if (!chart.isAxisReversed(1))
								this.setX(getX() + xtitle.getWidth() + 8);
							this.setWidth(getWidth() - xtitle.getWidth() - 8);
						} else {
							if (chart.isAxisReversed(1))
								this.setY(this.getY() + xtitle.getHeight() + 8);
							this.setHeight(getHeight() - xtitle.getHeight() - 8);
						}
					}
				}
				if (!is3d
						&& ytitle != null
						&& ChartEditUtil.getObjectAt(chart.isheet,
										chart.chartIndex,
										786432, 2) != null
						&& asixType != -1) {
					if (asixType != 3
							&& asixType != 6
							&& asixType != 7) {
						if (asixType == 1) {
							if (chart.isAxisReversed(0)
									&& !chart.is3DChartType())
								this.setY(this.getY() + ytitle.getHeight() + 8);
							this.setHeight(getHeight() - ytitle.getHeight() - 8);
						} else {
							if (!chart.isAxisReversed(0)
									|| chart.is3DChartType())
								this.setX(getX() + ytitle.getWidth() + 8);
							this.setWidth(getWidth() - ytitle.getWidth() - 8);
						}
					}
				}

				if (!is3d && ysectitle != null && ChartEditUtil.getObjectAt(chart.isheet,
										chart.chartIndex, 786432, 4) != null
						&& secAxisType != -1 && secAxisType != 3
						&& secAxisType != 6
						&& secAxisType != 7
						&& (!is3DChartType || chart.isAxisVisible(4))) {
					if (secAxisType == 1) {
						if (chart.isAxisReversed(2))
							this.setY(this.getY() + ysectitle.getHeight() + 8);
						this.setHeight(getHeight() - ysectitle.getHeight() - 8);
					} else {
						if (!chart.isAxisReversed(2))
							this.setX(getX() + ysectitle.getWidth() + 8);
						this.setWidth(getWidth() - ysectitle.getWidth() - 8);
					}
				}
			}
			// Keeps width and height at least 1 even when titles and legend use up more than the
			// whole chart.
			if (this.getHeight() <= 0)
				this.setHeight(1);
			if (this.getWidth() <= 0)
				this.setWidth(1);
		} else {
			// 如果标题被设定,不需要调整主标题的位置.
			if (vTitle != null
					&& ChartEditUtil.getObjectAt(chart.isheet,
							chart.chartIndex,
							786432, 0) != null) {
				if (!vTitle.isTitleDefined()
						&& vTitle.getY() + vTitle.getHeight() > this.getY()
						&& chart.isTitleAdujst()) {
					// The overlap in pixels, plus 8, becomes a fraction of the model height. For
					// example, a title ending at 60 over an area starting at 50 gives 18; with
					// height 300, yScale becomes 68/300.
					int adjHeight = (int) (vTitle.getY() + vTitle.getHeight() - this
							.getY()) + 8;
					this.setYScale((float) (this.getY() + adjHeight) * 1.0f
							/ (float) height);
					int ysecSize = this.getHeight() - adjHeight;
					this.setHeightScale((float) ysecSize * 1.0f
							/ (float) height);
				}
			}
			if (!is3d && ytitle != null && ChartEditUtil.getObjectAt(chart.isheet,
							chart.chartIndex, 786432, 2) != null
					&& asixType != -1 && asixType != 3
					&& asixType != 6
					&& asixType != 7) {
				if (!ytitle.isTitleDefined()) {
					if (getYAxes(0).isVertical()) {
						if (getX() - ytitle.getWidth() < 0
								&& chart.isYTitleAdujst()) {
							int adjWidth = (int) (ytitle.getWidth() + 8 - getX());
							this.setXScale((float) (this.getX() + adjWidth) * 1.0f
									/ (float) width);
							int ysecSize = this.getWidth() - adjWidth;
							this.setWidthScale((float) ysecSize * 1.0f
									/ (float) width);
						}
					} else {
						if (this.getY() + this.getHeight() + 8
								+ ytitle.getHeight() > height
								&& chart.isYTitleAdujst()) {
							int size = this.getHeight()
									+ this.getY()
									- (height - 8 - ytitle.getHeight());
							int y = this.getHeight() - size;
							this.setHeightScale((float) y * 1.0f
									/ (float) height);
						}
					}
				}
			}
			if (!is3d && xtitle != null
					&& ChartEditUtil.getObjectAt(chart.isheet,
							chart.chartIndex, 786432, 1) != null
					&& asixType != -1 && asixType != 3
					&& asixType != 6
					&& asixType != 7) {
				if (!xtitle.isTitleDefined()) {
					if (!getXAxes(0).isVertical()) {
						if (this.getY() + this.getHeight() + 8
								+ xtitle.getHeight() > height
								&& chart.isXTitleAdujst()) {
							int size = this.getHeight()
									+ this.getY()
									- (height - 8 - xtitle.getHeight());
							int y = this.getHeight() - size;
							this.setHeightScale((float) y * 1.0f
									/ (float) height);
						}
					} else {
						if (this.getX() - xtitle.getWidth() < 0
								&& chart.isXTitleAdujst()) {
							int adjWidth = (int) ((xtitle.getWidth() + 8 - getX()));
							this.setXScale((float) (this.getX() + adjWidth) * 1.0f
									/ (float) width);
							int ysecSize = this.getWidth() - adjWidth;
							this.setWidthScale((float) ysecSize * 1.0f
									/ (float) width);
						}
					}
				}
			}
		}
		this.recalc();

	}

	public int pick(com.android.a.a.ac point, boolean deviceCanvas, float xRatio,
			float yRatio) {
		this.pickPoint = point;
		// The table area is tested before everything else, so a point inside it always selects
		// item 12.
		if (ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)) {
			if (this.getViewTableAreaRectangle().contains(point)) {
				chart.setSelectedItem(12);
				return 0;
			}
		}
		// Trend lines are tested before data labels; the first nonzero result is returned as is.
		if (trendLineList != null) {
			int size = trendLineList.size();
			for (int i = 0; i < size; i++) {
				VTrendLine view = trendLineList.get(i);
				int extent = view.pick(0, point);
				if (extent != 0) {
					return extent;
				}
			}
		}
		// A second pick within 300 ms of the last one, with item 13 selected and not on the device
		// canvas, returns the cached result in di without hit-testing again. It also stops any
		// running thread.
		if (System.currentTimeMillis() - time <= 300
				&& !deviceCanvas
				&& (chart.getSelectItem() == 13)) {
			time = System.currentTimeMillis();
			if (t != null) {
				t.interrupt();
				t = null;
			}
			return di;
		}
		// Walks the draw list from last to first, so the item drawn on top is tested first and
		// wins on overlap.
		for (int i = chartDrawList.size() - 1; i >= 0; --i) {
			time = System.currentTimeMillis();
			DataLabelBase drawPie = chartDrawList.get(i);
			// 选择当前图表区域选中当前图表
			if (drawPie.isChartPicked()) {
				return chart.getDataIndex();
			}
			if ((chart.getSelectItem() == 13)
					&& drawPie.isLabelHit(di, point, xRatio, yRatio)
					&& pickType != 2) {
				// The thread is started on this object only when none is running, so repeated hits
				// on a label never start a second one.
				if (t == null) {
					chart.setDrawIndex(i);
					t = new Thread(this);
					t.start();
				}
				if (di != 0)
					return di;
			} else {
				if (t != null) {
					t.interrupt();
					t = null;
				}
				int extent = drawPie.pickItem(pickType, point, xRatio, yRatio);
				if (extent > 0) {
					// A positive result whose low 16 bits are nonzero selects item 14; a result
					// with only high bits set selects item 13.
					if ((extent & 0xFFFF) != 0) {
						chart.setSelectedItem(14, false);
					} else {
						chart.setSelectedItem(13, false);
					}
					chart.setDrawIndex(i);
					di = extent;
					return extent;
				} else if (extent < 0) {
					di = extent;
					return extent;
				}
			}
		}
		if (getXAxes(0).isGridVisible()
				&& getXAxes(0).containsGridLine(0, point)) {
			chart.setSelectedItem(11);
			return 0;
		}
		if (getXAxes(0).isMinorGridLineVisibled()
				&& getXAxes(0).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(31);
			return 0;
		}
		if (getYAxes(0).isGridVisible()
				&& getYAxes(0).containsGridLine(0, point)) {
			chart.setSelectedItem(10);
			return 0;
		}
		if (getYAxes(0).isMinorGridLineVisibled()
				&& getYAxes(0).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(30);
			return 0;
		}
		if ((getXAxes(1) != null) && getXAxes(1).isGridVisible()
				&& getXAxes(1).containsGridLine(0, point)) {
			chart.setSelectedItem(46);
			return 0;
		}
		if ((getXAxes(1) != null) && getXAxes(1).isMinorGridLineVisibled()
				&& getXAxes(1).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(48);
			return 0;
		}

		if ((getYAxes(1) != null) && getYAxes(1).isGridVisible()
				&& getYAxes(1).containsGridLine(0, point)) {
			chart.setSelectedItem(45);
			return 0;
		}
		if ((getYAxes(1) != null) && getYAxes(1).isMinorGridLineVisibled()
				&& getYAxes(1).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(47);
			return 0;
		}

		if (getViewPlotRect().contains(point)) {
			/*
			 * 当鼠标移动到绘图区时，决定显示区间和绘图区相同;
			 */
			chart.setSelectedItem(1);
			return 0;
		} else
		{
			// Inside the 3D plot rectangle, the selection changes only when pickType is 0, but the
			// point still counts as hit.
			if (get3DViewPlotRect().contains(point)) {
				if (pickType == 0)
					chart.setSelectedItem(1);
				return 0;
			}
		}
		// -1 means nothing in the chart area was hit; 0 means an area element was hit and the
		// selection was set.
		return -1;
	}

}
