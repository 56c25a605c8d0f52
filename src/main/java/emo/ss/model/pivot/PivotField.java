/*
 * Holds one pivot-table field: its record slots, its item list and its filter rules, read from and
 * written to a SheetView record store. The record constructor reads slots 1 to 19, taking later
 * slots only when the record is long enough and the type matches, and builds a PivotItem or
 * RuleItem for each item reference. save writes the child items and filters first, so their record
 * ids can go into slots 4 and 16. When no item array exists, items are built lazily from the
 * RowModel's pivot cache, and sortItems sorts them with this object as the Comparator. The attrs
 * and state ints are bit sets read and written by the small accessors.
 */
package emo.ss.model.pivot;

import emo.book.model.FilterBase;
import emo.book.model.SheetView;
import emo.commonkit.CharCodes;
import emo.commonkit.format.NumberFormatParser;
import emo.ss.model.h.render.DefaultSettings;
import emo.ss.model.filter.FilterRule;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Acts as its own Comparator over PivotItem arrays: compare casts both arguments to PivotItem, and
 * value comparisons need sorter, which sortItems creates.
 */
public class PivotField implements FilterBase, Comparator {
    /**
     * Record id in the view. 0 means not stored, and save then adds a fresh record.
     */
    int storedId;
    private RowModel model;
    private int fieldId;
    private int type;
    private String name;
    private PivotItem[] items;
    /**
     * Set true by the record constructor as soon as any loaded item is hidden; isItemsLoaded also
     * reports false while items is null.
     */
    boolean itemsLoaded;
    String label;
    /**
     * Bit 16 marks a placeholder field, which has no items. The record constructor forces the
     * whole value to 16 when parentId is set.
     */
    private int state;
    /**
     * A value of 2 reverses the item order in compareOrdered.
     */
    private int sortOrder;
    private int groupLevel;
    private int displayFlags;
    private int rank;
    private int attrs;
    private FilterRule[] filters;
    private boolean enabled;
    /**
     * Slot 13. Replaced in memory by {-1} whenever enabled is true on load.
     */
    private int[] ids;
    /**
     * Index into items, or -1 for none.
     */
    private int selectedIndex;
    private boolean expanded;
    private int parentId;
    private int sortKey;
    private int extraFlag;
    /**
     * Created lazily by sortItems; compareByValue calls it without a null check.
     */
    private CharCodes sorter;

