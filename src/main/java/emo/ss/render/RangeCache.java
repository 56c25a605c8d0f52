/*
 * Adds to a cell range a second set of bounds: once setCache stores them, the getFirst and getLast
 * accessors return them in place of the range's own start and end. resetCache switches back and
 * copies the range's current bounds into the cache fields. A separate flagged boolean is only read
 * and written through its accessors.
 */
package emo.ss.render;

import app.doors.CellRange;

public class RangeCache extends CellRange {
    /**
     * All cache fields are transient, so Java serialization skips them, and a deserialized copy
     * reads the range's own bounds until setCache runs again.
     */
    protected transient int cachedFirstColumn;
    protected transient int cachedFirstRow;
    protected transient int cachedLastColumn;
    protected transient int cachedLastRow;
    protected transient boolean cached;

    protected transient boolean flagged;

    public RangeCache(CellRange cellRange) {
        super(cellRange);
    }

    public void setCache(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.cachedFirstRow = firstRow;
        this.cachedFirstColumn = firstColumn;
        this.cachedLastRow = lastRow;
        this.cachedLastColumn = lastColumn;
        this.cached = true;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isCached() {
        return this.cached;
    }

    public int getFirstRow() {
        return this.cached ? this.cachedFirstRow : getStartRow();
    }

    public int getFirstColumn() {
        return this.cached ? this.cachedFirstColumn : getStartColumn();
    }

    public int getLastRow() {
        return this.cached ? this.cachedLastRow : getEndRow();
    }

    public int getLastColumn() {
        return this.cached ? this.cachedLastColumn : getEndColumn();
    }

    public void resetCache() {
        this.cached = false;
        this.cachedFirstRow = getStartRow();
        this.cachedFirstColumn = getStartColumn();
        this.cachedLastRow = getEndRow();
        this.cachedLastColumn = getEndColumn();
    }

    // The painter's names: the visible bounds of a merged range are the cached ones.
}
