/*
 * Keeps the stored cells of one sheet in a sparse grid inherited from SheetModel, where model
 * coordinates are view coordinates plus one, so row 0 holds column records and column 0 holds row
 * records. Writes go through setCellAt, which also recalculates formulas while the view is edited
 * or previewed and marks the workbook as needing a save. They can also go through the lighter
 * replaceCell and putCell, which the structural moves use. Used bounds (cachedLastRow,
 * cachedLastCol) are computed lazily: writes set dirty6, and getLastRow or getLastCol then rebuild
 * them through recalcBounds. Range methods insert, remove, shift, clear and reset blocks while
 * carrying row and column styles along, and a 50-slot table maps int keys to values for
 * nearest-key lookups tied to a float scale.
 */
package emo.ss1;

import emo.sheet.StyledCell;
import emo.api.chart.ChartElement;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellFactory;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import app.doors.Disposable;
import app.doors.DoorsObject;
import app.doors.ProtectedSheetModel;
import emo.ebeans.ThemeColors;
import emo.simpletext.model.ComposeElement;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.attr.SheetUtil;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import emo.ss1.sparse.SheetModel;
import emo.style.PictureObject;
import emo.style.TextStyle;

/**
 * Cloneable is met by delegating to the base class's clone, and Disposable by dispose, which also
 * drops the view and workbook references.
 */
public class CellCache extends SheetModel implements Disposable, Cloneable {
    /**
     * Set whenever a write may have moved the used bounds; getLastRow and getLastCol then call
     * recalcBounds, which clears it. It starts true, so the first bound query always scans.
     */
    private boolean dirty6;
    /**
     * Cached result of lastIndexOf(0), the last stored row of the row-record column; -1 until
     * first computed, and refreshed only when consumeFirst() reports true.
     */
    private int cachedRow0Attr;
    /**
     * Inclusive upper limits for model coordinates in setCellAt; the scans elsewhere use 1048575
     * and 16383 as fixed last row and column.
     */
    private int maxRows;
    private int maxCols;
    /**
     * Values of the lookup table, parallel to cacheKeys and cacheHits; allocated lazily at 50
     * slots by findCachedEntry or storeCache, while the other two arrays exist from construction.
     */
    private int[] cacheValues;
    /**
     * Scale the lookup table was filled for; findCachedEntry empties the table when it is called
     * with another scale.
     */
    private float cacheFloatKey;
    /**
     * Keys of the lookup table; only the first cacheSize slots are live, and cleared slots hold
     * -1.
     */
    private int[] cacheKeys;
    /**
     * Hit counts per slot, raised by findCachedEntry; storeCache overwrites the slot with the
     * lowest count once all 50 are used.
     */
    private long[] cacheHits;
    private int cacheSize;
    /**
     * Two-slot result {key, value} returned by findCachedEntry; every call reuses this same array,
     * so a caller must read it before the next lookup.
     */
    private int[] cacheResult;
    /**
     * Used bounds in model coordinates, valid only while dirty6 is false; the span insert and
     * remove methods shift them by the span length when the change lies wholly before the bound
     * instead of forcing a rescan.
     */
    private int cachedLastRow;
    private int cachedLastCol;
    /**
     * The concrete view this cache belongs to; its dirty flag, visibility tests and default style
     * ids are read throughout, and dispose sets it to null.
     */
    emo.ss1.SheetView model;
    /**
     * Workbook copied from the view at construction, used for the style library, the save mark and
     * value release.
     */
    private Workbook context;

    public CellCache(SheetView model) {
        // Delegates with an initial size of one row and one column.
        this(model, 1, 1);
    }

    /**
     * The view passed in must be an emo.ss1.SheetView or the cast throws ClassCastException; the
     * workbook reference is copied from that view now and not looked up again later.
     */
    public CellCache(SheetView model, int initialRows, int initialCols) {
        this.dirty6 = true;
        this.cachedRow0Attr = -1;
        this.maxRows = 1048576;
        this.maxCols = 16384;
        this.cacheKeys = new int[50];
        this.cacheHits = new long[50];
        this.cacheResult = new int[2];
        this.model = (emo.ss1.SheetView) model;
        this.context = this.model.context;
    }

    /**
     * Builds one merged cell per column colStart..colEnd of the row: the cell above, or for row 0
     * a bare cell carrying the style from getColumnPosition, is merged with the stored cell
     * through SheetUtil.mergeAttribute. A result with style -1 keeps its value but takes the
     * sheet's default style, and a null result becomes one shared default cell, which uses -2 when
     * the default style index is negative. Example: colStart 2 and colEnd 4 give three entries,
     * indexes 0..2 for columns 2..4.
     */
    private CellAttribute[] getCellsRange(SheetView model, int row, int colStart, int colEnd) {
        TableCursor ls = model.getWorkbook().getLibSet();
        CellAttribute[] result = new CellAttribute[colEnd - colStart + 1];
        CellAttribute defaultCell = CellFactory.getCellWithAttr(null, model.getDefaultAttrIndex() >= 0 ? model.getDefaultAttrIndex() : -2);
        int idx = 0;
        for (int col = colStart; col <= colEnd; col++, idx++) {
            CellAttribute topCell = row > 0 ? model.getStoredCell(row - 1, col) : CellFactory.getCellWithAttr(null, model.getColumnPosition(col));
            CellAttribute savedCell = model.getStoredCell(row, col);
            result[idx] = SheetUtil.mergeAttribute(ls, topCell, savedCell);
            if (result[idx] != null) {
                if (result[idx].getAttrIndex() == -1) {
                    result[idx] = CellFactory.getCellWithAttr(result[idx].getCellValue(), model.getDefaultAttrIndex());
                }
            } else {
                result[idx] = defaultCell;
            }
        }
        return result;
    }

    /**
     * Returns the view's format index for each cell of rows startRow..endRow and columns
     * startCol..endCol, indexed from 0; an empty or inverted range gives null, which shiftRange
     * treats as nothing to reapply.
     */
    private int[][] getAttrIndexGrid(int startRow, int endRow, int startCol, int endCol) {
        int[][] matrix = null;
        if (endRow >= startRow && endCol >= startCol) {
            matrix = new int[endRow - startRow + 1][endCol - startCol + 1];
            int ri = 0;
            for (int r = startRow; r <= endRow; r++, ri++) {
                int ci = 0;
                for (int c = startCol; c <= endCol; c++, ci++) {
                    matrix[ri][ci] = this.model.findFormatIndex(r, c);
                }
            }
        }
        return matrix;
    }

    /**
     * Rebuilds cachedLastRow and cachedLastCol by scanning rows from the last stored one down to 0
     * and, in each row, columns from its last stored one down to 0. A cell counts when it has a
     * value, a style index other than -1, or is a StyledCell. Example: if row 7 is the highest
     * counting row for which isRowVisible(6) is false, cachedLastRow becomes 7 and lower rows
     * cannot change it.
     */
    private void recalcBounds() {
        // Cleared before the scan, and both bounds start from 0, so a sheet with no counting cell
        // reports row 0 and column 0.
        this.dirty6 = false;
        TableCursor ls = this.context.getLibSet();
        this.cachedLastCol = 0;
        this.cachedLastRow = 0;
        boolean hasVisibleLastRow = false;
        for (int row = getMaxRowC(); row >= 0; row--) {
            int colLimit = findPrevious(row);
            // Once the last row is fixed, a row whose last stored column does not pass
            // cachedLastCol cannot raise either bound, so it is skipped whole.
            if (hasVisibleLastRow && this.cachedLastCol >= colLimit) {
                continue;
            }
            for (int col = colLimit; col >= 0; col--) {
                CellAttribute a = getCell(row, col);
                if (a != null) {
                    int attrIdx = a.getAttrIndex();
                    boolean hasContent = a.getCellValue() != null;
                    // A cell object with no value, style -1 and not a StyledCell adds nothing to
                    // the bounds.
                    if (hasContent || attrIdx != -1 || (a instanceof StyledCell)) {
                        // Cells in row 0 or column 0 hold column and row records, and cells
                        // without a value carry only a style, so these count only if their style
                        // reports needsSharedAttr for this workbook.
                        if (row == 0 || col == 0 || !hasContent) {
                            TextStyle s = ls.cellAt(attrIdx);
                            if (s != null && s.needsSharedAttr(this.context)) {
                                // Only the first counting row met on the downward scan sets the
                                // last row, since every later row is lower.
                                if (!hasVisibleLastRow && !this.model.isRowVisible(row - 1)) {
                                    this.cachedLastRow = row;
                                    hasVisibleLastRow = true;
                                }
                                // The column bound takes the maximum over all counting cells, each
                                // one checked against isColumnVisible(col - 1).
                                if (this.cachedLastCol < col && !this.model.isColumnVisible(col - 1)) {
                                    this.cachedLastCol = col;
                                }
                            }
                        } else {
                            if (!hasVisibleLastRow && !this.model.isRowVisible(row - 1)) {
                                this.cachedLastRow = row;
                                hasVisibleLastRow = true;
                            }
                            if (this.cachedLastCol < col && !this.model.isColumnVisible(col - 1)) {
                                this.cachedLastCol = col;
                            }
                        }
                    }
                }
            }
        }
        // When the sheet's default style has both hasIndent and indent set, the scan result is
        // discarded and the bounds are forced to 1048575 and 16383.
        TextStyle ts = ls.cellAt(this.model.getDefaultAttrIndex());
        if (ts != null && ts.hasIndent && ts.indent) {
            this.cachedLastRow = 1048575;
            this.cachedLastCol = 16383;
        }
    }

