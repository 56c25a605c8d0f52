/*
 * Holds an array of layout rows with optional parallel height and spacing arrays. A read cursor
 * walks the rows, and a single current row, when set, is returned before the array. Rows enter
 * through appendRow and insertRows and leave through removeRows, which close them and their
 * fragment chains. dirtyFrom tracks the lowest index changed since the last setCursor, and
 * getPosition uses it. indexAt locates a row by offset, starting from the last touched index. The
 * FragmentSource methods at the end forward to the row methods.
 */
package emo.interfacekit.table;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutView;

import java.util.Stack;

public class RowList implements FragmentSource {

    private long offset;
    private float width;
    private float height;
    /**
     * Number of used slots; slots at and beyond it are kept null.
     */
    private int rowCount;
    private int currentIndex;
    /**
     * Index of the row nextRow returns next; setCursor accepts 0 through rowCount.
     */
    private int cursor;
    private int mode;
    private int style;

    /**
     * Lowest row index changed by insert or remove; setCursor resets it to rowCount.
     */
    private int dirtyFrom;
    /**
     * When set, nextRow and peekRow return it before any array row; nextRow and setCursor clear
     * it.
     */
    private LayoutView currentRow;
    private LayoutView[] rows;
    /**
     * Allocated lazily by setRowHeight and indexed like rows; grow and trimCapacity copy only the
     * first rowCount entries.
     */
    private float[] rowHeights;
    private float[] rowSpacings;
    /**
     * Paired with savedRows so pushState and popState save and restore the cursor and current row
     * together.
     */
    private Stack<Integer> savedIndexes;
    private Stack<LayoutView> savedRows;
    
    public RowList() {
        // Default capacity of 20 slots.
        rows = new LayoutView[20];
    }

    public RowList(int initSize) {
        rows = new LayoutView[initSize];
    }

    private void grow(int growSize) {

        // The array grows by at least 20 slots: from 20 slots, growSize 5 gives 40 and growSize 50
        // gives 70.
        int increment = (growSize < 20) ? 20 : growSize;
        int newLength = rows.length + increment;
        LayoutView[] newRows = new LayoutView[newLength];
        System.arraycopy(rows, 0, newRows, 0, rowCount);
        rows = newRows;
        if (rowHeights != null) {
            float[] newRowHeights = new float[newLength];
            System.arraycopy(rowHeights, 0, newRowHeights, 0, rowCount);
            rowHeights = newRowHeights;
        }
        if (rowSpacings != null) {
            float[] newRowSpacings = new float[newLength];
            System.arraycopy(rowSpacings, 0, newRowSpacings, 0, rowCount);
            rowSpacings = newRowSpacings;
        }
    }
    
    private void trimCapacity(){
        // Shrinks only when capacity exceeds rowCount + 20; for example, 10 rows in 1100 slots
        // become 30 slots.
        int newLength = rowCount + 20;
        if(newLength>=rows.length )
            return;
        LayoutView[] newRows = new LayoutView[newLength];
        System.arraycopy(rows, 0, newRows, 0, rowCount);
        rows = newRows;
        if (rowHeights != null) {
            float[] newRowHeights = new float[newLength];
            System.arraycopy(rowHeights, 0, newRowHeights, 0, rowCount);
            rowHeights = newRowHeights;
        }
        if (rowSpacings != null) {
            float[] newRowSpacings = new float[newLength];
            System.arraycopy(rowSpacings, 0, newRowSpacings, 0, rowCount);
            rowSpacings = newRowSpacings;
        }
    }

    /**
     * Returns -1 when empty. If rows changed before the cursor, it returns the end of the row
     * before dirtyFrom, or the first row's start when dirtyFrom is 0 or past rowCount. Otherwise
     * it returns the current row's start, then the cursor row's start, and at or past the end the
     * last row's element end.
     */
    public long getPosition(Document2 doc) {
        if (rowCount < 1) {
            return -1L;
        }
        if (dirtyFrom < cursor) {
            if (dirtyFrom <= rowCount && dirtyFrom > 0) {
                return rows[dirtyFrom - 1].getEndOffset(doc);
            } else {
                return rows[0].getStartOffset(doc);
            }
        }
        if (currentRow != null) {
            return currentRow.getStartOffset(doc);
        }
        if (cursor <= 0) {
            return rows[0].getStartOffset(doc);
        }
        if (cursor < rowCount) {
            return rows[cursor].getStartOffset(doc);
        }
        return rows[(rowCount - 1)].getElemEnd(doc);
    }

