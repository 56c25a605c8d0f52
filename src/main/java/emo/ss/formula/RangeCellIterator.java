/*
 * Walks the cells of a single-cell or rectangular range reference one value at a time, and also
 * answers lookups by offset as a CellLookup. init picks one of two modes. Sheet mode (singleSheet
 * true) reads live cells from one or more SheetView objects and evaluates each one; array mode
 * reads prefetched blocks from getReferData, each block flattened row by row. init places the
 * cursor on the first value and must run before next, lookup, getRow or getCol. next dispatches to
 * advanceSheet or advanceArray according to that mode, and reset drops the references, so init
 * must run again afterwards.
 */
package emo.ss.formula;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ss.formula.token.CellLookup;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.Token;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.ss1.attr.ShapeContentWriter;
import emo.sheet.data.Formula;

import java.util.ArrayList;

public class RangeCellIterator implements CellLookup {
    /**
     * Sheets walked in order in sheet mode, with sheetIndex selecting the current one; cleared on
     * every init and reset.
     */
    private ArrayList<SheetView> sheets = new ArrayList<SheetView>(3);
    /**
     * Array-mode blocks: data[i] is flattened row by row with width endCol - startCol + 1;
     * sheetIndex picks the block and arrayCol the next element in it.
     */
    private Object[][] data;
    private SheetView sheet;
    private CellFormulaEvaluator context;
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    /**
     * Range ends before any clipping; moveNext re-clips endRow and endCol from these for each
     * sheet and row.
     */
    private int maxRow;
    private int maxCol;
    private int row;
    private int col;
    /**
     * Next read position in data[sheetIndex]; readArrayValue advances it and advanceArray resets
     * it to 0 for each new block.
     */
    private int arrayCol;
    private Object value;
    private boolean filterFormula;
    private boolean skipEmpty;
    private boolean useIndexSkip;
    private boolean skipRow;
    private boolean singleSheet;
    private boolean noData;
    private boolean cellMatched;
    /**
     * Rows in the range; in array mode it is clipped to the referenced data and is 0 when the
     * range starts below that data.
     */
    private int count;
    private int sheetIndex;

    /**
     * Same as the five-argument init with skipEmpty false.
     */
    boolean init(SheetView sheet, Token ref, boolean filterFormula, boolean useIndexSkip) {
        return this.init(sheet, ref, filterFormula, false, useIndexSkip);
    }

