/*
 * Turns formula text into a NamedDoorsObject range. The text is evaluated at the target sheet's
 * current cell. When the result is a ValueWrapper that resolves to exactly one non-null
 * FormulaToken, that token's sheet ids and bounds build the object; any other outcome yields null.
 */
package emo.ss.d.formula;

import emo.doors.object.NamedDoorsObject;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula2.FormulaEvaluator;
import emo.style.FormulaToken;

public class FormulaConverter {

	/**
	 * 转换字符到公式单元（转换失败时返回 null）
	 * 
	 * @param formula
	 * @param targetSheet
	 * @return
	 */
	public static NamedDoorsObject parseFormula(String formula,
			SheetView targetSheet)
	{				
		// An empty string gets no '=' and is evaluated as it is; "A1" becomes "=A1".
		if(formula.length()>0 && formula.charAt(0)!='='){
			formula ="="+formula;
		}
		int row = targetSheet.getCurrentRow();
		int column = targetSheet.getCurrentColumn();
		//计算公式
		Object rv = FormulaEvaluator.evaluateCellDefault(formula, targetSheet,
				row, column);
		//对结果进行判断获得 坐标
		if (!(rv instanceof ValueWrapper))
			return null;
		FormulaToken[] rt = CellFormulaEvaluator.getValues((ValueWrapper) rv,
				targetSheet, row, column);

		if (rt != null && rt.length == 1 && rt[0] != null)
		{
			int sheetIndex = rt[0].getSheetId();
			// A sheet id of -1 falls back to the target sheet's own index, and the same applies to
			// the other sheet id below.
			if (sheetIndex == -1)
				sheetIndex = targetSheet.getSheetIndex();

			int preSheetIndex = rt[0].getOtherSheetId();
			if (preSheetIndex == -1)
				preSheetIndex = targetSheet.getSheetIndex();

			// The token's bounds are passed in the order indexA, indexC, indexB, indexD, followed
			// by its baseName and dirPath.
			return new NamedDoorsObject(
					sheetIndex,
					preSheetIndex, 
					rt[0].indexA, 
					rt[0].indexC,
					rt[0].indexB, 
					rt[0].indexD, 
					rt[0].baseName,
					rt[0].dirPath);
		}
		return null;
	}

}
