package emo.chart.control;

import com.android.graphics.geom.Dimension;
import com.android.graphics.geom.Point2;
import com.android.graphics.geom.Rect2;

/**
 * 图例项。
 */
public class VLegendItem{
	/**
	 * Position of this entry within its legend.
	 */
	public int index;
	
	/**
	 * 摸型坐标。
	 */
	public Point2 position = new Point2();
	
	/**
	 * 颜色位置。
	 */
	public Point2 symbolPosition = new Point2();
	
	/**
	 * 文本位置。
	 */
	public Point2 textPosition = new Point2();
	
	/**
	 * 图例大小。
	 */
	public Dimension legendSize = new Dimension();
	
	/**
	 * 文本大小。
	 */
	public Dimension textSize = new Dimension();
	
	/**
	 * 命中区域。
	 */
	private Rect2 pickRectangle = new Rect2();
	
	/**
	 * 标签。
	 */
	public String cha = "";
	
	/**
	 * 是否可视。
	 */
	private boolean isVisible = true;
	
	/**
	 * 宿主。
	 */
	private VLegend parent;
	
	/**
	 * 构造函数。
	 * @param parent 宿主。
	 */
	public VLegendItem(VLegend parent)
	{
		// parent is used by getViewPickRectangle and must not be null.
		this.parent = parent;
	}
	
	/**
	 * 清除。
	 */
	public void dispose()
	{
		// After this call the size, position, pick and view methods will throw a
		// NullPointerException.
		cha = null;
		legendSize = null;
		position = symbolPosition = textPosition = null;
		textSize = null;
		pickRectangle = null;
	}
	
	/**
	 * 取得命中区域。
	 */
	public Rect2 getModelPickRectangle()
	{
		return pickRectangle;
	}
	
	/**
	 * 取得命中区域。
	 */
	public Rect2 getViewPickRectangle()
	{
		// Scales the model rectangle by the chart's scale and truncates to int. For example, with
		// x 10 and a width scale of 1.5, the view x is 15.
		return new Rect2((int)(pickRectangle.x * parent.getParent().getWidthScale()), 
			(int)(pickRectangle.y * parent.getParent().getHeightScale()),
			(int)(pickRectangle.width * parent.getParent().getWidthScale()), 
			(int)(pickRectangle.height * parent.getParent().getHeightScale()));
	}
	
	/**
	 * 是否可视。
	 */
	public boolean isVisible()
	{
		return isVisible;
	}
	
	/**
	 * 设定可视。
	 */
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
}
