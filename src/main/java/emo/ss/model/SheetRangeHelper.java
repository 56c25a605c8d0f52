package emo.ss.model;

import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.BookUndoManager;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.autosave.DocumentSaver;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.formula2.TokenSpan;
import emo.ss.autoshape.AutoShapeManager;
import emo.book.model.Sheet;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.HelperHolder;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.sheet.data.Formula;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Manages the cell ranges that a sheet keeps in the slot group 213 of its record.
 */
public class SheetRangeHelper {

    private RangeRef rangeClipboard;
    private ArrayList<CellRange> rangeList;
    private int[] rangeIndexes2;
    private CellRange[] ranges;
    private static StringBuffer buffer;

    /**
     * Instantiates a new Sheet range helper.
     */
    public SheetRangeHelper() {
        super();
        rangeList = new ArrayList();
        rangeClipboard = new RangeRef();
    }

    public static int getFormulaIndex(SheetView sheet, int row, int col) {
        Object obj = sheet.getCell(row, col);
        if (obj instanceof ValueWrapper) {
            return ((ValueWrapper) obj).getIndex();
        }
        return -1;
    }

    // -------- internals --------------------------------------------------------

    /**
     * Stores the range in the first free slot and returns its index.
     *
     * @param sheet the sheet
     * @param range the range
     * @return int
     */
    private static int allocateSlot(SheetView sheet, CellRange range) {
        DoorsRecord record = sheet.getRecord();
        Object[] slots = record.getRow(213);
        int count = record.rowLength(213);
        int slot = 0;
        for (; slot < count && slots[slot] != null; slot++) {
        }
        record.setValueWithFlag(213, slot, range, 0);
        return slot;
    }

    // -------- public API -------------------------------------------------------
    public static Edit pasteRangesFromText(int srcXOffset, int srcYOffset, int horizontalOffset, int verticalOffset, int srcWidth, int srcHeight, int destWidth, int destHeight, String exchangedCellRangesList, SheetView sheet, boolean transpose) {
        if (exchangedCellRangesList == null) return null;
        int traslationRangesListSize = exchangedCellRangesList.length();
        if (traslationRangesListSize == 0) return null;
        SheetRangeHelper helper = HelperHolder.instance();
        int cellRangeCount = traslationRangesListSize / 5;
        ArrayList rangeList = helper.rangeList;
        rangeList.clear();

        // each range takes five chars: a 0x02 marker, start row, start column, end row, end column
        for (int i = 0; i < cellRangeCount; i++) {
            int offset = 5 * i;
            if (exchangedCellRangesList.charAt(offset) != '\u0002') continue;
            int startRow = exchangedCellRangesList.charAt(offset + 1);
            int startCol = exchangedCellRangesList.charAt(offset + 2);
            int endRow = exchangedCellRangesList.charAt(offset + 3);
            int endCol = exchangedCellRangesList.charAt(offset + 4);
            int xCount = (transpose) ? (srcWidth / destHeight) : (srcWidth / destWidth);
            int yCount = (transpose) ? (srcHeight / destWidth) : (srcHeight / destHeight);
            if (xCount == 0 || yCount == 0) continue;

            for (int row = 0; row < xCount; row++) {
                for (int col = 0; col < yCount; col++) {
                    int transStartRow, transStartCol, transEndRow, transEndCol;
                    if (transpose) {
                        transStartRow = srcXOffset + horizontalOffset + startCol - srcYOffset + row * destHeight;
                        transStartCol = srcYOffset + verticalOffset + startRow - srcXOffset + col * destWidth;
                        transEndRow = transStartRow + endCol - startCol;
                        transEndCol = transStartCol + endRow - startRow;
                    } else {
                        transStartRow = startRow + horizontalOffset + row * destWidth;
                        transStartCol = startCol + verticalOffset + col * destHeight;
                        transEndRow = transStartRow + endRow - startRow;
                        transEndCol = transStartCol + endCol - startCol;
                    }

                    CellRange translatedRange = new CellRange(transStartRow, transStartCol, transEndRow, transEndCol);
                    helper.rangeList.add(translatedRange);
                }
            }
        }

        int[] allocatedSlots = helper.rangeIndexes2 = buildRangeList(sheet, helper.ranges = (CellRange[]) rangeList.toArray(new CellRange[rangeList.size()]), true);
        return new RangeStateEdit(sheet, allocatedSlots, helper.ranges, true);
    }

    /**
     * Stores a new range in a free slot and returns the edit for it.
     *
     * @param sheet the sheet
     * @param row1  the row 1
     * @param col1  the col 1
     * @param row2  the row 2
     * @param col2  the col 2
     * @return edit
     */
    public static Edit addRangeEdit(SheetView sheet, int row1, int col1, int row2, int col2) {
        SheetRangeHelper helper = HelperHolder.instance();
        CellRange range = new CellRange(row1, col1, row2, col2);
        int[] indexes = helper.rangeIndexes2 = new int[]{allocateSlot(sheet, range)};
        CellRange[] ranges = helper.ranges = new CellRange[]{range};
        return new RangeStateEdit(sheet, indexes, ranges, true);
    }

