/*
 * Replays recorded formula changes for undo and redo through one static routine. That routine
 * walks a vector of triples from the end, finds each cell by book path, sheet, row and column, and
 * writes the stored token array into it. Redo applies the new formulas and then the new tokens,
 * while undo applies the old tokens and then the old formulas, in reverse order.
 */
package emo.ss.model.paste;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;
import emo.ss.formula.ref.CellReference;
import emo.ss.formula.token.Token;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.model.SheetRangeHelper;
import emo.book.model.Sheet;

import java.util.Vector;

/**
 * Undoable edit that swaps formula token arrays. Each of the four vectors holds triples of
 * CellReference, Token[] and a Boolean reset flag.
 */
public class FormulaTokenEdit extends PasteResult {

    private Vector oldFormulas;
    private Vector newFormulas;
    private Vector oldTokens;
    private Vector newTokens;

    /**
     * The array must hold at least four vectors in the order old formulas, new formulas, old
     * tokens, new tokens, and they are kept by reference.
     */
    public FormulaTokenEdit(Vector[] changeInfo) {
        oldFormulas = changeInfo[0];
        newFormulas = changeInfo[1];
        oldTokens   = changeInfo[2];
        newTokens   = changeInfo[3];
    }

    private static void applyFormulas(Vector changeInfo) {
        int count = changeInfo.size();
        // Each step reads the flag at i, the tokens at i-1 and the reference at i-2, so the size
        // must be a multiple of three. A size of 6 visits i = 5 and then i = 2.
        for (int i = count-1; i >=0; i-=3) {
            boolean isReset = ((Boolean) changeInfo.get(i)).booleanValue();
            Token[] tokens = (Token[])changeInfo.get(i-1);
            CellReference result = (CellReference)changeInfo.get(i-2);
            SheetView sheet = DocumentRegistry.findBinderByPath(result.bookName).getWorkBook().getSheet(result.sheet);
            Object obj = sheet.getCellValue(result.row, result.column);
			if (obj instanceof ValueWrapper) {
                ValueWrapper v = (ValueWrapper) obj;
                int type = v.getFormulaType();
                // Type 0 calls recalcCell with false before the tokens are replaced and with true
                // after, bracketing the change.
                if (type == 0) {
                    Sheet sh = (Sheet) sheet;
                    RecalcEngine.recalcCell(sh, result.row, result.column, obj, false);
                    v.setTokenArray(tokens);
                    RecalcEngine.recalcCell(sh, result.row, result.column, obj, true);
                }
                else if (type == 2) {
                    // For type 2, every ValueWrapper in the range found through the wrapper's
                    // index gets the same token array, with the bracketing recalc done at the
                    // range's top-left cell.
                    app.doors.CellRange range = SheetRangeHelper.getRange(sheet,v.getIndex());
                    int sr = range.getStartRow();
                    int sc = range.getStartColumn();
                    int er = range.getEndRow();
                    int ec = range.getEndColumn();
                    RecalcEngine.recalcCell(sheet,sr,sc,v,false);
                    Object value;
                    for(int i1= sr; i1<=er; i1++) {
						for(int j1= sc; j1<=ec; j1++) {
							value = sheet.getCellValue(i1,j1);
							if (value instanceof ValueWrapper) {
								((ValueWrapper) value).setTokenArray(tokens);
							}
						}
					}
					RecalcEngine.recalcCell(sheet,sr,sc,v,true);
                }
                else {
                    v.setTokenArray(tokens);
                }
                if (isReset) {
                    FormulaRecalc.updateCell(sheet, result.row, result.column, v);
                }
				// Type 1 becomes type 0 only after the tokens are written and any reset update has
				// run.
				if(v.getFormulaType() == 1)
					v.setFormulaType(0);
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        oldFormulas = null;
        newFormulas = null;
        oldTokens   = null;
        newTokens   = null;
    }

    @Override
    public boolean redo() {
        applyFormulas(newFormulas);
        applyFormulas(newTokens);
        return true;
    }

    @Override
    public boolean undo() {
        applyFormulas(oldTokens);
        applyFormulas(oldFormulas);

        return true;
    }
}
