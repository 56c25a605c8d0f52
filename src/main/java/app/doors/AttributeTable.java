package app.doors;

import emo.book.model.Workbook;
import emo.i.i.document.ZoomController;
import app.ui.widget.CharFormat;
import emo.commonkit.PropertyTables;
import emo.commonkit.font.FontDescriptor;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.ebeans.ThemeColors;
import emo.autosave.DocumentSaver;

import java.util.Arrays;

/**
 * AttributeTable stores the attribute values of a session in a cell grid.
 * Compound attributes are short[] triples (key, high, low); they carry
 * reference counts and flags in row 0 of their column and are deduplicated
 * through a hash index.
 **/
public class AttributeTable implements AttrPool, SharedAttrLib {

    /**
     * One shared zero-length value that resetSlot writes into row 1 of a column, so every reset
     * row refers to this same array.
     */
    private static final short[] emptyShorts = new short[0];
    /**
     * Defaults for rows 1 to 8 of the type-8 column; loadDefault writes a clone into the grid, so
     * later edits of those rows leave these arrays as they are.
     */
    static final short[] defaultValues1 = PropertyTables.getDefaults(1);
    static final short[] defaultValues2 = PropertyTables.getDefaults(2);
    static final short[] defaultValues3 = PropertyTables.getDefaults(3);
    static final short[] defaultValues4 = PropertyTables.getDefaults(4);
    static final short[] defaultValues5 = PropertyTables.getDefaults(5);
    static final short[] defaultValues6 = PropertyTables.getDefaults(6);
    static final short[] defaultValues7 = PropertyTables.getDefaults(7);
    static final short[] defaultValues8 = PropertyTables.getDefaults(8);
    static final int[] typeCodes = new int[]{0, 8, 67108873, 201326602, 8, 67108873, 201326602, 268435467, 268435468, 268435469, 268435470, 268435471, 268435472, 268435473, 268435474, 268435475, 268435476, 268435477, 268435478, 268435479, 268435480, 268435481, 268435482, 268435483, 268435484, 268435485, 268435486, 268435487, 268435488, 268435489, 268435490, 268435491, 268435492, 268435493, 268435494, 268435495, 268435496, 268435497, 268435498, 268435499, 268435500, 268435501, 268435502, 268435503, 268435504, 268435505, 268435506, 268435478, 268435478, 268435478, 268435478, 268435478, 268435478, 268435478, 268435478, 268435478, 268435478, 268435478, 268435503, 268435503, 268435479, 268435479, 268435479, 268435479, 268435479, 268435479, 268435479, 268435479, 268435479, 268435479, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435487, 268435506, 268435506, 268435506, 268435506, 268435506, 268435506, 268435506, 536870963, 536870970, 536870970, 536870970, 536870970, 536870970, 536870970, 536870970, 536870970, 536870968, 536870968, 536870968, 536870968, 536870968, 536870968, 536870968, 536870972, 536870972, 536870972, 536870972, 536870972, 536870972, 536870967, 536870964, 536870965, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870966, 536870971, 536870971, 536870971, 536870971, 536870971, 536870971, 536870973, 536870973, 536870973, 536870973, 536870973, 268435521, 536870973, 536870973, 536870973, 536870976, 536870969, 268435478, 268435478, 268435478, 268435478, 268435478, 536870969, 536870966, 268435478, 268435479, 536870968, 268435506, 268435506, 536870971, 536870971, 536870971, 536870971, 536870971, 536870966, 268435479, 268435479, 268435479, 268435483, 536870979, 536870979, 536870966, 536870967, 268435526, 536870967, 536870968, 536870968, 536870968, 536870967, 536870966, 536870968, 536870968, 536870968, 536870967, 268435528, 268435528, 536870979, -1, -1, -1, -1, 536870966};
    static final int[] sparseTypeCodes = new int[]{8, 67108873, 201326602, 268435467, 268435468, 268435469, 268435470, 268435471, 268435472, 268435473, 268435474, 268435475, 268435476, 268435477, 268435478, 268435479, 268435480, 268435481, 268435482, 268435483, 268435484, 268435485, 268435486, 268435487, 268435488, 268435489, 268435490, 268435491, 268435492, 268435493, 268435494, 268435495, 268435496, 268435497, 268435498, 268435499, 268435500, 268435501, 268435502, 268435503, 268435504, 268435505, 268435506, 536870963, 536870964, 536870965, 536870966, 536870967, 536870968, 536870969, 536870970, 536870971, 536870972, 536870973, 536870974, 536870975, 536870976, 268435521, 536870978, 536870979, 268435524, 268435525, 268435526, 268435527, 268435528};

    /**
     * Set by initDefaults when the count stored at row 0 of column 1 is below 1.
     */
    private boolean empty;
    /**
     * Set by markDirty; while either side of copyAttribute is dirty, copies are remembered in
     * forwardMap and reverseMap so a second copy of the same source row reuses the first one.
     */
    private boolean dirty;
    /**
     * The source table that forwardMap and reverseMap were filled for; copyAttribute clears both
     * maps when a copy comes from a different source.
     */
    private AttributeTable owner;
    /**
     * Maps packKey(type, source row) to packKey(type, destination row); the default 0L is read as
     * "not copied yet".
     */
    private LongDefaultHashtable forwardMap;
    /**
     * The inverse of forwardMap, keyed by destination row, so that updateEntry can drop the
     * forward pair when that destination row is overwritten.
     */
    private LongDefaultHashtable reverseMap;
    /**
     * While set, lookupIndex scans columns instead of using the hash index, and subtractFromCount
     * and the same-type path of replaceInt leave counts unchanged.
     */
    private boolean frozen;
    /**
     * Chained hash index over the short[] values of structural columns; null until the first
     * unfrozen lookup of a structural value and again after setFrozen or dispose.
     */
    private Entry[] buckets;
    /**
     * Number of chained entries; putEntry grows the bucket array to 2n+1 once this reaches the
     * bucket count.
     */
    private int entryCount;
    /**
     * Flags of the latest lookupIndex call; 0 means lookupKey was loaded with the searched value,
     * so callers test it before handing lookupKey to putEntry or updateCache.
     */
    private int lastFlags;
    /**
     * Reusable key that lookupIndex loads; putEntry inserts a copy of it, since the next lookup
     * overwrites it.
     */
    private Entry lookupKey;
    /**
     * Second reusable key, used by updateCache to find the old value without disturbing lookupKey,
     * which it may be re-inserting.
     */
    private Entry scratchKey;
    /**
     * Per column up to 'H' (72), the row where lookupIndex resumes its search for an empty row;
     * updateEntry lowers it when a row is cleared.
     */
    private int[] cachedIndices;
    /**
     * Chooses setValue (true) or setCell (false) when storeInts writes the count array;
     * copyAttribute sets it to false on the destination.
     */
    boolean tracking = true;
    /**
     * When set, decrementCountAt calls clearAttribute for a row whose count has dropped to 0.
     */
    boolean recordChanges = false;
    /**
     * The grid behind this table, the record handed to the constructor.
     */
    private CellGrid table;

    /**
     * Mode 1 initializes fresh tables, mode 2 copies the shared default
     * entries from the master record; the owner's state may override the mode.
     */
    AttributeTable(DoorsRecord record, int mode) {
        // Runs before anything below reads FloatView.attributeTypes or FloatView.propertyCodes.
        FloatView.init();
        table = (CellGrid) record;
        // The owner's state outranks the caller: a linked copy always takes the copy path (mode
        // 2), a new document always the fresh path (mode 1), and only other owners keep the mode
        // passed in.
        if (record.getOwner().isLinkedCopy()) {
            mode = 2;
        } else if (record.getOwner().isNewDocument()) {
            mode = 1;
        }
        // Mode 1 sizes the grid and gives row 1 of three structural types an empty value before
        // the defaults below are loaded.
        if (mode == 1) {
            initTables();
            initTypes();
        }
        // Mode 2 clones each non-null type-8 row of the master so edits here do not reach the
        // master's arrays, then takes the master's count cell from row 0 of column 1.
        if (mode == 2) {
            DoorsRecord master = (DoorsRecord) record.getOwner().getWorkBook().getSharedAttrLib().table; // choice: the shared attribute library's record is the master
            int typeCode = keyIndex(8);
            int rowCount = master.rowLength(typeCode);
            // Starts at 1 because row 0 of a column holds the count array, not a value.
            for (int row = 1; row < rowCount; ++row) {
                short[] ref = (short[]) master.getValue(typeCode, row);
                if (ref != null) {
                    record.setValue(typeCode, row, (Object) ref.clone());
                }
            }
            record.setValue(1, 0, master.getValue(1, 0));
        } else {
            // Every mode other than 2, mode 1 included, loads the eight type-8 defaults and then
            // checks the stored count.
            initAll();
            initDefaults();
        }
    }

    /**
     * Moves a reference from (target, targetRow) in oldTable to (source, srcRow) in newTable.
     */
    public static final int mergeAttribute(int target, int targetRow, int targetCol, AttributeTable oldTable, int source, int srcRow, int srcCol, AttributeTable newTable) {
        // With either table missing no count moves and the source row is answered unchanged.
        if (oldTable == null || newTable == null) {
            return srcRow;
        }
        AttributeTable used;
        // Within one table a single replaceInt moves the reference; across tables the old table
        // first releases (target, targetRow) by moving it to -1, and the target is then reset to
        // -1 so the new table only gains the reference at (source, srcRow).
        if (oldTable == newTable) {
            used = oldTable;
        } else {
            oldTable.replaceInt(target, targetRow, targetCol, -1, -1, -1);
            target = -1;
            targetRow = -1;
            targetCol = -1;
            used = newTable;
        }
        return used.replaceInt(target, targetRow, targetCol, source, srcRow, srcCol);
    }

    /**
     * Merges ref into the value at the given row; edits in place when the row
     * is used only once, otherwise stores the merged value as a new row.
     */
    private int applyValue(int target, int row, short[] ref, boolean copy) {
        // No value yet: ref becomes a new or equal row, cloned first when copy is set so the
        // stored row does not share the caller's array; with ref null as well the answer is -1.
        short[] current = getShorts(target, row);
        if (current == null) {
            return ref == null ? -1 : setShortsAt(copy ? (short[]) ref.clone() : ref, target);
        }
        // Nothing to merge, so the row stays as it is.
        if (ref == null) {
            return row;
        }
        short[] merged = CellRangeUtils.mergeRefs(current, ref, true);
        // A shared row must keep its value for its other users, so the merged value goes to a new
        // or equal row and this row is left untouched.
        if (!isSingle(target, row)) {
            return setShortsAt(merged, target);
        }
        // lookupIndex also loads lookupKey with merged; if an equal value already sits in another
        // row, that row is answered and this one is not changed.
        int index = lookupIndex(target, merged);
        if (index >= 1) {
            return index;
        }
        // Re-keys the hash entry from current to merged, which only applies when lookupIndex
        // loaded lookupKey (lastFlags 0).
        if (lastFlags == 0) {
            updateCache(target, row, current, lookupKey);
        }
        // For each triple of ref the sub-attribute under its key is re-pointed: if current names a
        // different row for that key, that row loses a reference, and the row packed from ref's
        // high and low gains one.
        for (int r = 0; r < ref.length; r += 3) {
            updateIndex(current, ref[r], CellRangeUtils.packRef(ref[r + 1], ref[r + 2]), true);
        }
        // Written only after the counts and the index have been moved, so the stored value and its
        // references agree.
        updateEntry(target, row, merged);
        return row;
    }