    /**
     * Returns the highest model row, scanning downward, that holds a counting cell within columns
     * startCol..endCol, clipped per row to its last stored column, or 0 when none does. Unlike
     * recalcBounds, a value-less cell needs a style index of at least 1, and only column 0, not
     * row 0, gets the needsSharedAttr test. With checkVisible set, rows for which isRowVisible(row
     * - 1) is true are skipped, and the forced default style returns 1048575 at once.
     */
    int findRowBound(int startCol, int endCol, boolean checkVisible) {
        TableCursor ls = this.context.getLibSet();
        TextStyle ts = ls.cellAt(this.model.getDefaultAttrIndex());
        if (ts != null && ts.hasIndent && ts.indent) {
            return 1048575;
        }
        for (int row = getMaxRowC(); row >= 0; row--) {
            if (!checkVisible || !this.model.isRowVisible(row - 1)) {
                int last = Math.min(findPrevious(row), endCol);
                for (int col = startCol; col <= last; col++) {
                    CellAttribute a = getCell(row, col);
                    if (a != null) {
                        int attrIdx = a.getAttrIndex();
                        boolean hasContent = a.getCellValue() != null;
                        if (hasContent || attrIdx >= 1 || (a instanceof StyledCell)) {
                            if (col == 0 || !hasContent) {
                                TextStyle s = ls.cellAt(attrIdx);
                                if (s != null && s.needsSharedAttr(this.context)) {
                                    return row;
                                }
                            } else {
                                return row;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Stores a cell without the recalculation and save marking done by setCellAt. A null or empty
     * cell is ignored and returns null, so this can never remove a cell. The result is whatever
     * super.setCell returns, which setCellAt treats as the previous cell.
     */
    public CellAttribute putCell(int row, int col, CellAttribute a) {
        if (a == null || a.isEmpty()) {
            return null;
        }
        boolean rebuild = this.model.dirty;
        if (!rebuild && (a.getCellValue() instanceof ChartElement)) {
            this.model.dirty = true;
        }
        this.dirty6 = true;
        return super.setCell(row, col, a);
    }

    /**
     * Reads only: returns the value of the cell at view position (row, col), model (row + 1, col +
     * 1), or null when no cell is stored there; nothing is inserted.
     */
    public Object insertRows(int row, int col) {
        CellAttribute ca = getCell(row + 1, col + 1);
        return ca == null ? null : ca.getCellValue();
    }

    /**
     * Copies every stored cell into a new cache for newView: each cell is cloned through
     * DoorsObject.clone with both views and stored with replaceCell at the iterator's indexes plus
     * one, so the iterator reports view coordinates. Any exception abandons the copy and returns
     * null rather than a partial cache.
     */
    Object cloneRange(SheetView newView) {
        try {
            CellCache nc = new CellCache(newView);
            CellIterator it = reverseIterator();
            while (it.hasNext()) {
                CellAttribute ca = (CellAttribute) ((DoorsObject) it.next()).clone(this.model, -1, newView, -1, 805306368);
                nc.replaceCell(it.currentRowIndex() + 1, it.currentColIndex() + 1, ca);
            }
            return nc;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Walks all stored cells once: a ComposeElement value is swapped for the value the document
     * record's getValueOr gives for the element's offset column, and a ValueWrapper gets
     * setRecalculated with the view's hasAutoFit state. The document record must be a
     * ProtectedSheetModel or the cast throws; the bounds are only marked stale by replaceCell, not
     * recomputed.
     */
    void updateBounds() {
        boolean autoFit = this.model.hasAutoFit();
        ProtectedSheetModel plc = (ProtectedSheetModel) this.model.getDocumentRecord();
        CellIterator it = reverseIterator();
        while (it.hasNext()) {
            CellAttribute a = (CellAttribute) it.next();
            Object o = a.getCellValue();
            if (o instanceof ComposeElement) {
                o = plc.getValueOr(23, ((ComposeElement) o).getOffsetCol());
                replaceCell(it.currentRowIndex() + 1, it.currentColIndex() + 1, a.setCellValue(o));
            } else if (o instanceof ValueWrapper) {
                ((ValueWrapper) o).setRecalculated(autoFit);
            }
        }
    }

    /**
     * Any change reported to the base model may move the used bounds, so they are marked stale
     * after the base class has handled it.
     */
    @Override
    public void afterChange(int kind) {
        super.afterChange(kind);
        this.dirty6 = true;
    }

    /**
     * Opens columns col1..col2 in rows row1..row2 by moving every stored cell at col1 or right of
     * it colSpan = col2 - col1 + 1 columns to the right, then fills the opened columns with a
     * style merged from both sides. Example: col1 3 and col2 4 give colSpan 2, so the cell at
     * column 5 moves to 7 and the one at 3 to 5. Rows are clipped to the last stored row, and
     * nothing happens when col1 lies past lastIndexInRange(row1, row2).
     */
    void copyAttrRange(int row1, int col1, int row2, int col2) {
        if (col1 > lastIndexInRange(row1, row2)) {
            return;
        }
        TableCursor ls = this.model.getWorkbook().getLibSet();
        // Column-level attributes are kept in row 0.
        int lc0 = findPrevious(0);
        // rowAttrs[c] holds the style index of the column record at column c; the array is sized
        // by the rightmost column record with a style other than -1, columns to its right are not
        // recorded, and columns without any record keep 0.
        int[] rowAttrs = null;
        while (lc0 > 0) {
            CellAttribute ca0 = getCell(0, lc0);
            if (ca0 != null) {
                int tia = ca0.getAttrIndex();
                if (tia != -1 && rowAttrs == null) {
                    rowAttrs = new int[lc0 + 1];
                }
                if (rowAttrs != null) {
                    rowAttrs[lc0] = tia;
                }
            }
            lc0--;
        }
        // 0 when no column record has a style, which turns every rowAttrs lookup below off.
        int rowAttrLen = rowAttrs != null ? rowAttrs.length : 0;
        int colSpan = col2 - col1 + 1;
        int row = Math.min(row2, getMaxRowC());
        while (row >= row1) {
            CellAttribute bca = getCell(row, 0);
            // The row record's style index, -1 when the row has none.
            int rowLevel = bca != null ? bca.getAttrIndex() : -1;
            // leftAttr is the style just left of the opening, resolved through the cell at col1 -
            // 1, the row record, that column's record and finally the view's default row style, in
            // that order; with col1 at 1 or 0 the cell and column steps are skipped.
            int leftAttr;
            if (col1 > 1) {
                int lc = col1 - 1;
                CellAttribute tca = getCell(row, lc);
                leftAttr = tca != null ? tca.getAttrIndex() : -1;
                if (leftAttr == -1) {
                    leftAttr = rowLevel;
                }
                if (leftAttr == -1 && lc < rowAttrLen) {
                    leftAttr = rowAttrs[lc];
                }
                if (leftAttr == -1) {
                    leftAttr = this.model.defaultRowStyleId;
                }
            } else {
                leftAttr = rowLevel != -1 ? rowLevel : this.model.defaultRowStyleId;
            }
            // rightAttr resolves the same way for the cell now at col1, which is the one about to
            // move right.
            CellAttribute fca = getCell(row, col1);
            int rightAttr = fca != null ? fca.getAttrIndex() : -1;
            if (rightAttr == -1) {
                rightAttr = rowLevel;
            }
            if (rightAttr == -1 && col1 < rowAttrLen) {
                rightAttr = rowAttrs[col1];
            }
            if (rightAttr == -1) {
                rightAttr = this.model.defaultRowStyleId;
            }
            // The opened columns take the library merge of both neighbours; a result of 0 leaves
            // them without a fill.
            int baseAttr = SheetUtil.mergeAttrIndex(ls, leftAttr, rightAttr);
            // The move starts at the further of the row's last stored column and the last recorded
            // column, so column-record styles past the row's cells are carried too.
            int last = Math.max(findPrevious(row), rowAttrLen - 1);
            // Moving from right to left keeps a cell from being overwritten before it has moved.
            for (int col = last; col >= col1; col--) {
                CellAttribute a = getCell(row, col);
                int attrIdx = a != null ? a.getAttrIndex() : -1;
                // A moved cell without its own style, in a row without a row style, is given the
                // source column's record style when the destination column's record differs, and
                // the default row style when only the destination column has a record other than
                // that default.
                if (attrIdx == -1 && rowLevel == -1) {
                    if (col < rowAttrLen && rowAttrs[col] != -1) {
                        if (col + colSpan >= rowAttrLen || rowAttrs[col + colSpan] != rowAttrs[col]) {
                            attrIdx = rowAttrs[col];
                        }
                    } else if (col + colSpan < rowAttrLen && rowAttrs[col + colSpan] != -1 && this.model.defaultRowStyleId != rowAttrs[col + colSpan]) {
                        attrIdx = this.model.defaultRowStyleId;
                    }
                }
                // The source place is emptied first; a place with no cell that gained a style
                // above is still written at the destination as a bare styled cell.
                replaceCell(row, col, null);
                if (a != null) {
                    replaceCell(row, col + colSpan, a.setAttrIndex(attrIdx));
                } else if (attrIdx != -1) {
                    replaceCell(row, col + colSpan, CellFactory.getCellWithAttr(null, attrIdx));
                }
            }
            // One shared cell instance is stored in every opened column.
            if (baseAttr != 0) {
                CellAttribute tca = CellFactory.getCellWithAttr(null, baseAttr);
                for (int col = col2; col >= col1; col--) {
                    replaceCell(row, col, tca);
                }
            }
            row--;
        }
    }

    /**
     * Removes values from the block but keeps each cell's style: for each stored cell with a
     * value, or any StyledCell, a picture value is cleared from the document record, the value is
     * released through SheetRangeHelper in view coordinates, and the cell is written back through
     * setCellAt with no value and extension attribute 32715 removed. Rows run from the lower of
     * row2 and the last stored row up to row1, columns are clipped per row to its last stored
     * column, and flags reach both the release and the write.
     */
    void clearRange(int row1, int col1, int row2, int col2, int flags) {
        int row = Math.min(getMaxRowC(), row2);
        if (row1 > row) {
            return;
        }
        while (row >= row1) {
            for (int col = Math.min(findPrevious(row), col2); col >= col1; col--) {
                CellAttribute a = getCell(row, col);
                if (a != null) {
                    Object v = a.getCellValue();
                    if (v != null || (a instanceof StyledCell)) {
                        if (v instanceof PictureObject) {
                            ((PictureObject) v).clear(this.model.getDocumentRecord(), 24, this.model.getDocumentRecord().getSheetIndex());
                        }
                        SheetRangeHelper.releaseCellValue(this.context, this.model, row - 1, col - 1, v, flags);
                        setCellAt(row, col, a.delExtAttrValue(32715).setCellValue(null), flags);
                    }
                }
            }
            row--;
        }
    }

    /**
     * endRow and endCol are extents here, not end indexes: the cleared block is model rows
     * startRow + 1..startRow + endRow and columns startCol + 1..startCol + endCol. With shiftType
     * set, the format grid of rows startRow..rowEnd and columns startCol..colEnd - 1 and the
     * merged cells of row startRow are captured before the clear and handed to
     * SheetUtil.applyMatrixValues after it. Example: startCol 2 and endCol 3 give colEnd 5, clear
     * columns 3..5 and capture columns 2..4.
     */
    void shiftRange(int startRow, int startCol, int endRow, int endCol, boolean shiftType) {
        if (shiftType) {
            int colEnd = startCol + endCol;
            int tmp = startCol + 1;
            int rowEnd = lastIndexOfRange(tmp, colEnd);

            int[][] matrix = getAttrIndexGrid(startRow, rowEnd, startCol, colEnd - 1);
            CellAttribute[] cells = getCellsRange(this.model, startRow, startCol, colEnd - 1);
            super.clearRect(startRow + 1, startCol + 1, startRow + endRow, startCol + endCol);
            if (matrix != null) {
                SheetUtil.applyMatrixValues(matrix, rowEnd, cells, this.model, startRow, startCol, endRow, endCol);
            }
            return;
        }
        super.clearRect(startRow + 1, startCol + 1, startRow + endRow, startCol + endCol);
    }

    /**
     * The main write path. Positions outside 0..maxRows and 0..maxCols are ignored, an empty cell
     * is stored as null so the place is removed, and the previous cell is kept to compare values.
     * Afterwards the workbook is marked as needing a save unless it already is or the view is in
     * formula mode, and the cached bounds are marked stale only when the write can move them.
     */
    public void setCellAt(int row, int col, CellAttribute ca, int flags) {
        if (row < 0 || col < 0 || row > this.maxRows || col > this.maxCols) {
            return;
        }
        CellAttribute ca2 = ca == null || !ca.isEmpty() ? ca : null;
        CellAttribute old = super.setCell(row, col, ca2);
        if (this.model.isEditing() || this.model.isPreviewMode()) {
            boolean f = true;
            Object vl2 = ca2 == null ? null : ca2.getCellValue();
            Object vl1 = old == null ? null : old.getCellValue();
            // Values are compared by reference, so writing the same value object back leaves f
            // true and skips the old formula's recalculation.
            if (vl2 != vl1) {
                f = false;
                // The old formula is recalculated only if it is anchored to this sheet at this
                // cell in view coordinates; a formula anchored elsewhere is left alone.
                if (vl1 instanceof ValueWrapper) {
                    Formula fla1 = (Formula) vl1;
                    if (fla1.sheet == this.model && fla1.row == row - 1 && fla1.col == col - 1) {
                        RecalcEngine.recalcFormula(this.model, row - 1, col - 1, fla1);
                    }
                }
            }
            // A new formula of a type other than 0 is anchored to this cell (short row, byte
            // column, view coordinates), while type 0 is recalculated in place. When the value
            // object was unchanged this happens only for a StyledCell; a changed value of a
            // non-zero type also flushes FormulaRecalc.
            if (vl2 instanceof ValueWrapper) {
                Formula fla2 = (Formula) vl2;
                int type = fla2.getFormulaType();
                if (f) {
                    if (ca2 instanceof StyledCell) {
                        if (type != 0) {
                            fla2.sheet = this.model;
                            fla2.row = (short) (row - 1);
                            fla2.col = (byte) (col - 1);
                        } else {
                            RecalcEngine.recalcCell(this.model, row - 1, col - 1, fla2, true);
                        }
                    }
                } else if (type != 0) {
                    fla2.sheet = this.model;
                    fla2.row = (short) (row - 1);
                    fla2.col = (byte) (col - 1);
                    FormulaRecalc.flush();
                } else {
                    RecalcEngine.recalcCell(this.model, row - 1, col - 1, fla2, true);
                }
            } else if (!this.model.dirty && (vl2 instanceof ChartElement)) {
                this.model.dirty = true;
            }
        }
        if (!this.context.isMustSave() && !this.model.isFormulaMode()) {
            this.context.mustSave();
        }
        // Example: with cachedLastRow 10 and cachedLastCol 8, a write at (5, 2) keeps the bounds,
        // while one at (10, 2) or (5, 9) marks them for recomputation.
        if (row >= this.cachedLastRow || col >= this.cachedLastCol
                || (ca2 == null || ca2.getCellValue() == null) && (row == this.cachedLastRow || col == this.cachedLastCol)) {
            this.dirty6 = true;
        }
    }

    /**
     * Sets a value at view coordinates, keeping a stored cell's style through setCellValue;
     * without a stored cell a new one is made from the value alone. type is passed on as
     * setCellAt's flags.
     */
    public void setCellValue3(int row, int col, Object value, int type) {
        int modelRow = row + 1;
        int modelCol = col + 1;
        CellAttribute a = getCell(modelRow, modelCol);
        if (a == null) {
            a = CellFactory.getCell(value);
        } else {
            a = a.setCellValue(value);
        }
        setCellAt(modelRow, modelCol, a, type);
    }

    /**
     * Updates the record of a view row: an existing record gets the new alignment, while a missing
     * one is created with hAlign, 1 or 0 from the view's isBorderVisible and the subtle theme
     * fill. Either way the decoration flag is then set to value and the record is stored under
     * column -1, the header line.
     */
    public void setRowBool(int row, int hAlign, boolean value, int flags) {
        CellStyle s = invalidateFrom(row);
        if (s == null) {
            s = CellFactory.getStyle(hAlign, this.model.isBorderVisible() ? 1 : 0, 0, ThemeColors.subtleFill.d());
        } else {
            s = s.withAlignment(hAlign);
        }
        s = s.withDecoration(value);
        setCellAt(row, -1, s, flags);
    }

    /**
     * Stores color.d() as the row record's color, creating a record with alignment -1 and that
     * value when the row has none.
     */
    public void setRowColor(int row, com.android.a.a.g color, int flags) {
        CellStyle s = invalidateFrom(row);
        if (s == null) {
            s = CellFactory.getStyle(-1, 0, 0, color.d());
        } else {
            s = s.withColor(color.d());
        }
        setRowStyle(row, s, flags);
    }

    /**
     * Row records sit in column 0 of the model, which column -1 names in view coordinates.
     */
    public void setRowStyle(int row, CellStyle s, int flags) {
        setCellAt(row, -1, s, flags);
    }

    /**
     * Sets the color flag of the row record to flag, creating a record with alignment -1 and the
     * subtle theme fill when the row has none; setRowHidden passes hide == 0.
     */
    public void setRowFlag(int row, boolean flag, int flags) {
        CellStyle s = invalidateFrom(row);
        if (s == null) {
            s = CellFactory.getStyle(-1, 0, 0, ThemeColors.subtleFill.d());
        }
        s = s.withColorFlag(flag);
        setRowStyle(row, s, flags);
    }

    /**
     * Relinks each stored cell from wb1 to wb2 with the given ids through
     * SheetRangeHelper.relinkCell; cells holding a ValueWrapper are skipped.
     */
    void updateCellsFor(Workbook wb1, Workbook wb2, int id1, int id2) {
        CellIterator ic = reverseIterator();
        while (ic.hasNext()) {
            CellAttribute ca = (CellAttribute) ic.next();
            Object o = ca.getCellValue();
            if (o == null || !(o instanceof ValueWrapper)) {
                SheetRangeHelper.relinkCell(ca, wb1, wb2, id1, id2);
            }
        }
    }

    // Returns the cached entry whose key is nearest to k1.
    int[] findCachedEntry(int k1, float scale) {
        // A call when consumeFirst() reports true, or with a scale other than the stored one,
        // empties the table, records the scale and returns null, so the first lookup after a scale
        // change always misses. Otherwise an exact key wins at once; failing that, the slot with
        // the smallest absolute difference is taken, the first such slot on ties. Example: keys
        // 10, 40 and 25 with k1 30 pick 25, at difference 5. The chosen slot's hit count rises,
        // and an empty table returns null.
        if (consumeFirst() || scale != this.cacheFloatKey) {
            clearCache();
            this.cacheFloatKey = scale;
            return null;
        }
        // Allocated here as well as in storeCache, so a lookup before any store never meets a null
        // array.
        if (this.cacheValues == null) {
            this.cacheValues = new int[50];
        }
        int match = -1;
        int minDiff = Integer.MAX_VALUE;
        for (int i = 0; i < this.cacheSize; i++) {
            if (this.cacheKeys[i] == k1) {
                match = i;
                break;
            }
            int diff = Math.abs(this.cacheKeys[i] - k1);
            if (diff < minDiff) {
                match = i;
                minDiff = diff;
            }
        }
        if (match >= 0) {
            this.cacheHits[match] += 1L;
            this.cacheResult[0] = this.cacheKeys[match];
            this.cacheResult[1] = this.cacheValues[match];
        }
        return match >= 0 ? this.cacheResult : null;
    }

    /**
     * Returns the cached last used column, rebuilt first when stale; no row is searched.
     */
    public int firstRowWithValue() {
        return getLastCol();
    }

    @Override
    public int lastIndexOf(int col) {
        if (col == 0) {
            if (consumeFirst()) {
                this.cachedRow0Attr = lastIndexOfRange(col, col);
                clearCache();
            }
            return this.cachedRow0Attr;
        }
        return super.lastIndexOf(col);
    }

    /**
     * Returns a column, not a row: the rightmost counting column found in rows rowStart..rowEnd,
     * clipped to the last stored row, or 0. Each row is scanned from its last stored column
     * leftward and stops at its first counting cell, so only that row's rightmost one meets the
     * running maximum. Counting follows findRowBound. With skipHidden, columns for which
     * isColumnVisible(col - 1) is true are skipped, and the forced default style returns 16383.
     */
    int findFirstRow(int rowStart, int rowEnd, boolean skipHidden) {
        TableCursor ls = this.context.getLibSet();
        TextStyle ts = ls.cellAt(this.model.getDefaultAttrIndex());
        if (ts != null && ts.hasIndent && ts.indent) {
            return 16383;
        }
        int cfr0 = 0;
        int end = Math.min(getMaxRowC(), rowEnd);
        for (int row = rowStart; row <= end; row++) {
            for (int col = findPrevious(row); col >= 0; col--) {
                if (!skipHidden || !this.model.isColumnVisible(col - 1)) {
                    CellAttribute a = getCell(row, col);
                    if (a != null) {
                        int attrIdx = a.getAttrIndex();
                        boolean hasContent = a.getCellValue() != null;
                        if (hasContent || attrIdx >= 1 || (a instanceof StyledCell)) {
                            if (col == 0 || !hasContent) {
                                TextStyle s = ls.cellAt(attrIdx);
                                if (s != null && s.needsSharedAttr(this.context)) {
                                    if (cfr0 >= col) {
                                        break;
                                    }
                                    cfr0 = col;
                                    break;
                                }
                            } else {
                                if (cfr0 >= col) {
                                    break;
                                }
                                cfr0 = col;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return cfr0;
    }

    /**
     * Lightweight store used by the moving and reset code: negative positions are ignored and
     * return null, and an empty cell becomes a removal. The bounds are always marked stale, but no
     * formula is recalculated and the workbook is not marked for saving.
     */
    public CellAttribute replaceCell(int row, int col, CellAttribute a) {
        if (row < 0 || col < 0) {
            return null;
        }
        CellAttribute ca2 = a == null || !a.isEmpty() ? a : null;
        this.dirty6 = true;
        return super.setCell(row, col, ca2);
    }

    @Override
    public void insertRowSpan(int row, int len) {
        int modelRow = row + 1;
        if (modelRow > getMaxRowA() + 1) {
            return;
        }
        CellAttribute[] bca = getRowArray(modelRow - 1);
        CellAttribute[] fca = getRowArray(modelRow);
        super.insertRowSpan(modelRow, len);
        SheetUtil.applyRowStyles(this, bca, fca, modelRow, len);
        if (modelRow == this.cachedLastRow + 1) {
            this.dirty6 = true;
        } else if (modelRow < this.cachedLastRow) {
            this.cachedLastRow += len;
        }
    }

    /**
     * Deletes columns col + 1..col + cspan within rows row + 1..row + rspan and closes the gap
     * from the right. Rows are clipped to lastIndexOfRange over columns col..cl, with cl from
     * getMaxColB, and nothing happens when row and col both lie at or past those limits. Each
     * column past the block then moves cspan to the left, in order from left to right, with
     * SheetUtil.fillFromLeft after each column and fillRightBlock once at the end. Example: col 2
     * and cspan 2 empty model columns 3 and 4, then move 5 to 3 and 6 to 4.
     */
    void moveRange(int row, int col, int rspan, int cspan) {
        int cl = getMaxColB();
        int rl = lastIndexOfRange(col, cl);
        int newLast = Math.min(row + rspan, rl);
        if (row >= rl && col >= cl) {
            return;
        }
        int mrc = getMaxRowC();
        for (int cc = col + 1; cc <= col + cspan; cc++) {
            for (int rc = row + 1; rc <= newLast; rc++) {
                if (rc <= mrc) {
                    replaceCell(rc, cc, null);
                }
            }
        }
        int col2 = col + cspan;
        while (col2 + 1 <= cl) {
            for (int rc2 = row + 1; rc2 <= newLast; rc2++) {
                if (rc2 <= mrc) {
                    CellAttribute tca = getCell(rc2, col2 + 1);
                    replaceCell(rc2, col2 + 1, null);
                    replaceCell(rc2, col2 + 1 - cspan, tca);
                }
            }
            SheetUtil.fillFromLeft(this.model, row, col2, rspan, cspan);
            col2++;
        }
        SheetUtil.fillRightBlock(this.model, row, col, rspan, cspan, cl);
    }

    /**
     * Clears values and resets styles of a selection whose shape CellTextUtil.getSelectionType
     * works out from the view coordinates. Each branch clears picture values and releases values
     * through SheetRangeHelper before writing. A cell carrying a valid extension value 16249 keeps
     * it in a bare cell in the first two branches, while the block branch hands it to the view's
     * clearRange.
     */
    void resetRange(int rowStart, int colStart, int rowEnd, int colEnd, int flags) {
        int selType = CellTextUtil.getSelectionType(rowStart - 1, colStart - 1, rowEnd - 1, colEnd - 1);
        switch (selType) {
            // Acts on every column of rows rowStart..rowEnd; with no default row style and rowEnd
            // 0 there is nothing to reset.
            case 2: {
                int limit = getMaxRowC();
                if (this.model.defaultRowStyleId < 1 && rowEnd == 0) {
                    return;
                }
                int[] attrIds = null;
                // attrIds records, per column from 1, the column record's style when it is at
                // least 1 and -1 otherwise, sized by the rightmost styled column; columns without
                // a record keep 0.
                int lc0 = findPrevious(0);
                while (lc0 >= 1) {
                    CellAttribute oca = getCell(0, lc0);
                    if (oca != null) {
                        int attrIdx = oca.getAttrIndex();
                        if (attrIdx >= 1) {
                            if (attrIds == null) {
                                attrIds = new int[lc0 + 1];
                            }
                            attrIds[lc0] = attrIdx;
                        } else if (attrIds != null) {
                            attrIds[lc0] = -1;
                        }
                    }
                    lc0--;
                }
                // defAttr is -1 only when there is neither a default row style nor any styled
                // column record, and then rowEnd is clipped to the last stored row; otherwise it
                // is -2.
                int defAttr;
                if (this.model.defaultRowStyleId < 1 && attrIds == null) {
                    rowEnd = Math.min(limit, rowEnd);
                    defAttr = -1;
                } else {
                    defAttr = -2;
                }
                if (defAttr == -1 && attrIds != null) {
                    defAttr = -2;
                }
                for (int row = rowEnd; row >= rowStart; row--) {
                    // With styled column records, every row in the range, stored or not, gets a
                    // fresh row record cell with defAttr, so rows past the stored ones are created
                    // too.
                    if (attrIds != null) {
                        setCellAt(row, 0, CellFactory.getCellWithAttr(null, defAttr), flags);
                    }
                    if (row <= limit) {
                        for (int col = findPrevious(row); col >= 0; col--) {
                            CellAttribute acac2 = getCell(row, col);
                            if (acac2 != null) {
                                // The row record in column 0 keeps its value and takes defAttr;
                                // the other cells lose their value.
                                if (col == 0) {
                                    setCellAt(row, col, acac2.setAttrIndex(defAttr), flags);
                                } else {
                                    Object value = acac2.getCellValue();
                                    if (value instanceof PictureObject) {
                                        ((PictureObject) value).clear(this.model.getDocumentRecord(), 24, this.model.getDocumentRecord().getSheetIndex());
                                    }
                                    SheetRangeHelper.releaseCellValue(this.context, this.model, row - 1, col - 1, value, flags);
                                    int pic = acac2.getExtAttrValue(16249);
                                    // A valid extension value 16249 survives in a bare cell with
                                    // style -1; without one the cell is removed.
                                    if (CellTextUtil.isValidIndex(pic)) {
                                        CellAttribute tca = CellFactory.getCellWithAttr(null, -1);
                                        tca.setExtAttrValue(16249, pic);
                                        setCellAt(row, col, tca, flags);
                                    } else {
                                        setCellAt(row, col, null, flags);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Acts on whole columns colStart..colEnd: first their column records in row 0, then
            // their cells in every stored row up to rowEnd. One shared cell with style -2 (rca) is
            // reused for every fill.
            case 1: {
                int limit2 = getMaxRowC();
                if (this.model.defaultRowStyleId < 1 && rowEnd == 0) {
                    return;
                }
                CellAttribute rca = CellFactory.getCellWithAttr(null, -2);
                for (int col2 = colEnd; col2 >= colStart; col2--) {
                    CellAttribute oca = getCell(0, col2);
                    if (oca == null) {
                        // A missing column record is created only when the view has a default row
                        // style; an existing one gets -2 with a default row style and -1 without.
                        if (this.model.defaultRowStyleId >= 1) {
                            setCellAt(0, col2, rca, flags);
                        }
                    } else {
                        setCellAt(0, col2, oca.setAttrIndex(this.model.defaultRowStyleId >= 1 ? -2 : -1), flags);
                    }
                }
                for (int row2 = Math.min(limit2, rowEnd); row2 >= rowStart; row2--) {
                    CellAttribute bca = getCell(row2, 0);
                    // In a row whose row record has a style of at least 1, cells are reset to rca
                    // instead of removed, and a missing cell is filled with rca.
                    int rowAttrId = bca != null ? bca.getAttrIndex() : -1;
                    for (int col3 = colEnd; col3 >= colStart; col3--) {
                        CellAttribute oca = getCell(row2, col3);
                        if (oca == null) {
                            if (rowAttrId >= 1) {
                                setCellAt(row2, col3, rca, flags);
                            }
                        } else {
                            Object value = oca.getCellValue();
                            if (value instanceof PictureObject) {
                                ((PictureObject) value).clear(this.model.getDocumentRecord(), 24, this.model.getDocumentRecord().getSheetIndex());
                            }
                            SheetRangeHelper.releaseCellValue(this.context, this.model, row2 - 1, col3 - 1, value, flags);
                            int pic = oca.getExtAttrValue(16249);
                            if (CellTextUtil.isValidIndex(pic)) {
                                CellAttribute tca = CellFactory.getCellWithAttr(null, rowAttrId >= 1 ? -2 : -1).setExtAttrValue(16249, pic);
                                setCellAt(row2, col3, tca, flags);
                            } else {
                                setCellAt(row2, col3, rowAttrId >= 1 ? rca : null, flags);
                            }
                        }
                    }
                }
                break;
            }
            // Resets the whole sheet: the view's print attribute is set to -1 when a default row
            // style exists, then every stored cell is visited. Outside the headers a StyledCell
            // survives without value, style and extension attribute 32715 unless that leaves it
            // empty, and any other cell is removed. Header cells in row 0 or column 0 keep their
            // record and only lose their style index.
            case 3:
                if (this.model.defaultRowStyleId != -1) {
                    this.model.setPrintAttr(-1);
                }
                CellIterator ic = reverseIterator();
                while (ic.hasNext()) {
                    CellAttribute ca = (CellAttribute) ic.next();
                    int mdRow = ic.currentRowIndex() + 1;
                    int mdCol = ic.currentColIndex() + 1;
                    if (mdRow != 0 && mdCol != 0) {
                        Object value = ca.getCellValue();
                        if (value instanceof PictureObject) {
                            ((PictureObject) value).clear(this.model.getDocumentRecord(), 24, this.model.getDocumentRecord().getSheetIndex());
                        }
                        SheetRangeHelper.releaseCellValue(this.context, this.model, mdRow - 1, mdCol - 1, value, flags);
                        ca = ca instanceof StyledCell ? ca.setCellValue(null).setAttrIndex(-1).delExtAttrValue(32715) : null;
                        if (ca != null && ca.isEmpty()) {
                            ca = null;
                        }
                    } else {
                        ca = ca.setAttrIndex(-1);
                    }
                    setCellAt(mdRow, mdCol, ca, flags);
                }
                break;
            // Resets a block cell by cell from the bottom right. An existing cell is replaced by
            // rca after its value is released. A missing cell gets rca only for selection type 0,
            // and only when the row's position style, else the column's, else the default row
            // style, is at least 1; for other types it stays missing. Those fills use replaceCell,
            // so they skip recalculation and the save mark.
            default:
                CellAttribute rca;
                rca = CellFactory.getCellWithAttr(null, -2);
                for (int row = rowEnd; row >= rowStart; row--) {
                    int limit = this.model.getRowPosition(row - 1);
                    for (int col = colEnd; col >= colStart; col--) {
                        CellAttribute oca3 = getCell(row, col);
                        if (oca3 == null) {
                            if (selType == 0) {
                                int colAttr = limit == -1 ? this.model.getColumnPosition(col - 1) : limit;
                                colAttr = colAttr == -1 ? this.model.defaultRowStyleId : colAttr;
                                if (colAttr < 1) {
                                    continue;
                                }
                            } else if (selType != 1 || limit < 1) {
                                continue;
                            }
                            replaceCell(row, col, rca);
                        } else {
                            Object tvalue = oca3.getCellValue();
                            if (tvalue instanceof PictureObject) {
                                ((PictureObject) tvalue).clear(this.model.getDocumentRecord(), 24, this.model.getDocumentRecord().getSheetIndex());
                            }
                            SheetRangeHelper.releaseCellValue(this.context, this.model, row - 1, col - 1, oca3.getCellValue(), flags);
                            int pic = oca3.getExtAttrValue(16249);
                            setCellAt(row, col, rca, flags);
                            if (CellTextUtil.isValidIndex(pic)) {
                                // The replaced cell's extension value 16249 is cleared through the
                                // view's clearRange in view coordinates, after rca has been
                                // written.
                                this.model.clearRange(row - 1, col - 1, 16249, pic);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Column counterpart of setRowBool: a missing record is created with hAlign and 1 or 0 from
     * isHeaderVisible, an existing one gets hAlign through withBorder, and the decoration flag is
     * then set to value. setSize passes the width and the custom mark this way.
     */
    public void setColBool(int col, int hAlign, boolean value, int flags) {
        CellStyle s = getColStyle(col);
        if (s == null) {
            s = CellFactory.getStyle(hAlign, this.model.isHeaderVisible() ? 1 : 0, 0, ThemeColors.subtleFill.d());
        } else {
            s = s.withBorder(hAlign);
        }
        s = s.withDecoration(value);
        setColStyle(col, s, flags);
    }

    /**
     * Stores color.d() as the column record's color, creating a record with alignment -1 when the
     * column has none.
     */
    void setColColor(int col, com.android.a.a.g color, int flags) {
        CellStyle s = getColStyle(col);
        if (s == null) {
            s = CellFactory.getStyle(-1, 0, 0, color.d());
        } else {
            s = s.withColor(color.d());
        }
        setColStyle(col, s, flags);
    }

    /**
     * Column records sit in row 0 of the model, which row -1 names in view coordinates.
     */
    void setColStyle(int col, CellStyle s, int flags) {
        setCellAt(-1, col, s, flags);
    }

    /**
     * Sets the decoration flag of the row record, creating a record with the subtle theme fill
     * when the row has none; setRowAutoFit passes autoFit == 0.
     */
    void setRowFlagAll(int row, boolean value, int flags) {
        CellStyle s = invalidateFrom(row);
        if (s == null) {
            s = CellFactory.getStyle(-1, 0, 0, ThemeColors.subtleFill.d());
        }
        s = s.withDecoration(value);
        setCellAt(row, -1, s, flags);
    }

    /**
     * Same cached bound as getLastRow, rebuilt first when stale.
     */
    public int getLastRowIndex() {
        return getLastRow();
    }

    /**
     * Reads only: returns the record of view row row, the value of model cell (row + 1, 0) when it
     * is a CellStyle, else null; the row setters and getters start here.
     */
    CellStyle invalidateFrom(int row) {
        CellAttribute ca = getCell(row + 1, 0);
        return ca == null || !(ca.getCellValue() instanceof CellStyle) ? null : (CellStyle) ca.getCellValue();
    }

    @Override
    public void removeRowSpan(int row, int len) {
        int modelRow = row + 1;
        if (modelRow > getMaxRowC()) {
            return;
        }
        super.removeRowSpan(modelRow, len);
        if (modelRow + len < this.cachedLastRow) {
            this.cachedLastRow -= len;
        } else if (modelRow <= this.cachedLastRow) {
            this.dirty6 = true;
        }
    }

    /**
     * Removes rows delRow..delCol2 within columns delCol1..srcRow2 and pulls the rows below up,
     * doing nothing when delRow lies past the last stored row of those columns. Each row from
     * delCol2 + 1 to that last row is copied upward from delRow, and the rows left over at the
     * bottom are emptied. Example: delRow 3 and delCol2 5 copy row 6 to 3 and row 7 to 4, then
     * clear the last three rows. SheetUtil.fillFromTop then runs once per index from delCol2 below
     * the last stored row, with the removed row count delCol2 - delRow + 1.
     */
    void collapseRange(int delRow, int delCol1, int delCol2, int srcRow2) {
        int rowEnd = lastIndexOfRange(delCol1, srcRow2);
        if (delRow > rowEnd) {
            return;
        }
        int nirb = delRow;
        for (int row = delCol2 + 1; row <= rowEnd; row++) {
            for (int col = delCol1; col <= srcRow2; col++) {
                replaceCell(nirb, col, getCell(row, col));
            }
            nirb++;
        }
        for (; nirb <= rowEnd; nirb++) {
            for (int col = delCol1; col <= srcRow2; col++) {
                replaceCell(nirb, col, null);
            }
        }
        int max = getMaxRowC();
        for (int col = delCol2; col < max; col++) {
            SheetUtil.fillFromTop(this.model, col, delCol1 - 1, delCol2 - delRow + 1, srcRow2 - delCol1 + 1);
        }
        this.dirty6 = true;
    }

    /**
     * Column counterpart of setRowFlag, storing through setCellAt at row -1 directly.
     */
    public void setColFlag(int col, boolean flag, int flags) {
        CellStyle s = getColStyle(col);
        if (s == null) {
            s = CellFactory.getStyle(-1, 0, 0, ThemeColors.subtleFill.d());
        }
        s = s.withColorFlag(flag);
        setCellAt(-1, col, s, flags);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public int getColumnLimit() {
        return super.getMaxColD();
    }

    /**
     * Returns the largest last stored column over rows rowStart..rowEnd, clipped to the last
     * stored row and capped at maxCol, or -1 when it stays below minCol. Example: rows ending at
     * columns 4 and 9 with minCol 2 and maxCol 6 give 6.
     */
    int findMaxColumn(int rowStart, int minCol, int rowEnd, int maxCol) {
        int cfcMax = -1;
        int end = Math.min(rowEnd, getMaxRowC());
        for (int r = rowStart; r <= end; r++) {
            int cr = findPrevious(r);
            if (cfcMax < cr) {
                cfcMax = cr;
            }
        }
        if (cfcMax < minCol) {
            return -1;
        }
        if (cfcMax > maxCol) {
            return maxCol;
        }
        return cfcMax;
    }

    /**
     * Reads the record of view column col from row 0 of the model; null when it is missing or not
     * a CellStyle.
     */
    CellStyle getColStyle(int col) {
        CellAttribute ca = getCell(0, col + 1);
        return ca == null || !(ca.getCellValue() instanceof CellStyle) ? null : (CellStyle) ca.getCellValue();
    }

    /**
     * col is a view column; a start past the base model's column limit is ignored.
     * SheetUtil.fillAttrRange styles the len new columns over all stored rows. Inserting exactly
     * at the last used column forces a rescan, while inserting before it shifts that column right
     * by len.
     */
    void insertColumns(int col, int len) {
        int modelCol = col + 1;
        if (modelCol > getMaxColD()) {
            return;
        }
        super.insertColumnSpan(modelCol, len);
        SheetUtil.fillAttrRange(this, modelCol, len, getMaxRowC());
        if (modelCol == this.cachedLastCol) {
            this.dirty6 = true;
        } else if (modelCol < this.cachedLastCol) {
            this.cachedLastCol += len;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        this.model = null;
        this.context = null;
    }

    /**
     * Returns the highest row of the block holding any stored cell, style-only cells included, or
     * -1; each row is clipped to its last stored column.
     */
    int findLastNonEmptyRow(int rowStart, int colStart, int rowEnd, int colEnd) {
        for (int row = Math.min(rowEnd, getMaxRowC()); row >= rowStart; row--) {
            int cnt = Math.min(colEnd, findPrevious(row));
            for (int col = colStart; col <= cnt; col++) {
                CellAttribute a = getCell(row, col);
                if (a != null) {
                    return row;
                }
            }
        }
        return -1;
    }

    /**
     * col is a view column; a start past the column limit is ignored. Removed columns ending
     * before the last used column move it left by len; any other removal forces a rescan, even one
     * wholly to its right.
     */
    void removeColumns(int col, int len) {
        int modelCol = col + 1;
        if (modelCol > getMaxColD()) {
            return;
        }
        super.removeColumnSpan(modelCol, len);
        if (modelCol + len < this.cachedLastCol) {
            this.cachedLastCol -= len;
        } else {
            this.dirty6 = true;
        }
    }

    /**
     * Reads isLocked from the row record; for a row without a record, the view's hasBorder answer
     * is returned instead.
     */
    boolean isRowHidden(int row) {
        CellStyle s = invalidateFrom(row);
        return s == null ? this.model.hasBorder() : s.isLocked();
    }

    /**
     * Scans rows from 1 down and, in each, columns from 1 rightward, so the header row and column
     * are skipped. Returns the first cell with a value as {row, col} in view coordinates, or null;
     * style-only cells are passed over.
     */
    int[] findFirstCell() {
        int lastCol;
        int lastRow = getMaxRowC();
        for (int row = 1; row <= lastRow; row++) {
            lastCol = findPrevious(row);
            for (int col = 1; col <= lastCol; col++) {
                CellAttribute a = getCell(row, col);
                if (a != null && a.getCellValue() != null) {
                    return new int[]{row - 1, col - 1};
                }
            }
        }
        return null;
    }

    /**
     * Reads only: returns the highest model row from 1, starting at lastIndexOfRange(colStart,
     * colEnd), with a non-blank cell between colStart and colEnd. Each row is clipped to
     * firstIndexFrom and to its last stored column; 0 is returned when no row qualifies.
     */
    int deleteColumns(int colStart, int colEnd) {
        for (int row = lastIndexOfRange(colStart, colEnd); row >= 1; row--) {
            int first = Math.max(colStart, firstIndexFrom(row));
            int last = Math.min(colEnd, getCellCountInRow(row));
            for (int col = first; col <= last; col++) {
                CellAttribute ca = getCell(row, col);
                if (ca != null && !ca.isBlank()) {
                    return row;
                }
            }
        }
        return 0;
    }

    /**
     * Column counterpart of isRowHidden, falling back to the view's isHidden.
     */
    boolean isColHidden(int col) {
        CellStyle s = getColStyle(col);
        return s == null ? this.model.isHidden() : s.isLocked();
    }

    /**
     * Returns the smallest view row and, separately, the smallest view column over cells outside
     * the header row and column that have a value, a style or an others array; the two may come
     * from different cells. With no such cell the result is {1048575, 16383}. Example: cells at
     * model (3, 9) and (8, 2) give {2, 1}.
     */
    int[] findUsedStart() {
        int maxRow = getMaxRowC();
        int minRow = 1048575;
        int minCol = 16383;
        for (int row = 1; row <= maxRow; row++) {
            int maxCol = findPrevious(row);
            for (int col = 1; col <= maxCol; col++) {
                CellAttribute ca = getCell(row, col);
                if (ca != null && (ca.getCellValue() != null || ca.getAttrIndex() != -1 || ca.getOthersArray() != null)) {
                    if (minRow > row - 1) {
                        minRow = row - 1;
                    }
                    if (minCol > col - 1) {
                        minCol = col - 1;
                    }
                }
            }
        }
        return new int[]{minRow, minCol};
    }

    /**
     * Returns the highest model row, row 0 included, holding a value in some column from 1, or -1.
     */
    int findLastRowWithValue() {
        for (int c = getMaxRowC(); c >= 0; c--) {
            if (findLastColInRow(c) > 0) {
                return c;
            }
        }
        return -1;
    }

    /**
     * Returns findPrevious(row), the index the scans here use as the row's last stored column,
     * rather than a count of cells.
     */
    public int getCellCountInRow(int row) {
        return findPrevious(row);
    }

    /**
     * Adds a key and value to the lookup table with a hit count of 0. While slots are free they
     * fill in order; at 50 the slot with the fewest hits, the first one on ties, is overwritten.
     * No check for an existing equal key is made, so a key may fill two slots, and findCachedEntry
     * then stops at the first.
     */
    void storeCache(int key, int value) {
        if (this.cacheValues == null) {
            this.cacheValues = new int[50];
        }
        if (this.cacheSize == 50) {
            long minCount = Long.MAX_VALUE;
            int idx = 0;
            for (int i = 0; i < this.cacheSize; i++) {
                if (this.cacheHits[i] < minCount) {
                    minCount = this.cacheHits[i];
                    idx = i;
                }
            }
            this.cacheHits[idx] = 0L;
            this.cacheValues[idx] = value;
            this.cacheKeys[idx] = key;
            return;
        }
        this.cacheHits[this.cacheSize] = 0L;
        this.cacheValues[this.cacheSize] = value;
        this.cacheKeys[this.cacheSize] = key;
        this.cacheSize++;
    }

    /**
     * Returns a column, not a row: the rightmost column from 1 holding a value in any row, row 0
     * included, or 0. Each row scans leftward only down to the best column found so far, so rows
     * visited later stop early.
     */
    int findMaxRowWithValue() {
        int mfci = 0;
        for (int row = getMaxRowC(); row >= 0; row--) {
            int lca = findPrevious(row);
            for (int col = lca; col > mfci; col--) {
                CellAttribute a = getCell(row, col);
                if (a != null && a.getCellValue() != null) {
                    mfci = col;
                    break;
                }
            }
        }
        return mfci;
    }

    /**
     * The rightmost column from 1 of the row that holds a value, or -1; the row record in column 0
     * is never counted.
     */
    int findLastColInRow(int row) {
        for (int col = findPrevious(row); col >= 1; col--) {
            CellAttribute ca = getCell(row, col);
            if (ca != null && ca.getCellValue() != null) {
                return col;
            }
        }
        return -1;
    }

    /**
     * Returns the cached used row, rebuilding both bounds through recalcBounds first when a write
     * has marked them stale.
     */
    int getLastRow() {
        if (this.dirty6) {
            recalcBounds();
        }
        return this.cachedLastRow;
    }

    /**
     * Highest row from 1 with a value in the column, starting at lastIndexOf(col), so column 0
     * uses the cached row-record answer.
     */
    int findLastRowInCol(int col) {
        for (int row = lastIndexOf(col); row >= 1; row--) {
            CellAttribute ca = getCell(row, col);
            if (ca != null && ca.getCellValue() != null) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Returns the cached used column, rebuilding both bounds first when stale.
     */
    int getLastCol() {
        if (this.dirty6) {
            recalcBounds();
        }
        return this.cachedLastCol;
    }

    /**
     * Converts the row record's getFontSize value with ConstantPool.colorFromArgbInt; a row
     * without a record gets the subtle theme fill.
     */
    com.android.a.a.g getRowColor(int row) {
        CellStyle s = invalidateFrom(row);
        if (s == null) {
            return ThemeColors.subtleFill;
        }
        return ConstantPool.colorFromArgbInt(s.getFontSize());
    }

    /**
     * Column counterpart of getRowColor, reading the record from row 0.
     */
    com.android.a.a.g getColColor(int col) {
        CellStyle s = getColStyle(col);
        if (s != null) {
            return ConstantPool.colorFromArgbInt(s.getFontSize());
        }
        return ThemeColors.subtleFill;
    }

    public SheetView getModel() {
        return this.model;
    }

    /**
     * Resets only the live slots, with keys set to -1 and values and hits to 0, then empties the
     * table. cacheValues is reached only when cacheSize is above 0, and storeCache has allocated
     * it by then.
     */
    void clearCache() {
        int i = 0;
        while (i < this.cacheSize) {
            this.cacheValues[i] = 0;
            this.cacheKeys[i] = -1;
            this.cacheHits[i] = 0;
            i++;
        }
        this.cacheSize = 0;
    }

    // ---- Members the sheet asks for. Unless said otherwise, rows and columns are model
    // coordinates (view coordinates plus one); row and column header records are CellStyles whose
    // value is the size, bit 0x01 of the flags marks a visible line and bit 0x02 a size set by
    // hand. ----

    /** Number of rows the column reaches (the last stored row): getSpanWidth asks column 0, the row records. */
    public int getRowHeight(int modelCol) {
        // For column 0 the answer comes from cachedRow0Attr; a negative answer is raised to 0.
        return Math.max(lastIndexOf(modelCol), 0);
    }

    /** Sets the height of a row (view coordinates), keeping its other settings. */
    public void setRowHeight(int row, int height) {
        CellStyle s = invalidateFrom(row);
        // An existing record gets the new size through withBorder and keeps the rest; a new one
        // starts with the size and the subtle theme fill.
        s = s == null ? CellFactory.getStyle(height, 0, 0, ThemeColors.subtleFill.d()) : s.withBorder(height);
        setRowStyle(row, s, 0);
    }

    /** Sets the width of a column (view coordinates), keeping its other settings. */
    public void setColumnWidth(int col, int width) {
        CellStyle s = getColStyle(col);
        // Same pattern as setRowHeight, with the record stored in row 0.
        s = s == null ? CellFactory.getStyle(width, 0, 0, ThemeColors.subtleFill.d()) : s.withBorder(width);
        setColStyle(col, s, 0);
    }

    /** Sets the width of a column (view coordinates) and whether it was set by hand. */
    public void setSize(int col, int width, boolean custom, int flags) {
        setColBool(col, width, custom, flags);
    }

    /** Hides (hide not 0) or shows a row (view coordinates). */
    public void setRowHidden(int row, int hide) {
        setRowFlag(row, hide == 0, 0);
    }

    /** A row whose height follows its contents (autoFit not 0) loses the mark of a hand-set height. */
    public void setRowAutoFit(int row, int autoFit) {
        setRowFlagAll(row, autoFit == 0, 0);
    }

    /** The style index of a row, or -1 when the row has none. */
    public int getRowFormat(int modelRow) {
        CellStyle s = invalidateFrom(modelRow - 1);
        // The style index is read through getFontSize of the row record.
        return s == null ? -1 : s.getFontSize();
    }

    /** The outline level of a row. */
    public int getRowLevel(int modelRow) {
        CellStyle s = invalidateFrom(modelRow - 1);
        return s == null ? 0 : s.getVerticalAlign();
    }

    /** Number of columns the row reaches (the last stored column). */
    public int getRowSpan(int modelRow) {
        // Rows past the last stored row give 0 without asking findPrevious.
        return modelRow <= getMaxRowC() ? Math.max(findPrevious(modelRow), 0) : 0;
    }

    /** Number of columns the row reaches (as getRowSpan): callers pass a row (usedLength, getColumnLevelAt). */
    public int getColumnSpan(int modelRow) {
        return getRowSpan(modelRow);
    }

    /** The style index of a stored cell, or -1. */
    public int getSpanIndex(int modelRow, int modelCol) {
        CellAttribute a = getCell(modelRow, modelCol);
        return a == null ? -1 : a.getAttrIndex();
    }

    public int getUsedRowCount() {
        // These three read the lazily rebuilt bounds, so a call after writes may run a full
        // recalcBounds scan.
        return getLastRow();
    }

    public int getRowCount() {
        return getLastRow();
    }

    public int getColumnCount() {
        return getLastCol();
    }

    public int getMaxRow() {
        return getMaxRowC() - 1; // view coordinates, as SheetView.getMaxRowLimit's 1048575
    }

    public int getMaxColumn() {
        return getMaxColD() - 1; // view coordinates, as SheetView.getMaxColumnLimit's 16383
    }

    public int getLastUsedRow() {
        return findLastRowWithValue();
    }

    public int getFrozenRows() {
        return this.model.getFreezeRow();
    }

    public int getFrozenColumns() {
        // Answered by findMaxRowWithValue, the rightmost column holding a value.
        return findMaxRowWithValue();
    }

    /** Number of stored rows (row 0 holds the column records). */
    public int size() {
        return getMaxRowC() + 1;
    }

    /** The stored cells of a row (view coordinates), or null. */
    public CellAttribute[] getEntry(int row) {
        // The row array is read at model row row + 1; rows at or past getMaxRowC() give null.
        return row < getMaxRowC() ? getRowArray(row + 1) : null;
    }

    /** Number of columns that may hold a column record. */
    public int getHeaderCount() {
        return getMaxColD() + 1;
    }

    /** The record of a column (view coordinates), or null. */
    public CellStyle getHeader(int col) {
        return getColStyle(col);
    }

    public int lineCount() {
        return getHeaderCount();
    }

    /** The next column at or after col (or after it, unless include) of the row holding a cell; -1 if none. */
    public int findColumn(int modelCol, int modelRow, boolean include) {
        // Rows past the last stored row have no columns to search; a found model column is
        // returned minus one, in view terms.
        int last = modelRow <= getMaxRowC() ? findPrevious(modelRow) : -1;
        for (int c = include ? modelCol : modelCol + 1; c <= last; c++) {
            if (getCell(modelRow, c) != null) {
                return c - 1;
            }
        }
        return -1;
    }

    /** The next row at or after row (or after it, unless include) holding a cell in the column; -1 if none. */
    public int findRow(int modelCol, int modelRow, boolean include) {
        // The search is bounded by lastIndexOf, which for column 0 is the cached row-record
        // answer.
        int last = lastIndexOf(modelCol);
        for (int r = include ? modelRow : modelRow + 1; r <= last; r++) {
            if (getCell(r, modelCol) != null) {
                return r - 1;
            }
        }
        return -1;
    }

    /** The next row after row holding a cell in the column, or the row past the last one. */
    public int rowIndexOf(int modelRow, int modelCol) {
        int r = findRow(modelCol, modelRow, false);
        // Example: with no cell after model row 4 and the column's last stored row at 9, the
        // result is 10.
        return r >= 0 ? r + 1 : Math.max(lastIndexOf(modelCol), modelRow) + 1;
    }

    /** The next column after col holding a cell in the row, or the column past the last one. */
    public int columnIndexOf(int modelRow, int modelCol) {
        int c = findColumn(modelCol, modelRow, false);
        // With no later cell, the result is one past the further of the row's last stored column
        // and modelCol; rows past the stored ones count as ending at 0.
        return c >= 0 ? c + 1 : Math.max(modelRow <= getMaxRowC() ? findPrevious(modelRow) : 0, modelCol) + 1;
    }

    /** One past the first column (model) of the row holding a cell, or 0 when the row is empty. */
    public int startIndexOf(int modelRow) {
        // Example: a first cell at model column 3 makes findColumn return 2, so 4 is returned.
        int c = findColumn(1, modelRow, true);
        return c >= 0 ? c + 2 : 0;
    }

    /** Iterates the stored cells of the block (model coordinates). */
    public CellIterator<CellAttribute> findCells(int row1, int col1, int row2, int col2, boolean forward) {
        return newRangeIterator(row1, col1, row2, col2, forward);
    }

    /** The longest row (the last stored column) among the rows row1..row2. */
    public int getMaxLength(int row1, int row2) {
        // findMaxColumn with minCol 0 gives -1 only when every row in the range has a negative
        // last column, which is raised to 0.
        return Math.max(findMaxColumn(row1, 0, row2, Integer.MAX_VALUE), 0);
    }

    /** Number of stored cells in the block. */
    public int countCells(int row1, int col1, int row2, int col2) {
        // Counts every stored cell, style-only ones included, with rows clipped to the last stored
        // row and columns to each row's last stored column.
        int count = 0;
        int lastRow = Math.min(row2, getMaxRowC());
        for (int r = row1; r <= lastRow; r++) {
            int lastCol = Math.min(col2, findPrevious(r));
            for (int c = col1; c <= lastCol; c++) {
                if (getCell(r, c) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Number of cells of the block that hold a value. */
    public int getRangeSize(int row1, int col1, int row2, int col2) {
        // Same walk as countCells, counting only cells with a value.
        int count = 0;
        int lastRow = Math.min(row2, getMaxRowC());
        for (int r = row1; r <= lastRow; r++) {
            int lastCol = Math.min(col2, findPrevious(r));
            for (int c = col1; c <= lastCol; c++) {
                CellAttribute a = getCell(r, c);
                if (a != null && a.getCellValue() != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The first column at or after col of the row holding a cell, or -1. */
    public int firstCellIndex(int modelRow, int modelCol) {
        return findColumn(modelCol, modelRow, true);
    }

    /** Whether the row (view coordinates) holds any stored cell. */
    public boolean hasCell(int row) {
        // Returns false for a row past the stored rows or with a negative last column before
        // counting from column 0, which includes the row record.
        return row + 1 <= getMaxRowC() && findPrevious(row + 1) >= 0 && countCells(row + 1, 0, row + 1, findPrevious(row + 1)) > 0;
    }

    /** Moves the stored cells of columns col1..col2 from row1 down by row2 - row1 + 1 (clearRect; model coordinates). */
    public void clearCells(int row1, int col1, int row2, int col2) {
        // clearRect belongs to the base class; the bounds are marked stale afterwards because
        // cells in the block have changed.
        clearRect(row1, col1, row2, col2);
        this.dirty6 = true;
    }

    /** Empties the stored cells of the block (view coordinates). */
    public void deleteCells(int row1, int col1, int row2, int col2) {
        // Each corner is converted to model coordinates by adding one.
        clearCells(row1 + 1, col1 + 1, row2 + 1, col2 + 1);
    }

    /** Sets (or clears) the flag attribute of every stored cell of the block (view coordinates). */
    public void setRangeFlags(int row1, int col1, int row2, int col2, boolean flag) {
        // Works in model coordinates from row1 + 1 and col1 + 1, clipped to the stored rows and
        // each row's last column. Extension value 16249 is set to 1 or 0 through replaceCell, so
        // no recalculation or save mark follows.
        int lastRow = Math.min(row2 + 1, getMaxRowC());
        for (int r = row1 + 1; r <= lastRow; r++) {
            int lastCol = Math.min(col2 + 1, findPrevious(r));
            for (int c = col1 + 1; c <= lastCol; c++) {
                CellAttribute a = getCell(r, c);
                if (a != null) {
                    replaceCell(r, c, a.setExtAttrValue(16249, flag ? 1 : 0));
                }
            }
        }
    }

    /** Drops the cached lookups and bounds, so that they are worked out again. */
    public void resetCellFlags() {
        // The next findCachedEntry at the same scale then misses, and the next bound query
        // rescans.
        clearCache();
        this.dirty6 = true;
    }

    public void load() {
        // Loading only runs updateBounds over the stored cells.
        updateBounds();
    }

    /**
     * Stores a row or column record (view coordinates, -1 naming the header line): the record
     * becomes the value of the header cell, whose style index is kept.
     */
    public void setCellAt(int row, int col, Object record, int flags) {
        CellAttribute cell = getCell(row + 1, col + 1);
        // The new header cell keeps the old one's style index, or -1, and goes through the
        // CellAttribute overload, so it is range-checked, recalculated when needed and marked for
        // saving.
        setCellAt(row + 1, col + 1, CellFactory.getCellWithAttr(record, cell != null ? cell.getAttrIndex() : -1), flags);
    }

    /** The stored cell (model coordinates), or null. */
    public CellAttribute getAttribute(int modelRow, int modelCol) {
        return getCell(modelRow, modelCol);
    }

    /** Stores the cell (model coordinates). */
    public void setAttribute(int modelRow, int modelCol, CellAttribute cell, int flags) {
        setCellAt(modelRow, modelCol, cell, flags);
    }

    /** Number of columns stored in the row (model coordinates), 0 for an empty row. */
    public int getRowLength(int modelRow) {
        // A row whose last stored column is negative gives 0, otherwise one more than that column.
        return modelRow <= getMaxRowC() ? Math.max(findPrevious(modelRow) + 1, 0) : 0;
    }

    /** Number of stored rows (as size). */
    public int getTotalRows() {
        return size();
    }
}
