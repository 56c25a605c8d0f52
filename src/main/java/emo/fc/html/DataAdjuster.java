package emo.fc.html;

import emo.book.model.SheetView;

/**
 * 数据整理适配器
 */
public interface DataAdjuster {
	/**
	 * 对数据进行适配。
	 * @param view 用于获取单元格
	 */
	public void adjustDataToSS(SheetView view);
}