    /**
     * Finds the row holding an equal value; returns the row when found,
     * otherwise the negated row where it can be stored.
     */
    private final int lookupIndex(int target, short[] ref) {
        int offset = 0;
        int result = 1;
        // Flag bit 1 marks a plain type (top four bits 0), bit 2 a frozen table and bit 4 a null
        // value; for the callers here, which pass only plain or structural types, flags 0 means a
        // structural value in an unfrozen table, the only case that uses the hash index.
        int plain = (0xF0000000 & target) == 0 ? 1 : 0;
        int flags = (frozen ? 2 : 0) | plain | (ref == null ? 4 : 0);
        lastFlags = flags;
        if (flags == 0) {
            // The index is built on first use, so a table that is only read never pays for it.
            if (this.buckets == null) {
                initStorage();
            }
            this.lookupKey.assign(target, ref);
        }
        char col = (char) target;
        // A null value is never shared, so the answer is the end of the column; lastFlags then
        // carries bit 4 and callers leave the index alone.
        if (ref == null) {
            return -this.table.rowLength(col);
        }
        int rows = this.table.rowLength(col);
        // An empty column answers -1, so the value is stored at row 1.
        if (rows == 0) {
            return -1;
        }
        if (flags != 0) {
            // A plain type without bit 0x02000000 is not deduplicated: the value always goes to
            // the end of the column.
            if (plain != 0 && !isFlagH(target)) {
                return -rows;
            }
            Object[] objects = this.table.cells[col];
            // Scans upward from the last row to row 1, returning an equal row at once and
            // remembering the lowest empty row. Example: 6 rows with rows 4 and 2 empty and no
            // match leaves offset -2, so the value is stored at row 2.
            for (int row = rows - 1; row >= 1; row--) {
                short[] existing = (short[]) objects[row];
                if (existing == null) {
                    offset = -row;
                } else if (Arrays.equals(existing, ref)) {
                    return row;
                }
            }
            // No empty row was seen, so the value is appended at the current length.
            return offset >= 0 ? -rows : offset;
        }
        Entry[] buckets = this.buckets;
        Entry key = this.lookupKey;
        int code = key.hash;
        // Walks the chain of the bucket picked by the hash with the sign bit cleared; an entry
        // matches on equal hash, kind and contents.
        for (Entry entry = buckets[(0x7fffffff & code) % buckets.length]; entry != null; entry = entry.next) {
            if (entry.hash == code && entry.sameData(key)) {
                return entry.index;
            }
        }
        // Not indexed yet: the search for an empty row starts at the cached row for columns up to
        // 'H' and at row 1 otherwise. Example: cached start 3 with rows 3 and 4 filled and row 5
        // empty answers -5 and caches 5.
        Object[] objects = this.table.cells[col];
        if (objects != null) {
            int size = objects.length;
            int start;
            if (col <= 'H') {
                start = this.cachedIndices[col];
            } else {
                start = 1;
            }
            if (start < size) {
                // A cache of 0 (never set) keeps the search at row 1, since row 0 holds the count
                // array.
                if (start != 0) {
                    result = start;
                }
                for (; result < size && objects[result] != null; result++) {
                }
                size = result;
            }
            if (col <= 'H') {
                this.cachedIndices[col] = size;
            }
            return -size;
        }
        // A column without a cell array stores the value at row 1.
        return -1;
    }

    /**
     * Copies the attribute value at (target, targetRow) from source into dest,
     * copying nested attributes and object values along with it.
     */
    private static final int copyAttribute(AttributeTable source, int target, int targetRow, AttributeTable dest, int destRow, boolean shallow, boolean filter, int filterType, short[] filterKeys) {
        // The copy maps are only kept while one of the tables is dirty.
        if (dest.dirty || source.dirty) {
            // First copy into dest: bind it to this source and create both maps.
            if (dest.owner == null) {
                dest.owner = source;
                if (dest.forwardMap == null) {
                    dest.forwardMap = new LongDefaultHashtable(0L);
                    dest.reverseMap = new LongDefaultHashtable(0L);
                }
            }
            // Same source as before: a row copied earlier is answered again, and its
            // sub-attributes gain one more reference each, as a fresh copy would have given them.
            if (dest.owner == source) {
                long cached = dest.forwardMap.get(packKey(target, targetRow));
                if (cached != 0L) {
                    // The low 32 bits of the packed value are the destination row.
                    int idx = (int) cached;
                    short[] refs = dest.getShorts(target, idx);
                    if (refs != null) {
                        dest.retainRefs(refs);
                    }
                    return idx;
                }
            } else {
                // A new source makes the old pairs meaningless, so both maps are emptied.
                dest.owner = source;
                LongDefaultHashtable forward = dest.forwardMap;
                if (forward == null) {
                    dest.forwardMap = new LongDefaultHashtable(0L);
                } else {
                    forward.clear();
                }
                LongDefaultHashtable reverse = dest.reverseMap;
                if (reverse == null) {
                    dest.reverseMap = new LongDefaultHashtable(0L);
                } else {
                    reverse.clear();
                }
            }
        }
        // Nothing at the source row: no copy, -1.
        short[] refs = source.getShorts(target, targetRow);
        if (refs == null) {
            return -1;
        }
        // A filtered copy keeps only the triples whose keys are in filterKeys; copyCaches first
        // makes sure the type-8 rows exist in dest.
        if (filter && filterType > 0 && target == filterType) {
            copyCaches(source, dest);
            refs = intersect(refs, filterKeys);
            if (refs == null) {
                return -1;
            }
        } else if (dest.dirty || refs.length > 0) {
            copyCaches(source, dest);
            refs = (short[]) refs.clone();
        }
        // Walks the triples from the last one and stops at the first negative key met, so triples
        // before it keep the row numbers they had in source.
        for (int i = refs.length - 3; i >= 0; i -= 3) {
            short ref = refs[i];
            if (ref < 0) {
                break;
            }
            // A sub-attribute key: the sub-attribute is copied recursively into dest and the row
            // dest gave it is written back over the high and low of this triple.
            int subType = propValue(ref);
            if (subType > 0) {
                int pos = i + 1;
                CellRangeUtils.setInt(refs, pos, copyAttribute(source, subType, CellRangeUtils.packRef(refs[pos], refs[i + 2]), dest, -1, false, filter, filterType, filterKeys));
            }
            // An object key: the object is cloned into dest's object column, where setValue reuses
            // an equal object. Row 1 maps to row 1 (no object), while an empty row above 1 becomes
            // -1.
            int objectType = propValueB(ref);
            if (objectType > 0) {
                int pos = i + 1;
                int row = CellRangeUtils.packRef(refs[pos], refs[i + 2]);
                if (row >= 1) {
                    Object value = source.getObjectAt(objectType, row);
                    if (row > 1 && value == null) {
                        CellRangeUtils.setInt(refs, pos, -1);
                    } else {
                        CellRangeUtils.setInt(refs, pos, dest.setValue(cloneValue(value), objectType));
                    }
                }
            }
        }
        dest.tracking = false;
        // A caller-chosen row is overwritten directly and its sub-attributes counted, without any
        // deduplication; otherwise setShortsAt picks an equal or free row.
        if (destRow >= 1) {
            dest.table.setValue(keyIndex(target), destRow, refs);
            dest.retainRefs(refs);
        } else {
            destRow = -1;
        }
        if (destRow == -1) {
            destRow = dest.setShortsAt(refs, target);
        }
        // Both directions are recorded so a later copy of the same source row, or an overwrite of
        // the destination row, can find the pair.
        if (dest.dirty || source.dirty) {
            dest.forwardMap.put(packKey(target, targetRow), packKey(target, destRow));
            dest.reverseMap.put(packKey(target, destRow), packKey(target, targetRow));
        }
        return destRow;
    }

    public static final int mergeAt(AttributeTable source, AttributeTable dest, int target, int targetRow) {
        return mergeAndSync(source, dest, target, targetRow, -1);
    }

    /**
     * Merges the attribute at target from source to dest. Within the same table
     * only values of type 201326602 are duplicated; otherwise the value is copied.
     */
    public static final int mergeAtWithDefault(AttributeTable source, AttributeTable dest, int target, int targetRow, int defaultVal) {
        if (source == dest) {
            // Within one table only this type is duplicated: its top four bits are 0 and bit
            // 0x02000000 is clear, so lookupIndex answers the end of the column and the clone
            // always lands in a new row.
            if (target == 201326602) {
                short[] refs = source.getShorts(target, targetRow);
                if (refs != null) {
                    return dest.setShortsAt((short[]) refs.clone(), target);
                }
            }
            // Every other type keeps sharing the same row within one table.
            return targetRow;
        }
        // Between tables the whole value is copied, with its nested attributes and objects.
        return copyAttribute(source, target, targetRow, dest, -1, false, false, -1, null);
    }

    public static final int mergeAtRange(AttributeTable attrtbSource, AttributeTable attrtbDest, int arg2, int refRow, int value, int fallback) {
        return mergeAtWithDefault(attrtbSource, attrtbDest, arg2, refRow, value);
    }

    /**
     * Copies only the entries of the given keys.
     */
    public static final int mergeShorts(AttributeTable source, AttributeTable dest, int target, int targetRow, int fallback, short[] values) {
        if (values != null && values.length != 0) {
            // Sorts the caller's array in place; intersect walks the keys in this order, so the
            // filtered value's triples come out in ascending key order.
            Arrays.sort(values);
            return copyAttribute(source, target, targetRow, dest, -1, false, true, target, values);
        }
        return -1;
    }

    /**
     * Appends the objects to the column of target; mode 1 clears the column first.
     */
    private int storeObjects(Object[] objects, int target, int mode) {
        if (objects == null) {
            return -1;
        }
        // The type code's low 16 bits pick the column.
        int position = keyIndex(target);
        int base = this.table.rowLength(position);
        int offset = 0;
        // Mode 1 nulls every existing row and starts again from row 0, so the column holds only
        // the new objects.
        if (mode == 1) {
            for (int idx = 0; idx < base; ++idx) {
                this.table.setValue(position, idx, (Object) null);
            }
            base = 0;
        }
        // Objects never go to rows 0 or 1; getObjects likewise leaves those two rows null.
        if (base < 2) {
            base = 2;
        }
        int count = objects.length;
        // Example: mode 1 with four objects asks for 2+4+3 = 9 rows, writes rows 2 to 5 and
        // answers 2.
        this.table.resizeRow(position, base + count + 3);
        int idx = base;
        for (; offset < count; ++offset) {
            this.table.setValue(position, idx, objects[offset]);
            ++idx;
        }
        return base;
    }

    /**
     * Binary search in a sorted list padded with trailing zeros;
     * returns the index if found, else -(insertion index + 1).
     */
    private static int findShort(short[] doc, short pos) {
        // Trailing zeros are padding, so j ends at the last nonzero element; an all-zero list ends
        // with j at -1 and answers -1, insertion at 0.
        int i = doc.length - 1;
        int j = i;
        while (i >= 0 && doc[j] == 0) {
            --j;
            --i;
        }
        // With one used element the answer is 0 when it matches, -1 to insert before it, or -2 to
        // insert after it.
        if (j == 0) {
            if (doc[0] == pos) {
                return 0;
            }
            if (doc[0] > pos || doc[0] == 0) {
                return -1;
            }
            return -2;
        }
        // Plain binary search over signed shorts. Example: {3, 7, 9, 0} and pos 8 narrow to start
        // 2 and answer -3, so addKey inserts at index 2.
        int startIdx = 0;
        while (startIdx <= j) {
            int middle = startIdx + j >> 1;
            if (doc[middle] < pos) {
                startIdx = middle + 1;
                continue;
            }
            if (doc[middle] > pos) {
                j = middle - 1;
                continue;
            }
            return middle;
        }
        return -(startIdx + 1);
    }

    private static Object cloneValue(Object val) {
        // Arrays and FontDescriptor are duplicated so the destination table does not share them
        // with the source.
        if (val instanceof short[]) {
            return ((short[]) val).clone();
        }
        if (val instanceof int[]) {
            return ((int[]) val).clone();
        }
        if (val instanceof byte[]) {
            return ((byte[]) val).clone();
        }
        if (val instanceof long[]) {
            return ((long[]) val).clone();
        }
        if (val instanceof float[]) {
            return ((float[]) val).clone();
        }
        if (val instanceof double[]) {
            return ((double[]) val).clone();
        }
        if (val instanceof FontDescriptor) {
            return ((FontDescriptor) val).clone();
        }
        if (val instanceof char[]) {
            return ((char[]) val).clone();
        }
        // Any other object, Strings included, is returned itself and so is shared between the two
        // tables.
        return val instanceof boolean[] ? ((boolean[]) val).clone() : val;
    }

