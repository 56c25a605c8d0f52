/*
 * Holds one legend entry's layout in model coordinates: its position, symbol and text positions,
 * sizes, label text, visibility, and a pick area that is scaled to view coordinates through the
 * owning legend's parent. dispose releases all geometry and the label.
 */
package emo.chart.control;

import com.android.a.a.j;
import com.android.a.a.ac;
import com.android.a.a.ae;

/**
 * 图例项。
 */
public class VLegendItem{
	public int index;
	
	/**
	 * 摸型坐标。
	 */
	public com.android.a.a.ac position = new com.android.a.a.ac();
	
	/**
	 * 颜色位置。
	 */
	public com.android.a.a.ac symbolPosition = new com.android.a.a.ac();
	
	/**
	 * 文本位置。
	 */
	public com.android.a.a.ac textPosition = new com.android.a.a.ac();
	
	/**
	 * 图例大小。
	 */
	public com.android.a.a.j legendSize = new com.android.a.a.j();
	
	/**
	 * 文本大小。
	 */
	public com.android.a.a.j textSize = new com.android.a.a.j();
	
	/**
	 * 命中区域。
	 */
	private com.android.a.a.ae pickRectangle = new com.android.a.a.ae();
	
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
		// The parent is kept for the scale factors used by getViewPickRectangle.
		this.parent = parent;
	}
	
	/**
	 * 清除。
	 */
	public void dispose()
	{
		// After this call the geometry getters return null, and getViewPickRectangle must not be
		// called.
		cha = null;
		legendSize = null;
		position = symbolPosition = textPosition = null;
		textSize = null;
		pickRectangle = null;
	}
	
	/**
	 * 取得命中区域。
	 */
	public com.android.a.a.ae getModelPickRectangle()
	{
		return pickRectangle;
	}
	
	/**
	 * 取得命中区域。
	 */
	public com.android.a.a.ae getViewPickRectangle()
	{
		// Fields a and c are multiplied by the width scale and b and d by the height scale, and
		// each result is truncated to int. A fresh object is returned on each call.
		return new com.android.a.a.ae((int)(pickRectangle.a * parent.getParent().getWidthScale()), 
			(int)(pickRectangle.b * parent.getParent().getHeightScale()),
			(int)(pickRectangle.c * parent.getParent().getWidthScale()), 
			(int)(pickRectangle.d * parent.getParent().getHeightScale()));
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
