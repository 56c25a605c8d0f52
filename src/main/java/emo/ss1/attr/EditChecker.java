/*
 * Decides whether one cell may take an edit. onCellEdit refuses when the owner's unit check holds,
 * when the content is not numeric, when the workbook's canOperate returns a non-null refusal, or
 * when the cell overlaps a pivot table. The other callbacks do nothing.
 */
package emo.ss1.attr;

import emo.book.model.CellChangeHandler;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.ss.embed.SheetControl;
import emo.ss.model.pivot2.PivotCellUtils;

public class EditChecker implements CellChangeHandler//检查单元是否可编辑
{

	@Override
	public void setSuspended(boolean suspended)
	{
		
		
	}

	@Override
	public boolean onCellEdit(SheetView controller, int row, int column, Object content) 
	{
		SheetView book = controller;
		//判断是否不能编辑
		if (SheetRangeHelper.isUnitEnabled(book.getOwner()))
		{
			return false;
		}
		if (!CellTextUtil.isNumeric(content))
		{
			return false;
		}
		
		Object cannot = book.getWorkbook().canOperate(controller,		new CellRange(row, column, row, column), 29, 8);

		if (cannot != null) 
		{
			return false;
		}
		
		if (PivotCellUtils.hasPivotOverlap(book, row, column, row, column)) 
		{
			return false;
		}
		

		
		return true;
	}

	@Override
	public void onCellsChanged(SheetControl controller, int nB, int nC)
	{
		
	}

}