    /**
     * Writes the attribute and the attributes it refers to into buf.
     */
    private void writeAttribute(int target, int row, boolean deep, int depth, ByteBuf buf, int format) {
        short[] ref = getShorts(target, row);
        // A missing or empty value writes nothing.
        if (ref == null || ref.length == 0) {
            return;
        }
        int len = ref.length;
        int i = 0;
        // With deep set, a base of type 8 or above is written first, so the bytes of the base come
        // before the value's own entries; depth stops the chain after 51 levels.
        int baseType = typeOfValue(ref[0]);
        boolean hasBase = true;
        if (deep && baseType >= 8 && depth <= 50) {
            writeAttribute(baseType, CellRangeUtils.packRef(ref[1], ref[2]), true, depth + 1, buf, format);
        } else {
            hasBase = false;
        }
        // When the base was written, its triple at index 0 is skipped; otherwise index 0 is
        // handled like any other triple, and a negative key there falls through to the raw six
        // bytes.
        if (hasBase) {
            i = 3;
        }
        for (; i < len; i += 3) {
            // A sub-attribute's contents are written inline, each with its own base chain counted
            // from depth 0 again.
            int subType = propValue(ref[i]);
            if (subType > 0) {
                writeAttribute(subType, CellRangeUtils.packRef(ref[i + 1], ref[i + 2]), true, 0, buf, format);
            } else {
                // An object key writes the object itself through CellRangeUtils.writeValue; a
                // missing object writes nothing.
                int objectType = propValueB(ref[i]);
                if (objectType > 0) {
                    Object value = getObjectAt(objectType, CellRangeUtils.packRef(ref[i + 1], ref[i + 2]));
                    if (value != null) {
                        CellRangeUtils.writeValue(value, null, buf, format);
                    }
                } else {
                    // The writes at size-6, size-4 and size-2 after reserve(6) put key, high and
                    // low as three shorts in the last six bytes of buf.
                    buf.reserve(6);
                    ArrayCodec.writeShort(buf.buffer, buf.size - 6, ref[i]);
                    ArrayCodec.writeShort(buf.buffer, buf.size - 4, ref[i + 1]);
                    ArrayCodec.writeShort(buf.buffer, buf.size - 2, ref[i + 2]);
                }
            }
        }
    }

    /**
     * Removes the hash entry of the old value and, when entry is given, inserts it for row.
     */
    private void updateCache(int target, int row, short[] ref, Entry entry) {
        // Only structural values (top four bits 1) are indexed, matching what initStorage puts
        // into the buckets.
        if ((0xF0000000 & target) != 268435456) {
            return;
        }
        Entry[] buckets = this.buckets;
        // scratchKey is used so that entry, often lookupKey itself, is not overwritten by the
        // search.
        Entry key = this.scratchKey;
        key.assign(target, ref);
        int code = key.hash;
        int slot = (code & 0x7fffffff) % buckets.length;
        Entry current = buckets[slot];
        Entry previous = null;
        // Unlinks the first chained entry whose hash and contents equal the old value.
        while (current != null) {
            if (current.hash != code || !current.sameData(key)) {
                Entry next = current.next;
                previous = current;
                current = next;
                continue;
            }
            Entry next = current.next;
            if (previous != null) {
                previous.next = next;
            } else {
                buckets[slot] = next;
            }
            --this.entryCount;
            break;
        }
        // Re-inserts entry's hash and data under the new row, reusing the unlinked node when one
        // was found and a new Entry otherwise; with entry null the old value is only removed.
        if (entry != null) {
            Entry copy = entry.copyFrom(current);
            copy.index = row;
            int newSlot = (copy.hash & 0x7fffffff) % buckets.length;
            copy.next = buckets[newSlot];
            buckets[newSlot] = copy;
            ++this.entryCount;
        }
    }

    private void storeInts(int target, int[] ref) {
        // setValue is used while tracking is on and setCell once copyAttribute has turned it off.
        if (this.tracking) {
            this.table.setValue(keyIndex(target), 0, ref);
        } else {
            this.table.setCell(keyIndex(target), 0, ref);
        }
    }

    /**
     * Inserts a hash entry, rehashing when the table is full.
     */
    private void putEntry(Entry entry, int row, boolean copy) {
        Entry[] buckets = this.buckets;
        int length = buckets.length;
        // The copy path inserts a copy of lookupKey, which the next lookup will overwrite, and is
        // the only path that grows the buckets.
        if (copy) {
            entry = entry.copyFrom(null);
            // Grows once the entries reach the bucket count; the new length is 2n+1 (383 becomes
            // 767) and each node is moved into the new array rather than copied.
            if (this.entryCount >= length) {
                int newLength = length * 2 + 1;
                Entry[] grown = new Entry[newLength];
                this.buckets = grown;
                while (true) {
                    int i = length - 1;
                    if (length <= 0) {
                        break;
                    }
                    Entry next;
                    for (Entry old = buckets[i]; old != null; old = next) {
                        next = old.next;
                        int position = (old.hash & 0x7fffffff) % newLength;
                        old.next = grown[position];
                        grown[position] = old;
                    }
                    length = i;
                }
                length = newLength;
                buckets = grown;
            }
        }
        // The non-copy path used by copyValue inserts its fresh Entry without a growth check.
        int position = (entry.hash & 0x7fffffff) % length;
        entry.index = row;
        entry.next = buckets[position];
        buckets[position] = entry;
        ++this.entryCount;
    }

    /**
     * Copies the rows of type 8 that dest does not have yet.
     */
    private static void copyCaches(AttributeTable source, AttributeTable dest) {
        // Type 8 is a plain type, so countOf answers its row count.
        int count = source.countOf(8);
        int index = dest.countOf(8);
        // Only rows beyond dest's current length are cloned; rows dest already has are kept even
        // when they differ. Example: source 12 rows, dest 10 copies rows 10 and 11.
        if (count > index) {
            for (; index < count; ++index) {
                short[] ref = source.getShorts(8, index);
                if (ref != null) {
                    dest.table.setValue(keyIndex(8), index, (Object) ref.clone());
                }
            }
        }
    }

    /**
     * Recursively copies the base attributes referred to by the value at
     * (target, targetRow) from source into dest.
     */
    private static final void mergeRecursive(AttributeTable source, AttributeTable dest, int target, int targetRow, boolean updateOnly, boolean skipIfEmpty, int nextOffset) {
        short[] ref = source.getShorts(target, targetRow);
        if (ref != null && ref.length != 0) {
            short firstVal = ref[0];
            int baseType = typeOfValue(firstVal);
            // Only a base type with bit 0x04000000 is carried over; other bases are left to
            // copyAttribute.
            if (baseType > 0 && isFlagG(baseType)) {
                int packRef = CellRangeUtils.packRef(ref[1], ref[2]);
                int compareValue = typeOfValue(firstVal);
                short[] ref1 = source.getShorts(compareValue, packRef);
                short[] ref2 = dest.getShorts(compareValue, packRef);
                // When dest lacks that base row or holds an equal one, the base is copied into the
                // same row number; otherwise it goes to a new row and dest's value at nextOffset
                // is re-pointed to it.
                boolean same = ref2 == null || Arrays.equals(ref1, ref2);
                int newRef = copyAttribute(source, compareValue, packRef, dest, same ? packRef : -1, updateOnly, false, -1, null);
                if (!same) {
                    short[] destRef = dest.getShorts(target, nextOffset);
                    if (destRef != null && typeOfValue(destRef[0]) > 0) {
                        // Writes newRef into the high and low of the base triple at index 0 and
                        // stores the value back.
                        dest.replaceRange(destRef, 1, newRef, target, nextOffset);
                    }
                }
                // Continues with the base's own base; skipIfEmpty follows same, so only a base
                // copied to a new row can have its link cleared below.
                mergeRecursive(source, dest, compareValue, packRef, updateOnly, same, newRef);
            }
            return;
        }
        // The source has no value here, so the base link in dest's value at nextOffset is set to
        // -1.
        if (!skipIfEmpty) {
            dest.replaceRange(dest.getShorts(target, nextOffset), 1, -1, target, nextOffset);
        }
    }

    /**
     * Adds a reference to the sub-attribute when its key is not in doc.
     */
    private final void addMissingReference(short[] doc, int pos, int parent) {
        // Only keys that name a sub-attribute carry a reference.
        int subType = propValue(pos);
        if (subType <= 0) {
            return;
        }
        // A key missing from doc gives the sub-attribute row parent a new reference.
        if (CellRangeUtils.findIndex(doc, pos, doc.length) < 0) {
            addSubReference(subType, parent);
        }
    }

    private void replaceRange(short[] doc, int pos, int i, int row, int col) {
        // CellRangeUtils.setInt writes i across doc[pos] and doc[pos+1]; row and col are passed on
        // as the type and row that storeShorts expects.
        CellRangeUtils.setInt(doc, pos, i);
        storeShorts(row, col, doc);
    }

    /**
     * Moves the reference of the sub-attribute under key pos in doc from its
     * current row to parent.
     */
    private final void updateIndex(short[] doc, int pos, int parent, boolean retainNew) {
        // Keys that are not sub-attribute keys hold no reference, so nothing moves.
        int subType = propValue(pos);
        if (subType <= 0) {
            return;
        }
        int index = CellRangeUtils.findIndex(doc, pos, doc.length);
        // doc has no entry for the key yet: only the new row gains a reference, and only when
        // retainNew is set.
        if (index < 0) {
            if (retainNew) {
                addSubReference(subType, parent);
            }
            return;
        }
        short high = doc[index + 1];
        index += 2;
        int row = CellRangeUtils.packRef(high, doc[index]);
        // Same row as before: the count stays as it is.
        if (row == parent) {
            return;
        }
        // Example: doc holds key k at row 4 and parent is 9; row 4 loses a reference and, with
        // retainNew, row 9 gains one. Removals pass retainNew false, so parent is ignored.
        removeSubReference(subType, row);
        if (retainNew) {
            addSubReference(subType, parent);
        }
    }

    /**
     * Returns the count and flag array of the target's column, optionally cloned.
     */
    private int[] getInts(int target, boolean cloneIt) {
        // Row 0 of the type's column holds its count and flag array.
        int[] ref = (int[]) this.table.cellAt(keyIndex(target), 0);
        if (cloneIt) {
            ref = ref == null ? null : (int[]) ref.clone();
        }
        return ref;
    }

    /**
     * A null array starts at twice minSize.
     */
    static final int[] growArray(int[] arr, int minSize) {
        if (arr == null) {
            return new int[minSize * 2];
        }
        // Doubles, or takes minSize+1 when doubling is not enough. Example: length 8 with minSize
        // 7 gives 16, with minSize 20 gives 21.
        int[] grown = new int[minSize >= arr.length * 2 ? minSize + 1 : arr.length * 2];
        System.arraycopy(arr, 0, grown, 0, arr.length);
        return grown;
    }

    /**
     * Adds delta to the reference count at row and marks the array as changed.
     */
    private int[] addCount(int[] arr, int target, int row, int delta) {
        // A missing count array is created with one slot per cell of the column.
        if (arr == null) {
            Object[] objects = this.table.cells[keyIndex(target)];
            arr = new int[objects == null ? 0 : objects.length];
        }
        // Callers grow when row reaches length-1, so after growth row is always inside the array.
        if (row >= arr.length - 1) {
            arr = growArray(arr, row);
        }
        arr[row] += delta;
        // Index 0 stands for row 0 of the column, which holds the array itself rather than a
        // value, so its slot serves as the change mark.
        arr[0] = 1;
        return arr;
    }

    /**
     * Returns the base attribute that doc derives from, if any.
     */
    private final short[] nextAttribute(short[] doc) {
        if (doc.length == 0) {
            return null;
        }
        int baseType = typeOfValue(doc[0]);
        // Only a negative key at index 0 names a base; Integer.MAX_VALUE as the packed row is
        // treated as no base.
        if (baseType > 0) {
            int pos = CellRangeUtils.packRef(doc[1], doc[2]);
            if (pos != Integer.MAX_VALUE) {
                return getShorts(baseType, pos);
            }
        }
        return null;
    }

