/*
 * Undo record for a rectangular block of cells rewritten in one step, holding the values before
 * and after the change and the selection range that belongs to each state. The constructor takes a
 * snapshot of the old values, and setNewValue must then be called after the change to take a
 * snapshot of the new values and the new selection, because redo and clear both read newValue.
 * Undo and redo write their snapshot back cell by cell through setCellValue. They then make the
 * sheet active, restore the matching selection and recalculate formulas over the block.
 */
package emo.ss.model.undo;

import app.doors.CellRange;
import emo.doors.undo.PasteResult;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ss.model.RangeEditChecker;
import emo.ss.recalc.FormulaRecalc;
import emo.style.DoorRecord;

import java.util.Vector;

public class ConsolidateEdit extends PasteResult {
    private Workbook book;
    private SheetView sheet;
    private int beginRow;
    private int beginColumn;
    private int rowCount;
    private int columnCount;
    private Object[][] oldValue;
    private Object[][] newValue;
    private CellRange oldS;
    private CellRange newS;
    private boolean canUndoRedo = true;

    /**
     * The end coordinates are inclusive: rows 3 to 5 give rowCount 3. curC is the selection that
     * undo restores.
     */
    public ConsolidateEdit(Workbook book, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, CellRange curC){
        this.book = book;
        this.sheet = sheet;
        oldS = curC;
        beginRow = startRow;
        beginColumn = startColumn;
        rowCount = endRow - startRow + 1;
        columnCount = endColumn - startColumn + 1;
        initArray();
    }

    /**
     * oldValue[i][j] holds the cell at row beginRow + i and column beginColumn + j.
     */
    private void initArray(){
        oldValue = new Object[rowCount][columnCount];
        for (int i = 0;i<rowCount;i++){
            for (int j = 0;j<columnCount;j++){
                oldValue[i][j] = sheet.getCellValue(beginRow + i, beginColumn + j);
            }
        }
    }

    /**
     * Writes one stored value, but leaves the cell untouched when it is out of range, protected,
     * or holds a DoorRecord.
     */
    private void setCellValue(int rowIndex, int colIndex, Object value) {
        // Rows outside 0..1048575 and columns outside 0..16383 are skipped silently instead of
        // raising an error.
        if(rowIndex < 0 || rowIndex > 1048575 || colIndex < 0 || colIndex > 16383)
            return;
        if(book.isProtected(sheet, rowIndex, colIndex, 1, 1))
            return;
        if(RangeEditChecker.isProtectedCell(sheet, rowIndex, colIndex))
            return;
        Object curVal = sheet.getCellValue(rowIndex, colIndex);
        if(curVal instanceof DoorRecord){
            return;
        }
        // This is a reference comparison, so the write is skipped only when the very same object
        // is already in the cell, not when an equal value is there.
        if(curVal != value)
            sheet.setCellObject(rowIndex, colIndex, value);
    }

    @Override
    public void clear() {
        book = null;
        sheet = null;
        for (int i = 0;i<rowCount;i++){
            for (int j = 0;j<columnCount;j++){
                newValue[i][j] = null;
                oldValue[i][j] = null;
            }
        }
        oldValue = null;
        newValue = null;
        newS = null;
        oldS = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()){
            return false;
        }
        if(canUndoRedo) {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    setCellValue(beginRow + i, beginColumn + j, newValue[i][j]);
                }
            }
            // After the cells are written, the sheet is marked changed and made active, and the
            // selection is set to newS alone.
            sheet.markChanged(2L);
            book.setActiveSheet(sheet.getSheetID());
            Vector<CellRange> nVector = new Vector<CellRange>();
            nVector.add(newS);
            book.setSelectVector(nVector, true);
        }

        // Recalculation runs whether or not canUndoRedo is set, over the block from beginRow to
        // beginRow + rowCount - 1 and from beginColumn to beginColumn + columnCount - 1.
        FormulaRecalc.recalcSheetRange(book, sheet, beginRow, beginColumn, (beginRow + rowCount - 1), (beginColumn + columnCount - 1));
        return true;
    }

    /**
     * Call this once after the change is made, because the constructor fills only oldValue. It
     * reads the same block coordinates the constructor used.
     */
    public void setNewValue(CellRange newC){
        newS = newC;
        newValue = new Object[rowCount][columnCount];
        for (int i = 0;i<rowCount;i++){
            for (int j = 0;j<columnCount;j++){
                newValue[i][j] = sheet.getCellValue(beginRow + i, beginColumn + j);
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()){
            return false;
        }
        if(canUndoRedo) {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    setCellValue(beginRow + i, beginColumn + j, oldValue[i][j]);
                }
            }
            sheet.markChanged(2L);
            book.setActiveSheet(sheet.getSheetID());
            Vector<CellRange> oVector = new Vector<CellRange>();
            oVector.add(oldS);
            // The selection is replaced by the single range oldS that was given to the
            // constructor.
            book.setSelectVector(oVector, true);
        }

        FormulaRecalc.recalcSheetRange(book, sheet, beginRow, beginColumn, (beginRow + rowCount - 1), (beginColumn + columnCount - 1));
        return true;
    }
}
