/*
 * Caches cells of other workbooks that this book's formulas refer to, and maps each formula
 * reference entry, an index into row 1, to a book id and a span of sheets. idToRow finds a book's
 * header row by id. rangesById gives, per sheet, the offset of its cached rows and the column of
 * its triple, so every row insert or delete has to go through shiftRowsDown or removeRowEntry.
 * findRefIndex, addNewRef and addBookRef leave the header row in cursor, which the public sync and
 * rename methods then read. Entry, name and object lookups are cached, so changes need clearCaches
 * afterwards.
 */
package emo.ss.model.format;

import emo.book.model.CellAttribute;
import emo.book.model.ExternDataManager;
import emo.book.model.SharedFormula;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.CellFormatUtil;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.object.FormulaCommonError;
import emo.autosave.DocumentSaver;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.Token;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.data.DefinedName;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import emo.style.IntArrayList;
import emo.system.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Table of external references. Row 1 holds the reference entries ({id, first sheet, last sheet}),
 * row 2 describes the own book and rows from 4 on describe the external books, each header row
 * followed by its cached cell rows.
 */
public class ExternalRefTable implements ExternDataManager {

    /**
     * Results of getRefNames, keyed by row 1 entry index; cleared by clearCaches, so a change to
     * an entry, a header's path or name, or a sheet list must be followed by it.
     */
    private IntHashtable2 nameCache = new IntHashtable2(11);
    /**
     * Results of getRefObjects, keyed by row 1 entry index.
     */
    private IntHashtable2 refCache = new IntHashtable2(11);
    /**
     * Header row of the book last found by findRefIndex or created by addNewRef, addBookRef or
     * addRefFrom, with 2 standing for this book; on a miss findRefIndex leaves it past the last
     * header it walked. Methods such as syncSheetNames, renameSheet, remapSheetIndexes and
     * refreshIfChanged call findRefIndex and then read and write the header at this row, so no
     * other lookup may run in between.
     */
    private int cursor;

    /**
     * getRefRange results keyed by row 1 entry index.
     */
    private IntHashtable2 intCache = new IntHashtable2(11);
    /**
     * Sheet names of this book as the table knows them; entries with id 0 index into this array.
     * It is loaded lazily from the workbook, replaced by loadRefs with the names stored for this
     * book, and changed by the rename and sync methods.
     */
    private String[] sheetNames;
    private boolean[] sheetFlags;
    /**
     * Scratch lists for building sheet index tables: A gathers the sheet index of each triple, B
     * gathers a pair of row offset and triple column for each; both are cleared after use.
     */
    private IntArrayList tmpSetA = new IntArrayList();
    private IntArrayList tmpSetB = new IntArrayList();
    /**
     * While true, refreshCells returns at once.
     */
    private boolean suspended;
    /**
     * Set by renameSheetsInRow when a triple with recorded areas names a sheet the opened book
     * lacks, and by updateLinks when a book cannot be opened.
     */
    private boolean hasMissingSheet = false;

    /**
     * Document opened by refreshCells; it is kept across calls only while it is temporary, so
     * repeated refreshes of the same full path skip reopening it. removeUnusedRefs disposes it.
     */
    private DoorsDocument doorsBook;
    /**
     * Returned by getCachedValue whenever no cached cell is found.
     */
    private final FormulaCommonError emptyValue = CellValueCalc.commonError;
    /**
     * The book that owns this table; its sheets hold the formulas that recalcDependents and
     * collectUsedIds scan.
     */
    private WorkBook workBook;
    /**
     * The sparse grid described in the class comment. In a book header, column 0 holds the path, 1
     * the name, 2 the id, 3 the sheet names, 4 the number of rows in the block counting the
     * header, and 5 a flag which, when TRUE, puts one extra row before the cached rows. From
     * column 6 on there is one triple per sheet: sheet index, number of cached rows, CellRange[]
     * of recorded areas.
     */
    private DoorsRecord table;
    /**
     * Allocated ids in ascending order, starting with 0 for this book; allocateId fills the lowest
     * gap.
     */
    private int[] sortedIds;
    /**
     * Header row per id, -1 for an unused id; id 0 maps to row 2.
     */
    private int[] idToRow;
    /**
     * Sheet index table per id, built by buildRangeIndexes: slot 2s holds the offset of sheet s's
     * cached rows from the block's first data row and slot 2s+1 the column of its triple, -1 for
     * sheets with no triple. An empty array marks a table that must be rebuilt before use; null
     * means there is none.
     */
    private int[][] rangesById;
    private boolean dirty;

    /**
     * Starts with only this book indexed, id 0 at header row 2 and no sheet index tables;
     * rebuildIndex derives all three arrays again from the stored headers.
     */
    public ExternalRefTable(WorkBook workBook) {
        this.workBook = workBook;
        table = this.workBook.getDoorsSheet(600007);
        sortedIds = new int[1];
        idToRow = new int[]{2};
        rangesById = new int[1][];
    }

