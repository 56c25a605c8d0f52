package emo.ss1.sparse;

import java.util.Arrays;

/**
 * A sparse two-dimensional array of objects. Each row is stored as a chunk
 * of columns beginning at a per-row column offset.
 */
public class ChunkedSparseArray<E> implements Cloneable {
    /**
     * Chunks
     */
    Object[][] rows;
    /**
     * Array of offsets
     */
    private int[] rowOffsets;

    /**
     * Cache of the last column of each row, -2 when unknown
     */
    private int[] lastKeyCache;
    /**
     * A dirty flag means the matching cached value must be recomputed before it is read.
     */
    private boolean lastRowDirty = true;
    private boolean maxKeyDirty = true;
    private int cachedMaxKey = -1;
    private int lastRow = -1;
    /**
     * The largest column with a value, or -1 when there is none.
     */
    private int maxKey = -1;

    int rowCount;

    int columnCount;

    ChunkedSparseArray(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        rows = new Object[0][0];
        rowOffsets = new int[0];
    }

    private void copyRows(Object[][] src, int from, Object[][] des, int count) {
        for (int i = 0; i < count; i++) {
            int ri = from + i;
            if (src[ri] != null) {
                int length = src[ri].length;
                des[i] = new Object[length];
                System.arraycopy(src[ri], 0, des[i], 0, length);
            }
        }
    }

    /**
     * Never shrinks. New slots are 0.
     */
    private int[] growInts(int[] offsets, int length) {
        // A negative length leaves the array as it is
        if (length < 0) {
            return offsets;
        }

        if (offsets.length < length) {
            int[] newOffsets = new int[length];
            System.arraycopy(offsets, 0, newOffsets, 0, offsets.length);
            return newOffsets;
        } else {
            return offsets;
        }
    }

    /**
     * Keeps the runtime component type of the given array.
     */
    private Object[] growObjects(Object[] objects, int length) {
        // A negative length leaves the array as it is
        if (length < 0) {
            return objects;
        }

        if (objects.length < length) {
            Object[] newalignment = (Object[])
                    java.lang.reflect.Array.newInstance(objects.getClass().getComponentType(), length);
            System.arraycopy(objects, 0, newalignment, 0, objects.length);
            return newalignment;
        }
        return objects;
    }

    private Object[][] growRows(Object[][] objects, int length) {
        // A negative length leaves the array as it is
        if (length < 0) {
            return objects;
        }

        if (objects.length < length) {
            Object[][] newRows = new Object[length][];
            System.arraycopy(objects, 0, newRows, 0, objects.length);
            return newRows;
        } else {
            return objects;
        }
    }
    /**
     * Must run after every structural change. It marks lastRow and maxKey for recomputation when
     * the range can reach them and resets the per-row last-column cache to -2 (unknown). Then it
     * calls onRangeChanged.
     */
    private void invalidateRange(int minRow, int minCol, int maxRow) {
        if (lastRow <= maxRow) {
            // The range reaches the last row
            lastRowDirty = true;
        }
        if (maxKey <= minCol) {
            // The range reaches the last column
            maxKeyDirty = true;
        }
        // Invalidate the last column cache of the range
        if (lastKeyCache == null) {
            lastKeyCache = new int[0];
        }
        for (int row = minRow; row <= maxRow; row++) {
            // A row that held the largest column may lose it, so the maximum has to be recomputed.
            if (row < lastKeyCache.length && lastKeyCache[row] == maxKey) {
                maxKeyDirty = true;
            }
            setCache(row, -2);
        }
        onRangeChanged(minRow, minCol, maxRow);
    }

    /**
     * Place the object reference at [row,col]
     *
     * @param row   the row
     * @param col   the col
     * @param value obj the reference
     * @return Returns the previous object if any , else null if not
     */
    private E setValue(int row, int col, E value) {
        E r = null;

        if (row >= rows.length) {
            // If the row doesn't exists and the value is null then no need to continue
            if (value == null)
                return null;
            rows = growRows(rows, row + 1);
        }

        if (rows[row] == null) {
            // If value is null then there is no need to continue
            if (value == null) {
                return null;
            }
            // A new row starts as a chunk of length 1 whose offset is the written column, so index
            // 0 always maps to col.
            setRowOffset(row, col);

            Object[] newRow = new Object[1];
            newRow[0] = value;
            rows[row] = newRow;
        } else {
            Object[] cols = rows[row];
            int pos = col - rowOffset(row);

            if (pos >= cols.length) {
                // If we are expanding the array and the value is null then nothing to be done
                if (value == null) {
                    return null;
                }
                // Growing to the right makes the chunk exactly pos + 1 long. Cells between the old
                // end and pos stay null.
                cols = growObjects(cols, pos + 1);
                cols[pos] = value;

            } else {
                if (pos < 0) {
                    // If we are expanding to the left and value is null then there is nothing to do
                    if (value == null) {
                        return null;
                    }
                    // Growing to the left moves the offset to col. For example, with offset 5,
                    // length 3 and col 3: pos is -2, the new chunk has length 5, the old cells
                    // move to index 2, and the offset becomes 3.
                    setRowOffset(row, col);

                    Object[] newCols = new Object[cols.length - pos];
                    System.arraycopy(cols, 0, newCols, 0 - pos, cols.length);
                    newCols[0] = value;
                    cols = newCols;
                } else {
                    r = (E) (cols[pos]);
                    cols[pos] = value;
                }
            }
            rows[row] = cols;
        }

        return r;
    }

    private void setRow(int row, Object[] alignment) {
        if (row >= rows.length) {
            rows = growRows(rows, row + 1);
        }
        rows[row] = alignment;
    }

    private int rowOffset(int row) {
        if (row < rowOffsets.length)
            return rowOffsets[row];
        else
            return 0;
    }

    /**
     * Finds the highest row whose lastColumn is at least 0. Because lastColumn sets all-null
     * chunks to null, this also drops empty rows.
     */
    private void recomputeLastRow() {
        lastRowDirty = false;
        lastRow = -1;
        for (int i = rows.length - 1; i >= 0; i--) {
            if (rows[i] != null && lastColumn(i) >= 0) {
                lastRow = i;
                break;
            }
        }

        // Shrink the arrays when more than a quarter of the row slots lie past the last row
        if (rows.length - lastRow > (rows.length >> 2)) {
            Object[][] newRows = new Object[lastRow + 1][];
            System.arraycopy(rows, 0, newRows, 0, lastRow + 1);
            rows = newRows;
            if (rowOffsets.length > lastRow + 1) {
                int[] newOffsets = new int[lastRow + 1];
                System.arraycopy(rowOffsets, 0, newOffsets, 0, lastRow + 1);
                rowOffsets = newOffsets;
            }

        }
    }