    /**
     * Returns true when the cursor stands on a first value. ref must be a CellRef or a RangeRef,
     * since the bounds are read through one of those two casts; a single cell becomes a 1 by 1
     * range.
     */
    boolean init(SheetView sheet, Token ref, boolean filterFormula, boolean skipEmpty, boolean useIndexSkip) {
        context = ShapeContentWriter.getEvaluator();
        if (ref instanceof CellRef) {
            CellRef cr = (CellRef) ref;
            maxRow = endRow = startRow = cr.row;
            maxCol = endCol = startCol = cr.column;
        } else {
            RangeRef rr = (RangeRef) ref;
            startRow = rr.startRow;
            startCol = rr.startCol;
            maxRow = endRow = rr.endRow;
            maxCol = endCol = rr.endCol;
        }
        noData = false;
        sheets.clear();

        // Only a LevelRef or DepthRef whose level or depth is 0 or more is resolved through
        // getReference; any other ref, or a negative id, walks just the given sheet.
        boolean level = ref instanceof LevelRef;
        int id;
        if ((level || ref instanceof DepthRef)
                && (id = (level ? ((LevelRef) ref).level : ((DepthRef) ref).depth)) >= 0) {
            singleSheet = false;
            Object[] sheetInfo = sheet.getWorkbook().getReference(id);
            int max = -1;
            if (sheetInfo != null && sheetInfo[0] != null) {
                Workbook book = (WorkBook) sheetInfo[0];
                int[] range = (int[]) sheetInfo[1];
                int startSheet = range[0], endSheet = range[1];
                // A -1 sheet bound sets noData and NO_VALUE, and init still returns true; next
                // then returns false at once.
                if (startSheet == -1 || endSheet == -1) {
                    value = CellValueCalc.NO_VALUE;
                    noData = true;
                    return true;
                }
                singleSheet = true;
                for (int i = startSheet; i <= endSheet; i++) {
                    SheetView rs = book.getSheetFromIndex((byte) 0, i);
                    sheets.add(rs);
                }
            }
            // Without a workbook, values are prefetched. max stays -1 when no sheet range is
            // given, which makes datarow -1 and count 0 for any start row of 0 or more.
            if (!singleSheet) {
                if (sheetInfo != null && sheetInfo[1] != null) {
                    int temp[] = (int[]) sheetInfo[1];
                    max = sheet.getWorkbook().getRefSheetMaxDataRow(id, temp[0]);
                }
                // Example: rows 3 to 100 with data up to row 40 give datarow 40 and count 38; with
                // useIndexSkip endRow is also cut to 40 before the fetch.
                int datarow = Math.min(endRow, max);
                if (useIndexSkip) {
                    endRow = datarow;
                }
                if (startRow > datarow) {
                    count = 0;
                } else {
                    count = datarow - startRow + 1;
                }
                data = null;
                if (count != 0) {
                    data = sheet.getWorkbook().getReferData(id, startRow, startCol, endRow, endCol);
                }
                if (data == null) {
                    value = CellValueCalc.NO_VALUE;
                    this.noData = true;
                    return false;
                }
            }
        } else {
            singleSheet = true;
            sheets.add(sheet);
        }

        sheetIndex = 0;
        arrayCol = 0;
        row = startRow;
        col = startCol;

        if (singleSheet) {
            this.sheet = sheets.get(0);
            // Only range refs are clipped to the sheet's used extent; an empty intersection
            // returns false without setting noData.
            if (useIndexSkip) {
                if (ref instanceof RangeRef) {
                    endRow = Math.min(endRow, this.sheet.getMaxRow());
                    endCol = Math.min(endCol, this.sheet.getMaxCol());
                    if (startRow > endRow || startCol > endCol) {
                        return false;
                    }
                }
            }
            count = this.endRow - this.startRow + 1;
            skipRow = false;
            if (filterFormula) {
                skipRow = (cellMatched = FormulaCalculator.isComplex(this.sheet)) || skipEmpty;
            }
            this.filterFormula = filterFormula;
            this.skipEmpty = skipEmpty;
            this.useIndexSkip = useIndexSkip;
            // Parks the cursor one row above startRow with col already past endCol, so the first
            // moveNext takes the row-advance path. With startRow 5, row becomes 4 and moveNext
            // lands on row 5, applying the data-row and hidden-row checks.
            --row;
            col = endCol + 1;
            return moveNext();
        } else {
            // In array mode row, col and arrayCol already point at the first cell, so the first
            // element is read directly.
            return readArrayValue();
        }
    }

    public int size() {
        return singleSheet ? sheets.size() : data.length;
    }

    public int getCount() {
        return count;
    }

    /**
     * Reads by offset without moving the iteration cursor; if locate fails, getValue returns the
     * earlier value, except for a null block, which sets NO_VALUE.
     */
    @Override
    public Object lookup(int row, int col) {
        locate(row, col);
        return getValue();
    }

    public boolean next() {
        if (noData) {
            return false;
        }
        if (singleSheet) {
            return advanceSheet();
        } else {
            return advanceArray();
        }
    }

    /**
     * row and col are offsets from the range start and shadow the cursor fields, which stay
     * unchanged. Sheet mode adds startRow and startCol and computes through calcValueAt on the
     * current sheet. Array mode reads the current block at row * width + col, so offsets (2, 1) in
     * a 3-column range read element 7.
     */
    public boolean locate(int row, int col) {
        Object temp;
        if (singleSheet) {
            row += startRow;
            col += startCol;
            // Offsets that land past the last row (1048575) or column (16383) are rejected before
            // reading the sheet.
            if (row <= 1048575 && col <= 16383) {
                temp = sheet.calcValueAt(row, col, context);
            } else {
                return false;
            }
        } else {
            if (noData) {
                temp = CellValueCalc.NO_VALUE;
            } else {
                Object[] rowData = data[sheetIndex];
                if (rowData == null) {
                    this.value = CellValueCalc.NO_VALUE;
                    return false;
                }
                int index = row * (this.endCol - this.startCol + 1) + col;
                if (index >= rowData.length) {
                    return false;
                }
                temp = rowData[index];
            }
        }
        value = temp;
        return true;
    }

