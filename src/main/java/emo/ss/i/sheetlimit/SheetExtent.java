package emo.ss.i.sheetlimit;

import emo.book.model.SheetView;
import emo.ss.filter2.TableFunction;

public class SheetExtent {

	// 16383 / 1048575: 最大列号 / 最大行号
	public static int getLimitedColumn(SheetView view){
		TableFunction tableFunction = (TableFunction) view.getWorkbook().getFunction(10); // choice: the table function is the workbook's, as the first-commit twins RangeMerger:653 and SortHandler:313 read it
		if(tableFunction != null){
			// The clamp range runs from 0 to 16383; without a function with id 10 the view's own
			// maximum is returned unclamped.
			return tableFunction.nextFreeColumn(view,view.getMaxColumn(),0,16383); // choice: TableFunction's uncalled (SheetView,int,int,int) member; it widens the extent past the tables, which SheetLayoutUtil.hasHeaderRows reads as an exclusive bound
		}
		return view.getMaxColumn();
	}

	public static int getLimitedRow(SheetView view){
		TableFunction tableFunction = (TableFunction) view.getWorkbook().getFunction(10); // choice: the table function is the workbook's, as the first-commit twins RangeMerger:653 and SortHandler:313 read it
		if(tableFunction != null){
			// The row clamp uses the same rule with 0 to 1048575 as the bounds.
			return tableFunction.nextFreeRow(view,view.getMaxRow(),0,1048575); // choice: TableFunction's uncalled (SheetView,int,int,int) member; it widens the extent past the tables, which SheetLayoutUtil.hasHeaderRows reads as an exclusive bound
		}
		return view.getMaxRow();
	}
}
