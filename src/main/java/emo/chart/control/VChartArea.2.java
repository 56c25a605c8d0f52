package emo.chart.control;

import com.android.a.a.ae;

import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.surface.ValueAxis;
import emo.chart.surface.Point3D;
import emo.chart.surface.ChartGeometry;
import emo.chart.pie.CellBounds;
import emo.chart.pie.LineSeriesRenderer;
import emo.chart.pie.PieSeries;
import emo.chart.pie.DoughnutSeries;
import emo.chart.pie.ChartSeriesRenderer;
import emo.chart.pie.ExplodedPieSeries;
import emo.chart.pie.PieChartLayout;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieRenderer;
import emo.chart.pie.BubbleSeries;
import emo.chart.pie.DataLabelBase;
import emo.chart.pie.PieChart;
import emo.chart.pie.PieChart2;
import emo.chart.pie.Range2;
import emo.chart.pie.ColumnSeriesRenderer;
import emo.chart.pie.PieSeriesRenderer;
import emo.chart.pie.RingSeriesRenderer;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.format.NumberFormatParser;
import emo.style.TextStyle;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;

import java.util.ArrayList;
import java.util.List;

public class VChartArea extends ChartInteriorRegion implements Runnable
{
	private int deltaX;
	private int deltaY;
	private boolean draw3D;
	private boolean pieFirst;
	private int tableKeyWidth;
	private VAxis xaxis;
	protected VAxis yaxis;
	private double holeValue=Double.MAX_VALUE;
	private ae plotRect = new ae();
	private ae chartAreaRect = new ae();
	private ae tableArea_rect = new ae();
	private CellBounds plotArea = new CellBounds();
	private ArrayList<VAxis> xaxes = new ArrayList<>();
	private ArrayList<VAxis> yaxes = new ArrayList<>();

