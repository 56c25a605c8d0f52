/*
 * Keeps one pivot item: its id in the cache row plus hidden and collapsed flags, mirrored to a
 * four-slot SheetView record (0 own id, 1 item id, 2 hidden, 3 collapsed). PivotField loads items
 * through the record constructor, writes them with save and removes them with releaseStore.
 */
package emo.ss.model.pivot;

import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;

public class PivotItem implements PivotModel {
    boolean collapsed;
    boolean hidden;
    int itemId;
    /**
     * Record id in the view; 0 means not stored.
     */
    int storeId;

    PivotItem(int i) {
        this.itemId = i;
    }

    /**
     * A stored item id of -1 is rewritten to blankIndex both in the record and in memory. Null
     * slots 2 and 3 leave the flags false.
     */
    PivotItem(int i, SheetView view, boolean keepStore, int blankIndex) {
        if (keepStore) {
            this.storeId = i;
        }
        Object[] record = view.getRecord(i);
        // an item id of -1 is replaced by the given blank index
        if (record[1] != null && (this.itemId = ((Integer) record[1]).intValue()) == -1) {
            view.setIntField(i, 1, blankIndex);
            this.itemId = blankIndex;
        }
        if (record[2] != null) {
            this.hidden = ((Boolean) record[2]).booleanValue();
        }
        if (record[3] != null) {
            this.collapsed = ((Boolean) record[3]).booleanValue();
        }
    }

    /**
     * Both PivotModel methods return null for items.
     */
    @Override
    public Object getPivotValue(int i, Object obj) {
        return null;
    }

    @Override
    public PivotCell[][] getPivotCell() {
        return null;
    }

    /**
     * The copy has no record, so its first save adds one.
     */
    public PivotItem copy() {
        PivotItem pivotItem = new PivotItem(this.itemId);
        pivotItem.hidden = this.hidden;
        pivotItem.collapsed = this.collapsed;
        return pivotItem;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void releaseStore(SheetView view) {
        int i = this.storeId;
        // Only positive ids are removed; afterwards the item counts as unstored.
        if (i > 0) {
            view.removeRecord(i);
            this.storeId = 0;
        }
    }

    /**
     * asNew drops the old id so that a new record is added. Slot 0 starts at 0 and is then
     * overwritten with the id the view assigns.
     */
    public int save(SheetView view, boolean asNew) {
        if (asNew) {
            this.storeId = 0;
        }
        if (this.storeId != 0) {
            view.setIntField(this.storeId, 1, this.itemId);
            view.setBooleanField(this.storeId, 2, this.hidden);
            view.setBooleanField(this.storeId, 3, this.collapsed);
        } else {
            this.storeId = view.addRecord(new Object[]{Integer.valueOf(this.storeId), Integer.valueOf(this.itemId), Boolean.valueOf(this.hidden), Boolean.valueOf(this.collapsed)});
            view.setIntField(this.storeId, 0, this.storeId);
        }
        return this.storeId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getItemId() {
        return this.itemId;
    }
}