    public PivotField(int i, SheetView view, RowModel pivotCache, boolean keepStore) {
        // These defaults match the second constructor; optional slots read below overwrite them
        // only when present.
        this.displayFlags = 40;
        this.rank = -1;
        this.enabled = true;
        this.ids = new int[]{-1};
        this.selectedIndex = -1;
        this.parentId = -1;
        this.sortKey = -1;
        this.model = pivotCache;
        // Without keepStore, storedId stays 0, so the next save adds a new record rather than
        // updating record i.
        if (keepStore) {
            this.storedId = i;
        }
        Object[] record = view.getRecord(i);
        this.fieldId = ((Integer) record[1]).intValue();
        this.type = ((Integer) record[2]).intValue();
        this.name = (String) record[3];
        int[] itemRefs = (int[]) record[4];
        if (itemRefs != null) {
            this.items = new PivotItem[itemRefs.length];
            // Each item gets the last index as its blank index, so an item stored with id -1 takes
            // that index. With 5 references, a -1 item becomes id 4.
            int last = itemRefs.length - 1;
            int length = itemRefs.length;
            while (true) {
                int i2 = length - 1;
                if (length > 0) {
                    // A non-null slot 4 in the item's record selects RuleItem; otherwise a plain
                    // PivotItem is built.
                    if (view.getRecordField(itemRefs[i2], 4) == null) {
                        this.items[i2] = new PivotItem(itemRefs[i2], view, keepStore, last);
                    } else {
                        this.items[i2] = new RuleItem(itemRefs[i2], view, keepStore, last);
                    }
                    if (!this.itemsLoaded && this.items[i2].hidden) {
                        this.itemsLoaded = true;
                    }
                    length = i2;
                } else {
                    break;
                }
            }
        }
        this.label = (String) record[5];
        this.state = ((Integer) record[6]).intValue();
        this.sortOrder = ((Integer) record[7]).intValue();
        this.groupLevel = ((Integer) record[8]).intValue();
        this.displayFlags = ((Integer) record[9]).intValue();
        this.rank = ((Integer) record[10]).intValue();
        // A null slot 11 leaves attrs at 0.
        if (record[11] != null) {
            this.attrs = ((Integer) record[11]).intValue();
        }
        this.enabled = ((Boolean) record[12]).booleanValue();
        this.ids = (int[]) record[13];
        // A missing array is replaced by an empty one and written back to slot 13 of the same
        // record.
        if (this.ids == null) {
            this.ids = new int[0];
            view.setArrayField(i, 13, this.ids);
        }
        // An enabled field keeps {-1} in memory, whatever the stored array was.
        if (this.enabled) {
            this.ids = new int[]{-1};
        }
        if (record.length > 14 && (record[14] instanceof Integer)) {
            this.selectedIndex = ((Integer) record[14]).intValue();
        }
        if (record.length > 15 && (record[15] instanceof Integer)) {
            // parentId and the field-id shift below apply only when slot 15 holds an Integer;
            // shorter records keep the raw field id.
            this.parentId = ((Integer) record[15]).intValue();
            // field ids stored from 10000 upwards are shifted back into the regular range
            i = this.fieldId;
            if (i >= 10000) {
                this.fieldId = i - 9744;
            }
        }
        if (record.length > 16 && (record[16] instanceof int[])) {
            int[] filterRefs = (int[]) record[16];
            // Filter references are loaded last to first, each as its own FilterRule record.
            this.filters = new FilterRule[filterRefs.length];
            if (filterRefs != null) {
                int i2 = filterRefs.length;
                while (true) {
                    i = i2 - 1;
                    if (i2 <= 0) {
                        break;
                    }
                    this.filters[i] = new FilterRule(filterRefs[i], view, keepStore);
                    i2 = i;
                }
            }
        }
        if (record.length > 17 && (record[17] instanceof Integer)) {
            this.sortKey = ((Integer) record[17]).intValue();
        }
        if (record.length > 18 && (record[18] instanceof Boolean)) {
            this.expanded = ((Boolean) record[18]).booleanValue();
        }
        if (record.length > 19 && (record[19] instanceof Integer)) {
            this.extraFlag = ((Integer) record[19]).intValue();
        }
        // A set parentId overwrites every other state bit with 16, so the field becomes a
        // placeholder and getItems returns null.
        if (this.parentId != -1) {
            this.state = 16;
        }
    }

    /**
     * Builds an unstored field for a bare field id. attrs starts at 0: setSortable(true) makes it
     * 2, and setSelectable(false) sets bit 0, giving 3. setShown(true) then sees isShown false and
     * adds 32, giving 35. isShown only reports true while bit 0 is set, so setSelectable must run
     * before setShown.
     */
    public PivotField(int i, RowModel pivotCache) {
        this.displayFlags = 40;
        this.rank = -1;
        this.enabled = true;
        this.ids = new int[]{-1};
        this.selectedIndex = -1;
        this.parentId = -1;
        this.sortKey = -1;
        this.fieldId = i;
        this.model = pivotCache;
        setSortable(true);
        setSelectable(false);
        setShown(true);
    }

    private PivotItem[] loadItems() {
        this.items = createItems();
        return this.items;
    }

    /**
     * Builds one item per value in the cache row, with ids 0 to count-1. If the mapping row
     * contains -1, a trailing id -1 item is added. For example, count 3 with a -1 in the mapping
     * gives ids 0, 1, 2, -1. Placeholders get null.
     */
    private PivotItem[] createItems() {
        if (isPlaceholder()) {
            return null;
        }
        int count = this.model.getPivotCache().getRowLength(this.fieldId);
        int[] indexes = this.model.getPivotCache().getMappingRow(this.fieldId);
        // an index of -1 means the field also needs a blank item
        int hasBlank = 0;
        for (int k = indexes.length - 1; k >= 0; k--) {
            if (indexes[k] == -1) {
                hasBlank = 1;
                break;
            }
        }
        this.items = new PivotItem[hasBlank + count];
        for (int i = 0; i < count; i++) {
            this.items[i] = new PivotItem(i);
        }
        if (hasBlank != 0) {
            this.items[count] = new PivotItem(-1);
        }
        return this.items;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareOrdered((PivotItem) obj, (PivotItem) obj2);
    }