	/**
	 * 根据各轴所占大小调整绘图区，并放置各轴的位置
	 * @param list 轴的集合
	 */
	private void adjustPlotRectForAxes(List list)
	{
		if(list == null) return;
		int n = list.size();

		int addUP=0, addDown=0, addLeft=0, addRight=0;
		VAxis axis;

		for(int x = 0;x < n;x++)
		{
			axis = (VAxis)list.get(x);
			if (!axis.isVisible() || axis.invalidateRadar())
				continue;
			if(axis.isCircle()) continue;//饼图.圆环图xy值轴里不正确的不计算
			// Axes with tick mark 0 reserve no space but are still positioned in the second loop.
			if(axis.getTickMark() == 0)
				continue;

			if(axis.isVertical())
			{
				// Axes only grow to extents_ortho here; they are never shrunk.
				if(axis.extents_ortho > axis.getWidth())
					axis.setSize(axis.extents_ortho, axis.getHeight());
				// A vertical x axis reserves space on the left even when it is not flagged
				// left-side.
				if(axis.isLeftSide() || isXAxis(axis))
				{
					// In 3D, axes on one side overlap, so only the widest is reserved. In 2D they
					// stack, so their widths add up.
					if(draw3D)
						addLeft = Math.max(addLeft, axis.getWidth());
					else
						addLeft += axis.getWidth();
				}
				else if(axis.isRightSide())
				{
					if(draw3D)
						addRight = Math.max(addRight, axis.getWidth());
					else
						addRight += axis.getWidth();
				}
			}
			else
			{
				if(axis.extents_ortho > axis.getHeight())
					axis.setSize(axis.getWidth(), axis.extents_ortho);
				if(axis.isTopSide())
				{
					if(draw3D)
						addUP = Math.max(addUP, axis.getHeight());
					else
						addUP += axis.getHeight();
				}
				else if(axis.isBottomSide() || (isXAxis(axis) && !isTableEnable()))
				{
					if(draw3D)
						addDown = Math.max(addDown, axis.getHeight());
					else
						addDown += axis.getHeight();
				}
			}
		}

		if(!getPlotArea().isTopVisible())
			plotRect.a = getPlotArea().getTop();

		if(!getPlotArea().isLeftVisible())
			plotRect.b = getPlotArea().getLeft();

		int yLeft = plotRect.a;
		int yRight = getPlotArea().isBottomVisible() ? plotRect.a + plotRect.c :chartAreaRect.c -getPlotArea().getBottom();
		int xUp = plotRect.b;
		int xDown = getPlotArea().isRightVisible() ? plotRect.b +plotRect.d : chartAreaRect.d -getPlotArea().getRight();
		int m = list.size();
		for(int x = 0;x < m;x++)
		{
			axis = (VAxis)list.get(x);
			// With pieFirst set, no axis is moved; space reserved above still applies.
			if (!axis.isVisible() || pieFirst)
				continue;

			if(axis.isVertical())
			{
				if(axis.isLeftSide())
				{
					if(getPlotArea().isTopVisible())
					{
						if(draw3D)
							axis.setLocation(yLeft + addLeft - axis.getWidth(), axis.getTop());
						else
						{
							axis.setLocation(yLeft, axis.getTop());
							yLeft += axis.getWidth();
						}
					}
					else
					{
						if(draw3D)
							axis.setLocation(yLeft - axis.getWidth(), axis.getTop());
						else
						{
							axis.setLocation(yLeft - addLeft, axis.getTop());
							yLeft += axis.getWidth();
						}
					}
				}
				else if(axis.isRightSide())
				{
					if(getPlotArea().isBottomVisible())
					{
						axis.setLocation(yRight - addRight, axis.getTop());
					}
					else
					{
						axis.setLocation(yRight, axis.getTop());
					}
					if(!draw3D)
						yRight += axis.getWidth();
				}
			}
			else
			{
				if(axis.isTopSide())
				{
					if(getPlotArea().isLeftVisible())
					{
						if(draw3D)
							axis.setLocation(axis.getLeft(), xUp + addUP - axis.getHeight());
						else
						{
							axis.setLocation(axis.getLeft(), xUp);
							xUp += axis.getHeight();
						}
					}
					else
					{
						if(draw3D)
							axis.setLocation(axis.getLeft(), xUp - axis.getHeight());
						else
						{
							axis.setLocation(axis.getLeft(), xUp - addUP);
							xUp += axis.getHeight();
						}
					}
				}
				else if(axis.isBottomSide())
				{
					if(getPlotArea().isRightVisible())
					{
						axis.setLocation(axis.getLeft(), xDown - addDown);
					}
					else
					{
						axis.setLocation(axis.getLeft(), xDown);
					}
					if(!draw3D)
						xDown += axis.getHeight();
				}
			}
		}
	}

	/**
	 * set the Y axis title auto Adjust;
	 */
	private void adjustScaleTitleExtents(){

		VTitle title = chart.getYScaleTitle();
		if(title != null && title.isShowScaleTitle() && !chart.is100PercentType() && getYAxes(0).isVisible()){
			ValueAxis yaxis = (ValueAxis)getYAxes(0);
			Point3D[][] faces = ChartGeometry.buildSurfaces(chart);
			Point3D[] surface = faces[1];
			Point3D origin = surface[surface.length-1];
			int[] angles=ChartGeometry.getViewAngles(chart,1);
			if(angles[0]!=54&&angles[0]!=52){
				// This reads the last value label, so it needs at least one label. The title
				// pushes the plot by the amount it overflows the space above the top label.
				int preSpace = (int)(origin.getScreenY() - yaxis.valueLabels.get(yaxis.valueLabels.size()-1).getY());
				if(title.getHeight() > preSpace){
					int t = title.getHeight() - preSpace;
					plotRect.d -= t;
					plotRect.b += t;
				}
			}else{
				// For these two view angles only field d shrinks; the space is measured against
				// the 3D plot rect.
				int preSpace = get3DPlotRect().d-(plotRect.b+plotRect.d + yaxis.extents_ortho);
				if(title.getHeight() > preSpace){
					int t = title.getHeight() - preSpace;
					plotRect.d -= t;
				}
			}
		}
	}