    /**
     * A pushed-back current row is handed out once before the cursor advances; null marks the end.
     */
    public LayoutView nextRow() {
        if (currentRow != null) {
            LayoutView row = currentRow;
            currentRow = null;
            return row;
        }
        if (cursor >= 0 && cursor < rowCount) {
            LayoutView[] r = rows;
            LayoutView row = r[(cursor++)];
            return row;
        }
        return null;
    }

    @Override
    public LayoutView getRow(int index) {
        if (index >= 0 && index < rowCount) {
            // Recorded so indexAt starts its next search from this row.
            currentIndex = index;
            return rows[index];
        }
        return null;
    }

    @Override
    public LayoutView findRowAt(long loc, Document2 doc) {
        int index = indexAt(loc, doc);
        if (index >= 0 && index < rowCount) {
            currentIndex = index;
            LayoutView row = rows[index];
            int direct = 0;
            if (row.isHidden()) {
                direct = 1;
            } else if (row.isFrag() && loc < row.getStartOffset(doc)) {
                direct = 2;
            }
            if (direct > 0) {
                int i = currentIndex - 1;
                while (i >= 0) {
                    LayoutView crow = rows[i];
                    if (!crow.isHidden()) {
                        LayoutView pow = crow;
                        do {
                            crow = crow.getNextFrag();
                            if (crow == null) {
                                break;
                            }
                            pow = crow;
                        } while (true);
                        return pow;
                    } else {
                        i--;
                    }
                }
                // With no visible row before it, direct 2 keeps the found row, while a hidden row
                // falls through to the next visible row after it, or null.
                if (direct == 2) {
                    return rows[currentIndex];
                } else {
                    for (i = currentIndex + 1; i < rowCount; i++) {
                        LayoutView crow = rows[i];
                        if (!crow.isHidden()) {
                            return crow;
                        }
                    }
                    return null;
                }
            } else if (row.containPosition(loc, false)) {
                return row;
            } else {
                // The row itself did not contain loc, so its continuation fragments are tried; if
                // none matches, the head row is returned.
                LayoutView crow = row;
                do {
                    crow = crow.getNextFrag();
                    if (crow == null) {
                        break;
                    }
                    if (crow.containPosition(loc, false)) {
                        return crow;
                    }
                } while (true);
                return rows[currentIndex];
            }
        }
        return null;
    }

