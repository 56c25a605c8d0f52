/*
 * Keeps a sheet's cell values in a jagged Object[][] whose rows are created and grown only when
 * written, with row 0 doubling as a metadata block. Every write goes through storeCell, which
 * grows the row array and single rows and keeps usedRows and the parallel rowLengths array in
 * step. Every read goes through cellAt, which gives null for any absent or out-of-range cell.
 * Insert and delete methods shift cells and rowLengths together so each declared length stays with
 * its row. Copies are made through the owning document with deep-copied values, and the flags,
 * batching count and undo manager tie edits to the owner's dirty state.
 */
package app.doors;

import emo.commonkit.CellTextUtil;
import emo.commonkit.ShapeUtils2;
import emo.autosave.ConstantTable;
import emo.autosave.DocumentSaver;
import app.ui.widget.PositionCache;

import java.io.File;
import java.util.Arrays;

/**
 * CellGrid — a Host implementation backed by a sparse 2D Object[][] array.
 *
 * STRUCTURE:
 *   cells[row][col]         = 2D Object[][] storage
 *   usedRows                = highest row written + 1
 *   rowLengths[row]         = number of columns declared in that row
 *   cells[0][0]             = label (String)
 *   cells[0][1]             = sheetIndex
 *   cells[0][2]             = styleId
 *   cells[0][248]           = sort key, cells[0][249] = tag
 */
public class CellGrid implements Host, SheetPartModel {

    protected int sheetIndex;
    protected int styleId = -2;   // -2 until assigned
    /**
     * getFlags exposes the whole mask; isActive reads bit 0x1 and isSelectedFlag reads bit 0x10,
     * and updateFlags sets 0x15, which is bits 0x1, 0x4 and 0x10 together.
     */
    protected int flags;          // bitmask

    protected DoorsDocument owner;
    protected DocumentSaver undoManager;
    protected Object[][] cells;
    /**
     * Starts at 1 because row 0 holds metadata; rowCount returns it, so loops bounded by rowCount
     * skip allocated rows that lie past it.
     */
    protected int usedRows;
    /**
     * Parallel to cells and indexed by row; a declared length can be smaller than the row array,
     * because rows are over-allocated when created or grown.
     */
    protected int[] rowLengths;

    /**
     * Spare row capacity requested past the target row when storeCell has to grow the row array.
     */
    protected int extraRows = 200;
    /**
     * Spare slots past the written column for rows that reach column 256 or beyond, where doubling
     * would waste too much.
     */
    protected int largeColumnSize = 300;

    /**
     * Nesting depth of setBatching(true); while it is positive, setSelected and updateFlags leave
     * flags untouched.
     */
    private int lockCount;
    private boolean hidden;
    private String name;
    private boolean readOnly;
    private boolean touchMode;
    private boolean zoomLocked;
    protected int mode;

    /**
     * Initialises cells[10][10], rowLengths, delegates to initOwner.
     */
    protected CellGrid(DoorsDocument owner, int styleId, int sheetIndex) {
        // Ten columns are enough for the metadata slots 0 to 7 that initOwner and the mode
        // constructor write before any growth.
        cells = new Object[10][10];
        usedRows = 1;
        rowLengths = new int[cells.length];
        initOwner(owner, styleId, sheetIndex);
    }

    /** Constructor with mode flag. */
    protected CellGrid(DoorsDocument owner, int styleId, int sheetIndex, int mode) {
        this(owner, styleId, sheetIndex);
        // Mode 2 is also recorded in metadata slot cells[0][7]; any other value leaves mode at its
        // default of 0.
        if (mode == 2) {
            this.mode = 2;
            setCell(0, 7, Integer.valueOf(2));
        }
    }

    /** Constructor with explicit initial dimensions (negative = default of 10). */
    protected CellGrid(DoorsDocument owner, int styleId, int sheetIndex, int rows, int cols) {
        // Negative means "use the default"; with both sizes given the array is exact, with only
        // rows given rows 0 and 1 get ten slots each for metadata writes, and with only cols given
        // there are ten rows of that width.
        if (rows < 0 && cols < 0) {
            cells = new Object[10][10];
        } else if (rows > 0 && cols > 0) {
            cells = new Object[rows][cols];
        } else if (rows > 0 && cols < 0) {
            cells = new Object[rows][];
            cells[0] = new Object[10];
            cells[1] = new Object[10];
        } else if (rows < 0 && cols > 0) {
            cells = new Object[10][cols];
        }
        usedRows = 1;
        rowLengths = new int[cells.length];
        initOwner(owner, styleId, sheetIndex);
    }