    /**
     * Items with id -1 sort after all others. For an extra field whose base field has row indexes,
     * raw ids are compared numerically. Otherwise the cache display values are compared through
     * sorter, so sortItems must have run first.
     */
    private int compareByValue(PivotItem first, PivotItem second) {
        int f3 = first.getItemId();
        int f4 = second.getItemId();
        if (f3 == -1 || f4 == -1) {
            if (f3 == f4) {
                return 0;
            }
            return f3 == -1 ? 1 : -1;
        }
        if (this.model.getPivotCache().isExtra(this.fieldId)) {
            int baseField = this.model.getPivotCache().getDataIndex(this.fieldId);
            if (this.model.getPivotCache().getRowIndexes(baseField) != null) { // choice: the base field's date-group units (getRowIndexes) read as its group items
                if (f3 > f4) {
                    return 1;
                }
                return f3 == f4 ? 0 : -1;
            }
        }
        return this.sorter.compare(this.model.getDisplayValue(this.fieldId, f3, false, false), this.model.getDisplayValue(this.fieldId, f4, false, false));
    }

    /**
     * Maps a filter level to a kind used by addFilter: 4 and 6 give 0; 5, 7 and 8 give 1; anything
     * else gives -1.
     */
    private byte filterKind(int i) {
        switch (i) {
            case 4:
            case 6:
                return (byte) 0;
            case 5:
            case 7:
            case 8:
                return (byte) 1;
            default:
                return (byte) -1;
        }
    }

    /**
     * Saves each filter and returns their record ids in the same order, or null when there are no
     * filters; save stores the result in slot 16.
     */
    private int[] collectFilterRefs(SheetView view, boolean asNew) {
        if (this.filters == null) {
            return null;
        }
        int[] refs = new int[this.filters.length];
        int length = this.filters.length;
        while (true) {
            int i = length - 1;
            if (length <= 0) {
                return refs;
            }
            refs[i] = this.filters[i].save(view, asNew);
            length = i;
        }
    }

    /**
     * Saves each item and returns their record ids in array order, or null when items were never
     * loaded; save stores the result in slot 4.
     */
    private int[] collectItemRefs(SheetView view, boolean asNew) {
        PivotItem[] current = this.items;
        if (current == null) {
            return null;
        }
        int[] refs = new int[current.length];
        int length = current.length;
        while (true) {
            int i = length - 1;
            if (length <= 0) {
                return refs;
            }
            refs[i] = this.items[i].save(view, asNew);
            length = i;
        }
    }

    public int getParentId() {
        return this.parentId;
    }

    public boolean isPlaceholder() {
        return (this.state & 16) == 16;
    }

    /**
     * Drops every filter rule, unhides every item and resets itemsLoaded. items must already be
     * non-null, because this method does not load them.
     */
    public void clearFilters() {
        removeFilter((FilterRule) null);
        int length = this.items.length;
        while (true) {
            int i = length - 1;
            if (length > 0) {
                if (this.items[i].hidden) {
                    this.items[i].setHidden(false);
                }
                length = i;
            } else {
                this.itemsLoaded = false;
                return;
            }
        }
    }