	/**
	 * 计算数据表区域，并从图表区中扣除
	 * @return 数据表是否可用
	 */
	private boolean adjustTableArea()
	{
		int left = chartAreaRect.a;
		int top = chartAreaRect.b;
		int right =chartAreaRect.c;
		int bottom = (int)(chartAreaRect.d * .85);
		int columns = (int)(chartAreaRect.c * .382);

		boolean tableEnable = true;

		int attrIndex = chart.getDataTableShareTextAttIndex(true);
		boolean unUseLS = ChartUtils.isLineStyleUnused(chart);
		CompositeFont compositeFont = ChartUtils.getCompositeFont(attrIndex, chart.isheet);
		CharStyle style = ChartUtils.createCharStyle(AttributeUtils.convert(attrIndex,chart.isheet.getBook().getAttrLib(),ChartCommage.fontAttr));
		FontFamilyGroup font = (FontFamilyGroup)compositeFont.getFont();

		int	tableFontHeight = ChartUtils.getTableFontHeight(chart, attrIndex, font, style);

		//图例
		int keyWidth = 0;
		int keyHeight = 0;
		int flag = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192);
		boolean hasLegendkey = (flag&1) == 1;
		if(hasLegendkey){
			keyHeight = ChartUtils.getLegendKeyHeight(chart,attrIndex);
			keyWidth = ChartUtils.getLegendKeyWidth(chart,keyHeight);
			// tableKeyWidth is only updated when bit 0 of the flag is set; otherwise it keeps its
			// earlier value.
			tableKeyWidth = keyWidth;
		}
		// Table height is key width plus font height plus padding (17, or 12 without text), capped
		// at 38.2% of chartAreaRect.c. Key width 10 and font 12 give 39; with c = 100 the cap
		// makes it 38.
		int tableHeight = keyWidth + tableFontHeight ;
		if(tableHeight>0){
			if(tableFontHeight>0){
				tableHeight+=17;
			}else{
				tableHeight+=12;
			}

		}else{
			tableHeight = 0;
		}
		tableHeight = tableHeight > columns?columns:tableHeight;

		int fontLength = tableFontHeight >0 ? (keyHeight > 0 ? tableHeight-keyHeight-16:tableHeight-12):0;
		int tableFontWidth= ChartUtils.getTableTextWidth(chart,fontLength, attrIndex, font, style);
		if(!unUseLS){
			int tableFontSpace = ChartUtils.getTableTextSpace(chart,attrIndex, font, style);
			tableFontWidth+=tableFontSpace;
		}
		// The strip under the chart is the smaller of 85% of chartAreaRect.d and the text width,
		// plus a 3-pixel gap.
		bottom = bottom>tableFontWidth?tableFontWidth:bottom;

		// chartAreaRect is shrunk in place, so each call reduces it again.
		chartAreaRect.a += 3;
		bottom = bottom + 3;
		chartAreaRect.a += tableHeight;
		chartAreaRect.c -= 3;
		chartAreaRect.c -= tableHeight;
		chartAreaRect.d -= bottom;
		top = top + chartAreaRect.d;