    /**
     * getLastRow runs first, so every row scanned lies inside rows and empty tail rows are already
     * trimmed. With no rows, both maxKey and cachedMaxKey stay -1.
     */
    private void recomputeMaxKey() {
        maxKeyDirty = false;
        maxKey = -1;
        cachedMaxKey = -1;

        int lastRow = getLastRow();
        for (int i = lastRow; i >= 0; i--) {
            if (rows[i] != null) {
                maxKey = Math.max(maxKey, lastColumn(i));
            }
            cachedMaxKey = maxKey;
        }
    }


    private void setRowOffset(int row, int value) {
        if (row >= rowOffsets.length) {
            rowOffsets = growInts(rowOffsets, row + 1);
        }
        rowOffsets[row] = value;
    }


    /**
     * Writing -2 past the end is skipped because slots past the end already read as unknown. When
     * the cache grows, the gap is filled with -2, since growInts leaves zeros that would read as a
     * last column of 0.
     */
    private synchronized void setCache(int row, int value) {
        if (row < lastKeyCache.length) {
            lastKeyCache[row] = value;
        } else if (value != -2) {
            int oldSize = lastKeyCache.length;
            lastKeyCache = growInts(lastKeyCache, row + 1);
            for (int i = row - 1; i >= oldSize; i--) {
                lastKeyCache[i] = -2;
            }
            lastKeyCache[row] = value;
        }
    }

    void onRangeChanged(int minRow, int minCol, int maxRow){}

    /**
     * Replaces the chunk of a row and sets its column offset.
     *
     * @param row        the row
     * @param rowObjects the new chunk, may be null
     * @param offset     the column of the first element of the chunk
     */
    void putRow(int row, Object[] rowObjects, int offset) {
        if (rowObjects == null && row >= rows.length)
            return;

        if (row >= rows.length) {
            rows = growRows(rows, row + 1);
        }

        rows[row] = rowObjects;
        setRowOffset(row, offset);

        invalidateRange(row, 0, row);
    }


    /**
     * Returns the chunk for a row, and the start offset
     *
     * @return at index 0 the chunk of the row, at index 1 the start offset, or null
     */
    Object[] getRow(int row) {
        // getLastRow may trim trailing empty rows first, so the bound check must come before
        // reading rows.
        if (row > getLastRow() || rows[row] == null)
            return null;
        return new Object[]{rows[row], rowOffset(row)};
    }

    /**
     * Returns the chunk stored for a row and writes its column offset into offset[0].
     *
     * @return the chunk, or null if the row lies outside the array
     */
    Object[] getRowChunk(int row, int[] offset) {
        // Returns the stored chunk itself, not a copy, so writes through it change this array.
        if (row < rows.length) {
            offset[0] = row < rowOffsets.length ? rowOffsets[row] : 0;
            return rows[row];
        }
        return null;
    }

    /**
     * Moves the rows from fromRow to the last row holding values between fromCol and toCol
     * so that they start after afterRow, within that column range.
     *
     * @return the values pushed past the last row, or null
     */
    Object[] moveRowsAfter(int fromRow, int fromCol, int afterRow, int toCol) {
        // Collects the block from fromRow to the last row that has values in fromCol..toCol, and
        // pastes it below afterRow in the same columns. The rows that spill past rowCount are
        // returned.
        int lastRow = findRowWithin(fromCol, toCol);
        if (fromRow <= lastRow && fromCol <= getMaxKey()) {
            Object[] ret = pasteRange(afterRow + 1, fromCol, toCol,
                    sliceRange(fromRow, fromCol, lastRow, toCol, true));
            invalidateRange(fromRow, fromCol, rows.length - 1);
            return ret;
        }
        return null;
    }

    /**
     * pos is {row, col} in and out. The search runs forward in row order. After the first row it
     * restarts at column 0. On a hit, pos is set to the found cell.
     */
    Object findNext(int[] pos) {
        int lastRow = getLastRow();
        for (int row = pos[0]; row <= lastRow; row++) {
            Object[] items = rows[row];
            if (items != null) {
                int offset = rowOffset(row);

                int start = pos[1] - offset;

                start = start < 0 ? 0 : start;
                for (int col = start; col < items.length; col++) {
                    if (items[col] != null) {
                        pos[0] = row;
                        pos[1] = col + offset;
                        return items[col];
                    }
                }
            }
            pos[1] = 0;
        }
        return null;
    }

    int getLastRow() {
        if (lastRowDirty) {
            recomputeLastRow();
        }
        return lastRow;
    }

    int lastRowSlot(){
        return this.rows != null ? this.rows.length - 1 : -1;
    }

    /**
     * Returns the absolute column of the last non-null cell of the row, or -1. As a side effect, a
     * row whose chunk holds only nulls is set to null and its offset reset to 0. The result is
     * cached per row until invalidated.
     */
    synchronized int lastColumn(int row) {
        if (lastKeyCache == null) {
            lastKeyCache = new int[0];
        }
        if (row < lastKeyCache.length && lastKeyCache[row] != -2)
            return lastKeyCache[row];

        if (row < rows.length && rows[row] != null) {
            int length = rows[row].length;
            int lastIndex = -1;

            /* Assume that the row is empty , remove the row if required */
            boolean isEmpty = true;
            for (int i = length - 1; i >= 0; i--) {
                if (rows[row][i] != null) {
                    isEmpty = false;
                    lastIndex = i + rowOffset(row);
                    break;
                }
            }


            if (isEmpty) {
                rows[row] = null;
                setRowOffset(row, 0);
            }

            setCache(row, lastIndex);
            return lastIndex;
        } else {
            return -1;
        }
    }

    int firstRowFrom(int row) {
        int lastRow = getLastRow();
        while (row <= lastRow) {
            int lastColumn = lastColumn(row);
            if (lastColumn >= 0)
                return row;
            row++;
        }
        return -1;
    }




