/*
 * Stores a sparse grid of values by splitting each row and column index into a block index (high
 * bits) and an in-block offset (low bits). The blocks table maps each (row block, column block) to
 * an index into the pages list of ChunkedSparseArray. Reads and writes resolve blocks through
 * blockAt, which can create pages on demand. Structural edits insert or delete rows and columns by
 * moving data between neighbouring pages and shifting entries in the blocks table. Cached extents
 * are recomputed lazily by updateBounds once a mutation sets the dirty flag. BlockCursor and the
 * inner iterators read the same two tables directly, each walking in its own order.
 */
package emo.ss1.sparse;

import java.util.ArrayList;
import java.util.List;

/**
 * Sparse two-dimensional storage split into blocks of rowSize x colSize cells.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SparseGrid<E> {

    // Walks a rectangle row by row. For each row offset that has data in range, it fills
    // valueArrays and lengthCounts with the in-range slice of every column block's chunk for that
    // row. A caller can therefore read a whole row segment per advance call. It reads the outer
    // grid's blocks and pages tables live, without copying them.
    public class BlockCursor {

        // value arrays collected for the current row
        public Object[][] valueArrays = new Object[65][];
        // per value array: usable length in the low 16 bits, start offset in the high bits
        public int[] lengthCounts = new int[65];
        public int count; // count of valueArrays

        /**
         * Row-block bounds of the range; startRow moves forward to the first row block with data,
         * and endRow is clamped to the last existing row block.
         */
        private int startRow;
        private int endRow;
        private int startCol;
        private int endCol;
        /**
         * Block coordinates being visited; curRow together with offset identifies the current row.
         */
        private int curRow;
        private int curCol;
        /**
         * In-block offsets of the range ends, taken from the low bits of the start and end
         * indices.
         */
        private int startRowOff;
        private int rowEndOff;
        private int startColOff;
        private int endColOff;
        /**
         * Row offset within curRow of the row last collected; kept one below the next row to visit
         * because advance pre-increments it.
         */
        private int offset;
        /**
         * Set when initRange finds no page in range, so that advance returns false at once.
         */
        private boolean exhausted;
        /**
         * Last row offset to visit in the end row block; it becomes rowSize - 1 when endRow was
         * clamped.
         */
        private int lastRowOff;
        /**
         * rowLimit is the last row offset to visit in curRow; colLimit is the last column block to
         * scan in it, bounded by that row's column-array length.
         */
        private int rowLimit;
        private int colLimit;
        /**
         * One-slot out-parameter that getRowChunk fills; advance uses it as the column offset of
         * the returned chunk's first slot.
         */
        private int[] lengthBuf = new int[1];

        BlockCursor(int startIndex, int colFrom, int endIndex, int colTo) {
            initRange(startIndex, colFrom, endIndex, colTo);
        }

        private void initRange(int startIndex, int colFrom, int endIndex, int colTo) {
            // Splits each bound into block and offset. With rowShift 4, startIndex 37 gives
            // startRow 2 and startRowOff 5, because shifting left and then unsigned right by
            // rowMaskShift 28 keeps only the low four bits.
            startRow = startIndex >> rowShift;
            startRowOff = (startIndex << rowMaskShift) >>> rowMaskShift;
            startCol = colFrom >> colShift;
            startColOff = (colFrom << colMaskShift) >>> colMaskShift;
            endRow = endIndex >> rowShift;
            rowEndOff = (endIndex << rowMaskShift) >>> rowMaskShift;
            endCol = colTo >> colShift;
            endColOff = (colTo << colMaskShift) >>> colMaskShift;
            offset = startRowOff;
            lastRowOff = rowEndOff;
            // Skips leading row blocks with no data. firstRowWithValue returns -1 on an empty
            // grid, which never exceeds startRow, so the start is kept in that case.
            int firstRow = firstRowWithValue();
            if (firstRow > startRow) {
                startRow = firstRow;
                offset = 0;
            }
            // Clamps the end to the last row block that exists and widens the last offset to the
            // full block, since the requested end offset no longer applies.
            int endRowLimit = blocks.length - 1;
            if (endRowLimit < endRow) {
                endRow = endRowLimit;
                lastRowOff = rowSize - 1;
            }
            // Finds the first (row block, column block) in range whose page lookup yields a page;
            // the labelled break leaves curRow and curCol at that block.
            ChunkedSparseArray ntd = null;
            curRow = startRow;
            _outer: while (curRow <= endRow) {
                if (blocks[curRow] != null) {
                    int lastCol = Math.min(blocks[curRow].length - 1, endCol);
                    curCol = startCol;
                    while (curCol <= lastCol) {
                        ntd = (ChunkedSparseArray) pages.get(blocks[curRow][curCol]);
                        if (ntd != null) {
                            break _outer;
                        }
                        ++curCol;
                    }
                }
                ++curRow;
            }
            // No page anywhere in range: the cursor is marked exhausted so that advance returns
            // false without touching the tables.
            if (ntd == null) {
                exhausted = true;
                return;
            }
            exhausted = false;

            // If the first block with a page lies in a later row block, scanning starts from its
            // first row offset rather than from the requested one.
            if (curRow > startRow) {
                startRow = curRow;
                offset = 0;
            }

            // When this row's column array ends before endCol, the end column offset no longer
            // limits anything, so it is widened to the whole block.
            colLimit = Math.min(blocks[curRow].length - 1, endCol);
            if (colLimit < endCol) {
                endColOff = colSize - 1;
            }
            rowLimit = curRow == endRow ? lastRowOff : rowSize - 1;
            // Steps back one so that the pre-increment in advance lands on the first row offset to
            // visit.
            --offset;
        }

        public void reset(int startIndex, int colFrom, int endIndex, int colTo) {
            // Reuses this cursor for a new range; initRange recomputes every position field, so no
            // position from the previous walk survives.
            initRange(startIndex, colFrom, endIndex, colTo);
        }

        // Collects the value arrays of the next row that has data in range
        public boolean advance() {
            Object[] objArray;
            // count is reset on every call, so stale arrays from the previous row are never
            // reported, even when false is returned.
            count = 0;
            if (exhausted) {
                return false;
            }
            int n = 0;
            // Repeats until some column block contributes a non-empty slice. Row offsets where
            // every chunk is absent or lies outside the column range are skipped.
            do {
                if (++offset > rowLimit) {
                    // advance to the next row of blocks that reaches the start column
                    while (true) {
                        ++curRow;
                        if (curRow > endRow) break;
                        if (blocks[curRow] == null) continue;
                        if (startCol >= blocks[curRow].length) {
                            continue;
                        }
                        // Per-row limits are recomputed because each row block has its own
                        // column-array length, and only the end row block stops at lastRowOff.
                        offset = 0;
                        colLimit = Math.min(blocks[curRow].length - 1, endCol);
                        rowLimit = curRow == endRow ? lastRowOff : rowSize - 1;
                        break;
                    }
                    if (curRow > endRow) return false;
                }

                // Only column blocks startCol..colLimit are scanned, so column blocks before the
                // range are never read.
                for (curCol = startCol; curCol <= colLimit; ++curCol) {
                    ChunkedSparseArray ntd = (ChunkedSparseArray) pages.get(blocks[curRow][curCol]);
                    if (ntd == null) continue;
                    objArray = ntd.getRowChunk(offset, lengthBuf);
                    if (objArray == null) continue;
                    int n2 = lengthBuf[0];
                    int n3 = objArray.length;
                    // n4 counts the leading slots of the chunk that fall left of the range, and
                    // only in the first column block. A chunk starting at offset 3 with
                    // startColOff 5 gives n4 = 2.
                    int n4 = curCol == startCol && startColOff > n2 ? startColOff - n2 : 0;

                    // In the last column block, n3 is cut to the slots at or before endColOff. A
                    // chunk starting at 3 with length 10 and endColOff 8 gives n3 = 6; a chunk
                    // starting after endColOff contributes nothing.
                    if (curCol == colLimit) {
                        if (endColOff < n2) {
                            n3 = 0;
                        } else if (endColOff - n2 < n3) {
                            n3 = endColOff - n2 + 1;
                        }
                    }
                    // Kept only if a non-empty slice remains. lengthCounts packs the exclusive end
                    // n3 into the low 16 bits and the start n4 above it, so 6 and 2 pack to
                    // 131078.
                    if (n4 < n3) {
                        valueArrays[count++] = objArray;
                        int n5 = n3 | n4 << 16;
                        lengthCounts[n++] = n5;
                    }
                }
            } while (count <= 0);
            return true;
        }

        public int currentIndex() {
            // Joins block and offset back into an absolute row and subtracts one: curRow 2,
            // rowShift 4 and offset 5 give 37 - 1 = 36.
            return (curRow << rowShift | offset) - 1;
        }
    }

    // Cached extents filled by updateBounds: maxRowA from lastRowSlot, maxColB from getMaxKey,
    // maxRowC from getLastRow and maxColD from getMaxKeyCache. Each is -1 when no block reports a
    // value.
    private int maxRowA;
    private int maxColB;
    private int maxRowC;
    private int maxColD;

    private boolean dirty = true; // cached bounds need recalculation

    // log2 of the rows per block
    int rowShift;
    // log2 of the columns per block
    int colShift;

    // Shift counts 32 - rowShift and 32 - colShift; shifting an index left and then unsigned right
    // by them keeps only its in-block offset bits.
    int rowMaskShift;
    int colMaskShift;

    // Rows and columns per block, two to the power of the matching shift.
    int rowSize;
    int colSize;

    // page index of each block, by row block and column block
    int[][] blocks;

    // Pages referenced by index from blocks. Pages are only appended, until dispose, so an index
    // stored in blocks stays valid while blocks entries are shifted.
    private List<ChunkedSparseArray> pages;

    public SparseGrid(int rowShift, int colShift) {
        this.rowShift = rowShift;
        this.colShift = colShift;
        // For example, rowShift 4 gives rowMaskShift 28 and rowSize 16; Math.pow returns a double,
        // so the cast is exact for shifts up to 30.
        this.rowMaskShift = 32 - rowShift;
        this.colMaskShift = 32 - colShift;
        this.rowSize = (int) Math.pow(2, this.rowShift);
        this.colSize = (int) Math.pow(2, this.colShift);

        // Starts with a one-by-one table whose single entry 0 points at page 0, so block (0, 0)
        // exists from the start.
        this.blocks = new int[1][1];
        pages = new ArrayList<>();
        pages.add(newBlock()); // page 0 also marks a missing block outside block (0, 0)
    }

    // Recomputes all four cached extents. It scans row blocks from last to first and, within each,
    // column blocks from right to left, joining each block's start index with in-block results by
    // OR.
    private void updateBounds() {
        ChunkedSparseArray mq;
        int rowStartStamp;
        int colStartStamp;
        // Once a row block yields maxRowC, no lower row block can hold a later row, so row extents
        // stop being gathered. documentColMax likewise ends a row's column scan at its rightmost
        // block that reports getMaxKeyCache.
        boolean documentRowMax = true;
        // Cleared up front; every mutation that may move an extent sets it again.
        dirty = false;
        maxColD = maxRowC = maxColB = maxRowA = -1;
        int iq2 = this.blocks.length - 1;
        while (iq2 >= 0) {
            if (this.blocks[iq2] != null) {
                // Row index of the block's first row: row block 3 with rowShift 4 gives 48, and a
                // last row of 5 in that block gives 48 | 5 = 53.
                rowStartStamp = iq2 << this.rowShift;
                boolean documentColMax = true;
                int i2 = this.blocks[iq2].length - 1;
                // Leftward scanning continues while either flag is true, since a block further
                // left may still raise a row extent or maxColB.
                while (i2 >= 0 && (documentRowMax || documentColMax)) {
                    if ((mq = this.blockAt(iq2, i2, false)) != null) {
                        colStartStamp = i2 << this.colShift;
                        int n;
                        if (documentRowMax) {
                            n = mq.lastRowSlot();
                            if (n >= 0) {
                                this.maxRowA = Math.max(this.maxRowA, rowStartStamp | n);
                            }
                            if ((n = mq.getLastRow()) >= 0) {
                                this.maxRowC = Math.max(this.maxRowC, rowStartStamp | n);
                            }
                        }
                        if (documentColMax) {
                            if ((n = mq.getMaxKey()) >= 0) {
                                this.maxColB = Math.max(this.maxColB, colStartStamp | n);
                            }
                            if ((n = mq.getMaxKeyCache()) >= 0) {
                                this.maxColD = Math.max(this.maxColD, colStartStamp | n);
                                documentColMax = false;
                            }
                        }
                    }
                    --i2;
                }
                // Checked after the whole row block, so every column block of the highest row
                // block with data contributes to the row extents.
                if (this.maxRowC != -1) {
                    documentRowMax = false;
                }
            }
            --iq2;
        }
    }

    // Finds the last column at or before column in row i2 and returns the absolute column, or -1.
    // It searches the column's own block from the column's offset, then each block to its left in
    // full.
    public int previousIndexIn(int i2, int column) {
        int i3 = i2 >> this.rowShift; // for search block
        int n12 = (i2 << this.rowMaskShift) >>> this.rowMaskShift;
        int n10 = column >> this.colShift;
        int n11 = (column << this.colMaskShift) >>> this.colMaskShift;
        int i4 = n10;
        // Rows past the table, or in a row block with no column array, have no data.
        if (i3 >= this.blocks.length || this.blocks[i3] == null) {
            return -1;
        }
        while (i4 >= 0) {
            int i5;
            ChunkedSparseArray nt = this.blockAt(i3, i4, false);
            if (nt != null && (i5 = nt.lastIndexAtOrBefore(n12, n11)) >= 0) {
                return i4 << this.colShift | i5;
            }
            // Blocks left of the starting one are searched from colSize, that is, from past their
            // last column.
            n11 = this.colSize;
            --i4;
        }
        return -1;
    }

    public int nextIndex(int row) {
        int n2;
        Cell2 ittd;
        // Returns the first row at or after row that holds a value in any column, or -1, by taking
        // in each row block the smallest firstRowFrom across its column blocks.
        int i2 = row >> this.rowShift; // for search block
        int n = (row << this.rowMaskShift) >>> this.rowMaskShift;
        while (i2 < this.blocks.length) {
            if (null != this.blocks[i2]) {
                // rowSize works as a none-found sentinel because valid offsets are below it.
                row = this.rowSize; // smallest row offset found in this row block
                for (int j = 0; j < this.blocks[i2].length; j++) {
                    ittd = (Cell2) this.blockAt(i2, j, false);
                    if (null != ittd) {
                        n2 = ittd.firstRowFrom(n);
                        if (n2 >= 0) {
                            row = Math.min(row, n2);
                        }
                    }
                }
                // Example with rowShift 4: a smallest offset of 3 in row block 2 returns 35.
                if (row < this.rowSize) {
                    return i2 << this.rowShift | row;
                }
                // Later row blocks are searched from their first row.
                n = 0;
            }
            i2++;
        }
        return -1;
    }

    public int nextIndexIn(int rowTo, int columnTo) {
        int iq2;
        // Returns the first column at or after columnTo that holds a value in row rowTo, or -1.
        // Only rowTo's own row block is searched, from columnTo's block rightwards.
        int i3 = rowTo >> this.rowShift; // for search block
        int n8 = (rowTo << this.rowMaskShift) >>> this.rowMaskShift;
        int i4 = columnTo >> this.colShift;
        int n9 = (columnTo << this.colMaskShift) >>> this.colMaskShift;

        if (i3 >= this.blocks.length || this.blocks[i3] == null) {
            return -1;
        }
        for (iq2 = this.blocks[i3].length; i4 < iq2; ++i4) {
            ChunkedSparseArray cell2 = this.blockAt(i3, i4, false);
            if (cell2 != null) {
                int i2 = cell2.nextIndexAtOrAfter(n8, n9);
                if (i2 >= 0) {
                    return i4 << this.colShift | i2;
                }
            }
            // Blocks after the starting one are searched from offset 0.
            n9 = 0;
        }
        return -1;
    }

    public int firstIndexFrom(int rowFrom) {
        // First column holding a value in rowFrom, or -1.
        return this.nextIndexIn(rowFrom, 0);
    }

    public int getMaxRowA() {
        // Each extent getter first recomputes all four cached extents if a mutation marked them
        // dirty.
        if (this.dirty) {
            this.updateBounds();
        }
        return this.maxRowA;
    }

    public int getMaxColB() {
        if (this.dirty) {
            this.updateBounds();
        }
        return this.maxColB;
    }

    public int getMaxRowC() {
        // maxRowC drives the early exits of deleteRows, clearRect and insertRowSpan.
        if (this.dirty) {
            this.updateBounds();
        }
        return this.maxRowC;
    }

    public int getMaxColD() {
        // maxColD drives the early exits of removeColumnSpan and insertColumnSpan.
        if (this.dirty) {
            this.updateBounds();
        }
        return this.maxColD;
    }

    // last column holding data in the given row, or -1
    public int findPrevious(int row) {
        // Negative rows have no data; without this check the shift would yield a negative block
        // index.
        if (row < 0) {
            return -1;
        }
        int i2;
        int i3 = row >> this.rowShift; // for search block
        // A row past the table or in an empty row block has no data.
        int[] cols = i3 < this.blocks.length ? this.blocks[i3] : null;
        if (cols == null) {
            return -1;
        }
        int n3 = (row << this.rowMaskShift) >>> this.rowMaskShift;
        // Column blocks are scanned right to left, so the first hit is the row's last column:
        // block 2 at offset 5 with colShift 4 gives 37.
        for (i2 = cols.length - 1; i2 >= 0; --i2) {
            int i6;
            ChunkedSparseArray nt = this.blockAt(i3, i2, false);
            if (nt == null || (i6 = nt.lastColumn(n3)) < 0) continue;
            return i2 << this.colShift | i6;
        }
        return -1;
    }

    public int lastIndexInRange(int rowFrom, int rowUntil) {
        int i2;
        // Returns the largest last-data column over rows rowFrom..rowUntil inclusive, or -1. Rows
        // whose last columns are 7, -1 and 12 give 12. Each row costs one findPrevious scan.
        int _max = -1;
        for (i2 = rowFrom; i2 <= rowUntil; ++i2) {
            int iq2 = this.findPrevious(i2);
            if (_max >= iq2) continue;
            _max = iq2;
        }
        return _max;
    }

    // last row holding data in the given column range, or -1
    public int lastIndexOfRange(int startIndex, int endIndex) {
        ChunkedSparseArray itd;
        // Both arguments are column indices, split by colShift into blocks i2/k and offsets j/n.
        // Row blocks are visited from the bottom, so the first one with a hit holds the answer.
        int i2 = startIndex >> this.colShift;
        int j = (startIndex << this.colMaskShift) >>> this.colMaskShift;
        int k = endIndex >> this.colShift;
        int n = (endIndex << this.colMaskShift) >>> this.colMaskShift;
        for (int i = this.blocks.length - 1; i >= 0; i--) {
            int index = -1;
            for (int l = i2; l <= k; l++) {
                itd = this.blockAt(i, l, false);
                if (null != itd) {
                    // Chooses how far each block is searched. The first and last column blocks are
                    // limited to the range's offsets, a block that is both uses j..n, and blocks
                    // strictly inside use their whole last row.
                    int offset = (l == i2) ? ((l != k) ? itd.findRowWithin(j, this.colSize - 1) : itd.findRowWithin(j, n)) : ((l == k) ? ((l != i2) ? itd.findRowWithin(0, n) : itd.findRowWithin(j, n)) : itd.getLastRow());
                    if (index < offset) {
                        index = offset;
                    }
                }
            }
            // Returns the block's start row OR the largest offset found; row block 1 with offset 9
            // and rowShift 4 gives 25.
            if (index >= 0) {
                return i << this.rowShift | index;
            }
        }
        return -1;
    }

    // all values of the row up to its last non-empty column
    public Object[] valuesAt(int row) {
        int col;
        // The returned array is the row's last column plus one long, with slots that have no value
        // left null; null is returned when the row has no data.
        int i3 = this.findPrevious(row);
        if (i3 < 0) {
            return null;
        }
        int n2 = i3 >> this.colShift; // for search block
        Object[] objectArray = new Object[i3 + 1];
        int i4 = row >> this.rowShift; // for search block
        int n3 = (row << this.rowMaskShift) >>> this.rowMaskShift;
        col = 0;
        while (col <= n2) {
            Object[] objectArray2;
            ChunkedSparseArray nt = this.blockAt(i4, col, false);
            // getRow yields a pair: the stored values, and as an Integer the column offset of the
            // first of them.
            if (nt != null && (objectArray2 = nt.getRow(n3)) != null) {
                Object[] objectArray3 = (Object[]) objectArray2[0];
                int i5 = (Integer) objectArray2[1];
                // Copies each chunk to its absolute column, and in the last block only up to the
                // array's end. With colShift 4 and last column 37 the array has 38 slots, and a
                // chunk at offset 1 of block 2 starts at 33 and copies 5 values.
                int n5 = i5 | col << this.colShift;
                int n6 = col != n2 ? objectArray3.length : objectArray.length - n5;
                System.arraycopy(objectArray3, 0, objectArray, n5, n6);
            }
            ++col;
        }
        return objectArray;
    }

    private void insertRows(int i2, int n2) {
        int i3;
        // Inserts n2 empty row-block entries at row block i2 and moves later entries up. A table
        // of length 5 with i2 2 and n2 3 grows to 8 and moves entries 2..4 to 5..7.
        int n3 = this.blocks.length + n2;
        this.blocks = this.growRows(this.blocks, n3);
        n3 -= n2; // previous length
        // System.arraycopy copies as if through a temporary buffer, so this overlapping upward
        // move keeps every entry.
        System.arraycopy(this.blocks, i2, this.blocks, i2 + n2, n3 - i2);
        for (i3 = 0; i3 < n2; ++i3) {
            this.blocks[i2 + i3] = null;
        }
    }

    private int[] growInts(int[] nArray, int n2) {
        // Returns a copy of exactly n2 entries when the array is shorter, otherwise the same
        // array. New entries are 0, which blockAt treats as missing except at block (0, 0).
        if (n2 < 0) {
            return nArray;
        }
        if (nArray.length < n2) {
            int[] nArray2 = new int[n2];
            System.arraycopy(nArray, 0, nArray2, 0, nArray.length);
            return nArray2;
        }
        return nArray;
    }

    private int[][] growRows(int[][] nArray, int n2) {
        // Same growth rule for the row table; new row entries are null, which means no column
        // blocks.
        if (n2 < 0) {
            return nArray;
        }
        if (nArray.length < n2) {
            int[][] nArray2 = new int[n2][];
            System.arraycopy(nArray, 0, nArray2, 0, nArray.length);
            return nArray2;
        }
        return nArray;
    }

    private int firstRowWithValue() {
        ChunkedSparseArray ntd;
        int iq2;
        // Returns the first row block index with any page whose getLastRow is non-negative, or -1.
        // Each row is scanned right to left, but any hit qualifies.
        for (iq2 = 0; iq2 < this.blocks.length; ++iq2) {
            if (this.blocks[iq2] == null) continue;
            int i2 = this.blocks[iq2].length - 1; // rightmost col
            while (i2 >= 0) {
                ntd = this.blockAt(iq2, i2, false);
                if (ntd != null && ntd.getLastRow() >= 0) {
                    return iq2;
                }
                --i2;
            }
        }
        return -1;
    }

    private void markChanged(int nu) {
        // Marks the cached extents stale and passes nu to the afterChange hook; every caller in
        // this class passes 0.
        this.dirty = true;
        this.afterChange(nu);
    }

    // Hook called after the content changed
    void afterChange(int nu) {
    }

    private void insertColumns(int column, int i2) {
        int iq2;
        // Inserts i2 column-block entries at column block column in each row long enough to reach
        // it. The gap gets -1 so that blockAt and getCell read it as absent; a 0 in row block 0 at
        // column 0 would instead alias page 0.
        int n3 = this.blocks.length;
        for (iq2 = 0; iq2 < n3; ++iq2) {
            int n4 = this.blocks[iq2] != null ? this.blocks[iq2].length : 0;
            // Rows whose column array ends at or before column have nothing to shift.
            if (column >= n4) continue;
            int[] nArray = this.blocks[iq2];
            nArray = this.growInts(nArray, n4 + i2);
            System.arraycopy(nArray, column, nArray, column + i2, n4 - column);
            for (int i3 = column + i2 - 1; i3 >= column; --i3) {
                nArray[i3] = -1;
            }
            this.blocks[iq2] = nArray;
        }
    }

    private void removeRowBlocks(int from, int count) {
        // Drops count row-block entries from from, shifts later ones down and nulls the freed
        // tail, keeping the table length. With length 6, from 1 and count 2, entries 3..5 move to
        // 1..3 and entries 4..5 become null; a span reaching the end just nulls from onward.
        if (from >= 0 && from <= this.blocks.length) {
            int length = this.blocks.length;
            int end = from + count;
            if (end >= length) {
                for (; from < length; from++) {
                    this.blocks[from] = null;
                }
                return;
            }
            System.arraycopy(this.blocks, end, this.blocks, from, length - from - count);
            for (int i = 0; i < count; i++) {
                this.blocks[length - i - 1] = null;
            }
        }
    }

    private void removeColumnBlocks(int from, int count) {
        // Column counterpart, row by row: shifts column-block entries left by count and fills the
        // freed tail with -1 to mark it absent. Rows too short to reach from are left unchanged.
        for (int row = this.blocks.length - 1; row >= 0; row--) {
            int length = this.blocks[row] != null ? this.blocks[row].length : 0;
            if (from < length) {
                int end = from + count;
                int clearFrom;
                if (end < length) {
                    int moved = length - from - count;
                    System.arraycopy(this.blocks[row], end, this.blocks[row], from, moved);
                    clearFrom = moved + from;
                } else {
                    clearFrom = from;
                }
                for (; clearFrom < length; clearFrom++) {
                    this.blocks[row][clearFrom] = -1;
                }
            }
        }
    }

    public E setCell(int row, int col, Object value) {
        Object old = null;
        // Stores value and returns the previous one. A page is created only for a non-null value,
        // so clearing a cell in a missing block does nothing and returns null. Negative
        // coordinates are ignored. It always sets dirty and, unlike putCell, never calls
        // afterChange.
        if (row >= 0 && col >= 0) {
            this.dirty = true;
            ChunkedSparseArray nt = this.blockAt(row >> this.rowShift, col >> this.colShift, value != null);
            if (nt != null) {
                old = nt.put((row << this.rowMaskShift) >>> this.rowMaskShift, (col << this.colMaskShift) >>> this.colMaskShift, value);
            }
        }
        return (E) old;
    }

    public E putCell(int row, int col, Object value) {
        Object old = null;
        if (row >= 0 && col >= 0) {
            ChunkedSparseArray nt = this.blockAt(row >> this.rowShift, col >> this.colShift, value != null);
            // Reads the cached field directly; if it is stale, dirty is already set and stays set,
            // so no recalculation is needed here.
            int lastRow = this.maxRowC;
            // bounds only change when writing beyond them or clearing at them
            if (value != null ? row > lastRow || col > this.maxColD : row == lastRow || col == this.maxColD) {
                // With maxRowC 10 and maxColD 5, writing (3, 4) leaves the flag as it is, while
                // writing (12, 0) or clearing (10, 2) sets it.
                this.dirty = true;
            }
            // afterChange receives the column here, whereas the markChanged callers pass 0.
            this.afterChange(col);
            if (nt != null) {
                old = nt.put((row << this.rowMaskShift) >>> this.rowMaskShift, (col << this.colMaskShift) >>> this.colMaskShift, value);
            }
        }
        return (E) old;
    }

    ChunkedSparseArray blockAt(int row, int col, boolean create) {
        // Resolves a block coordinate to its page and can create it. An entry counts as present
        // only if it is non-negative and, when 0, only at (0, 0), because new column arrays are
        // zero-filled and 0 is page 0's index. A new page's index is pages.size() taken before the
        // page is appended.
        if (row >= this.blocks.length) {
            if (!create) {
                return null;
            }
            // New row entries are null, which the next branch handles.
            this.blocks = this.growRows(this.blocks, row + 1);
        }
        if (this.blocks[row] == null) {
            if (create) {
                // A fresh column array is just long enough for col; the entries before it are 0
                // and so read as missing.
                int[] nArray = new int[col + 1];
                nArray[col] = this.pages.size();
                this.blocks[row] = nArray;
                ChunkedSparseArray<E> nt = this.newBlock();
                this.pages.add(nt);
                return nt;
            }
            return null;
        }
        int[] data = this.blocks[row];
        if (col >= data.length) {
            if (create) {
                data = this.growInts(data, col + 1);
                data[col] = this.pages.size();
                this.blocks[row] = data;
                ChunkedSparseArray<E> nt = this.newBlock();
                this.pages.add(nt);
                return nt;
            }
            return null;
        }
        if (data[col] >= 0 && (data[col] != 0 || row <= 0 && col <= 0)) {
            return this.pages.get(data[col]);
        }
        // An absent entry inside the array, negative or a 0 away from (0, 0), is replaced by a
        // fresh page index.
        if (create) {
            data[col] = this.pages.size();
            ChunkedSparseArray<E> nt = this.newBlock();
            this.pages.add(nt);
            return nt;
        }
        return null;
    }

    ChunkedSparseArray<E> newBlock() {
        // Every page is sized rowSize by colSize, so the in-block offsets produced by the shifts
        // fit it.
        return new ChunkedSparseArray<E>(rowSize, colSize);
    }

    public CellIterator newRangeIterator(int indexFrom, int ncolFrom, int indexUntil, int columnUntil, boolean aplhaBnGrater) {
        // The flag selects ReverseRangeIterator, which visits by row and then column, or
        // RangeIterator, which visits by column and then row. Both treat the bounds as inclusive.
        if (aplhaBnGrater) {
            return new ReverseRangeIterator<E>(indexFrom, ncolFrom, indexUntil, columnUntil);
        }
        return new RangeIterator<E>(indexFrom, ncolFrom, indexUntil, columnUntil);
    }

    public CellIterator newRectIterator(int rowFrom, int colFrom, int rowUntil, int colUntil) {
        // RectIterator finishes each block before the next, so values come grouped by block rather
        // than in strict row order.
        return new RectIterator<E>(rowFrom, colFrom, rowUntil, colUntil);
    }

    public CellIterator<E> forwardIterator() {
        // Visits every value by absolute row, then by column.
        return new ForwardIterator<E>();
    }

    public CellIterator<E> reverseIterator() {
        // Visits values backwards one block at a time, starting from the last column block of the
        // last row block.
        return new ReverseIterator<E>();
    }

    public E getCell(int row, int col) {
        // Reads one value without creating anything; missing row blocks, short column arrays and
        // absent entries all give null.
        if (row < 0 || col < 0) {
            return null;
        }
        int row_idx_block = row >> rowShift; // for search block
        int col_idx_block = col >> colShift; // for search block
        if (row_idx_block >= this.blocks.length || this.blocks[row_idx_block] == null) {
            return null;
        }
        int[] col_idx_blockS = this.blocks[row_idx_block];
        if (col_idx_block >= col_idx_blockS.length) {
            return null;
        }
        int pageId = col_idx_blockS[col_idx_block];
        // A negative entry, or a 0 outside block (0, 0), means no page, matching the rule in
        // blockAt.
        if (pageId < 0 || pageId == 0 && (row_idx_block > 0 || col_idx_block > 0)) {
            return null;
        }
        ChunkedSparseArray<E> cell2 = this.pages.get(pageId);

        // In-block offsets: with colShift 3, col 21 lies in block 2 at offset 5.
        int q = (row << rowMaskShift) >>> rowMaskShift;
        int w = (col << colMaskShift) >>> colMaskShift;
        E iitit = null;
        if (cell2 != null) {
            iitit = cell2.get(q, w);
        }
        return iitit;
    }

    @Override
    public Object clone() {
        try {
            SparseGrid copy = (SparseGrid) super.clone();
            List list = new ArrayList<>();
            int size = pages.size();
            // Pages are cloned in list order, so the page indices stored in blocks resolve to the
            // matching copies in the new list.
            for (int i = 0; i < size; i++) {
                list.add((ChunkedSparseArray) pages.get(i).clone());
            }
            copy.pages = list;
            int[][] blocks = this.blocks;
            if (blocks != null) {
                copy.blocks = (int[][]) blocks.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void dispose() {
        // Clears every page and drops both tables. Afterwards any method that reads blocks or
        // pages fails on null, so the grid must not be used again.
        int size = pages.size();
        for (int i2 = 0; i2 < size; ++i2) {
            pages.get(i2).clear();
        }
        this.pages.clear();
        this.pages = null;
        this.blocks = null;
    }

    public void clearSpan(int rowFrom, int rowUntil) {
        int n3;
        // Clears rows rowFrom..rowUntil in every column block, split per row block: the first
        // block from the start offset, the last up to the end offset, whole blocks between.
        // Missing pages are skipped and nothing is created.
        int n4 = rowFrom >> this.rowShift; // for search block
        int n = (rowFrom << this.rowMaskShift) >>> this.rowMaskShift;
        if (n4 >= this.blocks.length) {
            return;
        }
        int i3 = rowUntil >> this.rowShift; // for search block
        int n2 = (rowUntil << this.rowMaskShift) >>> this.rowMaskShift;
        for (int i4 = n4; i4 <= i3; ++i4) {
            // The end may lie past the table; those row blocks are skipped.
            if (i4 >= this.blocks.length) continue;
            n3 = this.blocks[i4] != null ? this.blocks[i4].length : 0;
            for (int i5 = n3 - 1; i5 >= 0; --i5) {
                ChunkedSparseArray nt = this.blockAt(i4, i5, false);
                if (nt != null) {
                    if (i4 == n4) {
                        if (n4 == i3) {
                            nt.clearRows(n, n2);
                        } else {
                            nt.clearRows(n, this.rowSize);
                        }
                    } else if (i4 == i3) {
                        nt.clearRows(0, n2);
                    } else {
                        nt.clearRows(0, this.rowSize);
                    }
                }
            }
        }
        this.markChanged(0);
    }

    public int lastRowInColumn(int column) {
        // Last row holding a value in one column, or -1.
        return this.lastIndexOfRange(column, column);
    }

    public void deleteRows(int row, int count) {
        // Removes count rows from row and moves later rows up in two phases: whole row blocks
        // first, then the leftover rows shifted across block boundaries. Starting beyond the last
        // data row does nothing.
        if (row > this.getMaxRowC()) {
            return;
        }
        int iq2 = row >> this.rowShift;
        int n7 = (row << this.rowMaskShift) >>> this.rowMaskShift;
        // count splits into whole blocks and leftover rows: with rowShift 4, count 37 gives n8 2
        // and n9 5. n10, n11 and n12 describe the last deleted row.
        int n8 = count >> this.rowShift;
        int n9 = (count << this.rowMaskShift) >>> this.rowMaskShift;
        int n10 = row + count - 1;
        int n11 = n10 >> this.rowShift;
        int n12 = (n10 << this.rowMaskShift) >>> this.rowMaskShift;
        if (n8 > 0) {
            // i3 is how many rows can move in one piece without crossing a block end on either
            // side: start offset 4 and last deleted offset 8 give min(12, 8) = 8.
            int i3 = Math.min(this.rowSize - n7, this.rowSize - n12);
            int n13 = Math.max(n11 < this.blocks.length && this.blocks[n11] != null ? this.blocks[n11].length : 0, iq2 < this.blocks.length && this.blocks[iq2] != null ? this.blocks[iq2].length : 0);
            for (int i2q = 0; i2q < n13; ++i2q) {
                ChunkedSparseArray nt = this.blockAt(n11, i2q, false);
                Object[] objectArray = null;
                if (nt != null) {
                    objectArray = nt.sliceRows(n12 + 1, n12 + i3, false);
                    nt.removeColumns(0, n9);
                }
                // If the end block has nothing to move, the start block loses its rows from the
                // start offset, but only when it is a different block.
                if (objectArray == null) {
                    nt = this.blockAt(iq2, i2q, false);
                    if (nt != null && iq2 != n11) {
                        nt.removeColumns(n7, this.rowSize);
                    }
                } else {
                    nt = this.blockAt(iq2, i2q, true);
                    nt.mergeRow(n7, objectArray);
                }
            }
            // Row-block entries after a partial start block are dropped, or from the start block
            // itself when it begins at offset 0. The start offset is then rebased for the second
            // phase.
            this.removeRowBlocks(n7 != 0 ? iq2 + 1 : iq2, n8);
            int i4 = i3 + n7;
            if (i4 == this.rowSize) {
                n7 = n7 - n12 - 1;
                ++iq2;
            } else {
                n7 = i4 - 1;
            }
        }
        int n5 = this.blocks.length;
        // Second phase: from the start row block on, each block gives up its first n9 rows to the
        // tail of the block before it, so rows rise by n9 across block boundaries.
        for (int i5 = iq2; i5 < n5; ++i5) {
            int n6 = this.blocks[i5] != null ? this.blocks[i5].length : 0;
            for (int i6 = 0; i6 < n6; ++i6) {
                ChunkedSparseArray nt2 = this.blockAt(i5, i6, false);
                if (i5 == iq2) {
                    // The start block itself loses rows in place only when no whole blocks were
                    // removed.
                    if (n8 == 0 && nt2 != null) {
                        nt2.removeColumns(n7, n9);
                    }
                } else {
                    Object[] objectArray;
                    if (nt2 != null) {
                        if (n8 == 0 && i5 == iq2 + 1) {
                            int i3 = iq2 != n11 ? n7 + n9 - this.rowSize : 0;
                            objectArray = i3 < 0 ? null : nt2.sliceRows(i3, i3 + n9 - 1, false);
                        } else {
                            objectArray = nt2.sliceRows(0, n9 - 1, false);
                        }
                        nt2.removeColumns(0, n9);
                    } else {
                        objectArray = null;
                    }
                    if (objectArray != null) {
                        int i7 = i5 - 1;
                        nt2 = this.blockAt(i7, i6, true);
                        // Rows land at the start offset when the target is the start block and it
                        // differs from the end block, otherwise at rowSize - n9, the tail freed in
                        // the previous block.
                        nt2.mergeRow(i7 == iq2 && iq2 != n11 ? n7 : this.rowSize - n9, objectArray);
                    }
                }
            }
        }
        this.markChanged(0);
    }

    public void clearRect(int rowFrom, int colFrom, int rowUntil, int colUntil) {
        // Acts only on columns colFrom..colUntil, moving cells from rowFrom on into later rows by
        // n4 = rowUntil - rowFrom + 1 rows. With rowShift 4, rows 5..40 give n4 36, that is n5 2
        // whole blocks and n6 4 rows. Nothing happens past the last data row.
        if (rowFrom > this.getMaxRowC()) {
            return;
        }
        int n3 = rowFrom >> this.rowShift; // for search block
        int k3 = (rowFrom << this.rowMaskShift) >>> this.rowMaskShift;
        int n4 = rowUntil - rowFrom + 1;
        int n5 = n4 >> this.rowShift;
        int n6 = (n4 << this.rowMaskShift) >>> this.rowMaskShift;
        int n7 = colFrom >> this.colShift; // for search block
        int n8 = (colFrom << this.colMaskShift) >>> this.colMaskShift;
        int n9 = colUntil >> this.colShift;
        int n10 = (colUntil << this.colMaskShift) >>> this.colMaskShift;
        if (n6 > 0 || k3 == 0) {
            // Row blocks are processed from the last down to the start, so moved data lands in
            // blocks already handled and is not moved twice.
            for (int i3 = this.blocks.length - 1; i3 >= n3; --i3) {
                // When whole blocks move, the start row block is left to the second phase below.
                if (n5 > 0 && i3 == n3) continue;
                int[] cols = this.blocks[i3];
                int i2 = Math.min(n9, (cols != null ? cols.length : 0) - 1);
                for (int i4 = n7; i4 <= i2; ++i4) {
                    ChunkedSparseArray nt = this.blockAt(i3, i4, false);
                    if (nt == null) continue;
                    int n12 = i3 == n3 ? k3 : 0;
                    int n11 = i4 == n7 ? n8 : 0;
                    int n2 = i4 == i2 ? n10 : this.colSize - 1;
                    if (n2 - n11 + 1 == this.colSize) {
                        // whole block width: move the tail rows down
                        Object[] objectArray = nt.removeTail(n12, n6);
                        if (objectArray != null) {
                            nt = this.blockAt(i3 + 1, i4, true);
                            nt.mergeRow(0, objectArray);
                        }
                    } else if (n5 > 0) {
                        Object[] objectArray = nt.sliceRange(n12, n11, nt.findRowWithin(n11, n2), n2, true);
                        if (objectArray != null) {
                            int i18 = i3 + n5;
                            Object[] tnol = this.blockAt(i18, i4, true).pasteRange(n12 + n6, n11, n2, objectArray);
                            if (tnol != null) {
                                ++i18;
                                this.blockAt(i18, i4, true).pasteRange(0, n11, n2, tnol);
                            }
                        }
                    } else {
                        // Partial width with fewer rows than a block: rows pushed past i18 - 1 go
                        // to the next row block. Their target offset is i18's in-block part only
                        // if i18 passed the block end, otherwise 0.
                        int i18 = n12 + n6;
                        Object[] objectArray = nt.moveRowsAfter(n12, n11, i18 - 1, n2);
                        if (objectArray != null) {
                            ChunkedSparseArray tnt = this.blockAt(i3 + 1, i4, true);
                            int i19 = i18 >> this.rowShift > 0 ? (i18 << this.rowMaskShift) >>> this.rowMaskShift : 0;
                            tnt.pasteRange(i19, n11, n2, objectArray);
                        }
                    }
                }
            }
        }
        // Second phase for whole blocks: the start block's clipped rows from rowFrom are pasted at
        // row block n3 + n5 plus the carry from n6 + k3. For example, k3 5 and n6 12 give n2 17,
        // carry 1 and offset i16 1; overflow goes to the following block.
        if (n5 > 0) {
            int n2 = n6 + k3;
            int i15 = n2 >> this.rowShift;
            int i16 = (n2 << this.rowMaskShift) >>> this.rowMaskShift;
            int i17 = n5 + n3 + i15;
            int min = Math.min(n9, this.blocks[n3].length - 1);
            for (int i5 = n7; i5 <= min; ++i5) {
                ChunkedSparseArray nt = this.blockAt(n3, i5, false);
                if (nt == null) {
                    continue;
                }
                int i19 = i5 != n7 ? 0 : n8;
                int i20 = i5 != min ? this.colSize - 1 : n10;
                Object[] objectArray = nt.sliceRange(k3, i19, this.rowSize - 1, i20, true);
                if (objectArray == null) {
                    continue;
                }
                Object[] rest = this.blockAt(i17, i5, true).pasteRange(i16, i19, i20, objectArray);
                if (rest != null) {
                    this.blockAt(i17 + 1, i5, true).pasteRange(0, i19, i20, rest);
                }
            }
        }
        // Only dirty is set here; afterChange is not called.
        this.dirty = true;
    }

    public void fillRect(int rowFrom, int colFrom, int rowUntil, int colUntil) {
        // Calls fillRange on every block overlapping the rectangle, creating pages as needed, with
        // offsets clipped at the edge blocks. With rowShift 4, rows 5..40 give row block 0 rows
        // 5..15, block 1 rows 0..15 and block 2 rows 0..8. Neither dirty nor afterChange is
        // touched.
        int n3 = rowFrom >> this.rowShift; // for search block
        int n4 = (rowFrom << this.rowMaskShift) >>> this.rowMaskShift;
        int n5 = rowUntil >> this.rowShift;
        int k5 = (rowUntil << this.rowMaskShift) >>> this.rowMaskShift;
        int k3 = colFrom >> this.colShift; // for search block
        int n6 = (colFrom << this.colMaskShift) >>> this.colMaskShift;
        int i2 = colUntil >> this.colShift;
        int n7 = (colUntil << this.colMaskShift) >>> this.colMaskShift;
        for (int i3 = n3; i3 <= n5; ++i3) {
            int n8 = i3 == n3 ? n4 : 0;
            int n9 = i3 == n5 ? k5 : this.rowSize - 1;
            for (int i4 = k3; i4 <= i2; ++i4) {
                int n10 = i4 == k3 ? n6 : 0;
                int n11 = i4 == i2 ? n7 : this.colSize - 1;
                ChunkedSparseArray nt = this.blockAt(i3, i4, true);
                nt.fillRange(n8, n10, n9, n11);
            }
        }
    }

    public void fillRegion(int rowFrom, int colFrom, int rowUntil, int colUntil) {
        // Runs the same per-block fillRange walk as fillRect, with the same clipping.
        int n3 = rowFrom >> this.rowShift; // for search block
        int n4 = (rowFrom << this.rowMaskShift) >>> this.rowMaskShift;
        int n5 = rowUntil >> this.rowShift;
        int k5 = (rowUntil << this.rowMaskShift) >>> this.rowMaskShift;
        int k3 = colFrom >> this.colShift; // for search block
        int n6 = (colFrom << this.colMaskShift) >>> this.colMaskShift;
        int i2 = colUntil >> this.colShift;
        int n7 = (colUntil << this.colMaskShift) >>> this.colMaskShift;
        for (int i3 = n3; i3 <= n5; ++i3) {
            int n8 = i3 == n3 ? n4 : 0;
            int n9 = i3 == n5 ? k5 : this.rowSize - 1;
            for (int i4 = k3; i4 <= i2; ++i4) {
                int n10 = i4 == k3 ? n6 : 0;
                int n11 = i4 == i2 ? n7 : this.colSize - 1;
                ChunkedSparseArray nt = this.blockAt(i3, i4, true);
                nt.fillRange(n8, n10, n9, n11);
            }
        }
    }

    public void ensureBlocks(int rowFrom, int colFrom, int rowUntil, int colUntil) {
        // Grows the row table to reach rowUntil's block, then makes sure each row block from
        // rowFrom's to rowUntil's has a page at colUntil's column block, which also lengthens that
        // row's column array that far.
        int i4 = rowFrom >> this.rowShift;
        int i5 = rowUntil >> this.rowShift;
        int i6 = colUntil >> this.colShift;
        if (i5 >= this.blocks.length) {
            this.blocks = this.growRows(this.blocks, i5 + 1);
        }
        for (; i4 <= i5; i4++) {
            this.blockAt(i4, i6, true);
        }
    }

    public List<CellRange> collectRanges(int rowFrom, int colFrom, int rowUntil, int colUntil) {
        // Describes a rectangle as CellRange entries in block coordinates. Each existing page in
        // range is snapshotted, with setBlock giving its block position. Rows or column spans
        // without pages become entries with block (-1, -1), where an end column of -1 means up to
        // the row's end. assign replays such a list.
        List<CellRange> list = new ArrayList<>();
        int i4 = rowFrom >> this.rowShift;
        int i5 = (rowFrom << this.rowMaskShift) >>> this.rowMaskShift;
        int i6 = rowUntil >> this.rowShift;
        int i7 = (rowUntil << this.rowMaskShift) >>> this.rowMaskShift;
        int i8 = colFrom >> this.colShift;
        int i9 = (colFrom << this.colMaskShift) >>> this.colMaskShift;
        int i10 = colUntil >> this.colShift;
        int i11 = (colUntil << this.colMaskShift) >>> this.colMaskShift;
        int length = this.blocks.length;
        // The whole range lies past the table, so one empty entry covers it.
        if (i4 >= length) {
            CellRange range = new CellRange(i4, i8, i6, i10);
            range.setBlock(-1, -1);
            list.add(range);
            return list;
        }
        int i12;
        // Row blocks past the table form one empty entry, and the scan stops at the last existing
        // row block.
        if (i6 >= length) {
            CellRange range = new CellRange(length, i8, i6, i10);
            range.setBlock(-1, -1);
            list.add(range);
            i12 = length - 1;
        } else {
            i12 = i6;
        }
        // pending run of row blocks without data: first row block and its column block
        int i13 = -1;
        // i14 is -1 while the pending run covers whole rows, otherwise the column block from which
        // the run's rows are empty.
        int i14 = -1;
        for (int i15 = i4; i15 <= i12; i15++) {
            // A row block with no column array starts or extends a run. A run that covered only
            // columns past a row's end is flushed first, because it cannot merge with whole empty
            // rows.
            if (this.blocks[i15] == null) {
                if (i13 == -1) {
                    i13 = i15;
                } else if (i14 != -1) {
                    CellRange range = new CellRange(i13, i14, i15 - 1, -1);
                    range.setBlock(-1, -1);
                    list.add(range);
                    i13 = i15;
                    i14 = -1;
                }
            } else {
                // A row block with a column array closes a pending whole-row run.
                if (i13 != -1 && i14 == -1) {
                    CellRange range = new CellRange(i13, -1, i15 - 1, -1);
                    range.setBlock(-1, -1);
                    list.add(range);
                    i13 = -1;
                }
                // Row offsets for this row block: the requested offsets at the range's first and
                // last row blocks, the full block otherwise.
                int i16 = i15 != i4 ? 0 : i5;
                int i17 = i15 != i6 ? this.rowSize - 1 : i7;
                int length1 = this.blocks[i15].length;
                // Columns past this row's array are also empty; they join or start a run keyed by
                // the first such column block, and a run with a different start column is flushed.
                if (i10 >= length1) {
                    int i18;
                    if (i8 >= length1) {
                        i18 = i8;
                    } else {
                        i18 = length1;
                    }
                    if (i13 == -1) {
                        i14 = i18;
                        i13 = i15;
                    } else if (i14 != i18) {
                        CellRange range = new CellRange(i13, i14, i15 - 1, -1);
                        range.setBlock(-1, -1);
                        list.add(range);
                        i14 = length1;
                        i13 = i15;
                    }
                } else if (i13 != -1 && i14 != -1) {
                    CellRange range = new CellRange(i13, i14, i15 - 1, -1);
                    range.setBlock(-1, -1);
                    list.add(range);
                    i13 = -1;
                    i14 = -1;
                }
                // Within the row, consecutive missing column blocks form one empty entry, which is
                // flushed before the next page's snapshot and at the row's end.
                int i18 = -1;
                for (int i19 = i8; i19 < length1; i19++) {
                    ChunkedSparseArray nt = this.blockAt(i15, i19, false);
                    if (nt != null) {
                        if (i18 != -1) {
                            CellRange range = new CellRange(i15, i18, i15, i19 - 1);
                            range.setBlock(-1, -1);
                            list.add(range);
                            i18 = -1;
                        }
                        // Snapshot column offsets are clipped at the range's first and last column
                        // blocks and span the full width elsewhere.
                        CellRange range = nt.snapshot(i16, i19 != i8 ? 0 : i9, i17, i19 != i10 ? this.colSize - 1 : i11);
                        range.setBlock(i15, i19);
                        list.add(range);
                    } else if (i18 == -1) {
                        i18 = i19;
                    }
                }
                if (i18 != -1) {
                    CellRange range = new CellRange(i15, i18, i15, length1 - 1);
                    range.setBlock(-1, -1);
                    list.add(range);
                }
            }
        }
        // A run still open after the last row block is flushed.
        if (i13 != -1) {
            CellRange range = new CellRange(i13, i14, i12 - 1, -1);
            range.setBlock(-1, -1);
            list.add(range);
        }
        return list;
    }

    public void insertRowSpan(int row, int count) {
        // Inserts count empty rows at row by moving later rows down, leftover rows first and whole
        // blocks after; nothing happens when row is past the last data row.
        if (row > this.getMaxRowC()) {
            return;
        }
        int n22 = row >> this.rowShift; // for search block
        int n23 = (row << this.rowMaskShift) >>> this.rowMaskShift;
        int n24 = count >> this.rowShift;
        int n25 = (count << this.rowMaskShift) >>> this.rowMaskShift;
        if (n25 > 0) {
            // Goes from the last row block down, so moved tails land in blocks that are already
            // done.
            for (int i2 = this.blocks.length - 1; i2 >= n22; --i2) {
                if (n24 > 0 && i2 == n22) continue;
                int[] cols = this.blocks[i2];
                if (cols == null) continue;
                for (int n17 = cols.length - 1; n17 >= 0; --n17) {
                    ChunkedSparseArray nt = this.blockAt(i2, n17, false);
                    if (nt == null) continue;
                    int n19 = i2 == n22 ? n23 : 0;
                    // Rows that no longer fit after moving down by n25 come back from removeTail
                    // and go to the next row block at n21.
                    Object[] objectArray = nt.removeTail(n19, n25);
                    if (objectArray == null) continue;
                    nt = this.blockAt(i2 + 1, n17, true);
                    int n16 = n19 + n25;
                    // With rowShift 4, start offset 10 and n25 9 give n16 19, which crosses the
                    // block end, so the tail starts at offset 3 of the next block. With 2 and 3,
                    // n16 is 5 and the tail starts at 0.
                    int n21 = n16 >> this.rowShift > 0 ? (n16 << this.rowMaskShift) >>> this.rowMaskShift : 0;
                    nt.mergeRow(n21, objectArray);
                }
            }
        }
        if (n24 > 0) {
            // Whole empty row blocks go after row's block, or before it when row is at offset 0,
            // so the rows before row stay in place.
            this.insertRows(n23 != 0 ? n22 + 1 : n22, n24);
            int n17 = n25 + n23;
            int n18 = n17 >> this.rowShift;
            int n20 = (n17 << this.rowMaskShift) >>> this.rowMaskShift;
            // n26 is where the rows from row onward of the split block now belong: n24 blocks
            // later, plus one more if n25 + n23 crosses a block end.
            int n26 = n24 + n22 + n18;
            int[] cols = this.blocks[n22];
            for (int n16 = (cols != null ? cols.length : 0) - 1; n16 >= 0; --n16) {
                ChunkedSparseArray nt = this.blockAt(n22, n16, false);
                if (nt == null) continue;
                // The rows from row's offset to the block's last row are cut out and merged at
                // n20; the overflow that mergeRow returns goes to the following block.
                Object[] objectArray = nt.sliceRows(n23, nt.getLastRow(), true);
                if (objectArray == null) continue;
                Object[] objectArray2 = this.blockAt(n26, n16, true).mergeRow(n20, objectArray);
                if (objectArray2 != null) {
                    this.blockAt(n26 + 1, n16, true).mergeRow(0, objectArray2);
                }
            }
        }
        this.markChanged(0);
    }

    public void removeColumnSpan(int column, int count) {
        ChunkedSparseArray nt;
        Object[] objectArray;
        // Column counterpart of deleteRows: removes count columns from column and moves later
        // columns left, whole column blocks first, then leftover columns block by block. Nothing
        // happens past the last data column.
        if (column > this.getMaxColD()) {
            return;
        }
        int n7 = column >> this.colShift; // for search block
        int i3 = (column << this.colMaskShift) >>> this.colMaskShift;
        // With colShift 4, count 20 gives iq2 1 whole block and n8 4 leftover columns; n9 to n11
        // describe the last removed column.
        int iq2 = count >> this.colShift;
        int n8 = (count << this.colMaskShift) >>> this.colMaskShift;
        int n9 = column + count - 1;
        int n10 = n9 >> this.colShift;
        int n11 = (n9 << this.colMaskShift) >>> this.colMaskShift;
        if (iq2 > 0) {
            // n6 counts the columns that can move in one piece without crossing a block end at
            // either the start offset or the last removed offset.
            int n6 = Math.min(this.colSize - i3, this.colSize - n11);
            for (int i2 = this.blocks.length - 1; i2 >= 0; --i2) {
                objectArray = null;
                nt = this.blockAt(i2, n10, false);
                if (nt != null) {
                    // Columns after the removed span in the end column block are taken and
                    // prepended at the start offset of the start block. With nothing to take, a
                    // start block that differs from the end block loses its columns from the start
                    // offset.
                    objectArray = nt.takeRows(n11 + 1, n11 + n6, false);
                    nt.removeColumnRange(0, n8);
                }
                if (objectArray == null) {
                    nt = this.blockAt(i2, n7, false);
                    if (nt != null && n7 != n10) {
                        nt.clearColumns(i3, i3 + n6 - 1);
                    }
                } else {
                    nt = this.blockAt(i2, n7, true);
                    nt.prepend(i3, objectArray);
                }
            }
            // Whole column-block entries are dropped after a partial start block, or from the
            // start block itself when it begins at offset 0; the start offset is then rebased for
            // the second phase.
            this.removeColumnBlocks(i3 != 0 ? n7 + 1 : n7, iq2);
            int i4 = n6 + i3;
            if (i4 == this.colSize) {
                i3 = i3 - n11 - 1;
                ++n7;
            } else {
                i3 = i4 - 1;
            }
        }
        // Second phase over every row: each column block after the start one gives its first n8
        // columns to the tail of the block on its left.
        for (int i2 = this.blocks.length - 1; i2 >= 0; --i2) {
            int n5 = this.blocks[i2] != null ? this.blocks[i2].length : 0;
            for (int i4 = n7; i4 < n5; ++i4) {
                ChunkedSparseArray nt2 = this.blockAt(i2, i4, false);
                if (i4 == n7) {
                    if (iq2 == 0 && nt2 != null) {
                        nt2.removeColumnRange(i3, n8);
                    }
                    continue;
                }
                if (nt2 != null) {
                    if (iq2 == 0 && i4 == n7 + 1) {
                        int i12 = n7 != n10 ? i3 + n8 - this.colSize : 0;
                        objectArray = i12 < 0 ? null : nt2.takeRows(i12, i12 + n8 - 1, false);
                    } else {
                        objectArray = nt2.takeRows(0, n8 - 1, false);
                    }
                    nt2.removeColumnRange(0, n8);
                } else {
                    objectArray = null;
                }
                if (objectArray == null) continue;
                nt2 = this.blockAt(i2, i4 - 1, true);
                // Columns land at the start offset when the target is the start block and it
                // differs from the end block, otherwise at colSize - n8.
                nt2.prepend(i4 - 1 == n7 && n7 != n10 ? i3 : this.colSize - n8, objectArray);
            }
        }
        this.dirty = true;
    }

    public void insertColumnSpan(int column, int count) {
        ChunkedSparseArray nt;
        Object[] objectArray;
        // Column counterpart of insertRowSpan: moves columns at and after column right by count,
        // leftover columns first, then whole column blocks through insertColumns. Nothing happens
        // past the last data column.
        if (column > this.getMaxColD()) {
            return;
        }
        int iq2 = column >> this.colShift; // for search block
        int i2 = (column << this.colMaskShift) >>> this.colMaskShift;
        int n4 = count >> this.colShift;
        int n5 = (count << this.colMaskShift) >>> this.colMaskShift;
        if (n5 > 0) {
            for (int i3 = this.blocks.length - 1; i3 >= 0; --i3) {
                int[] cols = this.blocks[i3];
                if (cols == null) continue;
                // Right to left within each row, so shifted heads land in blocks already
                // processed.
                for (int n6 = cols.length - 1; n6 >= iq2; --n6) {
                    if (n4 > 0 && n6 == iq2) continue;
                    nt = this.blockAt(i3, n6, false);
                    if (nt == null) continue;
                    int n10 = n6 == iq2 ? i2 : 0;
                    Object[] objectArray2 = nt.removeHead(n10, n5);
                    if (objectArray2 == null) continue;
                    nt = this.blockAt(i3, n6 + 1, true);
                    int n9 = n10 + n5;
                    // With colShift 4, start offset 14 plus n5 5 gives 19, past the block end, so
                    // the head goes to offset 3 of the next block; 2 plus 3 stays inside and gives
                    // offset 0.
                    int n8 = n9 >> this.colShift > 0 ? (n9 << this.colMaskShift) >>> this.colMaskShift : 0;
                    nt.prepend(n8, objectArray2);
                }
            }
        }
        if (n4 > 0) {
            // Empty column blocks go after column's block, or before it when column is at offset
            // 0.
            this.insertColumns(i2 != 0 ? iq2 + 1 : iq2, n4);
            int i4 = n5 + i2;
            int i5 = i4 >> this.colShift;
            int n7 = (i4 << this.colMaskShift) >>> this.colMaskShift;
            // n13 is the column block that now receives the columns taken from the split block,
            // plus one if n5 + i2 crosses a block end; overflow from prepend goes to the block
            // after.
            int n13 = n4 + iq2 + i5;
            for (int i3 = this.blocks.length - 1; i3 >= 0; --i3) {
                nt = this.blockAt(i3, iq2, false);
                if (nt == null) continue;
                objectArray = nt.takeRows(column, nt.getMaxKeyCache(), true);
                if (objectArray == null) continue;
                nt = this.blockAt(i3, n13, true);
                Object[] objectArray3 = nt.prepend(n7, objectArray);
                if (objectArray3 == null) continue;
                nt = this.blockAt(i3, n13 + 1, true);
                nt.prepend(0, objectArray3);
            }
        }
        this.dirty = true;
    }

    public void setRowValues(int row, Object[] nObjects) {
        // Replaces the row's contents column block by column block from nObjects; a null array
        // clears the row instead.
        if (nObjects == null) {
            this.clearSpan(row, row);
            return;
        }
        int n3 = nObjects.length;
        // Number of column blocks, rounded up: with colShift 4, 37 values make 2 full blocks and a
        // remainder of 5, so 3 blocks.
        int n2 = n3 >> this.colShift;
        n2 = ((n3 << this.colMaskShift) >>> this.colMaskShift) > 0 ? n2 + 1 : n2;
        int[] colOffs = new int[n2];
        Object[][] valuess = new Object[n2][];
        // split the row per column block, trimmed to the non-null span of each block
        for (int i2 = 0; i2 < n2; ++i2) {
            int ora = i2 << this.colShift;
            // The last block stops at the array's end rather than at a full block.
            int colUntil = (i2 + 1 != n2) ? (ora + this.colSize) : n3;
            int i3 = -1;
            int i4 = -1;
            for (int n6 = ora; n6 < colUntil; ++n6) {
                if (nObjects[n6] == null) continue;
                if (i3 < 0) {
                    i3 = n6;
                }
                if (i4 >= n6) continue;
                i4 = n6;
            }
            // Only the span from the first to the last non-null value is copied, and colOffs keeps
            // its start offset. Values at columns 18 and 22 in block 1 give a 5-slot copy at
            // offset 2.
            if (i3 >= 0) {
                int n7 = i4 - i3 + 1;
                Object[] objectArray2 = new Object[n7];
                System.arraycopy(nObjects, i3, objectArray2, 0, n7);
                valuess[i2] = objectArray2;
                colOffs[i2] = i3 - ora;
            } else {
                valuess[i2] = null;
            }
        }
        int rowBlock = row >> this.rowShift; // for search block
        int k1 = (row << this.rowMaskShift) >>> this.rowMaskShift;
        for (int i2 = 0; i2 < n2; ++i2) {
            ChunkedSparseArray nt;
            // An all-null block needs no new page, but an existing page still gets putRow with
            // null. Column blocks past the array's length are not visited.
            if (valuess[i2] == null) {
                nt = this.blockAt(rowBlock, i2, false);
                if (nt == null) {
                    continue;
                }
            } else {
                nt = this.blockAt(rowBlock, i2, true);
            }
            nt.putRow(k1, valuess[i2], colOffs[i2]);
        }
        this.markChanged(0);
    }

    public void assign(List<CellRange> rs) {
        // Applies a list shaped like the output of collectRanges, from the last entry to the
        // first. Entries with a block position are assigned to that page, which is created only if
        // the entry carries data. Entries with block (-1, -1) call assign(null) on each existing
        // page in their run.
        int i2 = rs.size() - 1;
        while (i2 >= 0) {
            ChunkedSparseArray success;
            CellRange range;
            if ((range = rs.get(i2)).getBlockRow() == -1) {
                // a run of blocks without data
                int oraRow = range.getStartRow();
                int untilRow = range.getEndRow();
                int OraCol = range.getStartCol();
                int untilCol = range.getEndCol();
                // A start column of -1 means from column block 0, and an end of -1 means to the
                // row's last block; a row with no array and an end of -1 leaves n2 at -1, so no
                // column is visited.
                for (int i3 = oraRow; i3 <= untilRow && i3 < this.blocks.length; ++i3) {
                    int i4 = OraCol == -1 ? 0 : OraCol;
                    int n2 = untilCol == -1 && this.blocks[i3] != null ? this.blocks[i3].length - 1 : untilCol;
                    for (int i5 = i4; i5 <= n2; ++i5) {
                        success = this.blockAt(i3, i5, false);
                        if (success == null) continue;
                        success.assign((CellRange) null);
                    }
                }
            } else {
                int i3 = range.getBlockRow();
                int i6 = range.getBlockCol();
                boolean create = range.getData() != null;
                success = this.blockAt(i3, i6, create);
                if (success != null) {
                    success.assign(range);
                }
            }
            --i2;
        }
        this.markChanged(0);
    }

    // Visits values in absolute row order, then column: for each row offset it scans every column
    // block of the row block before moving on. hasNext finds and stores the next value and next
    // returns it, so each next must follow one hasNext, and a second hasNext skips a value. Its
    // type parameter shadows the grid's E.
    class ForwardIterator<E> implements CellIterator<E> {

        private int row;
        private int col;
        private Object value;
        /**
         * Row and column offset in the current block; the column starts at -1 so that the first
         * pre-increment in hasNext searches from column 0.
         */
        private int[] pos = new int[]{0, -1};

        @Override
        public int currentRowIndex() {
            return row << rowShift | pos[0];
        }

        @Override
        public int currentColIndex() {
            return col << colShift | pos[1];
        }

        @Override
        public boolean hasNext() {
            // Moves past the cell last returned so that it is not found again.
            ++pos[1];
            for (int i = row; i < blocks.length; i++) {
                if (blocks[i] == null) {
                    continue;
                }
                int l = blocks[i].length;
                while (pos[0] < rowSize) {
                    for (int j = col; j < l; j++) {
                        ChunkedSparseArray itd = blockAt(i, j, false);
                        // A block whose last row is above the current offset has nothing at this
                        // row.
                        if (itd != null && pos[0] <= itd.getLastRow()) {
                            if ((value = itd.getNext(pos[0], pos)) != null) {
                                row = i;
                                col = j;
                                return true;
                            }
                        }
                        // The next column block of the same row is searched from column 0.
                        pos[1] = 0;
                    }
                    // After every column block, the next row offset is searched starting from the
                    // first column block.
                    pos[0]++;
                    pos[1] = 0;
                    col = 0;
                }
                pos[0] = 0;
                pos[1] = 0;
            }
            return false;
        }

        @Override
        public E next() {
            return (E) value;
        }

        @Override
        public void remove() {
        }

    }

    class ReverseIterator<E> implements CellIterator<E> {

        /**
         * Visits values from the end one block at a time: column blocks right to left within each
         * row block, row blocks bottom to top, each block searched backwards by findPrevious.
         * Values therefore come grouped by block, not in strict reverse row order.
         */
        private Object value;
        private ChunkedSparseArray currentBlock;
        /**
         * Field initialisers read blocks at construction. col starts one past the last column
         * block because previousBlock pre-decrements it.
         */
        private int row = blocks.length - 1;
        private int col = blocks[row] == null ? 0 : blocks[row].length;
        /**
         * Starts one past the last in-block position so that the first findPrevious covers the
         * whole block.
         */
        private int[] pos = new int[]{rowSize, colSize};

        private ChunkedSparseArray previousBlock() {
            --col;
            for (int i = row; i >= 0; i--) {
                for (int j = col; j >= 0; j--) {
                    ChunkedSparseArray block = blockAt(i, j, false);
                    // currentBlock is set on every probe, so it ends as null when no earlier block
                    // exists.
                    currentBlock = block;
                    if (block != null) {
                        row = i;
                        col = j;
                        return block;
                    }
                }
                // Moving up a row block resumes at that row's last column block.
                if (i > 0 && blocks[i - 1] != null) {
                    col = blocks[i - 1].length - 1;
                }
            }
            return null;
        }

        @Override
        public int currentRowIndex() {
            return row << rowShift | pos[0];
        }

        @Override
        public int currentColIndex() {
            return col << colShift | pos[1];
        }

        @Override
        public boolean hasNext() {
            ChunkedSparseArray block = currentBlock;
            if (block != null) {
                // Steps before the value just returned so that it is not found again.
                --pos[1];
                if ((value = block.findPrevious(pos)) != null) {
                    return true;
                }
            }
            do {
                currentBlock = previousBlock();
                if (currentBlock == null) {
                    return false;
                }
                // A newly entered block is searched from its end.
                pos[0] = rowSize;
                pos[1] = colSize;
            } while ((value = currentBlock.findPrevious(pos)) == null);

            return true;
        }

        @Override
        public E next() {
            return (E) value;
        }

        @Override
        public void remove() {
        }

    }

    // Column-block-major range iterator
    class RangeIterator<E> implements CellIterator<E> {

        /**
         * Block and offset parts of the inclusive range bounds, split by the grid's shifts.
         */
        private int startRowBlock, endRowBlock;
        private int startColBlock, endColBlock;
        private int curRow, curCol;
        private int startRowOff, endRowOff;
        private int startColOff, endColOff;
        /**
         * position holds the row offset and the column offset being examined; getAt reports found
         * positions through it.
         */
        private int[] position;
        private Object value;
        /**
         * lastRowLimit is the last existing row block in range. colLimit is the last column block,
         * capped once by the longest row of blocks, and is -1 only when the start row is negative.
         */
        private int lastRowLimit;
        private int colLimit;
        /**
         * firstPass caps colLimit once, after every row block has been seen on the first sweep.
         */
        private boolean firstPass = true;
        private int maxRowLen = -1;
        /**
         * First row block searched: the range start, or the first row block with data if that is
         * later. Each column sweep restarts from it.
         */
        private int startIndex = -1;

        /**
         * Per-column-block state: colStop is the last column offset worth visiting, cut after one
         * sweep to lastRowSeen, the largest getMaxKeyCache among the row blocks.
         */
        boolean firstRowPending = true;
        int colStop = -1;
        int lastRowSeen = -1;

        public RangeIterator(int rowf, int colf, int rowu, int colu) {
            this.initRange(rowf, colf, rowu, colu);
        }

        private void initRange(int rowf, int colf, int rowu, int colu) {
            startRowBlock = rowf >> rowShift;
            startRowOff = (rowf << rowMaskShift) >>> rowMaskShift;
            startColBlock = colf >> colShift;
            startColOff = (colf << colMaskShift) >>> colMaskShift;
            endRowBlock = rowu >> rowShift;
            endRowOff = (rowu << rowMaskShift) >>> rowMaskShift;
            endColBlock = colu >> colShift;
            endColOff = (colu << colMaskShift) >>> colMaskShift;

            // Math.max with firstRowWithValue skips empty leading row blocks; on an empty grid it
            // is -1, so the range start is kept.
            int startRow0 = Math.max(startRowBlock, firstRowWithValue());
            startIndex = startRow0;
            curRow = startRow0;
            curCol = startColBlock;

            // one before the first row, hasNext() increments it
            position = new int[]{
                startRow0 == startRowBlock ? startRowOff - 1 : -1,
                startColOff};

            lastRowLimit = Math.min(endRowBlock, blocks.length - 1);
            colLimit = startIndex >= 0 ? endColBlock : -1;
        }

        @Override
        public int currentRowIndex() {
            return curRow << rowShift | position[0];
        }

        @Override
        public int currentColIndex() {
            return curCol << colShift | position[1];
        }

        @Override
        public boolean hasNext() {
            // Pre-increment moves below the row just returned.
            ++position[0]; // row
            for (int i = curCol; i <= colLimit; i++) {

                if (firstRowPending) {
                    // On a column block's first sweep, colStop starts at the block end or
                    // endColOff and is cut down once every row block has been seen.
                    colStop = (i != endColBlock ? colSize - 1 : endColOff);
                }

                while (position[1] <= colStop) {
                    for (int j = curRow; j <= lastRowLimit; ++j) {
                        if (firstPass) {
                            if (blocks[j] != null && blocks[j].length > 0) {
                                maxRowLen = Math.max(maxRowLen, blocks[j].length - 1);
                            }
                            if (j == lastRowLimit) {
                                // don't traverse beyond the longest row of blocks
                                colLimit = Math.min(colLimit, maxRowLen);
                                firstPass = false;
                            }
                        }

                        ChunkedSparseArray block = blockAt(j, i, false);
                        // getMaxKeyCache serves here, as in updateBounds, as the block's largest
                        // column offset; a missing block gives -1, so the next test skips it.
                        int myMaxCol = block != null ? block.getMaxKeyCache() : -1;
                        if (firstRowPending) {
                            int seen = lastRowSeen = Math.max(lastRowSeen, myMaxCol);
                            if (j == lastRowLimit) {
                                colStop = Math.min(colStop, seen);
                                firstRowPending = false;
                            }
                        }

                        if (position[1] <= myMaxCol && (value = block.getAt(position[1], position)) != null) {
                            // A value counts only if it lies at or before endRowOff in the end row
                            // block; otherwise the scan goes on with the next row block.
                            if (j < endRowBlock || j == endRowBlock && position[0] <= endRowOff) {
                                this.curRow = j;
                                this.curCol = i;
                                return true;
                            }
                        }

                        // Later row blocks are searched from their first row.
                        position[0] = 0;
                    }
                    // After all row blocks, the next column offset is searched from the range
                    // start again.
                    position[0] = curRow == startRowBlock ? startRowOff : 0;
                    ++position[1];

                    curRow = this.startIndex;
                }
                // The next column block starts at column offset 0 with its per-block state reset.
                position[0] = curRow == startRowBlock ? startRowOff : 0;
                position[1] = 0;

                firstRowPending = true;
                lastRowSeen = -1;
            }
            return false;
        }

        @Override
        public E next() {
            return (E) value;
        }

        @Override
        public void remove() {
        }

    }

    class BlockRangeIterator<E> implements CellIterator<E> {

        /**
         * Visits a rectangle's values row by row. For each row offset it asks each column block in
         * range, through firstElementFrom, for the first value at or after the current column
         * offset, then moves to the next row offset and later to the next row block. Its setup
         * mirrors BlockCursor.initRange.
         */
        private int startRow, endRow;
        private int startCol, endCol;
        private int curRow, curCol;
        private int startRowOff, endRowOff;
        private int startColOff, endColOff;
        private int curRowOff, curColOff;
        private ChunkedSparseArray block;
        private Object value;
        /**
         * rowLast is the last row offset of the end row block, colLast the last row offset to
         * visit in the current row block, and colLimit its last column block.
         */
        private int rowLast;
        private int colLast;
        private int colLimit;
        /**
         * One-slot out-parameter that receives the value found by firstElementFrom.
         */
        private Object[] valueBuf = new Object[1];

        BlockRangeIterator(int rowf, int colf, int rowu, int colu) {
            initRange(rowf, colf, rowu, colu);
        }

        private void initRange(int rowf, int colf, int rowu, int colu) {
            startRow = rowf >> rowShift;
            startRowOff = (rowf << rowMaskShift) >>> rowMaskShift;
            startCol = colf >> colShift;
            startColOff = (colf << colMaskShift) >>> colMaskShift;
            endRow = rowu >> rowShift;
            endRowOff = (rowu << rowMaskShift) >>> rowMaskShift;
            endCol = colu >> colShift;
            endColOff = (colu << colMaskShift) >>> colMaskShift;

            curRowOff = startRowOff;
            curColOff = startColOff;

            rowLast = endRowOff;
            int rowStart = firstRowWithValue();
            if (rowStart > startRow) {
                startRow = rowStart;
                curRowOff = 0;
            }
            int lastBlock = blocks.length - 1;
            if (lastBlock < endRow) {
                endRow = lastBlock;
                rowLast = rowSize - 1;
            }
            block = null;
            _outer:
            for (curRow = startRow; curRow <= endRow; curRow++) {
                if (blocks[curRow] != null) {
                    int block_last = Math.min(blocks[curRow].length - 1, endCol);
                    for (curCol = startCol; curCol <= block_last; curCol++) {
                        block = (ChunkedSparseArray) pages.get(blocks[curRow][curCol]);
                        if (block != null) {
                            // Only the starting column block keeps the start column offset; a
                            // later first block is searched from offset 0.
                            if (curCol != startCol) {
                                curColOff = 0;
                            }
                            break _outer;
                        }
                    }
                }
            }
            if (block != null) {
                if (curRow > startRow) {
                    startRow = curRow;
                    curRowOff = 0;
                }
                colLimit = Math.min(blocks[curRow].length - 1, endCol);
                colLast = curRow == endRow ? rowLast : rowSize - 1;
                // Set one before, because hasNext pre-increments.
                --curColOff;
            }
        }

        @Override
        public int currentRowIndex() {
            return curRow << rowShift | curRowOff;
        }

        @Override
        public int currentColIndex() {
            return curCol << colShift | curColOff;
        }

        @Override
        public boolean hasNext() {
            if (block == null) {
                return false;
            }
            ++curColOff;

            while (true) {
                // firstElementFrom returns the column offset of the next value in the row, or a
                // negative number; values past endColOff in the end column block are not reported.
                int off = block.firstElementFrom(curRowOff, curColOff, valueBuf);
                if (off >= 0 && (curCol < endCol || curCol == endCol && off <= endColOff)) {
                    curColOff = off;
                    value = valueBuf[0];
                    return true;
                }
                do {
                    // Moves to the next column block at the same row offset.
                    if (curCol < colLimit) {
                        curCol++;
                        curColOff = 0;
                    } else {
                        // back to the first column block on the next row
                        curCol = startCol;
                        int nextRowOff = ++curRowOff;
                        curColOff = startColOff;
                        // Past the row block's last offset: find the next row block that reaches
                        // startCol, in the same way as BlockCursor.advance.
                        if (nextRowOff > colLast) {
                            while (true) {
                                curRow++;
                                if (curRow <= endRow) {
                                    if (blocks[curRow] == null) {
                                        continue;
                                    }
                                    int length = blocks[curRow].length;
                                    if (startCol >= length) {
                                        continue;
                                    }
                                    curRowOff = 0;
                                    colLimit = Math.min(length - 1, endCol);
                                    colLast = curRow == endRow ? rowLast : rowSize - 1;
                                }
                                if (curRow > endRow) {
                                    return false;
                                }
                                break;
                            }
                        }
                    }
                } while ((block = (ChunkedSparseArray) pages.get(blocks[curRow][curCol])) == null);
            }
        }

        @Override
        public E next() {
            return (E) value;
        }

        @Override
        public void remove() {
        }

    }

    // Row-block-major range iterator
    class ReverseRangeIterator<E> implements CellIterator<E> {

        /**
         * Block and offset parts of the inclusive range bounds.
         */
        private int startRow, endRow;
        private int startCol, endCol;
        private int curRow, curCol;
        private int startRowOff, endRowOff;
        private int startColOff, endColOff;
        /**
         * cursor holds the row offset and the column offset in the current block; getNext reports
         * found positions through it.
         */
        private int[] cursor;
        private Object value;
        private int rowLimit;

        /**
         * Per-row-block state: on a row block's first sweep, rowLimitBound is cut to the largest
         * getLastRow among its column blocks, gathered in maxColSeen.
         */
        boolean firstPass = true;
        int rowLimitBound = -1;
        int maxColSeen = -1;

        public ReverseRangeIterator(int rowf, int colf, int rowu, int colu) {
            this.initRange(rowf, colf, rowu, colu);
        }

        private void initRange(int rowf, int colf, int rowu, int colu) {
            startRow = rowf >> rowShift;
            startRowOff = (rowf << rowMaskShift) >>> rowMaskShift;
            startCol = colf >> colShift;
            startColOff = (colf << colMaskShift) >>> colMaskShift;
            endRow = rowu >> rowShift;
            endRowOff = (rowu << rowMaskShift) >>> rowMaskShift;
            endCol = colu >> colShift;
            endColOff = (colu << colMaskShift) >>> colMaskShift;

            // An empty grid gives -1; endRow is then set so that rowLimit is -1 and hasNext
            // returns false at once.
            int startRow0 = firstRowWithValue();
            curRow = Math.max(startRow, startRow0);

            if (startRow0 < 0) {
                endRow = -1; // no data at all
            }

            rowLimit = Math.min(endRow, blocks.length - 1);
            curCol = startCol;

            // one before the first column, hasNext() increments it
            cursor = new int[]{
                curRow == startRow ? startRowOff : 0,
                startColOff - 1};
        }

        @Override
        public int currentRowIndex() {
            return curRow << rowShift | cursor[0];
        }

        @Override
        public int currentColIndex() {
            return curCol << colShift | cursor[1];
        }

        @Override
        public boolean hasNext() {
            // Pre-increment moves right of the value just returned.
            ++cursor[1];
            for (int i = curRow; i <= rowLimit; ++i) {
                if (blocks[i] == null) {
                    continue;
                }
                // Column blocks past this row's array do not exist.
                int colLimit = Math.min(endCol, blocks[i].length - 1);

                if (firstPass) {
                    rowLimitBound = i != endRow ? rowSize - 1 : endRowOff;
                }

                while (cursor[0] <= rowLimitBound) {
                    for (int j = curCol; j <= colLimit; j++) {
                        ChunkedSparseArray block = blockAt(i, j, false);
                        int myMaxRow = block != null ? block.getLastRow() : -1;

                        if (firstPass) {
                            int seen = maxColSeen = Math.max(maxColSeen, myMaxRow);
                            if (j == colLimit) {
                                // don't traverse beyond the last row seen in this row of blocks
                                rowLimitBound = Math.min(rowLimitBound, seen);
                                firstPass = false;
                            }
                        }

                        if (cursor[0] <= myMaxRow && (value = block.getNext(cursor[0], cursor)) != null) {
                            // Values past endColOff in the end column block are passed over.
                            if (j < endCol || j == endCol && cursor[1] <= endColOff) {
                                curRow = i;
                                curCol = j;
                                return true;
                            }
                        }
                        cursor[1] = 0;
                    }
                    // The next row offset starts again at the range's first column.
                    cursor[0]++;
                    cursor[1] = startColOff;
                    curCol = startCol;
                }

                // The next row block starts at row 0 with its per-block state reset.
                cursor[0] = 0;
                cursor[1] = startColOff;

                firstPass = true;
                maxColSeen = -1;
            }

            return false;
        }

        @Override
        public E next() {
            return (E) value;
        }

        @Override
        public void remove() {
        }

    }

    class RectIterator<E> implements CellIterator<E> {

        /**
         * Visits a rectangle block by block: each column block of a row block is searched through
         * all its rows with findNext before the next column block. Values left of the start column
         * are skipped by moving the cursor, and values right of the end column end the current
         * row. Negative or missing block positions are passed over.
         */
        private int startRow, endRow;
        private int startCol, endCol;
        private int curRow, curCol;

        private int[] cursor;
        private Object value;

        private int startRowOff, endRowOff;
        private int startColOff, endColOff;

        public RectIterator(int rowf, int colf, int rowu, int colu) {
            this.initRange(rowf, colf, rowu, colu);
        }

        @Override
        public int currentRowIndex() {
            return curRow << rowShift | cursor[0];
        }

        public void initRange(int rowf, int colf, int rowu, int colu) {
            startRow = rowf >> rowShift;
            startRowOff = (rowf << rowMaskShift) >>> rowMaskShift;
            startCol = colf >> colShift;
            startColOff = (colf << colMaskShift) >>> colMaskShift;
            endRow = rowu >> rowShift;
            endRowOff = (rowu << rowMaskShift) >>> rowMaskShift;
            endCol = colu >> colShift;
            endColOff = (colu << colMaskShift) >>> colMaskShift;

            curRow = startRow;
            curCol = startCol;

            // one before the first column, hasNext() increments it
            cursor = new int[]{startRowOff, startColOff - 1};
        }

        @Override
        public int currentColIndex() {
            return curCol << colShift | cursor[1];
        }

        @Override
        public boolean hasNext() {
            ++cursor[1];
            for (int i = curRow; i <= endRow; ++i) {
                // Row blocks outside the table or without a column array are skipped, and the next
                // one is searched from row offset 0.
                if (i >= blocks.length || i < 0 || blocks[i] == null) {
                    cursor[0] = 0;
                    continue;
                }
                for (int j = curCol; j <= endCol; j++) {
                    if (j < 0) {
                        cursor[1] = 0;
                        continue;
                    }
                    ChunkedSparseArray itd = blockAt(i, j, false);
                    if (itd != null) {
                        // Column offsets allowed in this block, clipped at the range's first and
                        // last column blocks.
                        int colEnd = j == endCol ? endColOff : colSize - 1;
                        int colStart = j == this.startCol ? startColOff : 0;

                        while ((value = itd.findNext(cursor)) != null) {
                            // Ends iteration when curRow is the end row block and the found row
                            // lies past endRowOff.
                            if (this.curRow == endRow && cursor[0] > endRowOff) {
                                return false;
                            }
                            // A value left of the range moves the cursor to the range's first
                            // column in the same row and searches again.
                            if (cursor[1] < colStart) {
                                cursor[1] = colStart;
                                continue;
                            }
                            if (cursor[1] <= colEnd) {
                                curRow = i;
                                curCol = j;
                                return true;
                            }
                            // A value right of the range ends this row; the search goes on at the
                            // next row from colStart.
                            ++cursor[0]; // next row
                            cursor[1] = colStart;
                        }
                    }
                    // The next column block restarts at the range's first row offset in the start
                    // row block, or at row 0 elsewhere.
                    cursor[0] = i != startRow ? 0 : startRowOff;
                    cursor[1] = 0;
                }
                curCol = startCol;
                cursor[0] = 0;
                cursor[1] = startColOff;
            }
            return false;
        }

        @Override
        public E next() {
            return (E) value;
        }

        @Override
        public void remove() {
        }

    }


    /** The last row that holds a cell in the column (as lastRowInColumn). */
    public int lastIndexOf(int column) {
        return lastRowInColumn(column);
    }

    /** Removes count rows from row, moving the rows below up (as deleteRows). */
    public void removeRowSpan(int row, int count) {
        deleteRows(row, count);
    }
}