    private static Edit setCellsEdit(SheetView sheet, int row1, int col1, int row2, int col2, Object value) {
        int rows = row2 - row1 + 1;
        int cols = col2 - col1 + 1;
        Workbook book = sheet.getWorkbook();
        if (rows * cols > 3000) {
            sheet.setCellValues(row1, col1, rows, cols, value); // choice: setCellValues writes the value into every cell of the rows x cols block from row1, col1
        } else {
            for (int r = row2; r >= row1; r--) {
                for (int c = col2; c >= col1; c--) {
                    sheet.setCellValue(r, c, value);
                }
            }
        }
        FormulaRecalc.recalcSheetRange(book, sheet, row1, col1, row2, col2);
        TextStyle attr = null;
        if (value != null && value.toString().indexOf('\n') >= 0) {
            attr = new TextStyle();
            attr.hasKeepTogether = true;
            attr.keepTogether = true;
        }

        CompoundEdit edit = new CompoundEdit();
        if (attr != null) {
            edit.addEdit(AttrOps.applyAttrToRange(book, sheet, row1, col1, row2, col2, attr, 5));
            edit.end();
        }

        return edit;
    }

    /**
     * Clears the ranges of the first sheet and moves them to the second one.
     *
     * @param sheet1 the sheet 1
     * @param sheet2 the sheet 2
     * @return edit
     */
    public static Edit exchangeCells(SheetView sheet1, SheetView sheet2) {
        DoorsRecord record = sheet1.getRecord();
        Object[] slots = record.getRow(213);
        record.clearRow(213);
        CompoundEdit compound = new CompoundEdit();
        compound.addEdit(new CellsEdit(sheet1, slots, false));
        compound.addEdit(new CellsEdit(sheet2, slots, true));
        compound.end();
        return compound;
    }

    /**
     * Removes the ranges at the given slot indexes and returns the edit that restores them.
     *
     * @param sheet the sheet
     * @param cells the cells
     * @return edit
     */
    public static Edit applyRangeIndexes(SheetView sheet, int[] cells) {
        HelperHolder.instance().rangeIndexes2 = cells;
        CellRange[] ranges = takeRanges(sheet, cells, true, true);
        return new RangeStateEdit(sheet, cells, ranges, false);
    }

    /**
     * Move ranges either within the same sheet (via shiftRanges)
     * or across two different sheets (taken from the source, stored in the destination).
     *
     * @param srcSheet   the src sheet
     * @param cells      the cells
     * @param destSheet  the dest sheet
     * @param rowOffset  the row offset
     * @param colOffset  the col offset
     * @param add        the add
     * @return edit
     */
    private static Edit moveBetweenSheets(SheetView srcSheet, int[] cells, SheetView destSheet, int rowOffset, int colOffset, boolean add) {
        if (srcSheet == destSheet) {
            return shiftRanges(srcSheet, cells, rowOffset, colOffset, add);
        }
        CellRange[] ranges = takeRanges(srcSheet, cells, add, false);
        int[] newCells = buildRangeList(destSheet, ranges, false);
        shiftRanges(destSheet, newCells, rowOffset, colOffset, false);

        return new MoveBetweenSheetsEdit(srcSheet, cells, destSheet, newCells, rowOffset, colOffset);
    }

    public static Edit applyRangeStates(SheetView sheet, CellRange[] rangeArray, boolean applyTransform, boolean createEdit) {
        int count = (rangeArray == null) ? 0 : rangeArray.length;
        if (count == 0) return null;

        RangeRef tmpRange = HelperHolder.instance().rangeClipboard;
        for (int i = 0; i < count; i++) {
            CellRange sourceRange = rangeArray[i];
            tmpRange.assign(sourceRange);
            RangeRef effectiveRange = (applyTransform) ? (RangeRef) tmpRange.clone() : tmpRange;
            RecalcEngine.updateRange(sheet, sourceRange.getStartRow(), sourceRange.getStartColumn(), effectiveRange, applyTransform);
        }

        return (createEdit) ? new RangeEdit(sheet, rangeArray, applyTransform) : null;
    }

    /**
     * Add range edit by name.
     *
     * @param bookName   the book name
     * @param sheetIndex the sheet index
     * @param row        the row
     * @param col        the col
     * @return edit
     */
    public static Edit addRangeEditByName(String bookName, int sheetIndex, int row, int col) {
        Workbook book = findBookByName(bookName);
        if (book == null) return null;

        SheetView sheet = book.getSheet(sheetIndex);
        return applyRangeIndexes(sheet, new int[]{ getFormulaIndex(sheet, row, col) });
    }

    /**
     * Add range edit in sheet.
     *
     * @param bookName   the book name
     * @param sheetIndex the sheet index
     * @param row1       the row 1
     * @param col1       the col 1
     * @param row2       the row 2
     * @param col2       the col 2
     * @return edit
     */
    public static Edit addRangeEditInSheet(String bookName, int sheetIndex, int row1, int col1, int row2, int col2) {
        Workbook workbook = findBookByName(bookName);
        if (workbook == null) return null;
        return addRangeEdit(workbook.getSheet(sheetIndex), row1, col1, row2, col2);
    }

    /**
     * Move ranges by name.
     *
     * @param sourcePos       the source book name
     * @param sourceSheet     the source sheet
     * @param rowOffset       the row offset
     * @param colOffset       the col offset
     * @param rewriteRefRange the cell positions of the ranges
     * @param inSheet         the target book name
     * @param inSheetID       the target sheet
     * @return edit
     */
    public static Edit moveRangesByName(String sourcePos, int sourceSheet, int rowOffset, int colOffset, Object[] rewriteRefRange, String inSheet, int inSheetID) {
        int rangesLen = rewriteRefRange.length;
        if (rangesLen == 0) return null;
        Workbook book = findBookByName(sourcePos);
        if (book == null) return null;

        SheetView sheet = book.getSheet(sourceSheet);
        IntArrayList rangeIndex = new IntArrayList(rangesLen);
        for (int i = 0; i < rangesLen; i++) {
            int[] rangePosition = (int[]) rewriteRefRange[i];
            rangeIndex.add(getFormulaIndex(sheet, rangePosition[0], rangePosition[1]));
        }
        int[] cells = rangeIndex.toArray();
        Workbook targetBook = findBookByName(inSheet);
        if (targetBook == null) return null;
        SheetView destSheet = targetBook.getSheet(inSheetID);
        return moveBetweenSheets(sheet, cells, destSheet, rowOffset, colOffset, true);
    }