    /** Copies this grid into `owner` and attaches the copy to it. */
    private Host snapshot(DoorsDocument owner) {
        // The copy is re-attached to owner with this grid's sheet index as the old index and the
        // copy's own index as the new one, so values can re-map their sheet references.
        Host clone = copyCellsTo(owner);
        clone.attachTo(owner, sheetIndex, clone.getSheetIndex());
        return clone;
    }

    /** Copy all cells from this grid into a new grid owned by
     * `owner`.  Uses deepCopy on every value. */
    private Host copyCellsTo(DoorsDocument owner) {
        // The destination comes from owner.createGrid, so its sheet index is whatever the document
        // assigns, not this grid's.
        Host dest = owner.createGrid(styleId);
        int rows = rowCount();
        for (int r = 0; r < rows; r++) {
            // Starting at usedLength(r), one past the last value, and walking left means the first
            // write to each destination row is its widest, so storeCell sizes that row once; the
            // first cellAt is null and skipped.
            for (int c = usedLength(r); c >= 0; c--) {
                Object v = cellAt(r, c);
                if (v != null) dest.setValue(r, c, OffsetAware.deepCopy(v));
            }
        }
        return dest;
    }

    /** Initialise the cell [0][...] metadata block:
     *   cells[0][1] = sheetIndex
     *   cells[0][2] = styleId
     *   cells[0][6] = 1
     */
    private void initOwner(DoorsDocument owner, int styleId, int sheetIndex) {
        // The chained assignment keeps the field and the boxed metadata copy equal.
        cells[0][1] = this.sheetIndex = sheetIndex;
        cells[0][2] = this.styleId = styleId;
        this.owner = owner;
        // A null owner leaves undoManager null, which makes setCellSafely store nothing.
        this.undoManager = owner == null ? null : owner.getDocumentSaver();
        cells[0][6] = 1;
    }

    @Override
    public String getTag() {
        // The slot is cast to String, so a non-String value there throws ClassCastException.
        return (String) cellAt(0, 249);
    }

    public void setTag(String tag) {
        setCell(0, 249, tag);
    }

