package emo.ss.formula.copy;

import emo.book.model.Sheet;
import emo.ss.model.data.FormulaRegion;
import emo.ss.recalc.RecalcEngine;

/**
 * Binds a shared formula region made by a paste or fill to the recalculation engine once its
 * cells hold the region's shared token, so the cells are recalculated when a cell their formula
 * reads changes.
 */
public class FormulaBinding {

	/**
	 * Stores the region's slot in the sheet's shared formula list and registers the references of
	 * its formula at the region's first cell, as AutoFill, RangeFiller2 and SheetRangeShifter do with
	 * RecalcEngine.recalcCell(sheet, row, column, region, true) for the regions they add.
	 */
	public static void refreshBindingCell(FormulaRegion region, int index) {
		if (region == null || region.getStyle() == null) {
			return;
		}
		region.setIndex(index);
		RecalcEngine.recalcCell((Sheet) region.getStyle(), region.getRow(), region.getColumn(), region, true);
	}
}