    /**
     * Apply ranges by name.
     *
     * @param bookName     the book name
     * @param sheetIndex   the sheet index
     * @param ranges       the ranges
     * @param applyFormula the apply formula
     * @return edit
     */
    public static Edit applyRangesByName(String bookName, int sheetIndex, CellRange[] ranges, boolean applyFormula) {
        Workbook book = findBookByName(bookName);
        if (book == null) return null;
        SheetView sheet = book.getSheet(sheetIndex);
        return applyRangeStates(sheet, ranges, applyFormula, true);
    }

    private static Workbook findBookByName(String bookName) {
        DoorsDocument doc = DocumentRegistry.find(bookName);
        return (doc == null) ? null : doc.getWorkBook();
    }

    /**
     * Returns a copy of the range stored at the given slot index.
     *
     * @param sheet the sheet
     * @param index the slot index
     * @return range copy
     */
    public static RangeRef getRangeCopy(SheetView sheet, int index) {
        CellRange range = getRange(sheet, index);
        RangeRef clipboard = HelperHolder.instance().rangeClipboard;
        clipboard.assign(range);
        return (RangeRef) clipboard.clone();
    }

    /**
     * Init buffer.
     */
    public static void initBuffer() {
        buffer = new StringBuffer(18);
    }

    /**
     * Reapply saved ranges.
     *
     * @param sheet the sheet
     */
    public static void reapplySavedRanges(SheetView sheet) {
        SheetRangeHelper helper = HelperHolder.instance();
        int[] rangeIndexes2 = helper.rangeIndexes2;
        if (rangeIndexes2 == null) return;
        CellRange[] ranges = helper.ranges;
        if (ranges == null) return;
        setRangeIndexes(sheet, rangeIndexes2, ranges);
    }