    @Override
    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex2) {
        // Updates both the field and metadata slot cells[0][1], whereas attachTo changes only the
        // field.
        cells[0][1] = sheetIndex = sheetIndex2;
    }

    @Override
    public int getStyleId() {
        // Once the field has been assigned (above -2), the value in cells[0][2] is taken over the
        // field, so a direct write to that slot wins.
        if (styleId > -2) {
            if (styleId != (Integer) cells[0][2])
                styleId = (Integer) cells[0][2];
            return styleId;
        }
        // With the field still unassigned, a positive metadata value is adopted.
        if (cells[0][2] != null && (Integer) cells[0][2] > 0) {
            styleId = (Integer) cells[0][2];
            if (styleId != (Integer) cells[0][2])
                styleId = (Integer) cells[0][2];
            return styleId;
        }
        // Otherwise the owner's rows are scanned from last to first; element 0 of each row is an
        // int[] whose [2] is matched to sheetIndex and whose [1] is taken as the style. The scan
        // never stops early, so the lowest-index match wins, and with no match -2 is returned.
        Object[][] rawCells = owner.getCells();
        if (rawCells != null && rawCells.length > 0) {
            for (int i = rawCells.length; i-- > 0; ) {
                Object[] row = rawCells[i];
                if (row == null) continue;
                int[] arg = (int[]) row[0];
                if (arg[2] == sheetIndex) {
                    cells[0][2] = styleId = arg[1];
                }
            }
        }
        return styleId;
    }

    /**
     * Clear all cells in a row (dispose values, null out cells array entry,
     * reset rowLengths[row] = 0).
     */
    @Override
    public void clearRow(int row) {
        // Bounded by rowCount, so rows at or past usedRows are ignored; unlike resetRow, the row's
        // values are disposed before the row is dropped.
        if (row < rowCount() && cells[row] != null) {
            OffsetAware.disposeValue(cells[row]);
            cells[row] = null;
            rowLengths[row] = 0;
        }
    }

    /** Drops a row without disposing its values. */
    @Override
    public void resetRow(int row) {
        // Bounded by the array's capacity rather than usedRows, and usedRows is not reduced.
        if (cells != null && row >= 0 && row < cells.length) {
            cells[row] = null;
            rowLengths[row] = 0;
        }
    }

    @Override
    public void setStyleId(int styleId) {
        cells[0][2] = this.styleId = styleId;
    }

    @Override
    public Object getRaw(int row, int col) {
        return cellAt(row, col);
    }

    @Override
    public void setStored(int row, int col, Object v, int forceBool) {
        storeCell(row, col, v, forceBool);
    }

    @Override
    public Object getValueOr(int row, int col) {
        return cellAt(row, col);
    }

    @Override
    public void setValueWithFlag(int row, int col, Object v, int forceBool) {
        storeCell(row, col, v, forceBool);
    }

    @Override
    public int matchValue(int row, int col, Object v) {
        return -1;
    }

    @Override
    public void setRowArray(int row, int col, Object[] values) {
    }

    @Override
    public int compareIndex(int row, int col) {
        return -1;
    }

    @Override
    public int indexOfValue(int s, Object o) {
        return -1;
    }

    @Override
    public void setCell(int row, int col, Object v) {
        storeCell(row, col, v, 2);
    }

    @Override
    public int indexOfRow(int row, Object[] values) {
        return -1;
    }

    @Override
    public void touchRow(int row) {
    }

    protected Object cellAt(int r, int c) {
        // Also tests the column against the row's capacity rather than its declared length, so a
        // slot past rowLength can still be read.
        return (cells != null && r >= 0 && c >= 0) &&
                r < cells.length && cells[r] != null && c < cells[r].length
                ? cells[r][c] : null;
    }

    /**
     * Core cell storage.
     * Grows arrays as needed; from column 256 on, rows grow by largeColumnSize
     * instead of doubling.
     */
    protected void storeCell(int row, int col, Object v, int flag) {
        // Asks for extraRows spare rows beyond the target; for example, writing row 15 into ten
        // rows asks for 215 rows and sets usedRows to 16.
        if (row >= cells.length) {
            cells = OffsetAware.ensureRows(cells, extraRows + row);
            rowLengths = OffsetAware.ensureIntCapacity(rowLengths, extraRows + row);
            usedRows = row + 1;
        }

        if (cells[row] == null) {
            // New rows get twice the needed width, so column 5 gives 12 slots, while column 300
            // gives 300 + largeColumnSize = 600 slots; the declared length becomes col + 1 even
            // though earlier slots are null.
            Object[] newRow = new Object[col >= 256 ? col + largeColumnSize : (col + 1) * 2];
            newRow[col] = v;
            if (row >= usedRows) usedRows = row + 1;
            rowLengths[row] = col + 1;
            cells[row] = newRow;
            return;
        }

        // The column lies past the old capacity, so it also lies past the old declared length, and
        // col + 1 becomes the new declared length.
        if (col >= cells[row].length) {
            Object[] grown = OffsetAware.ensureObjectCapacity(cells[row],
                    col >= 256 ? col + largeColumnSize : (col + 1) * 2);
            grown[col] = v;
            rowLengths[row] = col + 1;
            cells[row] = grown;
            if (row >= usedRows) usedRows = row + 1;
            return;
        }

        // An in-place write only ever lengthens the declared length, even when v is null;
        // usedLength finds the real last value.
        cells[row][col] = v;
        if (col >= rowLengths[row]) rowLengths[row] = col + 1;
        if (row >= usedRows) usedRows = row + 1;
    }

    /**
     * Replace row entirely with a new Object[] array.
     * Grows rows array if needed, then assigns.
     */
    @Override
    public int setRow(int row, Object[] v) {
        Object[] row1 = v;
        if (row >= cells.length) {
            // Grows by 61.8% of the current row count, capped at 2007 and truncated; with ten
            // rows, setting row 12 asks for 12 + 6 = 18 rows.
            int grow = Math.min((int) (cells.length * 0.618d), 2007);
            cells = OffsetAware.ensureRows(cells, row + grow);
            rowLengths = OffsetAware.ensureIntCapacity(rowLengths, row + grow);
        }
        cells[row] = row1;
        if (row >= usedRows) usedRows = row + 1;
        // The caller's array itself becomes the row, and its full length becomes the declared
        // length; null clears the length to 0.
        rowLengths[row] = row1 == null ? 0 : row1.length;
        return row;
    }

    @Override
    public void setMergeRange(CellRange range, int flag, int s) {
    }

    @Override
    public void removeMergeRange(CellRange range, int flag, int s) {
    }

    @Override
    public void setBlock(CellRange range, int flag, Object[][] values) {
    }

    public void setSortKey(int key) {
        // Stored boxed in metadata slot 248, next to the tag in slot 249.
        setCell(0, 248, Integer.valueOf(key));
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean isTouchMode() {
        return touchMode;
    }

    @Override
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    @Override
    public boolean isZoomLocked() {
        return zoomLocked;
    }

    @Override
    public void setZoomLocked(boolean zoomLocked) {
        this.zoomLocked = zoomLocked;
    }

    @Override
    public void setHidden(boolean visible) {
        hidden = visible;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public synchronized void setSelected(boolean selected) {
        // only if not batching and editable
        if (lockCount != 0 || owner == null || !owner.isEditable()) return;
        // -17 is the complement of 16, so deselecting clears only bit 0x10 and keeps every other
        // bit.
        flags = selected ?flags | 16 :flags & -17;  // flag bit 4 = selected
    }

    /**
     * Update dirty flags bits.
     * "made dirty":   bits = flags | 0x15
     * "clean":        bits = flags & ~5
     */
    @Override
    public synchronized void updateFlags(boolean madeDirty) {
        if (lockCount <= 0 && owner != null && owner.isEditable()) {
            int oldFlags = this.flags;
            if (madeDirty) {
                // 0x15 also sets bit 0x10, so marking dirty marks the grid selected as well.
                flags = oldFlags | 0x15;
                // owner.clearDirty runs only when neither bit 0x1 nor bit 0x2000 was already set;
                // setDirty(true) follows in every dirty case.
                if ((oldFlags & 0x2001) == 0)
                    owner.clearDirty();
                owner.setDirty(true);
            } else {
                // Clearing removes bits 0x1 and 0x4 only, leaving the selected bit 0x10 set.
                flags = oldFlags & ~0x05;
            }
        }
    }

    @Override
    public int rowLength(int row) {
        // Rows outside rowLengths report 0 instead of throwing, which lets loops probe past the
        // end.
        return row >= rowLengths.length || row < 0 ? 0 : rowLengths[row];
    }

    @Override
    public synchronized void setBatching(boolean v) {
        // Calls nest; a false call at a count of zero is ignored, so the count never goes
        // negative.
        if (v) {
            ++lockCount;
        } else if (lockCount > 0) {
            --lockCount;
        }
    }

    @Override
    public synchronized boolean isBatching() {
        return lockCount > 0;
    }

    @Override
    public DoorsSheet getStyle() {
        return null;
    }

    @Override
    public Host getOriginal() {
        return null;
    }

    @Override
    public Host snapshotOf(int newSheetIndex, DoorsDocument dest) {
        // snapshot this sheet into another document
        resolveName();
        Host dest1 = dest.createGridAt(newSheetIndex);
        int rows = rowCount();
        DocumentSaver undoMgr = dest.getDocumentSaver();

        // The saver's busy state is saved and autosave is switched off for the copy loop, then
        // restored once the loop and the fix-ups are done.
        boolean oldAnalyzing = undoMgr.isBusy();
        undoMgr.onAutoSave(false);

        for (int row = 0; row < rows; ++row) {
            // Iterates to each row's declared length, so null slots inside that length are also
            // passed to the destination.
            int rowLen = rowLength(row);
            for (int col = 0; col < rowLen; ++col) {
                Object obj = readCell(row, col);
                if (obj instanceof DoorsObject) {
                    DoorsObject sheet = (DoorsObject) obj;
                    // DoorsObject values clone themselves, given the source grid and row, the
                    // destination grid and row, and the flag 0x30000000.
                    Object cloned = sheet.clone(this, row, dest1, row, 0x30000000);
                    dest1.putCell(row, col, cloned);
                } else {
                    Object av = getDisplay(row, col);
                    // getDisplay returns null in this class, so this attribute branch runs only
                    // where it is overridden. There, the shorts are registered in the source
                    // record cache, merged into the destination cache for the old and new sheet
                    // index, and read back by the merged index.
                    if (mode == 1 && row == 50 && av instanceof short[]) {
                        // attribute entries are remapped into the destination's table
                        short[] ss = (short[]) av;
                        AttributeTable ae1 = getOwner().getRecordCache();
                        int a1 = ae1.setShortsAt(ss, 268435470);
                        int a2 = AttributeTable.mergeAtRange(ae1, dest.getRecordCache(), 268435470, a1, getSheetIndex(), newSheetIndex);
                        av = dest.getRecordCache().getShorts(268435470, a2);
                    } else {
                        av = OffsetAware.deepCopy(obj);
                    }
                    dest1.putCell(row, col, av);
                }
            }
        }

        // Both run once, after the loop, over the completed destination grid.
        ShapeUtils2.attachChildrenToParents(dest1);
        CellTextUtil.updateRangesFromCol(dest1);

        undoMgr.onAutoSave(oldAnalyzing);
        return dest1;
    }

    @Override
    public void putCell(int row, int col, Object v) {
        // putCell, setValue and the typed setters all go through storeCell; the typed ones box
        // their primitive first.
        storeCell(row, col, v, 1);
    }

    @Override
    public Object readCell(int r, int c) {
        return cellAt(r, c);
    }

    @Override
    public void touchRange(int s, int i) {
    }

    @Override
    public void clearValue(int row, int col, Object expected) {
    }

    @Override
    public void assignValue(int row, int col, Object v) {
    }

    @Override
    public void setValue(int row, int col, Object v) {
        storeCell(row, col, v, 1);
    }

    @Override
    public void setInt(int row, int col, int v) {
        storeCell(row, col, Integer.valueOf(v), 1);
    }

    @Override
    public void setFloat(int row, int col, float v) {
        storeCell(row, col, Float.valueOf(v), 1);
    }

    @Override
    public void setBoolean(int row, int col, boolean v) {
        storeCell(row, col, Boolean.valueOf(v), 1);
    }

    @Override
    public void setDouble(int row, int col, double v) {
        storeCell(row, col, Double.valueOf(v), 1);
    }

    @Override
    public void setLong(int row, int col, long v) {
        storeCell(row, col, Long.valueOf(v), 1);
    }

    @Override
    public int compareCell(int row, int col, int t) {
        return -1;
    }

    @Override
    public void insertSpan(int s, int row, int col, int rows) {
        // The arguments pass through in order, so s becomes startRow, row startCol, col numItems
        // and rows spanSize; an s of 0 is skipped, which leaves metadata row 0 unshifted.
        if (s != 0)
            insertRange(s, row, col, rows);
    }

    public boolean insertRange(int startRow, int startCol, int numItems, int spanSize) {
        // row+col insertion into sparse storage
        int firstCell = firstCellIndex(startCol, startCol + spanSize - 1);
        int endRow = startRow + numItems;
        int maxLength = maxLengthInRange(startRow, endRow - 1);
        // Shifting happens only if some row at or after startRow has values in those columns or an
        // affected row extends past startCol; true is returned either way.
        if (startRow < firstCell || startCol < maxLength) {
            // end is clamped to the array's capacity, so no rows are created here.
            int end = cells.length <= endRow ? cells.length : endRow;
            if (end > cells.length) {
                usedRows = end;
                rowLengths = OffsetAware.ensureIntCapacity(rowLengths, end);
            }
            for (int r = startRow; r < end; ++r) {
                cells[r] = ArrayUtils.insertElements(cells[r], startCol, spanSize);
                // Rows with a declared length grow by spanSize, so 4 becomes 6 when 2 are
                // inserted; a row with length 0 takes the new array's full length.
                rowLengths[r] = rowLengths[r] > 0 ? rowLengths[r] + spanSize : cells[r].length;
            }
            if (end > usedRows)
                usedRows = end;
        }
        return true;
    }

    @Override
    public void removeSpan(int s, int row, int col, int rows) {
        // The arguments map the same way as in insertSpan, and row 0 is again skipped.
        if (s != 0)
            removeRange(s, row, col, rows);
    }

    public boolean removeRange(int startRow, int startCol, int numItems, int spanSize) {
        // shift remaining columns left to fill removed range
        int endRow = startRow + numItems;
        int endCol = startCol + spanSize;
        int firstCell = firstCellIndex(startCol, endCol - 1);
        int maxLength = maxLengthInRange(startRow, endRow - 1);
        if (startRow < firstCell || startCol < maxLength) {
            // Limits the loop to rows up to the last one holding any value from startCol onward.
            int lastUsedRow = firstCellIndex(startCol, maxRowLength());
            for (int r = startRow; r < Math.min(lastUsedRow, endRow); ++r) {
                if (cells[r] != null) {
                    cells[r] = ArrayUtils.removeRange(cells[r], startCol, spanSize);
                    // A row whose declared length ends inside the removed span is cut back to
                    // startCol: length 5 with columns 3 to 6 removed gives 5 - (5 - 3) = 3. A
                    // longer row loses spanSize, so 10 becomes 6.
                    if (rowLengths[r] < endCol) {
                        rowLengths[r] -= rowLengths[r] - startCol;
                    } else
                        rowLengths[r] -= spanSize;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void attachTo(DoorsDocument newOwner, int oldSheetIndex, int newSheetIndex) {
        // Every non-null value in each row's full capacity is notified while the field still holds
        // the old owner, which is why the owner is replaced only after the loop.
        if (cells != null) {
            int rowCount = cells.length;
            for (int i = 0; i < rowCount; i++) {
                Object[] row = cells[i];
                if (row != null) {
                    int rowLen = row.length;
                    for (int j = 0; j < rowLen; j++) {
                        if (row[j] != null) {
                            CellRangeUtils.notifyChange(row[j], owner, newOwner, oldSheetIndex, newSheetIndex);
                        }
                    }
                }
            }
        }
        this.owner = newOwner;
        // Integer.MAX_VALUE keeps the current sheet index
        if (newSheetIndex != 0x7fffffff) {
            // Only the field changes; metadata slot cells[0][1] keeps its previous value.
            sheetIndex = newSheetIndex;
        }
    }

    @Override
    public void clearSpan(int s, int i, int t) {
    }

    @Override
    public void moveSpan(int s, int i, int t) {
    }

    @Override
    public boolean insertRows(int startRow, int numRows) {
        // expand rows array and shift existing rows down
        Object[][] newCells = ArrayUtils.insertRows(cells, startRow, numRows, extraRows);
        cells = newCells;
        // Inserting at or past the end makes startRow + numRows used, and otherwise the count
        // grows by numRows; it is then clamped to capacity.
        usedRows = startRow >= usedRows ? startRow + numRows : usedRows + numRows;
        if (usedRows > cells.length) usedRows = cells.length;
        rowLengths = OffsetAware.ensureIntCapacity(rowLengths, cells.length);
        int[] shifted = rowLengths;
        int end = startRow + numRows;
        // For example, with 5 rows used, inserting 3 at row 2 gives 8 used and end 5; lengths 2 to
        // 4 move to 5 to 7, and slots 2 to 4 are zeroed.
        System.arraycopy(shifted, startRow, shifted, end, usedRows - end);
        Arrays.fill(shifted, startRow, end, 0);  // clear inserted slots
        return true;
    }

    @Override
    public void insertRowSpan(int startRow, int numRows) {
        // Row 0 and positions at or past the used rows are never inserted before through this
        // path.
        if (startRow != 0 && startRow < usedRows) insertRows(startRow, numRows);
    }

    public boolean deleteRows(int startRow, int numRows) {
        // remove rows, shift remaining up
        ArrayUtils.removeRowRange(cells, startRow, numRows);
        for (int r = startRow; r < usedRows - numRows; ++r) {
            rowLengths[r] = rowLengths[r + numRows];
        }
        for (int r = Math.max(startRow, usedRows - numRows); r < usedRows; ++r) {
            rowLengths[r] = 0;
        }
        // Shrinks by numRows but never below startRow: with 8 used rows, deleting 5 from row 6
        // removes only 2, leaving 6.
        usedRows -= Math.min(usedRows - startRow, numRows);
        return true;
    }

    @Override
    public void deleteColumns(int startRow, int numRows) {
        // Forwards its arguments unchanged to deleteRows and never deletes starting at row 0.
        if (startRow != 0) deleteRows(startRow, numRows);
    }

    @Override
    public Object clone() {
        try {
            // throws when cloning is unsupported; handled below
            super.clone();
            int styleId = this.styleId;
            // Style 1 copies all of row 0 but only column 0 of every later used row, and the
            // result is returned without being attached.
            if (styleId == 1) {
                Host grid = owner.createGrid(styleId);
                for (int col = usedLength(0) - 1; col >= 0; col--) {
                    grid.setValue(0, col, OffsetAware.deepCopy(cellAt(0, col)));
                }
                for (int row = lastUsedRow() - 1; row >= 1; row--) {
                    grid.setValue(row, 0, OffsetAware.deepCopy(cellAt(row, 0)));
                }
                return grid;
            }
            // Every other style gets a full deep copy attached to the same owner; the catch path
            // makes the same copy.
            return snapshot(owner);
        } catch (Exception e) {
            return snapshot(owner);
        }
    }

    @Override
    public void dispose() {
        // Setting cells to null makes later calls do nothing; the grid leaves the position cache
        // and its owner before its values are disposed.
        if (cells != null) {
            PositionCache.removeInstance(this);
            owner.removeSheet(this);
            OffsetAware.disposeValue(cells);
            cells = null;
            owner = null;
            undoManager = null;
        }
    }

    @Override
    public void setName(String name2) {
        name = name2;
    }

    @Override
    public Object[] getRowArray(int i) {
        return null;
    }

    @Override
    public Object[] getRow(int i) {
        // The live row array is returned, and it is null for rows at or past usedRows or rows
        // never written.
        if (i >= usedRows) {
            return null;
        }
        return cells[i];
    }

    @Override
    public void resizeRow(int i, int i2) {
        // Rows past capacity are ignored, and the declared length and usedRows stay as they were.
        if (this.cells.length > i) {
            this.cells[i] = OffsetAware.ensureObjectCapacity(this.cells[i], i2);
        }
    }

    @Override
    public void resizeRows(int n) {
        // Only capacity changes; usedRows is left as it is.
        cells = OffsetAware.ensureRows(cells, n);
        rowLengths = OffsetAware.ensureIntCapacity(rowLengths, n);
    }

    @Override
    public void setCellSafely(int i, int i2, Object obj) {
        boolean isBusy;
        // Autosave is turned on around the single write and then restored; without an undo manager
        // nothing is stored.
        if (this.undoManager != null) {
            isBusy = this.undoManager.isBusy();
            this.undoManager.onAutoSave(true);
            setValue(i, i2, obj);
            this.undoManager.onAutoSave(isBusy);
        }
    }

    @Override
    public void setLabel(String str) {
        final String displayText = FloatView.normalizeLabel(str);
        final Object[][] rawCells = this.cells;
        final String s2 = (String) this.cells[0][0];
        if (rawCells[0][2] != null && s2 != null) {
            s2.equals(displayText);
        }
        // Stored in label slot cells[0][0], which resolveName returns ahead of the owner's lookup.
        this.storeCell(0, 0, displayText, 1);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String resolveName() {
        // A stored label wins; otherwise the owner's rows are scanned from last to first, and,
        // unlike getStyleId, the first match ends the scan and its element 2 is cached as the
        // label.
        if (this.cells[0][0] instanceof String) {
            return (String) this.cells[0][0];
        }
        final Object[][] rawCells = this.owner.getCells();
        if (rawCells != null && rawCells.length > 0) {
            for (int i = rawCells.length; i-- > 0; ) {
                final Object[] array = rawCells[i];
                if (array != null && ((int[]) array[0])[2] == this.sheetIndex) {
                    this.storeCell(0, 0, array[2], 1);
                    return (String) array[2];
                }
            }
        }
        return null;
    }

    @Override
    public int getRowCount() {
        return this.rowCount();
    }

    @Override
    public DoorsDocument getOwner() {
        return this.owner;
    }

    @Override
    public Host self() {
        return this;
    }

    @Override
    public int rowCount() {
        return this.usedRows;
    }

    @Override
    public int maxRowLength() {
        int max = 0;
        // Uses declared lengths of rows below usedRows, not the position of actual values.
        for (int i = this.rowCount() - 1; i >= 0; --i) {
            if (max < this.rowLengths[i]) {
                max = this.rowLengths[i];
            }
        }
        return max;
    }

    /**
     * Covers rows n to n2 inclusive, skips rows at or past usedRows, and gives 0 when n2 < n.
     */
    @Override
    public int maxLengthInRange(int n, int n2) {
        int n3 = 0;
        while (n2 >= n) {
            if (n2 < this.usedRows && n3 < this.rowLengths[n2]) {
                n3 = this.rowLengths[n2];
            }
            --n2;
        }
        return n3;
    }

    @Override
    public int getRowLengthOf(final int n) {
        return this.rowLength(n);
    }

    @Override
    public int usedLength(final int n) {
        // Scans down from the smaller of declared length and capacity; a row declared 6 long with
        // values at 0 and 2 gives 3.
        if (this.cells != null && n >= 0 && n < this.cells.length && this.cells[n] != null) {
            int rowLength = this.rowLength(n);
            if (rowLength == 0) {
                return 0;
            }
            final Object[] array = this.cells[n];
            int n2 = (rowLength > this.cells[n].length) ? (this.cells[n].length - 1) : (rowLength - 1);
            while (n2 >= 0) {
                if (array[n2] != null) {
                    return n2 + 1;
                }
                --n2;
            }
        }
        return 0;
    }

    /** Returns the last row (+1) holding a value between columns n and n2, or 0. */
    public int firstCellIndex(int n, final int n2) {
        // Searching from the bottom row up, the first row with a value in columns n to n2, clipped
        // to that row's width, ends the search.
        for (int i = this.lastUsedRow() - 1; i >= 0; --i) {
            if (this.cells[i] != null) {
                final Object[] array = this.cells[i];
                if (n < array.length) {
                    int n3 = (n2 < array.length) ? n2 : (array.length - 1);
                    for (int col = n; col <= n3; ++col) {
                        if (array[col] != null) {
                            return i + 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int lastUsedRow() {
        if (this.cells == null) {
            return -1;
        }
        // Checks each row's full capacity rather than its declared length; -1 appears only once
        // dispose has cleared cells.
        int n = (this.usedRows >= this.cells.length) ? this.cells.length : this.usedRows;
        for (int i = n - 1; i >= 0; --i) {
            if (this.cells[i] != null) {
                final Object[] array = this.cells[i];
                for (int j = array.length - 1; j >= 0; --j) {
                    if (array[j] != null) {
                        return i + 1;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public int indexOfCells(final Object[] array) {
        return -1;
    }

    public int indexOfTable(final Object[][] array) {
        return -1;
    }

    public void saveToDefaultFile() {
        // Only sets the tag to a template path and the sort key one past
        // ConstantTable.values[1][0]; nothing here writes a file.
        setTag(FloatView.getTemplateDirectory() + File.separator + "Normal.eit");
        setSortKey(ConstantTable.values[1][0] + 1);
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public Object getValueAt(final int n, final int n2) {
        return null;
    }

    @Override
    public Object readValue(final int n, final int n2) {
        return null;
    }

    @Override
    public Object getDisplay(final int value, final int index) {
        return null;
    }

    @Override
    public boolean isSelectedFlag() {
        return (this.flags & 0x10) != 0x0;
    }

    @Override
    public void setVisibleFlag(final boolean b) {
    }

    @Override
    public Object[][] getBlock(final CellRange range, final int n, final int n2) {
        return null;
    }

    @Override
    public int compareValue(final int n, final Object o) {
        return -1;
    }

    @Override
    public boolean isActive() {
        return (this.flags & 0x1) != 0x0;
    }

    @Override
    public void putRaw(final int n, final int n2, final Object o) {
    }

    @Override
    public synchronized void applyFlag(int bits) {
        // ORs bits in without checking lockCount or the owner, unlike setSelected and updateFlags.
        flags |= bits;
    }

    @Override
    public synchronized int getFlags() {
        return flags;
    }

    /** A copy of this grid in the same document, as clone makes it. */
    @Override
    public Host duplicate() {
        // Follows clone, so a style-1 grid yields the partial, unattached copy.
        return (Host) clone();
    }
}
