/*
 * Keeps one region's position and size inside a chart and derives model-space and view-space
 * bounds from them. Each coordinate either comes from the x, y, width and height fields or, when
 * its scale getter does not return -1, from that fraction of the chart's model or initial size,
 * which is then written back into the field. View values are multiplied by the chart's width or
 * height scale. The drawing, title and edit areas clamp or inset the view bounds against the chart
 * using a LIMIT margin. The scale setters and editing hooks have empty bodies in this class.
 */
package emo.chart.control;

import android.view.MotionEvent;

import com.android.a.a.p;
import com.android.a.a.ae;
import com.android.a.a.d.c;

import emo.chart.pie.ChartUtils;

/**
 * 图表中的可编辑对象。
 *
 * 包含通用的对象属性。
 */
public class ChartInteriorRegion {
	/**
	 * Fallback position and size, read on the -1 scale path and overwritten by the getters on the
	 * scale path.
	 */
	private int x, y, width, height;
	public VChart chart;
	public int spaces = 8;

	/**
	 * 构造。
	 *
	 * @param chart
	 * 			含有该区域的图表对象。
	 */
	public ChartInteriorRegion(VChart chart) {
		this.chart = chart;

	}

	public void beginEdit(MotionEvent event) {

	}

	public void draw(com.android.a.a.p g, boolean isPrint, int w, float sX, float sY) {

	}

	/**
	 * 是否自动缩放。
	 */
	public int getAutoScale() {
		return -1;
	}

	/**
	 * 获取绘制区域。
	 */
	public com.android.a.a.ae getDrawingArea() {
		return getViewBounds();
	}

	/**
	 * 编辑区域。
	 */
	public com.android.a.a.ae getEditArea() {
		// Insets the view bounds by 6 per side scaled by the chart's scales, so 12 comes off width
		// and height; with scales 1, bounds (100,50,200,80) give (106,56,188,68). The result is
		// the shared ChartUtils.tempRect, so the next user of that field overwrites it.
		com.android.a.a.ae r = getViewBounds();
		ae er = ChartUtils.tempRect;
		er.a = (int) (r.a + 6 * chart.getWidthScale());
		er.b = (int) (r.b + 6 * chart.getHeightScale());
		er.c = (int) (r.c - 12 * chart.getWidthScale());
		er.d = (int) (r.d - 12 * chart.getHeightScale());
		return er;
	}

	/**
	 * 焦点外框区域：选中内外区域
	 */
	public com.android.a.a.d.c getFrameArea() {
		// r1 holds the bounds grown by 6 per side and r2 the bounds shrunk by 6; r2 is subtracted
		// from r1 before r1 is returned.
		com.android.a.a.ae r = getViewBounds();
		com.android.a.a.d.c r1 = new com.android.a.a.d.c(new com.android.a.a.ae(r.a - 6, r.b - 6, r.c + 12, r.d + 12));
		com.android.a.a.d.c r2 = new com.android.a.a.d.c(new com.android.a.a.ae(r.a + 6, r.b + 6, r.c - 12, r.d - 12));
		r1.subtract(r2);
		return r1;
	}

	/**
	 * On the scale path the height is the fraction of the chart's initial height (autoscale 0) or
	 * model height, cached in the field; with this class's scale 1 and autoscale -1 it equals the
	 * model height.
	 */
	public int getHeight() {
		float scale = getHeightScale();
		if (scale != -1)
			this.height = (int)(scale*(getAutoScale()==0?chart.getInitHeight():chart.getModelHeight()));
		return this.height;
	}

	/**
	 * 高度缩放百分比。
	 */
	public float getHeightScale() {
		return 1;
	}

	/**
	 * 获取模型状态区域，以模型为坐标系。
	 */
	public com.android.a.a.ae getModelBounds() {
		return new com.android.a.a.ae(getX(), getY(), getWidth(), getHeight());
	}

	/**
	 * 模型绘制区域。
	 */
	public com.android.a.a.ae getModelDrawingArea() {
		// Pulls an overflowing region left or up, then moves a negative start to LIMIT, and only
		// if it still overflows shrinks width or height. Example: model width 500, x 450, width
		// 100 gives a = 400 - LIMIT.
		ae r = getModelBounds();
		if (r.a + getWidth() > chart.getModelWidth())
			r.a = chart.getModelWidth() - getWidth() - ChartCommage.LIMIT;
		if (r.b + getHeight() > chart.getModelHeight())
			r.b = chart.getModelHeight() - getHeight() - ChartCommage.LIMIT;
		if (r.a < 0)
			r.a = ChartCommage.LIMIT;
		if (r.b < 0)
			r.b = ChartCommage.LIMIT;
		if (r.a + getWidth() > chart.getModelWidth())
			r.c = chart.getModelWidth() - r.a - ChartCommage.LIMIT;
		if (r.b + getHeight() > chart.getModelHeight())
			r.d = chart.getModelHeight() - r.b - ChartCommage.LIMIT;
		return r;
	}