    /**
     * Puts a copy of the formula with the given index into every cell of the range, then recalculates.
     *
     * @param sheet      the sheet
     * @param srcRow     the src row
     * @param srcCol     the src col
     * @param endRow     the end row
     * @param destCol    the dest col
     * @param formullaID the formulla id
     * @param formula    the formula
     */
    private static void applyFormulaToRange(SheetView sheet, int srcRow, int srcCol, int endRow, int destCol, int formullaID, ValueWrapper formula) {
        formula = (ValueWrapper) ((DoorsObject) formula).clone();
        formula.setIndex(formullaID);
        boolean needs = formula.needCalculate();
        boolean queryMatrix = formula.getFlag(2);

        Formula tmp;
        for (int el = endRow; el >= srcRow; --el) {
            int vert = destCol;
            while (vert >= srcCol) {
                tmp = new Formula(2);
                tmp.setIndex(formullaID);
                tmp.setTokenArray(((Formula)formula).cloneTokenArray());
                tmp.setNeedCalculate(needs);
                if (queryMatrix) tmp.setFlag(true, 2);
                sheet.setCellValue(el, vert, tmp);
                --vert;
            }
        }
        RecalcEngine.recalcCell(sheet, srcRow, srcCol, formula, true);
        FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, srcRow, srcCol, endRow, destCol, true);
    }

    private static void setRangeIndex(SheetView sheet, int newIndex, CellRange range) {
        int i = range.getStartRow();
        int j = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        while (i <= endRow) {
            for (int col = j; col <= endColumn; col++) {
                Object cell = sheet.getCell(i, col);
                if (cell instanceof ValueWrapper) {
                    ((ValueWrapper) cell).setIndex(newIndex);
                }
            }
            ++i;
        }
    }

    /**
     * Iterate every range slot:
     * 1) with setId, write the slot index into the formulas of the range
     * 2) with suprise, update the range references via RecalcEngine.updateRange
     *
     * @param sheet   the sheet
     * @param setId   the set id
     * @param suprise the suprise
     */
    public static void refreshRanges(SheetView sheet, boolean setId, boolean suprise) {
        RangeRef tmpRange = HelperHolder.instance().rangeClipboard;
        DoorsRecord record = sheet.getRecord();
        Object[] slots = record.getRow(213);
        int slotNo = record.rowLength(213);

        for (int i = 0; i < slotNo; i++) {
            Object entry = slots[i];
            if (!(entry instanceof CellRange)) continue;

            CellRange sourceRange = (CellRange) entry;
            if (setId) {
                setRangeIndex(sheet, i, sourceRange);
            }
            if (suprise) {
                tmpRange.assign(sourceRange);
                RangeRef effectiveRange = (setId) ? (RangeRef) tmpRange.clone() : tmpRange;
                RecalcEngine.updateRange(sheet, sourceRange.getStartRow(), sourceRange.getStartColumn(), effectiveRange, setId);
            }
        }
    }

    private static void setRangeIndexes(SheetView sheet, int[] cells, CellRange[] ranges) {
        int count = cells.length;
        for (int i = 0; i < count; i++) {
            setRangeIndex(sheet, cells[i], ranges[i]);
        }
    }

    /**
     * Updates the range references for every range entry in the given slots.
     *
     * @param sheet the sheet
     * @param slots the slots
     * @param a     the a
     */
    public static void applyRangesTo(SheetView sheet, Object[] slots, boolean a) {
        RangeRef tmpRange = HelperHolder.instance().rangeClipboard;
        for (Object entry : slots) {
            if (!(entry instanceof CellRange)) continue;

            CellRange sourceRange = (CellRange) entry;
            tmpRange.assign(sourceRange);
            RangeRef work = (a) ? (RangeRef) tmpRange.clone() : tmpRange;
            RecalcEngine.updateRange(sheet, sourceRange.getStartRow(), sourceRange.getStartColumn(), work, a);
        }
    }

    /**
     * Shift ranges by name.
     *
     * @param sheetNameIndex the book name
     * @param sheetIndex     the sheet index
     * @param cells          the cells
     * @param si             the row offset
     * @param sl             the column offset
     */
    public static void shiftRangesByName(String sheetNameIndex, int sheetIndex, int[] cells, int si, int sl) {
        Workbook book = findBookByName(sheetNameIndex);
        if (book == null) return;
        shiftRanges(book.getSheet(sheetIndex), cells, si, sl, false);
    }

    /**
     * Sets ranges by name.
     *
     * @param sheetNameIndex the sheet name index
     * @param sheetIndex     the sheet index
     * @param ii             the ii
     * @param range_         the range
     * @param a              the a
     */
    public static void setRangesByName(String sheetNameIndex, int sheetIndex, int[] ii, CellRange[] range_, boolean a) {
        Workbook book = findBookByName(sheetNameIndex);
        if (book == null) return;
        setRanges(book.getSheet(sheetIndex), ii, range_, a);
    }

    /**
     * Checks the selection, then commits the value through {@link #commitFormulaEdit}.
     *
     * @param workbook  the workbook
     * @param selSheets the sel sheets
     * @param selRanges the sel ranges
     * @param value     the value
     * @param row       the row
     * @param col       the col
     * @param bookName  the book name
     * @param ce        the ce
     * @return boolean
     */
    public static boolean commitFormulaEditWithUndo(Workbook workbook, SheetView[] selSheets, Vector selRanges, Object value, int row, int col, String bookName, CompoundEdit ce) {
        if (selSheets == null || value == null)
            return false;

        if (ce == null) ce = new CompoundEdit();


        int selSheetNo = selSheets.length;
        int[] ii = new int[selSheetNo];
        for (int i = 0; i < selSheetNo; i++)
            ii[i] = selSheets[i].getSheetIndex();

        String bookRef = workbook.getBookName();
        int countRanges = selRanges.size();
        CellRange lastRange = RangeEditChecker.getRangeForSelection(bookRef, workbook.getActiveSheetID(), selRanges, row, col);
        CellRange oldRange = (CellRange) selRanges.set(countRanges - 1, lastRange);
        boolean saved = workbook.getResetFlag();
        workbook.setSelectVector(selRanges, true);
        workbook.resetFlag(saved);

        if (RangeEditChecker.checkSelection(bookRef, ii, lastRange) == false) {
            selRanges.setElementAt(oldRange, countRanges - 1);
            workbook.setSelectVector(selRanges, true);
            return false;
        }

        CellRangeUtils.packCodeString(row);
        CellRangeUtils.packCodeString(col);

        if (value instanceof ValueWrapper) {
            ((ValueWrapper) value).getTokenArray();
        }

        return commitFormulaEdit(workbook, selSheets, selRanges, value, row, col, bookName, ce);
    }

    private static int[] buildRangeList(SheetView sheet, CellRange[] ranges, boolean flag) {
        DoorsRecord record = sheet.getRecord();
        int size = ranges.length;
        int[] cells = new int[size];
        Object[] slots = record.getRow(213);
        int slotNo = record.rowLength(213);
        int slot = 0;
        for (int i = 0; i < slotNo; i++) {
            if (slots[i] != null) continue;
            record.setValueWithFlag(213, i, ranges[slot++], 0);
            cells[slot - 1] = i;
            if (slot == size) break;
        }

        // the remaining ranges go after the last slot
        int maxSlot = 0;
        while (slot < size) {
            int idx = slotNo + maxSlot;
            record.setValueWithFlag(213, idx, ranges[slot], 0);
            cells[slot] = idx;
            ++slot;
            ++maxSlot;
        }

        if (flag) {
            setRangeIndexes(sheet, cells, ranges);
            applyRangesTo(sheet, (Object[]) ranges, true);
        }
        return cells;
    }

    /**
     * Get the ranges of a sheet.
     *
     * @param sheet the book name
     * @param i     the sheet index
     * @return ranges
     */
    public static CellRange[] getRanges(String sheet, int i) {
        Workbook book = findBookByName(sheet);
        if (book == null) return null;
        return collectRanges(book.getSheet(i));
    }

    public static boolean commitFormulaEdit(Workbook workbook, SheetView[] selSheets, Vector selRanges, Object value, int row, int col, String bookName, CompoundEdit ce) {
        if (selSheets == null || value == null) return false;

        SheetView sheet;
        if (ce == null) ce = new CompoundEdit();
        Edit edit;

        int selSheetNo = selSheets.length;
        int[] ii = new int[selSheetNo];
        for (int i = 0; i < selSheetNo; i++)
            ii[i] = selSheets[i].getSheetIndex();

        String bookRef = workbook.getBookName();
        int countRanges = selRanges.size();
        CellRange lastRange = RangeEditChecker.getRangeForSelection(bookRef, workbook.getActiveSheetID(), selRanges, row, col);
        CellRange oldRange = (CellRange) selRanges.set(countRanges - 1, lastRange);
        boolean saved = workbook.getResetFlag();
        workbook.setSelectVector(selRanges, true);
        workbook.resetFlag(saved);

        if (RangeEditChecker.checkSelection(bookRef, ii, lastRange) == false) {
            selRanges.setElementAt(oldRange, countRanges - 1);
            workbook.setSelectVector(selRanges, true);
            return false;
        }

        CellRangeUtils.packCodeString(row);
        CellRangeUtils.packCodeString(col);

        int row0 = lastRange.getStartRow();
        int col0 = lastRange.getStartColumn();
        int endRow0 = lastRange.getEndRow();
        int endCol0 = lastRange.getEndColumn();

        ce.addEdit(RangeEditChecker.createEdit(workbook, 0));
        for (int i = 0; i < selSheetNo; i++)
            ce.addEdit(new RangeFormatUndo(selSheets[i], row0, col0, endRow0, endCol0));

        DocumentSaver sl = workbook.getMainSave();
        boolean m = sl.isBusy();
        boolean isFormula = value instanceof ValueWrapper;
        boolean n = (isFormula || value instanceof ValueWrapper[]);
        SheetRangeHelper helper = HelperHolder.instance();

        if (n) {
            for (int i = 0; i < selSheetNo; i++) {
                sheet = selSheets[i];

                ce.addEdit((RangeStateEdit) addRangeEdit(sheet, row0, col0, endRow0, endCol0));
                int k = helper.rangeIndexes2[0];
                Object value3 = value;
                Object value4;
                if (value3 instanceof ValueWrapper) {
                    value4 = value3;
                } else {
                    value3 = ((ValueWrapper[]) value3)[i];
                    value4 = value3;
                }

                applyFormulaToRange(sheet, row0, col0, endRow0, endCol0, k, (ValueWrapper) value4);
                if (m) sl.onAutoSave(false);
            }
        } else {
            for (int i = 0; i < selSheetNo; i++) {
                sheet = selSheets[i];

                edit = setCellsEdit(sheet, row0, col0, endRow0, endCol0, value);
                ce.addEdit(edit);

                if (m) sl.onAutoSave(false);
            }
        }

        if (m) sl.onAutoSave(true);
        int selType = CellTextUtil.getSelectionType(row0, col0, endRow0, endCol0);

        boolean d = workbook.isRecovering();
        if (value instanceof Number || n) {
            for (int i = selSheets.length - 1; i >= 0; --i) {
                ce.addEdit(RowHeightCalc.applyRowHeightOpEx(selSheets[i], row0, col0, endRow0, endCol0, selType, row, col));
                if (!d) {
                    AutoShapeManager manager = (AutoShapeManager) selSheets[i].getShapeManager();
                    edit = manager.getShapeState().createEdit(); // choice: the twin passage RangeFiller2:302 adds getShapeState().createEdit() after applyRowHeightOpEx when not recovering
                    ce.addEdit(edit);
                }

            }
        }
        ce.end();

        sheet = workbook.getSheet();
        if (sheet != null)
            sheet.markChanged(16777216L);

        if (d)
            return true;

        String o_re = BookUndoManager.describeRangeEdit(bookName, row0, col0, endRow0, endCol0, 0);
        EditUndoHelper.recordEdit(ce, workbook, o_re);
        if (isFormula) {
            ((ValueWrapper) value).getTokenArray();
        }

        return true;
    }

    public static CellRange[] getRangesOf(String sheet, int pos, int[] cells, boolean addToList) {
        Workbook book = findBookByName(sheet);
        if (book == null) {
            return null;
        } else {
            return takeRanges(book.getSheet(pos), cells, true, addToList);
        }
    }

    /**
     * Clear all ranges and return the former slots.
     *
     * @param sheet the sheet
     * @param flag  whether the range references are removed first
     * @return objects
     */
    public static Object[] clearRanges(SheetView sheet, boolean flag) {
        DoorsRecord record = sheet.getRecord();
        Object[] slots = record.getRow(213);
        if (slots == null) return null;

        RangeRef cref = HelperHolder.instance().rangeClipboard;
        if (flag) {
            for (Object entry : slots) {
                if (!(entry instanceof CellRange)) continue;

                CellRange sourceRange = (CellRange) entry;
                cref.assign(sourceRange);
                RangeRef clone = (RangeRef) cref.clone();
                RecalcEngine.updateRange(sheet, sourceRange.getStartRow(), sourceRange.getStartColumn(), clone, false);
            }
        }

        record.clearRow(213);
        return slots;
    }

    /**
     * Add a range after the last slot and return its index.
     *
     * @param sheet  the sheet
     * @param row1   the row 1
     * @param col1   the col 1
     * @param row2   the row 2
     * @param col2   the col 2
     * @return the slot index
     */
    public static int addRange(SheetView sheet, int row1, int col1, int row2, int col2) {
        DoorsRecord record = sheet.getRecord();
        CellRange range = new CellRange(row1, col1, row2, col2);
        int index = record.rowLength(213);
        record.setValueWithFlag(213, index, range, 0);
        return index;
    }

    /**
     * Add range by name.
     *
     * @param bookName   the book name
     * @param sheetIndex the sheet index
     * @param row1       the row 1
     * @param col1       the col 1
     * @param row2       the row 2
     * @param col2       the col 2
     * @return the int
     */
    public static int addRangeByName(String bookName, int sheetIndex, int row1, int col1, int row2, int col2) {
        Workbook book = findBookByName(bookName);
        if (book == null) return -1;
        return addRange(book.getSheet(sheetIndex), row1, col1, row2, col2);
    }

    public static CellRange getRange(SheetView sheet, int index) {
        Object entry = sheet.getRecord().getRaw(213, index);
        return (entry instanceof CellRange) ? (CellRange) entry : null;
    }

    /**
     * Returns an edit that puts copies of the first sheet's ranges back into it.
     */
    public static Edit copyRangeEdit(SheetView sheet1, SheetView sheet2) {
        DoorsRecord record = sheet1.getRecord();
        Object[] oranges = record.getRow(213);
        int count = record.rowLength(213);
        Object[] nranges = new Object[count];
        for (int i = 0; i < count; ++i) {
            Object orange = oranges[i];
            if (!(orange instanceof CellRange)) continue;
            nranges[i] = ((CellRange) orange).clone();
        }
        return new CellsEdit(sheet1, nranges, true);
    }

    public static Edit restoreRanges(SheetView sheet, boolean createEdit) {
        SheetView ssheet = (SheetView) sheet;
        SheetRangeHelper helper = HelperHolder.instance();
        RangeRef tmpRange = helper.rangeClipboard;
        CellRange[] oranges = helper.ranges;
        if (oranges == null) return null;
        CellRange[] nranges2 = (CellRange[]) oranges.clone();
        for (CellRange ref : nranges2) {
            tmpRange.assign(ref);
            RangeRef nref = (RangeRef) tmpRange.clone();
            RecalcEngine.updateRange(ssheet, nref.getRow(), nref.getCol(), nref, createEdit);
        }

        return new RangeEdit(ssheet, nranges2, createEdit);
    }

    /**
     * Moves the ranges at the given slot indexes by the given offsets.
     *
     * @param sheet      the sheet
     * @param cells      the slot indexes
     * @param rowOffset  the row offset
     * @param colOffset  the col offset
     * @param createEdit whether an undo edit is returned
     * @return edit
     */
    private static Edit shiftRanges(SheetView sheet, int[] cells, int rowOffset, int colOffset, boolean createEdit) {
        DoorsRecord record = sheet.getRecord();
        int num = cells.length;
        for (int i = 0; i < num; i++) {
            Object entry = record.getRaw(213, cells[i]);
            if (entry instanceof CellRange) {
                CellRange range = (CellRange) entry;
                range.set(range.getStartRow() + rowOffset, range.getStartColumn() + colOffset,
                        range.getEndRow() + rowOffset, range.getEndColumn() + colOffset);
            }
        }
        if (createEdit && num > 0) {
            return new ShiftRangesEdit(sheet, cells, rowOffset, colOffset);
        }
        return null;
    }

    /**
     * Store a range at each given slot and, if asked, update its references.
     *
     * @param sheet     the sheet
     * @param cells     the cells
     * @param orgranges the ranges
     * @param p         the p
     */
    private static void setRanges(SheetView sheet, int[] cells, CellRange[] orgranges, boolean p) {
        RangeRef tmpRange = HelperHolder.instance().rangeClipboard;
        DoorsRecord record = sheet.getRecord();
        int num = cells.length;
        for (int i = 0; i < num; i++) {
            record.setValueWithFlag(213, cells[i], orgranges[i], 0);
            if (p) {
                CellRange organge = orgranges[i];
                tmpRange.assign(organge);
                RangeRef clone = (RangeRef) tmpRange.clone();
                RecalcEngine.updateRange(sheet, organge.getStartRow(), organge.getStartColumn(), clone, true);
            }
        }
    }

    /**
     * Sets ranges of.
     *
     * @param sheet          the sheet
     * @param index          the index
     * @param orgranges      the orgranges
     * @param suipriseAction the suipriseAction
     */
    public static void setRangesOf(String sheet, int index, CellRange[] orgranges,
                                   boolean suipriseAction) {
        Workbook book = findBookByName(sheet);
        if (book == null) {
            return;
        }
        applyRangeStates(book.getSheet(index), orgranges, suipriseAction, false);
    }

    /**
     * Removes the ranges at the given slot indexes, optionally collecting them
     * and removing their references.
     *
     * @param sheet      the sheet
     * @param pool       the slot indexes
     * @param collect    whether the removed ranges are returned
     * @param createEdit whether the range references are removed
     * @return cells
     */
    private static CellRange[] takeRanges(SheetView sheet, int[] pool, boolean collect, boolean createEdit) {
        DoorsRecord record = sheet.getRecord();
        int num = pool.length;
        CellRange[] cells = (collect) ? (new CellRange[num]) : null;
        RangeRef tmpRange = HelperHolder.instance().rangeClipboard;
        for (int i = 0; i < num; i++) {
            Object entry = record.getRaw(213, pool[i]);
            if (entry instanceof CellRange) {
                CellRange sourceRange = (CellRange) entry;
                if (collect) {
                    cells[i] = sourceRange;
                }
                if (createEdit) {
                    tmpRange.assign(sourceRange);
                    RangeRef clone = (RangeRef) tmpRange.clone();
                    RecalcEngine.updateRange(sheet, sourceRange.getStartRow(), sourceRange.getStartColumn(), clone, false);
                }
            }
            record.setValueWithFlag(213, pool[i], null, 0);
        }

        return cells;
    }

    public static TokenSpan[] getRangeBlocks(SheetView sheet) {
        DoorsRecord record = sheet.getRecord();
        Object[] slots = record.getRow(213);
        int slotNo = record.rowLength(213);
        ArrayList ranges = new ArrayList(slotNo);
        for (int i = 0; i < slotNo; i++) {
            Object entry = slots[i];
            if (entry == null) ranges.add(null);
            if (!(entry instanceof CellRange)) continue;
            CellRange sourceRange = (CellRange) entry;
            ranges.add(new TokenSpan(2, sourceRange.getStartRow(), sourceRange.getStartColumn(),
                    sourceRange.getEndRow(), sourceRange.getEndColumn()));
        }
        return (TokenSpan[]) ranges.toArray(new TokenSpan[ranges.size()]);
    }

    public static TokenSpan[] getRangeBlocksOf(String sheet, int pos) {
        Workbook book = findBookByName(sheet);

        if (book == null) return null;
        SheetView s = book.getSheet(pos);

        if (s == null) {
            return null;
        }
        return getRangeBlocks(s);
    }

    private static void restoreCells(SheetView sheet, Object[] data, boolean applyFormula) {
        DoorsRecord record = sheet.getRecord();
        if (data == null || data.length == 0) {
            record.clearRow(213);
            return;
        }

        record.setValue(213, 0, (Object) null);
        record.setRow(213, data);
        if (applyFormula) applyRangesTo(sheet, (Object[]) data, true);
    }

    public static boolean isRangesEmpty(SheetView sheet) {
        Object[] slots = sheet.getRecord().getRow(213);
        return slots == null || slots.length == 0;
    }

    private static Object[] getCellsAt(SheetView sheet, int[] ii) {
        DoorsRecord record = sheet.getRecord();
        int num = ii.length;
        Object[] ocells = new Object[num];

        for (int i = 0; i < num; i++) {
            ocells[i] = record.getRaw(213, ii[i]);
        }
        return ocells;
    }

    /**
     * Get range objects in a sheet.
     *
     * @param sheet the book name
     * @param i     the sheet index
     * @return range objects
     */
    public static Object[] getRangeObjects(String sheet, int i) {
        Workbook book = findBookByName(sheet);
        return (book == null) ? null : book.getSheet(i).getRecord().getRow(213);
    }

    public static CellRange[] collectRanges(SheetView sheet) {
        ArrayList rangeList = HelperHolder.instance().rangeList;
        rangeList.clear();
        DoorsRecord record = sheet.getRecord();
        Object[] slots = record.getRow(213);
        int slotNo = record.rowLength(213);
        for (int slotIndex = 0; slotIndex < slotNo; ++slotIndex) {
            rangeList.add((CellRange) slots[slotIndex]);
        }
        CellRange[] ranges = new CellRange[rangeList.size()];
        rangeList.toArray(ranges);
        return ranges;
    }

    /**
     * A class that implements Undo and Redo for updating the references of ranges.
     */
    public static class RangeEdit extends PasteResult {
        /**
         * The Sheet.
         */
        SheetView sheet;
        /**
         * The Ranges.
         */
        CellRange[] ranges;
        /**
         * The Cause RES.
         */
        boolean causeRES;

        /**
         * Instantiates a new Range edit.
         *
         * @param sheet       the sheet
         * @param ranges      the ranges
         * @param causeDAMRES the cause res
         */
        public RangeEdit(SheetView sheet, CellRange[] ranges, boolean causeDAMRES) {
            this.sheet = sheet;
            this.ranges = ranges;
            this.causeRES = causeDAMRES;
        }

        /**
         * Apply or clear the cause.
         *
         * @param toggle the toggle
         * @return boolean
         */
        private boolean toggleCause(boolean toggle) {
            super.undo();

            int num = ranges.length;
            RangeRef tmpRange = HelperHolder.instance().rangeClipboard;
            for (int i = 0; i < num; i++) {
                CellRange orange = ranges[i];
                tmpRange.assign(orange);
                boolean restoreSnapshot = (causeRES ^ toggle);
                RangeRef clone = (restoreSnapshot) ? (RangeRef) tmpRange.clone() : tmpRange;
                RecalcEngine.updateRange(sheet, orange.getStartRow(), orange.getStartColumn(), clone, restoreSnapshot);
            }
            return (true);

        }


        @Override
        public boolean redo() {
            return toggleCause(false);
        }

        @Override
        public boolean undo() {
            return toggleCause(true);
        }
    }

    /**
     * Cells edit.
     * Either restores the given range slots of a sheet or clears them,
     * and switches between the two on undo and redo.
     */
    static class CellsEdit extends PasteResult {

        /**
         * The Sheet.
         */
        private SheetView sheet;
        /**
         * The range slots.
         */
        private Object[] cells;
        /**
         * Whether the slots are restored on redo.
         */
        private boolean flag;

        /**
         * Instantiates a new Cells edit.
         *
         * @param sheet  the sheet
         * @param cells  the cells
         * @param flag   the flag
         */
        CellsEdit(SheetView sheet, Object[] cells, boolean flag) {
            this.sheet = sheet;
            this.cells = cells;
            this.flag = flag;
            if (flag) {
                restoreCells(sheet, cells, true);
            } else {
                clearRanges(sheet, true);
            }
        }

        /**
         * Apply or undo the set cause.
         *
         * @param undo the undo
         */
        public void apply(boolean undo) {
            if (undo ^ flag) {
                restoreCells(sheet, cells, true);
            } else {
                clearRanges(sheet, true);
            }
        }


        @Override
        public boolean redo() {
            super.redo();
            apply(false);

            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            apply(true);

            return true;
        }
    }

    /**
     * A class that implements Undo and Redo for recalculating the range formulas
     * whose range starts in the given area.
     */
    public static class FormulaRefreshEdit extends PasteResult {

        /**
         * The Sheet.
         */
        SheetView sheet;

        /**
         * The Start row.
         */
        int startRow;
        /**
         * The Start col.
         */
        int startCol;
        /**
         * The End row.
         */
        int endRow;
        /**
         * The End col.
         */
        int endCol;

        /**
         * The Cause.
         */
        boolean causeDAM;

        /**
         * Instantiates a new Formula refresh edit.
         *
         * @param sheet    the sheet
         * @param startRow the start row
         * @param startCol the start col
         * @param endRow   the end row
         * @param endCol   the end col
         * @param causeDAM the cause dam
         */
        public FormulaRefreshEdit(SheetView sheet, int startRow, int startCol, int endRow, int endCol, boolean causeDAM) {
            this.sheet = sheet;
            this.startRow = startRow;
            this.startCol = startCol;
            this.endRow = endRow;
            this.endCol = endCol;
            this.causeDAM = causeDAM;
            toggleCause(causeDAM);
        }

        private void toggleCause(boolean causeDAM) {
            for (int r = startRow; r <= endRow; ++r) {
                for (int c = startCol; c <= endCol; ++c) {
                    Object cobj = sheet.getCell(r, c);
                    if (!(cobj instanceof ValueWrapper))
                        continue;
                    ValueWrapper v = (ValueWrapper) cobj;
                    if (v.getFormulaType() != 2)
                        continue;
                    int aoffset = v.getIndex();
                    CellRange aRange = getRange(sheet, aoffset);
                    if (aRange.getStartRow() != r || aRange.getStartColumn() != c)
                        continue;
                    RecalcEngine.recalcCell(sheet, startRow, startCol, v, causeDAM);
                }
            }

        }

        /**
         * Apply or undo the set cause.
         *
         * @param undo the undo
         */
        public void apply(boolean undo) {
            toggleCause(undo ? (causeDAM ^ true) : causeDAM);
        }

        @Override
        public boolean redo() {
            super.redo();
            apply(false);
            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            apply(true);
            return true;
        }
    }

    /**
     * The type Shift ranges.
     */
    static class ShiftRangesEdit extends PasteResult {
        private SheetView sheet;
        private int[] ar;
        private int si;
        private int sl;

        /**
         * Instantiates a new Shift ranges.
         *
         * @param sheet  the sheet
         * @param ar     the ar
         * @param si     the si
         * @param sl     the sl
         */
        ShiftRangesEdit(SheetView sheet, int[] ar, int si, int sl) {
            this.sheet = sheet;
            this.ar = ar;
            this.si = si;
            this.sl = sl;
        }


        @Override
        public boolean redo() {
            super.redo();
            Object[] cells = getCellsAt(sheet, ar);
            applyRangesTo(sheet, cells, false);
            shiftRanges(sheet, ar, si, sl, false);
            applyRangesTo(sheet, cells, true);

            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            Object[] cells = getCellsAt(sheet, ar);
            applyRangesTo(sheet, cells, false);
            shiftRanges(sheet, ar, -si, -sl, false);
            applyRangesTo(sheet, cells, true);

            return true;
        }
    }

    /**
     * The type Move between sheets.
     */
    static class MoveBetweenSheetsEdit extends PasteResult {
        private SheetView sheetA;
        private int[] aa;
        private SheetView sheetB;
        private int[] ab;
        private int si;
        private int sl;

        /**
         * Instantiates a new Move between sheets edit.
         *
         * @param sheetA the sheet a
         * @param aa     the aa
         * @param sheetB the sheet b
         * @param ab     the ab
         * @param si     the si
         * @param sl     the sl
         */
        MoveBetweenSheetsEdit(SheetView sheetA, int[] aa, SheetView sheetB, int[] ab, int si, int sl) {
            this.sheetA = sheetA;
            this.aa = aa;
            this.sheetB = sheetB;
            this.ab = ab;
            this.si = si;
            this.sl = sl;
        }


        @Override
        public boolean redo() {
            super.redo();

            CellRange[] ranges = takeRanges(sheetA, aa, true, true);
            setRanges(sheetB, ab, ranges, false);
            shiftRanges(sheetB, ab, si, sl, false);
            applyRangesTo(sheetB, (Object[]) ranges, true);

            return true;
        }

        @Override
        public boolean undo() {
            super.undo();

            CellRange[] ranges = takeRanges(sheetB, ab, true, true);
            setRanges(sheetA, aa, ranges, false);
            shiftRanges(sheetA, aa, -si, -sl, false);
            applyRangesTo(sheetA, (Object[]) ranges, true);

            return true;
        }
    }

    /**
     * Adds or removes ranges at given slot indexes on undo and redo.
     */
    public static class RangeStateEdit extends PasteResult {
        private SheetView sheet;
        private int[] ar;
        private CellRange[] ranges;
        private boolean flag;

        /**
         * Instantiates a new Range state.
         *
         * @param sheet  the sheet
         * @param ar     the ar
         * @param ranges the ranges
         * @param flag   the flag
         */
        RangeStateEdit(SheetView sheet, int[] ar, CellRange[] ranges, boolean flag) {
            this.sheet = sheet;
            this.ar = ar;
            this.ranges = ranges;
            this.flag = flag;
        }

        private void apply(boolean undo) {
            if (undo) {
                setRanges(sheet, ar, this.ranges, true);
            } else {
                takeRanges(sheet, ar, false, true);
            }
        }


        @Override
        public boolean redo() {
            super.redo();
            apply(flag);
            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            apply(flag ^ true);
            return true;
        }
    }

    /**
     * Clear ranges buffer.
     */
    public static void clearBuffer() {
        buffer = null;
    }

}
