package emo.editor.control;

import com.android.a.a.d.n;

/**
 * 对象编辑器的网格设置
 */
public interface GridSettings
{
	/**
	 * 是否约束到网格
	 */
	public boolean isConstrainGrid();
	
	/**
	 * 返回网格的横向间隔大小
	 */
	public double getGridWidth();
	
	/**
	 * 返回网格的纵向间隔大小
	 */
	public double getGridHeight();
	
	/**
	 * 获得网格的原点坐标
	 */
	public n getOrigin();
}