    /**
     * Returns the entries of query whose keys appear in keys.
     */
    private static final short[] intersect(short[] query, short[] keys) {
        int keyCount = keys.length;
        int queryLength = query.length;
        // Room for one triple per key; the result is trimmed when fewer keys match. Example: query
        // keys {2, 5, 9} with keys {5, 7} yields one triple of 3 shorts.
        short[] found = new short[keyCount * 3];
        int count = 0;
        for (int i = 0; i < keyCount; ++i) {
            int index = CellRangeUtils.findIndex(query, keys[i], queryLength);
            if (index >= 0) {
                int n = count * 3;
                found[n] = query[index];
                found[n + 1] = query[index + 1];
                index += 2;
                found[n + 2] = query[index];
                ++count;
            }
        }
        // No key matched, which copyAttribute turns into -1.
        if (count == 0) {
            return null;
        }
        if (count == keyCount) {
            return found;
        }
        int length = count * 3;
        short[] ret = new short[length];
        System.arraycopy(found, 0, ret, 0, length);
        return ret;
    }

    public static final int mergeAndSync(AttributeTable source, AttributeTable dest, int target, int targetRow, int exclude) {
        // Copies the value first, then aligns its base chain in dest with the row the copy got.
        int row = mergeAtWithDefault(source, dest, target, targetRow, exclude);
        // Within one table the rows are shared, so there is no base chain to align.
        if (source != dest) {
            mergeRecursive(source, dest, target, targetRow, false, true, row);
        }
        return row;
    }

    private void storeShorts(int target, int row, short[] ref) {
        int col = keyIndex(target);
        // Row 0 holds the count array and is never overwritten with a value.
        if (col > 0 && row > 0) {
            this.table.setValue(col, row, ref);
        }
    }

    /**
     * Adds a reference to every sub-attribute the value refers to.
     */
    private final void retainRefs(short[] doc) {
        // Walks from the last triple and stops at the first key that is not positive. Example: a
        // triple for a sub-attribute key whose high and low pack to row 7 adds one reference to
        // row 7 of that sub-attribute type.
        for (int i = doc.length - 3; i >= 0 && doc[i] > 0; i -= 3) {
            int subType = propValue(doc[i]);
            if (subType > 0) {
                int row = CellRangeUtils.packRef(doc[i + 1], doc[i + 2]);
                // Integer.MAX_VALUE and rows below 1 name no row, so nothing is counted for them.
                if (row != Integer.MAX_VALUE && row >= 1) {
                    addSubReference(subType, row);
                }
            }
        }
    }

    static final boolean isPlainType(int target) {
        return (target & 0xF0000000) == 0;
    }

    /**
     * Lowers the reference count at row (low 29 bits) by delta, not below zero;
     * clears the attribute when recordChanges is set and the count is zero.
     */
    private int[] decrementCountAt(int[] arr, int target, int row, int delta) {
        // Same creation and growth rules as addCount.
        if (arr == null) {
            Object[] objects = this.table.cells[keyIndex(target)];
            arr = new int[objects == null ? 0 : objects.length];
        }
        if (row >= arr.length - 1) {
            arr = growArray(arr, row);
        }
        // Only the low 29 bits are the count; bits 0x60000000 are kept beside it. Example:
        // 0x20000003 minus 1 becomes 0x20000002, and a count already at 0 is neither written nor
        // lowered.
        int count = arr[row] & 0x1FFFFFFF;
        if (count >= 1) {
            count = Math.max(count - delta, 0);
            arr[row] = arr[row] & 0x60000000 | count;
        }
        // recordChanges turns a count that is now 0 into removal of the row through
        // clearAttribute.
        if (this.recordChanges && count == 0) {
            clearAttribute(target, row);
        }
        arr[0] = 1;
        return arr;
    }

    /**
     * Stores ref at (target, row) with the saver locked, keeping caches and maps in step.
     */
    private final void updateEntry(int target, int row, short[] ref) {
        // The char cast keeps the low 16 bits, the same column keyIndex picks.
        char col = (char) target;
        // Clearing a row lowers the cached search start so lookupIndex can reuse the row, and
        // clears bits 0x60000000 of its flags while keeping the count bits.
        if (ref == null) {
            int[] cached = this.cachedIndices;
            if (cached != null && col <= 'H' && row < cached[col]) {
                cached[col] = row;
            }
            int[] flags = (int[]) this.table.cellAt(col, 0);
            if (flags != null && flags.length > row) {
                flags[row] &= 0x9FFFFFFF;
            }
        }
        // For structural types, a change of the row's contents drops its copy pair: reverseMap
        // gives the source key, which is then removed from forwardMap.
        if (isStructural(target)) {
            short[] old = (short[]) this.table.cellAt(col, row);
            if (ref != old && this.forwardMap != null) {
                long mapped = this.reverseMap.remove(packKey(target, row));
                if (mapped != 0L) {
                    this.forwardMap.remove(mapped);
                }
            }
            // Clearing a structural row wipes its counts and flags except bit 31; clearing a row
            // that is already empty ends here without a write.
            if (ref == null) {
                if (old != null) {
                    clearFlags(target, row);
                } else {
                    return;
                }
            }
        }
        // onAutoSave is switched on around the write and then set back to what isLocked2 reported
        // before it.
        DocumentSaver saver = this.table.getOwner().getDocumentSaver();
        boolean savedState = saver.isLocked2();
        saver.onAutoSave(true);
        this.table.setValue(col, row, ref);
        saver.onAutoSave(savedState);
    }

    static final boolean isStructural(int target) {
        return (target & 0xF0000000) == 268435456;
    }

    /**
     * Sets or clears bit 0x40000000 at row; inverted when isFlagI(target).
     */
    private final void setFlagA(int target, int row, boolean flag) {
        // bitmask 1 is the flagIndex for bit 0x40000000. Example: without bit 0x01000000 on the
        // type, flag true ORs the bit in and flag false clears it; with it the two are swapped.
        int bitmask = 1;
        boolean semantic = isFlagI(target);
        boolean value = semantic ? !flag : flag;
        int op = value ? 0x40000000 : 0;
        setBits(target, row, bitmask, op);
    }

    static final boolean isTypeB(int target) {
        return (target & 0xF0000000) == 536870912;
    }

    public static final int propValueB(int target) {
        // Only keys whose property code has top four bits 2 name an object type; keys at or below
        // 0 or past the table answer -1.
        return target > 0 && target < FloatView.propertyCodes.length && typeMask(target) == 536870912 ? FloatView.propertyCodes[target] : -1;
    }

    /**
     * Clears bit 0x40000000 at row when flag is set, else sets it.
     */
    private final void setFlagC(int target, int row, boolean flag) {
        // On a structural type flag true clears the bit, which makes isSetClear, and so isSet,
        // answer true.
        setBits(target, row, 1, flag ? 0 : 0x40000000);
    }

    static final int keyIndex(int target) {
        return target & 0xFFFF;
    }

    /**
     * Sets or clears bit 0x20000000 at row; inverted unless isFlagF(target).
     */
    private final void setFlagD(int target, int row, boolean flag) {
        // bitmask 0 is the flagIndex for bit 0x20000000. Example: with bit 0x08000000 on the type,
        // flag true clears the bit and flag false sets it; without it the two are swapped.
        int bitmask = 0;
        boolean semantic = isFlagF(target);
        boolean value = semantic ? flag : !flag;
        int op = value ? 0 : 0x20000000;
        setBits(target, row, bitmask, op);
    }


    static final int propValue(int target) {
        // Only keys whose property code has top four bits 1 name a sub-attribute type; the answer
        // is that type code.
        return target > 0 && target < FloatView.propertyCodes.length && typeMask(target) == 268435456 ? FloatView.propertyCodes[target] : -1;
    }

    private void initTypes() {
        // Gives row 1 of three structural types an empty value and runs both flag setters on it.
        resetSlot(268435468);
        resetSlot(268435469);
        resetSlot(268435470);
    }

    /**
     * Clears the flag selected by flagIndex when bits is 0, otherwise ORs bits into row.
     */
    private final void setBits(int target, int row, int flagIndex, int bits) {
        int position = keyIndex(target);
        if (position < 0) {
            return;
        }
        int[] flags = (int[]) this.table.cellAt(position, 0);
        // Clearing a bit in a column that has no flag array yet changes nothing, so no array is
        // created.
        if (flags == null && bits == 0) {
            return;
        }
        if (flags == null) {
            flags = new int[this.table.rowLength(position)];
        }
        if (row >= flags.length - 1) {
            flags = growArray(flags, row);
        }
        // bits 0 clears the bit flagMask(flagIndex) selects (0x20000000 for 0, 0x40000000 for 1);
        // any other bits are ORed in.
        if (bits == 0) {
            int old = flags[row];
            flags[row] = ~flagMask(flagIndex) & old;
        } else {
            flags[row] |= bits;
        }
        // Always written back, since the array may have been created or grown above.
        this.table.setValue(position, 0, flags);
    }

    /**
     * Clears bit 0x20000000 at row when flag is set, else sets it.
     */
    private final void setFlagE(int target, int row, boolean flag) {
        // On a structural type flag true clears bit 0x20000000, which makes isChangedClear, and so
        // isChanged, answer true.
        setBits(target, row, 0, flag ? 0 : 0x20000000);
    }

    /**
     * Returns the last empty row at or after rows, or the column length.
     */
    private final int findFreeSlot(int col, int rows) {
        int j = this.table.rowLength(col);
        // Scans from the last row down to rows and answers the highest empty row. Example: length
        // 5 with rows 4 and 3 filled and row 2 empty answers 2.
        for (int i = j - 1; i >= rows; i--) {
            if (this.table.cellAt(col, i) == null) {
                return i;
            }
        }
        // A full column answers its length, so the caller appends; an empty column answers rows.
        return j != 0 ? j : rows;
    }

    private final void initTables() {
        // One column for each attribute type plus 8; the type-8 column gets 10 rows, row 0 plus
        // the eight defaults initAll loads and one more.
        int rowCount = FloatView.attributeTypes.length + 8;
        this.table.resizeRows(rowCount);
        this.table.resizeRow(keyIndex(8), 10);
    }

    /**
     * Marks the attribute table empty if the stored count is below 1.
     */
    private void initDefaults() {
        // readCount stores and answers 1 when the cell is missing, so only a stored count below 1
        // marks the table empty.
        if (readCount() < 1) {
            empty = true;
        }
    }

    /**
     * Returns the default value at templateRow, storing a copy if the row is empty.
     */
    private short[] loadDefault(int templateCode, int templateRow) {
        // A row that already holds a value is answered as it is.
        short[] refs = (short[]) this.table.cellAt(templateCode, templateRow);
        if (refs == null) {
            // Rows 1 to 8 take the matching default; the grid gets a clone at row templateRow of
            // column 8, while the static default itself is what is answered.
            refs = switch (templateRow) {
                case 1 -> defaultValues1;
                case 2 -> defaultValues2;
                case 3 -> defaultValues3;
                case 4 -> defaultValues4;
                case 5 -> defaultValues5;
                case 6 -> defaultValues6;
                case 7 -> defaultValues7;
                case 8 -> defaultValues8;
                default -> refs;
            };
            this.table.setValue(8, templateRow, (Object) refs.clone());
        }
        return refs;
    }