    /**
     * Binary search over table rows startRow to endRow - 1, whose column 0 holds ascending sheet
     * row numbers. It returns the matching table row, or -(insertion row + 1) when the number is
     * absent. For rows holding 3, 7 and 10 at table rows 10 to 12, searching 8 ends with low 12
     * and returns -13, which callers decode back to 12. A probe that lands on an empty row returns
     * -1.
     */
    private int findRowIndex(int startRow, int endRow, int value) {
        int low = startRow;
        int high = endRow - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (table.rowLength(mid) != 0) {
                int cmp = (Integer) table.getValue(mid, 0);
                if (cmp < value) {
                    low = mid + 1;
                } else if (cmp > value) {
                    high = mid - 1;
                } else {
                    return mid;
                }
                continue;
            }
            return -1;
        }
        return -(low + 1);
    }

    /**
     * Scans from the bottom for the last row with any non-null cell and returns its index plus
     * one, or 0 for an empty grid; the header walks use it as their end bound.
     */
    private static int usedRowCount(DoorsRecord table) {
        int row = table.getRowCount();
        while (--row >= 0) {
            int col = table.getColumnCount(row);
            while (--col >= 0) {
                if (table.getValue(row, col) != null) {
                    return row + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Copies the rows of a source area that hold values into the table at insertPos, in the dense
     * layout: column 0 the sheet row, 1 the first and 2 the last filled column, values from column
     * 3 placed by their distance from the first filled column. The first pass counts rows with any
     * value so shiftRowsDown opens exactly that many rows and keeps idToRow in step; the second
     * pass writes them. Source cells are read from grid row rangeIndex at positions from mode + 2
     * on. Returns the number of rows written.
     */
    private int insertSparseRows(DoorsRecord source, int rangeIndex, int insertPos, int startRow, int startCol,
                                 int endRow, int endCol, int mode) {
        int count = 0;
        int firstRow = -1;
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                if (source.getValue(rangeIndex, mode + 2 + (r - startRow) * (c - startCol)) != null) {
                    if (firstRow == -1) {
                        firstRow = r;
                    }
                    count++;
                    break;
                }
            }
        }
        // An area without values shifts nothing, so the table stays as it was and 0 is returned.
        if (count > 0) {
            shiftRowsDown(insertPos, count);
            count = 0;
            // Writing starts at the first row with a value; later rows without values take no
            // table row because firstCol stays -1.
            int row = firstRow;
            while (row <= endRow) {
                int firstCol = -1;
                int lastCol = -1;
                for (int c = startCol; c <= endCol; c++) {
                    Object value = source.getValue(rangeIndex, mode + 2 + (row - startRow) * (c - startCol));
                    if (value != null) {
                        if (firstCol == -1) {
                            firstCol = c;
                        }
                        table.setValue(insertPos + count, (c - firstCol) + 3, value);
                        lastCol = c;
                    }
                }
                if (firstCol >= 0) {
                    table.setValue(insertPos + count, 0, row);
                    table.setValue(insertPos + count, 1, firstCol);
                    table.setValue(insertPos + count, 2, lastCol);
                    count++;
                }
                row++;
            }
        }
        return count;
    }

    /**
     * Merges a source area into the rowCount dense cached rows of a sheet starting at tableRow. If
     * every area row comes before the first cached row number, the area is inserted in front; if
     * every one comes after the last, it is appended. Otherwise insertCellsMoved merges from the
     * first cached row numbered at or after startRow. Returns the number of rows added, which
     * fillRangeRows adds to the triple and block counts.
     */
    private int insertRowsInRange(DoorsRecord source, int rangeIndex, int tableRow, int startRow, int startCol,
                                  int endRow, int endCol, int mode, int rowCount) {
        if (((Integer) table.getValue(tableRow, 0)).intValue() > endRow) {
            return insertSparseRows(source, rangeIndex, tableRow, startRow, startCol, endRow, endCol, mode);
        }
        if (startRow > ((Integer) table.getValue(tableRow + rowCount - 1, 0)).intValue()) {
            return insertSparseRows(source, rangeIndex, tableRow + rowCount, startRow, startCol, endRow, endCol, mode);
        }
        // The loop only runs to its end when every cached row precedes startRow; tableRow then
        // points just past them.
        for (int i = 0; i < rowCount; i++, tableRow++) {
            if (((Integer) table.getValue(tableRow, 0)).intValue() >= startRow) {
                return insertCellsMoved(source, rangeIndex, tableRow, startRow, startCol, endRow, endCol, rowCount - i, mode);
            }
        }
        return insertSparseRows(source, rangeIndex, tableRow, startRow, startCol, endRow, endCol, mode);
    }

    /**
     * Counts sheet rows from startRow to endRow that hold a value in the column window after
     * CellTextUtil.normalizeValue. Rows are skipped on the same column count test fillSheetRows
     * uses, so the result equals the number of rows fillSheetRows will write, and callers open
     * that many rows with shiftRowsDown before filling. A sheet with no rows gives 0.
     */
    private int countRowsWithData(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
        int rowCount = sheet.getRowCount();
        int count = 0;
        if (rowCount < 1) {
            return 0;
        }
        for (int row = startRow; row <= endRow; row++) {
            int rowSize = sheet.getColumnCount(row);
            if (rowSize >= 1 && rowSize >= startCol) {
                for (int c = startCol; c <= endCol; c++) {
                    if (CellTextUtil.normalizeValue(sheet.getCellValue(row, c)) != null) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Merges the sheet's cells in the area into the rowCount cached rows starting at tableRow,
     * which are in the pairs layout written by fillSheetRows. An area wholly before or after the
     * cached row numbers is inserted as one block; an overlapping one goes through
     * insertRowsShift. Returns the change in the number of cached rows, negative when rows were
     * dropped, which callers add to the triple and block counts.
     */
    private int insertRowsFromSheet(SheetView sheet, int startRow, int startCol, int endRow, int endCol,
                                    int tableRow, int rowCount) {
        // An empty sheet drops all cached rows
        if (sheet.getRowCount() < 1) {
            removeRowEntry(tableRow, rowCount);
            return -rowCount;
        }
        Object value = table.getValue(tableRow, 0);
        // An empty first cached row leaves nothing to compare with, so no row changes.
        if (value == null) {
            return 0;
        }
        // The range lies before the cached rows
        if (endRow < ((Integer) value).intValue()) {
            int count = countRowsWithData(sheet, startRow, startCol, endRow, endCol);
            if (count > 0) {
                shiftRowsDown(tableRow, count);
                fillSheetRows(sheet, startRow, startCol, endRow, endCol, tableRow);
            }
            return count;
        }
        // end is the table row just past the sheet's cached rows.
        int end = tableRow + rowCount;
        value = table.getValue(end - 1, 0);
        if (value == null) {
            return 0;
        }
        // The range lies after the cached rows
        if (startRow > ((Integer) value).intValue()) {
            int count = countRowsWithData(sheet, startRow, startCol, endRow, endCol);
            if (count > 0) {
                shiftRowsDown(end, count);
                fillSheetRows(sheet, startRow, startCol, endRow, endCol, end);
            }
            return count;
        }
        return insertRowsShift(sheet, startRow, startCol, endRow, endCol, tableRow, rowCount);
    }

    /**
     * Merges a source area into dense cached rows starting at tableRow. For each area row holding
     * a value it either updates the cached row with the same number, widening its first or last
     * column, or opens a new dense row before the next cached row. Once rowCount cached rows have
     * been passed, insertSparseRows takes over for the area. Returns the number of rows opened,
     * not counting updated ones.
     */
    private int insertCellsMoved(DoorsRecord source, int rangeIndex, int tableRow, int startRow, int startCol,
                                 int endRow, int endCol, int rowCount, int mode) {
        int insertedCount = 0;
        int count = 0;
        for (int row = startRow; row <= endRow; row++) {
            int col = startCol;
            // Finds the first column of this area row holding a value; col becomes -1 for a row
            // with none, which is skipped.
            while (true) {
                if (col > endCol) {
                    col = -1;
                    break;
                }
                if (source.getValue(rangeIndex, mode + 2 + (row - startRow) * (col - startCol)) != null) {
                    break;
                }
                col++;
            }
            if (col == -1) {
                continue;
            }
            if (insertedCount >= rowCount && row <= endRow) {
                return count + insertSparseRows(source, rangeIndex, tableRow, startRow, startCol, endRow, endCol, mode);
            }
            int rowValue = (Integer) table.getValue(tableRow, 0);
            // Same sheet row already cached: values at or right of rangeStart go to their column
            // less rangeStart plus 3, and column 2 grows when a value lies past rangeEnd.
            if (rowValue == row) {
                int rangeStart = (Integer) table.getValue(tableRow, 1);
                int rangeEnd = (Integer) table.getValue(tableRow, 2);
                int lastMatched;
                if (rangeStart <= col) {
                    lastMatched = -1;
                    for (int c = endCol; c >= col; c--) {
                        Object value = source.getValue(rangeIndex, mode + 2 + (row - startRow) * (c - startCol));
                        if (value != null) {
                            if (lastMatched == -1) {
                                lastMatched = c;
                            }
                            table.setValue(tableRow, (c + 3) - rangeStart, value);
                        }
                    }
                    if (lastMatched > rangeEnd) {
                        table.setValue(tableRow, 2, lastMatched);
                    }
                } else {
                    lastMatched = -1;
                }
                // When the whole window lies left of the cached first column, cells are inserted
                // at column 3 to make room and column 1 moves to the first new value's column.
                if (endCol < rangeStart) {
                    int matchCount = 0;
                    for (int c = startCol; c <= endCol; c++) {
                        Object value = source.getValue(rangeIndex, mode + 2 + (row - startRow) * (c - startCol));
                        if (lastMatched > -1) {
                            matchCount++;
                        }
                        if (value != null) {
                            if (lastMatched == -1) {
                                table.insertCells(tableRow, 3, 1, rangeStart - c + 1);
                                table.setValue(tableRow, 1, c);
                                lastMatched = c;
                            }
                            table.setValue(tableRow, matchCount + 3, value);
                        }
                    }
                }
                insertedCount++;
                tableRow++;
            } else if (row < rowValue) {
                int newStart = -1;
                for (int c = endCol; c >= col; c--) {
                    Object value = source.getValue(rangeIndex, mode + 2 + (row - startRow) * (c - col));
                    if (value != null) {
                        if (newStart == -1) {
                            shiftRowsDown(tableRow, 1);
                            count++;
                            newStart = c;
                        }
                        table.setValue(tableRow, (c + 3) - col, value);
                    }
                }
                if (newStart >= 0) {
                    table.setValue(tableRow, 0, row);
                    table.setValue(tableRow, 1, col);
                    table.setValue(tableRow, 2, newStart);
                }
            }
        }
        return count;
    }

    /**
     * Merges sheet cells into pairs-layout cached rows whose numbers overlap the area. Sheet rows
     * past the last cached row are appended first. Then sheet rows are walked from startRow: runs
     * between cached rows are inserted as new rows, and in a cached row the cells in the window
     * are inserted, overwritten or removed to match the sheet. A cached row left with only its row
     * number, or whose sheet row ends before its first cached column, is deleted. Returns the net
     * change in cached rows.
     */
    private int insertRowsShift(SheetView sheet, int startRow, int startCol, int endRow, int endCol,
                                int tableRow, int rowCount) {
        int tableStart = (Integer) table.getValue(tableRow, 0);
        int insertPos = tableRow + rowCount;
        int tableEnd = (Integer) table.getValue(insertPos - 1, 0);
        int newRowCount;
        // tableEnd becomes the last row number to merge; when the area ends inside the cached rows
        // it is endRow itself.
        if (endRow > tableEnd) {
            // Append the rows that follow the cached ones
            int fromRow = tableEnd + 1;
            int count = countRowsWithData(sheet, fromRow, startCol, endRow, endCol);
            if (count > 0) {
                shiftRowsDown(insertPos, count);
                fillSheetRows(sheet, fromRow, startCol, endRow, endCol, insertPos);
                newRowCount = count;
            } else {
                newRowCount = 0;
            }
        } else {
            tableEnd = endRow;
            newRowCount = 0;
        }
        int curSheetRow = startRow;
        int pos = tableRow;
        // A binary search finds the first cached row numbered at or after startRow, decoding a
        // miss into its insertion row.
        if (curSheetRow > tableStart) {
            pos = findRowIndex(tableRow, insertPos, curSheetRow);
            if (pos < 0) {
                pos = -(pos + 1);
            }
        }
        while (curSheetRow <= tableEnd) {
            int tableRowVal = (Integer) table.getValue(pos, 0);
            // Sheet rows before the next cached row are new: rows up to tableRowVal - 1 are
            // written as fresh rows and pos moves past them.
            if (curSheetRow < tableRowVal) {
                int maxRow = Math.min(tableEnd, tableRowVal - 1);
                int count = countRowsWithData(sheet, curSheetRow, startCol, maxRow, endCol);
                if (count > 0) {
                    shiftRowsDown(pos, count);
                    fillSheetRows(sheet, curSheetRow, startCol, maxRow, endCol, pos);
                    pos += count;
                    newRowCount += count;
                }
                curSheetRow = maxRow + 1;
                if (curSheetRow > tableEnd) {
                    return newRowCount;
                }
            }
            // slot starts at the last column cell of the pairs row; for a row of 7 cells, cells 1,
            // 3 and 5 hold columns and slot is 5.
            int rowSize = rowSize(table, pos);
            int currentStart = (Integer) table.getValue(pos, 1);
            int slot = rowSize - 2;
            int currentEnd = (Integer) table.getValue(pos, slot);
            int sheetCols = sheet.getColumnCount(curSheetRow);
            if (sheetCols > startCol) {
                int newEnd = Math.min(sheetCols - 1, endCol);
                int mergeEnd;
                // Sheet columns past the cached last column are appended as new pairs at the row
                // end, and the merge below then stops at currentEnd.
                if (endCol > currentEnd) {
                    int at = rowSize;
                    for (int c = Math.max(currentEnd + 1, startCol); c <= newEnd; c++) {
                        Object value = CellTextUtil.normalizeValue(sheet.getCellValue(curSheetRow, c));
                        if (value != null) {
                            table.setValue(pos, at, c);
                            table.setValue(pos, at + 1, value);
                            at += 2;
                        }
                    }
                    mergeEnd = currentEnd;
                } else {
                    mergeEnd = endCol;
                }
                // slot moves to the first pair whose column is at or after startCol: pair 1 when
                // startCol lies at or before the first cached column, a binary search otherwise,
                // and the last pair when startCol equals the last cached column.
                if (startCol <= currentEnd) {
                    if (startCol != currentEnd) {
                        if (startCol <= currentStart) {
                            slot = 1;
                        } else {
                            slot = findRangeSlot(pos, 1, rowSize, startCol);
                            if (slot < 0) {
                                slot = -(slot + 1);
                            }
                        }
                    }
                    // Walks the window column by column: sheet values in a gap before the pair at
                    // slot are inserted as new pairs, a pair whose sheet cell is now empty is
                    // removed, and one with a value has it overwritten.
                    for (int c = startCol; c <= mergeEnd; c++) {
                        int existingCol = (Integer) table.getValue(pos, slot);
                        if (c < existingCol) {
                            int gapEnd = Math.min(mergeEnd, existingCol - 1);
                            int count = 0;
                            for (int c2 = c; c2 <= gapEnd; c2++) {
                                if (CellTextUtil.normalizeValue(sheet.getCellValue(curSheetRow, c2)) != null) {
                                    count++;
                                }
                            }
                            if (count > 0) {
                                table.insertCells(pos, slot, 1, count << 1);
                                for (; c <= gapEnd; c++) {
                                    Object value = CellTextUtil.normalizeValue(sheet.getCellValue(curSheetRow, c));
                                    if (value != null) {
                                        table.setValue(pos, slot, c);
                                        table.setValue(pos, slot + 1, value);
                                        slot += 2;
                                    }
                                }
                            }
                            c = gapEnd + 1;
                            if (c > mergeEnd) {
                                break;
                            }
                        }
                        Object value = CellTextUtil.normalizeValue(sheet.getCellValue(curSheetRow, c));
                        if (value == null) {
                            table.removeCells(pos, slot, 1, 2);
                        } else {
                            table.setValue(pos, slot + 1, value);
                            slot += 2;
                        }
                    }
                    // A row size of 1 means only the row number is left, so the row goes and the
                    // walk moves on.
                    if (rowSize(table, pos) == 1) {
                        removeRowEntry(pos, 1);
                        newRowCount--;
                        curSheetRow++;
                        continue;
                    }
                }
            } else {
                if (sheetCols <= currentStart) {
                    removeRowEntry(pos, 1);
                    newRowCount--;
                    curSheetRow++;
                    continue;
                }
                if (sheetCols < currentEnd) {
                    int cut = findRangeSlot(pos, 1, rowSize, sheetCols);
                    if (cut < 0) {
                        cut = -(cut + 1);
                    }
                    table.removeCells(pos, cut, 1, rowSize - cut);
                }
            }
            curSheetRow++;
            pos++;
        }
        return newRowCount;
    }

    /**
     * Returns the header row of the external book whose stored path and name equal the arguments
     * exactly, stepping from row 4 by each block's count in column 4; -1 when none. Unlike
     * findRefIndex it neither normalizes nor folds case, and it leaves cursor alone.
     */
    private int findExistingRef(String name, String path) {
        int maxRow = usedRowCount(table);
        for (int i = 4; i < maxRow; i += ((Integer) table.getValue(i, 4)).intValue()) {
            String refName = (String) table.getValue(i, 0);
            String refPath = (String) table.getValue(i, 1);
            if (name.equals(refName) && path.equals(refPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts rows and moves each header row in idToRow at or after row down by count. With id 1
     * at row 4 and id 2 at row 9, inserting 3 rows at 6 moves id 2 to row 12 and leaves id 1.
     */
    private void shiftRowsDown(int row, int count) {
        table.insertRows(row, count);
        int len = idToRow.length;
        for (int i = 0; i < len; i++) {
            if (idToRow[i] >= row) {
                idToRow[i] = idToRow[i] + count;
            }
        }
    }

    /**
     * Records an area in the range list of a sheet's triple by appending, without merging;
     * findRangeOffset creates the triple when the sheet has none, and nothing happens when it
     * returns -1. No cells are loaded.
     */
    private void addRangeNoShift(int itemIndex, int row1, int col1, int row2, int col2, int tableRow) {
        int offset = findRangeOffset(itemIndex, tableRow);
        if (offset >= 6) {
            CellRange[] ranges = (CellRange[]) table.getValue(tableRow, offset + 2);
            if (ranges == null) {
                ranges = new CellRange[] { new CellRange(row1, col1, row2, col2) };
                table.setValue(tableRow, offset + 2, (Object) ranges);
                return;
            }
            CellRange newRange = new CellRange(row1, col1, row2, col2);
            int len = ranges.length;
            CellRange[] newArr = new CellRange[len + 1];
            System.arraycopy(ranges, 0, newArr, 0, len);
            newArr[len] = newRange;
            table.setValue(tableRow, offset + 2, (Object) newArr);
        }
    }

    /**
     * Maps the first and last sheet of each row 1 entry for id offset through rowMap, swapping
     * them if the mapping reverses their order. Entries with a -1 end are skipped, and rowMap must
     * cover both ends of the others.
     */
    private void remapRanges(int offset, int[] rowMap) {
        int i = rowSize(table, 1);
        while (--i >= 0) {
            int[] ranges = getRefRange(i);
            if (ranges == null || ranges[0] != offset) {
                continue;
            }
            int first = ranges[1];
            int last = ranges[2];
            if (first >= 0 && last >= 0 && (first != rowMap[first] || last != rowMap[last])) {
                int start = rowMap[first];
                int end = rowMap[last];
                if (start > end) {
                    ranges[1] = end;
                    ranges[2] = start;
                } else {
                    ranges[1] = start;
                    ranges[2] = end;
                }
                table.setValue(1, i, ranges);
            }
        }
    }

    /**
     * Replaces a header's stored sheet names with the book's current list. Returns true when the
     * count and every name match ignoring case. Otherwise a sheet keeps its index only where the
     * same name stands at the same position; triples of the other sheets are removed with their
     * cached rows, the block count shrinks by those rows, and row 1 entries of this id touching a
     * removed sheet get -1 for both ends. Then caches are cleared and false is returned.
     */
    private boolean syncRowSheets(Workbook book, int tableRow) {
        String[] oldNames = (String[]) table.getValue(tableRow, 3);
        int oldCount;
        if (oldNames != null) {
            oldCount = oldNames.length;
        } else {
            oldCount = 0;
        }
        String[] allSheetName = book.getAllSheetName();
        int newCount = allSheetName.length;
        table.setValue(tableRow, 3, (Object) allSheetName);
        if (oldCount == newCount) {
            boolean same = true;
            int i = oldCount;
            while (--i >= 0) {
                if (!oldNames[i].equalsIgnoreCase(allSheetName[i])) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return true;
            }
        }
        // Sheets keep their place only where the name at the same index is unchanged
        int[] sheetMap = new int[oldCount];
        // For old names A, B, C and new names A, C, sheetMap becomes 0, -1, -1: C changed
        // position, so it counts as removed here.
        int i = oldCount;
        while (--i >= 0) {
            sheetMap[i] = -1;
            if (i < newCount && oldNames[i].equalsIgnoreCase(allSheetName[i])) {
                sheetMap[i] = i;
            }
        }
        int size = rowSize(table, tableRow);
        // First cached row of the block, one further down when the column 5 flag is set.
        int dataRow = tableRow + 1;
        Object flag = table.getValue(tableRow, 5);
        if (flag != null && (Boolean) flag) {
            dataRow++;
        }
        int id = (Integer) table.getValue(tableRow, 2);
        int col = 6;
        // After a triple is removed, col stays because the next triple moved into its place, and
        // dataRow stays because the removed rows closed up.
        while (col < size) {
            int sheetIndex = (Integer) table.getValue(tableRow, col);
            int count = (Integer) table.getValue(tableRow, col + 1);
            if (sheetMap[sheetIndex] == -1) {
                table.removeCells(tableRow, col, 1, 3);
                if (count > 0) {
                    removeRowEntry(dataRow, count);
                    int total = (Integer) table.getValue(tableRow, 4);
                    table.setValue(tableRow, 4, total - count);
                }
                size -= 3;
                refreshRefOwner(id);
                continue;
            }
            col += 3;
            dataRow += count;
        }
        int n = rowSize(table, 1);
        while (--n >= 0) {
            int[] range = (int[]) table.getValue(1, n);
            if (range != null && id == range[0] && range[1] >= 0 && range[2] >= 0 && oldCount > 0 && oldCount > range[1]
                    && oldCount > range[2] && (sheetMap[range[1]] == -1 || sheetMap[range[2]] == -1)) {
                range[1] = -1;
                range[2] = -1;
                table.setValue(1, n, range);
            }
        }
        clearCaches();
        return false;
    }

    /**
     * Copies the row's cells into a new array and clears the row, so reading a row consumes it.
     */
    private Object[] readRow(DoorsRecord grid, int offset) {
        int cellCount = grid.getColumnCount(offset);
        Object[] ids = new Object[cellCount];
        int i = cellCount;
        while (--i >= 0) {
            ids[i] = grid.getValue(offset, i);
        }
        grid.clearRow(offset);
        return ids;
    }

    /**
     * Number of cells in a grid row; for a pairs-layout data row of n cells that is (n - 1) / 2
     * pairs.
     */
    private static int rowSize(DoorsRecord grid, int offset) {
        return grid.getColumnCount(offset);
    }

    /**
     * Creates a header, at row 4 or after the last used row, for a book that is not open: id from
     * allocateId, block count 1 and the flag off. The sheet list holds path2, and also path3
     * unless both are the same String object. Leaves cursor on the new header and records it in
     * idToRow.
     */
    private int addNewRef(String name, String refPath, String path2, String path3) {
        int newId = allocateId();
        cursor = Math.max(usedRowCount(table), 4);
        table.setValue(cursor, 0, name);
        table.setValue(cursor, 1, refPath);
        table.setValue(cursor, 2, newId);
        String[] paths = path2 == path3 ? new String[]{path2} : new String[]{path2, path3};
        table.setValue(cursor, 3, (Object) paths);
        table.setValue(cursor, 4, ConstantPool.integerOne);
        table.setValue(cursor, 5, Boolean.FALSE);
        idToRow[newId] = cursor;
        return newId;
    }

    /**
     * Rebuilds the headers from the rows stored in the table. Rows 1 up to the last used row are
     * read and cleared into the returned vector, where element k is the former row k + 1, and row
     * 2 is set up for this book. Each element with at least three cells, a usable path and name,
     * and not naming the book being loaded gets a one-row header from row 4, with ids 1, 2 and so
     * on in order and its cells from position 2 on as sheet names. The element naming this book
     * replaces sheetNames instead.
     */
    private Vector<Object[]> loadRefs(String name, String path1) {
        int count = usedRowCount(table);
        Vector<Object[]> refs = new Vector<>((count * 4) / 3 + 1);

        // Read and clear the stored rows
        int i = 1;
        while (i < count) {
            refs.addElement(readRow(table, i));
            i++;
        }

        // Set the entry of the own book
        table.setValue(2, 2, ConstantPool.integerZero);
        table.setValue(2, 4, ConstantPool.integerOne);
        table.setValue(2, 5, Boolean.FALSE);

        sheetNames = workBook.getAllSheetName();

        // Add the external books to the table
        int id = 1;
        int cursor2 = 4;
        int size = refs.size();
        for (int i2 = 0; i2 < size; i2++) {
            Object[] ref = refs.elementAt(i2);
            int refLength = ref.length;
            if (refLength >= 3) {
                String refName = (String) ref[0];
                String refPath = (String) ref[1];
                String[] subPaths = new String[refLength - 2];
                int index = 2;
                int subIndex = 0;
                while (index < refLength) {
                    subPaths[subIndex] = (String) ref[index];
                    index++;
                    subIndex++;
                }
                // The element for the book being loaded, and one with an empty or backslash path
                // or an empty or null name, gets no header; rejected elements keep their vector
                // position, which reloadRefs uses as book index.
                if ((!name.equals(refName) || !path1.equals(refPath)) && !"\\".equals(refPath) && !"".equals(refPath) && !"".equals(refName) && refName != null && refPath != null) {
                    // A leading File.pathSeparator or backslash is cut from the value stored in
                    // column 1.
                    if (refPath.startsWith(File.pathSeparator) || refPath.startsWith("\\")) {
                        refPath = refPath.substring(1);
                    }
                    table.setValue(cursor2, 0, refName);
                    table.setValue(cursor2, 1, refPath);
                    table.setValue(cursor2, 2, id);
                    table.setValue(cursor2, 3, (Object) subPaths);
                    table.setValue(cursor2, 4, ConstantPool.integerOne);
                    table.setValue(cursor2, 5, Boolean.FALSE);
                    cursor2++;
                    id++;
                } else {
                    sheetNames = subPaths;
                }
            }
        }

        return refs;
    }

    /**
     * Looks a book up by the values in header columns 0 and 1, compared after
     * CellFormatUtil.normalizeName and ignoring case, with null stored values taken as empty. This
     * book matches first: it returns id 0 with cursor at 2, setting up row 2 when it was never
     * set. Otherwise headers are walked from row 4 by block count; a match returns the stored id
     * with cursor on its header, a miss returns -1, and the walk stops at a header whose count is
     * not an Integer.
     */
    private int findRefIndex(String name, String path) {
        String refPath = CellFormatUtil.normalizeName(name);
        String refName = CellFormatUtil.normalizeName(path);
        String ownPath = CellFormatUtil.normalizeName(workBook.getNamePath());
        String ownName = CellFormatUtil.normalizeName(workBook.getOnlyName());
        if (ownPath.equalsIgnoreCase(refPath) && ownName.equalsIgnoreCase(refName)) {
            if (table.getValue(2, 2) == null) {
                initSelfRef();
            }
            cursor = 2;
            return 0;
        }
        int maxRow = usedRowCount(table);
        cursor = 4;
        while (cursor < maxRow) {
            String storedPath = (String) table.getValue(cursor, 0);
            if (storedPath == null) {
                storedPath = "";
            }
            storedPath = CellFormatUtil.normalizeName(storedPath);
            String storedName = (String) table.getValue(cursor, 1);
            if (storedName == null) {
                storedName = "";
            }
            storedName = CellFormatUtil.normalizeName(storedName);
            if (storedPath.equalsIgnoreCase(refPath) && storedName.equalsIgnoreCase(refName)) {
                return (Integer) table.getValue(cursor, 2);
            }
            Object step = table.getValue(cursor, 4);
            if (!(step instanceof Integer)) {
                break;
            }
            cursor += ((Integer) step).intValue();
        }
        return -1;
    }

    /**
     * Rewrites the path and name of an external book's header; this book (id 0) and unknown books
     * are ignored. Caches are cleared because getRefNames results include these values, and the
     * book is marked as needing save.
     */
    public void updateRefNames(String oldName, String oldPath, String newName, String newPath) {
        int refIndex = findRefIndex(oldName, oldPath);
        if (refIndex <= 0) {
            return;
        }
        table.setValue(cursor, 0, newName);
        table.setValue(cursor, 1, newPath);
        clearCaches();
        workBook.mustSave();
    }

    /**
     * Returns a header row for a path and name: 2 when they equal path2 and path3 ignoring case,
     * setting up row 2 if needed, otherwise the row from findExistingRef, or -1. No header is
     * created.
     */
    private int findRefOrAdd(String name, String path, String path2, String path3) {
        if (path2.equalsIgnoreCase(name) && path3.equalsIgnoreCase(path)) {
            if (table.getValue(2, 2) == null) {
                initSelfRef();
            }
            return 2;
        }
        return findExistingRef(name, path);
    }

    /**
     * Like addRangeNoShift, but addMergedRange first tries to fold the area into a recorded one so
     * the list does not grow with overlapping entries.
     */
    private void addRangeToRow(int itemIndex, int row1, int col1, int row2, int col2, int tableRow) {
        int offset = findRangeOffset(itemIndex, tableRow);
        if (offset >= 6) {
            CellRange[] ranges = (CellRange[]) table.getValue(tableRow, offset + 2);
            if (ranges == null) {
                ranges = new CellRange[] { new CellRange(row1, col1, row2, col2) };
                table.setValue(tableRow, offset + 2, (Object) ranges);
            } else {
                CellRange newRange = new CellRange(row1, col1, row2, col2);
                // Try to merge the range into an existing one first
                if (addMergedRange(ranges, newRange, tableRow, offset)) {
                    return;
                }
                int len = ranges.length;
                CellRange[] newArr = new CellRange[len + 1];
                System.arraycopy(ranges, 0, newArr, 0, len);
                newArr[len] = newRange;
                table.setValue(tableRow, offset + 2, (Object) newArr);
            }
        }
    }

    /**
     * Loads the sheet's cells for every area recorded in the triple at column offset of the header
     * at itemIndex. Walking the earlier triples adds their row counts to find where this sheet's
     * cached rows start. The area list is compacted first; each area is merged with
     * insertRowsFromSheet when the sheet already has rows, or written as new rows otherwise, and
     * after each area that added rows the triple count and block count grow and the sheet index
     * table is marked for rebuilding.
     */
    private void addSheetRanges(int itemIndex, SheetView sheet, int offset) {
        if (sheet == null) {
            return;
        }
        // First cached row of this book
        int startRow = itemIndex + 1;
        Object flag = table.getValue(itemIndex, 5);
        if (flag != null && ((Boolean) flag).booleanValue()) {
            startRow++;
        }
        for (int i = 6; i <= offset; i += 3) {
            int rowCount = ((Integer) table.getValue(itemIndex, i + 1)).intValue();
            if (i == offset) {
                CellRange[] ranges = (CellRange[]) table.getValue(itemIndex, i + 2);
                if (ranges == null) {
                    return;
                }
                CellRange[] compactRanges = compactRanges(ranges, itemIndex, i);
                int k = compactRanges.length;
                while (--k >= 0) {
                    CellRange range = compactRanges[k];
                    if (range != null) {
                        int added;
                        if (rowCount > 0) {
                            added = insertRowsFromSheet(sheet, range.r0(), range.c0(), range.r1(), range.c1(), startRow, rowCount);
                        } else {
                            added = countRowsWithData(sheet, range.r0(), range.c0(), range.r1(), range.c1());
                            if (added > 0) {
                                shiftRowsDown(startRow, added);
                                fillSheetRows(sheet, range.r0(), range.c0(), range.r1(), range.c1(), startRow);
                            }
                        }
                        if (added > 0) {
                            rowCount += added;
                            table.setValue(itemIndex, offset + 1, rowCount);
                            int total = (Integer) table.getValue(itemIndex, 4);
                            table.setValue(itemIndex, 4, total + added);
                            refreshRefOwner(((Integer) table.getValue(itemIndex, 2)).intValue());
                        }
                    }
                }
            } else {
                startRow += rowCount;
            }
        }
    }

    /**
     * Replaces the sheet index of each triple in the header row by its image in rowMap, which must
     * cover every stored index.
     */
    private void remapRowSheets(int offset, int[] rowMap) {
        int cellCount = rowSize(table, offset);
        for (int i = 6; i < cellCount; i += 3) {
            int id = (Integer) table.getValue(offset, i);
            if (id != rowMap[id]) {
                table.setValue(offset, i, rowMap[id]);
            }
        }
    }

    /**
     * Loads cached cells kept in a grid row into the block at tableRow for sheets firstSheet to
     * lastSheet. The grid row holds blocks of an int[] area {startRow, startCol, endRow, endCol},
     * a sheet count (1 when absent) and then rows times columns times sheets cells; a block whose
     * sheet count differs from the span is skipped whole. A sheet without a triple gets one at the
     * header end and new dense rows; a sheet with one has the area merged by insertRowsInRange.
     * Every area is recorded in the triple's range list.
     */
    private void fillRangeRows(DoorsRecord grid, int rangeIdx, int length, int tableRow, int firstSheet, int lastSheet) {
        int totalRows = (Integer) table.getValue(tableRow, 4);
        int pos = 0;
        while (pos < length) {
            Object range = grid.getValue(rangeIdx, pos);
            if (!(range instanceof int[])) {
                pos++;
                continue;
            }
            int[] area = (int[]) range;
            Object countObj = grid.getValue(rangeIdx, pos + 1);
            int sheetCount;
            if (countObj != null) {
                sheetCount = (Integer) countObj;
            } else {
                sheetCount = 1;
            }
            int startRow = area[0];
            int startCol = area[1];
            int endRow = area[2];
            int endCol = area[3];
            // For an area of rows 0 to 2 and columns 1 to 4 on one sheet, 3 * 4 * 1 = 12 cells
            // follow, so the next block starts at pos + 14.
            int cellCount = (endRow - startRow + 1) * (endCol - startCol + 1) * sheetCount;
            if (sheetCount != lastSheet - firstSheet + 1) {
                pos += cellCount + 2;
                continue;
            }
            for (int sheet = firstSheet; sheet <= lastSheet; sheet++) {
                // Find the column triple of the sheet and the rows before its data
                int col = 6;
                int endCol3 = table.getColumnCount(tableRow);
                int numCols = 1;
                int numRows = 0;
                boolean isEmpty;
                while (true) {
                    if (col >= endCol3) {
                        isEmpty = true;
                        break;
                    }
                    if (sheet == ((Integer) table.getValue(tableRow, col)).intValue()) {
                        numRows = (Integer) table.getValue(tableRow, col + 1);
                        isEmpty = false;
                        break;
                    }
                    numRows = (Integer) table.getValue(tableRow, col + 1);
                    numCols += numRows;
                    col += 3;
                }
                int startRow2 = tableRow + numCols;
                int numCells;
                if (isEmpty) {
                    numCells = 0;
                    for (int r = startRow; r <= endRow; r++) {
                        for (int c = startCol; c <= endCol; c++) {
                            if (grid.getValue(rangeIdx, pos + 2 + (r - startRow) * (c - startCol)) != null) {
                                numCells++;
                                break;
                            }
                        }
                    }
                    // The new triple goes at col, the first column past the existing triples, with
                    // its range list cleared; shiftRowsDown then opens numCells rows after the
                    // rows of the earlier triples.
                    if (numCells > 0) {
                        table.setValue(tableRow, col + 2, (Object) null);
                        table.setValue(tableRow, col, sheet);
                        table.setValue(tableRow, col + 1, numCells);
                        shiftRowsDown(startRow2, numCells);
                        numCells = 0;
                        for (int r = startRow; r <= endRow; r++) {
                            int firstCol = -1;
                            int lastCol = -1;
                            for (int c = startCol; c <= endCol; c++) {
                                Object value = grid.getValue(rangeIdx, pos + 2 + (r - startRow) * (c - startCol));
                                if (value != null) {
                                    if (firstCol == -1) {
                                        firstCol = c;
                                    }
                                    table.setValue(startRow2 + numCells, c - firstCol + 3, value);
                                    lastCol = c;
                                }
                            }
                            if (firstCol >= 0) {
                                table.setValue(startRow2 + numCells, 0, r);
                                table.setValue(startRow2 + numCells, 1, firstCol);
                                table.setValue(startRow2 + numCells, 2, lastCol);
                                numCells++;
                            }
                        }
                    }
                } else {
                    numCells = insertRowsInRange(grid, rangeIdx, startRow2, startRow, startCol, endRow, endCol, pos, numRows);
                    if (numCells > 0) {
                        table.setValue(tableRow, col + 1, numRows + numCells);
                    }
                }
                totalRows += numCells;
                addRangeToRow(sheet, startRow, startCol, endRow, endCol, tableRow);
            }
            pos += cellCount + 2;
        }
        // The block count is written once, after all areas, from the running total.
        table.setValue(tableRow, 4, totalRows);
    }

    /**
     * Writes sheet cells into rows already opened at tableRow, in the pairs layout: column 0 the
     * sheet row, then column and value pairs from column 1. A row with no value after
     * normalization takes no table row, matching countRowsWithData. Values in columns 2 and 5 of
     * sheet row 7 give the cells 7, 2, v2, 5, v5.
     */
    private void fillSheetRows(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int tableRow) {
        for (int row = startRow; row <= endRow; row++) {
            int rowSize = sheet.getColumnCount(row);

            if (rowSize >= 1 && rowSize >= startCol) {
                int c = startCol;

                boolean added = false;
                int i = 1;
                while (c <= endCol) {
                    Object cellData = CellTextUtil.normalizeValue(sheet.getCellValue(row, c));
                    if (cellData != null) {
                        if (!added) {
                            table.setValue(tableRow, 0, row);
                            added = true;
                        }
                        table.setValue(tableRow, i++, c);
                        table.setValue(tableRow, i++, cellData);
                    }
                    c++;
                }

                if (added) {
                    tableRow++;
                }
            }
        }
    }

    /**
     * Once a book is open, loads its cells for every triple that has recorded areas and whose
     * sheet, looked up by the stored name, exists in the book. The first pass only sets
     * hasMissingSheet when such a triple's sheet is absent.
     */
    private void renameSheetsInRow(Workbook book, int tableRow) {
        String[] sheets = (String[]) table.getValue(tableRow, 3);
        if (sheets == null) {
            return;
        }
        int endRow = rowSize(table, tableRow);

        // Check for missing sheets
        for (int i = 6; i < endRow; i += 3) {
            int sheetId = ((Integer) table.getValue(tableRow, i)).intValue();
            if (sheetId >= 0 && sheetId < sheets.length) {
                SheetView sheetView = book.getSheet(sheets[sheetId]);
                CellRange[] cellRanges = (CellRange[]) table.getValue(tableRow, i + 2);
                if (sheetView == null && cellRanges != null) {
                    hasMissingSheet = true;
                    break;
                }
            }
        }

        // Add ranges from existing sheets
        for (int i2 = 6; i2 < endRow; i2 += 3) {
            int sheetId = ((Integer) table.getValue(tableRow, i2)).intValue();
            CellRange[] cellRanges = (CellRange[]) table.getValue(tableRow, i2 + 2);
            if (cellRanges != null && sheetId >= 0 && sheetId < sheets.length) {
                SheetView sheetView = book.getSheet(sheets[sheetId]);
                if (sheetView != null) {
                    addSheetRanges(tableRow, sheetView, i2);
                }
            }
        }
    }

    /**
     * Loads one sheet's cells in the area from an open book into the block of refId at header
     * tableRow. If the sheet index table already places the sheet, the area is merged into its
     * rows, or written as new rows when it has none, and the triple and block counts grow by the
     * change. Otherwise the table grows with -1 slots, the sheet gets a triple at the header end
     * and its rows go after all cached rows. Nothing happens when the stored sheet name is not
     * found in the book.
     */
    private void addRowRanges(Workbook book, int refId, int sheetIndex, int row1, int col1, int row2, int col2, int tableRow) {
        int rowCount = ((Integer) table.getValue(tableRow, 4)).intValue();
        int i = tableRow + 1;
        int dataStart = table.getValue(tableRow, 5) == Boolean.TRUE ? i + 1 : i;
        int initialRowSize = rowSize(table, tableRow);
        String[] sheets = (String[]) table.getValue(tableRow, 3);
        if (sheets != null && sheetIndex >= 0 && sheetIndex < sheets.length) {
            SheetView sheet = book.getSheet(sheets[sheetIndex]);
            if (sheet == null) {
                return;
            }
            int[] rangeIndices = getRangeIndexes(refId);
            int rangeCount2;
            if (rangeIndices == null) {
                rangeCount2 = 0;
            } else {
                rangeCount2 = rangeIndices.length;
            }
            // The sheet's slot pair in the index table; sheet 3 uses slots 6 and 7.
            int offset = sheetIndex << 1;
            if (offset < rangeCount2 && rangeIndices[offset] != -1) {
                int startRow = dataStart + rangeIndices[offset];
                // countOffset is the triple's row count column, one right of its sheet index
                // column.
                int countOffset = rangeIndices[offset + 1] + 1;
                int countValue = (Integer) table.getValue(tableRow, countOffset);
                int rangeCount;
                if (countValue > 0) {
                    rangeCount = insertRowsFromSheet(sheet, row1, col1, row2, col2, startRow, countValue);
                } else {
                    rangeCount = countRowsWithData(sheet, row1, col1, row2, col2);
                    if (rangeCount > 0) {
                        shiftRowsDown(startRow, rangeCount);
                        fillSheetRows(sheet, row1, col1, row2, col2, startRow);
                    }
                }
                if (rangeCount != 0) {
                    table.setValue(tableRow, countOffset, countValue + rangeCount);
                    table.setValue(tableRow, 4, rowCount + rangeCount);
                    refreshRefOwner(refId);
                }
            } else {
                // Slots added to the table are -1, so sheets that still have no rows stay
                // unplaced.
                if (offset >= rangeCount2) {
                    int[] newRanges = new int[offset + 2];
                    Arrays.fill(newRanges, -1);
                    if (rangeCount2 > 0) {
                        System.arraycopy(rangeIndices, 0, newRanges, 0, rangeCount2);
                    }
                    rangeIndices = newRanges;
                }
                // The new sheet's rows go after all cached rows and its triple after the last column
                int rowOffset = rangeIndices[offset] = rowCount - 1;
                // A block count of 5 means the header plus four data rows, so offset 4 puts the
                // new sheet's rows right after them, and its triple takes the first free header
                // column.
                rangeIndices[offset + 1] = initialRowSize;
                rangesById[refId] = rangeIndices;
                int rangeCount = countRowsWithData(sheet, row1, col1, row2, col2);
                table.setValue(tableRow, initialRowSize, sheetIndex);
                int startRow2 = dataStart + rowOffset;
                if (rangeCount > 0) {
                    shiftRowsDown(startRow2, rangeCount);
                    fillSheetRows(sheet, row1, col1, row2, col2, startRow2);
                    table.setValue(tableRow, initialRowSize + 1, rangeCount);
                    table.setValue(tableRow, 4, rowCount + rangeCount);
                } else {
                    table.setValue(tableRow, initialRowSize + 1, ConstantPool.integerZero);
                }
                // The new triple's range list starts empty; refreshCells records the area right
                // after with addRangeToRow.
                table.setValue(tableRow, initialRowSize + 2, (Object) null);
            }
        }
    }

    /**
     * Applies one sheet rename to an external book whose name list sits at cursor; tableRow
     * receives the id and itemIndex the header row. When newName is not listed yet, the old name
     * is replaced in place. When it is, the old name is dropped and row 1 entries of this id move
     * from it to the new sheet, with higher indexes lowered by one. In both cases the triples of
     * both sheets go with their cached rows, and one triple for newIndex holding their merged area
     * lists is added and reloaded from the book.
     */
    private void renameSheetRef(Workbook book, String oldName, String newName, int tableRow, int itemIndex) {
        // Empty or null names, and renames that only change case, change nothing.
        if (newName == null || newName.length() == 0 || oldName == null || oldName.length() == 0
                || newName.equalsIgnoreCase(oldName)) {
            return;
        }

        String[] sheetNames = (String[]) table.getValue(cursor, 3);
        if (sheetNames == null || sheetNames.length == 0) {
            return;
        }

        // Scanning from the end, oldIndex and newIndex each take the last position whose name
        // matches ignoring case.
        int oldIndex = -1;
        int newIndex = -1;
        int i = sheetNames.length;
        while (--i >= 0) {
            if (oldIndex == -1 && oldName.equalsIgnoreCase(sheetNames[i])) {
                oldIndex = i;
            }
            if (newIndex == -1 && newName.equalsIgnoreCase(sheetNames[i])) {
                newIndex = i;
            }
        }
        if (oldIndex < 0) {
            return;
        }
        if (newIndex == -1) {
            sheetNames[oldIndex] = newName;
            newIndex = oldIndex;
        } else {
            // The new name already exists: drop the old sheet name
            String[] newSheetNames = new String[sheetNames.length - 1];
            int j = 0;
            for (int k = 0; k < sheetNames.length; k++) {
                if (k != oldIndex) {
                    newSheetNames[j++] = sheetNames[k];
                }
            }
            // newIndex is counted in the shortened list: for names A, B, C with A renamed to C,
            // oldIndex 0 and newIndex 2 give the list B, C and newIndex 1.
            if (newIndex > oldIndex) {
                newIndex--;
            }
            int m;
            int totalSheets = m = rowSize(table, 1);
            while (--m >= 0) {
                int[] rangeEntry = (int[]) table.getValue(1, m);
                // Entries with a -1 end are not moved.
                if (rangeEntry != null && tableRow == rangeEntry[0] && rangeEntry[1] >= 0 && rangeEntry[2] >= 0) {
                    if (rangeEntry[1] == oldIndex) {
                        rangeEntry[1] = newIndex;
                    } else if (rangeEntry[1] > oldIndex) {
                        rangeEntry[1]--;
                    }
                    if (rangeEntry[2] == oldIndex) {
                        rangeEntry[2] = newIndex;
                    } else if (rangeEntry[2] > oldIndex) {
                        rangeEntry[2]--;
                    }
                    if (rangeEntry[1] > rangeEntry[2]) {
                        int temp = rangeEntry[1];
                        rangeEntry[1] = rangeEntry[2];
                        rangeEntry[2] = temp;
                    }
                    table.setValue(1, m, rangeEntry);
                }
            }
            // Triple sheet indexes above oldIndex drop by one; the scan runs over header columns
            // from 6 up to totalSheets, the number of row 1 slots.
            for (int k2 = 6; k2 < totalSheets; k2 += 3) {
                Object id = table.getValue(itemIndex, k2);
                if (id != null) {
                    int id2 = ((Integer) id).intValue();
                    if (id2 > oldIndex) {
                        table.setValue(itemIndex, k2, id2 - 1);
                    }
                }
            }
            sheetNames = newSheetNames;
        }
        table.setValue(cursor, 3, (Object) sheetNames);

        // Remove the column triples of both sheets together with their cached rows
        int rowSize = rowSize(table, itemIndex);
        Object hasSheetInfo = table.getValue(itemIndex, 5);
        int sheetId = itemIndex + 1;
        // startRow tracks the first cached row of the triple being looked at; it advances only
        // past triples that stay, since removed rows close up.
        int startRow = hasSheetInfo != null && ((Boolean) hasSheetInfo).booleanValue() ? sheetId + 1 : sheetId;
        int i2 = ((Integer) table.getValue(itemIndex, 4)).intValue();
        CellRange[] oldRanges = null;
        CellRange[] newRanges = null;
        for (int i3 = 6; i3 < rowSize; i3 += 3) {
            Object idObj = table.getValue(itemIndex, i3);
            if (idObj != null) {
                int id = (Integer) idObj;
                int rangeCount = ((Integer) table.getValue(itemIndex, i3 + 1)).intValue();
                if (id == oldIndex) {
                    oldRanges = (CellRange[]) table.getValue(itemIndex, i3 + 2);
                    table.removeCells(itemIndex, i3, 1, 3);
                    rowSize -= 3;
                    i3 -= 3;
                    if (rangeCount > 0) {
                        removeRowEntry(startRow, rangeCount);
                        i2 -= rangeCount;
                    }
                    refreshRefOwner(tableRow);
                } else if (id == newIndex) {
                    newRanges = (CellRange[]) table.getValue(itemIndex, i3 + 2);
                    table.removeCells(itemIndex, i3, 1, 3);
                    rowSize -= 3;
                    i3 -= 3;
                    if (rangeCount > 0) {
                        removeRowEntry(startRow, rangeCount);
                        i2 -= rangeCount;
                    }
                    refreshRefOwner(tableRow);
                } else {
                    startRow += rangeCount;
                }
            }
        }
        // Column 4 receives the block count less the removed rows.
        table.setValue(itemIndex, 4, i2);
        // Add one triple for the renamed sheet and reload its ranges
        int totalSheets2 = rowSize(table, itemIndex);
        // The replacement triple goes at the new end of the header with a row count of 0, so
        // addSheetRanges writes its rows as new ones.
        table.setValue(itemIndex, totalSheets2, newIndex);
        table.setValue(itemIndex, totalSheets2 + 1, ConstantPool.integerZero);
        mergeRangeArrays(oldRanges, newRanges, itemIndex, totalSheets2);

        addSheetRanges(itemIndex, book.getSheet(newName), totalSheets2);
    }

    /**
     * Stores the union of two area lists in the triple whose sheet index sits at column rangeIdx.
     * With one list null the other is stored as it is. With both, a new area equal to one already
     * kept is dropped, one that intersects a kept area replaces it with their union, and others
     * are appended; the array is written only when something changed.
     */
    private void mergeRangeArrays(CellRange[] oldRanges, CellRange[] newRanges, int tableRow, int rangeIdx) {
        if (oldRanges == null) {
            if (newRanges != null) {
                table.setValue(tableRow, rangeIdx + 2, (Object) newRanges);
            }
        } else if (newRanges == null) {
            table.setValue(tableRow, rangeIdx + 2, (Object) oldRanges);
        } else {
            int oldCount = oldRanges.length;
            Vector<CellRange> merged = new Vector<>((oldCount * 4) / 3 + 1);
            for (int oi = 0; oi < oldCount; oi++) {
                merged.addElement(oldRanges[oi]);
            }
            boolean changed = false;
            int k = newRanges.length;
            while (--k >= 0) {
                CellRange range = newRanges[k];
                int m = merged.size();
                boolean added = false;
                while (--m >= 0) {
                    CellRange existing = merged.elementAt(m);
                    if (existing.equals(range)) {
                        added = true;
                        break;
                    } else if (existing.intersects(range)) {
                        merged.set(m, existing.union(range));
                        changed = true;
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    merged.addElement(range);
                    changed = true;
                }
            }
            if (changed) {
                CellRange[] rv = new CellRange[merged.size()];
                merged.toArray(rv);
                table.setValue(tableRow, rangeIdx + 2, (Object) rv);
            }
        }
    }

    /**
     * Reports whether a token of the formula refers to a row 1 entry listed in changedIds: tokens
     * coded 17 are checked by their LevelRef level and tokens coded 18 by their DepthRef depth. A
     * formula without tokens gives false.
     */
    private boolean formulaUsesIds(SheetView sheet, ValueWrapper ref, IntArrayList changedIds) {
        Token[] tokens = ref.getTokenArray();
        if (tokens == null) {
            return false;
        }
        int tokenCount = tokens.length;
        for (int offset = 0; offset < tokenCount; offset++) {
            short token = tokens[offset].getCode();
            if (token == 17 && changedIds.indexOf(((LevelRef) tokens[offset]).level) >= 0) {
                return true;
            }
            if (token == 18 && changedIds.indexOf(((DepthRef) tokens[offset]).depth) >= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean arrayContains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int l = array.length - 1; l >= 0; l--) {
            if (array[l] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to fold range into a recorded area so no new element is needed; true means it was
     * handled, false that the caller must append it. A range inside a recorded area needs nothing,
     * and a recorded area inside the range is widened to it. With equal columns an area is
     * extended when the range starts inside it below its first row or ends inside it above its
     * last row, and likewise for equal rows with columns. Some overlaps trim the range itself and
     * keep scanning. A changed list is written back to the triple.
     */
    private boolean addMergedRange(CellRange[] rangeList, CellRange range, int row, int col) {
        int len = rangeList.length;
        int k = len;
        while (--k >= 0) {
            CellRange temp = rangeList[k];
            if (temp == null) {
                continue;
            }
            if (range.r0() >= temp.r0() && range.r1() <= temp.r1() && range.c0() >= temp.c0() && range.c1() <= temp.c1()) {
                return true;
            }
            if (temp.r0() < range.r0() || temp.r1() > range.r1() || temp.c0() < range.c0() || temp.c1() > range.c1()) {
                if (temp.c0() == range.c0() && temp.c1() == range.c1()) {
                    // With equal columns, an area of rows 0 to 5 and a range of rows 4 to 9 give 3
                    // > 0 and 3 <= 5, so the area grows to rows 0 to 9.
                    if (range.r0() - 1 > temp.r0() && range.r0() - 1 <= temp.r1()) {
                        rangeList[k].setEndRow(range.r1());
                        table.setValue(row, col + 2, (Object) rangeList);
                        return true;
                    }
                    // An area of rows 5 to 10 and a range of rows 2 to 4 give 5 >= 5 and 5 < 10,
                    // so the area now starts at row 2.
                    if (range.r1() + 1 >= temp.r0() && range.r1() + 1 < temp.r1()) {
                        rangeList[k].setStartRow(range.r0());
                        table.setValue(row, col + 2, (Object) rangeList);
                        return true;
                    }
                } else if (temp.r0() == range.r0() && temp.r1() == range.r1()) {
                    if (range.c0() - 1 > temp.c0() && range.c0() - 1 <= temp.c1()) {
                        rangeList[k].setEndColumn(range.c1());
                        table.setValue(row, col + 2, (Object) rangeList);
                        return true;
                    }
                    if (range.c1() + 1 >= temp.c0() && range.c1() + 1 < temp.c1()) {
                        rangeList[k].setStartColumn(range.c0());
                        table.setValue(row, col + 2, (Object) rangeList);
                        return true;
                    }
                }
                // Same top-left corner: the range's start row moves down and the scan goes on with
                // the trimmed range.
                if (temp.r0() == range.r0() && temp.c0() == range.c0()) {
                    int startRow;
                    if (range.r0() < temp.r1()) {
                        startRow = temp.r1();
                    } else {
                        if (range.r0() == range.r1()) {
                            continue;
                        }
                        startRow = range.r0() + 1;
                    }
                    range.setStartRow(startRow);
                    continue;
                }
                // Same bottom-right corner: the range is cut at the area's first row or column and
                // the scan index goes back near the end of the list.
                if (temp.r1() == range.r1() && temp.c1() == range.c1()) {
                    if (range.r0() < temp.r0()) {
                        range.setEndRow(temp.r0());
                    } else {
                        range.setEndColumn(temp.c0());
                    }
                    k = len - 1;
                }
                continue;
            }
            // The stored range lies within the new one: widen it
            rangeList[k].setStartRow(range.r0());
            rangeList[k].setStartColumn(range.c0());
            rangeList[k].setEndRow(range.r1());
            rangeList[k].setEndColumn(range.c1());
            table.setValue(row, col + 2, (Object) rangeList);
            return true;
        }
        return false;
    }

    /**
     * Moves the sheet ends of every row 1 entry for id offset through rowMap and returns the
     * indexes of the entries it marks as changed, or null if none. An entry whose ends both stay
     * is marked only when a sheet between them moved; a one-sheet entry is moved without being
     * marked. When both ends of a wider entry move, alwaysReplace decides: false advances the
     * first end until its image no longer lies after the last end's, true maps the first end and
     * steps the last end back by one or two sheets.
     */
    private int[] remapIds(int offset, int[] rowMap, boolean alwaysReplace) {
        int maxRow = rowSize(table, 1);
        int[] newRefs = new int[maxRow];
        int newCount = 0;
        int i = maxRow;
        while (--i >= 0) {
            newRefs[i] = -1;
            int[] rangeEntry = getRefRange(i);
            if (rangeEntry == null || rangeEntry[0] != offset) {
                continue;
            }
            int first = rangeEntry[1];
            if (first < 0) {
                continue;
            }
            int last = rangeEntry[2];
            if (last < 0) {
                continue;
            }
            // For rowMap 0, 2, 1, 3 and an entry spanning 0 to 3, both ends stay but sheet 1
            // moved, so the entry is marked without being changed.
            if (last == rowMap[last] && first == rowMap[first]) {
                // Ends unchanged: the entry changes only if a sheet between them moved
                while (++first < last) {
                    if (rowMap[first] != first) {
                        newRefs[i] = i;
                        newCount++;
                        break;
                    }
                }
                continue;
            }
            if (last == first) {
                rangeEntry[1] = rangeEntry[2] = rowMap[last];
            } else {
                newRefs[i] = i;
                newCount++;
                if (first == rowMap[first]) {
                    rangeEntry[2] = rowMap[last];
                } else if (last == rowMap[last]) {
                    rangeEntry[1] = rowMap[first];
                } else if (!alwaysReplace) {
                    first++;
                    rangeEntry[1] = rowMap[first];
                    while (rangeEntry[1] > rowMap[last]) {
                        first++;
                        rangeEntry[1] = rowMap[first];
                    }
                    rangeEntry[2] = rowMap[last];
                } else {
                    rangeEntry[1] = rowMap[first];
                    last--;
                    rangeEntry[2] = rowMap[last];
                    if (rangeEntry[2] < rowMap[first]) {
                        last--;
                        rangeEntry[2] = rowMap[last];
                    }
                }
            }
            table.setValue(1, i, rangeEntry);
        }
        if (newCount == 0) {
            return null;
        }
        int[] rv = new int[newCount];
        int index = 0;
        for (int i2 = 0; i2 < maxRow; i2++) {
            if (newRefs[i2] != -1) {
                rv[index] = newRefs[i2];
                index++;
            }
        }
        return rv;
    }

    /**
     * Turns the stored sheet positions of a decoded entry {id, first, last} into indexes of the
     * book's current sheet names. For this book (id 0), and for an end beyond the list, the name
     * at sheetObjects[end + 2] is looked up, the stored row's names starting at position 2; for an
     * external book the lookup is skipped when that name is null or "#REF!". A match sets the end
     * to the found index, and after a lookup an end still beyond the list becomes -1. The array is
     * changed in place and returned.
     */
    private int[] resolveSheetIndexes(int[] sheetIndices, String[] sheetNames, Object[] sheetObjects) {
        int sheetCount = sheetNames.length;
        int i2 = 0;
        // An end of 3 in a book now holding two sheets, whose stored name at position 5 equals
        // current sheet 0, becomes 0.
        if (sheetIndices[0] == 0 || sheetIndices[1] >= sheetCount) {
            String name = (String) sheetObjects[sheetIndices[1] + 2];
            if (sheetIndices[0] == 0 || name != null && !"#REF!".equalsIgnoreCase(name)) {
                String name2 = CellFormatUtil.normalizeName(name);
                for (int i = 0; i < sheetCount; i++) {
                    if (name2.equalsIgnoreCase(CellFormatUtil.normalizeName(sheetNames[i]))) {
                        sheetIndices[1] = i;
                        break;
                    }
                }
                if (sheetIndices[1] >= sheetCount) {
                    sheetIndices[1] = -1;
                }
            }
        }
        if (sheetIndices[0] == 0 || sheetIndices[2] >= sheetCount) {
            String name3 = (String) sheetObjects[sheetIndices[2] + 2];
            if (sheetIndices[0] == 0 || name3 != null && !"#REF!".equalsIgnoreCase(name3)) {
                String name4 = CellFormatUtil.normalizeName(name3);
                for (; i2 < sheetCount; i2++) {
                    if (name4.equalsIgnoreCase(CellFormatUtil.normalizeName(sheetNames[i2]))) {
                        sheetIndices[2] = i2;
                        break;
                    }
                }
                if (sheetIndices[2] >= sheetCount) {
                    sheetIndices[2] = -1;
                }
            }
        }
        return sheetIndices;
    }

    /**
     * Removes redundant areas from a triple's list and joins neighbours, writing the shorter list
     * back and returning it; the given array is returned when nothing was removed, and null for a
     * null or empty list. Each area, taken from the end, is compared with the earlier ones: an
     * earlier one the intersects test reports is dropped, and two areas with equal columns whose
     * rows touch or overlap, or equal rows whose columns do, are joined into the earlier one while
     * the later is dropped.
     */
    private CellRange[] compactRanges(CellRange[] rangeList, int tableRow, int rangeIdx) {
        if (rangeList == null) {
            return null;
        }
        int rangeCount = rangeList.length;
        if (rangeCount == 0) {
            return null;
        }
        int mergedCount = rangeCount;
        int i = rangeCount;
        while (--i >= 0) {
            CellRange oldRange = rangeList[i];
            if (oldRange == null) {
                continue;
            }
            int j = i;
            while (--j >= 0) {
                CellRange newRange = rangeList[j];
                if (newRange == null) {
                    continue;
                }
                if (oldRange.intersects(newRange)) {
                    rangeList[j] = null;
                    mergedCount--;
                    continue;
                }
                if (newRange.intersects(oldRange)) {
                    rangeList[i] = null;
                } else if (newRange.c0() == oldRange.c0() && newRange.c1() == oldRange.c1()) {
                    // Equal columns, earlier area rows 0 to 5, later rows 3 to 8: 2 > 0 and 2 <=
                    // 5, so the earlier grows to rows 0 to 8 and the later goes.
                    if (oldRange.r0() - 1 > newRange.r0() && oldRange.r0() - 1 <= newRange.r1()) {
                        newRange.setEndRow(oldRange.r1());
                        rangeList[i] = null;
                    } else {
                        if (oldRange.r1() + 1 < newRange.r0() || oldRange.r1() + 1 >= newRange.r1()) {
                            continue;
                        }
                        newRange.setStartRow(oldRange.r0());
                        rangeList[i] = null;
                    }
                } else {
                    if (newRange.r0() != oldRange.r0() || newRange.r1() != oldRange.r1()) {
                        continue;
                    }
                    if (oldRange.c0() - 1 > newRange.c0() && oldRange.c0() - 1 <= newRange.c1()) {
                        newRange.setEndColumn(oldRange.c1());
                        rangeList[i] = null;
                    } else {
                        if (oldRange.c1() + 1 < newRange.c0() || oldRange.c1() + 1 >= newRange.c1()) {
                            continue;
                        }
                        newRange.setStartColumn(oldRange.c0());
                        rangeList[i] = null;
                    }
                }
                mergedCount--;
                break;
            }
        }
        // Only when some area went is a new array allocated and stored in the triple.
        if (mergedCount < rangeCount) {
            CellRange[] newArr = new CellRange[mergedCount];
            int index = 0;
            for (int k = 0; k < rangeCount; k++) {
                if (rangeList[k] != null) {
                    newArr[index] = rangeList[k];
                    index++;
                }
            }
            table.setValue(tableRow, rangeIdx + 2, (Object) newArr);
            return newArr;
        }
        return rangeList;
    }

    /** Binary search over the column numbers of a cached row, stored at odd positions followed by their values. */
    private int findRangeSlot(int tableRow, int from, int to, int col) {
        // The search runs over pair numbers: from 1 is pair 0, and a row of to cells has (to - 1)
        // / 2 pairs. A miss returns -(insertion cell + 1). For columns 2, 5 and 9 in a row of 7
        // cells, searching 6 ends with low 2 and returns -6, which callers decode to cell 5, the
        // pair holding column 9.
        int low = (from - 1) >>> 1;
        int high = ((to - 1) >>> 1) - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int slot = (mid << 1) + 1;
            int value = (Integer) table.getValue(tableRow, slot);
            if (value < col) {
                low = mid + 1;
            } else if (value > col) {
                high = mid - 1;
            } else {
                return slot;
            }
        }
        return -((low << 1) + 1 + 1);
    }

    /**
     * Maps both sheet ends of each row 1 entry for id sheetId through sheetIdMap, swapping them if
     * they come out reversed; entries with a -1 end stay.
     */
    private void remapRangeSheets(int sheetId, int[] sheetIdMap) {
        int rangeCount = rowSize(table, 1);
        for (int i = 0; i < rangeCount; i++) {
            int[] range = (int[]) table.getValue(1, i);
            if (range != null && range[0] == sheetId && range[1] >= 0 && range[2] >= 0) {
                range[1] = sheetIdMap[range[1]];
                range[2] = sheetIdMap[range[2]];
                if (range[2] < range[1]) {
                    int temp = range[1];
                    range[1] = range[2];
                    range[2] = temp;
                }
                table.setValue(1, i, range);
            }
        }
    }

    /**
     * Like addNewRef, but takes the path, name and full sheet list from an open book.
     */
    private int addBookRef(Workbook book) {
        int newId = allocateId();
        cursor = Math.max(usedRowCount(table), 4);
        table.setValue(cursor, 0, book.getNamePath());
        table.setValue(cursor, 1, book.getOnlyName());
        table.setValue(cursor, 2, Integer.valueOf(newId));
        table.setValue(cursor, 3, (Object) book.getAllSheetName());
        table.setValue(cursor, 4, ConstantPool.integerOne);
        table.setValue(cursor, 5, Boolean.FALSE);
        idToRow[newId] = cursor;
        return newId;
    }

    /**
     * Forgets the id's header row and sheet index table and deletes its whole block, header
     * included, as counted in column 4; later headers move up through removeRowEntry.
     */
    private void removeRef(int id, int tableRow) {
        idToRow[id] = -1;
        rangesById[id] = null;
        removeRowEntry(tableRow, ((Integer) table.getValue(tableRow, 4)).intValue());
    }

    /**
     * Finds an id's header row by walking the blocks rather than reading idToRow; 2 for this book,
     * -1 when absent.
     */
    private int findRowOfId(int id) {
        if (id == 0) {
            return 2;
        }
        int maxRow = usedRowCount(table);
        for (int row = 4; row < maxRow; row += ((Integer) table.getValue(row, 4)).intValue()) {
            if (id == ((Integer) table.getValue(row, 2)).intValue()) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Drops every id except this book's and deletes rows fromRow to toRow - 1.
     */
    private void resetIndex(int fromRow, int toRow) {
        sortedIds = new int[1];
        idToRow = new int[]{2};
        rangesById = new int[1][];
        removeRowEntry(fromRow, toRow - fromRow);
    }

    /**
     * Returns the column of the triple for sheet itemIndex in the header, creating one with a row
     * count of 0 when the sheet has none but is a valid index into the name list; -1 otherwise. A
     * new triple starts at 6 plus a multiple of 3: a header of 9 cells puts it at 9, one of 10 or
     * 11 cells at 12.
     */
    private int findRangeOffset(int itemIndex, int tableRow) {
        int size = rowSize(table, tableRow);
        for (int col = 6; col < size; col += 3) {
            if (((Integer) table.getValue(tableRow, col)).intValue() == itemIndex) {
                return col;
            }
        }
        Object[] names = (Object[]) table.getValue(tableRow, 3);
        if (itemIndex >= 0 && names != null && itemIndex < names.length) {
            // Append a new triple aligned to the column layout
            int next = size + 1;
            if (size <= 6) {
                size = 6;
            } else {
                int rest = (size - 6) % 3;
                if (rest != 0) {
                    if (rest == 1) {
                        size += 2;
                    } else {
                        size = next;
                    }
                }
            }
            table.setValue(tableRow, size, itemIndex);
            table.setValue(tableRow, size + 1, 0);
            return size;
        }
        return -1;
    }

    private int[] getRangeIndexes(int id) {
        buildRangeIndexes(id);
        return rangesById[id];
    }

    /** Marks the sheet index table of the reference as outdated. */
    private void refreshRefOwner(int refId) {
        // This book has no table to mark. The empty array is what buildRangeIndexes tests for; a
        // null entry is marked too, so it gets built on next use.
        if (refId == 0) {
            return;
        }
        int[] current = rangesById[refId];
        if (current != null && current.length == 0) {
            return;
        }
        rangesById[refId] = new int[0];
    }

    /**
     * For an external header, removes the triples whose sheet no row 1 entry of the id covers,
     * with their cached rows, and stores the new block count. Covered means the entry's first end
     * is 0 or more and first <= sheet <= last.
     */
    private void pruneSheets(int tableRow, int id) {
        if (tableRow >= 4 && id != 0) {
            int total = (Integer) table.getValue(tableRow, 4);
            Object flag = table.getValue(tableRow, 5);
            int dataRow = tableRow + 1;
            if (flag != null && (Boolean) flag) {
                dataRow++;
            }
            int size = rowSize(table, tableRow);
            int rangeCount = rowSize(table, 1);
            for (int col = 6; col < size; col += 3) {
                int sheetIndex = (Integer) table.getValue(tableRow, col);
                boolean used = false;
                int k = rangeCount;
                while (--k >= 0) {
                    int[] range = getRefRange(k);
                    if (range != null && range[0] == id && range[1] >= 0 && range[1] <= sheetIndex && sheetIndex <= range[2]) {
                        used = true;
                        break;
                    }
                }
                int count = (Integer) table.getValue(tableRow, col + 1);
                if (!used) {
                    table.removeCells(tableRow, col, 1, 3);
                    // col steps back and size shrinks so the triple that moved into this column is
                    // checked next.
                    col -= 3;
                    size -= 3;
                    if (count > 0) {
                        removeRowEntry(dataRow, count);
                        total -= count;
                    }
                    refreshRefOwner(id);
                } else {
                    dataRow += count;
                }
            }
            table.setValue(tableRow, 4, total);
        }
    }

    /**
     * Rebuilds the id's sheet index table when an empty array marks it, from the header's triples;
     * it stays null when the header has none. Each triple adds its row count to a running offset.
     * For triples {2, 3 rows} at column 6 and {0, 1 row} at column 9 the result is 3, 9, -1, -1,
     * 0, 6: sheet 0's rows start after sheet 2's three.
     */
    private void buildRangeIndexes(int id) {
        if (id == 0) {
            return;
        }
        int[] current = rangesById[id];
        if (current != null && current.length <= 0) {
            rangesById[id] = null;
            int tableRow = getRowOfRef(id);
            int size = rowSize(table, tableRow);
            int maxSheet = -1;
            int rowOffset = 0;
            for (int col = 6; col < size; col += 3) {
                int sheetIndex = (Integer) table.getValue(tableRow, col);
                tmpSetA.add(sheetIndex);
                if (sheetIndex > maxSheet) {
                    maxSheet = sheetIndex;
                }
                int count = (Integer) table.getValue(tableRow, col + 1);
                tmpSetB.add(rowOffset);
                tmpSetB.add(col);
                rowOffset += count;
            }
            int sheetCount = tmpSetA.size();
            if (sheetCount > 0) {
                maxSheet++;
                // Per sheet: row offset of its data and column of its triple
                int[] indexes = new int[maxSheet << 1];
                Arrays.fill(indexes, -1);
                for (int k = 0; k < sheetCount; k++) {
                    int slot = tmpSetA.get(k) << 1;
                    indexes[slot] = tmpSetB.get(k * 2);
                    indexes[slot + 1] = tmpSetB.get(k * 2 + 1);
                }
                tmpSetA.clear();
                tmpSetB.clear();
                rangesById[id] = indexes;
            }
        }
    }

    /**
     * Collects the row 1 entries of an external id and, on every sheet of this book, finds shared
     * formulas whose tokens use one of them. Each cell in such a formula's area whose formula type
     * is 1 gets its tokens copied again through FormulaUtil.copyFormulaTokens, with its offset
     * from the base cell. Nothing happens for this book or a negative id.
     */
    private void recalcDependents(int id) {
        if (id <= 0) {
            return;
        }
        int n = rowSize(table, 1);
        IntArrayList refs = new IntArrayList();
        while (--n >= 0) {
            int[] range = (int[]) table.getValue(1, n);
            if (range != null && range[0] == id) {
                refs.add(n);
            }
        }
        Vector<SheetView> sheets = workBook.getSheetVector();
        int size = sheets.size();
        while (--size >= 0) {
            SheetView sheet = sheets.get(size);
            SharedFormula[] shared = sheet.getSharedFormulas();
            if (shared != null && shared.length != 0) {
                int length = shared.length;
                while (--length >= 0) {
                    SharedFormula sharedFormula = shared[length];
                    if (sharedFormula == null) {
                        continue;
                    }
                    ValueWrapper formula = sharedFormula.getFormula();
                    if (formula != null && formulaUsesIds(sheet, formula, refs)) {
                        int baseCol = sharedFormula.getBaseColumn();
                        int baseRow = sharedFormula.getBaseRow();
                        int startRow = sharedFormula.getStartRow();
                        int startCol = sharedFormula.getStartColumn();
                        SheetView owner = sharedFormula.getSheet();
                        for (int row = sharedFormula.getEndRow(); row >= startRow; row--) {
                            for (int col = sharedFormula.getEndColumn(); col >= startCol; col--) {
                                Object value = sheet.getCellValue(row, col);
                                if (value instanceof Formula && ((Formula) value).getFormulaType() == 1) {
                                    FormulaUtil.copyFormulaTokens(formula, col - baseCol, row - baseRow, owner, row, col, true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the workbook of the document registered under the header's path plus name, or null
     * when the name is null or no such document is registered.
     */
    private Workbook getOpenBook(int tableRow) {
        String path = (String) table.getValue(tableRow, 0);
        String name = (String) table.getValue(tableRow, 1);
        if (name == null) {
            return null;
        }
        DoorsDocument document = DocumentRegistry.findBinder(path + name);
        if (document == null) {
            return null;
        }
        return document.getWorkBook();
    }

    /**
     * Sets up row 2 for this book with id 0, block count 1 and the flag off, loads sheetNames from
     * the workbook, and leaves cursor at 2.
     */
    private void initSelfRef() {
        table.setValue(2, 2, ConstantPool.integerZero);
        sheetNames = workBook.getAllSheetName();
        table.setValue(2, 4, ConstantPool.integerOne);
        table.setValue(2, 5, Boolean.FALSE);
        cursor = 2;
        idToRow[0] = 2;
    }

    /**
     * Returns the ids of books that cell formulas refer to. Every cell of every sheet is visited;
     * type 1 formulas are read through their shared formula and skipped when it is absent.
     * FormulaUtil.markUsedNames sets a flag per used row 1 entry, and each flagged entry adds its
     * id, so an id can appear more than once.
     */
    private int[] collectUsedIds() {
        Vector vector = new Vector<>();
        Vector<SheetView> sheets = workBook.getSheetVector();
        boolean[][] flags = {new boolean[getRefCount()], new boolean[0]};
        for (int i = sheets.size() - 1; i >= 0; i--) {
            SheetView sheet = sheets.get(i);
            int sheetId = sheet.getSheetIndex();
            CellIterator<CellAttribute> cells = sheet.getForwardCells();
            while (cells.hasNext()) {
                Object cellValue = cells.next().getCellValue();
                if (cellValue instanceof ValueWrapper) {
                    ValueWrapper formula = (Formula) cellValue;
                    if (formula.getFormulaType() == 1) {
                        SharedFormula sharedFormula = sheet.getSharedFormula(formula.getIndex());
                        if (sharedFormula == null) {
                            continue;
                        }
                        formula = sharedFormula.getFormula();
                    }
                    FormulaUtil.markUsedNames(((Formula) formula).getTokenArray(), workBook, sheetId, flags, vector);
                }
            }
        }
        boolean[] used = flags[0];
        int length = used.length;
        int[] ids = new int[length];
        int count = 0;
        for (int i = 0; i < length; i++) {
            if (used[i]) {
                int[] range = (int[]) table.getValue(1, i);
                if (range != null) {
                    ids[count] = range[0];
                    count++;
                }
            }
        }
        if (count < length) {
            int[] result = new int[count];
            System.arraycopy(ids, 0, result, 0, count);
            return result;
        }
        return ids;
    }

    /**
     * Returns the lowest id above 0 missing from sortedIds and inserts it there in order; its
     * header row starts as -1. Filling a gap keeps the array lengths and clears the id's old index
     * table, while a new highest id grows idToRow and rangesById by one. For sortedIds 0, 1, 3 the
     * result is 2, leaving 0, 1, 2, 3.
     */
    private int allocateId() {
        int length = sortedIds.length;
        int id;
        for (id = 1; id < length && sortedIds[id] == id; id++) {}
        int[] oldIds = sortedIds;
        sortedIds = new int[length + 1];
        System.arraycopy(oldIds, 0, sortedIds, 0, id);
        sortedIds[id] = id;
        if (id < length) {
            System.arraycopy(oldIds, id, sortedIds, id + 1, length - id);
            rangesById[id] = null;
        } else {
            int[] oldRows = idToRow;
            int rowCount = oldRows.length;
            idToRow = new int[rowCount + 1];
            System.arraycopy(oldRows, 0, idToRow, 0, rowCount);
            int[][] oldRanges = rangesById;
            rangesById = new int[rowCount + 1][];
            System.arraycopy(oldRanges, 0, rangesById, 0, rowCount);
        }
        idToRow[id] = -1;
        return id;
    }

    /**
     * Deletes count rows and moves each header row in idToRow that lies after rowIndex up by
     * count. Index 0 is skipped, so this book stays at row 2.
     */
    private void removeRowEntry(int rowIndex, int count) {
        table.deleteRows(rowIndex, count);
        int len = idToRow.length;
        for (int i = 1; i < len; i++) {
            if (idToRow[i] > rowIndex) {
                idToRow[i] = idToRow[i] - count;
            }
        }
    }

    /**
     * Returns the sheet row number in the last cached row of sheetIndex in the entry's book, its
     * highest since rows ascend; -1 when the sheet is outside the entry's span or has no cached
     * rows. offset adds the rows of each triple up to and including this sheet's: with the flag
     * off and triples {0, 2 rows} and {1, 3 rows}, sheet 1 reads row tableRow + 5.
     */
    public int getRefSheetIndex(int refIndex, int sheetIndex) {
        int[] range = getRefRange(refIndex);
        if (range == null) {
            return -1;
        }
        int id = range[0];
        int firstSheet = range[1];
        int offset = 2;
        int lastSheet = range[2];
        if (id < 0 || sheetIndex < firstSheet || sheetIndex > lastSheet) {
            return -1;
        }
        int tableRow = getRowOfRef(id);
        String[] names = (String[]) table.getValue(tableRow, 3);
        if (tableRow >= 2 && names != null && firstSheet < names.length && lastSheet < names.length) {
            int size = rowSize(table, tableRow);
            Object flag = table.getValue(tableRow, 5);
            if (flag == null || !(Boolean) flag) {
                offset = 1;
            }
            int col = 6;
            while (col < size) {
                int sheet = (Integer) table.getValue(tableRow, col);
                int count = (Integer) table.getValue(tableRow, col + 1);
                offset += count;
                if (sheetIndex != sheet) {
                    col += 3;
                    continue;
                }
                if (count == 0) {
                    return -1;
                }
                Object value = table.getValue(tableRow + offset - 1, 0);
                if (value == null) {
                    return -1;
                }
                return (Integer) value;
            }
        }
        return -1;
    }

    /**
     * Copies a row 1 entry of another table into this one and returns its new index, or -1 when
     * the entry is empty, names this book, or its header is absent. If this table does not know
     * the book, the whole block is deep-cloned after the last used row, given a fresh id and a
     * copy of the other table's sheet index table, and the entry goes into the highest empty row 1
     * slot or is appended. A known book goes through addOrFindRef with the entry's names.
     */
    public int addRefFrom(ExternalRefTable other, int offset) {
        if (other == null) {
            return -1;
        }
        String[] names = other.getRefNames(offset);
        if (names == null) {
            return -1;
        }
        if (names[0].length() == 0 && names[1].length() == 0) {
            return -1;
        }
        if (names[0].equals(workBook.getNamePath()) && names[1].equals(workBook.getOnlyName())) {
            return -1;
        }
        int[] range = other.getRefRange(offset);
        if (range == null) {
            return -1;
        }
        int otherRow = other.getRowOfRef(range[0]);
        if (otherRow == -1) {
            return -1;
        }
        DoorsRecord source = other.getTable();
        if (findRefIndex(names[0], names[1]) == -1) {
            // Copy the header and the cached rows of the other table
            cursor = Math.max(usedRowCount(table), 4);
            int count = (Integer) source.getValue(otherRow, 4);
            int sourceRow = otherRow + count;
            // Rows are copied from the block's bottom up, source and target moving together.
            for (int row = cursor + count - 1; row >= cursor; row--) {
                sourceRow--;
                int col = rowSize(source, sourceRow);
                while (--col >= 0) {
                    table.setValue(row, col, CellTextUtil.deepClone(source.getValue(sourceRow, col)));
                }
            }
            int id = allocateId();
            table.setValue(cursor, 2, Integer.valueOf(id));
            idToRow[id] = cursor;
            int[] indexes = other.getRangeIndexes(range[0]);
            if (indexes != null) {
                rangesById[id] = indexes.clone();
            }
            int slot = rowSize(table, 1);
            int free = slot;
            // Searches down from the last slot for an empty one; free ends at -1 when every slot
            // is taken.
            do {
                if (--free < 0) {
                    free = -1;
                    break;
                }
            } while ((int[]) table.getValue(1, free) != null);
            if (free != -1) {
                slot = free;
            }
            table.setValue(1, slot, new int[]{id, range[1], range[2]});
            return slot;
        }
        return addOrFindRef(names[0], names[1], names[2], names[3]);
    }

    /**
     * Returns the row 1 index of an entry for the book named by name and path and the sheets path2
     * to path1, creating the header and entry as needed; -1 when either sheet name is null. Empty
     * name and path mean this book. An unknown book gets a header from addBookRef when its
     * document is open, else from addNewRef, and for an unopened book both sheet names are added
     * to its list if absent. An equal entry is reused, otherwise the lowest empty slot or a new
     * one at the end takes it.
     */
    @Override
    public int addOrFindRef(String name, String path, String path2, String path1) {
        if (path2 != null && path1 != null) {
            Workbook book;
            if ("".equals(name) && "".equals(path)) {
                book = workBook;
            } else {
                DoorsDocument document = DocumentRegistry.findBinder(name + path);
                if (document != null) {
                    book = document.getWorkBook();
                } else {
                    book = null;
                }
            }
            int id;
            if (book == workBook) {
                if (table.getValue(2, 2) == null) {
                    initSelfRef();
                }
                id = 0;
            } else {
                id = findRefIndex(name, path);
                if (id == -1) {
                    if (book == null) {
                        id = addNewRef(name, path, path2, path1);
                    } else {
                        id = addBookRef(book);
                    }
                }
            }
            String[] names;
            if (book == workBook) {
                if (sheetNames == null) {
                    sheetNames = workBook.getAllSheetName();
                }
                names = sheetNames;
            } else {
                // cursor holds the header row set just above by findRefIndex, addNewRef or
                // addBookRef.
                names = (String[]) table.getValue(cursor, 3);
                if (book == null && names != null) {
                    // Keep both sheet names of an unopened book
                    int length = names.length;
                    boolean found = false;
                    int k = length;
                    while (--k >= 0) {
                        if (names[k] != null && names[k].equalsIgnoreCase(path2)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        String[] grown = new String[length + 1];
                        System.arraycopy(names, 0, grown, 0, length);
                        grown[length] = path2;
                        names = grown;
                    }
                    int length1 = names.length;
                    found = false;
                    k = length1;
                    while (--k >= 0) {
                        if (names[k] != null && names[k].equalsIgnoreCase(path1)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        String[] grown = new String[length1 + 1];
                        System.arraycopy(names, 0, grown, 0, length1);
                        grown[length1] = path1;
                        names = grown;
                    }
                }
                table.setValue(cursor, 3, (Object) names);
            }
            int firstSheet;
            int lastSheet;
            if (names != null) {
                String lastName = CellFormatUtil.normalizeName(path1);
                String firstName = CellFormatUtil.normalizeName(path2);
                int length = names.length;
                firstSheet = -1;
                lastSheet = -1;
                // Scanning from the end, each sheet name takes the last position it matches after
                // normalization; a name not found stays -1.
                while (--length >= 0) {
                    String sheetName = CellFormatUtil.normalizeName(names[length]);
                    if (lastSheet == -1 && lastName.equalsIgnoreCase(sheetName)) {
                        lastSheet = length;
                    }
                    if (firstSheet == -1 && firstName.equalsIgnoreCase(sheetName)) {
                        firstSheet = length;
                    }
                }
                // Sheets given in reverse order are swapped so the entry runs from the lower
                // index.
                if (firstSheet > lastSheet) {
                    int temp = lastSheet;
                    lastSheet = firstSheet;
                    firstSheet = temp;
                }
            } else {
                firstSheet = -1;
                lastSheet = -1;
            }
            int slot = rowSize(table, 1);
            // Caches go before the entry is written, since getRefRange, getRefNames and
            // getRefObjects would otherwise serve the old slot contents.
            clearCaches();
            int k = slot;
            int free = -1;
            // Walking down, free ends at the lowest empty slot; a matching entry returns at once.
            while (--k >= 0) {
                int[] range = (int[]) table.getValue(1, k);
                if (range == null) {
                    free = k;
                    continue;
                }
                if (id == range[0] && firstSheet == range[1] && lastSheet == range[2]) {
                    return k;
                }
            }
            if (free != -1) {
                slot = free;
            }
            table.setValue(1, slot, new int[]{id, firstSheet, lastSheet});
            return slot;
        }
        return -1;
    }

    @Override
    public DoorsRecord getTable() {
        return table;
    }

    /**
     * Returns an iterator over the cached cells of the entry's sheets inside the window, or null
     * when the entry or its header is unusable. A firstSheet of 0 or more replaces the span on a
     * clone, so the stored entry stays untouched.
     */
    public RefIterator createIterator(int refIndex, int firstSheet, int lastSheet, int startRow, int startCol,
                                      int endRow, int endCol) {
        int[] range = getRefRange(refIndex);
        if (range == null) {
            return null;
        }
        int id = range[0];
        int first = range[1];
        int last = range[2];
        if (last < 0 || id < 0 || first < 0) {
            return null;
        }
        int tableRow = getRowOfRef(id);
        String[] names = (String[]) table.getValue(tableRow, 3);
        if (tableRow >= 2 && names != null && first < names.length && last < names.length) {
            if (firstSheet >= 0) {
                range = range.clone();
                range[1] = firstSheet;
                range[2] = lastSheet;
            }
            return new RefIterator(range, startRow, startCol, endRow, endCol);
        }
        return null;
    }

    /**
     * Returns the cached value of one cell of an entry, or emptyValue when the entry, its header,
     * the sheet's rows, the row or the column is not found. A negative sheetIndex means the
     * entry's first sheet. The index table gives the sheet's first data row and triple;
     * findRowIndex then searches its rows and findRangeSlot its columns, so rows must be in the
     * pairs layout. It reads row 1 directly, bypassing intCache.
     */
    public Object getCachedValue(int refIndex, int sheetIndex, int row, int col) {
        int[] range = (int[]) table.getValue(1, refIndex);
        if (range == null) {
            return emptyValue;
        }
        int id = range[0];
        int firstSheet = range[1];
        int lastSheet = range[2];
        if (id >= 0 && firstSheet >= 0 && lastSheet >= 0) {
            int tableRow = getRowOfRef(id);
            if (tableRow == -1) {
                return emptyValue;
            }
            int sheet = sheetIndex < 0 ? firstSheet : sheetIndex;
            int[] indexes = getRangeIndexes(id);
            int length = indexes != null ? indexes.length : 0;
            int slot = sheet << 1;
            if (slot < length && indexes[slot] != -1) {
                int dataRow = tableRow + 1 + indexes[slot];
                if (table.getValue(tableRow, 5) == Boolean.TRUE) {
                    dataRow++;
                }
                int countCol = indexes[slot + 1];
                // The sheet's rows run from dataRow for as many rows as its triple counts.
                int found = findRowIndex(dataRow, ((Integer) table.getValue(tableRow, countCol + 1)).intValue() + dataRow, row);
                if (found < 0) {
                    return emptyValue;
                }
                int colSlot = findRangeSlot(found, 1, rowSize(table, found), col);
                if (colSlot < 0) {
                    return emptyValue;
                }
                return table.getValue(found, colSlot + 1);
            }
            return emptyValue;
        }
        return emptyValue;
    }

    /**
     * Records an area for every sheet of an external entry, appending without merging and loading
     * no cells; the header is found by walking blocks with findRowOfId.
     */
    @Override
    public void updateCellRange(int rangeIdx, int startRow, int startCol, int endRow, int endCol) {
        int[] range = getRefRange(rangeIdx);
        if (range == null) {
            return;
        }
        int id = range[0];
        if (id > 0 && range[1] >= 0 && range[2] >= 0) {
            int tableRow = findRowOfId(id);
            for (int sheet = range[1]; sheet <= range[2]; sheet++) {
                addRangeNoShift(sheet, startRow, startCol, endRow, endCol, tableRow);
            }
        }
    }

    /**
     * Brings an entry's book in line with its current sheet names, matched by exact name. For an
     * external book each triple takes its sheet's new index, or is removed with its cached rows
     * when the name is gone. Then every row 1 entry of the id is narrowed to the first and last
     * surviving sheets of its span; for old names A, B, C and new A, C, an entry from B to C
     * becomes 1 to 1. It relies on findRefIndex leaving cursor on the book's header.
     */
    public void syncSheetNames(Workbook book) {
        int id = findRefIndex(book.getNamePath(), book.getOnlyName());
        if (id == -1) {
            return;
        }
        String[] allSheetName = book.getAllSheetName();
        String[] oldNames;
        if (workBook != book) {
            oldNames = (String[]) table.getValue(cursor, 3);
            table.setValue(cursor, 3, (Object) allSheetName);
        } else {
            oldNames = sheetNames;
            sheetNames = allSheetName;
        }
        if (id > 0) {
            int size = rowSize(table, cursor);
            int dataRow = cursor;
            Object flag = table.getValue(dataRow, 5);
            if (flag instanceof Boolean && (Boolean) flag) {
                dataRow++;
            }
            int col = 6;
            while (col < size) {
                int sheet = (Integer) table.getValue(cursor, col);
                int count = (Integer) table.getValue(cursor, col + 1);
                String name = oldNames[sheet];
                int k = allSheetName.length;
                int newIndex = -1;
                // k runs down without stopping, so newIndex ends at the first position holding the
                // name.
                while (--k >= 0) {
                    if (name.equals(allSheetName[k])) {
                        newIndex = k;
                    }
                }
                if (newIndex != sheet) {
                    if (newIndex == -1) {
                        // dataRow starts at the header row, so with the flag off dataRow + 1 is
                        // this sheet's first cached row.
                        removeRowEntry(dataRow + 1, count);
                        int total = ((Integer) table.getValue(cursor, 4)).intValue() - count;
                        table.setValue(cursor, 4, total);
                        table.removeCells(cursor, col, 1, 3);
                        size -= 3;
                        refreshRefOwner(id);
                        continue;
                    }
                    table.setValue(cursor, col, newIndex);
                    refreshRefOwner(id);
                }
                col += 3;
                dataRow += count;
            }
        }
        int length = oldNames.length;
        int[] sheetMap = new int[length];
        int newLength = allSheetName.length;
        for (int i = 0; i < length; i++) {
            String name = oldNames[i];
            sheetMap[i] = -1;
            for (int j = 0; j < newLength; j++) {
                if (name.equals(allSheetName[j])) {
                    sheetMap[i] = j;
                    break;
                }
            }
        }
        int n = rowSize(table, 1);
        while (--n >= 0) {
            int[] range = (int[]) table.getValue(1, n);
            if (range == null || range[0] != id) {
                continue;
            }
            int first = range[1];
            int last = range[2];
            if (first >= 0 && last >= 0) {
                // When no sheet of the span survives, both ends come out -1.
                for (int sheet = first; sheet <= last; sheet++) {
                    range[1] = sheetMap[sheet];
                    if (range[1] != -1) {
                        break;
                    }
                }
                for (; last >= first; last--) {
                    range[2] = sheetMap[last];
                    if (range[2] != -1) {
                        break;
                    }
                }
                table.setValue(1, n, range);
            }
        }
        clearCaches();
    }

    /**
     * Renames one sheet in a known book's name list, matching normalized names ignoring case;
     * cached rows and triples stay as they are. For this book sheetNames changes, or is loaded
     * from the workbook when not yet set. For another book the list in the header at cursor
     * changes, searching only its first getSheetCount positions.
     */
    public void renameSheet(Workbook book, String oldName, String newName) {
        if (findRefIndex(book.getNamePath(), book.getOnlyName()) == -1) {
            return;
        }
        clearCaches();
        if (workBook == book) {
            if (sheetNames == null) {
                sheetNames = workBook.getAllSheetName();
                return;
            }
            String name = CellFormatUtil.normalizeName(oldName);
            int length = sheetNames.length;
            while (--length >= 0) {
                if (name.equalsIgnoreCase(CellFormatUtil.normalizeName(sheetNames[length]))) {
                    sheetNames[length] = newName;
                    break;
                }
            }
            return;
        }
        int sheetCount = book.getSheetCount();
        String[] names = (String[]) table.getValue(cursor, 3);
        while (--sheetCount >= 0) {
            if (CellFormatUtil.normalizeName(oldName).equalsIgnoreCase(CellFormatUtil.normalizeName(names[sheetCount]))) {
                names[sheetCount] = newName;
                table.setValue(cursor, 3, (Object) names);
                break;
            }
        }
    }

    /**
     * Applies renames pairwise to an external book through renameSheetRef, last pair first;
     * nothing happens for this book, an unknown book, or arrays that are null, empty or of
     * different length.
     */
    @Override
    public void renameSheets(Workbook book, String[] oldNames, String[] newNames) {
        if (book != null && oldNames != null && oldNames.length != 0 && newNames != null && newNames.length != 0
                && oldNames.length == newNames.length) {
            int id = findRefIndex(book.getNamePath(), book.getOnlyName());
            if (id == 0) {
                return;
            }
            int tableRow = findExistingRef(book.getNamePath(), book.getOnlyName());
            if (tableRow < 4) {
                return;
            }
            int length = oldNames.length;
            while (--length >= 0) {
                renameSheetRef(book, oldNames[length], newNames[length], id, tableRow);
            }
            clearCaches();
        }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Keeps the row 1 entries flagged true and clears the others. A null array, or one with no
     * true flag, empties the table from row 1 on and resets the id index. If no kept entry names
     * an external book, only rows from 4 on go. Otherwise each external block whose id no kept
     * entry uses is removed, and the document held from refreshCells is disposed.
     */
    public void removeUnusedRefs(boolean[] unusedRefs) {
        int maxRow = usedRowCount(table);
        if (unusedRefs == null) {
            if (maxRow > 1) {
                resetIndex(1, maxRow);
            }
            return;
        }
        int length = unusedRefs.length;
        boolean any = false;
        while (--length >= 0) {
            if (unusedRefs[length]) {
                any = true;
                continue;
            }
            table.setValue(1, length, (Object) null);
        }
        if (!any) {
            if (maxRow > 1) {
                resetIndex(1, maxRow);
            }
            return;
        }
        int n = table.getColumnCount(1);
        IntArrayList ids = new IntArrayList();
        while (--n >= 0) {
            int[] range = (int[]) table.getValue(1, n);
            if (range != null && range[0] > 0 && !ids.contains(range[0])) {
                ids.add(range[0]);
            }
        }
        if (ids.size() == 0) {
            if (maxRow > 4) {
                resetIndex(4, maxRow);
            }
            return;
        }
        int row = 4;
        // After a removal the next block has moved up to row, so row stays and maxRow shrinks by
        // the removed count.
        while (row < maxRow) {
            int id = (Integer) table.getValue(row, 2);
            int count = (Integer) table.getValue(row, 4);
            if (ids.indexOf(id) >= 0) {
                row += count;
                continue;
            }
            removeRef(id, row);
            maxRow -= count;
        }
        DoorsDocument document = doorsBook;
        if (document != null) {
            document.dispose();
        }
    }

    /**
     * True when the book is known and, for a non-null sheet, some row 1 entry of its id spans the
     * sheet's index; with a null sheet only the book is checked.
     */
    public boolean containsSheet(Workbook book, SheetView sheet) {
        int id;
        if (book == workBook) {
            id = 0;
        } else {
            id = findRefIndex(book.getNamePath(), book.getOnlyName());
        }
        if (id == -1) {
            return false;
        }
        if (sheet == null) {
            return true;
        }
        int sheetIndex = book.getSheetIndex(sheet);
        int n = rowSize(table, 1);
        while (--n >= 0) {
            int[] range = (int[]) table.getValue(1, n);
            if (range != null && id == range[0] && range[1] <= sheetIndex && sheetIndex <= range[2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the {id, first sheet, last sheet} entry at index in row 1, cached in intCache. A
     * cell holding anything other than an int[] is cleared and reported as null.
     */
    @Override
    public int[] getRefRange(int index) {
        int[] cached = (int[]) intCache.get(index);
        if (cached != null) {
            return cached;
        }
        Object value = table.getValue(1, index);
        if (value == null) {
            return null;
        }
        if (!(value instanceof int[])) {
            table.setValue(1, index, (Object) null);
            return null;
        }
        intCache.put(index, value);
        return (int[]) value;
    }

    /**
     * After a known book's sheets moved, maps old positions to new ones by exact name, stores the
     * current names, renumbers the header's triples and moves the row 1 entries through remapIds
     * with adjust as alwaysReplace. Returns the list of entries remapIds marked, or null when the
     * book is unknown or nothing was marked.
     */
    public int[] remapSheetIndexes(Workbook book, boolean adjust) {
        int id = findRefIndex(book.getNamePath(), book.getOnlyName());
        if (id == -1) {
            return null;
        }
        String[] allSheetName = book.getAllSheetName();
        String[] oldNames;
        if (workBook == book) {
            oldNames = sheetNames;
            sheetNames = allSheetName;
        } else {
            oldNames = (String[]) table.getValue(cursor, 3);
            table.setValue(cursor, 3, (Object) allSheetName);
        }
        int length = allSheetName.length;
        int[] sheetMap = new int[length];
        int i = length;
        while (--i >= 0) {
            String name = oldNames[i];
            // The name at the same position is tried first, sparing the search.
            if (name.equals(allSheetName[i])) {
                sheetMap[i] = i;
                continue;
            }
            int j = length;
            while (--j >= 0) {
                if (name.equals(allSheetName[j])) {
                    sheetMap[i] = j;
                    break;
                }
            }
        }
        remapRowSheets(cursor, sheetMap);
        refreshRefOwner(id);
        int[] changed = remapIds(id, sheetMap, adjust);
        clearCaches();
        return changed;
    }

    /**
     * Rebuilds sortedIds, idToRow and rangesById from the headers stored from row 4 on, stepping
     * by block counts, and reloads sheetNames from the workbook. idToRow is sized by the largest
     * id plus one, so ids not stored map to -1. Index tables are built as in buildRangeIndexes;
     * this book keeps row 2 and no table.
     */
    public void rebuildIndex() {
        sheetNames = workBook.getAllSheetName();
        int maxRow = usedRowCount(table);
        IntArrayList ids = new IntArrayList();
        ids.add(0);
        IntArrayList rows = new IntArrayList();
        rows.add(2);
        ArrayList<int[]> list = new ArrayList<>();
        list.add(null);
        int maxId = 0;
        for (int row = 4; row < maxRow; row += ((Integer) table.getValue(row, 4)).intValue()) {
            int id = (Integer) table.getValue(row, 2);
            ids.add(id);
            if (id > maxId) {
                maxId = id;
            }
            rows.add(row);
            int size = rowSize(table, row);
            int maxSheet = -1;
            int rowOffset = 0;
            for (int col = 6; col < size; col += 3) {
                int sheetIndex = (Integer) table.getValue(row, col);
                tmpSetA.add(sheetIndex);
                if (sheetIndex > maxSheet) {
                    maxSheet = sheetIndex;
                }
                int count = (Integer) table.getValue(row, col + 1);
                tmpSetB.add(rowOffset);
                tmpSetB.add(col);
                rowOffset += count;
            }
            int sheetCount = tmpSetA.size();
            int[] indexes;
            if (sheetCount > 0) {
                maxSheet++;
                indexes = new int[maxSheet << 1];
                Arrays.fill(indexes, -1);
                for (int k = 0; k < sheetCount; k++) {
                    int slot = tmpSetA.get(k) << 1;
                    indexes[slot] = tmpSetB.get(k * 2);
                    indexes[slot + 1] = tmpSetB.get(k * 2 + 1);
                }
                tmpSetA.clear();
                tmpSetB.clear();
            } else {
                indexes = null;
            }
            list.add(indexes);
        }
        sortedIds = ids.toArray();
        maxId++;
        idToRow = new int[maxId];
        Arrays.fill(idToRow, -1);
        rangesById = new int[maxId][];
        int idCount = ids.size();
        for (int k = 0; k < idCount; k++) {
            int id = ids.get(k);
            idToRow[id] = rows.get(k);
            rangesById[id] = list.get(k);
        }
        Arrays.sort(sortedIds);
        workBook.isBackground();
    }

    /**
     * Loads an external entry's cells in the window from its book and records the window for each
     * sheet of the span. The book is opened with DocumentSaver.openDocument unless the document
     * held from the last call has the same full path. A temporary document stays in doorsBook for
     * later calls; another is released after use. Nothing happens while suspended, for this book,
     * or when the book cannot be opened.
     */
    public void refreshCells(int rangeIdx, int startRow, int startCol, int endRow, int endCol) {
        if (suspended) {
            return;
        }
        int[] range = getRefRange(rangeIdx);
        if (range == null) {
            return;
        }
        int id = range[0];
        if (id > 0 && range[1] >= 0 && range[2] >= 0) {
            int tableRow = getRowOfRef(id);
            if (tableRow == -1) {
                return;
            }
            String path = (String) table.getValue(tableRow, 0);
            if (path == null) {
                return;
            }
            String name = (String) table.getValue(tableRow, 1);
            if (name == null) {
                return;
            }
            DoorsDocument document = doorsBook;
            if (document == null || !document.getFullPath().equals(path + name)) {
                DoorsDocument opened = DocumentSaver.openDocument(path + name);
                doorsBook = opened;
                // Opening a temporary document is followed by DocumentRegistry.refreshDocuments.
                if (opened != null && opened.isTemporary()) {
                    DocumentRegistry.refreshDocuments();
                }
            }
            if (doorsBook == null) {
                return;
            }
            Workbook book = doorsBook.getWorkBook();
            if (book != null && book != workBook) {
                for (int sheet = range[1]; sheet <= range[2]; sheet++) {
                    addRowRanges(book, id, sheet, startRow, startCol, endRow, endCol, tableRow);
                    addRangeToRow(sheet, startRow, startCol, endRow, endCol, tableRow);
                }
                if (!doorsBook.isTemporary()) {
                    doorsBook = null;
                }
            }
        }
    }

    /**
     * When a known book gained sheets, maps old positions to new ones by exact name and renumbers
     * the triples and row 1 entries of its id. Nothing is renumbered when the count stayed, shrank
     * or was 0 before, but the stored names are replaced in every case once the book is found.
     */
    public void refreshSheets(Workbook book) {
        int id = findRefIndex(book.getNamePath(), book.getOnlyName());
        if (id == -1) {
            return;
        }
        String[] allSheetName = book.getAllSheetName();
        int newCount = allSheetName.length;
        String[] oldNames;
        if (workBook != book) {
            oldNames = (String[]) table.getValue(cursor, 3);
            table.setValue(cursor, 3, (Object) allSheetName);
        } else {
            oldNames = sheetNames;
            sheetNames = allSheetName;
        }
        int oldCount = oldNames.length;
        if (newCount > oldCount && oldCount != 0) {
            int[] sheetMap = new int[oldCount];
            nextName:
            for (int i = 0; i < oldCount; i++) {
                String name = oldNames[i];
                if (!name.equals(allSheetName[i])) {
                    int j = newCount;
                    do {
                        if (--j < 0) {
                            continue nextName;
                        }
                    } while (!name.equals(allSheetName[j]));
                    sheetMap[i] = j;
                } else {
                    sheetMap[i] = i;
                }
            }
            if (id > 0) {
                remapRowSheets(cursor, sheetMap);
                refreshRefOwner(id);
            }
            remapRanges(id, sheetMap);
            clearCaches();
        }
    }

    /**
     * Reloads the cached cells of an open external book. With force, syncRowSheets runs first and
     * the reload continues only if the names were unchanged. Triples no row 1 entry covers are
     * pruned and dependent formulas copied again; then each triple whose sheet exists has its
     * areas compacted and reloaded through addRowRanges, marking the book for refresh, while the
     * triple of a vanished sheet is removed with its rows.
     */
    public void refreshIfChanged(Workbook book, boolean force) {
        if (book == workBook) {
            return;
        }
        int id = findRefIndex(book.getNamePath(), book.getOnlyName());
        if (id == -1) {
            return;
        }
        if (force && !syncRowSheets(book, cursor)) {
            return;
        }
        clearCaches();
        int size = rowSize(table, cursor);
        pruneSheets(cursor, id);
        recalcDependents(id);
        int dataRow = cursor + 1;
        Object flag = table.getValue(cursor, 5);
        if (flag != null && ((Boolean) flag).booleanValue()) {
            dataRow++;
        }
        for (int col = 6; col < size; col += 3) {
            int sheet = (Integer) table.getValue(cursor, col);
            int count = (Integer) table.getValue(cursor, col + 1);
            if (book.getSheetFromIndex(sheet) != null && sheet >= 0) {
                CellRange[] ranges = (CellRange[]) table.getValue(cursor, col + 2);
                if (ranges != null) {
                    CellRange[] compact = compactRanges(ranges, cursor, col);
                    int k = compact.length;
                    while (--k >= 0) {
                        CellRange range = compact[k];
                        if (range != null) {
                            addRowRanges(book, id, sheet, range.r0(), range.c0(), range.r1(), range.c1(), cursor);
                            book.setRefresh(true);
                        }
                    }
                }
                dataRow += ((Integer) table.getValue(cursor, col + 1)).intValue();
            } else {
                removeRowEntry(dataRow, count);
                table.removeCells(cursor, col, 1, 3);
                int total = (Integer) table.getValue(cursor, 4);
                table.setValue(cursor, 4, Integer.valueOf(total - count));
                refreshRefOwner(id);
                size -= 3;
                col -= 3;
            }
        }
    }

    /**
     * Returns {path, name, first sheet name, last sheet name} for a row 1 entry, with empty path
     * and name for this book and an empty string for a sheet index beyond the list. Results are
     * cached; a negative index or an entry with a negative part returns four empty strings without
     * caching.
     */
    @Override
    public String[] getRefNames(int index) {
        if (index < 0) {
            return new String[]{"", "", "", ""};
        }
        String[] cached = (String[]) nameCache.get(index);
        if (cached != null) {
            return cached;
        }
        int[] range = (int[]) table.getValue(1, index);
        if (range != null && range[0] >= 0 && range[1] >= 0 && range[2] >= 0) {
            int id = range[0];
            String[] result = new String[4];
            String[] names;
            if (id == 0) {
                result[0] = "";
                result[1] = "";
                if (sheetNames == null) {
                    sheetNames = workBook.getAllSheetName();
                }
                names = sheetNames;
            } else {
                int tableRow = getRowOfRef(id);
                result[0] = (String) table.getValue(tableRow, 0);
                result[1] = (String) table.getValue(tableRow, 1);
                names = (String[]) table.getValue(tableRow, 3);
            }
            if (names != null) {
                int length = names.length;
                if (range[1] >= length) {
                    result[2] = "";
                } else {
                    result[2] = names[range[1]];
                }
                if (range[2] >= length) {
                    result[3] = "";
                } else {
                    result[3] = names[range[2]];
                }
            } else {
                result[2] = "";
                result[3] = "";
            }
            nameCache.put(index, result);
            return result;
        }
        return new String[]{"", "", "", ""};
    }

    /**
     * Header row of an id from idToRow; -1 outside the array.
     */
    @Override
    public int getRowOfRef(int index) {
        if (index >= 0 && index < idToRow.length) {
            return idToRow[index];
        }
        return -1;
    }

    /**
     * Rebuilds the references from what the book stored: the encoded entries are read and cleared
     * from a row of the book's doors sheet 0, loadRefs rebuilds the headers, and each entry is
     * resolved to its book id and current sheet indexes. For external books the cached cells kept
     * in the area sheet are loaded through fillRangeRows. Finally the entries go into row 1 and
     * the area sheet's rows below row 0 are cleared.
     */
    public void reloadRefs() {
        Object[] stored = readRow(workBook.getDoorsSheet(0), 16);
        int length = stored.length;
        // length is cut back past trailing null cells.
        int i = length;
        while (--i >= 0) {
            if (stored[i] != null) {
                length = i + 1;
                break;
            }
        }
        // Each stored entry holds the book index and the first and last sheet as 16 bit values
        int[][] refs = new int[length][];
        i = length;
        while (--i >= 0) {
            if (stored[i] == null) {
                continue;
            }
            byte[] bytes = (byte[]) stored[i];
            // Each value keeps the sign of its high byte, so a high byte of 0x80 or more gives a
            // negative value that the checks below skip. Two comes off the sheet values because
            // resolveSheetIndexes reads names at index + 2. Bytes 0, 1, 0, 4, 0, 5 decode to book
            // 1, sheets 2 and 3.
            refs[i] = new int[]{(bytes[0] << 8) + (bytes[1] & 0xff), (bytes[2] << 8) + (bytes[3] & 0xff) - 2,
                    (bytes[4] << 8) + (bytes[5] & 0xff) - 2};
        }
        String namePath = workBook.getNamePath();
        String onlyName = workBook.getOnlyName();
        Vector<Object[]> refsData = loadRefs(namePath, onlyName);
        int size = refsData.size();
        DoorsRecord areaSheet = workBook.getDoorsSheet(600008);
        String[] allSheetName = workBook.getAllSheetName();
        i = length;
        while (--i >= 0) {
            int[] ref = refs[i];
            if (ref != null) {
                int bookIndex = ref[0];
                if (bookIndex >= 0 && ref[1] >= 0 && ref[2] >= 0 && bookIndex < size) {
                    Object[] data = refsData.elementAt(bookIndex);
                    if (data.length >= 3) {
                        String path = (String) data[0];
                        String name = (String) data[1];
                        // An entry without path or name, or with an empty or backslash name, is
                        // taken as this book.
                        if (path == null || name == null || "\\".equals(name) || "".equals(name) || "".equals(path)) {
                            path = namePath;
                            name = onlyName;
                        }
                        if (name.startsWith(File.pathSeparator) || name.startsWith("\\")) {
                            name = name.substring(1);
                        }
                        // findRefOrAdd gives 2 for this book and the header row otherwise; an
                        // unknown book gives -1, and the entry is written back as decoded.
                        int tableRow = findRefOrAdd(path, name, namePath, onlyName);
                        if (tableRow >= 2) {
                            int id = (Integer) table.getValue(tableRow, 2);
                            if (id == 0) {
                                ref[0] = 0;
                                refs[i] = resolveSheetIndexes(ref, allSheetName, data);
                            } else {
                                ref[0] = id;
                                refs[i] = resolveSheetIndexes(ref, (String[]) table.getValue(tableRow, 3), data);
                                // The area sheet row for book index k is k + 1, the row number
                                // from which loadRefs read that book's stored row.
                                int areaRow = bookIndex + 1;
                                int cellCount = rowSize(areaSheet, areaRow);
                                if (cellCount > 0) {
                                    fillRangeRows(areaSheet, areaRow, cellCount, tableRow, ref[1], ref[2]);
                                }
                            }
                        }
                    }
                }
            }
        }
        while (--length >= 0) {
            table.setValue(1, length, refs[length]);
        }
        int rowCount = areaSheet.getRowCount();
        // Row 0 is kept; rows from 1 up are cleared.
        while (--rowCount > 0) {
            areaSheet.clearRow(rowCount);
        }
        refsData.clear();
    }

    /**
     * Records an area for every sheet of an external entry, merging with recorded areas through
     * addRangeToRow; no cells are loaded.
     */
    public void addCellRange(int rangeIdx, int startRow, int startCol, int endRow, int endCol) {
        int[] range = getRefRange(rangeIdx);
        if (range == null) {
            return;
        }
        int id = range[0];
        if (id > 0 && range[1] >= 0 && range[2] >= 0) {
            int tableRow = getRowOfRef(id);
            for (int sheet = range[1]; sheet <= range[2]; sheet++) {
                addRangeToRow(sheet, startRow, startCol, endRow, endCol, tableRow);
            }
        }
    }

    /**
     * Runs syncRowSheets for a known external book at cursor; this book and unknown books are
     * ignored.
     */
    public void refreshRefSheets(Workbook book) {
        if (findRefIndex(book.getNamePath(), book.getOnlyName()) <= 0) {
            return;
        }
        syncRowSheets(book, cursor);
    }

    /**
     * Turns the cached rows of the external blocks from the dense layout {row, first column, last
     * column, values} into the pairs layout that getCachedValue, getCellArray and RefIterator
     * read, leaving out empty cells. For example 5, 2, 4, a, null, b becomes 5, 2, a, 4, b. A row
     * whose column 2 is not an Integer is cleared.
     */
    public void compactRows() {
        ArrayList<Object> list = new ArrayList<>();
        int maxRow = usedRowCount(table);
        int row = 4;
        while (row < maxRow) {
            int count = (Integer) table.getValue(row, 4);
            int dataRow = row + 1;
            if (table.getValue(row, 5) == Boolean.TRUE) {
                dataRow++;
            }
            // row jumps to the next header; the rows between are this block's data rows, starting
            // past the flag row when it is set.
            row += count;
            // Rewrite each cached row as column/value pairs
            for (; dataRow < row; dataRow++) {
                Object rowNumber = table.getValue(dataRow, 0);
                if (rowNumber != null) {
                    int firstCol = (Integer) table.getValue(dataRow, 1);
                    Object lastCol = table.getValue(dataRow, 2);
                    if (!(lastCol instanceof Integer)) {
                        table.clearRow(dataRow);
                    } else {
                        int cellCount = ((Integer) lastCol).intValue() - firstCol + 1;
                        list.ensureCapacity(cellCount << 1);
                        for (int k = 1; k <= cellCount; k++) {
                            Object value = table.getValue(dataRow, k + 2);
                            if (value != null) {
                                list.add(Integer.valueOf(firstCol + k - 1));
                                list.add(value);
                            }
                        }
                        table.clearRow(dataRow);
                        for (int k = list.size() - 1; k >= 0; k--) {
                            table.setValue(dataRow, k + 1, list.get(k));
                        }
                        table.setValue(dataRow, 0, rowNumber);
                        list.clear();
                    }
                }
            }
        }
    }

    /**
     * Returns {workbook, {first sheet, last sheet}} for a row 1 entry, cached. The workbook is
     * this one when the header lacks path or name, the registered document's book when it is open,
     * and null otherwise.
     */
    public Object[] getRefObjects(int index) {
        Workbook book = null;
        if (index < 0) {
            return null;
        }
        Object[] cached = (Object[]) refCache.get(index);
        if (cached != null) {
            return cached;
        }
        int[] range = getRefRange(index);
        if (range == null) {
            return null;
        }
        int id = range[0];
        if (id < 0) {
            return null;
        }
        int tableRow = getRowOfRef(id);
        String path = (String) table.getValue(tableRow, 0);
        String name = (String) table.getValue(tableRow, 1);
        if (path != null && name != null) {
            DoorsDocument document = DocumentRegistry.findBinder(path + name);
            if (document != null) {
                book = document.getWorkBook();
            }
        } else {
            book = workBook;
        }
        Object[] result = {book, new int[]{range[1], range[2]}};
        refCache.put(index, result);
        return result;
    }

    /**
     * Copies an entry's cached cells inside the window into one array per sheet of its span, row
     * by row with width endCol - startCol + 1; a sheet with no cached cell in the window gets
     * null. Rows are found by binary search and columns by findRangeSlot, so the pairs layout is
     * required. For rows 10 to 11 and columns 2 to 4, the cell at row 11, column 3 lands at 1 * 3
     * + 1 = 4.
     */
    public Object[][] getCellArray(int id, int startRow, int startCol, int endRow, int endCol) {
        int[] range = getRefRange(id);
        if (range == null) {
            return null;
        }
        int refId = range[0];
        int firstSheet = range[1];
        int lastSheet = range[2];
        if (refId < 0 || firstSheet < 0 || lastSheet < 0) {
            return null;
        }
        int tableRow = getRowOfRef(refId);
        String[] names = (String[]) table.getValue(tableRow, 3);
        if (tableRow >= 2 && names != null && firstSheet < names.length && lastSheet < names.length) {
            int width = endCol - startCol + 1;
            int cellCount = (endRow - startRow + 1) * width;
            Object[][] result = new Object[lastSheet - firstSheet + 1][];
            int dataStart = tableRow + 1;
            if (table.getValue(tableRow, 5) == Boolean.TRUE) {
                dataStart++;
            }
            for (int sheet = firstSheet; sheet <= lastSheet; sheet++) {
                int[] indexes = getRangeIndexes(refId);
                int length = indexes == null ? 0 : indexes.length;
                int slot = sheet << 1;
                Object[] cells = null;
                if (slot < length && indexes[slot] != -1) {
                    int dataRow = indexes[slot] + dataStart;
                    int countCol = indexes[slot + 1];
                    int count = (Integer) table.getValue(tableRow, countCol + 1);
                    if (count > 0) {
                        int firstRow = (Integer) table.getValue(dataRow, 0);
                        int end = count + dataRow;
                        int lastRow = (Integer) table.getValue(end - 1, 0);
                        if (endRow >= firstRow && startRow <= lastRow) {
                            if (startRow > firstRow) {
                                dataRow = findRowIndex(dataRow, end, startRow);
                                if (dataRow < 0) {
                                    dataRow = -(dataRow + 1);
                                }
                            }
                            for (; dataRow < end; dataRow++) {
                                int rowNumber = (Integer) table.getValue(dataRow, 0);
                                if (rowNumber > endRow) {
                                    break;
                                }
                                int size = rowSize(table, dataRow);
                                int firstCol = (Integer) table.getValue(dataRow, 1);
                                int pos = size - 2;
                                int lastCol = (Integer) table.getValue(dataRow, pos);
                                if (endCol >= firstCol && startCol <= lastCol) {
                                    // The first pair copied is pair 1 when the window starts at or
                                    // before the row's first column, the last pair when it starts
                                    // at the last column, and otherwise the first column at or
                                    // after startCol.
                                    if (startCol <= firstCol) {
                                        pos = 1;
                                    } else if (startCol != lastCol) {
                                        pos = findRangeSlot(dataRow, 1, size, startCol);
                                        if (pos < 0) {
                                            pos = -(pos + 1);
                                        }
                                    }
                                    for (; pos < size; pos += 2) {
                                        int col = (Integer) table.getValue(dataRow, pos);
                                        if (col <= endCol) {
                                            int at = (rowNumber - startRow) * width + (col - startCol);
                                            if (cells == null) {
                                                cells = new Object[cellCount];
                                            }
                                            cells[at] = table.getValue(dataRow, pos + 1);
                                        }
                                        // Copying stops once the window's last column is reached
                                        // or passed.
                                        if (col >= endCol) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                result[sheet - firstSheet] = cells;
            }
            return result;
        }
        return null;
    }

    /** Whether the external references changed since the book was loaded (see setDirty). */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The references were read again: they count as changed, and the book has to be saved. */
    // choice: a change of the external data reaches the book as a change that needs saving.
    public void fireChanged() {
        this.dirty = true;
        this.workBook.mustSave();
    }

    /**
     * Brings all external blocks up to date. With no row 1 slot, every row below row 0 is cleared.
     * Otherwise blocks whose id no entry uses are removed and dependent formulas copied again; for
     * an open book, every triple with recorded areas whose sheet exists is reloaded through
     * addSheetRanges, a sheet that moved in the book gets its new index in the triple and in row 1
     * entries, and the stored name list is replaced.
     */
    public void refreshRefs() {
        int maxRow = usedRowCount(table);
        if (maxRow < 2) {
            return;
        }
        int n = rowSize(table, 1);
        if (n < 1) {
            while (--maxRow > 0) {
                table.clearRow(maxRow);
            }
            return;
        }
        IntArrayList ids = new IntArrayList();
        while (--n >= 0) {
            int[] range = (int[]) table.getValue(1, n);
            if (range == null || ids.contains(range[0])) {
                continue;
            }
            ids.add(range[0]);
        }
        int row = 4;
        // maxRow follows each block's growth or shrinkage so the walk ends at the real last row.
        while (row < maxRow) {
            int id = (Integer) table.getValue(row, 2);
            int count = (Integer) table.getValue(row, 4);
            if (id != 0) {
                if (ids.indexOf(id) < 0) {
                    removeRef(id, row);
                    maxRow -= count;
                    continue;
                }
                Workbook book = getOpenBook(row);
                recalcDependents(id);
                if (book != null) {
                    int size = rowSize(table, row);
                    Object flag = table.getValue(row, 5);
                    if (flag != null) {
                        ((Boolean) flag).booleanValue();
                    }
                    String[] names = (String[]) table.getValue(row, 3);
                    if (names != null) {
                        int length = names.length;
                        int[] sheetMap = new int[length];
                        while (--length >= 0) {
                            sheetMap[length] = length;
                        }
                        boolean moved = false;
                        for (int col = 6; col < size; col += 3) {
                            int sheetIndex = (Integer) table.getValue(row, col);
                            ((Integer) table.getValue(row, col + 1)).intValue();
                            if ((CellRange[]) table.getValue(row, col + 2) != null && sheetIndex >= 0 && sheetIndex < names.length) {
                                SheetView sheet = book.getSheet(names[sheetIndex]);
                                if (sheet != null) {
                                    addSheetRanges(row, sheet, col);
                                    int newIndex = book.getSheetIndex(sheet);
                                    if (newIndex != sheetIndex) {
                                        sheetMap[sheetIndex] = newIndex;
                                        table.setValue(row, col, newIndex);
                                        moved = true;
                                    }
                                    ((Integer) table.getValue(row, col + 1)).intValue();
                                }
                            }
                        }
                        if (moved) {
                            remapRangeSheets(id, sheetMap);
                        }
                        table.setValue(row, 3, (Object) book.getAllSheetName());
                        int newCount = (Integer) table.getValue(row, 4);
                        if (newCount != count) {
                            maxRow += newCount - count;
                        }
                        row += newCount;
                        continue;
                    }
                }
            }
            row += count;
        }
    }

    /**
     * Number of row 1 slots, empty ones included; 0 while fewer than two rows are used.
     */
    public int getRefCount() {
        if (usedRowCount(table) < 2) {
            return 0;
        }
        return rowSize(table, 1);
    }

    /**
     * Checks each external book a cell formula uses, after pruning triples no entry covers. A book
     * that is not open is opened, with the dialog shown until the first acceptance; its cells are
     * then loaded by renameSheetsInRow and a temporary document disposed again. A refusal stops
     * asking and skips the remaining unopened books, and a failed open sets hasMissingSheet. An
     * open book other than this one goes through syncRowSheets. With no row 1 slot, rows from 2 on
     * are deleted and the index reset.
     */
    public void updateLinks() {
        int maxRow = usedRowCount(table);
        if (maxRow < 2) {
            return;
        }
        if (rowSize(table, 1) < 1) {
            resetIndex(2, maxRow);
            return;
        }
        Vector<String[]> vector = new Vector<>();
        int row = 4;
        int[] usedIds = null;
        boolean ask = true;
        boolean confirmed = false;
        while (row < maxRow) {
            String path = (String) table.getValue(row, 0);
            String name = (String) table.getValue(row, 1);
            int count = (Integer) table.getValue(row, 4);
            // The used ids are worked out once, on the first block.
            if (usedIds == null) {
                usedIds = collectUsedIds();
            }
            if (path != null && name != null && name.length() > 1) {
                int id = findRefIndex(path, name);
                if (arrayContains(usedIds, id)) {
                    pruneSheets(findExistingRef(path, name), id);
                    Workbook book = getOpenBook(row);
                    if (book == null) {
                        if (ask && (confirmed || MessageDialog.showOnUiThread("c50171") == 0)) {
                            workBook.setRefresh(true);
                            vector.addElement(new String[]{path, name});
                            DoorsDocument document = DocumentSaver.openDocument(path + name);
                            Workbook opened;
                            if (document != null) {
                                opened = document.getWorkBook();
                            } else {
                                opened = null;
                            }
                            if (opened == null) {
                                hasMissingSheet = true;
                                int newCount = (Integer) table.getValue(row, 4);
                                maxRow -= count - newCount;
                                row += newCount;
                                confirmed = true;
                                continue;
                            }
                            renameSheetsInRow(opened, row);
                            if (document.isTemporary()) {
                                document.dispose();
                                DocumentRegistry.refreshDocuments();
                            }
                            confirmed = true;
                        } else {
                            ask = false;
                        }
                    } else if (book != workBook) {
                        vector.addElement(new String[]{path, name});
                        syncRowSheets(book, row);
                        workBook.setRefresh(true);
                    }
                }
            }
            // The block count is read again because pruning and loading change it.
            int newCount = (Integer) table.getValue(row, 4);
            maxRow -= count - newCount;
            row += newCount;
        }
    }

    /**
     * Returns true when no defined name and no cell formula passes FormulaUtil.usesMainSaveRef
     * with this table. At the first one that does, a message naming the book is shown and the
     * result is whether its answer was 0. Type 1 cells are checked through their shared formula
     * when it exists.
     */
    public boolean checkFormulaRefs() {
        int maxRow = usedRowCount(table);
        if (maxRow < 2) {
            return true;
        }
        DoorsRecord doorsSheet = workBook.getDoorsSheet(0);
        int n = doorsSheet.getLastColumn(21);
        while (--n >= 0) {
            Object value = doorsSheet.getValue(21, n);
            if (value instanceof DefinedName && FormulaUtil.usesMainSaveRef(((DefinedName) value).getHeader().getTokenArray(), this)) {
                return MessageDialog.showOnUiThread("w20172", workBook.getBookName(), "") == 0;
            }
        }
        Vector<SheetView> sheets = workBook.getSheetVector();
        int size = sheets.size();
        while (--size >= 0) {
            SheetView sheet = sheets.get(size);
            for (int row = sheet.getLastRow() - 1; row >= 0; row--) {
                for (int col = sheet.getLastColumn(row) - 1; col >= 0; col--) {
                    CellAttribute cell = sheet.getCell(row, col);
                    if (cell != null) {
                        Object cellValue = cell.getCellValue();
                        if (cellValue instanceof Formula) {
                            ValueWrapper formula = (ValueWrapper) cellValue;
                            if (formula.getFormulaType() == 1) {
                                SharedFormula sharedFormula = sheet.getSharedFormula(formula.getIndex());
                                if (sharedFormula != null) {
                                    formula = sharedFormula.getFormula();
                                }
                            }
                            if (FormulaUtil.usesMainSaveRef(formula.getTokenArray(), this)) {
                                return MessageDialog.showOnUiThread("w20172", workBook.getBookName(), "") == 0;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empties the three caches; needed after a change to row 1 entries, header names or
     * sheetNames, since the getters would otherwise return old arrays.
     */
    public void clearCaches() {
        refCache.clear();
        nameCache.clear();
        intCache.clear();
    }

    /**
     * Drops caches, sheet names and index arrays; calls that reach these fields afterwards fail.
     */
    public void release() {
        clearCaches();
        refCache = null;
        nameCache = null;
        sheetNames = null;
        sheetFlags = null;
        intCache = null;
        sortedIds = null;
        idToRow = null;
        rangesById = null;
        tmpSetB = null;
        tmpSetA = null;
    }

    /**
     * Walks the cached cells of a span of sheets inside a window, sheet by sheet, row by row and
     * column by column, in the pairs layout. hasNext finds and stores the next cell; getKey and
     * currentRowIndex give its sheet row, getValue and currentColIndex its column, and next its
     * value. A currentKey of -1 means the next hasNext has to look for a new sheet.
     */
    public class RefIterator implements CellIterator<Object> {

        /**
         * Header row of the book.
         */
        private int rowBase;
        /**
         * Sheet index table of the book, as from getRangeIndexes.
         */
        private int[] rangeTable;
        private boolean hasHeader;
        /**
         * Last sheet of the span.
         */
        private int limit;
        private int startRow;
        private int startCol;
        private int endRow;
        private int endCol;
        /**
         * Sheet being walked, moving up from the span's first sheet.
         */
        private int searchRow;
        private int currentKey;
        private int currentValue;
        /**
         * First cached row of the current sheet; rangeCount holds how many rows follow from it.
         */
        private int rangeStart;
        private int rangeCount;
        /**
         * Current table row; this field shadows the outer cursor.
         */
        private int cursor;
        /**
         * Cell holding the current column number in the current row; its value sits in the next
         * cell.
         */
        private int valueIndex;
        private Object currentCell;

        /**
         * rowData is the entry {id, first sheet, last sheet}.
         */
        RefIterator(int[] rowData, int startRow, int startCol, int endRow, int endCol) {
            initRow(rowData[0], rowData[1], rowData[2]);
            initRange(startRow, startCol, endRow, endCol);
        }

        /**
         * Moves cursor toward target until a row with a column inside the window, stopping at the
         * first row numbered past endRow. On success the row number, column and value are stored
         * and valueIndex points at the column cell.
         */
        private boolean advanceTo(int target) {
            while (cursor < target) {
                int cursorVal = (Integer) table.getValue(cursor, 0);
                if (cursorVal > endRow) {
                    break;
                }
                int rowSize = rowSize(table, cursor);
                int firstCol = (Integer) table.getValue(cursor, 1);
                int lastSlot = rowSize - 2;
                int lastCol = (Integer) table.getValue(cursor, lastSlot);
                if (endCol >= firstCol && startCol <= lastCol) {
                    if (startCol <= firstCol) {
                        valueIndex = 1;
                    } else if (startCol == lastCol) {
                        valueIndex = lastSlot;
                    } else {
                        int slot = findRangeSlot(cursor, 1, rowSize, startCol);
                        valueIndex = slot;
                        if (slot < 0) {
                            valueIndex = -(slot + 1);
                        }
                    }
                    int colVal = (Integer) table.getValue(cursor, valueIndex);
                    if (colVal <= endCol) {
                        currentValue = colVal;
                        currentKey = cursorVal;
                        currentCell = table.getValue(cursor, valueIndex + 1);
                        return true;
                    }
                }
                cursor++;
            }
            return false;
        }

        @Override
        public int getKey() {
            return currentKey;
        }

        @Override
        public int currentRowIndex() {
            return currentKey;
        }

        @Override
        public int currentColIndex() {
            return currentValue;
        }

        /**
         * Receives the id and the first and last sheet in the parameters named sheet, startRow and
         * endRow, and looks up the header row, its flag and the sheet index table.
         */
        public void initRow(int sheet, int startRow, int endRow) {
            rowBase = getRowOfRef(sheet);
            hasHeader = table.getValue(rowBase, 5) == Boolean.TRUE;
            rangeTable = getRangeIndexes(sheet);
            searchRow = startRow;
            limit = endRow;
        }

        /**
         * currentKey and currentValue at -1 make the first hasNext start with the span's first
         * sheet.
         */
        public void initRange(int startRow, int startCol, int endRow, int endCol) {
            this.startRow = startRow;
            this.startCol = startCol;
            this.endRow = endRow;
            this.endCol = endCol;
            currentKey = -1;
            currentValue = -1;
        }

        @Override
        public int getValue() {
            return currentValue;
        }

        /**
         * With no current cell, tries sheets from searchRow up to the span end; a sheet whose
         * cached rows overlap the window gets cursor placed by binary search and advanceTo finds
         * its first cell. Otherwise the next pair in the row is tried, then the following rows,
         * and after a sheet's last row or the window's last row it moves to the next sheet and
         * calls itself. Each call moves on, so calling it twice without next skips a cell.
         */
        @Override
        public boolean hasNext() {
            if (currentKey == -1) {
                int base = rowBase + 1;
                if (hasHeader) {
                    base++;
                }
                while (true) {
                    if (searchRow > limit) {
                        return false;
                    }
                    int length = rangeTable == null ? 0 : rangeTable.length;
                    int offset = searchRow << 1;
                    if (offset < length && rangeTable[offset] != -1) {
                        rangeStart = rangeTable[offset] + base;
                        int slot = rangeTable[offset + 1];
                        rangeCount = (Integer) table.getValue(rowBase, slot + 1);
                        if (rangeCount > 0) {
                            int firstRow = (Integer) table.getValue(rangeStart, 0);
                            int lastRow = (Integer) table.getValue(rangeStart + rangeCount - 1, 0);
                            if (endRow >= firstRow && startRow <= lastRow) {
                                cursor = rangeStart;
                                int end = rangeCount + rangeStart;
                                if (startRow > firstRow) {
                                    if (startRow == lastRow) {
                                        cursor = end - 1;
                                    } else {
                                        int found = findRowIndex(rangeStart, end, startRow);
                                        cursor = found;
                                        if (found < 0) {
                                            cursor = -(found + 1);
                                        }
                                    }
                                }
                                if (advanceTo(end)) {
                                    return true;
                                }
                            }
                        }
                    }
                    searchRow++;
                }
            }
            // The next pair is taken when its column still lies inside the window.
            if (currentValue != endCol) {
                valueIndex += 2;
                Object next = table.getValue(cursor, valueIndex);
                if (next != null) {
                    int nextValue = (Integer) next;
                    if (nextValue <= endCol) {
                        currentValue = nextValue;
                        currentCell = table.getValue(cursor, valueIndex + 1);
                        return true;
                    }
                }
            }
            int nextRow = ++cursor;
            int end = rangeStart + rangeCount;
            // Reaching the window's last row, or the sheet's last cached row, ends this sheet.
            if (currentKey != endRow && nextRow < end && advanceTo(end)) {
                return true;
            }
            searchRow++;
            currentKey = -1;
            currentValue = -1;
            return hasNext();
        }

        @Override
        public Object next() {
            return currentCell;
        }

        /**
         * Removing is not supported; the call has no effect.
         */
        @Override
        public void remove() {
        }
    }

    // ExternDataManager's own names for the members above.
    @Override
    public void importNames(Workbook book, String[] oldNames, String[] newNames) {
        renameSheets(book, oldNames, newNames);
    }

    /**
     * Returns the header row that getRowOfRef gives for the id.
     */
    @Override
    public int getLinkCount(int index) {
        return getRowOfRef(index);
    }

    @Override
    public int[] getLinkedIndexes(int index) {
        return getRefRange(index);
    }

    @Override
    public void updateRange(int rangeIdx, int startRow, int startCol, int endRow, int endCol) {
        updateCellRange(rangeIdx, startRow, startCol, endRow, endCol);
    }

    @Override
    public String[] getLinkedNames(int index) {
        return getRefNames(index);
    }

    @Override
    public DoorsRecord getDataSource() {
        return getTable();
    }

    /**
     * Goes through addOrFindRef, so an absent header and entry are created.
     */
    @Override
    public int findNameIndex(String name, String path, String path2, String path1) {
        return addOrFindRef(name, path, path2, path1);
    }
}
