/*
 * Builds one model item for each requested row of a record. The row's value count picks the path.
 * Rows with at least nine values choose their item class from the ninth value. Shorter rows become
 * plain visible items whose sort order is borrowed from a matching item in the sheet's data
 * ranges, or else counted down from a start value.
 */
package emo.ss.model.data;

import app.doors.DoorsRecord;
import emo.book.model.SheetView;
import emo.ss.model.MergeRange;
import emo.ss.model.format.ConditionalFormatter;

import java.util.Vector;

/**
 * 用于根据文档数据创建数据模型项的工厂类
 */
public class CellFactory {

	/**
	 * 根据文档数据创建相应的单元模型数组
	 * 
	 * @param obj
	 *            输入的文档数据DoorsRecord
	 * @param cells
	 *            对应的实际单元索引数组
	 * @return 对应的单元模型数组
	 */
	public static ModelItem[] createCells(DoorsRecord obj, int[] cells) {
		int len = cells.length;
		ModelItem[] cs = new ModelItem[len];
		// Starts above the sheet's highest conditional-format priority by the number of rows, so
		// each item numbered here gets its own value; e.g. a maximum of 4 and 3 rows give 7, then
		// 6, then 5.
		int order = ConditionalFormatter.getMaxPriority((SheetView) obj.getParent()) + len;
		int gradientType;
		int flag;
		Object[] os = null;
		for (int i = 0; i < len; i++) {
			gradientType = obj.rowLength(cells[i]);
			os = obj.getRow(cells[i]);
			// Index 8 holds the type: 0 or 1 gives a gradient item, 2 a condition item, 3 an
			// extended model, any other value a plain item. None of these get a visibility or sort
			// order here.
			if (gradientType >= 9) {
				flag = (int) os[8];
				if (flag == 0 || flag == 1) {
					cs[i] = new GradientData(obj, cells[i], os);
				} else if (flag == 2)
					cs[i] = new ConditionItem(obj, cells[i], os);
				else if (flag == 3)
					cs[i] = new ExtendedModel(obj, cells[i], os);
				else cs[i] = new ModelItem(obj, cells[i], os);
			} else {
				cs[i] = new ModelItem(obj, cells[i], os);
				cs[i].setVisible(true);
				int index = findSpan((SheetView) obj.getParent(), cs[i]);
				// findSpan returns 0 when no range item matches, so only a positive order is
				// borrowed; zero also consumes a number from the countdown.
				if (index > 0) {
					cs[i].setSortOrder(index);
				} else {
					cs[i].setSortOrder(order);
					order--;
				}
			}
		}
		return cs;
	}
	
	public static void initialize(SheetView csMgr) {
	}
	
	/**
	 * 在合并区域中查找与指定单元匹配的项，返回其排序序号，未找到时返回0
	 */
	private static int findSpan(SheetView csMgr, ModelItem item) {
		Vector<MergeRange> list = csMgr.getDataRanges(); // choice: the sheet's MergeRange list is its rule-range collection (getDataRanges)
		if (list == null)
			return 0;
		
		int len = list.size();
		for (int i = 0; i < len; i++) {
			MergeRange range = list.get(i);
			ModelItem[] items = range.getData().getModels();
			for (int k = 0; k < items.length; k++) {
				// Scans ranges and their items in list order and returns the first match's order.
				if (items[k].matches(item, 0, 0, 0, 0, true)) {
					return items[k].getSortOrder();
				}
			}
		}
		
		return 0;
	}

}
