package emo.chart.control;

import android.graphics.Canvas;
import com.android.a.a.p;
import com.android.a.a.d_2;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ah;

import emo.chart.attr.ChartDataUtil;
import emo.simpletext.layout.BlockView;
import emo.chart.pie.CellBounds;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.DataLabelBase;
import emo.chart.pie.PieChart;
import emo.chart.pie.PieChartRenderer;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.FontGraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VChartArea extends ChartInteriorRegion implements Runnable
{
	
	BlockView attr;
	
	private int oldAreaX, oldAreaY, deltaX, deltaY;
	private com.android.a.a.ae oldPlotRect;
	
	private boolean pieFirst;
	private boolean draw3D;
	
	private ArrayList<VTrendLine> trendLineList;
	private VAxis xaxis;
	protected VAxis yaxis;

	private com.android.a.a.ae plotRect = new com.android.a.a.ae();
	private com.android.a.a.ae chartAreaRect = new com.android.a.a.ae(), tableArea_rect = new com.android.a.a.ae();

	private CellBounds plotArea = new CellBounds();
	
	private ArrayList<DataLabelBase> chartDrawList;
	private com.android.a.a.ac[] handPoint;
	
	private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();
	
	@Override
	public void draw(com.android.a.a.p g, boolean isDraft, int xOff, float rateX, float rateY) {
		if(chart == null || AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 262144, -193) == 0)
			return;
		if(getWidth() <= 0 || getHeight() <= 0)
			return;
		FontGraphics destG = (FontGraphics) g;
		int X = getX();
		int Y = getY();
		// The compound assignment truncates to int, e.g. X=15 with rateX=1.5 gives 22.
		X *= rateX;
		Y *= rateY;
		// The 3D path does not clip renderers. The stroke is restored after the renderers and
		// again after the overlays.
		if (draw3D) {
			Canvas canvas2D = destG.getCanvas();
			canvas2D.save();
			fillArea(g, isDraft, xOff, rateX, rateY);
			com.android.a.a.ah stroke = g.getStroke();
			destG.translate(X, Y);
			drawArea(g, isDraft, xOff, rateX, rateY);
			for (DataLabelBase chartRenderer : chartDrawList) {
				chartRenderer.draw(g, isDraft, xOff, rateX, rateY);
			}
			destG.setStroke(stroke);
			
			for (DataLabelBase chartRenderer : chartDrawList) {
			    chartRenderer.drawOverlay(g, isDraft, xOff, rateX, rateY);
			}
			destG.setStroke(stroke);
			drawTableArea(g, isDraft, xOff, rateX, rateY);
			destG.translate(-X, -Y);
			canvas2D = destG.getCanvas();
			canvas2D.restore();
		}
		else {
			Canvas canvas2D = destG.getCanvas();
			canvas2D.save();
			// With pieFirst set, the area fill is skipped in the 2D path.
			if (!pieFirst) {
			    fillArea(g, isDraft, xOff, rateX, rateY);
			}
			destG.translate(X, Y);
			Object clipShape = com.android.a.a.d_2.saveState(destG);

			com.android.a.a.ah stroke = g.getStroke();
			int plotRect_x = (int) (plotRect.a * rateX);
			int plotRect_y = (int) (plotRect.b * rateY);
			int plotRect_width = (int) (plotRect.c * rateX);
			int plotRect_height = (int) (plotRect.d * rateY);
			
			// Draw X-axis grid lines
			preDrawGrids(destG, xaxes, isDraft, xOff, rateX, rateY);
			// Draw Y-axis grid lines
			preDrawGrids(destG, yaxes, isDraft, xOff, rateX, rateY);
			
			// 绘图区的草图位于网格线之后
			int shareLineStyle_index = getShareLineStyleIndex();
			int lineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, shareLineStyle_index,
					-155);
			boolean isDefine = true;
			if (shareLineStyle_index < 0 || lineStyle <= 1) {
				isDefine = false;
			}
			// The frame is drawn when a shared line style is set (index not negative and style
			// above 1). Without one, both chart attributes must be negative.
			if (isDefine || !isDefine && AttrHelper.getAttr16432(chart.isheet, chart.chartIndex) < 0
					&& AttrHelper.getAttr16630(chart.isheet, chart.chartIndex) < 0)
				// 绘制图表区草图
				ChartUtils.drawFrame(chart.isheet, -4,
						getShareLineStyleIndex(), destG, plotRect_x, plotRect_y, plotRect_width, plotRect_height,
						-1, isDraft, xOff, rateX);
			if (chartDrawList != null) {
				boolean large_data = isLargeData();
				Object hint_obj = destG.getRenderingHint(com.android.a.a.af.KEY_ANTIALIASING);
				// Antialiasing is only forced on for small data sets. The previous hint is put
				// back at the end only in that same case.
				if (!large_data)
					destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
				
				boolean isDrawx = true;
				boolean isDrawy = true;
				
				int size = (chartDrawList == null) ? 0 : chartDrawList.size();
				
				boolean is = false;
				if (size == 2) {
					DataLabelBase dataLabelBase1 = chartDrawList.get(0);
					DataLabelBase dataLabelBase2 = chartDrawList.get(1);
					is = (dataLabelBase1 instanceof PieChartRenderer && dataLabelBase2 instanceof PieChartRenderer)
					|| (dataLabelBase1 instanceof PieChart && dataLabelBase2 instanceof PieChart);
				}
				for (int i = 0; i < size; i++) {
					DataLabelBase chartRenderer = chartDrawList.get(i);
					int type = chartRenderer.getChartType();
					// Renderers of type 3, 6, 2 or 4, and type 7 with subtype 0 or 1, take the
					// else branch: they are drawn unclipped and trigger the axes. Every other type
					// is clipped to the plot rectangle.
					if (type != 3 && chartRenderer.getChartType() != 6
							&& chartRenderer.getChartType() != 2 && chartRenderer.getChartType() != 4
							&& (chartRenderer.getChartType() != 7 || chartRenderer.getSubType() != 0 && chartRenderer.getSubType() != 1)) {
						// 将图纸区域之外的内容进行截取 
						if (isDraft)
						destG.clipRect(plotRect_x, plotRect_y, plotRect_width+2, plotRect_height);
						else {
							destG.clipRect(plotRect_x, plotRect_y, plotRect_width+2, plotRect_height+1);
						}
						chartRenderer.draw(g, isDraft, xOff, rateX, rateY);
						// 一些expand绘图元素会将剪切区域进行修改，这里要重新设置
						com.android.a.a.d_2.restoreState(destG, clipShape);
						com.android.a.a.d_2.saveState(destG);
					}
					else {
						// Axes are drawn once per axis group, just before the first renderer on
						// that group. This puts them above earlier clipped renderers and below
						// this renderer. Indices 1 and 0 belong to the primary group, 3 and 2 to
						// the secondary.
						if (chartRenderer.isOnPrimaryAxis()) {
							if (isDrawx) {
								drawAxis(g, 1, isDraft, xOff, rateX, rateY);
								drawAxis(g, 0, isDraft, xOff, rateX, rateY);
								g.setStroke(stroke);
								isDrawx = false;
							}
						}
						else {
							if (isDrawy) {
								drawAxis(g, 3, isDraft, xOff, rateX, rateY);
								drawAxis(g, 2, isDraft, xOff, rateX, rateY);
								g.setStroke(stroke);
								isDrawy = false;
							}
						}
						// When the list holds exactly two pie renderers of the same class, the
						// first is drawn through the overload that takes an extra false argument.
						if (is && i == 0) {
							if (chartRenderer instanceof PieChartRenderer) {
								PieChartRenderer pieChartRenderer = ((PieChartRenderer) chartRenderer);
								pieChartRenderer.draw(g, isDraft, xOff, rateX, rateY, false);
								continue;
							}
							else if (chartRenderer instanceof PieChart) {
								PieChart pieChart = ((PieChart) chartRenderer);
								pieChart.draw(g, isDraft, xOff, rateX, rateY, false);
								continue;
							}
						}
						chartRenderer.draw(g, isDraft, xOff, rateX, rateY);
					}
				}
				if (!large_data)
					destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, hint_obj);
				
				// If no renderer triggered an axis group, that group is still drawn here, after
				// all renderers.
				if (isDrawx) {
					drawAxis(g, 1, isDraft, xOff, rateX, rateY);
					drawAxis(g, 0, isDraft, xOff, rateX, rateY);
					g.setStroke(stroke);
				}
				if (isDrawy) {
					drawAxis(g, 3, isDraft, xOff, rateX, rateY);
					drawAxis(g, 2, isDraft, xOff, rateX, rateY);
					g.setStroke(stroke);
				}
				g.setStroke(stroke);
				for (DataLabelBase chartRenderer : chartDrawList) {
					chartRenderer.drawOverlay(g, isDraft, xOff, rateX, rateY);
				}
			}
			drawAxisAnnotationsAndTitle(destG, yaxes, isDraft, xOff, rateX, rateY);
			drawAxisAnnotationsAndTitle(destG, xaxes, isDraft, xOff, rateX, rateY);
			// 绘制趋势线
			if (trendLineList != null) {
				// Trend lines are clipped to the plot rectangle. Their equations are drawn after
				// the clip is restored, so they may extend past the plot.
				destG.clipRect(plotRect_x, plotRect_y, plotRect_width, plotRect_height);
				Object hint_obj = destG.getRenderingHint(com.android.a.a.af.KEY_ANTIALIASING);
				destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
				int size = trendLineList.size();
				for (int i = 0; i < size; i++) {
					VTrendLine trendLine = trendLineList.get(i);
					// The upper 16 bits of the trend line index are checked. Lines whose cell test
					// returns true are skipped in both passes.
					if(!ChartDataUtil.isValueCell(chart.isheet, chart.chartIndex,
							trendLine.getTrendLineIndex() >> 16)) {
						trendLine.draw(destG, isDraft, xOff, rateX, rateY);
					}
				}
				destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, hint_obj);

				com.android.a.a.d_2.restoreState(destG, clipShape);
				com.android.a.a.d_2.saveState(destG);
				g.setStroke(stroke);
				for (int i = 0; i < size; i++) {
					VTrendLine trendLine = trendLineList.get(i);
					if(!ChartDataUtil.isValueCell(chart.isheet, chart.chartIndex,
							trendLine.getTrendLineIndex() >> 16)) {
						trendLine.drawEquation(destG, isDraft, xOff, rateX, rateY);
					}
				}
			}
			g.setStroke(stroke);
			drawTableArea(g, isDraft, xOff, rateX, rateY);
			com.android.a.a.d_2.restoreState(destG, clipShape);
			// The translation is undone before the canvas restore, so the Graphics offset matches
			// its state before this call.
			destG.translate(-X, -Y);
			canvas2D = destG.getCanvas();
			canvas2D.restore();
		}
	}
	
	// 表格框拖拽手柄绘制
	public void drawTableHandler(com.android.a.a.p g)
	{
		if (g == null)
			return;
		if (handPoint == null)
			return;
		int count = handPoint.length;
		float rateX = chart.getWidthScale();
		float rateY = chart.getHeightScale();
		for (int n = 0; n < count; n++)
		{
			if (handPoint[n] != null)
			{
				// Each handle is a 6x6 square centred on its scaled point, hence the offset of 3.
				int tempX = (int) (handPoint[n].x * rateX) - 3 + this.getViewX();
				int tempY = (int) (handPoint[n].y * rateY) - 3 + this.getViewY();
				ChartCommage.drawHandler2(g, tempX, tempY, 6, 6);
			}
		}
	}
	
	public com.android.a.a.ae get3DPlotRect() {
		com.android.a.a.ae san = getModelDrawingArea();
		// Same size as the model drawing area, with the origin moved to 0,0.
		return new com.android.a.a.ae(0, 0, san.c, san.d);
	}
	
	public com.android.a.a.ae get3DViewPlotRect() {
		float rateX = chart.getWidthScale();
		float rateY = chart.getHeightScale();
		com.android.a.a.ae san = getModelDrawingArea();
		// The same rectangle scaled by the chart's view rates and truncated to int.
		return new com.android.a.a.ae(0, 0, (int) (san.c * rateX), (int) (san.d * rateY));
	}

	
	public String[] getCategoryLabel()
	{
		int count = chart.getChartType();
		boolean isPieChart = false;
		if(count == 3)
			isPieChart =true;
		// Only chart type 3 counts values in pie mode. The labels are the first row of the matrix,
		// or null when the matrix is null or empty.
		count = ChartDataUtil.countValues(chart.isheet, chart.chartIndex, isPieChart);
		
		String[][] data = ChartDataUtil.getStringMatrix(chart.isheet, chart.chartIndex, count);
		if(data != null && data.length > 0)
			return data[0];
		
		return null;
	}
	

	public com.android.a.a.ae getChartAreaRect() {
		return chartAreaRect;
	}
	
	public ArrayList<DataLabelBase> getChartDrawList() {
		// Created on demand. While it stays null, draw skips renderers and axes in the 2D path.
		if (chartDrawList == null)
			chartDrawList = new ArrayList<DataLabelBase>();	
		return chartDrawList;
	}
	

	public int getDataTableOption() {
		boolean outline = chart.isTableAreaVisible();
		if (!outline)
			return 0;
		else {
			// 判断是否显示数据表手柄
			boolean visibleKey = AttrHelper.testBit(AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216,
					-192), 0);
			// Returns 0 when the table is hidden. Otherwise it returns 2 when bit 0 of the option
			// is set, else 1.
			return visibleKey ? 2 : 1;
		}
	}

	public int getDeltaX() {
		return deltaX;
	}
	
	public int getDeltaY() {
		return deltaY;
	}
	
	@Override
	public float getHeightScale() {
		return AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f96);
	}


	public int getOldAreaX() {
		return oldAreaX;
	}
	
	public int getOldAreaY() {
		return oldAreaY;
	}
	
	public com.android.a.a.ae getOldPlotRect() {
		return oldPlotRect;
	}
	

	protected double getOtherValues(int index) {
		// The first renderer holding the series answers. Returns 0 when none does. The draw list
		// must already exist (see getChartDrawList).
		for (DataLabelBase chartRenderer : chartDrawList) {
			if (chartRenderer.hasSeries(index)) {
				return chartRenderer.getOtherValues();
			}
		}
		return 0;
	}


	protected double getPercentage(int seriesIndex, int pointIndex) {
		// The first renderer holding the series answers. Returns 0 when none does. The draw list
		// must already exist.
		for (DataLabelBase chartRenderer : chartDrawList) {
			if (chartRenderer.hasSeries(seriesIndex)) {

				return chartRenderer.getPercentage(seriesIndex, pointIndex);
			}
		}
		return 0;
	}

	

	public CellBounds getPlotArea() {
		// Recreated if it was cleared, so callers never get null.
		if (plotArea == null) {
			plotArea = new CellBounds();
		}
		return plotArea;
	}

	
	public com.android.a.a.ae getPlotRect() {
		return plotRect;
	}

	
	public int getSeriesNum()
	{
		int count = AttrHelper.countRows(chart.isheet, chart.chartIndex);
		// A negative row count is reported as 0.
		return count < 0 ? 0 : count;
	}
	

	@Override
	public int getShareFillStyleIndex() {
		int value;
		if (draw3D)
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x42);
		else
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x13);
		return value;
	}
	
	
	@Override
	public int getShareLineStyleIndex() {
		int value;
		if (draw3D)
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x48);
		else
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x1B);
		return value;
	}
	
	/**
	 * 得到绘制数据表区域的矩形
	 */
	public com.android.a.a.ae getTableAreaRectangle() {
		return tableArea_rect;
	}
	

	public int getTableLineFlag() {
		int dataTableOption = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192);
		return dataTableOption;
	}

	public ArrayList<VTrendLine> getTrendList()
	{
		// Created on demand. While it stays null, draw skips the trend line pass.
		if (trendLineList == null) {
			trendLineList = new ArrayList<VTrendLine>();
		}
		return trendLineList;
	}
	
	public BlockView getView3dAttr() {
		// Created on first use and reused afterwards.
		if (attr == null)
			attr = new BlockView(chart);
		return attr;
	}

	public com.android.a.a.ae getViewPlotRect() {
		return getViewPlotRect(chart.getWidthScale(), chart.getHeightScale());
	}
	
	public com.android.a.a.ae getViewPlotRect(float rateX, float rateY) {
		// Each component is truncated separately, so width and height can shrink by up to one
		// pixel after scaling.
		return new com.android.a.a.ae((int) (plotRect.a * rateX), (int) (plotRect.b * rateY),
				(int) (plotRect.c * rateX), (int) (plotRect.d * rateY));
	}
	
	public com.android.a.a.ae getViewTableAreaRectangle() {
		return new com.android.a.a.ae((int) (tableArea_rect.x * chart.getWidthScale()),
				(int) (tableArea_rect.y * chart.getHeightScale()),
				(int) (tableArea_rect.width * chart.getWidthScale()),
				(int) (tableArea_rect.height * chart.getHeightScale()));
	}
	
	@Override
	public float getWidthScale() {
		return AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f95);
	}
	

	public VAxis getXAxes(int index) {
		if (xaxes != null && index >= 0 && index < xaxes.size()) {
			return xaxes.get(index);
		}
		return null;
	}
	

	public List<VAxis> getXAxes() {
		return xaxes;
	}
	
	
	public VAxis getXAxis() {
		return xaxis;
	}
	

	public int getXAxisCount() {
		if (xaxes == null) {
			return 0;
		}
		else {
			return xaxes.size();
		}
	}
	

	@Override
	public float getXScale() {
		float valueN = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f93);
		// Negative values other than -1 become 0, while -1 passes through. For example, -0.5 gives
		// 0 and -1 stays -1.
		return valueN != -1 && valueN < 0 ? 0 : valueN;
	}
	
	
	public VAxis getYAxes(int index) {
		if (yaxes != null && index >= 0 && index < yaxes.size()) {
			return yaxes.get(index);
		}
		return null;
	}
	

	public List<VAxis> getYAxes() {
		return yaxes;
	}
	

	public VAxis getYAxis() {
		return yaxis;
	}

	
	public int getYAxisCount() {
		if (yaxes == null) {
			return 0;
		}
		else {
			return yaxes.size();
		}
	}
	
	@Override
	public float getYScale() {
		float vlue = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f94);
		// Same rule as getXScale: -1 is kept, other negative values become 0.
		return vlue != -1 && vlue < 0 ? 0 : vlue;
	}
	
	public VAxis getZAxes(int index) {
		if (zaxes != null && index >= 0 && index < zaxes.size()) {
			return zaxes.get(index);
		}
		return null;
	}

	
	public boolean isDraw3D() {
		return draw3D;
	}
	
	public boolean isSelected() {
		return chart.getSelectItem() == 1;
	}

	protected boolean isTableEnable() {
		return ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex);
	}
	
	public boolean isTableSelected() {
		return chart.getSelectItem() == 12;
	}

	public boolean isTableVisible() {
		int flag = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
		// Tests bit 2 of the flag. For example, 4 or 5 gives true, 3 gives false.
		return (flag >> 2 & 1) == 1;
	}
	
	protected boolean isValidCurrentTrend(int seriesIndex) {
		// Expects the trend list to exist (see getTrendList).
		for(VTrendLine trendLine : trendLineList) {
			if(trendLine.isValid(seriesIndex))
				return true;
		}
		return false;
	}

	public boolean isXAxis(VAxis axis)
	{
		if(xaxes.contains(axis))
			return true;
		else
			return false;
	}
	
	void layoutAnnotations(List axes) {
		if (axes == null)
			return;
		int size = axes.size();
		for (int i = 0; i < size; i++) {
			VAxis axis = (VAxis) axes.get(i);
			axis.layoutAnnotations();
		}

	}
	
	public void layoutChartArea(boolean isDraft, int sheetLeft, int sheetTop,
			int sheetRight, int sheetBottom) {
		// The order matters: anchors before annotations, annotations before extents, and extents
		// before the plot rectangle is reduced for the axes.
		resetPlotArea();
		if (!isDraft)
			plotRect.setBounds(0, 0, getModelDrawingArea().width, getModelDrawingArea().height);
		
		boolean tableAdjusted = isTableEnable();
		if (tableAdjusted) {
			tableAdjusted = adjustTableArea();
		}
		if (!isDraft)
			plotRect.setBounds(chartAreaRect.a, chartAreaRect.b,
					chartAreaRect.c, chartAreaRect.d);

		// first we computes all anchors
		calcAnchors(xaxes);
		calcAnchors(yaxes);
		// then we will make annotations.
		makeAnnotations(xaxes);
		makeAnnotations(yaxes);

		// then we will compute all the extents of axes.
		calcAnnotationExtents(yaxes);
		calcAnnotationExtents(xaxes);

		Vector<VAxis> horizaxes = new Vector<VAxis>();
		Vector<VAxis> vertaxes = new Vector<VAxis>();
		getHorizVertAxes(horizaxes, vertaxes);
			adjustPlotRectForAxes(xaxes);
			adjustPlotRectForAxes(yaxes);
			// With a data table, axis parameters and annotations are computed again for the plot
			// rectangle that now excludes the table.
			if (isTableEnable()) {
				calcAxisParams(xaxes, false);
				calcAxisParams(yaxes, false);
				// then we will make annotations.
				makeAnnotations(xaxes);
				makeAnnotations(yaxes);
				
				// then we will compute all the extents of axes.
				calcAnnotationExtents(yaxes);
				calcAnnotationExtents(xaxes);
			}
			layoutAxes(xaxes, false);
			layoutAxes(yaxes, false);
			// then adjust rect coordinate
			adjustForExtents(horizaxes, vertaxes);
		// When the table was fitted, both heights grow by plotRect.y.
		if (tableAdjusted) {
			chartAreaRect.d += plotRect.b;
			plotRect.d += plotRect.b;
		}
		
		adjustAxes(yaxes, isDraft);
		adjustAxes(xaxes, isDraft);
		/*
		 * 若为雷达图，最后调用相应的方法来调整绘图区的大小
		 */
		boolean saveStartIndex = false;
		// Square radar layout applies only to drafts without a definition where every renderer has
		// type 7.
		if(isDraft && !isDefined()) {
			// only when every renderer in the draw list is of type 7
			saveStartIndex = true;
			for (DataLabelBase chartRenderer : chartDrawList) {
				if (chartRenderer.getChartType() != 7) {
					saveStartIndex = false;
					break;
				}
			}
			if(saveStartIndex && xaxis != null && xaxis.isRadar()) {
				layoutAnnotations(xaxes);
				com.android.a.a.ae rect = xaxis.getRadarCategoryExtend();
				
				if(rect != null) {
					// 类目轴范围折算为屏幕坐标
					int left = rect.a + getX();
					int top = rect.b + getY();
					int right = rect.c + getX();
					int bottom = rect.d + getY();
					
					
					int space_left = 0;
					int space_top = 0;
					int space_right = 0;
					int space_bottom = 0;
					// Each space is how far the category extent sticks out of the sheet bounds.
					// The right and bottom overflow are measured after the left and top shift.
					if(left < sheetLeft) {
						space_left = sheetLeft - left;
					}
					if(top < sheetTop)
						space_top = sheetTop - top;
					if(right + space_left > sheetLeft + sheetRight)
						space_right = right + space_left - sheetLeft - sheetRight;
					if(bottom + space_top > sheetTop + sheetBottom)
						space_bottom = bottom + space_top - sheetTop - sheetBottom;
					// The remaining width and height are kept at 10 or more.
					int chartAreaX = getWidth() - space_right;
					int chartAreaY = getHeight() - space_bottom;
					if(chartAreaX < 10)
						chartAreaX = 10;
					if(chartAreaY < 10)
						chartAreaY = 10;
					// The square is centred along the longer side. For example, width 300 and
					// height 200 with no overflow add 50 to space_left and give a side d of 200.
					if(chartAreaX > chartAreaY) {
						space_left += (getWidth() - chartAreaY) / 2;
					}
					else {
						space_top += (getHeight() - chartAreaX) / 2;
					}
					int d = chartAreaX > chartAreaY ? chartAreaY : chartAreaX;
					setX(this.getX() + space_left);
					setY(this.getY() + space_top);
					setWidth(d);
					setHeight(d);
					// 调整渲染区域
					plotRect.setBounds(0, 0, d, d);
				}
			}
		}

		//cal the potential stack text axes.
		adjustAxesForStackText();

		// Plot width and height are kept at 10 or more before the final axis layout.
		if (plotRect.c < 10)
			plotRect.c = 10;
		if (plotRect.d < 10)
			plotRect.d = 10;


		layoutAxes(xaxes, true);
		layoutAxes(yaxes, true);

		// compute the origin and orthogonal point.
		layoutOrigins(xaxes);
		layoutOrigins(yaxes);
		adjustForOrthoExtents(horizaxes, vertaxes);


			layoutAnnotations(xaxes);
			layoutAnnotations(yaxes);

			// check all the annotations.
			checkAnnotations(xaxes);
			checkAnnotations(yaxes);

		layoutTitle();

		//now we adjust the plot Area.
		if (plotArea.leftVisible)
			plotArea.left = plotRect.b;
		if (plotArea.topVisible)
			plotArea.top = plotRect.a;
		if (plotArea.rightVisible)
			plotArea.right = chartAreaRect.d - plotRect.b - plotRect.d;
		if (plotArea.bottomVisible)
			plotArea.bottom = chartAreaRect.c - plotRect.a - plotRect.c;

		// keep a distance of 2 between the table and the plot area
		if (tableArea_rect.x  + tableArea_rect.width > plotRect.a + plotRect.c)
			tableArea_rect.width -= (tableArea_rect.x + tableArea_rect.width - plotRect.a - plotRect.c - 2);
	}
	


}