		VAxis axis = getYAxes(0);
		// The table is disabled when y axis 0 is horizontal, or when the line style is unused and
		// the table has height.
		tableEnable = !axis.isVertical()||(unUseLS&&tableHeight!=0)?false:tableEnable;
		tableArea_rect.a = left;
		tableArea_rect.b = top;
		tableArea_rect.c = right;
		tableArea_rect.d = bottom;
		return tableEnable;
	}

	/**
	 * 分析是否用分类轴，若用，是数字还是分类文本
	 * @param axis
	 * @param isyaxis true:是Y轴的左轴或右轴；false:是X轴的上轴或下轴
	 * @param yaxiscat Y轴的左轴或右轴的类别,如果是X轴参数值不限制
	 * @return 分类值，或按点数生成的数值
	 *
	 */
	private double[] analyzeCategoryAxis(VAxis axis,boolean isyaxis,int yaxiscat)
	{
		int xy = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axis.axisNo, -189);
		// Bit 16 marks a discrete xy axis and bit 2 a category axis; the view category type is set
		// only for discrete axes.
		boolean isdiscretexy = ((xy >> 16)&1) == 1;
		boolean iscategory;
		if(!axis.isMultiLabels() && !ChartEditUtil.isSpecialChart(chart.isheet, chart.chartIndex)){
			if(!isdiscretexy){ //不是离散xy
				iscategory = ((xy >> 2)&1) == 1;
				if(iscategory){ //判断是否符合分类值类型
					double[] keys = chart.getCategoryValues();
					boolean support=false;
					if(keys!=null){
						int len = keys.length;
						for(int i=0;i<len;i++){
							if(!Double.isNaN(keys[i])){
								support = true;
								break;
							}
						}
					}
					// Category values with no number other than NaN are rebuilt, so the axis has
					// usable keys.
					if(keys==null||!support)
						this.chart.initCategoryValues();
				}
			}else if(!axis.isRadar()&&!axis.isXValueType()&&!axis.isCircle()){ //判断是否符合分类文本类型
				TextStyle ts = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, false, true);
				iscategory = (ts!=null && ((ts.getFrameType()==4) || (ts.getFrameType()==11 &&
						ts.getFrameText()!=null && NumberFormatParser.getFormatType(ts.getFrameText())==4)));
				if(iscategory){
					this.chart.clearCategoryValues();
					double[] keys = chart.getCategoryValues();
					if(keys!=null){
						boolean support = false;
						int len = keys.length;
						for(int i=0;i<len;i++){
							if(!Double.isNaN(keys[i])){
								support = true;
								break;
							}
						}
						iscategory=iscategory&&support;
					}else{
						iscategory=false;
					}
				}
			}else{
				//若轴类别为雷达或者XY值无效或者饼图.圆环图xy值轴里不正确的
				iscategory=false;
			}
		}else{
			iscategory=false;
		}
		if(isdiscretexy){
			if(iscategory)//离散xy数字分类类型
				axis.setViewCategoryType(2);
			else //离散xy数字非分类类型
				axis.setViewCategoryType(0);
		}
		if(!iscategory){
			if(isyaxis){
				double[] yValues = chart.getYValues(yaxiscat);
				if(yValues != null)
					return ChartDataUtil.createValues(yValues.length > chart.getMaxPointNum() ? chart.getMaxPointNum() : yValues.length);
			}
			return ChartDataUtil.createValues(chart.getMaxPointNum());
		}
		return chart.getCategoryValues();

	}

	/**
	 * 按绘图区的宽高比例扩展气泡图x轴和y轴的数值范围
	 */
	private void calBubble()
	{
		Range2 xrg = new Range2(xaxis.getLimits().min,xaxis.getLimits().max);
		Range2 yrg = new Range2(yaxis.getLimits().min,yaxis.getLimits().max);

		int majorWidth = chartAreaRect.c - plotArea.getTop() - plotArea.getBottom();
		int majorHeight = chartAreaRect.d - plotArea.getLeft() - plotArea.getRight();
		boolean isVertical = xaxis.isVertical();

		double xdel,ydel;

		// Each range is widened by a quarter of its span on both sides, with the axis along the
		// longer side of the plot scaled by the aspect ratio. For x 0..8 on a 400x200 area, not
		// vertical: xdel = 8/4·200/400 = 1, giving -1..9.
		if(majorWidth > majorHeight){
			if(isVertical){
				xdel = (xrg.max - xrg.min)/4;
				ydel = (yrg.max - yrg.min)/4*majorHeight/majorWidth;
			}
			else{
				xdel = (xrg.max - xrg.min)/4*majorHeight/majorWidth;
				ydel = (yrg.max - yrg.min)/4;
			}
		}
		else{
			if(isVertical){
				xdel = (xrg.max - xrg.min)/4*majorWidth/majorHeight;
				ydel = (yrg.max - yrg.min)/4;
			}
			else{
				xdel = (xrg.max - xrg.min)/4;
				ydel = (yrg.max - yrg.min)/4*majorWidth/majorHeight;
			}
		}

		// A zero-span range gets a fixed ±0.5 so the axis still has width.
		if(xdel != 0){
			xrg.min -= xdel;
			xrg.max += xdel;
		}
		else{
			xrg.max += 0.5d;
			xrg.min -= 0.5d;
		}

		if(ydel != 0){
			yrg.min -= ydel;
			yrg.max += ydel;
		}
		else{
			yrg.max += 0.5d;
			yrg.min -= 0.5d;
		}
		xaxis.setLimits(xrg);
		yaxis.setLimits(yrg);
	}

	/**
	 * 求出绘制3D图表的偏移量和一些标志值
	 */
	private void calc3D()
	{
		int type = chart.getChartType();
		int styleIndex = chart.getChartSubType();
		boolean isDraw3D1 = chart.is3DChartType();

		// 3D offsets are computed only when is3DChartType() is true and both ArrayUtil checks
		// return false; otherwise draw3D is cleared and both offsets are zeroed. This keeps layout
		// code from using stale deltas.
		if(isDraw3D1 && !ArrayUtil.isOutOfRange(type) && !ArrayUtil.isValidStyleIndex(type, styleIndex))
		{
			double angle1 = 18 * Math.PI/180;
			double angle2 = 25 * Math.PI/180;
			double sinA1 = Math.sin(angle1);
			double sinA2 = Math.sin(angle2);
			double cosA2 = Math.cos(angle2);
			double depth = 10/ 100d;

			// Width is floored at 1 so delta stays positive. For width 400: delta = 400 /
			// (sin18°·cos25°·0.1 + 1) · 0.1 ≈ 38.9, deltaX = (int)10.9 = 10 and deltaY =
			// (int)-16.45 = -16.
			int width = Math.max(1, getWidth());
			double delta = width / (Math.abs(sinA1)*cosA2*depth + 1)*depth;
			deltaX = (int)(sinA1 * delta * cosA2);
			deltaY = (int)(- delta * sinA2);

			// Clamping runs before draw3D is derived, so the flag reflects the clamped offsets;
			// the relayout result is ignored here.
			checkDeltaValues();

			draw3D = deltaX != 0 || deltaY != 0;

		}
		else{
			draw3D= false;
			deltaX = 0;
			deltaY = 0;
		}
	}

	/**计算各轴的显示扩展
	 * @param list 轴的集合
	 */
	private void calcAnnotationExtents(List list)
	{
		if(list == null) return;
		int num = list.size();
		VAxis axis = null;

		for(int x = 0;x < num;x++){
			axis = (VAxis)list.get(x);
			axis.calcAnnotationExtents();
		}
	}

	/**
	 * 计算轴的参数
	 * @param list 轴的集合
	 * @param updateAutoOn  true：存储format，false；不存储format
	 */
	private void calcAxisParams(List list,boolean updateAutoOn){
		if(list == null) return;
		int numAxes = list.size();
		VAxis axis = null;

		for(int x = 0;x < numAxes;x++){
			axis = (VAxis)list.get(x);
			axis.calcAxisParams(updateAutoOn);
		}
	}

	/**
	 * 求出各点堆积合计的最小、最大值，并入minmax
	 * @param minmax Range2
	 * @param indexY
	 */
	private void calcYMinMaxOfTotals(Range2 minmax, int indexY)
	{
		int[] indexYs = ChartEditUtil.getObjectIndexes(chart.isheet, chart.chartIndex, indexY);
		if(indexYs==null||indexYs.length==0)
			return;

		// Chart type 5 with subtype above 2 stacks absolute values, so negatives add to the
		// positive total.
		boolean isAbsolute = ((chart.getChartType() == 5)&&(chart.getChartSubType() >2))?true:false;

		double deltaMin,deltaMax;
		Range2 rg =new Range2();

		int nvalues = chart.getMaxPointNum();
		int nseries = indexYs.length;

		// Each point's stack range runs from the negative sum up to the positive sum. For values
		// 3, -2, 5 this gives n = 3, then 8 and m = -2, so the point range is [-2, 8]. rg keeps
		// the widest range over all points.
		for(int ii=0;ii<nvalues;ii++)
		{
			deltaMin = Double.MAX_VALUE;
			deltaMax = -Double.MAX_VALUE;
			double m = 0;
			double n = 0;
			double p;

			for(int jj=0;jj<nseries;jj++)
			{
				double[] values = chart.getYValues(indexYs[jj]);
				// Series shorter than the point index are skipped, and so are values equal to
				// holeValue. NaN and infinite values count as 0.
				if(ii<values.length && values[ii] != holeValue)
				{
					p = values[ii];
					if(Double.isNaN(p)||Double.isInfinite(p)) p=0;
					if(isAbsolute) p =  Math.abs(p);
					if(p >= 0)
					{
						n+=p;
						// The negated comparisons also replace the sentinel starting values.
						// deltaMin ends at the first non-negative running sum, because n never
						// decreases.
						if(!(deltaMax > n))
							deltaMax = n;
						if(!(deltaMin < n))
							deltaMin = n;
					}
					else
						m+=p;
				}
			}
			if(m<0)
				deltaMin = m;
			// When a point has no non-negative value, deltaMax is still -MAX_VALUE, so it is
			// raised to 0 to keep zero in range.
			if(!(deltaMax>=0))
				deltaMax = 0;

			if(rg.max>deltaMax)
				deltaMax = rg.max;
			rg.max = deltaMax;
			if(rg.min<deltaMin)
				deltaMin = rg.min;
			rg.min = deltaMin;
		}
		minmax.union(rg);
	}

	/**
	 * 计算Z轴最小最大值
	 * @param zaxis
	 */
	private void calcZAxisMinMax(VAxis zaxis)
	{
		int[] indexZ = ChartEditUtil.getObjectIndexes(chart.isheet, chart.chartIndex, 0);
		if(indexZ==null||indexZ.length==0)
			return;
		int nseries = indexZ.length;
		Range2 zrg = new Range2();
		zrg.min = 0;
		// The z axis spans series indexes 0..n-1 with no automatic step.
		zrg.max = nseries - 1;
		zaxis.setLimits(zrg);
		zaxis.step = 0;
	}

	/**
	 * 将3D偏移量限制在绘图区大小以内
	 * @return 偏移量是否被调整
	 */
	private boolean checkDeltaValues()
	{
		boolean needReLayout = false;

		// Offsets are clamped only when both plot dimensions are positive. Their sign is kept and
		// their magnitude limited to field c or d.
		int width = plotRect.c;
		int height = plotRect.d;

		if(width > 0 && height>0)
		{
			width = plotRect.c;
			int dx = Math.abs(deltaX);
			if(dx > width){
				deltaX = (deltaX < 0) ? - width : width;
				needReLayout = true;
			}
			height = plotRect.d;
			int dy = Math.abs(deltaY);
			if(dy > height){
				deltaY = (deltaY < 0) ? - height : height;
				needReLayout = true;
			}
		}

		return needReLayout;
	}

	/**
	 * 按图表类型和子类型建立图表绘制对象
	 * @param type 图表类型
	 * @param style 图表子类型
	 * @param order 系列序号
	 * @return 绘制对象，不支持的类型返回null
	 */
	private DataLabelBase creatChartDraw(int type, int style, int order)
	{
		DataLabelBase draw = null;

		if (!ArrayUtil.isOutOfRange(type) && !ArrayUtil.isValidStyleIndex(type, style))
		{
			switch (type)
			{
			case 0:
			case 1:
				if (style == 0 || style == 3)
				{
					draw = new ColumnSeriesRenderer();
				}
				else
				{
					draw = new ChartSeriesRenderer();
				}
				break;
			case 2:
				if (style == 0 || style == 3)
				{
					draw = new LineSeriesRenderer();
				}
				else
				{
					draw = new ExplodedPieSeries();
				}
				break;
			case 3:
				if (style == 2)
				{
					draw = new PieSeriesRenderer();
				}
				else if (style == 5)
				{
					draw = new PieChart();
				}
				else
				{
					draw = new PieChart2();
				}
				break;
			case 4:
				draw = new LineSeriesRenderer();
				break;
			case 5:
				if (style == 0 || style == 3)
				{
					draw = new PieRenderer();
				}
				else
				{
					draw = new DoughnutSeries();
				}
				break;
			case 6:
				if (style == 0)
					draw = new RingSeriesRenderer();
				else
					draw = new PieChartLayout();
				break;
			case 7:
				draw = new PieSeries();
				break;
			case 8:
				draw = new BubbleSeries();
				break;
			default:
				break;
			}

			// Unsupported type and style pairs return null without binding a chart or series
			// index.
			if (draw != null)
			{
				draw.setChart(chart, type, style);
				draw.setSeriesIndex(order);
			}
		}
		return draw;
	}

	/**
	 * 画背景。
	 * @param g
	 */
	private void drawArea(com.android.a.a.p g, boolean isSelected, int color, float zoom, float xscale)
	{
		// calculate the drawing area for 3D chart.
		int left = plotRect.a;
		int top = plotRect.b;
		int width = plotRect.c;
		int height = plotRect.d;

		// In 3D the frame is drawn at the origin with the model area's size instead of plotRect.
		if (isDraw3D())
		{
			ae model = getModelDrawingArea();
			width = model.c;
			height = model.d;
			left = 0;
			top = 0;
		}

		// Fields a and c are scaled by zoom and b and d by xscale; the int compound assignment
		// truncates the result.
		left *= zoom;
		top *= xscale;
		width *= zoom;
		height *= xscale;
		ChartUtils.drawFrame(chart.isheet, isDraw3D() ? -12 : -4, getShareLineStyleIndex(), g, left, top, width, height, -1, isSelected, color, zoom);
	}

	/**
	 * 画所有轴
	 * @param g
	 */
	private void drawAxes(com.android.a.a.p g, List list, boolean isSelected, int color, float zoom, float xscale)
	{
		if(list == null) return;
		VAxis axis = null;
		int n = list.size();

		for(int xi = 0;xi< n;xi++)
		{
			axis = (VAxis)list.get(xi);
			if (!axis.isVisible())
				continue;

			axis.draw(g, isSelected, color, zoom, xscale);
		}
	}

	/**
	 * 只绘制目标坐标轴
	 * @param g
	 * @param type  type = 0：下轴;type = 1：左轴;type = 2：上轴;type = 3:右轴
	 * @param isSelected
	 * @param color
	 * @param zoom
	 * @param xscale
	 */
	private void drawAxis(com.android.a.a.p g, int type, boolean isSelected, int color, float zoom, float xscale)
	{
		VAxis axis = null;
		List yaxis = yaxes;

		// Types 0 and 2 are looked up in xaxes, the others in yaxes; only axes whose axisNo equals
		// type are drawn.
		if(type ==0|| type ==2){
			yaxis = xaxes;
		}
		if(yaxis == null) return;

		int n = yaxis.size();
		for(int xi = 0;xi< n;xi++)
		{
			axis = (VAxis)yaxis.get(xi);
			if(axis.axisNo==type&&axis.isVisible())
				axis.draw(g, isSelected, color, zoom, xscale);
		}
	}

}