    private final int readCount() {
        // Row 0 of column 1 holds an Integer count; when missing, 1 is stored and answered, and a
        // cell of any other kind also answers 1.
        Object obj = this.table.cellAt(1, 0);
        if (obj == null) {
            this.table.setInt(1, 0, 1);
            return 1;
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return 1;
    }

    /**
     * Reads the flag bits of row masked with flagMask(flagIndex).
     */
    private final int getBits(int target, int row, int flagIndex) {
        int[] flags = (int[]) this.table.cellAt(keyIndex(target), 0);
        if (flags != null && flags.length > row) {
            // Masks first to bits 0x60000000 and then to the bit flagIndex selects; a row past the
            // array answers 0.
            return flags[row] & 0x60000000 & flagMask(flagIndex);
        }
        return 0;
    }

    /**
     * True when the value at row may be edited in place: used at most once and not flagged.
     */
    private final boolean isSingle(int target, int row) {
        // Plain types keep no counts, so isChanged alone decides.
        if (isPlainType(target)) {
            return isChanged(target, row);
        }
        int[] flags = (int[]) this.table.cellAt(keyIndex(target), 0);
        if (flags != null && row < flags.length) {
            // Example: flags 0x00000002 give a count of 2, so the row is shared and must not be
            // edited in place; bit 0x20000000 also blocks in-place edits.
            int count = flags[row] & 0x1FFFFFFF;
            return (flags[row] & 0x60000000 & flagMask(0)) == 0 && count <= 1;
        }
        return isChanged(target, row);
    }

    private final void clearTables() {
        // Empties columns 3 and 4, the pending value lists and key lists handed out by allocShorts
        // and createKeyList.
        int count = this.table.rowLength(3);
        for (int i = 0; i < count; ++i) {
            this.table.setValue(3, i, (Object) null);
        }
        count = this.table.rowLength(4);
        for (int i = 0; i < count; ++i) {
            this.table.setValue(4, i, (Object) null);
        }
    }

    /**
     * Sets row 1 of target to an empty value and clears both of its flags.
     */
    private void resetSlot(int targetCode) {
        // Trace for a structural type with no flags yet: isSet and isChanged both answer true, so
        // both setters act with false and set bits 0x40000000 and 0x20000000; isSet, isChanged and
        // isSingle then answer false for row 1.
        this.table.setValue(keyIndex(targetCode), 1, emptyShorts);
        setFlagAt2(targetCode, 1, false);
        setFlagAt(targetCode, 1, false);
    }

    private final void subtractFromCount(int target, int row, int delta) {
        // Only an existing structural row in an unfrozen table is lowered, and a negative delta is
        // ignored.
        if (checkSlot(target, row) && !this.frozen && delta >= 0) {
            storeInts(target, decrementCountAt(getInts(target, false), target, row, delta));
        }
    }

    private final boolean isSetMatch(int target, int row) {
        // For plain types a set bit 0x40000000 means set, inverted when the type has bit
        // 0x01000000.
        int bits = getBits(target, row, 1);
        return !isFlagI(target) ? bits != 0 : bits == 0;
    }

    /**
     * Returns the value used for an empty row of an object type.
     */
    private static Object createDefault(int target) {
        // Each object type has its own empty value; getObjectAt stores it into an empty row above
        // 1, and types not listed get null.
        switch (target) {
            case 536870963:
            case 536870964:
            case 536870969:
                return new short[0];
            case 536870966:
                return "";
            case 536870967:
                return new int[0];
            case 536870968:
                return new float[0];
            case 536870971:
                return ZoomController.hiddenZoomData;
            case 536870972:
                return ThemeColors.fontNames[2];
            case 536870976:
                return new CharFormat();
            default:
                return null;
        }
    }

    /**
     * Loads the 8 default values of type 8.
     */
    private void initAll() {
        // Rows 1 to 8 of column 8 in turn; rows that already hold a value are left as they are.
        int type = keyIndex(8);
        int rows = 1;
        loadDefault(type, rows);
        rows = 2;
        loadDefault(type, rows);
        rows = 3;
        loadDefault(type, rows);
        rows = 4;
        loadDefault(type, rows);
        rows = 5;
        loadDefault(type, rows);
        rows = 6;
        loadDefault(type, rows);
        rows = 7;
        loadDefault(type, rows);
        rows = 8;
        loadDefault(type, rows);
    }

    private final boolean isSetClear(int target, int row) {
        // For structural types the row counts as set while bit 0x40000000 is clear.
        return getBits(target, row, 1) == 0;
    }

    /**
     * Index 0 selects bit 0x20000000 and index 1 bit 0x40000000; any other index selects no bit,
     * so getBits answers 0 and a clear in setBits changes nothing.
     */
    private static final int flagMask(int flagIndex) {
        if (flagIndex != 0) {
            if (flagIndex != 1) {
                return 0;
            }
            return 1073741824;
        }
        return 536870912;
    }

    /**
     * Builds the hash index over all stored structural values and creates the lookup keys.
     */
    private void initStorage() {
        int[] types = FloatView.attributeTypes;
        int length = types.length;
        int[] pairs = new int[length * 2];
        Object[][] cells = this.table.cells;
        int pairIndex = 0;
        int cellCount = cells != null ? cells.length : 0;
        int total = 0;
        int pairCount = 0;
        // First pass: for each structural type whose column has more than one row, record the
        // column and how many of its rows to index, at most the cell array's length.
        for (int i = 0; i < length; i++) {
            int type = types[i];
            if ((0xF0000000 & type) == 268435456) {
                char col = (char) type;
                if (col < cellCount && cells[col] != null) {
                    int capacity = cells[col].length;
                    if (capacity > 1) {
                        int rows = this.table.rowLength(col);
                        if (rows > 1) {
                            if (rows <= capacity) {
                                capacity = rows;
                            }
                            pairs[pairCount++] = col;
                            pairs[pairCount++] = capacity;
                            total += capacity;
                        }
                    }
                }
            }
        }
        String name = session().getDocName();
        int size;
        // Example: 150 indexed rows in a named document give 383 buckets; 500 rows give 500|3 =
        // 503; with no rows and no name the minimum is 3.
        if (total < 191 && name != null && name.length() > 0) {
            size = 383;
        } else {
            size = total | 3;
        }
        Entry[] buckets = new Entry[size];
        this.buckets = buckets;
        this.entryCount = 0;
        while (pairIndex < pairCount) {
            int col = pairs[pairIndex++];
            int rows = pairs[pairIndex++];
            Object[] objects = cells[col];
            // Row 0 holds the count array and is skipped, and only short[] cells are indexed;
            // equal values in different rows each get their own entry.
            for (int row = 1; row < rows; row++) {
                Object value = objects[row];
                if (value instanceof short[]) {
                    Entry entry = new Entry();
                    entry.assign(col, (short[]) value);
                    int slot = (entry.hash & 0x7fffffff) % size;
                    entry.index = row;
                    entry.next = buckets[slot];
                    buckets[slot] = entry;
                    ++this.entryCount;
                }
            }
        }
        this.lookupKey = new Entry();
        this.scratchKey = new Entry();
        // 73 slots cover columns 0 to 'H' (72), the columns lookupIndex caches.
        this.cachedIndices = new int[73];
    }

    private final boolean isChangedMatch(int target, int row) {
        // For plain types a set bit 0x20000000 means changed, inverted when the type has bit
        // 0x08000000.
        int bits = getBits(target, row, 0);
        return !isFlagF(target) ? bits != 0 : bits == 0;
    }

    /**
     * True for structural (268435456) and plain (0) type codes.
     */
    private static final boolean isStandard(int target) {
        int kind = target & 0xF0000000;
        return kind == 268435456 || kind == 0;
    }

    private final boolean isChangedClear(int target, int row) {
        // For structural types the row counts as changed while bit 0x20000000 is clear.
        return getBits(target, row, 0) == 0;
    }

    private final void addReference(int target, int row) {
        addToCount(target, row, 1);
    }

    private static final boolean isTypeD(int target) {
        if (!isTypeB(target)) {
            return false;
        }
        return true;
    }

    private static final int typeMask(int target) {
        // target indexes FloatView.propertyCodes directly; the top four bits of that code give the
        // kind.
        return FloatView.propertyCodes[target] & 0xF0000000;
    }

    private final void addSubReference(int target, int row) {
        addToCount(target, row, 1);
    }

    private final void removeReference(int target, int row) {
        subtractFromCount(target, row, 1);
    }

    /**
     * True when bit 0x08000000 is set.
     */
    private static final boolean isFlagF(int target) {
        // ORing with every other bit gives -1 only when bit 0x08000000 is set; isFlagG, isFlagH
        // and isFlagI test their bits the same way.
        return (target | 0xF7FFFFFF) == -1;
    }

    private final void removeSubReference(int target, int row) {
        subtractFromCount(target, row, 1);
    }

    /**
     * True when bit 0x04000000 is set.
     */
    private static final boolean isFlagG(int target) {
        return (target | 0xFBFFFFFF) == -1;
    }

    /**
     * Removes an unused attribute and releases the sub-attributes it refers to.
     */
    private final synchronized void clearAttribute(int target, int row) {
        // Only a set row whose count has reached 0 is removed.
        if (isSet(target, row) && getCount(target, row) == 0) {
            short[] s = getShorts(target, row);
            if (s == null) {
                return;
            }
            // entry null makes updateCache only unlink the old value.
            if (this.buckets != null) {
                updateCache(target, row, s, null);
            }
            int length = s.length;
            // Each sub-attribute loses one reference; with recordChanges set, a sub-attribute left
            // at 0 is removed the same way, so removal can spread down the chain.
            for (int i = 0; i < length; i += 3) {
                short ref = s[i];
                if (ref > 0) {
                    int subType = propValue(ref);
                    if (subType > 0) {
                        removeSubReference(subType, CellRangeUtils.packRef(s[i + 1], s[i + 2]));
                    }
                }
            }
            // updateEntry with null also resets the cached search start and the row's flags.
            updateEntry(target, row, null);
        }
    }

    /**
     * True when bit 0x02000000 is set.
     */
    private static final boolean isFlagH(int target) {
        return (target | 0xFDFFFFFF) == -1;
    }

    /**
     * Returns the reference count at row, growing the count array if needed.
     */
    private final int getCount(int target, int row) {
        // Non-structural types and empty rows count as 0.
        if (!checkSlot(target, row)) {
            return 0;
        }
        int[] counts = getInts(target, false);
        if (counts == null) {
            return 0;
        }
        // The grown array is stored at once, so later writes at this row find room.
        if (row >= counts.length - 1) {
            counts = growArray(counts, row);
            storeInts(target, counts);
        }
        return counts[row] & 0x1FFFFFFF;
    }

    /**
     * True when bit 0x01000000 is set.
     */
    private static final boolean isFlagI(int target) {
        return (target | 0xFEFFFFFF) == -1;
    }

    /**
     * Maps a negative key (a base-attribute key) to its type code, or -1.
     */
    private static final int typeOfValue(int ref) {
        int result = -1;
        if (ref < 0) {
            // A negative key k maps to index k+32768. Example: key -32760 gives index 8, and the
            // answer is propertyCodes[8] when that code's top four bits are 0; -32768 and
            // non-negative keys answer -1.
            int n = ref - -32768;
            if (n > 0 && n < FloatView.propertyCodes.length && typeMask(n) == 0) {
                result = FloatView.propertyCodes[n];
            }
        }
        return result;
    }

    /**
     * Clears the count and flags at row, keeping only the top bit.
     */
    private final void clearFlags(int target, int row) {
        int[] ret = getInts(target, false);
        if (ret != null && ret.length > row) {
            // Zeroes the count and bits 0x60000000 in place; the array is not written back to the
            // grid.
            ret[row] &= Integer.MIN_VALUE;
        }
    }

    private static final boolean isNonNegative(int t) {
        return t >= 0;
    }

    /**
     * True if a structural value exists at row; otherwise clears stale flags.
     */
    private final boolean checkSlot(int target, int row) {
        if (!isStructural(target)) {
            return false;
        }
        // A missing row is not counted, and any counts or flags left at its index are wiped; a
        // negative row wipes index 0 instead.
        if (getShorts(target, row) != null) {
            return true;
        }
        clearFlags(target, row < 0 ? 0 : row);
        return false;
    }

    /**
     * Packs two ints into one long key, the first in the upper 32 bits.
     */
    private static long packKey(int a, int b) {
        // Example: packKey(3, 5) = 3 * 4294967296 + 5 = 12884901893.
        return ((long) a << 32) + b;
    }

    private final boolean isValueType(int key, int type) {
        return propValueB(key) == type;
    }

    /**
     * Reads the value under type, following base attributes up to 50 levels.
     */
    public final int getShortValue(int col, int row, int type) {
        // Row 0 holds the count array, so rows below 1 and non-standard types answer
        // Integer.MAX_VALUE, the "not found" value.
        if (isStandard(col) && row >= 1) {
            short[] ref = getShorts(col, row);
            int idx = 0;
            // The value's own entry wins over its bases, and each base over its own base; at most
            // 52 arrays are checked, so a cyclic chain ends with Integer.MAX_VALUE.
            for (; ref != null; ref = nextAttribute(ref)) {
                int index = CellRangeUtils.findIndex(ref, type, ref.length);
                if (index >= 0) {
                    short h = ref[index + 1];
                    index += 2;
                    return CellRangeUtils.packRef(h, ref[index]);
                }
                if (idx > 50) {
                    return Integer.MAX_VALUE;
                }
                idx++;
            }
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    public final int setFloat(int row, int col, int off, float val) {
        // The float's bits are stored as an int, and getFloatValue turns them back.
        return setInt(row, col, off, CellRangeUtils.floatBits(val));
    }

    /**
     * Sets the value under key; returns the row that now holds the attribute.
     */
    public final synchronized int setInt(int col, int row, int key, int value) {
        // Key 0 is never stored.
        if (key != 0 && isStandard(col)) {
            short[] ref = getShorts(col, row);
            // No value yet: a new value holding only this key is stored in a new or equal row.
            if (ref == null) {
                return setShortsAt(CellRangeUtils.setIntKeep(null, key, value, true), col);
            }
            // Shared row: the changed value goes to a new or equal row, unless setIntKeep left the
            // array unchanged.
            if (!isSingle(col, row)) {
                short[] updated = CellRangeUtils.setIntKeep(ref, key, value, true);
                return updated != ref ? setShortsAt(updated, col) : row;
            }
            short[] updated = CellRangeUtils.setIntKeep(ref, key, value, true);
            if (updated != ref) {
                // An equal value elsewhere wins over editing this row.
                int idx = lookupIndex(col, updated);
                if (idx >= 1) {
                    return idx;
                }
                if (this.lastFlags == 0) {
                    updateCache(col, row, ref, this.lookupKey);
                }
                // When key names a sub-attribute, value is its row, so that row gains a reference
                // and the one previously under key loses it.
                updateIndex(ref, key, value, true);
                updateEntry(col, row, updated);
            }
            return row;
        }
        return row;
    }

    public final int setFloatAt(int attr, int rowIndex, int key, int subKey, float number) {
        return setIntAt(attr, rowIndex, key, subKey, CellRangeUtils.floatBits(number));
    }

    /**
     * Moves one reference from (curKey, curRowIdx) to (newKey, newRowIdx).
     */
    public final synchronized int replaceInt(int curKey, int curRowIdx, int b, int newKey, int newRowIdx, int newColumn) {
        // Within one type the count array is read once, both rows adjusted and the array stored
        // once.
        if (curKey == newKey) {
            if (curRowIdx == newRowIdx) {
                return curRowIdx;
            }
            int[] counts = null;
            boolean changed;
            // The new row gains a reference only when it holds a value.
            if (newRowIdx >= 1 && checkSlot(curKey, newRowIdx)) {
                counts = addCount(getInts(curKey, false), curKey, newRowIdx, 1);
                changed = true;
            } else {
                changed = false;
            }
            // The old row loses one, unless the table is frozen.
            if (!this.frozen && curRowIdx >= 1 && checkSlot(curKey, curRowIdx)) {
                if (!changed) {
                    counts = getInts(curKey, false);
                    changed = true;
                }
                // Example: same type, row 3 to row 5 with both present: count 5 goes up by 1,
                // count 3 down by 1.
                counts = decrementCountAt(counts, curKey, curRowIdx, 1);
            }
            if (changed) {
                storeInts(curKey, counts);
            }
            return newRowIdx;
        }
        // Different types: each side is adjusted in its own column, and only for structural rows
        // of at least 1.
        if (isStructural(newKey) && newRowIdx >= 1) {
            addReference(newKey, newRowIdx);
        }
        if (isStructural(curKey) && curRowIdx >= 1) {
            removeReference(curKey, curRowIdx);
        }
        return newRowIdx;
    }

    public final int setObject(int col, int row, int key, int subKey, Object val, int type) {
        // The object is stored or found in its object column, and that row is then set under
        // subKey in the sub-attribute under key.
        if (isTypeD(type) && isValueType(subKey, type)) {
            return setIntAt(col, row, key, subKey, setValue(val, type));
        }
        return row;
    }

    /**
     * Copies the value at (curKey, curOff) to newKey; in place at row rows when inPlace is set.
     */
    public final synchronized int copyValue(int curKey, int curOff, int newKey, int rows, boolean inPlace) {
        if (isStandard(curKey) && isStandard(newKey)) {
            // Same type: the row is shared, not copied.
            if (curKey == newKey) {
                return curOff;
            }
            short[] ref = getShorts(curKey, curOff);
            if (ref == null) {
                return -1;
            }
            // Not in place: a clone goes to a new or equal row of newKey.
            if (!inPlace) {
                return setShortsAt((short[]) ref.clone(), newKey);
            }
            boolean indexed = true;
            // In place only when row rows exists in newKey's column; otherwise nothing is written
            // and rows is still answered.
            if (rows >= 1 && this.table.rowLength(keyIndex(newKey)) > rows) {
                short[] old = getShorts(newKey, rows);
                // The hash index is maintained only for structural types once it has been built.
                if ((0xF0000000 & newKey) != 268435456 || this.buckets == null) {
                    indexed = false;
                }
                if (indexed && old != null) {
                    updateCache(newKey, rows, old, null);
                }
                if (old != null && old.length != 0) {
                    // The old value's sub-attributes lose their references before the new value's
                    // gain theirs.
                    for (int h = old.length - 3; h >= 0 && old[h] > 0; h -= 3) {
                        updateIndex(old, old[h], -1, false);
                    }
                }
                if (ref.length != 0) {
                    retainRefs(ref);
                }
                short[] copy = (short[]) ref.clone();
                if (indexed) {
                    // Indexed under the clone that is stored; putEntry without copy adds it
                    // without a growth check.
                    Entry e = new Entry();
                    e.assign(newKey, copy);
                    putEntry(e, rows, false);
                }
                updateEntry(newKey, rows, copy);
            }
            return rows;
        }
        return -1;
    }

    public final int setObjectAt(int attrtb, int attrtbReference, int key, Object val, int type) {
        // The object is stored or found in its column and that row is set under key in this value.
        if (isTypeD(type) && isValueType(key, type)) {
            return setInt(attrtb, attrtbReference, key, setValue(val, type));
        }
        return attrtbReference;
    }

    /**
     * Replaces the plain value at an existing row.
     */
    public final int setShorts(int target, int row, short[] ref) {
        // Only plain types, and only a row already inside the column; plain values are not
        // indexed, so there is no hash work, and no equal row is looked for.
        if (isPlainType(target) && row >= 1) {
            int col = keyIndex(target);
            if (this.table.rowLength(col) > row) {
                short[] s = getShorts(target, row);
                if (s != null && s.length != 0) {
                    // Old sub-attributes are released and the new value's ones retained, so the
                    // counts follow the replacement.
                    for (int h = s.length - 3; h >= 0 && s[h] > 0; h -= 3) {
                        updateIndex(s, s[h], -1, false);
                    }
                }
                if (ref != null && ref.length != 0) {
                    retainRefs(ref);
                }
                updateEntry(target, row, ref);
                return row;
            }
        }
        return -1;
    }

    /**
     * Returns the row holding an equal object, storing val in a free row if none exists.
     */
    public final synchronized int setValue(Object val, int target) {
        if (!isTypeD(target)) {
            return -1;
        }
        // A null object is row 1, which getObjectAt reads as null when empty.
        if (val == null) {
            return 1;
        }
        int col = keyIndex(target);
        if (col < 0) {
            return -1;
        }
        int total = this.table.rowLength(col);
        // The default answer is the end of the column, at least row 2. Example: 6 rows with rows 5
        // and 3 empty and no equal object store the object at row 3; an empty column stores at row
        // 2.
        int free = Math.min(-2, -total);
        int row = total - 1;
        while (true) {
            if (row < 2) {
                row = free;
                break;
            }
            Object existing = this.table.cellAt(col, row);
            if (existing == null) {
                free = -row;
            } else if (CellRangeUtils.deepEquals(val, existing)) {
                break;
            }
            row--;
        }
        // A negative result means no equal object was found, so val is written at that free row.
        if (row < 0) {
            row = -row;
            this.table.setValue(col, row, val);
        }
        return row;
    }

    public int setFonts(FontDescriptor[] fonts) {
        // Fonts replace the whole column (mode 1), while strings are appended after the rows
        // already there (mode 0).
        return storeObjects(fonts, 536870978, 1);
    }

    public int setStrings(String[] strings) {
        return storeObjects(strings, 536870972, 0);
    }

    /**
     * Returns the row of an equal value, storing refs in a new row if none exists.
     */
    /** Same as setShortsAt: adds the attribute set of the type, or finds the equal one. */
    @Override
    public int addAttributes(short[] attrs, int type) {
        return setShortsAt(attrs, type);
    }

    public synchronized int setShortsAt(short[] refs, int target) {
        // Only plain and structural types; a null value or any other type answers -1.
        if (refs != null && isStandard(target)) {
            int found = lookupIndex(target, refs);
            // An equal row already exists, so no references are added.
            if (found > 0) {
                return found;
            }
            int idx = -found;
            // A new row: the value's sub-attributes gain references, and lookupKey, which
            // lookupIndex loaded with refs, is indexed under the new row when lastFlags allows.
            retainRefs(refs);
            if (this.lastFlags == 0) {
                putEntry(this.lookupKey, idx, true);
            }
            updateEntry(target, idx, refs);
            return idx;
        }
        return -1;
    }

    public DoorsDocument session() {
        return this.table.getOwner();
    }

    /**
     * Reads the object at row; an empty row above 1 gets the type's default value.
     */
    public final Object getObjectAt(int objectKey, int row) {
        if (isTypeD(objectKey) && row >= 1 && row != Integer.MAX_VALUE) {
            Object ref = this.table.cellAt(keyIndex(objectKey), row);
            // An empty row above 1 gets the type's default, stored with setCell so later reads
            // return the same object.
            if (ref == null && row > 1) {
                ref = createDefault(objectKey);
                this.table.setCell(keyIndex(objectKey), row, ref);
            }
            return ref;
        }
        return null;
    }

    public final Object getObject(int link, int componentOffset, int key, int subKey, int type) {
        // Reads the row under subKey in the sub-attribute under key, then the object at that row;
        // either miss answers null.
        return isTypeD(type) && isValueType(subKey, type) ? getObjectAt(type, getIntAt(link, componentOffset, key, subKey)) : null;
    }

    public final void setFloatAttr(int id, int key, float number) {
        // Sets the float's bits under key in the pending list id.
        setShortsAtX(id, key, CellRangeUtils.floatBits(number));
    }

    public final void setPendingObject(int id, int key, Object val, int type) {
        // The object is stored or found first, and its row is what goes into the pending list.
        if (isTypeD(type) && isValueType(key, type)) {
            setShortsAtX(id, key, setValue(val, type));
        }
    }

    public final void setFlagAt(int target, int row, boolean flag) {
        // Acts only when the wanted state differs from isChanged; structural types go through
        // setFlagE and plain types through setFlagD.
        if (isStandard(target) && getShorts(target, row) != null && flag != isChanged(target, row)) {
            if (isStructural(target)) {
                setFlagE(target, row, flag);
                return;
            }
            if (isPlainType(target)) {
                setFlagD(target, row, flag);
            }
        }
    }

    public synchronized void setFrozen(boolean frozen) {
        this.frozen = frozen;
        // Dropping the buckets makes the next unfrozen lookup of a structural value rebuild them
        // from the grid.
        this.buckets = null;
    }

    /**
     * Stores the array and adjusts the counts of type 268435484 by the change of each element.
     */
    public void setIndexes(int[] array) {
        CellGrid grid = this.table;
        int i = 1;
        // The previous array at row 1 of column 1; when missing, every index starts from 0.
        int[] old = (int[]) grid.getValue(1, 1);
        int newLen = array.length;
        if (old == null) {
            old = new int[newLen];
        }
        this.table.setValue(1, 1, array);
        int oldLen = old.length;
        // The shorter array is padded with zeros so every index can be compared; index 0 is
        // skipped by the loop below.
        if (newLen > oldLen) {
            int[] grown = new int[newLen];
            System.arraycopy(old, 0, grown, 0, oldLen);
            old = grown;
        } else if (newLen < oldLen) {
            int[] grown = new int[oldLen];
            System.arraycopy(array, 0, grown, 0, newLen);
            newLen = oldLen;
            array = grown;
        }
        // Example: old {0, 2, 1} and new {0, 3} (padded to {0, 3, 0}) give row 1 one more
        // reference and row 2 one fewer.
        for (; i < newLen; ++i) {
            int diff = array[i] - old[i];
            if (diff >= 0) {
                addToCount(268435484, i, diff);
            } else {
                subtractFromCount(268435484, i, -diff);
            }
        }
    }

    public byte[] encodeAttribute(int type, int id, boolean includeChildren, int format) {
        // Row 0 holds counts, so ids below 1 and non-standard types give null.
        if (isStandard(type) && id >= 1) {
            ByteBuf buf = new ByteBuf();
            writeAttribute(type, id, includeChildren, 0, buf, format);
            return buf.toByteArray();
        }
        return null;
    }

    /**
     * Returns all objects of the column; rows 0 and 1 are left null.
     */
    public final Object[] getObjects(int targetCode) {
        int col = keyIndex(targetCode);
        int rowCount = this.table.rowLength(col);
        // The array has one slot per row of the column, so an index equals a row number.
        Object[] result = new Object[rowCount];
        int row = 2;
        if (rowCount >= 2) {
            result[0] = null;
            result[1] = null;
        }
        for (; row < rowCount; ++row) {
            result[row] = this.table.cellAt(col, row);
        }
        return result;
    }

    public final float getFloatValue(int col, int row, int type) {
        int v = getShortValue(col, row, type);
        // Integer.MAX_VALUE, "not found", becomes NaN instead of being read as float bits.
        return v == Integer.MAX_VALUE ? Float.NaN : CellRangeUtils.bitsToFloat(v);
    }

    /**
     * Sets subKey to value inside the sub-attribute stored under key.
     */
    public final int setIntAt(int target, int row, int key, int subKey, int value) {
        if (!isStandard(target)) {
            return row;
        }
        int subType = propValue(key);
        if (subType <= 0) {
            return row;
        }
        // The row of the sub-attribute now stored under key.
        int subRow = CellRangeUtils.lookupRef(getShorts(target, row), key);
        int newRow;
        if (subRow != Integer.MAX_VALUE && subRow >= 1) {
            // When the parent row is shared and the sub-attribute row reports changed,
            // setFlagAt(false) makes isChanged, and so isSingle, false for it, forcing setInt to
            // write the edit to another row and leave subRow to its other users; the flag is then
            // restored on subRow.
            if (!isSingle(target, row) && isChanged(subType, subRow)) {
                setFlagAt(subType, subRow, false);
                newRow = setInt(subType, subRow, subKey, value);
                setFlagAt(subType, subRow, true);
            } else {
                newRow = setInt(subType, subRow, subKey, value);
            }
        } else {
            // No sub-attribute yet: a new one holding only subKey is stored.
            newRow = setShortsAt(CellRangeUtils.setIntKeep(null, subKey, value, true), subType);
        }
        // The parent's key now names the new sub-attribute row; setInt moves the reference from
        // the old row to it.
        return setInt(target, row, key, newRow);
    }

    public final Object getNestedObject(int target, int row, int key, int type) {
        if (isStandard(target) && isTypeD(type) && isValueType(key, type)) {
            // The object row is read through the value's base chain, like any other entry.
            return getObjectAt(type, getShortValue(target, row, key));
        }
        return null;
    }

    public final void commit() {
        // Owner state 1 skips the whole commit.
        if (this.table.getOwner().getState() == 1) {
            return;
        }
        Workbook book = this.table.getOwner().getWorkBook();
        if (book != null) {
            book.getLibSet().advance();
        }
        DocumentSaver saver = this.table.getOwner().getDocumentSaver();
        // An unsupported saver stops before the pending lists are emptied; with no saver they are
        // emptied.
        if (saver != null && !saver.isSupported()) {
            return;
        }
        clearTables();
    }


    public final void setFlagAt2(int attr, int row, boolean flag) {
        // Acts only when the wanted state differs from isSet; structural types go through setFlagC
        // and plain types through setFlagA.
        if (isStandard(attr) && getShorts(attr, row) != null && flag != isSet(attr, row)) {
            if (isStructural(attr)) {
                setFlagC(attr, row, flag);
                return;
            }
            if (isPlainType(attr)) {
                setFlagA(attr, row, flag);
            }
        }
    }

    public final short[] getShorts(int target, int row) {
        // Row 0 holds the count array, so rows below 1 answer null.
        if (row < 1) {
            return null;
        }
        return (short[]) this.table.cellAt(keyIndex(target), row);
    }

    /**
     * Removes key from the value; returns the row that now holds the attribute.
     */
    public final synchronized int removeValue(int target, int row, int key) {
        if (row > 0 && key != 0 && isStandard(target)) {
            short[] ref = getShorts(target, row);
            if (ref == null) {
                return -1;
            }
            // Taken before removeRef, from the row's current count and flags.
            boolean single = isSingle(target, row);
            short[] s2 = CellRangeUtils.removeRef(ref, key);
            // The key was not there, so nothing changes.
            if (ref == s2) {
                return row;
            }
            if (single) {
                int idx = lookupIndex(target, s2);
                if (idx >= 1) {
                    return idx;
                }
                if (this.lastFlags == 0) {
                    updateCache(target, row, ref, this.lookupKey);
                }
                // The sub-attribute under key, if any, loses its reference; retainNew false
                // ignores parent 0.
                updateIndex(ref, key, 0, false);
                updateEntry(target, row, s2);
                // Removing the last key leaves null, which clears the row and answers -1.
                return s2 == null ? -1 : row;
            }
            // Shared row: the shortened value goes to a new or equal row and the old row keeps its
            // value; nothing left answers -1.
            return s2 != null ? setShortsAt(s2, target) : -1;
        }
        return row;
    }

    /**
     * Removes subKey from the sub-attribute stored under key.
     */
    public final int removeNestedValue(int target, int row, int key, int subKey) {
        if (!isStandard(target)) {
            return row;
        }
        int subType = propValue(key);
        if (subType <= 0) {
            return row;
        }
        int subRow = CellRangeUtils.lookupRef(getShorts(target, row), key);
        if (subRow != Integer.MAX_VALUE && subRow >= 1) {
            // Same flag handling as setIntAt: the sub-attribute row is forced to look shared so
            // removeValue leaves it intact for its other users.
            if (!isSingle(target, row) && isChanged(subType, subRow)) {
                setFlagAt(subType, subRow, false);
                int h = removeValue(subType, subRow, subKey);
                setFlagAt(subType, subRow, true);
                // An emptied sub-attribute (h at or below 0) takes its key out of the parent;
                // otherwise the parent is pointed at row h.
                return h <= 0 ? removeValue(target, row, key) : setInt(target, row, key, h);
            }
            int h = removeValue(subType, subRow, subKey);
            return h <= 0 ? removeValue(target, row, key) : setInt(target, row, key, h);
        }
        return row;
    }

    /**
     * Merges the base attributes into the value so it no longer derives from them.
     */
    public final int trimValue(int target, int row, boolean inPlace) {
        if (!isStandard(target)) {
            return -1;
        }
        short[] s = getShorts(target, row);
        // Only a value whose first triple names a base of type 8 or above has anything to trim.
        if (s != null && s.length != 0 && typeOfValue(s[0]) >= 8) {
            short[] s1;
            // Without inPlace the work is done on a clone, so the stored array is not touched.
            if (!inPlace) {
                s1 = (short[]) s.clone();
            } else {
                s1 = s;
            }
            short[] s2 = nextAttribute(s1);
            int h = 0;
            // Each step strips s1's base triple and merges it with its base s2; the base triple s2
            // carries comes along, so nextAttribute follows the chain upward, for at most 52
            // steps.
            for (; s2 != null; s2 = nextAttribute(s1)) {
                if (typeOfValue(s1[0]) >= 8) {
                    s1 = CellRangeUtils.removeRef(s1, s1[0]);
                }
                if (inPlace) {
                    for (int n = s2.length - 3; n >= 0 && s2[n] < 0; n -= 3) {
                        addMissingReference(s1, s2[n], CellRangeUtils.packRef(s2[n + 1], s2[n + 2]));
                    }
                }
                s1 = CellRangeUtils.mergeRefs(s2, s1, true);
                if (h > 50) {
                    break;
                }
                ++h;
            }
            // Drops the base triple the last merge may have brought in, so the result derives from
            // nothing.
            if (typeOfValue(s1[0]) >= 8) {
                s1 = CellRangeUtils.removeRef(s1, s1[0]);
            }
            if (!inPlace) {
                // Without inPlace the flattened value goes to a new or equal row.
                row = setShortsAt(s1, target);
                return row;
            }
            // updateCache itself only acts on structural types, so for the other non-plain types
            // this only reloads lookupKey.
            if ((0xF0000000 & target) != 0 && this.buckets != null) {
                this.lookupKey.assign(target, s1);
                updateCache(target, row, s, this.lookupKey);
            }
            updateEntry(target, row, s1);
            return row;
        }
        return row;
    }

    public final boolean isChanged(int target, int row) {
        // Types other than plain and structural always count as changed.
        if (!isStandard(target)) {
            return true;
        }
        if (isStructural(target)) {
            return isChangedClear(target, row);
        }
        if (isPlainType(target)) {
            return isChangedMatch(target, row);
        }
        return true;
    }

    public final String[] getStrings() {
        // Rows 0 and 1 come back null, since getObjects leaves them empty.
        Object[] objs = getObjects(536870972);
        int len = objs.length;
        String[] s = new String[len];
        for (int i = 0; i < len; ++i) {
            s[i] = (String) objs[i];
        }
        return s;
    }

    /**
     * Reads subKey inside the sub-attribute stored under key.
     */
    public final int getIntAt(int attrtb, int attrtbReference, int attrtbProperty, int attrtbModel) {
        // Only a key that names a sub-attribute can be read two levels deep.
        int subType = propValue(attrtbProperty);
        if (subType <= 0) {
            return Integer.MAX_VALUE;
        }
        int q = getShortValue(attrtb, attrtbReference, attrtbProperty);
        // Both reads follow their base chains; a miss at either level answers Integer.MAX_VALUE.
        return q != Integer.MAX_VALUE ? getShortValue(subType, q, attrtbModel) : q;
    }

    public final boolean isSet(int attr, int row) {
        // Types other than plain and structural always count as set.
        if (!isStandard(attr)) {
            return true;
        }
        if (isStructural(attr)) {
            return isSetClear(attr, row);
        }
        if (isPlainType(attr)) {
            return isSetMatch(attr, row);
        }
        return true;
    }

    /**
     * Checks if the value at row contains the given key.
     */
    public boolean hasAttr(int attr, int row, int type) {
        if (!isStandard(attr)) {
            return false;
        }
        short[] ref = getShorts(attr, row);
        // Looks only at the value itself, unlike getShortValue, which also searches the bases.
        return ref != null && CellRangeUtils.findIndex(ref, type, ref.length) >= 0;
    }

    public final FontDescriptor[] getFonts() {
        Object[] objs = getObjects(536870978);
        int len = objs.length;
        FontDescriptor[] fonts = new FontDescriptor[len];
        for (int i = 0; i < len; ++i) {
            fonts[i] = (FontDescriptor) objs[i];
        }
        return fonts;
    }

    public final float getFloatAt(int attr, int refRow, int type, int subType) {
        int value = getIntAt(attr, refRow, type, subType);
        // Integer.MAX_VALUE, "not found", becomes NaN.
        return value == Integer.MAX_VALUE ? Float.NaN : CellRangeUtils.bitsToFloat(value);
    }

    void markDirty() {
        this.dirty = true;
    }

    /**
     * Adds key to the sorted key list with the given id, growing it when full.
     */
    public final void addKey(int id, int key) {
        // Key 0 is the padding value of the list, so it cannot be stored.
        if (key == 0) {
            return;
        }
        if (!isNonNegative(id)) {
            return;
        }
        // Only a list made by createKeyList can take keys.
        short[] list = (short[]) this.table.cellAt(4, id);
        if (list == null) {
            return;
        }
        // The key is cut to a short, as every list entry is.
        short s = (short) key;
        int a = findShort(list, s);
        if (a >= 0) {
            return;
        }
        int insert = -a - 1;
        int length = list.length;
        // A zero at the end leaves room: the tail shifts right by one over it. Example: {3, 9, 0,
        // 0} plus 5 becomes {3, 5, 9, 0}.
        if (list[length - 1] == 0) {
            System.arraycopy(list, insert, list, insert + 1, length - insert - 1);
            list[insert] = s;
            return;
        }
        // A full list doubles, with the new tail zero-padded. Example: {3, 9} plus 5 becomes {3,
        // 5, 9, 0}.
        short[] grown = CellRangeUtils.newShortArray(length * 2);
        System.arraycopy(list, 0, grown, 0, insert);
        System.arraycopy(list, insert, grown, insert + 1, length - insert);
        grown[insert] = s;
        this.table.putValue(4, id, grown, 2);
    }

    /**
     * Checks whether the base attribute of the value at row contains target as a key.
     */
    public boolean isSetAt(int attr, int row, int target) {
        if (!isStandard(attr)) {
            return false;
        }
        boolean result = false;
        short[] ref = getShorts(attr, row);
        // Looks one level only, at the base named by the first triple, not at the base's own
        // bases.
        if (ref != null && ref.length >= 3) {
            int containerType = typeOfValue(ref[0]);
            if (containerType > 0) {
                int childRow = CellRangeUtils.packRef(ref[1], ref[2]);
                if (childRow != Integer.MAX_VALUE && childRow >= 1) {
                    short[] childRef = getShorts(containerType, childRow);
                    if (childRef != null && CellRangeUtils.findIndex(childRef, target, childRef.length) >= 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes the pending values with the given id and merges them into (target, row).
     */
    public final int removeShorts(int id, int target, int row) {
        // The list is taken out of column 3 before the merge, so its id can be handed out again by
        // allocShorts.
        short[] pending = (short[]) this.table.cellAt(3, id);
        if (pending == null) {
            return -1;
        }
        this.table.putValue(3, id, null, 2);
        if (isNonNegative(id) && isStandard(target)) {
            // copy false: the compacted list is not cloned again when it becomes a new row.
            return applyValue(target, row, CellRangeUtils.compact(pending), false);
        }
        return row;
    }

    /**
     * Merges the value at (source, sourceRow) into (target, row).
     */
    public final int applyFrom(int target, int row, int source, int sourceRow) {
        if (isStandard(target) && isStandard(source)) {
            // Across types the source array is cloned before it can become the target's row, so
            // both rows never share it.
            return applyValue(target, row, getShorts(source, sourceRow), target != source);
        }
        return -1;
    }

    public void noop() {
    }

    /** Drops the lookup structures of the table (Document2 calls it when it closes its cache). */
    public void dispose() {
        // After this, the next lookup rebuilds the buckets and keys through initStorage, and the
        // next dirty copy creates the maps again.
        this.buckets = null;
        this.entryCount = 0;
        this.forwardMap = null;
        this.reverseMap = null;
        this.cachedIndices = null;
        this.lookupKey = null;
        this.scratchKey = null;
        this.owner = null;
    }

    /**
     * Returns the base-attribute triple at the start of the value, or null.
     */
    public final short[] getShortAt(int table, int row) {
        short[] shArr = getShorts(table, row);
        // A copy of the first triple only; the value itself is not exposed.
        return shArr != null && shArr.length != 0 && typeOfValue(shArr[0]) > 0 ? new short[]{shArr[0], shArr[1], shArr[2]} : null;
    }

    /**
     * Clears an unused value of type 201326602.
     */
    public final void clearShortAt(int target, int row) {
        // Other types are ignored; for this one clearAttribute still needs the row set and its
        // count at 0.
        if (target == 201326602) {
            clearAttribute(target, row);
        }
    }

    /**
     * Sets key to value in the pending value list with the given id.
     */
    public final void setShortsAtX(int id, int key, int value) {
        if (!isNonNegative(id)) {
            return;
        }
        // The list must have been made by allocShorts.
        short[] shArr = (short[]) this.table.cellAt(3, id);
        if (shArr == null) {
            return;
        }
        short[] newValue = CellRangeUtils.setIntFlags(shArr, key, value, false, false);
        // setIntFlags may answer a new, larger array; it then replaces the old list.
        if (newValue != shArr) {
            this.table.putValue(3, id, newValue, 2);
        }
    }

    /**
     * Allocates a pending value list for count entries and returns its id.
     */
    public final int allocShorts(int count) {
        int idx = findFreeSlot(3, 0);
        // Three shorts per entry, with room for at least one entry.
        this.table.putValue(3, idx, CellRangeUtils.newShortArray(count > 0 ? count * 3 : 3), 2);
        return idx;
    }

    /**
     * Takes the key list with the given id and removes those keys from (target, row).
     */
    public final synchronized int removeKeys(int id, int target, int row) {
        // The list is taken out of column 4 before the keys are applied, so its id can be handed
        // out again.
        short[] keys = (short[]) this.table.cellAt(4, id);
        if (keys == null) {
            return -1;
        }
        this.table.setValue(4, id, (Object) null);
        if (isNonNegative(id) && isStandard(target)) {
            short[] s = getShorts(target, row);
            if (s == null) {
                return -1;
            }
            int length = keys.length;
            // Trailing zeros are padding; a list with no keys leaves the value as it is.
            for (int k = keys.length - 1; k >= 0 && keys[k] == 0; k--) {
                length--;
            }
            if (length == 0) {
                return row;
            }
            // Taken before the subtraction, from the row's current count and flags.
            boolean single = isSingle(target, row);
            short[] s2 = CellRangeUtils.subtractRefs(s, keys);
            if (s2 == s) {
                return row;
            }
            if (!single) {
                return setShortsAt(s2, target);
            }
            int h = lookupIndex(target, s2);
            if (h >= 1) {
                return h;
            }
            if (this.lastFlags == 0) {
                updateCache(target, row, s, this.lookupKey);
            }
            // Each removed key releases its sub-attribute; padding zeros name no sub-attribute and
            // are skipped by updateIndex.
            for (short key : keys) {
                updateIndex(s, key, 0, false);
            }
            updateEntry(target, row, s2);
            // Removing every key leaves null, which clears the row and answers -1.
            return s2 == null ? -1 : row;
        }
        return row;
    }

    /**
     * Allocates a key list for count keys and returns its id.
     */
    public final int createKeyList(int count) {
        int idx = findFreeSlot(4, 0);
        // Holds at least one short; zeros mark unused places, which addKey fills.
        this.table.setValue(4, idx, CellRangeUtils.newShortArray(count <= 0 ? 1 : count));
        return idx;
    }

    public final synchronized void addToCount(int target, int row, int delta) {
        // Only an existing structural row is raised, and a negative delta is ignored.
        if (checkSlot(target, row) && delta >= 0) {
            storeInts(target, addCount(getInts(target, false), target, row, delta));
        }
    }

    /**
     * Returns the number of rows of the type, or -1 for other type codes.
     */
    public final int countOf(int t) {
        // Only plain and structural types have a row count here; others answer -1.
        if (!isStandard(t)) {
            return -1;
        }
        return this.table.rowLength(keyIndex(t));
    }

    public final int addData(short[] refs, int target) {
        return setShortsAt(refs, target);
    }

    public final int addData(Object val, int target) {
        return setValue(val, target);
    }

    public final Object getValue(int objectKey, int row) {
        return getObjectAt(objectKey, row);
    }

    public final short[] getAttrs(int target, int row) {
        return getShorts(target, row);
    }

    public final void removeAttr(int id, int key) {
        // Only queues key in list id; the key leaves the value when mergeAttrSet applies the list
        // through removeKeys.
        addKey(id, key);
    }

    public final int createAttrSet(int count) {
        return createKeyList(count);
    }

    public final int mergeAttrSet(int id, int target, int row) {
        return removeKeys(id, target, row);
    }

    /**
     * Chain node of the hash index: data is the stored array, kind the low 16 bits of its type,
     * index its row.
     */
    static class Entry {
        public Entry next;
        public short[] data;
        public int hash;
        public int index;
        public short kind;

        Entry() {
        }

        /**
         * The data array is shared, not copied; hash and kind go with it, while index and next are
         * left to the caller.
         */
        public final Entry copyFrom(Entry target) {
            if (target == null) {
                target = new Entry();
            }
            target.hash = this.hash;
            target.kind = this.kind;
            target.data = this.data;
            return target;
        }

        /**
         * Mixes the kind, the number of triples and every short. Example: kind 5 with {1, 2, 3}
         * gives h = 4648422 and x = 1^2^3 = 0, so the hash is 4648422.
         */
        public final void assign(int it, short[] doc) {
            this.data = doc;
            int len = doc != null ? doc.length : 0;
            this.kind = (short) it;
            int h = this.kind * 31 + len / 3;
            int x = 0;
            for (int i = 0; i < len; ++i) {
                short c = doc[i];
                x ^= c;
                h = h * 31 + c;
            }
            this.hash = h ^ x << 24;
        }

        /**
         * Compares kind and length first, then the contents from the last short backward.
         */
        public final boolean sameData(Entry other) {
            if (this.kind != other.kind) return false;
            int myLen = this.data.length;
            int otherLen = other.data.length;
            if (myLen != otherLen) return false;
            int i = myLen - 1;
            while (i >= 0 && this.data[i] == other.data[i]) {
                --i;
            }
            return i < 0;
        }
    }

    /**
     * Copies the entry at targetRow of column target from source into this table, with its nested
     * attributes, and answers its row here.
     */
    // choice: the boolean is the shallow flag of the full copy (false: nested entries are copied too).
    public final int copyAttribute(AttributeTable source, int targetRow, int target, boolean shallow) {
        return copyAttribute(source, target, targetRow, this, -1, shallow, false, -1, null);
    }

    /**
     * The row of the given entry in column target, adding it when the column lacks it; -1 for
     * no entry.
     */
    public int getObjectAt(short[] refs, int target) {
        return refs == null ? -1 : setShortsAt(refs, target);
    }

    /** Same as getObjectAt: the row of refs in column target, added when the column lacks it. */
    public int lookupIndex(short[] refs, int target) {
        return getObjectAt(refs, target);
    }

    /** The id of the record that holds the table (see DoorsRecord.getId). */
    public int getId() {
        return this.table.getSheetIndex();
    }

    /**
     * Releases one reference to the attribute at row; with clearUnused an attribute that is left
     * unused is removed as well (see clearAttribute).
     */
    public final void releaseAttr(int target, int row, boolean clearUnused) {
        // clearAttribute acts only when the row is set and its count has reached 0, so a row still
        // in use stays.
        removeReference(target, row);
        if (clearUnused) {
            clearAttribute(target, row);
        }
    }

    /**
     * Resets a format index of an object: the object's reference to the entry at index of column
     * type in table is released (with clearUnused an entry left unused is removed), and the index
     * of no entry (-1) is answered, so the object falls back to the defaults of its format.
     */
    // choice: a reset format index is -1 (no entry), as getObjectAt answers for no entry
    public int resetIndex(AttributeTable table, int type, int index, boolean clearUnused) {
        // A missing table or an index below 1 names no entry, so nothing is released.
        if (table != null && index > 0) {
            table.releaseAttr(type, index, clearUnused);
        }
        return -1;
    }

    // Forms of the members above under the names that the callers use.

    public int register(short[] attrs, int type) {
        return setShortsAt(attrs, type);
    }

    /** Moves a reference from (curKey, curRowIdx) to (newKey, newRowIdx); see replaceInt. */
    public final int register(int curKey, int curRowIdx, int b, int newKey, int newRowIdx, int newColumn) {
        return replaceInt(curKey, curRowIdx, b, newKey, newRowIdx, newColumn);
    }

    /** The index of the equal attribute set of the type (see lookupIndex). */
    public int indexOf(short[] attrs, int type) {
        return lookupIndex(attrs, type);
    }
}