    @Override
    public LayoutView locate(Paragraph element, Document2 doc) {
        return null;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * The array is sized to the current capacity, not rowCount, so index may be any slot below
     * rows.length.
     */
    public void setRowHeight(int index, float value) {
        if (rowHeights == null) {
            rowHeights = new float[rows.length];
        } else if (rowHeights.length < rows.length) {
            float[] newRowHeights = new float[rows.length];
            System.arraycopy(rowHeights, 0, newRowHeights, 0, rowHeights.length);

            rowHeights = newRowHeights;
        }
        rowHeights[index] = value;
    }

    @Override
    public void removeRows(int start, int count) {
        // Out-of-range or empty requests are ignored. Each removed row is unlinked from its
        // neighbouring views and closed with all its fragments before the tail shifts down.
        if (start >= 0 && start < rowCount && count > 0 && start + count <= rowCount) {
            int end = start + count;
            int i;
            for (i = start; i < end; i++) {
                LayoutView prow = rows[i].getPreView();
                if (prow != null) {
                    prow.setNextView(null);
                }
                LayoutView nrow = rows[i].getNextView();
                if (nrow != null) {
                    nrow.setPreView(null);
                }
                LayoutView row = rows[i].getNextFrag();
                while (row != null) {
                    LayoutView tmp = row.getNextFrag();
                    row.close();
                    row = tmp;
                }
                rows[i].close();
                rows[i] = null;
            }
            if (rowSpacings != null) {
                System.arraycopy(rowSpacings, end, rowSpacings, start, rowCount - start - count);
            }
            if (rowHeights != null) {
                System.arraycopy(rowHeights, end, rowHeights, start, rowCount - start - count);
            }
            System.arraycopy(rows, end, rows, start, rowCount - start - count);
            // The vacated tail slots are cleared so the invariant that slots past rowCount are
            // null holds.
            for (i = rowCount - count; i < rowCount; i++) {
                rows[i] = null;
            }
            this.rowCount -= count;
            // The search hint moves to the row just before the removed range.
            currentIndex = start > 1 ? start - 1 : 0;
            // Capacity is trimmed only when more than 1000 slots are spare.
            if(rows.length - rowCount>1000) trimCapacity();
            if (dirtyFrom > start) {
                dirtyFrom = start;
            }
        }
    }

    @Override
    public void insertRows(int start, LayoutView[] nrows) {
        int nCount = nrows.length;
        if (nCount <= 0) {
            return;
        }
        if (rowCount + nCount > rows.length) {
            grow(nCount);
        }
        // An empty list forces the insertion to index 0 whatever start was given.
        if (rowCount <= 0) {
            start = 0;
        }
        if (rowHeights != null)
        System.arraycopy(rowHeights, start, rowHeights, start + nCount, rowCount - start);
        if (rowSpacings != null)
        System.arraycopy(rowSpacings, start, rowSpacings, start + nCount, rowCount - start);
        System.arraycopy(rows, start, rows, start + nCount, rowCount - start);
        System.arraycopy(nrows, 0, rows, start, nCount);
        rowCount += nCount;
        currentIndex = start;
        if (dirtyFrom > start) {
            dirtyFrom = start;
        }
    }

    /**
     * Replaces rows in place: only the length of oldRows is used, to remove that many rows at
     * start before inserting newRows there.
     */
    public void insertRowsBoth(int start, LayoutView[] newRows, LayoutView[] oldRows) {
        if (oldRows != null && oldRows.length > 0) {
            removeRows(start, oldRows.length);
        }
        if (newRows != null && newRows.length > 0) {
            insertRows(start, newRows);
        }
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public void onRowChanged(Paragraph e, LayoutView row, Document2 doc) {
    }

    /** Called once all rows are added: drops the spare capacity left by grow. */
    public void finish() {
        trimCapacity(); // choice: finishing the list trims it to rowCount plus 20 spare slots
    }

    @Override
    public void appendRow(LayoutView row) {
        // When full, the list grows by 20 slots before appending.
        if (rowCount >= rows.length) {
            grow(20);
        }
        rows[rowCount] = row;
        currentIndex = rowCount;
        rowCount++;
    }

    /**
     * Returns 0 for an empty list, -1 when loc lies past the last row's end, and the last index
     * when loc equals that end. Otherwise the search starts at currentIndex and narrows the bounds
     * like a binary search; -1 means the bounds crossed.
     */
    public int indexAt(long loc, Document2 doc) {
        if(rowCount<=0){
            return 0;
        }
        int maxIndex = rowCount - 1;
        long offs = rows[maxIndex].getElemEnd(doc);
        if (loc > offs) {
            return -1;
        } else if (offs == loc) {
            return maxIndex;
        }
        int minIndex = 0;
        int crow = currentIndex;
        while (minIndex <= maxIndex) {
            offs = rows[crow].getElemStart(doc);
            if (offs == loc) {
                break;
            }
            if (offs <=  loc){
                offs = rows[crow].getElemEnd(doc);
                if (offs == loc) {
                    // A position equal to a row's end belongs to the following row, when one
                    // exists.
                    if ((crow + 1) < rowCount) {
                        crow++;
                    }
                    break;
                }
                if (loc < offs){
                    break;
                }
                // Shortcut that accepts the last candidate row when it spans loc.
                if (rows[maxIndex].getElemStart(doc) <= loc && rows[maxIndex].getElemEnd(doc) > loc) {
                    crow = maxIndex;
                    break;
                }
                minIndex = crow;
                minIndex++;
                maxIndex--;
            } else {
                // Shortcut that accepts the first candidate row when it spans loc.
                if (rows[minIndex].getElemStart(doc) <= loc && rows[minIndex].getElemEnd(doc) > loc) {
                    crow = minIndex;
                    break;
                }
                crow--;
                minIndex++;
                maxIndex = crow;
            }
            crow = (minIndex + maxIndex) / 2;
        }
        if (minIndex > maxIndex) {
            return -1;
        } else {
            return crow;
        }
    }

    public LayoutView peekRow() {
        if (currentRow != null) {
            return currentRow;
        }
        if (cursor >= 0 && cursor < rowCount) {
            return rows[cursor];
        }
        return null;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setCursor(int pos) {
        // An out-of-range pos leaves the cursor unchanged, but the current row and dirtyFrom are
        // still reset.
        if (pos >= 0 && pos <= rowCount) {
            cursor = pos;
        }
        currentRow = null;
        dirtyFrom = rowCount;
    }

    public void setRowSpacing(int index, float value) {
        if (rowSpacings == null) {
            rowSpacings = new float[rows.length];
        } else if (rowSpacings.length < rows.length) {
            float[] newRowSpacings = new float[rows.length];
            System.arraycopy(rowSpacings, 0, newRowSpacings, 0, rowSpacings.length);

            rowSpacings = newRowSpacings;
        }
        rowSpacings[index] = value;
    }

    @Override
    public void onLocate(Paragraph e, Document2 doc) {
    }

    public void setCurrentRow(LayoutView row) {
        currentRow = row;
    }

    public float getRowHeight(int index) {
        if (rowHeights == null || index >= rowCount)
            return 0;
        return rowHeights[index];
    }

    public void seekRow(long loc, Document2 doc) {
        // When indexAt returns -1, setCursor keeps the old cursor.
        int index = indexAt(loc, doc);
        setCursor(index);
    }

    public boolean isAtEnd() {
        return currentRow == null && cursor >= rowCount;
    }

    public float getRowSpacing(int index) {
        if (rowSpacings == null || index >= rowCount) {
            return 0;
        }
        return rowSpacings[index];
    }

    @Override
    public void clear() {
        currentRow = null;
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rowCount; i++) {
            rows[i] = null;
        }
        rows = null;
        rowSpacings = null;
        rowHeights = null;
        if (savedIndexes != null) {
            savedIndexes.clear();
            savedIndexes = null;
        }
        if (savedRows != null){
            savedRows.clear();
            savedRows = null;
        }
    }

    /**
     * Expects at least one row. It hides rows from the cursor up to the row before the one
     * containing pos, or through the last row when pos is at or after its end, and advances the
     * cursor past them.
     */
    public void hideRowsAfter(long pos, Document2 doc) {
        int idx = size() - 1;
        if (pos < getRow(idx).getElemEnd(doc)) {
            idx = indexAt(pos, doc);
            idx--;
        }
        while (cursor <= idx) {
            getRow(cursor).setHidden(true);
            cursor++;
        }
    }

    @Override
    public int indexOfRow(long loc, Document2 doc) {
        return indexAt(loc, doc);
    }

    public LayoutView getCurrentRow() {
        return currentRow;
    }

    public void setMode(int val) {
        mode = val;
    }

    public int getCursor() {
        return cursor;
    }

    public void setStyle(int val) {
        style = val;
    }

    @Override
    public int size() {
        return rowCount;
    }

    /**
     * Saves the cursor and current row as a pair; calls must be balanced with popState.
     */
    public void pushState() {
        if (savedIndexes == null) {
            savedIndexes = new Stack<>();
        }
        savedIndexes.add(getCursor());
        if (savedRows == null) {
            savedRows = new Stack<>();
        }
        savedRows.add(getCurrentRow());
    }

    public void popState() {
        if (savedIndexes != null) {
            // setCursor clears currentRow, so the saved row is restored after it; the reverse
            // order would lose it.
            setCursor(savedIndexes.pop());
        }
        if (savedRows != null) {
            setCurrentRow(savedRows.pop());
        }
    }

    public void reset() {
        setCursor(0);
    }

    public float getHeight() {
        return height;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Closes every row and its fragment chain, then clears the arrays.
     */
    public void releaseRows() {
        int nr = rowCount;
        int i;
        for (i = 0; i < nr; i++) {
            LayoutView row = getRow(i);
            if (row == null) {
                continue;
            }
            LayoutView frag = row.getNextFrag();
            while (frag != null) {
                LayoutView tmp = frag.getNextFrag();
                frag.close();
                frag = tmp;
            }
            row.close();
        }
        clear();
    }

    public float getWidth() {
        return width;
    }

    public int getMode() {
        return mode;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void release() {
    	releaseRows();
    }


    // The FragmentSource members, joined to the row members above.

    @Override
    public LayoutView getAt(int index) {
        return getRow(index);
    }

    @Override
    public LayoutView getViewForOffset(long offset, Document2 doc) {
        return findRowAt(offset, doc);
    }

    @Override
    public LayoutView getViewForElement(Paragraph element, Document2 doc) {
        return locate(element, doc);
    }

    @Override
    public void removeRange(int index, int count) {
        removeRows(index, count);
    }

    @Override
    public void insertAll(int index, LayoutView[] views) {
        insertRows(index, views);
    }

    @Override
    public void putView(Paragraph element, LayoutView view, Document2 doc) {
        onRowChanged(element, view, doc);
    }

    @Override
    public void append(LayoutView view) {
        appendRow(view);
    }

    @Override
    public void removeElement(Paragraph element, Document2 doc) {
        onLocate(element, doc);
    }

    @Override
    public void dispose() {
        // Disposing closes all rows through release and releaseRows.
        release();
    }

    @Override
    public int findIndex(long offset, Document2 doc) {
        return indexOfRow(offset, doc);
    }
}