    /**
     * Writes the first non-null value at or after col into start[0] and returns its absolute
     * column, or -1.
     */
    int firstElementFrom(int row, int col, Object[] start) {
        if (row >= rows.length)
            return -1;

        Object[] items = rows[row];

        if (items == null) {
            return -1;
        }

        int offset = rowOffsets.length > row ? rowOffsets[row] : 0;

        int length = rows[row].length;
        int start0 = col - offset;
        start0 = start0 >= 0 ? start0 : 0;
        for (int i = start0; i < length; i++) {
            if (items[i] != null) {
                start[0] = items[i];
                return i + offset;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    synchronized E put(int row, int col, E value) {

        maxKeyDirty = true;
        lastRowDirty = true;
        lastKeyCache = null;
        return setValue(row, col, value);
    }

    @SuppressWarnings("unchecked")
    E putAndUpdate(int row, int col, E value) {
        E r = setValue(row, col, value);

        /* Invalidate the caches only when an element is added or removed,
         * not when one is replaced
         */
        if ((r != null ? 1 : 0) != (value != null ? 1 : 0)) {
            invalidateRange(row, col, row);
        }
        onRangeChanged(row,col,row);
        return r;

    }

    @SuppressWarnings("unchecked")
    E get(int row, int col) {
        if (row < 0 || row >= rows.length || rows[row] == null)
            return null;

        Object[] values = rows[row];
        int pos = col - rowOffset(row);

        if (pos < 0 || pos >= values.length) {
            return null;
        } else {
            return (E) values[pos];
        }
    }

    /**
     * Returns the first value in column colFrom at or after row start[0] and writes that row into
     * start[0]. start is unchanged on a miss.
     */
    @SuppressWarnings("unchecked")
    E getAt(int colFrom, int[] start) {
        int rowCount = rows.length;
        if (start[0] >= rowCount)
            return null;

        for (int row = start[0]; row < rowCount; row++) {
            Object[] items = rows[row];
            if (items != null) {
                int columnOffset = colFrom - rowOffset(row);
                if (columnOffset >= 0 && columnOffset < items.length && items[columnOffset] != null) {
                    start[0] = row;
                    return (E) (items[columnOffset]);
                }
            }
        }
        return null;
    }


    @SuppressWarnings("unchecked")
    E getNext(int row, int[] start) {
        if (row >= rows.length)
            return null;

        Object[] values = rows[row];

        if (values == null) {
            return null;
        }

        int offset = rowOffsets.length > row ? rowOffsets[row] : 0;

        int length = rows[row].length;
        int start0 = start[1] - offset;
        start0 = start0 >= 0 ? start0 : 0;
        for (int i = start0; i < length; i++) {
            if (values[i] != null) {
                start[1] = i + offset;
                return (E) (values[i]);
            }
        }
        return null;
    }

    /**
     * The mirror of findNext. A row past the end starts from the last slot, and rows other than
     * pos[0] are scanned from their last cell.
     */
    Object findPrevious(int[] pos) {
        for (int row = pos[0] >= rows.length ? rows.length - 1 : pos[0]; row >= 0; row--) {
            Object[] items = rows[row];
            if (items != null) {
                int offset = rowOffset(row);
                int start = row == pos[0] ? pos[1] - offset : items.length - 1;
                start = start >= items.length ? items.length - 1 : start;
                for (int col = start; col >= 0; col--) {
                    if (items[col] != null) {
                        pos[0] = row;
                        pos[1] = col + offset;
                        return items[col];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Makes every chunk in the rows cover mincol..maxcol without writing values or invalidating
     * caches. For example, a chunk at offset 4 of length 2 filled for 2..3 grows to length 4,
     * moves right by 2 and gets offset 2.
     */
    void fillRange(int minrow, int mincol, int maxrow, int maxcol) {
        if (maxrow >= rows.length) {
            rows = growRows(rows, maxrow + 1);
        }

        int newLength = maxcol - mincol + 1;

        for (int ci = minrow; ci <= maxrow; ci++) {
            Object[] t = rows[ci];

            if (t == null) {
                t = new Object[newLength];
                rows[ci] = t;
                setRowOffset(ci, mincol);
            } else {
                int length = t.length;
                int startCol = mincol - rowOffset(ci);

                int endCol = maxcol - rowOffset(ci);

                if (startCol < 0) {
                    if (endCol >= length) {
                        t = growObjects(t, newLength);
                    } else {
                        t = growObjects(t, length - startCol);
                    }
                    System.arraycopy(t, 0, t, 0 - startCol, length);
                    // The cells in front of the moved ones are new and empty.
                    Arrays.fill(t, 0, 0 - startCol, null);
                    setRowOffset(ci, mincol);
                } else if (endCol >= length) {
                    t = growObjects(t, endCol + 1);
                }
                rows[ci] = t;
            }
        }
    }

    /**
     * Remove / collect a range of values.
     * Each collected row is aligned to fromCol.
     * <p>
     * If there's no element return null.
     *
     * @param fromRow Row where start to remove, included
     * @param fromCol col where start to remove, included
     * @param toRow   Row where start to remove, included
     * @param toCol   col where start to remove, included
     * @return Object [] {Object[][] rows, Integer width}
     */
    Object[] collectRange(int fromRow, int fromCol, int toRow, int toCol, boolean remove) {
        // Check if we have an empty range or a range outside the last column range
        //检查我们是否有一个空的范围或最后一个列范围之外的范围
        if (fromCol > this.getMaxKey() || toCol < fromCol)
            return null;

        int lastRow = getLastRow();
        int maxRow = toRow >= lastRow ? lastRow : toRow;

        // The area is empty
        // 区域是空的
        if (maxRow < 0)
            return null;

        int width = toCol - fromCol + 1;
        Object[][] rowobjects = new Object[toRow - fromRow + 1][];

        int retRow = -1;
        int maxCol;

        for (int row = fromRow; row <= maxRow; row++) {
            retRow++;

            if (rows[row] == null)
                continue;

            int rowOffset = rowOffset(row);
            int rowLenght = rows[row].length;
            if (toCol < rowOffset || fromCol >= rowOffset + rowLenght) {
                // Nothing in the range
                continue;
            }

            int offset;
            // For example, a chunk at offset 5 of length 4 covers columns 5..8. With fromCol 3 and
            // toCol 10, maxCol is 8 and lenght is 6. The copy starts at chunk index 0 and lands at
            // result index 2.
            maxCol = (toCol < rowOffset + rowLenght) ? toCol : rowOffset + rowLenght - 1;

            int lenght = maxCol - fromCol + 1;
            offset = (fromCol - rowOffset) < 0 ? 0 : (fromCol - rowOffset);

            // Realign with fromCol
            int retFromCol = (fromCol - rowOffset) < 0 ? 0 - (fromCol - rowOffset) : 0;

            Object[] realign = new Object[lenght];
            System.arraycopy(rows[row], offset, realign, retFromCol, lenght - retFromCol);
            rowobjects[retRow] = realign;

            // Only the copied cells are nulled. The chunk keeps its length and offset.
            if (remove) {
                for (int col = offset + lenght - retFromCol - 1; col >= offset; col--) {
                    rows[row][col] = null;
                }
                invalidateRange(fromRow, fromCol, toRow);
            }

        }

        return new Object[]{rowobjects, width};
    }

    /**
     * Take the images rows
     *
     * @param fromCol Column where start to take, included
     * @param toCol   Column where start to take, included
     * @param remove  true if remove
     * @return Object [] {Object[][] rows, Integer width}
     */
    Object[] takeRows(int fromCol, int toCol, boolean remove) {
        // Covers every row up to rowCount - 1, so the result has rowCount slots.
        return collectRange(0, fromCol, rowCount - 1, toCol, remove);
    }
    /**
     * Removes the columns from minCol on in all rows and inserts them again at minCol + shift.
     *
     * @param minCol min col to start removing from, included
     * @return the values pushed past the last column, or null
     */
    Object[] removeHead(int minCol, int shift) {

        if (minCol > getMaxKey())
            return null;

        Object[] rowIMG = takeRows(minCol, getMaxKey(), true);
        Object[] ret = prepend(minCol + shift, rowIMG);
        invalidateRange(0, minCol, rows.length - 1);
        return ret;
    }
    /**
     * Inserts the values into all rows, beginning at col
     *
     * @param col                    store from this col
     * @param rowObjectsWithrowIndex Object [] {Object[][] rows, Integer width}, or null
     * @return the values past the last column, or null
     */
    @SuppressWarnings("unchecked")
    Object[] prepend(int col, Object[] rowObjectsWithrowIndex) {
        return insertRange(0, col, rowObjectsWithrowIndex);
    }

    /**
     * Writes values collected by collectRange, beginning at startRow and startCol.
     * Values past the last column are cut off and returned.
     *
     * @param startRow the first row to write
     * @param startCol the first column to write
     * @param data     Object [] {Object[][] rows, Integer width}, or null
     * @return the values past the last column, or null
     */
    Object[] insertRange(int startRow, int startCol, Object[] data) {

        if (data == null)
            return null;

        // When the target starts at or past columnCount, nothing is written and the whole input is
        // returned as overflow.
        if (startCol >= this.columnCount) {
            return data;
        }

        Object[][] rows = (Object[][]) data[0];
        int rowOffset = (Integer) data[1];

        // Check if we have references after the last column
        int endCol = startCol + rowOffset - 1;
        int limit = rows.length;
        int newEnd = -1;
        Object[] ret = null;

        //检查此列之后是否有引用,如果引用超出割掉
        if (endCol >= columnCount) {
            // For example, with columnCount 10, startCol 8 and width 4: endCol is 11 and newEnd is
            // 4 - 2 = 2. Each row's cells from index 2 on are returned with width 2, and the write
            // is narrowed to width 2 ending at column 9.
            newEnd = rowOffset - (endCol - columnCount + 1);
            Object[][] retRows = new Object[limit][];

            for (int ri = rows.length - 1; ri >= 0; ri--) {
                if (rows[ri] != null && newEnd < rows[ri].length) {
                    //Avoid mutable shared
                    //避免可变共享
                    Object[] trail = new Object[rows[ri].length - newEnd];
                    System.arraycopy(rows[ri], newEnd, trail, 0, trail.length);
                    retRows[ri] = trail;
                }
            }
            ret = new Object[]{retRows, rowOffset - newEnd};

            endCol = columnCount - 1;
            rowOffset = endCol - startCol + 1;
        }

        for (int i = limit - 1; i >= 0; i--) {
            Object[] cols = startRow + i < this.rows.length ? this.rows[startRow + i] : null;

            if (cols == null) {
                if (rows[i] != null) {
                    // A row longer than the written width is copied shorter; otherwise the data
                    // array itself becomes the chunk and is not copied.
                    Object[] insert = rowOffset < rows[i].length ? new Object[rowOffset] : rows[i];
                    if (rowOffset < rows[i].length)
                        System.arraycopy(rows[i], 0, insert, 0, rowOffset);
                    if (i + startRow >= this.rows.length) {
                        //Grow
                        this.rows = growRows(this.rows, i + startRow + 1);
                    }
                    setRow(i + startRow, insert);
                    setRowOffset(i + startRow, startCol);
                }
            } else {
                int rowLength = cols.length;
                int offset = rowOffset(i + startRow);
                int insertFrom = startCol - offset;
                int insertTo = endCol - offset;

                // No data for this row: clear the range in the existing row
                if (rows[i] == null) {
                    if (insertTo < 0) {
                        continue;
                    }

                    int col = insertFrom < 0 ? 0 : insertFrom;
                    rowLength--;
                    int lastCol = insertTo > rowLength ? rowLength : insertTo;

                    while (col <= lastCol) {
                        cols[col] = null;
                        col++;
                    }
                    continue;
                }

                // The inserted range starts after the existing row
                if (insertFrom >= rowLength) {
                    // Only the cells that fit the written width are stored; the rest went to ret.
                    int fit = Math.min(rows[i].length, rowOffset);
                    Object[] rs = growObjects(cols, fit + startCol - offset);
                    System.arraycopy(rows[i], 0, rs, insertFrom, fit);
                    setRow(i + startRow, rs);
                } else {

                    int capacity;
                    // The inserted range starts before the existing row
                    if (insertFrom < 0) {
                        insertFrom = 0 - insertFrom;
                        capacity = rowLength + insertFrom;// Make room
                        cols = growObjects(cols, capacity);
                        System.arraycopy(cols, 0, cols, insertFrom, rowLength);
                        int col = Math.min(insertFrom, rows[i].length);
                        System.arraycopy(rows[i], 0, cols, 0, col);

                        while (col < insertFrom) {
                            cols[col] = null;
                            col++;
                        }
                        setRowOffset(i + startRow, startCol);
                        // Refresh the last col
                        insertTo = endCol - startCol;
                    } else {
                        capacity = rowLength;
                    }
                    if (insertTo >= 0) {
                        if (insertTo >= capacity) {
                            insertTo++;
                            cols = growObjects(cols, insertTo);
                        }
                        int copyFrom = startCol < offset ? insertFrom : 0;

                        System.arraycopy(rows[i], copyFrom, cols, insertFrom,
                                newEnd >= 0 && newEnd < rows[i].length ? newEnd - copyFrom : rows[i].length - copyFrom);
                    }
                    setRow(startRow + i, cols);
                }
            }
        }
        invalidateRange(startRow, startCol, startRow + limit - 1);
        return ret;
    }



    /**
     * 从给定的矩阵内收集对象，并将它们作为新数组返回。
     */
    Object[] sliceRange(int row, int fromColumn, int toRow, int toColumn, boolean collect) {

        /* Fast path, if the col range is from 0 to end , get a range
         * 快速路径，如果col范围是从0到end，则获取一个范围
         */
        if ((toColumn - fromColumn + 1) == columnCount) {
            return sliceRows(row, toRow, collect);
        }

        int lastRow = getLastRow();
        if (row > lastRow)
            return null;

        if ((toRow - row) + 1 <= 0)
            return null;

        Object[][] rowobjects = new Object[(toRow - row) + 1][];
        int[] rowIndex = new int[(toRow - row) + 1];

        int retRow = -1;

        for (int r = row; r <= toRow; r++) {
            retRow++;
            if (r >= rows.length || rows[r] == null)
                continue;

            int rowOffset = rowOffset(r);

            int colOffset = fromColumn - rowOffset;
            int maxCol = toColumn - rowOffset;

            if (colOffset >= rows[r].length || maxCol < 0) {
                // 什么都没有了
                continue;
            }

            int startCol = colOffset < 0 ? 0 : colOffset;
            int endCol = maxCol >= rows[r].length ? rows[r].length - 1 : maxCol;
            int len = endCol - startCol + 1;

            Object[] array = new Object[len];
            System.arraycopy(rows[r], startCol, array, 0, len);
            rowobjects[retRow] = array;
            rowIndex[retRow] = startCol + rowOffset;

            if (collect) {
                // The whole row is collected, drop it
                if (endCol >= rows[r].length - 1) {
                    // When the slice reaches the chunk's end from index 0, the whole chunk was
                    // taken, so the row is set to null instead of nulling cells.
                    if (startCol == 0) {
                        rows[r] = null;
                        setRowOffset(r, 0);
                        continue;
                    }
                    endCol = rows[r].length - 1;
                }

                // Delete references to the object
                //删除对对象的引用
                for (int offset = startCol; offset <= endCol; offset++) {
                    rows[r][offset] = null;
                }
            }
        }

        if (collect) {
            invalidateRange(row, fromColumn, toRow);
        }

        return new Object[]{rowobjects, rowIndex};
    }

    /**
     * Sets the sliceObjects in a range of chunks[][], at (fromRow, fromColumn)
     *
     * @param sliceObjects array [] {chunks[][], rowOfsets[]}
     * @param fromRow      set at this row
     * @param fromColumn   set at this col
     * @return the rows left past the last row, or null
     */
    Object[] pasteRange(int fromRow, int fromColumn, int toColumn, Object[] sliceObjects) {

        /* Fast path, if the col range is from 0 to end , put a range
         * 快速路径，如果col范围是从0到end，则放置一个范围
         */
        if ((toColumn - fromColumn + 1) == columnCount) {
            return mergeRow(fromRow, sliceObjects);
        }

        if (sliceObjects == null) {
            return null;
        }

        Object[][] rows = (Object[][]) sliceObjects[0];
        int[] offsets = (int[]) sliceObjects[1];

        int rowCount = rows.length;

        // Rows are grown only up to rowCount, never beyond.
        int end = Math.min(fromRow + rowCount, this.rowCount);
        if (end > this.rows.length) {
            this.rows = growRows(this.rows, end);
        }

        int mx = Math.min(this.rowCount - fromRow, rowCount);
        mx = mx < 0 ? 0 : mx;

        for (int row = 0; row < mx; row++) {
            if (this.rows[row + fromRow] == null) {
                this.rows[row + fromRow] = rows[row];
                setRowOffset(row + fromRow, offsets[row]);
            } else {
                Object[] currentArray = this.rows[row + fromRow];

                int currentCount = currentArray.length;
                int insertionCount = rows[row] == null ? 0 : rows[row].length;
                int currentRowOffset = rowOffset(row + fromRow);

                if (insertionCount == 0) {
                    int insertLocalStart = fromColumn - currentRowOffset;
                    // Local
                    if (insertLocalStart >= currentCount) {
                        continue;
                    }
                    insertLocalStart = insertLocalStart < 0 ? 0 : insertLocalStart;
                    currentCount--;
                    int insertLocalEnd = toColumn - currentRowOffset < currentCount ? toColumn - currentRowOffset
                            : currentCount;
                    // Nullify
                    while (insertLocalStart <= insertLocalEnd) {
                        currentArray[insertLocalStart] = null;
                        insertLocalStart++;
                    }
                    this.rows[row + fromRow] = currentArray;
                    continue;
                }

                int insertOffset = offsets[row] - currentRowOffset;
                if (insertOffset == 0) {
                    // Same offset: copy over the start of the row
                    if (insertionCount < currentCount) {
                        // With the same offset and a shorter insert, only the start of the
                        // existing chunk is overwritten and its tail is kept.
                        System.arraycopy(rows[row], 0, currentArray, 0, insertionCount);
                    } else if (insertionCount >= currentCount) {
                        // The insert array is big enough and has the same offset
                        currentArray = rows[row];
                    }
                } else if (insertOffset < 0) {
                    // The inserted row starts before the current one
                    insertOffset = 0 - insertOffset;
                    // Set the offset of the inserted row
                    // 设置偏移量
                    setRowOffset(row + fromRow, offsets[row]);
                    // An insert that starts earlier and covers the whole current chunk replaces it
                    // outright.
                    if (insertionCount >= currentCount + insertOffset) {
                        currentArray = rows[row];
                    } else {
                        currentArray = growObjects(currentArray, currentCount + insertOffset);
                        // Make room before
                        System.arraycopy(currentArray, 0, currentArray, insertOffset, currentCount);

                        // The new elements
                        System.arraycopy(rows[row], 0, currentArray, 0, insertionCount);

                        // null objects before
                        for (int col = insertionCount; col < insertOffset; col++) {
                            currentArray[col] = null;
                        }
                    }
                } else {
                    // The inserted row starts after the current offset
                    if (insertionCount < currentCount - insertOffset) {
                        System.arraycopy(rows[row], 0, currentArray, insertOffset, insertionCount);
                        // Clear the cols of the range not covered by the inserted row
                        int defaultCol = fromColumn - currentRowOffset;
                        defaultCol = defaultCol < 0 ? 0 : defaultCol;

                        // a) Missing to the left
                        for (int col = defaultCol; col < insertOffset; col++) {
                            currentArray[col] = null;
                        }
                        // b) Missing to the right
                        defaultCol = insertionCount + insertOffset;
                        int lastColumn = toColumn - currentRowOffset;

                        for (int col = defaultCol; col <= lastColumn; col++) {
                            if (col < currentArray.length) {
                                currentArray[col] = null;
                            }
                        }
                    } else {
                        // The inserted row reaches past the current one: grow it and put the current elements before
                        rows[row] = growObjects(rows[row], insertionCount + insertOffset);
                        // Make room to the left
                        System.arraycopy(rows[row], 0, rows[row], insertOffset, insertionCount);
                        // Only the current cells before the insert's start are kept. The cells it
                        // overlaps are taken from the insert.
                        int spare = currentArray.length >= insertOffset ? insertOffset : currentArray.length;
                        // Copy the spare elements

                        System.arraycopy(currentArray, 0, rows[row], 0, spare);
                        // Reassign the array
                        currentArray = rows[row];
                        int defaultCol = fromColumn - currentRowOffset;
                        defaultCol = defaultCol < 0 ? 0 : defaultCol;

                        // a) Missing to the left
                        for (int col = Math.min(defaultCol, currentCount); col < insertOffset; col++) {
                            currentArray[col] = null;
                        }
                    }
                }
                this.rows[row + fromRow] = currentArray;
            }
        }
        final int len = rows.length - mx;

        if (len > 0) {
            Object[][] bgColor = new Object[len][];
            System.arraycopy(rows, mx, bgColor, 0, len);
            int[]rowIndex=new int[len];
            System.arraycopy(offsets, mx, rowIndex, 0, len);

            invalidateRange(fromRow, fromColumn, fromRow + mx - 1);
            return new Object[]{bgColor,rowIndex};
        } else {
            // We have inserted all the new data
            //我们插入了所有的新数据
            invalidateRange(fromRow, fromColumn, rows.length + fromRow - 1);
            return null;
        }
    }
    /**
     * 从一行中提取一定范围的对象，并将两者都删除
     */
    Object[] sliceRows(int fromRow, int toRow, boolean clear) {

        int lastRow = getLastRow();

        // 如果区域为空，则返回 <code>null</code>
        if (fromRow > lastRow || toRow < fromRow)
            return null;

        int firstAdded = rows.length;

        Object[][] chunks = new Object[toRow - fromRow + 1][];
        int[] rowIndex = new int[toRow - fromRow + 1];

        int i = -1;
        for (int ri = fromRow; ri <= toRow; ri++) {
            i++;
            if (ri < firstAdded) {
                chunks[i] = rows[ri];
                rowIndex[i] = rowOffset(ri);
                // 如果是采集,删除引用
                if (clear) {
                    rows[ri] = null;
                }
            }
        }

        if (clear) {
            invalidateRange(fromRow, 0, toRow);
        }

        return new Object[]{chunks, rowIndex};
    }

    /**
     * Removes the rows from fromRow to the last row and puts them back at fromRow + shift.
     *
     * @return the rows left past the last row, in "rowObjects, rowIndex" format, or null
     */
    Object[] removeTail(int fromRow, int shift) {
        // Check the area is not empty
        if (fromRow > getLastRow())
            return null;

        // Takes every row from fromRow through the last row and writes them back starting at
        // fromRow + shift. Rows pushed past rowCount are returned.
        Object[] collectedRow = sliceRows(fromRow, getLastRow(), true);
        Object[] r2 = mergeRow(fromRow + shift, collectedRow);

        invalidateRange(fromRow, 0, rows.length - 1);
        return r2;
    }

    /**
     * Puts whole row chunks, beginning at fromRow.
     *
     * @param fromRow the first row
     * @param rowIMG  Object [] {Object[][] rows, int[] rowOffsets}, or null
     * @return the rows left past the last row, in "rowObjects, rowIndex" format, or null
     */
    Object[] mergeRow(int fromRow, Object[] rowIMG) {

        if (rowIMG == null) {
            return null;
        }

        // When fromRow is at or past rowCount, nothing is written and the input is returned whole.
        if (fromRow >= rowCount) {
            return rowIMG;
        }

        Object[][] rows = (Object[][]) rowIMG[0];
        int[] offsets = (int[]) rowIMG[1];

        int len = rows.length;
        // The first min caps growth at rowCount. The second gives how many rows actually fit.
        int mx = Math.min(fromRow + len, rowCount);

        if (mx > this.rows.length) {
            this.rows = growRows(this.rows, mx);
        }

        mx = Math.min(rowCount - fromRow, len);

        for (int i = 0; i < mx; i++) {
            this.rows[i + fromRow] = rows[i];
            setRowOffset(i + fromRow, offsets[i]);
        }

        final int l2 = rows.length - mx;
        if (l2 > 0) {
            Object[][] bgColor = new Object[l2][];
            System.arraycopy(rows, mx, bgColor, 0, l2);
            int[]rowIndex=new int[l2];
            System.arraycopy(offsets, mx, rowIndex, 0, l2);
            invalidateRange(fromRow, 0, fromRow + mx - 1);
            return new Object[]{bgColor,rowIndex};
        } else {
            // 我们插入了所有的新数据
            invalidateRange(fromRow, 0, fromRow + mx - 1);
            return null;
        }
    }

    /**
     * Returns the largest col
     */

    int getMaxKey() {
        if (maxKeyDirty) {
            recomputeMaxKey();
        }
        return maxKey;
    }

    /**
     * Returns the largest col
     */
    int getMaxKeyCache() {
        if (maxKeyDirty) {
            recomputeMaxKey();
        }
        return cachedMaxKey;
    }


    /**
     * Removes count columns beginning at colFrom
     * 删除从 colFrom 上开始的计数列
     */
    void removeColumns(int colFrom, int count) {

        if (colFrom < 0 || colFrom > getLastRow() || count <= 0) {
            return;
        }

        int rowCount = rows.length;
        int maxEndColumn = colFrom + count;
        // When the removal reaches the end of the slots, the tail is simply cleared and nothing
        // needs to move.
        if (maxEndColumn >= rowCount) {
            // The area of removal reaches past the last slot
            for (int i = colFrom; i < rowCount; i++) {
                rows[i] = null;
                setRowOffset(i, 0);
            }

            invalidateRange(colFrom, 0, rowCount - 1);
            return;
        }

        int lenghRowToBeRemove = rowCount - colFrom;

        // copy down the rows after the removed ones
        System.arraycopy(rows, maxEndColumn, rows, colFrom, lenghRowToBeRemove - count);

        // Clear out dangling references after move or delete
        //移动或删除后清除悬空引用
        int last = rowCount - 1;
        int remaining = count;
        while (--remaining >= 0) {
            rows[last--] = null;
        }

        invalidateRange(colFrom, 0, rowCount - 1);

        int rowOffseLength = rowOffsets.length;
        if (rowOffseLength == 0 || maxEndColumn >= rowOffseLength
                || (lenghRowToBeRemove = rowOffseLength - colFrom - count) < 1) {
            return;
        }

        // Copy offsets
        //复制偏移
        System.arraycopy(rowOffsets, maxEndColumn, rowOffsets, colFrom, lenghRowToBeRemove);
        last = rowOffseLength - 1;
        // Offset slots left empty at the end after the move are reset to 0.
        while (--count >= 0) {
            setRowOffset(last--, 0);
        }
    }

    /**
     * Set a range of references to null
     * 将引用范围设置为null
     * @param fromRow
     * @param toRow
     */
    void clearRows(int fromRow, int toRow) {

        int lastRow = getLastRow();
        // The area is empty
        if (fromRow > lastRow)
            return;

        int firstAdded = Math.min(toRow, rows.length - 1);
        for (int i = fromRow; i <= firstAdded; i++) {
            rows[i] = null;
            setRowOffset(i, 0);
        }

        invalidateRange(fromRow, 0, firstAdded);

    }

    /**
     * Remove a range of cols in all rows, shifting the following cols to the left
     * @param fromCol
     * @param count
     */
    void removeColumnRange(int fromCol, int count) {
        if (fromCol < 0 || fromCol > getMaxKey() || count <= 0)
            return;

        // The removed area 被删除区域
        int rows1 = 0;
        int rows2 = this.rows.length;

        int fromCol0 = fromCol;
        int toCol0 = fromCol0 + count - 1;

        for (int row = rows1; row < rows2; row++) {
            if (this.rows[row] == null)
                continue;

            int colCount = this.rows[row].length;

            int rowOffset = rowOffset(row);

            int localColFrom = fromCol - rowOffset;

            // The removed area starts after the row
            if (localColFrom >= colCount) {
                continue;
            }

            int localColTo = toCol0 - rowOffset;

            if (localColTo < 0) {
                // The removed area lies before the row
                setRowOffset(row, rowOffset - count);
                continue;
            }

            // The removed area starts before the row
            if (localColFrom < 0) {
                // The chunk's first columns fall inside the removed area, so the offset moves to
                // fromCol before the surviving cells are shifted.
                setRowOffset(row, rowOffset + localColFrom);
                localColFrom = 0;
            }

            if (localColTo < colCount) {
                int lefts2Cpy = ((this.rows[row].length) - (localColTo + 1));
                System.arraycopy(this.rows[row], localColTo + 1, this.rows[row], localColFrom, lefts2Cpy);
                localColFrom += lefts2Cpy;
            }

            // Clear to the right
            for (int i = localColFrom; i < colCount; i++) {
                this.rows[row][i] = null;
            }
        }
        invalidateRange(0, fromCol, this.rows.length - 1);
    }

    /**
     * Sets the cols from fromCol to toCol to null in all rows.
     * @param fromCol
     * @param toCol
     */
    void clearColumns(int fromCol, int toCol) {
        if (fromCol > getMaxKey())
            return;

        for (int row = this.rows.length - 1; row >= 0; row--) {
            int start = 0;
            int colCount = this.rows[row] != null ? this.rows[row].length : 0;
            int rowOffset = rowOffset(row);
            int localColFrom = fromCol - rowOffset;
            if (localColFrom < colCount) {
                if (localColFrom < 0) {
                    // The cleared range starts before the chunk: clear from its first cell, the offset stays.
                    start = 0;
                } else {
                    start = localColFrom;
                }
                colCount--;
                int localColTo = Math.min(toCol - rowOffset, colCount);
                for (int i = start; i <= localColTo; i++) {
                    this.rows[row][i] = null;
                }
            }
        }
        invalidateRange(0, 0, this.rows.length - 1);
    }

    /**
     * Remove references and offsets
     */
    void clear() {
        rows = null;
        rowOffsets = null;
        lastKeyCache = null;
    }

    /**
     * Returns a copy of the values in a range
     * @param rowFrom first row
     * @param colFrom first col
     * @param rowTo last row
     * @param colTo last col
     * @return a snapshot of the range
     * <p>
     * data[rowIndex]= Object[][] rowData, null if empty
     * rowOffset = col index in rowData[rowIndex][offset]
     */
    CellRange snapshot(int rowFrom, int colFrom, int rowTo, int colTo) {

        CellRange ret = new CellRange(rowFrom, colFrom, rowTo, colTo);

        if (rowTo - rowFrom + 1 == rowCount && colTo - colFrom + 1 == columnCount) {
            // Fast path, return a copy
            //快速路径，返回一个拷贝
            Object[][] array = new Object[rows.length][];
            copyRows(rows, 0, array, rows.length);
            ret.setRows(array);
            if (rowOffsets != null) {
                ret.setOffsets(rowOffsets.clone());
            }
            return ret;
        }

        if (colTo - colFrom + 1 == columnCount) {
            // Fast column path , when the colFrom to colTo includes all rows items
            //快速列路径，当colFrom到colTo包含所有行项目
            int rowEnd = getLastRow();
            if (rowFrom > rowEnd) {
                return ret;
            } else {
                rowEnd = rowEnd >= rowTo ? rowTo : rowEnd;
            }

            rowEnd++;
            Object[][] array = new Object[rowEnd - rowFrom][];
            copyRows(rows, rowFrom, array, rowEnd - rowFrom);
            ret.setRows(array);
            if (rowOffsets != null && rowFrom < rowOffsets.length) {
                // Sized from the offsets that exist up to rowTo, so it can be shorter than the
                // copied rows.
                int[] offsets = new int[Math.min(rowOffsets.length - 1, rowTo) - rowFrom + 1];
                System.arraycopy(rowOffsets, rowFrom, offsets, 0, offsets.length);
                ret.setOffsets(offsets);
            }
            return ret;
        }

        // Slow path
        // 慢速路径
        Object[][] array = null;
        int[] offsets = null;

        int max = Math.min(getLastRow(), rowTo);
        // In the slow path, index r is relative to rowFrom. offsets[r] is how many columns right
        // of colFrom the cut begins. Both arrays stay null when nothing lies in the rectangle.
        for (int r = max - rowFrom; r >= 0; r--) {
            int row = rowFrom + r;
            if (rows[row] == null)
                continue;

            int rowOffset = rowOffset(row);

            int toCol = colTo - rowOffset;
            if (toCol < 0)
                continue;

            int fromCol = colFrom - rowOffset;
            if (fromCol < 0) {
                if (offsets == null) {
                    offsets = new int[r + 1];
                }
                offsets[r] = 0 - fromCol;
                fromCol = 0;
            }
            toCol = Math.min(toCol, rows[row].length - 1);
            int length = toCol - fromCol + 1;

            if (length > 0) {
                if (array == null) {
                    array = new Object[r + 1][];
                }
                Object[] cut = new Object[length];
                System.arraycopy(rows[row], fromCol, cut, 0, length);
                array[r] = cut;
            }
        }

        ret.setRows(array);
        ret.setOffsets(offsets);

        return ret;

    }

    /**
     * Restores the values of a snapshot; null clears the array.
     *
     * @param snapshot
     */
    @SuppressWarnings("unchecked")
    void assign(CellRange snapshot) {
        if (snapshot == null) {
            this.rows = new Object[0][0];
            this.rowOffsets = new int[0];
            this.lastKeyCache = new int[0];
        } else {
            int rowFrom = snapshot.getStartRow();
            int colFrom = snapshot.getStartColumn();
            int rowTo = snapshot.getEndRow();
            int colTo = snapshot.getEndColumn();
            Object[][] array = snapshot.getRows();
            int[] offsets = snapshot.getOffsets();
            int sliceRows = rowTo - rowFrom + 1;
            int sliceCols = colTo - colFrom + 1;
            if (sliceRows == this.rowCount && sliceCols == this.columnCount) {
                // Fast path
                // 快速路径
                this.rows = array == null ? new Object[0][0] : array;
                this.rowOffsets = offsets == null ? new int[0] : offsets;
                this.lastKeyCache = new int[0];
            } else {
                int length = array != null ? array.length : 0;
                int offsetLength = offsets != null ? offsets.length : 0;
                // The snapshot spans all columns
                if (sliceCols == this.columnCount) {
                    int localRows2Cpy = this.rows != null ? this.rows.length : 0;
                    for (int row = length - 1; row >= 0; row--) {
                        int localRowFrom = row + rowFrom;
                        if (localRowFrom >= localRows2Cpy) {
                            this.rows = growRows(this.rows, localRowFrom + 1);
                            localRows2Cpy = this.rows.length;
                        }
                        this.rows[localRowFrom] = array[row];
                        setRowOffset(localRowFrom, row < offsetLength ? offsets[row] : 0);
                    }
                    for (int row = rowFrom + length; row <= rowTo; row++) {
                        if (row < localRows2Cpy) {
                            this.rows[row] = null;
                        }
                        setRowOffset(row, row < offsetLength ? offsets[row] : 0);
                    }
                    invalidateRange(rowFrom, colFrom, rowTo);
                    return;
                }

                //Cleanup the hole
                for (int row = rowFrom + length; row <= rowTo; row++) {
                    for (int col = colFrom; col <= colTo; col++) {
                        putAndUpdate(row, col, null);
                    }
                }

                for (int r = length - 1; r >= 0; r--) {
                    int row = rowFrom + r;
                    int rowOffset = r < offsetLength ? offsets[r] : 0;
                    // Snapshot offsets are relative to colFrom, so this turns them back into
                    // absolute columns.
                    int firstColumn = rowOffset + colFrom;
                    //Clear the hole
                    for (int i = firstColumn - 1; i >= colFrom; i--) {
                        putAndUpdate(row, i, null);
                    }

                    // Copy the row
                    int tgtCols = array[r] != null ? array[r].length : 0;
                    for (int i = tgtCols - 1; i >= 0; i--) {
                        putAndUpdate(row, firstColumn + i, (E) array[r][i]);
                    }
                    // Cleanup the row
                    for (int i = firstColumn + tgtCols; i <= colTo; i++) {
                        putAndUpdate(row, i, null);
                    }
                }
                return;
            }
        }
        // Reset the row and columns
        this.maxKeyDirty = true;
        this.lastRowDirty = true;
    }

    /***
     * Returns the last row holding a value between fromCol and toCol, or -1
     * @param fromCol
     * @param toCol
     * @return
     */
    int findRowWithin(int fromCol, int toCol) {
        int lastRow = getLastRow();
        for (int row = lastRow; row >= 0; row--) {
            // If there's intersection
            //如果有交集
            if (toCol - rowOffset(row) >= 0 && lastColumn(row) >= fromCol) {
                int last = lastColumn(row);
                if (last <= toCol) {
                    return row;
                } else {
                    for (int c = fromCol; c <= toCol; c++) {
                        if (get(row, c) != null) {
                            return row;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Object.clone copies the fields shallowly, so the rows array and its chunks stay shared with
     * the copy. Only the offsets and the cache get arrays of their own.
     */
    @Override
    public Object clone() {
        try {
            ChunkedSparseArray copy = (ChunkedSparseArray) super.clone();

            if (lastKeyCache != null) {
                int[] arr = lastKeyCache;
                copy.lastKeyCache = arr.clone();
            }

            if (rowOffsets != null) {
                copy.rowOffsets = rowOffsets.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {// cannot happen
            // 不可能发生
            return null;
        }
    }

    /**
     * Search of a col at or before a col
     * 搜索col或col之前的col
     * @param row row to search
     * @param beginSearch colum to find at or before
     * @return colum found at or before beginSearch,
     * otherwise <code>-1</code>
     */
    int lastIndexAtOrBefore(int row, int beginSearch) {
        if (row < rows.length && rows[row] != null) {
            int rowOffset = rowOffset(row);
            beginSearch -= rowOffset;

            if (beginSearch < 0) {
                return -1;
            }

            for (int idx = Math.min(rows[row].length - 1, beginSearch); idx >= 0; idx--) {
                if (rows[row][idx] != null) {
                    return idx + rowOffset;
                }
            }
        }
        return -1;
    }

    /**
     * Search of a col at or after a col
     *
     * @param row row to search
     * @param beginSearch colum to find at or after
     * @return colum found at or after beginSearch,
     * otherwise <code>-1</code>
     */
    int nextIndexAtOrAfter(int row, int beginSearch) {
        if (row < rows.length && rows[row] != null) {
            int rowOffset = rowOffset(row);
            beginSearch -= rowOffset;

            if (beginSearch < 0) {
                beginSearch = 0;
            }

            for (int idx = beginSearch; idx < rows[row].length; idx++) {
                if (rows[row][idx] != null) {
                    return idx + rowOffset;
                }
            }
        }

        return -1;
    }


}