	public VChart getParent() {
		return chart;
	}

	public int getShareFillStyleIndex() {
		return -1;
	}

	public int getShareLineStyleIndex() {
		return -1;
	}

	/**
	 * 标题绘制区域。
	 */
	public com.android.a.a.ae getTitleDrawingArea() {
		return getTitleDrawingArea(false);
	}
	public com.android.a.a.ae getTitleDrawingArea(boolean includeChartArea) {
		return getTitleDrawingArea(includeChartArea, false);
	}

	/**
	 * With includeChartArea the bounds are clamped against the whole chart; otherwise the chart
	 * area's view offset is added to every test. The extra 3 leaves slack before counting an
	 * overflow. Only the position moves here, never the size, and isLine grows the result by 2 per
	 * side.
	 */
	public com.android.a.a.ae getTitleDrawingArea(boolean includeChartArea, boolean isLine) {
		com.android.a.a.ae r = getViewBounds();
		if (includeChartArea) {
			if (r.a < 0)
				r.a = ChartCommage.LIMIT;
			if (r.b < 0)
				r.b = ChartCommage.LIMIT;
			if (r.a + getViewWidth() + 3 > chart.getViewWidth())
				r.a = chart.getViewWidth() - getViewWidth() - ChartCommage.LIMIT;
			if (r.b + getViewHeight() > chart.getViewHeight())
				r.b = chart.getViewHeight() - getViewHeight() - ChartCommage.LIMIT;
		} else {
			VChartArea area = chart.getChartArea();
			if (r.a + area.getViewX() < 0)
				r.a = ChartCommage.LIMIT - area.getViewX();
			if (r.b + area.getViewY() < 0)
				r.b = ChartCommage.LIMIT - area.getViewY();
			if (r.a + getViewWidth() + area.getViewX() + 3 > chart.getViewWidth())
				r.a = chart.getViewWidth() - getViewWidth() - area.getViewX() - ChartCommage.LIMIT;
			if (r.b + getViewHeight() + area.getViewY() + 3 > chart.getViewHeight())
				r.b = chart.getViewHeight() - getViewHeight() - area.getViewY() - ChartCommage.LIMIT;
		}
		if (isLine) {
			r.a -= 2;
			r.b -= 2;
			r.c += 4;
			r.d += 4;
		}
		return r;
	}

	/**
	 * 标题编辑区域。
	 */
	public com.android.a.a.ae getTitleEditArea() {
		// Clamps as the chart-area branch above, without slack on the bottom test, then returns a
		// new object inset by an unscaled 6 per side, unlike the shared one from getEditArea.
		com.android.a.a.ae r = getViewBounds();
		VChartArea area = chart.getChartArea();
		if (r.a + area.getViewX() < 0)
			r.a = ChartCommage.LIMIT - area.getViewX();
		if (r.b + area.getViewY() < 0)
			r.b = ChartCommage.LIMIT - area.getViewY();
		if (r.a + area.getViewX() + getViewWidth() + 3 > chart.getViewWidth())
			r.a = chart.getViewWidth() - getViewWidth() - area.getViewX() - ChartCommage.LIMIT;
		if (r.b + area.getViewY() + getViewHeight() > chart.getViewHeight())
			r.b = chart.getViewHeight() - getViewHeight() - area.getViewY() - ChartCommage.LIMIT;
		com.android.a.a.ae er = new com.android.a.a.ae();
		er.a = r.a + 6;
		er.b = r.b + 6;
		er.c = r.c - 12;
		er.d = r.d - 12;
		return er;
	}

	/**
	 * 获取状态区域，以视图为坐标系。
	 */
	public com.android.a.a.ae getViewBounds() {
		return new com.android.a.a.ae(getViewX(), getViewY(), getViewWidth(), getViewHeight());
	}

