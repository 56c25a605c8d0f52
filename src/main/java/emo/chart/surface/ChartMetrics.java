/*
 * Reads per-chart integer and flag attributes for the held chart through AttrHelper, and
 * substitutes a default whenever a lookup returns Integer.MAX_VALUE, which these getters treat as
 * unset. Several defaults depend on the chart's type and subtype. getBarGap also depends on
 * isCompactLayout, and isPerspective is its negation. The getters can be called in any order, but
 * each dereferences the chart, so all of them throw NullPointerException after release.
 */
package emo.chart.surface;

import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.doors.settings.AppSettings;

/**
 * 充当图表模型，存储图表的部分参数属性
 */
public class ChartMetrics {
	//图表本身，持有其引用
	private VChart chart;
	
	//构造方法
	public ChartMetrics(VChart chart) {
		this.chart = chart;
	}
	
	//父序列节点间距
	public int getBarGap() {
		// Compact layout returns zero before the attribute is read, so any stored gap is ignored
		// in that mode.
		if (isCompactLayout()) {
			return 0;
		}
		
		int gap = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -69, false);
		
        if(gap == Integer.MAX_VALUE){
            int type = chart.getChartType();
            int subType = chart.getChartSubType();
            // && binds tighter than ||, so 15 applies to subtype 6, to type 5, or to type 13 with
            // subtype 0 or 1; type 13 with subtype 3, for example, gets 0.
            if(subType == 6  || type == 5 || type == 13 && subType < 2){
                gap = 15;
            } else {
            	gap = 0;
            }
        }
        return gap;
	}
	
	//父子序列的面积比
	public int getBarRatio() {
		int m = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -379, false);
		
		if(m == Integer.MAX_VALUE){
            m = 100;
        }
        return m;
	}
	
	//数据标签偏移
	public int getDataLabelOffset() {
		int pointDistance = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -380, false);
		
		if(pointDistance == Integer.MAX_VALUE){
            // The unset default is 20. With column limit 1, a non-zero type with subtype 3 through
            // 6 gets 340. Otherwise type 13 with a subtype above 1 gets 0.
            pointDistance = 20;
            if (AppSettings.getColumnLimit() == 1){
                if (chart.getChartType() != 0 && chart.getChartSubType() >= 3
                        && chart.getChartSubType() <= 6){
                    pointDistance = 340;
                }
            }
            else {
                if (chart.getChartType() == 13 && chart.getChartSubType() > 1){
                    pointDistance = 0;
                }
            }
        }
		
        return pointDistance;
	}

	//子序列节点间距
	public int getSeriesGap() {
		int gap = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -381, false);
		
        if (gap == Integer.MAX_VALUE) {
            int type = chart.getChartType();
            int subType = chart.getChartSubType();
            // Unset defaults: type 3 with subtype 1 or 3 gives 30, type 13 with a subtype above 1
            // gives 90, and every other chart gives 15.
            if ((type == 3 && (subType == 1 || subType == 3))) {
                gap = 30;
            } else if (type == 13 && subType > 1){
                gap = 90;
            } else {
                gap = 15;
            }
        }
		return gap;
	}
	
	//标注尺寸
	public int getMarkerSize() {
		int size = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -133, false);
		
        if(size == Integer.MAX_VALUE){
            size = 150;
        }
        return size;
	}
	
	//Y值长度
	public int getYValueCount() {
		// Counts the chart's Y value array instead of reading a stored attribute.
		return chart.getYValues().length;
	}
	
	//线型最大尺寸
	public int getMaxSize() {
		int size = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -117, false);
		
        if(size == Integer.MAX_VALUE){
            size = 150;
        }
        return size;
	}
	
	public int getPointCapacity() {
		return chart.getMaxPointNum();
	}

	public int getPlotHeight() {
		return chart.getChartArea().getPlotRect().d;
	}

	public int getPlotWidth() {
		return chart.getChartArea().getPlotRect().c;
	}
	
	//透明度
	public int getTransparency() {
		int trans = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex,
				196608,
				58, -100, false);
		
		if (trans == Integer.MAX_VALUE) {
			trans = 100;
		}
		
		return trans;
	}
	
	public VChart getChart() {
		return chart;
	}
	
	public boolean isCompactLayout() {
		//判断是否为紧凑型，未设置时由图表类型决定
		int flags = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 196608,
        		58, -103, false);
		
		if (flags == Integer.MAX_VALUE) {
			// When unset, the layout is compact only if subtype is below 6 and type is neither 5
			// nor 13, so type 13 charts are never compact by default.
			return chart.getChartSubType() < 6 && chart.getChartType() != 5 && chart.getChartType() != 13;
		}
		
		// Uses bit 1 of the same word whose bit 0 drives isLabelVisible: flags 2 means compact
		// with labels hidden, and flags 3 means both are on.
		return (flags >> 1 & 1) == 1;
	}
	
	
	public boolean isLabelVisible() {
		int flags = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 196608,
        		58, -103, false);
		
		if (flags == Integer.MAX_VALUE) {
			return true;
		}
		return (flags & 0x01) == 1;
	}
	
	public int getTextFlags() {
		// Unlike the other getters, this applies no Integer.MAX_VALUE check, so the raw lookup
		// result is returned.
		int flag = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		
		return flag;
	}
	
	public void release() {
		chart = null;
	}

	// The 3-D view attributes are read by the getters above: -380 the rotation around the vertical
	// axis (default 20), -381 the elevation (default 15), -69 the perspective angle, -379 the depth percent, -133 the gap width, -117 the gap depth, -103 the
	// right-angle-axes flag (isCompactLayout).

	public boolean isPerspective() {
		// Follows the same flag bit and type-based default as isCompactLayout, inverted.
		return !isCompactLayout();
	}
}