    /**
     * Advances sheet mode to the next qualifying cell, crossing rows and then sheets, and
     * evaluates it. It returns false only after the last sheet is used up.
     */
    public boolean moveNext() {
        do {
            if (col > endCol) {
                do {
                    row = row + 1;
                    // nextDataRow jumps over rows without data; a negative result means none
                    // remain, so the row is pushed past endRow to move on to the next sheet.
                    if (useIndexSkip && row <= endRow) {
                        row = sheet.nextDataRow(row);
                        if (row < 0) {
                            row = endRow + 1;
                        }
                    }
                    if (row > endRow) {
                        // The next sheet restarts at startRow with its own complex flag and, under
                        // useIndexSkip, an endRow clipped to that sheet.
                        sheetIndex++;
                        if (sheetIndex == sheets.size()) {
                            return false;
                        }
                        this.sheet = sheets.get(sheetIndex);
                        cellMatched = FormulaCalculator.isComplex(this.sheet);
                        skipRow = filterFormula && (cellMatched || skipEmpty);
                        if (useIndexSkip) {
                            this.endRow = Math.min(maxRow, sheet.getMaxRow() - 1);
                        }
                        row = this.startRow;
                    }
                    if (useIndexSkip) {
                        this.endCol = Math.min(maxCol, sheet.getColumnCount(this.row) - 1);
                    }
                    // continue goes back to the row increment, so a hidden row is passed over
                    // entirely.
                    if (skipRow && sheet.isRowHidden(row)) {
                        continue;
                    }
                    if (!useIndexSkip) {
                        col = startCol;
                        break;
                    }
                    // The row's first data column at or after startCol is used; a negative or
                    // out-of-range result sends the loop on to the next row.
                    col = sheet.nextDataColumn(row, startCol);
                    if (col >= 0 && col <= endCol) {
                        break;
                    }
                } while (true);
            }

            value = sheet.getCell(row, col);
            // Formulas for which containsTokenType469 holds are skipped by stepping one column;
            // stepping past endCol triggers the row advance above.
            if (filterFormula && value instanceof Formula && FormulaUtil.containsTokenType469((Formula) value, sheet)) {
                col += 1;
                continue;
            }
            break;
        } while (true);

        value = sheet.evaluate(value, context);

        // every formula of the range still queued (flag 1024) moves to the head of the recalc list
        if (context.status == 1024 && CellValueCalc.isErrorValue(value)) {
            // The scan covers the whole rectangle of the current sheet, column by column, and the
            // method still returns true for this cell.
            for (int c = startCol; c <= endCol; c++) {
                for (int r = startRow; r <= endRow; r++) {
                    Object temp = sheet.getCell(r, c);
                    if (temp instanceof Formula) {
                        Formula f = (Formula) temp;
                        if (f.getFlag(1024)) {
                            context.listener.recalcFormula(f);
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean advanceSheet() {
        ++col;
        return moveNext();
    }

    /**
     * Steps col, then row, then block, like an odometer. Row and col only track the position for
     * getRow and getCol, while arrayCol is the real read index.
     */
    private boolean advanceArray() {
        if (++col > endCol) {
            if (++row > endRow) {
                if (++sheetIndex == data.length) {
                    return false;
                }
                row = startRow;
                arrayCol = 0;
            }
            col = startCol;
        }
        return readArrayValue();
    }

    /**
     * For a 2 by 2 range, successive calls read elements 0, 1, 2 and 3 in row order; a null block
     * gives NO_VALUE and false.
     */
    public boolean readArrayValue() {
        if (data[sheetIndex] == null) {
            this.value = CellValueCalc.NO_VALUE;
            return false;
        }
        this.value = data[sheetIndex][arrayCol];
        ++arrayCol;
        return true;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Offset from the range start: with startRow 5 and the cursor on row 7 this gives 2.
     */
    public int getRow() {
        return row - startRow;
    }

    public int getCol() {
        return col - startCol;
    }

    /**
     * Bounds, flags and noData keep their values; only references are dropped.
     */
    public void reset() {
        sheet = null;
        context = null;
        sheets.clear();
        data = null;
    }

    public boolean isNoData() {
        return noData;
    }
}