	/**
	 * 视图绘制区域。
	 */
	public com.android.a.a.ae getViewDrawingArea() {
		// Same clamping order as getModelDrawingArea, in view units.
		com.android.a.a.ae r = getViewBounds();
		if (r.a + getViewWidth() > chart.getViewWidth())
			r.a = chart.getViewWidth() - getViewWidth() - ChartCommage.LIMIT;
		if (r.b + getViewHeight() > chart.getViewHeight())
			r.b = chart.getViewHeight() - getViewHeight() - ChartCommage.LIMIT;
		if (r.a < 0)
			r.a = ChartCommage.LIMIT;
		if (r.b < 0)
			r.b = ChartCommage.LIMIT;

		if (r.a + getViewWidth() > chart.getViewWidth())
			r.c = chart.getViewWidth() - r.a - ChartCommage.LIMIT;
		if (r.b + getViewHeight() > chart.getViewHeight())
			r.d = chart.getViewHeight() - r.b - ChartCommage.LIMIT;
		return r;
	}

	public int getViewHeight() {
		return getViewHeight(chart.getHeightScale());
	}
	/**
	 * Uses the scaled chart height or, on the -1 path, the stored height, times v; unlike
	 * getHeight it never writes the field. Example: scale 1, model height 300, v 0.5 gives 150.
	 */
	public int getViewHeight(float v) {
		float scale = getHeightScale();
		return (int)((scale!=-1?scale*(getAutoScale()==0?chart.getInitHeight():chart.getModelHeight()):this.height)*v);
	}

	public int getViewWidth() {
		return getViewWidth(chart.getWidthScale());
	}
	public int getViewWidth(float v) {
		float scale = getWidthScale();
		return (int)((scale!=-1?scale*(getAutoScale()==0?chart.getInitWidth():chart.getModelWidth()):this.width)*v);
	}

	public int getViewX() {
		return getViewX(chart.getWidthScale());
	}
	/**
	 * On the scale path the view value is stored in x, the field getX fills with the model value,
	 * so x holds whichever ran last; on the -1 path x is scaled by v and left unchanged.
	 */
	public int getViewX(float v) {
		float scale = getXScale();
		if (scale != -1)
			return this.x = (int)(scale*chart.getModelWidth()*v);
		return (int)(this.x*v);
	}

	public int getViewY() {
		return getViewY(chart.getHeightScale());
	}
	/**
	 * Vertical counterpart of getViewX, using getYScale, the model height and y.
	 */
	public int getViewY(float v) {
		float scale = getYScale();
		if (scale != -1)
			return this.y = (int)(scale*chart.getModelHeight()*v);
		return (int)(this.y*v);
	}

	public int getWidth() {
		float scale = getWidthScale();
		if (scale != -1)
			this.width = (int)(scale*(getAutoScale()==0?chart.getInitWidth():chart.getModelWidth()));
		return this.width;
	}

	public float getWidthScale() {
		return 1;
	}

	/**
	 * On the scale path x becomes that fraction of the model width; otherwise the value from setX
	 * is kept.
	 */
	public int getX() {
		// 不考虑负值的情况
		float scale = getXScale();
		if (scale != -1)
			this.x = (int)(scale*chart.getModelWidth());
		return this.x;
	}

	/**
	 * 返回图表区域横坐标在图表中百分比。
	 */
	public float getXScale() {
		return 1;
	}

	public int getY() {
		// 不考虑负值的情况
		float scale = getYScale();
		if (scale != -1)
			this.y = (int)(scale*chart.getModelHeight());
		return this.y;
	}

	/**
	 * 返回图表区域纵坐标在图表中百分比。
	 */
	public float getYScale() {
		return 1;
	}

	/**
	 * 是否已经设置值。
	 */
	public boolean isDefined() {
		// Defined as soon as any scale getter is not -1; isTitleDefined checks only the two
		// position scales.
		return getXScale() != -1 || getYScale() != -1 || getWidthScale() != -1 || getHeightScale() != -1;
	}

	/**
	 * 是否编辑图表。
	 */
	public boolean isEditing() {
		return false;
	}

	/**
	 * 标题是否已经定义位置。
	 */
	public boolean isTitleDefined() {
		return getXScale() != -1 || getYScale() != -1;
	}

	/**
	 * Takes effect only while getHeightScale returns -1, since getHeight overwrites the field
	 * otherwise.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 设置高度点在图表模型区域的百分比。
	 */
	public void setHeightScale(float v) {

	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * 设置宽度百分比。
	 */
	public void setWidthScale(float v) {
	}

	public void stopEdit() {
		stopEdit(true);
	}

	/**
	 * Like setHeight, the stored x survives only while getXScale returns -1.
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * 设置横坐标点在图表模型区域的百分比。
	 */
	public void setXScale(float v) {
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * 设置纵坐标点在图表模型区域的百分比。
	 */
	public void setYScale(float v) {
	}

	/**
	 * 结束编辑。
	 */
	public void stopEdit(boolean setvobj) {

	}
}