    public FilterRule[] getFilters() {
        return this.filters;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * asNew resets storedId to 0 and is passed on to the children, so the field and all its items
     * and filters are written as new records. Otherwise an existing record is updated slot by
     * slot.
     */
    public int save(SheetView view, boolean asNew) {
        if (asNew) {
            this.storedId = 0;
        }
        if (this.storedId != 0) {
            view.setIntField(this.storedId, 1, this.fieldId);
            view.setIntField(this.storedId, 2, this.type);
            view.setStored(this.storedId, 3, this.name, 1);
            view.setStored(this.storedId, 4, collectItemRefs(view, asNew), 1);
            view.setStored(this.storedId, 5, this.label, 1);
            view.setIntField(this.storedId, 6, this.state);
            view.setIntField(this.storedId, 7, this.sortOrder);
            view.setIntField(this.storedId, 8, this.groupLevel);
            view.setIntField(this.storedId, 9, this.displayFlags);
            view.setIntField(this.storedId, 10, this.rank);
            view.setIntField(this.storedId, 11, this.attrs);
            view.setBooleanField(this.storedId, 12, this.enabled);
            view.setStored(this.storedId, 13, this.ids, 1);
            view.setIntField(this.storedId, 14, this.selectedIndex);
            view.setIntField(this.storedId, 15, this.parentId);
            view.setArrayField(this.storedId, 16, collectFilterRefs(view, asNew));
            view.setIntField(this.storedId, 17, this.sortKey);
            view.setBooleanField(this.storedId, 18, this.expanded);
            view.setIntField(this.storedId, 19, this.extraFlag);
        } else {
            // Slot 0 is first written with the current storedId, which is 0, and is then
            // overwritten with the id the view assigns.
            this.storedId = view.addRecord(new Object[]{Integer.valueOf(this.storedId), Integer.valueOf(this.fieldId), Integer.valueOf(this.type), this.name, collectItemRefs(view, asNew), this.label, Integer.valueOf(this.state), Integer.valueOf(this.sortOrder), Integer.valueOf(this.groupLevel), Integer.valueOf(this.displayFlags), Integer.valueOf(this.rank), Integer.valueOf(this.attrs), Boolean.valueOf(this.enabled), this.ids, Integer.valueOf(this.selectedIndex), Integer.valueOf(this.parentId), collectFilterRefs(view, asNew), Integer.valueOf(this.sortKey), Boolean.valueOf(this.expanded), Integer.valueOf(this.extraFlag)});
            view.setIntField(this.storedId, 0, this.storedId);
        }
        return this.storedId;
    }

    /**
     * sortOrder 2 negates the result. In that case the -1 items, which normally sort last, come
     * first: a compareByValue of 1 becomes -1.
     */
    public int compareOrdered(PivotItem first, PivotItem second) {
        int compareByValue = compareByValue(first, second);
        if (this.sortOrder == 2) {
            return compareByValue * -1;
        }
        return compareByValue;
    }

    /**
     * When useSourceName is false, or the field is a placeholder, a custom label wins; with no
     * label, field ids of 10000 and above return the blank text. In every other case the cache's
     * field name is returned.
     */
    public String getDisplayLabel(boolean useSourceName) {
        if (!useSourceName || isPlaceholder()) {
            if (this.label != null) {
                return this.label;
            }
            if (this.fieldId >= 10000) {
                return "(空白)";
            }
        }
        return this.model.getPivotCache().getFieldName(this.fieldId);
    }

    void setFieldId(int i) {
        this.fieldId = i;
    }

    public void setTypeAndName(int i, String str) {
        this.type = i;
        this.name = str;
    }

    /**
     * Does nothing unless the field is stored. Otherwise it removes the item records, discards the
     * filters, then removes its own record and resets storedId, so the next save creates a new
     * record.
     */
    void releaseStore(SheetView view) {
        if (this.storedId == 0) {
            return;
        }
        int i;
        if (this.items != null) {
            i = 0;
            while (true) {
                PivotItem[] current = this.items;
                if (i >= current.length) {
                    break;
                }
                current[i].releaseStore(view);
                i++;
            }
        }
        if (this.filters != null) {
            i = 0;
            while (true) {
                FilterRule[] rules = this.filters;
                if (i >= rules.length) {
                    break;
                }
                rules[i].discard(view);
                i++;
            }
        }
        view.removeRecord(this.storedId);
        this.storedId = 0;
    }

    /**
     * Filters with level 0 or less are ignored. A model that allows only one filter replaces the
     * whole list.
     */
    public void addFilter(FilterRule filterRule) {
        if (filterRule.getLevel() <= 0) {
            return;
        }
        if (!this.model.allowsMultipleFilters()) {
            this.filters = new FilterRule[]{filterRule};
            return;
        }
        // at most one filter per kind is kept
        byte kind = filterKind(filterRule.getLevelFor(true));
        int i;
        if (this.filters != null && this.filters.length > 0) {
            i = 0;
            int length = this.filters.length;
            while (true) {
                int i2 = length - 1;
                if (length > 0) {
                    // The scan runs from the end; the first filter of the same kind is replaced in
                    // place. Kind -1 filters match each other too.
                    if (kind == filterKind(this.filters[i2].getLevelFor(true))) {
                        this.filters[i2] = filterRule;
                        i = 1;
                        break;
                    }
                    length = i2;
                } else {
                    break;
                }
            }
            if (i != 0) {
                return;
            }
            // With no match, only filters[0] is kept next to the new rule. For example, [A kind 0,
            // B kind 1] plus C of kind -1 becomes [A, C].
            this.filters = new FilterRule[]{this.filters[0], filterRule};
            return;
        }
        this.filters = new FilterRule[]{filterRule};
    }

    public void setLabel(String str) {
        this.label = str;
    }

    /** Whether the field was given a label of its own in place of the cache's field name. */
    public boolean isCustomName() {
        return this.label != null;
    }

    /**
     * null clears every filter. Otherwise filters must be non-null, and the result keeps one rule:
     * filters[1] if the argument equals filters[0], else filters[0].
     */
    public void removeFilter(FilterRule filterRule) {
        if (filterRule == null) {
            this.filters = null;
        } else if (this.filters.length == 1) {
            this.filters = null;
        } else if (this.filters[0].equals(filterRule)) {
            this.filters = new FilterRule[]{this.filters[1]};
        } else {
            this.filters = new FilterRule[]{this.filters[0]};
        }
    }

    public void setSortable(boolean sortable) {
        if (sortable == isSortable()) {
            return;
        }
        // Bit value 2; -3 clears just that bit.
        this.attrs = sortable ? this.attrs | 2 : this.attrs & -3;
    }

    public void setGroupLevel(int i) {
        this.groupLevel = i;
    }

    public void setShown(boolean shown) {
        if (shown == isShown()) {
            return;
        }
        // Bit value 32; -33 clears just that bit.
        this.attrs = shown ? this.attrs | 32 : this.attrs & -33;
    }

    public void setRank(int i) {
        this.rank = i;
    }

    public void setSelectable(boolean selectable) {
        if (selectable == isSelectable()) {
            return;
        }
        // Bit 0 is inverted: selectable clears it with the shift, unselectable sets it. For
        // example, attrs 35 made selectable becomes 34.
        this.attrs = selectable ? (this.attrs >>> 1) << 1 : this.attrs | 1;
    }

    /**
     * Merges the item list with a new set of item ids; the existing PivotItem objects are reused
     * wherever their ids still occur.
     */
    void reconcileItems(int[] values, Object[] args) {
        if (this.items == null) {
            return;
        }
        Vector vector = new Vector<>();
        int length = this.items.length;
        int length2;
        // With a selection, existing items whose ids are in values stay in their current order,
        // and missing values are appended as new items. For example, ids [0,1,2] with values [2,3]
        // give [item 2, new 3].
        if (this.selectedIndex >= 0) {
            // keep the existing items still present, then append the new values
            for (int i2 = 0; i2 < length; i2++) {
                length2 = this.items[i2].getItemId();
                int length3 = values.length - 1;
                while (length3 >= 0) {
                    if (length2 == values[length3]) {
                        vector.add(this.items[i2]);
                        break;
                    }
                    length3--;
                }
            }
            for (int i3 = 0; i3 < values.length; i3++) {
                int i4 = length;
                int i5 = 0;
                while (true) {
                    int i6 = i4 - 1;
                    if (i4 > 0) {
                        if (values[i3] == this.items[i6].getItemId()) {
                            i5 = 1;
                            break;
                        }
                        i4 = i6;
                    } else {
                        break;
                    }
                }
                if (i5 == 0) {
                    vector.add(new PivotItem(values[i3]));
                }
            }
        } else if (this.model.getUpdateMode() != 0) {
            // keep all existing items and append the new values
            for (length2 = 0; length2 < length; length2++) {
                vector.add(this.items[length2]);
            }
            for (int i7 = 0; i7 < values.length; i7++) {
                int i8 = length;
                int i2;
                while (true) {
                    int i9 = i8 - 1;
                    if (i8 <= 0) {
                        i2 = 0;
                        break;
                    } else if (values[i7] == this.items[i9].getItemId()) {
                        i2 = 1;
                        break;
                    } else {
                        i8 = i9;
                    }
                }
                if (i2 == 0) {
                    PivotItem pivotItem = new PivotItem(values[i7]);
                    // New items start hidden when the field already hides items and extraFlag is
                    // 0, so the hiding also covers values that appear later.
                    if (isItemsLoaded() && this.extraFlag == 0) {
                        pivotItem.hidden = true;
                    }
                    vector.add(pivotItem);
                }
            }
        } else {
            // rebuild the items in the order of the given values
            for (int i3 = 0; i3 < values.length; i3++) {
                int i4 = length;
                int found = 0;
                while (true) {
                    int i6 = i4 - 1;
                    if (i4 <= 0) {
                        break;
                    }
                    if (values[i3] == this.items[i6].getItemId()) {
                        vector.add(this.items[i6]);
                        found = 1;
                        break;
                    }
                    i4 = i6;
                }
                if (found == 0) {
                    vector.add(new PivotItem(values[i3]));
                }
            }
        }
        // The array is replaced only when the count changes; with an equal count, this.items keeps
        // its previous contents and order.
        if (length != vector.size()) {
            this.items = new PivotItem[vector.size()];
            this.items = (PivotItem[]) vector.toArray(this.items);
        }
    }

    @Override
    public Object[] getEntries() {
        return getItems();
    }

    public String[] getItemTexts(RowModel rowModel) {
        return getItemTexts(rowModel, false);
    }

    /**
     * With fromBaseField, the text count comes from the base field's row length, and plain indexes
     * 0 to n-1 are passed instead of item ids. Null values show as the blank text.
     */
    public String[] getItemTexts(RowModel rowModel, boolean fromBaseField) {
        // A placeholder yields a single empty string.
        if (isPlaceholder()) {
            return new String[]{""};
        }
        if (this.items == null) {
            loadItems();
        }
        int length = this.items.length;
        if (fromBaseField) {
            int baseField = rowModel.getPivotCache().getDataIndex(this.fieldId);
            length = rowModel.getPivotCache().getRowLength(baseField);
        }
        String[] texts = new String[length];
        for (int i = 0; i < length; i++) {
            Object value = rowModel.getValueOrText(this.fieldId, fromBaseField ? i : this.items[i].getItemId(), fromBaseField);
            texts[i] = value != null ? value.toString() : "空白";
        }
        return texts;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public boolean isSelectable() {
        // Bit 0 clear means selectable.
        return (this.attrs & 1) == 0;
    }

    @Override
    public int getFieldId() {
        return this.fieldId;
    }

    /**
     * Placeholders are ignored. Choosing any index other than -1 unhides every item, loading the
     * items first if needed.
     */
    public void setSelectedIndex(int i) {
        if (isPlaceholder()) {
            return;
        }
        if (this.items == null) {
            loadItems();
        }
        this.selectedIndex = i;
        if (i != -1) {
            int length = this.items.length;
            while (true) {
                int i2 = length - 1;
                if (length > 0) {
                    this.items[i2].setHidden(false);
                    length = i2;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Any filter rule counts; hidden items count only when includeHidden is true.
     */
    public boolean hasFilters(boolean includeHidden) {
        if (this.filters != null) {
            return true;
        }
        return includeHidden ? isItemsLoaded() : false;
    }

    /**
     * Linear scan from the end by item id, loading the items if needed; returns null for
     * placeholders or when the id is absent.
     */
    public PivotItem findItem(int i) {
        if (isPlaceholder()) {
            return null;
        }
        if (this.items == null) {
            getItems();
        }
        int length = this.items.length;
        while (true) {
            int i2 = length - 1;
            if (length <= 0) {
                return null;
            }
            if (this.items[i2].getItemId() == i) {
                return this.items[i2];
            }
            length = i2;
        }
    }

    public void setDisplayFlag(boolean flag) {
        // true sets bit 0; false clears bits 0 and 1. For example, 40 becomes 41, and 43 becomes
        // 40.
        this.displayFlags = flag ? this.displayFlags | 1 : this.displayFlags & -4;
    }

    @Override
    public boolean isShown() {
        // Needs bit 32 set and bit 0 set, that is, not selectable.
        if ((this.attrs & 32) == 0 || isSelectable()) {
            return false;
        }
        return true;
    }

    @Override
    public int getType() {
        return this.type;
    }

    public FilterRule findFilter(int i) {
        FilterRule[] rules = this.filters;
        if (rules != null && rules.length > 0) {
            for (FilterRule filterRule : rules) {
                if (filterRule.getLevelFor(true) == i) {
                    return filterRule;
                }
            }
        }
        return null;
    }

    public void setItemsLoaded(boolean loaded) {
        this.itemsLoaded = loaded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Loads the items lazily; null for placeholders.
     */
    public PivotItem[] getItems() {
        if (isPlaceholder()) {
            return null;
        }
        if (this.items == null) {
            this.items = loadItems();
        }
        return this.items;
    }

    public int getKey() {
        return this.fieldId;
    }

    public boolean isSortable() {
        return (this.attrs & 2) != 0;
    }

    public boolean isFrozen() {
        return (this.attrs & 4) != 0;
    }

    public boolean isLocked() {
        return (this.attrs & 8) != 0;
    }

    public boolean isPinned() {
        return (this.attrs & 64) != 0;
    }

    public int getSortMode() {
        return this.sortOrder;
    }

    public int getGroupLevel() {
        return this.groupLevel;
    }

    @Override
    public String toString() {
        return getLabelText();
    }

    public boolean isItemsLoaded() {
        if (this.items == null) {
            return false;
        }
        return this.itemsLoaded;
    }

    public boolean isFiltered() {
        return hasFilters(true);
    }

    @Override
    public String getLabelText() {
        return getDisplayLabel(false);
    }

    /**
     * A null array is replaced once by an empty array, which is then kept.
     */
    public int[] getIds() {
        if (this.ids == null) {
            this.ids = new int[0];
        }
        return this.ids;
    }

    public boolean isCollapsed() {
        return (this.attrs & 16) != 0;
    }

    /**
     * Placeholders always count as displayed. An extra field is checked through its base field in
     * the cache.
     */
    public boolean isDisplayed() {
        int i = this.fieldId;
        if (isPlaceholder()) {
            return true;
        }
        PivotCache cache = this.model.getPivotCache();
        if (cache.isExtra(this.fieldId)) {
            i = cache.getDataIndex(this.fieldId);
        }
        return cache.hasField(i);
    }

    public int getRank() {
        return this.rank;
    }

    public boolean isNumeric() {
        // When the cache has extra values, the field is numeric only if that array has 4 entries.
        // Otherwise the cache row must be numeric and the type must be 4 or 5, with type 11
        // resolved from the format text in name.
        if (!isDisplayed() && this.model.getPivotCache().getExtraValues(this.fieldId) == null) {
            return false;
        }
        int i = this.type;
        double[] range = this.model.getPivotCache().getExtraValues(this.fieldId);
        if (range == null) {
            if (!this.model.getPivotCache().isRowNumeric(this.fieldId)) {
                return false;
            }
            if (i == 11) {
                i = NumberFormatParser.getFormatType(this.name);
            }
            return i == 4 || i == 5;
        }
        return range.length == 4;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void sortItems() {
        if (this.sorter == null) {
            this.sorter = new CharCodes();
        }
        // The locale is set on CharCodes as a whole before sorting, not just on this sorter.
        CharCodes.setDefaultLocale(this.model.getLocaleId());
        int i = this.sortKey;
        // An explicit sortKey wins; otherwise the default key is used only when the model asks for
        // it.
        if (i != -1) {
            this.sorter.setSortKey(i);
        } else if (this.model.usesDefaultSortKey()) {
            this.sorter.setSortKey(DefaultSettings.getSortKey());
        }
        getItems();
        Arrays.sort(this.items, this);
    }

    public void setSortMode(int i) {
        this.sortOrder = i;
    }

    /**
     * If the selected item is hidden, the selection falls back to 0, which also unhides all items.
     * items must be loaded whenever the index is not -1.
     */
    public int getSelectedIndex() {
        int i = this.selectedIndex;
        if (i == -1) {
            return i;
        }
        if (this.items[i].isHidden()) {
            setSelectedIndex(0);
        }
        return this.selectedIndex;
    }

    /**
     * Unlike releaseStore, this removes the record without checking storedId. It leaves item
     * records in place and clears rather than discards the filters, along with the in-memory
     * label, items, ids and sorter.
     */
    void clearStore(SheetView view) {
        this.label = null;
        this.items = null;
        this.ids = null;
        this.sorter = null;
        int i;
        if (this.filters != null) {
            i = 0;
            while (true) {
                FilterRule[] rules = this.filters;
                if (i >= rules.length) {
                    break;
                }
                rules[i].clear(view);
                i++;
            }
        }
        this.filters = null;
        view.removeRecord(this.storedId);
        this.storedId = 0;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy: the items, filters and ids arrays are shared with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Builds an unstored copy bound to another model. Items and filters are copied one by one and
     * ids is cloned, so the copy's save adds new records. sorter is not carried over, and attrs is
     * overwritten after the constructor has set it.
     */
    public PivotField copyFor(RowModel pivotCache) {
        PivotField pivotField = new PivotField(this.fieldId, pivotCache);
        pivotField.type = this.type;
        pivotField.name = this.name;
        if (this.items != null) {
            pivotField.items = new PivotItem[this.items.length];
            int length = this.items.length;
            while (true) {
                int i = length - 1;
                if (length <= 0) {
                    break;
                }
                pivotField.items[i] = this.items[i].copy();
                length = i;
            }
        }
        pivotField.label = this.label;
        pivotField.state = this.state;
        pivotField.sortOrder = this.sortOrder;
        pivotField.groupLevel = this.groupLevel;
        pivotField.displayFlags = this.displayFlags;
        pivotField.rank = this.rank;
        pivotField.attrs = this.attrs;
        if (this.ids != null) {
            pivotField.ids = (int[]) this.ids.clone();
        } else {
            pivotField.ids = new int[0];
        }
        pivotField.enabled = this.enabled;
        pivotField.selectedIndex = this.selectedIndex;
        pivotField.parentId = this.parentId;
        if (this.filters != null) {
            pivotField.filters = new FilterRule[this.filters.length];
            int length = this.filters.length;
            while (true) {
                int i = length - 1;
                if (length <= 0) {
                    break;
                }
                pivotField.filters[i] = this.filters[i].copy();
                length = i;
            }
        }
        pivotField.sortKey = this.sortKey;
        pivotField.expanded = this.expanded;
        pivotField.itemsLoaded = this.itemsLoaded;
        pivotField.extraFlag = this.extraFlag;
        return pivotField;
    }

    /** The cache field the values come from (for a data field, the field it sums). */
    public int getSourceIndex() {
        return getFieldId();
    }

    public int getSortType() {
        return getSortMode();
    }

    /** Items without data are shown too (the flag the layout reads as isCollapsed). */
    public boolean isShowAllItems() {
        return isCollapsed();
    }

    /** The field's number format type; type 11 takes its format text from the name (as isNumeric). */
    public int getFrameType() {
        return this.type == 11 ? NumberFormatParser.getFormatType(this.name) : this.type;
    }

    public String getFrameText() {
        return this.type == 11 ? this.name : null;
    }

    /*
     * Slot 11 (attrs) holds the field's layout flags as the file reader packs them: bit 0 outline
     * form, bit 1 subtotals at the top, bit 2 blank line after each item, bit 3 page break after
     * each item, bit 4 show items without data, bit 5 compact form. Slot 6 (state) holds the
     * axis bits: 1 row, 2 column, 4 page, 8 data, 16 no default subtotal.
     */

    public boolean isOutlineForm() {
        return (this.attrs & 1) != 0;
    }

    public boolean hasBlankLine() {
        return (this.attrs & 4) != 0;
    }

    public boolean isInsertPageBreak() {
        return (this.attrs & 8) != 0;
    }

    /**
     * State bit 8.
     */
    public boolean isDataField() {
        return (this.state & 8) != 0;
    }

    /** The default subtotal, or any subtotal function, is on. */
    public boolean hasSubtotals() {
        // Because an enabled field holds {-1} in ids after loading, the second test only matters
        // for disabled fields.
        return this.enabled || (this.ids != null && this.ids.length > 0);
    }

    /** Some items are hidden or a filter is set on the field. */
    public boolean isHidden() {
        return isItemsLoaded() || isFiltered();
    }

    /** Formula fields are numbered from 256 upwards (the file reader's numbering). */
    public boolean isFormula() {
        return this.fieldId >= 256 && this.fieldId < 65533;
    }

    /** The index of the field's formula among the cache's formulas. */
    public int getFormulaIndex() {
        return this.fieldId - 256;
    }
}
