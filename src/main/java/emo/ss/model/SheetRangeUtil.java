/*
 * Reads, rewrites and recomputes rectangular cell-range records stored per sheet as workbook row
 * objects, each a nine-int array of type, start and end corners, and one or two input cells.
 * loadCells and collectCells turn those arrays into CellFormat maps keyed by buildCellKey, and
 * saveCells writes a map back after clearDoorsUnit drops the old rows. applyCellOperation sweeps a
 * range by writing header values into its input cells, recalculating, and copying results into the
 * interior. The create*Edit methods and the nested edit classes save before and after snapshots so
 * that undo and redo can rewrite the sheet's records. refreshEnabled, keyBuffer and pendingCells
 * are static state shared by every caller.
 */
package emo.ss.model;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.autosave.DocumentSaver;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.formula2.CellFormat;
import emo.ss.formula2.TokenSpan;
import emo.ss.formula.token.Token;
import emo.ss.link.LinkUtils;
import emo.ss1.attr.CellValueCalc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SheetRangeUtil {
    /**
     * Gates every automatic refresh, and RangeMoveEdit's marking of formula cells;
     * setRefreshEnabled is the only method that changes it after class initialisation.
     */
    private static boolean refreshEnabled;
    /**
     * One buffer reused by buildCellKey for every key, which is why that method is synchronized on
     * the class.
     */
    private static StringBuffer keyBuffer;
    /**
     * Scratch map filled and emptied within one restoreCells call; it is empty between calls.
     */
    private static HashMap<String, CellFormat> pendingCells;

    static {
        // Refreshing starts enabled only when EditUndoHelper reports undo state 0.
        SheetRangeUtil.refreshEnabled = (EditUndoHelper.getUndoState() == 0);
        SheetRangeUtil.keyBuffer = new StringBuffer(50);
        SheetRangeUtil.pendingCells = new HashMap<String, CellFormat>();
    }

    /**
     * Deletes the record whose start corner is (row, column), saves the sheet, and returns an edit
     * that can swap between the before and after maps; if no record starts there, both maps end up
     * equal.
     */
    public static Edit createRemoveCellEdit(final String docName, final int sheetId, final int row, final int column) {
        final HashMap oldCells = new HashMap();
        final HashMap newCells = new HashMap();
        final HashMap<String, CellFormat> cells = loadCells(docName, sheetId);
        // putAll copies references only, so oldCells, newCells and cells share the same CellFormat
        // objects; none of them is mutated afterwards.
        oldCells.putAll(cells);
        cells.remove(buildCellKey(docName, sheetId, row, column));
        newCells.putAll(cells);
        saveCells(docName, sheetId, cells, 0);
        return new CellMapEdit(docName, sheetId, oldCells, newCells);
    }

    /**
     * All work happens in the RangeMoveEdit constructor, which already saves the shifted records
     * before this returns.
     */
    public static Edit createRangeMoveEdit(final String docName, final int sheetId, final int sourceRow, final int sourceColumn, final int targetRow, final int targetColumn, final int rowCount, final int columnCount) {
        return new RangeMoveEdit(docName, sheetId, sourceRow, sourceColumn, targetRow, targetColumn, rowCount, columnCount);
    }

    /**
     * Each element of positions is an int[] {row, column} that must be the start corner of an
     * existing record, or the clone below throws a NullPointerException; the record is shifted by
     * the given offsets and its size is kept.
     */
    public static Edit createMoveCellsEdit(final String docName, final int sheetId, final int rowOffset, final int columnOffset, final Vector positions) {
        final HashMap oldCells = new HashMap();
        final HashMap newCells = new HashMap();
        final HashMap<String, CellFormat> cells = loadCells(docName, sheetId);
        oldCells.putAll(cells);
        newCells.putAll(cells);
        // Every old key is removed before any moved copy is added, so a record moving onto a spot
        // another moved record has just left is not deleted by that other record's removal.
        final int size = positions.size();
        for (int i = 0; i < size; ++i) {
            final int[] position = (int[])positions.get(i);
            newCells.remove(buildCellKey(docName, sheetId, position[0], position[1]));
        }
        for (int j = 0; j < size; ++j) {
            final int[] position = (int[])positions.get(j);
            final int row = position[0];
            final int column = position[1];
            final int newRow = row + rowOffset;
            final int newColumn = column + columnOffset;
            final String oldKey = buildCellKey(docName, sheetId, row, column);
            final String newKey = buildCellKey(docName, sheetId, newRow, newColumn);
            // The clone leaves the loaded record untouched, so oldCells keeps the original
            // coordinates.
            final CellFormat cellFormat = (CellFormat)cells.get(oldKey).clone();
            // The span is kept: a record from (2,3) to (5,6) moved by (+1,-1) starts at (3,2) and
            // ends at (6,5).
            final int rowSpan = cellFormat.getEndRow() - row;
            final int columnSpan = cellFormat.getEndColumn() - column;
            cellFormat.setStartRow(newRow);
            cellFormat.setStartColumn(newColumn);
            cellFormat.setEndRow(newRow + rowSpan);
            cellFormat.setEndColumn(newColumn + columnSpan);
            newCells.put(newKey, cellFormat);
        }
        saveCells(docName, sheetId, newCells, 0);
        return new CellMapEdit(docName, sheetId, oldCells, newCells);
    }

    /**
     * Re-keys clones of every source record for the target sheet, then saves an empty map to the
     * source sheet and the clones to the target sheet, which replaces whatever records the target
     * had; both changes go into one compound edit.
     */
    public static Edit createCopyEdit(final String sourceDoc, final int sourceSheet, final String targetDoc, final int targetSheet) {
        final HashMap<String, CellFormat> sourceCells = loadCells(sourceDoc, sourceSheet);
        final HashMap emptyCells = new HashMap();
        final HashMap<String, CellFormat> targetCells = loadCells(targetDoc, targetSheet);
        final HashMap<String, CellFormat> copiedCells = new HashMap<String, CellFormat>();
        for (final Map.Entry<String, CellFormat> entry : sourceCells.entrySet()) {
            // Cloning keeps sourceCells unchanged, so the first CellMapEdit can restore the source
            // records exactly on undo.
            final CellFormat cellFormat = (CellFormat)entry.getValue().clone();
            cellFormat.setDocName(targetDoc);
            cellFormat.setSheetId(targetSheet);
            final String key = buildCellKey(targetDoc, targetSheet, cellFormat.getStartRow(), cellFormat.getStartColumn());
            copiedCells.put(key, cellFormat);
        }
        // Both saves run before the edits are added, and end() closes the compound edit so undo
        // reverts the two sheets together.
        final CompoundEdit compoundEdit = new CompoundEdit();
        saveCells(sourceDoc, sourceSheet, emptyCells, 0);
        compoundEdit.addEdit(new CellMapEdit(sourceDoc, sourceSheet, sourceCells, emptyCells));
        saveCells(targetDoc, targetSheet, copiedCells, 0);
        compoundEdit.addEdit(new CellMapEdit(targetDoc, targetSheet, targetCells, copiedCells));
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Goes straight through the registry's binder without a null check; loadCells checks
     * findBinder itself before calling this.
     */
    static Workbook getBook(final String docName) {
        return DocumentRegistry.findBinder(docName).getWorkBook();
    }

    /**
     * Builds a formula cell object by class name through ReflectionHelper, so this class has no
     * compile-time reference to that class; a null value is stored as ConstantPool.longZero.
     */
    public static ValueWrapper createFormula(final Object value, final Token[] tokens) {
        final Object formulaValue = (value == null) ? ConstantPool.longZero : value;
        final ValueWrapper valueWrapper = (ValueWrapper)ReflectionHelper.createInstanceWithArgs("emo.sheet.data.Formula", new Object[] { 3 });
        valueWrapper.setTokenArray(tokens);
        valueWrapper.setValue(formulaValue);
        return valueWrapper;
    }

    /**
     * Turns a cell into a comparable value: wrapped values are unwrapped, paragraphs become plain
     * text, and anything else, including null, is returned as is.
     */
    public static Object getCellValue(final SheetView sheetView, final int row, final int column) {
        final Object cellObject = sheetView.getCellValue(row, column);
        if (cellObject instanceof ValueWrapper) {
            return ((ValueWrapper)cellObject).getValue();
        }
        if (cellObject instanceof Paragraph) {
            return CellTextUtil.getPlainText((Paragraph)cellObject);
        }
        return cellObject;
    }

    /**
     * Collects the records of every sheet in every visible document into one map; sheetType 0
     * takes ordinary sheets, -1 ordinary plus table sheets, 10 table sheets only, and any other
     * value leaves vector null so nothing is collected.
     */
    protected static HashMap<String, CellFormat> collectCells(int sheetType) {
        final HashMap<String, CellFormat> hashMap = new HashMap<String, CellFormat>();
        // With no visible documents an empty map is returned, never null.
        final Vector<DoorsDocument> documents = DocumentRegistry.getVisibleBinders();
        if (documents == null) {
            return hashMap;
        }
        Vector<SheetView> vector = null;
        for (int i = 0, size = documents.size(); i < size; ++i) {
            final DoorsDocument doorsDocument = documents.get(i);
            final Workbook workbook = doorsDocument.getWorkBook();
            if (workbook == null) {
                continue;
            }
            final String name = doorsDocument.getDocName();
            switch (sheetType) {
                case 0: {
                    vector = workbook.getSheetVector();
                    break;
                }
                case -1: {
                    vector = workbook.getSheetVector();
                    final Vector<SheetView> tableSheetVector = workbook.getTableSheetVector();
                    if (vector == null) {
                        vector = tableSheetVector;
                    } else if (tableSheetVector != null) {
                        // A new vector holds the merge, so neither of the workbook's own vectors
                        // is modified.
                        final Vector<SheetView> merged = new Vector<SheetView>(vector.size() + tableSheetVector.size());
                        merged.addAll(vector);
                        merged.addAll(tableSheetVector);
                        vector = merged;
                    }
                    break;
                }
                case 10: {
                    vector = workbook.getTableSheetVector();
                    break;
                }
            }
            if (vector != null) {
                for (int j = 0, sheetCount = vector.size(); j < sheetCount; ++j) {
                    final int sheetId = vector.get(j).getSheetId();
                    // Unit (210, 14) of a sheet holds the ids of the row objects that store its
                    // records; loadCells, saveCells and clearDoorsUnit use the same pair.
                    final int[] rowIds = (int[])workbook.getDoorsUnit(sheetId, 210, 14);
                    if (rowIds != null) {
                        for (int k = 0; k < rowIds.length; ++k) {
                            // Element 0 of each row object is the nine-int array written by
                            // saveCells, read here in the same field order.
                            final int[] record = (int[])workbook.getDoorsRowObject(sheetId, rowIds[k])[0];
                            final CellFormat cellFormat = new CellFormat();
                            cellFormat.setDocName(name);
                            cellFormat.setSheetId(sheetId);
                            cellFormat.setType(record[0]);
                            cellFormat.setStartRow(record[1]);
                            cellFormat.setStartColumn(record[2]);
                            cellFormat.setEndRow(record[3]);
                            cellFormat.setEndColumn(record[4]);
                            cellFormat.setInputRow(record[5]);
                            cellFormat.setInputColumn(record[6]);
                            cellFormat.setSecondInputRow(record[7]);
                            cellFormat.setSecondInputColumn(record[8]);
                            // Keys include the document name and sheet id, so records from
                            // different documents or sheets never collide; two records with the
                            // same start corner on one sheet would keep only the last.
                            final String cellKey = buildCellKey(name, sheetId, record[1], record[2]);
                            hashMap.put(cellKey, cellFormat);
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Deep copy: each CellFormat is cloned, so later changes to the source map's records do not
     * reach the copy; null input gives null.
     */
    static HashMap<String, CellFormat> cloneCellMap(final HashMap<String, CellFormat> hashMap) {
        if (hashMap == null) {
            return null;
        }
        final Iterator<Map.Entry<String, CellFormat>> iterator = hashMap.entrySet().iterator();
        final HashMap<String, CellFormat> copy = new HashMap<String, CellFormat>();
        while (iterator.hasNext()) {
            final Map.Entry<String, CellFormat> entry = iterator.next();
            copy.put(entry.getKey(), (CellFormat)entry.getValue().clone());
        }
        return copy;
    }

    private static void setCellValue(final SheetView sheetView, final int row, final int column, final Object value) {
        sheetView.setCellObject(row, column, value, 0);
    }

    /**
     * Rebuilds reference tokens from the record's type and input cells and puts them on every
     * wrapped cell of the interior, that is, every row after startRow and every column after
     * startColumn; unlike updateFormulaTokens it does not check the formula type.
     */
    public static void refreshFormulas(final SheetView sheetView, final CellFormat cellFormat) {
        final Token[] tokens = FormulaUtil.buildRefTokens(cellFormat.getType(), cellFormat.inputRow, cellFormat.inputColumn, cellFormat.secondInputRow, cellFormat.secondInputColumn);
        final int startRow = cellFormat.getStartRow();
        final int startColumn = cellFormat.getStartColumn();
        final int endRow = cellFormat.getEndRow();
        final int endColumn = cellFormat.getEndColumn();
        for (int row = endRow; row > startRow; --row) {
            for (int column = endColumn; column > startColumn; --column) {
                final Object cellObject = sheetView.getCellValue(row, column);
                if (cellObject instanceof ValueWrapper) {
                    ((ValueWrapper)cellObject).setTokenArray(tokens);
                }
            }
        }
    }

    /**
     * Same as refreshSheetAfterEdit: a full refresh, skipped while refreshEnabled is false.
     */
    public static void refreshSheetIfEnabled(final Workbook workbook) {
        if (SheetRangeUtil.refreshEnabled) {
            refreshSheetCells(workbook);
        }
    }

    /**
     * Disposes every stored row object of the sheet and then empties the id list, so a following
     * saveCells starts from no records.
     */
    public static void clearDoorsUnit(final Workbook workbook, final int sheetId) {
        final int[] rowIds = (int[])workbook.getDoorsUnit(sheetId, 210, 14);
        if (rowIds == null) {
            return;
        }
        for (int i = rowIds.length - 1; i >= 0; --i) {
            workbook.disposeRowObject(sheetId, rowIds[i]);
        }
        workbook.setDoorsUnit(sheetId, 210, 14, null, 0);
    }

    /**
     * Re-runs the given records on their own sheets and marks the workbook's current sheet as
     * changed; it does nothing if the workbook or its current sheet is null.
     */
    public static synchronized void restoreCells(final Workbook workbook, final ArrayList<CellFormat> list) {
        if (workbook == null) {
            return;
        }
        final SheetView sheet = workbook.getSheet();
        if (sheet == null) {
            return;
        }
        // Walking backwards means that when two records share a start corner, the one earlier in
        // the list is put last and wins.
        for (int i = list.size() - 1; i >= 0; --i) {
            final CellFormat cellFormat = list.get(i);
            SheetRangeUtil.pendingCells.put(buildCellKey(cellFormat.getDocName(), cellFormat.getSheetId(), cellFormat.getStartRow(), cellFormat.getStartColumn()), cellFormat);
            cellFormat.modified = false;
        }
        // Only the workbook's current sheet gets markChanged, although applyCellOperation works on
        // each record's own document and sheet.
        applyCellMap(SheetRangeUtil.pendingCells, sheet);
        // Clearing here keeps the shared map empty for the next call; a throw inside applyCellMap
        // would leave entries behind.
        SheetRangeUtil.pendingCells.clear();
    }

    /**
     * When refreshing goes from off to on, one full refresh runs first to bring the sheet up to
     * date; turning it off, or enabling it again, only stores the flag.
     */
    public static void setRefreshEnabled(final Workbook workbook, final boolean enabled) {
        if (enabled && !SheetRangeUtil.refreshEnabled) {
            refreshSheet(workbook);
        }
        SheetRangeUtil.refreshEnabled = enabled;
    }

    // Type 0 feeds the input cell from the top row, type 1 from the left column,
    // type 2 feeds the first input cell from the top row and the second from the left column.
    static void applyCellOperation(final CellFormat cellFormat) {
        // The top row and left column of the range hold header values or result formulas; only
        // cells past them are written, and each input cell gets its original content back once the
        // sweep ends.
        if (cellFormat == null) {
            return;
        }
        final String docName = cellFormat.getDocName();
        final int sheetId = cellFormat.getSheetId();
        final int type = cellFormat.getType();
        final int startRow = cellFormat.getStartRow();
        final int startColumn = cellFormat.getStartColumn();
        final int endRow = cellFormat.getEndRow();
        final int endColumn = cellFormat.getEndColumn();
        final int inputRow = cellFormat.getInputRow();
        final int inputColumn = cellFormat.getInputColumn();
        final int secondInputRow = cellFormat.getSecondInputRow();
        final int secondInputColumn = cellFormat.getSecondInputColumn();
        boolean changed = false;
        // The sheet comes from the record's own document and sheet id, not from the caller's
        // current sheet.
        final SheetView sheet = getBook(docName).getSheet(sheetId);
        // A negative input coordinate, as RangeMoveEdit sets when an input cell is overwritten,
        // fills the interior with error 13, recalculates the whole range, and stops without
        // touching any input cell.
        if (inputRow < 0 || inputColumn < 0 || (type == 2 && (secondInputRow < 0 || secondInputColumn < 0))) {
            for (int column = endColumn; column > startColumn; --column) {
                for (int row = endRow; row > startRow; --row) {
                    setFormulaValue(sheet, row, column, FormulaCommonError.getError(13));
                }
            }
            FormulaRecalc.recalcExternalRange(docName, sheetId, startRow, startColumn, endRow, endColumn);
            // The counts include the header row and column: a range from (2,2) to (5,4) passes 4
            // rows and 3 columns.
            LinkUtils.pasteLinksInRect(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, sheet);
            return;
        }
        // The input cells' original objects are saved so they can be put back after the sweep.
        final Object inputObject = sheet.getCellValue(inputRow, inputColumn);
        Object secondInputObject = null;
        if (type == 2) {
            secondInputObject = sheet.getCellValue(secondInputRow, secondInputColumn);
        }
        // Type 0 and type 1 read results from the left column or the top row; any other type uses
        // two inputs and reads every result from the corner cell.
        if (type != 0) {
            if (type != 1) {
                // The corner value before any input is changed; a result that differs from it gets
                // its links pasted.
                final Object cornerValue = getCellValue(sheet, startRow, startColumn);
                for (int row = startRow + 1; row <= endRow; ++row) {
                    setCellValue(sheet, secondInputRow, secondInputColumn, getCellValue(sheet, row, startColumn));
                    int column = startColumn + 1;
                    Object headerValue = getCellValue(sheet, startRow, column);
                    // The second input is recalculated once per row, before the inner loop changes
                    // the first input column by column.
                    FormulaRecalc.recalcCell(sheet, secondInputRow, secondInputColumn);
                    while (column <= endColumn) {
                        if (column > startColumn + 1) {
                            headerValue = getCellValue(sheet, startRow, column);
                        }
                        setCellValue(sheet, inputRow, inputColumn, headerValue);
                        FormulaRecalc.recalcCell(sheet, inputRow, inputColumn);
                        final Object current = sheet.getCellValue(row, column);
                        // After both inputs are set and recalculated, the corner cell holds the
                        // result for this row and column pair.
                        final Object result = getCellValue(sheet, startRow, startColumn);
                        // Cells whose value already matches are left alone, so changed stays false
                        // when nothing differs and the final recalculation is skipped.
                        if (!CellValueCalc.isValueEqual(current, result)) {
                            setFormulaValue(sheet, row, column, result);
                            if (result != null && !result.equals(cornerValue)) {
                                LinkUtils.pasteLinksInRect(row, column, 1, 1, sheet);
                            }
                            changed = true;
                        }
                        ++column;
                    }
                }
                // Both input cells get their saved objects back and are recalculated so dependent
                // cells return to their normal values.
                setCellValue(sheet, inputRow, inputColumn, inputObject);
                FormulaRecalc.recalcCell(sheet, inputRow, inputColumn);
                setCellValue(sheet, secondInputRow, secondInputColumn, secondInputObject);
                FormulaRecalc.recalcCell(sheet, secondInputRow, secondInputColumn);
            }
            else {
                // Each row's left-column value goes into the single input cell; the top-row
                // formula of every column is then read as that column's result.
                for (int row = startRow + 1; row <= endRow; ++row) {
                    setCellValue(sheet, inputRow, inputColumn, getCellValue(sheet, row, startColumn));
                    FormulaRecalc.recalcCell(sheet, inputRow, inputColumn);
                    for (int column = startColumn + 1; column <= endColumn; ++column) {
                        final Object before = getCellValue(sheet, startRow, column);
                        final Object current = sheet.getCellValue(row, column);
                        final Object result = getCellValue(sheet, startRow, column);
                        if (!CellValueCalc.isValueEqual(current, result)) {
                            setFormulaValue(sheet, row, column, result);
                            if (result != null && !result.equals(before)) {
                                LinkUtils.pasteLinksInRect(row, column, 1, 1, sheet);
                            }
                            changed = true;
                        }
                    }
                }
                // The single input cell is put back after every row has been filled.
                setCellValue(sheet, inputRow, inputColumn, inputObject);
                FormulaRecalc.recalcCell(sheet, inputRow, inputColumn);
            }
        }
        else {
            // Each column's top-row value goes into the input cell; the left-column formula of
            // every row is then read as that row's result.
            for (int column = startColumn + 1; column <= endColumn; ++column) {
                setCellValue(sheet, inputRow, inputColumn, getCellValue(sheet, startRow, column));
                FormulaRecalc.recalcCell(sheet, inputRow, inputColumn);
                for (int row = startRow + 1; row <= endRow; ++row) {
                    final Object before = getCellValue(sheet, row, startColumn);
                    final Object current = sheet.getCellValue(row, column);
                    final Object result = getCellValue(sheet, row, startColumn);
                    if (!CellValueCalc.isValueEqual(current, result)) {
                        setFormulaValue(sheet, row, column, result);
                        if (result != null && !result.equals(before)) {
                            LinkUtils.pasteLinksInRect(row, column, 1, 1, sheet);
                        }
                        changed = true;
                    }
                }
            }
            // The input cell is put back after every column has been filled.
            setCellValue(sheet, inputRow, inputColumn, inputObject);
            FormulaRecalc.recalcCell(sheet, inputRow, inputColumn);
        }
        // Only the interior is recalculated: for a range from (2,2) to (5,4) that is rows 3 to 5
        // and columns 3 to 4.
        if (changed) {
            FormulaRecalc.recalcExternalRange(docName, sheetId, startRow + 1, startColumn + 1, endRow, endColumn);
        }
    }

    /**
     * Puts the given tokens on interior cells only, walking from the bottom-right corner back to
     * the row and column just past the start.
     */
    public static void updateFormulaTokens(final String docName, final int sheetId, final int startRow, final int startColumn, final int endRow, final int endColumn, final Token[] tokens) {
        final SheetView sheet = getBook(docName).getSheet(sheetId);
        for (int row = endRow; row > startRow; --row) {
            for (int column = endColumn; column > startColumn; --column) {
                final Object cellObject = sheet.getCellValue(row, column);
                if (cellObject instanceof ValueWrapper) {
                    final ValueWrapper valueWrapper = (ValueWrapper)cellObject;
                    // Wrapped cells of any formula type other than 3 keep their tokens.
                    if (valueWrapper.getFormulaType() != 3) {
                        continue;
                    }
                    valueWrapper.setTokenArray(tokens);
                }
            }
        }
    }

    /**
     * Saves with recalculation around the write.
     */
    public static void saveCells(final String docName, final int sheetId, final HashMap cells, final int flags) {
        saveCells(docName, sheetId, cells, flags, true);
    }

    /**
     * Replaces the sheet's stored records with the map's values; it returns silently if the
     * document has no workbook or the sheet has no storage.
     */
    public static void saveCells(final String docName, final int sheetId, final HashMap cells, final int flags, final boolean recalcBookSheet) {
        final Workbook book = getBook(docName);
        if (book == null) {
            return;
        }
        if (book.getDoorsSheet(sheetId) == null) {
            return;
        }
        // The false and true calls bracket the rewrite; passing recalcBookSheet as false skips
        // both.
        if (recalcBookSheet) {
            RecalcEngine.recalcBookSheet(docName, sheetId, false);
        }
        // The old rows are disposed before new ones are written, so the stored set always matches
        // the map exactly.
        clearDoorsUnit(book, sheetId);
        final DocumentSaver mainSave = book.getMainSave();
        // Bit 0 of flags selects the autosave mode wanted during the write; the mode is switched
        // only when it differs from the current one.
        final boolean locked = mainSave.isLocked2();
        final boolean requested = (flags & 0x1) != 0x0;
        // Example: flags 0 while the saver is locked gives toggle true, so onAutoSave(false) runs
        // before the write and onAutoSave(true) after it.
        final boolean toggle = requested ^ locked;
        if (toggle) {
            mainSave.onAutoSave(requested);
        }
        final Iterator<Map.Entry<String, Object>> iterator = cells.entrySet().iterator();
        // The id array is sized to the map, and null values are skipped.
        final int[] doorsUnit = new int[cells.size()];
        int count = 0;
        while (iterator.hasNext()) {
            final CellFormat cellFormat = (CellFormat)iterator.next().getValue();
            if (cellFormat == null) {
                continue;
            }
            // The field order here must match the record[0] to record[8] order read by loadCells
            // and collectCells.
            doorsUnit[count++] = book.setDoorsRowObject(sheetId, new Object[] { new int[] { cellFormat.getType(), cellFormat.getStartRow(), cellFormat.getStartColumn(), cellFormat.getEndRow(), cellFormat.getEndColumn(), cellFormat.getInputRow(), cellFormat.getInputColumn(), cellFormat.getSecondInputRow(), cellFormat.getSecondInputColumn() } });
        }
        // Puts back the mode the saver had on entry.
        if (toggle) {
            mainSave.onAutoSave(locked);
        }
        // flags is also passed to the unit write.
        book.setDoorsUnit(sheetId, 210, 14, doorsUnit, flags);
        if (recalcBookSheet) {
            RecalcEngine.recalcBookSheet(docName, sheetId, true);
        }
    }

    /**
     * Runs applyCellOperation for every record in the map, then flags the given sheet as changed;
     * an empty or null map does nothing, not even the mark.
     */
    private static void applyCellMap(final HashMap cells, final SheetView sheetView) {
        if (cells == null || cells.size() == 0) {
            return;
        }
        final Iterator<Map.Entry> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            applyCellOperation((CellFormat)iterator.next().getValue());
        }
        if (sheetView != null) {
            sheetView.markChanged(2L);
        }
    }

    public static void setSuspended(final boolean suspended) {
    }

    /**
     * Returns one span per stored record's full rectangle, header row and column included, or
     * null, not an empty array, when the sheet has no records.
     */
    public static TokenSpan[] getCellRanges(final String docName, final int sheetId) {
        final HashMap<String, CellFormat> cells = loadCells(docName, sheetId);
        if (cells.size() == 0) {
            return null;
        }
        final ArrayList<TokenSpan> list = new ArrayList<TokenSpan>(3);
        for (final Map.Entry<String, CellFormat> entry : cells.entrySet()) {
            final CellFormat cellFormat = entry.getValue();
            list.add(new TokenSpan(1, cellFormat.getStartRow(), cellFormat.getStartColumn(), cellFormat.getEndRow(), cellFormat.getEndColumn()));
        }
        return list.toArray(new TokenSpan[list.size()]);
    }

    // Key format: row|column|sheetId|docName
    public static synchronized String buildCellKey(final String docName, final int sheetId, final int row, final int column) {
        // For document "Book1", sheet 2, row 3, column 5 the key is "3|5|2|Book1"; the buffer is
        // reset first because every call shares it.
        SheetRangeUtil.keyBuffer.setLength(0);
        SheetRangeUtil.keyBuffer.append(row);
        SheetRangeUtil.keyBuffer.append('|');
        SheetRangeUtil.keyBuffer.append(column);
        SheetRangeUtil.keyBuffer.append('|');
        SheetRangeUtil.keyBuffer.append(sheetId);
        SheetRangeUtil.keyBuffer.append('|');
        SheetRangeUtil.keyBuffer.append(docName);
        return SheetRangeUtil.keyBuffer.toString();
    }

    /**
     * Always returns a new, possibly empty map of new CellFormat objects, so callers may change
     * the result without touching stored data until they call saveCells.
     */
    public static HashMap<String, CellFormat> loadCells(final String docName, final int sheetId) {
        final HashMap<String, CellFormat> hashMap = new HashMap<String, CellFormat>();
        if (DocumentRegistry.findBinder(docName) == null) {
            return hashMap;
        }
        final Workbook book = getBook(docName);
        if (book == null) {
            return hashMap;
        }
        if (book.getDoorsSheet(sheetId) == null) {
            return hashMap;
        }
        // No stored id list means the sheet has no records.
        final int[] rowIds = (int[])book.getDoorsUnit(sheetId, 210, 14);
        if (rowIds == null) {
            return hashMap;
        }
        for (int i = 0; i < rowIds.length; ++i) {
            final int[] record = (int[])book.getDoorsRowObject(sheetId, rowIds[i])[0];
            final CellFormat cellFormat = new CellFormat();
            cellFormat.setDocName(docName);
            cellFormat.setSheetId(sheetId);
            cellFormat.setType(record[0]);
            cellFormat.setStartRow(record[1]);
            cellFormat.setStartColumn(record[2]);
            cellFormat.setEndRow(record[3]);
            cellFormat.setEndColumn(record[4]);
            cellFormat.setInputRow(record[5]);
            cellFormat.setInputColumn(record[6]);
            cellFormat.setSecondInputRow(record[7]);
            cellFormat.setSecondInputColumn(record[8]);
            // Records are keyed by their start corner, the same key createRemoveCellEdit and
            // createMoveCellsEdit look up.
            hashMap.put(buildCellKey(docName, sheetId, record[1], record[2]), cellFormat);
        }
        return hashMap;
    }

    /**
     * Writes only into cells that already hold a wrapped value; plain cells, empty cells and text
     * are left unchanged.
     */
    private static void setFormulaValue(final SheetView sheetView, final int row, final int column, final Object value) {
        final Object cellObject = sheetView.getCellValue(row, column);
        if (cellObject instanceof ValueWrapper) {
            // A null result is written as ConstantPool.longZero, matching createFormula.
            CellValueCalc.setCellValueCopy((ValueWrapper)cellObject, (value == null) ? ConstantPool.longZero : value);
        }
    }

    /**
     * Used by CellMapEdit.redo; skipped while refreshEnabled is false.
     */
    public static void refreshSheetAfterEdit(final Workbook workbook) {
        if (SheetRangeUtil.refreshEnabled) {
            refreshSheetCells(workbook);
        }
    }

    /**
     * For every record, rebuilds tokens from its current input cells and applies them to the
     * interior's type-3 formula cells, so tokens follow input cells that were moved or set to -1.
     */
    static void reapplyFormulas(final HashMap<String, CellFormat> hashMap) {
        for (final Map.Entry<String, CellFormat> entry : hashMap.entrySet()) {
            final CellFormat cellFormat = entry.getValue();
            final Token[] tokens = FormulaUtil.buildRefTokens(cellFormat.getType(), cellFormat.getInputRow(), cellFormat.getInputColumn(), cellFormat.getSecondInputRow(), cellFormat.getSecondInputColumn());
            updateFormulaTokens(cellFormat.getDocName(), cellFormat.getSheetId(), cellFormat.getStartRow(), cellFormat.getStartColumn(), cellFormat.getEndRow(), cellFormat.getEndColumn(), tokens);
        }
    }

    /**
     * Refreshes even when refreshEnabled is false; setRefreshEnabled relies on this.
     */
    public static void refreshSheet(final Workbook workbook) {
        refreshSheetCells(workbook);
    }

    /**
     * The current sheet's special id type chooses which kind of sheets are collected from every
     * visible document, and all of their records are re-run, not just the current sheet's.
     */
    private static void refreshSheetCells(final Workbook workbook) {
        if (workbook == null) {
            return;
        }
        final SheetView sheet = workbook.getSheet();
        if (sheet == null) {
            return;
        }
        applyCellMap(collectCells(CellTextUtil.getSpecialIdType(sheet.getSheetId())), sheet);
    }

    /**
     * Undo and redo for any change that replaces a sheet's record map wholesale; both maps are
     * kept as given.
     */
    static class CellMapEdit extends PasteResult
    {
        private String docName;
        private int sheetId;
        private HashMap<String, CellFormat> oldCells;
        private HashMap<String, CellFormat> newCells;

        /**
         * The maps are stored without copying, so callers must not change them afterwards.
         */
        CellMapEdit(final String docName, final int sheetId, final HashMap<String, CellFormat> oldCells, final HashMap<String, CellFormat> newCells) {
            this.docName = docName;
            this.sheetId = sheetId;
            this.oldCells = oldCells;
            this.newCells = newCells;
        }

        @Override
        public void clear() {
        }

        /**
         * Redo returns true whatever super.redo() reports, and refreshes the workbook when
         * refreshing is enabled.
         */
        @Override
        public boolean redo() {
            super.redo();
            SheetRangeUtil.saveCells(this.docName, this.sheetId, this.newCells, 0);
            SheetRangeUtil.refreshSheetAfterEdit(SheetRangeUtil.getBook(this.docName));
            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            // Undo only rewrites the records and does not refresh the sheet, unlike redo.
            SheetRangeUtil.saveCells(this.docName, this.sheetId, this.oldCells, 0);
            return true;
        }
    }

    /**
     * Undo and redo for moving a block of cells: input cells inside the moved block follow it, and
     * input cells the block lands on are cut off.
     */
    static class RangeMoveEdit extends PasteResult
    {
        /**
         * Stays false when no input cell was affected; then no maps are saved and undo and redo
         * only call the superclass.
         */
        private boolean changed;
        /**
         * Both snapshots are deep copies made by cloneCellMap; they stay null when the sheet has
         * no records, and newCells also stays null when nothing moved.
         */
        private HashMap<String, CellFormat> oldCells;
        private HashMap<String, CellFormat> newCells;
        private String docName;
        private int sheetId;

        RangeMoveEdit(final String docName, final int sheetId, final int sourceRow, final int sourceColumn, final int targetRow, final int targetColumn, final int rowCount, final int columnCount) {
            this.docName = docName;
            this.sheetId = sheetId;
            // The move is computed and saved as soon as the edit is built, not on the first redo.
            this.moveReferences(sourceRow, sourceColumn, targetRow, targetColumn, rowCount, columnCount);
        }

        private void moveReferences(int sourceRow, int sourceColumn, int targetRow, int targetColumn, final int rowCount, final int columnCount) {
            final HashMap<String, CellFormat> cells = SheetRangeUtil.loadCells(this.docName, this.sheetId);
            // No records means nothing to adjust; changed stays false, so restore never touches
            // the null maps.
            if (cells.isEmpty()) {
                return;
            }
            // Example: a 2 by 2 block moved from (0,0) to (5,5) gives offsets (5,5), so an input
            // at (1,1) becomes (6,6).
            final int rowOffset = targetRow - sourceRow;
            final int columnOffset = targetColumn - sourceColumn;
            // Snapshot taken before any record is changed, for undo.
            this.oldCells = SheetRangeUtil.cloneCellMap(cells);
            for (final Map.Entry<String, CellFormat> entry : cells.entrySet()) {
                final CellFormat cellFormat = entry.getValue();
                final int type = cellFormat.getType();
                final int inputRow = cellFormat.getInputRow();
                final int inputColumn = cellFormat.getInputColumn();
                final int secondInputRow = cellFormat.getSecondInputRow();
                final int secondInputColumn = cellFormat.getSecondInputColumn();
                boolean moved = false;
                // Coordinates in the source block are half-open: row from sourceRow to sourceRow +
                // rowCount - 1, same for columns.
                if (inputRow >= sourceRow && inputRow < sourceRow + rowCount && inputColumn >= sourceColumn && inputColumn < sourceColumn + columnCount) {
                    cellFormat.setInputRow(inputRow + rowOffset);
                    cellFormat.setInputColumn(inputColumn + columnOffset);
                    moved = true;
                }
                // The second input is checked only for type 2 records, the only type that reads
                // it.
                if (type == 2 && secondInputRow >= sourceRow && secondInputRow < sourceRow + rowCount && secondInputColumn >= sourceColumn && secondInputColumn < sourceColumn + columnCount) {
                    cellFormat.setSecondInputRow(secondInputRow + rowOffset);
                    cellFormat.setSecondInputColumn(secondInputColumn + columnOffset);
                    moved = true;
                }
                // These checks use the coordinates read before the shift, so an input lying in
                // both blocks ends at -1: moving rows 0-1 to rows 1-2 shifts an input at (1,0) to
                // (2,0), then sets it to -1.
                if (inputRow >= targetRow && inputRow < targetRow + rowCount && inputColumn >= targetColumn && inputColumn < targetColumn + columnCount) {
                    cellFormat.setInputRow(-1);
                    cellFormat.setInputColumn(-1);
                    moved = true;
                }
                if (type == 2 && secondInputRow >= targetRow && secondInputRow < targetRow + rowCount && secondInputColumn >= targetColumn && secondInputColumn < targetColumn + columnCount) {
                    cellFormat.setSecondInputRow(-1);
                    cellFormat.setSecondInputColumn(-1);
                    moved = true;
                }
                // A record whose input cell was shifted or cut off marks its bottom-right cell
                // only while refreshing is enabled.
                if (moved) {
                    this.changed = true;
                    if (SheetRangeUtil.refreshEnabled) {
                        this.markFormula(cellFormat);
                    }
                }
            }
            if (this.changed) {
                // A second deep copy, so later changes to the loaded map cannot alter the redo
                // state.
                final HashMap<String, CellFormat> cloneCellMap = SheetRangeUtil.cloneCellMap(cells);
                this.newCells = cloneCellMap;
                SheetRangeUtil.saveCells(this.docName, this.sheetId, cloneCellMap, 0);
                // Tokens are rebuilt after the save so interior formulas point at the new input
                // cells.
                SheetRangeUtil.reapplyFormulas(this.newCells);
            }
        }

        /**
         * Sets flag 8192 on the record's bottom-right cell; that cell must hold a wrapped value,
         * or the cast throws.
         */
        private void markFormula(final CellFormat cellFormat) {
            ((ValueWrapper)SheetRangeUtil.getBook(this.docName).getSheet(this.sheetId).getCellValue(cellFormat.getEndRow(), cellFormat.getEndColumn())).setFlag(true, 8192);
        }

        /**
         * Writes oldCells for undo or newCells for redo back to the sheet and rebuilds tokens; it
         * does nothing when the move changed no record.
         */
        private void restore(final boolean useOldCells) {
            HashMap<String, CellFormat> hashMap;
            if (useOldCells) {
                hashMap = this.oldCells;
            }
            else {
                hashMap = this.newCells;
            }
            if (this.changed) {
                // With refreshing enabled every record in the chosen map is marked, not only the
                // records that moved.
                if (SheetRangeUtil.refreshEnabled) {
                    for (final Map.Entry<String, CellFormat> entry : hashMap.entrySet()) {
                        this.markFormula(entry.getValue());
                    }
                }
                // saveCells replaces the sheet's records wholesale, so records added after this
                // edit was built are dropped on undo or redo.
                SheetRangeUtil.saveCells(this.docName, this.sheetId, hashMap, 0);
                SheetRangeUtil.reapplyFormulas(hashMap);
            }
        }

        @Override
        public void clear() {
        }

        /**
         * Returns the superclass result, then restores the moved records.
         */
        @Override
        public boolean redo() {
            final boolean redo = super.redo();
            this.restore(false);
            return redo;
        }

        /**
         * Returns the superclass result, then restores the records as they were before the move.
         */
        @Override
        public boolean undo() {
            final boolean undo = super.undo();
            this.restore(true);
            return undo;
        }
    }
}
