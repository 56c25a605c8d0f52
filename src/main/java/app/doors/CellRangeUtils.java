/*
 * Static helpers that copy, move, clear, dispose, compare and serialize cell values held in
 * DoorsRecord rows, and that maintain compact property lists stored as short arrays. A property
 * list is a flat run of triples (code, high short, low short) kept sorted by code, with trailing
 * all-zero triples acting as spare room; countUsed, findIndex and toInsertIndex are the primitives
 * that setRef, removeRef, mergeRefs and subtractRefs build on. Some codes point at a whole row
 * (isSpecialCode) or a single cell (getRefType) in a record's data host, and adjustRefs,
 * updateRefs, clearRefs, toBytes and getValue follow those references. Integer.MAX_VALUE is used
 * throughout as the "no reference" value.
 */
package app.doors;

import emo.autosave.ConstantTable;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.ArrayCodec;
import emo.simpletext.model.CodeClassifier;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class CellRangeUtils {
    static final int[] kindTable = {
        -1, 50, 74, 74, 74, 74, 46, 46,
        45, 24, 24, -1, 24, 24, 24, 30,
        24, 24, 37, 36, 75, 23, 24, 24,
        24, 24, 24, 42, 35, 35, 35, 35,
        39, 43, 33, 49, 47, 41, 40, 30,
        29, 29, 28, 34, 34, 38, 27, 1,
        88, 88, 88, 49, 30, 24, 90, 82,
        82, 24, 49, 23, 94, 94, 94, 94,
        95, 96, 23, 23, 23, 23, 24, 24,
        46, 24, 99, 98, 99, 100, 101, 102,
        77, 24, 95, 95, 109, 109, 77, 77,
        24, 30, 88, 88, 49, 24, 77, 45,
        74, 24, 24, 45, 45, 49, 30, 94,
        94, 94, 107, 107, 107, 45, 45, 94,
        77, 77, 77, 115, 45, 77, 77, 107,
        107, 24, 24, 46, 24, 24, -1, -1,
        -1, -1, -1, -1, -1, -1, -1
    };
    static final int[] specialCodes = {
        -1, 16070, 16199, 16200, 16201, 16202, 16203, 16204,
        16205, 16206, 16207, 16208, 16210, 16371, 16417
    };

    /**
     * Relocates one reference value for a property code: a row code copies the whole row, a cell
     * code copies the single cell, and any other code yields -1. The returned int is the new row
     * or column index to store back into the property list.
     */
    public static final int locate(int code, int col, DoorsRecord src, DoorsRecord dest, int flag) {
        // Integer.MAX_VALUE marks an absent reference and mode 3 keeps references as they are, so
        // in both cases the incoming value is returned untouched.
        if (col == Integer.MAX_VALUE || ConvertResult.getFlag(flag) == 3) return col;
        if (isSpecialCode(code)) {
            return copyRow(src, col, dest, -1, flag);
        }
        // For cell codes the reference type serves as both the source and destination row, and col
        // is the column inside that row.
        int type = getRefType(code);
        if (type > 0) {
            return moveCellRef(src, type, col, dest, type, -1, flag);
        }
        return -1;
    }

    /**
     * Resolves the destination record as the document's host for the source record's sheet index,
     * then copies through moveCellRef, which leaves the source cell in place.
     */
    public static final int copyCell(DoorsRecord src, int row, int col, DoorsDocument s, int destPage, int destIdx, int flag) {
        return moveCellRef(src, row, col, s.getHost(src.getSheetIndex()), destPage, destIdx, flag);
    }

    /**
     * Moves a value out of one cell into another and clears the source. A negative destIdx appends
     * to destPage instead of writing at a fixed index; the return value is the index actually
     * used.
     */
    public static final int moveCell(DoorsRecord src, int row, int col, DoorsRecord dest, int destPage, int destIdx, int flag, int off) {
        if (!isNonNegative(row) || !isNonNegative(col)) return -1;
        // Inside one record no DoorsObject is prepared for the move; the value is only taken out
        // and put back, and if neither the row nor the fixed column differs, nothing is touched
        // and col is returned.
        if (src == dest) {
            if (row != destPage || (col != destIdx && destIdx >= 0)) {
                Object val = src.getValue(row, col);
                src.putValue(row, col, null);
                return destIdx < 0 ? dest.addValue(destPage, val) : dest.putValue(destPage, destIdx, val);
            }
            return col;
        }
        Object val = src.getValue(row, col);
        // A DoorsObject is told about the move before the source cell is cleared, so it can still
        // see its old position while it prepares.
        if (val instanceof DoorsObject) {
            ((DoorsObject) val).prepareMove(src, row, dest, destPage, flag, off);
        }
        src.putValue(row, col, null);
        return destIdx < 0 ? dest.addValue(destPage, val) : dest.putValue(destPage, destIdx, val);
    }

    /**
     * Stores a copied value into the destination's data host. In modes 1 and 3 it picks a column
     * and sizes the destination row first; other modes simply put at destIdx or append when
     * destIdx is negative.
     */
    private static int placeValue(DoorsRecord src, int row, int col, DoorsRecord dest, int destPage, int destIdx, Object val, int flag) {
        DoorsRecord c = dest.getDataHost();
        int mode = ConvertResult.getFlag(flag);
        if (mode == 1 || mode == 3) {
            // With no fixed column, the value keeps its source column if that slot is free in the
            // destination row; otherwise it goes after the used part of the row.
            if (destIdx < 0) {
                destIdx = (c.getValue(destPage, col) != null)
                    ? c.usedLength(destPage)
                    : col;
            }

            // The destination row is sized from the source row's length. When the source row
            // reports zero and the chosen column lies past the destination row's length, the row
            // is given its current length plus 500, e.g. 12 becomes 512.
            int srcFlag = src.getRowLength(row);
            if (srcFlag == 0) {
                int curFlag = c.getRowLength(destPage);
                if (destIdx > curFlag) {
                    srcFlag = 500 + curFlag;
                }
            }

            // The resize runs before putValue so the chosen index fits inside the row.
            c.resizeRow(destPage, srcFlag);
            c.putValue(destPage, destIdx, val);
            return destIdx;
        }

        return (destIdx >= 0) ? c.putValue(destPage, destIdx, val) : c.addValue(destPage, val);
    }

    /**
     * Copies a whole row into dest, cloning every element through cloneValue so DoorsObjects can
     * rebind to the destination. Returns the row index used in dest, or -1 for a negative source
     * row.
     */
    public static final int copyRow(DoorsRecord src, int row, DoorsRecord dest, int destIdx, int flag) {
        if (!isNonNegative(row)) return -1;
        Object[] arr = src.getRow(row);
        // A missing source row still produces a new empty row in dest, so callers always get an
        // index back.
        if (arr == null) return dest.addRow((Object[]) null);

        Object[] newArr = new Object[arr.length];
        for (int i = 0; i < arr.length; i++) {
            newArr[i] = cloneValue(arr[i], src, row, dest, destIdx, flag);
        }

        // A fixed destination index is honoured only when setRow reports that exact index;
        // otherwise the row is appended and the append index returned.
        if (destIdx >= 0 && dest.setRow(destIdx, newArr) == destIdx) return destIdx;
        return dest.addRow(newArr);
    }

    /**
     * Moves a row, not copying it: the same array object goes to dest and the source row is
     * cleared. Elements are not cloned.
     */
    public static final int moveRow(DoorsRecord src, int row, DoorsRecord dest, int destIdx, int flag, int off) {
        if (!isNonNegative(row)) return -1;
        // Within one record the row is relocated only for a different, non-negative destIdx; in
        // every other case the row stays where it is and its own index is returned.
        if (src == dest) {
            if (row != destIdx && destIdx >= 0) {
                Object[] arr = src.getRow(row);
                src.clearRow(row);
                return (destIdx >= 0 && dest.setRow(destIdx, arr) == destIdx) ? destIdx : dest.addRow(arr);
            }
            return row;
        }
        Object[] arr = src.getRow(row);
        // Each DoorsObject in the row is prepared for the new record and row before the source row
        // is cleared.
        for (Object o : arr) {
            if (o instanceof DoorsObject) {
                ((DoorsObject) o).prepareMove(src, row, dest, destIdx, flag, off);
            }
        }
        src.clearRow(row);
        return (destIdx >= 0 && dest.setRow(destIdx, arr) == destIdx) ? destIdx : dest.addRow(arr);
    }

    // high half from the first short, low half from the second
    public static int packRef(short page, short index) {
        int v = page;
        v <<= 16;
        // The mask keeps a negative index from spreading its sign into the high half: page 1 with
        // index -1 packs to 0x0001FFFF (131071).
        v |= index & 65535;
        return v;
    }

    /**
     * Returns the packed 32-bit value stored for key, or Integer.MAX_VALUE when the list is null
     * or has no entry for that code.
     */
    public static int lookupRef(short[] refs, int key) {
        if (refs == null) return Integer.MAX_VALUE;
        int idx = findIndex(refs, key, countUsed(refs));
        if (idx < 0) return Integer.MAX_VALUE;
        // A hit from findIndex is the offset of the code, so the two shorts after it hold the high
        // and low halves.
        return packRef(refs[idx + 1], refs[idx + 2]);
    }

    /**
     * Moves a rectangular block of cells from src to dest and clears the source rows. Returns the
     * same CellRange object; nothing moves when both records match and flag equals off.
     */
    static final CellRange moveRange(DoorsRecord src, CellRange r, DoorsRecord dest, int flag, int off) {
        if (r == null) return null;
        if (src == dest && flag == off) return r;

        int startRow = r.getStartRow();
        int endRow = r.getEndRow();
        int rowCount = r.getRowCount();
        int colCount = r.getColumnCount();
        int colOff = 0;
        // The block is read before insertRange so the values come from the source positions as
        // they are before dest is prepared.
        Object[][] vals = src.getBlock(r, 0, rowCount);
        // insertRange opens room in dest for rowCount by colCount cells.
        dest.insertRange(r, rowCount, colCount);

        // the range is read again once the destination has been prepared
        int curRow = r.getStartRow();
        int startCol = r.getStartColumn();
        int curEndRow = r.getEndRow();
        int endCol = r.getEndColumn();
        int valueIdx = 0;
        int cols = vals.length;

        // Rows of the block are walked in step with the re-read destination rows; valueIdx indexes
        // the block, and rowIdx the destination row.
        for (int rowIdx = curRow; rowIdx <= curEndRow && valueIdx < cols; rowIdx++, valueIdx++) {
            if (vals[valueIdx] != null) {
                int innerLen = vals[valueIdx].length;
                int innerIdx = startCol;
                colOff = 0;
                // Columns stop at whichever ends first, the range's end column or the stored row,
                // so a short row leaves the remaining destination cells unwritten.
                while (innerIdx <= endCol && colOff < innerLen) {
                    Object v = vals[valueIdx][colOff];
                    if (v instanceof DoorsObject) {
                        ((DoorsObject) v).prepareMove(src, startRow + (rowIdx - curRow), dest, rowIdx, flag, off);
                    }
                    dest.putValue(rowIdx, innerIdx, v);
                    colOff++;
                    innerIdx++;
                }
            }
        }

        // Source rows are cleared using the bounds read before insertRange, so the original rows
        // are emptied whole.
        for (int rowIdx = startRow; rowIdx <= endRow; rowIdx++) {
            src.clearRow(rowIdx);
        }
        return r;
    }

    /**
     * Copies a cell into the same row and column of the document's host for the source sheet.
     */
    public static final Object readCell(DoorsRecord src, int row, int col, DoorsDocument scheme, int page) {
        return writeCell(src, row, col, scheme.getHost(src.getSheetIndex()), row, col, page);
    }

    /**
     * Clones the source cell for dest and stores it. Realtime save uses setStored with 1,
     * otherwise setValue. The clone is also returned.
     */
    public static final Object writeCell(DoorsRecord src, int row, int col, DoorsRecord dest, int destPage, int destIdx, int page) {
        Object val = cloneValue(src.readValue(row, col), src, row, dest, destPage, page);
        if (!ConvertResult.isRealtimeSave(page)) {
            dest.setValue(destPage, destIdx, val);
        } else {
            dest.setStored(destPage, destIdx, val, 1);
        }
        return val;
    }

    /** Same as cloneValue: a copy of v for the destination record. */
    public static final Object a(Object v, DoorsRecord src, int row, DoorsRecord dest, int destIdx, int flag) {
        return cloneValue(v, src, row, dest, destIdx, flag);
    }

    /**
     * Resolves the destination record from the document by the source record's sheet index before
     * cloning.
     */
    public static final Object cloneValue(Object v, DoorsRecord src, int row, DoorsDocument s, int destIdx, int flag) {
        return cloneValue(v, src, row, s.getHost(src.getSheetIndex()), destIdx, flag);
    }

    /**
     * Produces a value for dest without sharing state with the source. DoorsObjects clone
     * themselves with the full move context; every other type is copied without it.
     */
    public static final Object cloneValue(Object v, DoorsRecord src, int row, DoorsRecord dest, int destIdx, int flag) {
        if (v == null) return null;
        if (v instanceof DoorsObject) return ((DoorsObject) v).clone(src, row, dest, destIdx, flag);
        // Primitive arrays are duplicated by the array clone, which is a full copy for primitives.
        if (v instanceof short[]) return ((short[]) v).clone();
        if (v instanceof int[]) return ((int[]) v).clone();
        if (v instanceof float[]) return ((float[]) v).clone();
        if (v instanceof double[]) return ((double[]) v).clone();
        if (v instanceof long[]) return ((long[]) v).clone();
        if (v instanceof char[]) return ((char[]) v).clone();
        if (v instanceof byte[]) return ((byte[]) v).clone();
        if (v instanceof boolean[]) return ((boolean[]) v).clone();
        // An Object[] clone is shallow: the new array refers to the same elements as the old one.
        if (v instanceof Object[]) return ((Object[]) v).clone();
        // Everything else goes to deepCopy, which copies common containers and returns
        // immutable-looking values as they are.
        return deepCopy(v);
    }

    /**
     * Follows a cell reference in a property list to the value it points at. Returns null if the
     * list, host or data host is missing, the code has no reference type, the code is absent, or
     * the packed column is negative.
     */
    public static final Object getValue(short[] refs, int key, DoorsRecord host) {
        Object val = null;
        if (refs != null && host != null) {
            DoorsRecord data = host.getDataHost();
            if (data != null) {
                // The reference type picks the row in the data host and the packed value stored
                // for the code picks the column.
                int type = getRefType(key);
                if (type >= 0) {
                    int idx = findIndex(refs, key, countUsed(refs));
                    if (idx >= 0) {
                        int colRow = packRef(refs[idx + 1], refs[idx + 2]);
                        if (isNonNegative(colRow)) val = data.getValue(type, colRow);
                    }
                }
            }
        }
        return val;
    }

    /**
     * Clears every cell of a row one by one, so each DoorsObject receives its clear call, and then
     * clears the row itself.
     */
    public static final void clearRow(DoorsRecord host, int row, int flag) {
        int cols = host.getRowLength(row);
        for (int col = 0; col < cols; col++) {
            clearCell(host, row, col, flag);
        }
        host.clearRow(row);
    }

    /**
     * Ignores negative coordinates and empty cells. A DoorsObject is cleared before its slot is
     * set to null so it can still find itself in the host.
     */
    public static final void clearCell(DoorsRecord host, int row, int col, int flag) {
        if (!isNonNegative(row) || !isNonNegative(col)) return;
        Object val = host.getValue(row, col);
        if (val == null) return;
        if (val instanceof DoorsObject) ((DoorsObject) val).clear(host, row, flag);
        host.putValue(row, col, null);
    }

    /**
     * Clears every cell of the inclusive rectangle, then calls clearRow on each row of the span.
     */
    public static final void clearRange(DoorsRecord host, CellRange r, int flag) {
        if (r == null) return;
        int startRow = r.getStartRow();
        int startCol = r.getStartColumn();
        int endRow = r.getEndRow();
        int endCol = r.getEndColumn();
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                clearCell(host, row, col, flag);
            }
            host.clearRow(row);
        }
    }

    /**
     * Recursively releases a value and whatever it contains. Disposable values get dispose and
     * nothing more; Vector, Hashtable, HashMap and Object[] have their contents released and are
     * then emptied; any other type, primitive arrays included, is left alone.
     */
    public static void disposeValue(Object val) {
        if (val == null) return;
        // A record of type 1239 is left untouched.
        if (val instanceof DoorsRecord && ((DoorsRecord) val).resolveStyleId() == 1239) return;
        if (val instanceof Disposable) {
            ((Disposable) val).dispose();
            return;
        }

        // Elements are released from last to first, and the vector is emptied afterwards.
        if (val instanceof Vector) {
            Vector v = (Vector) val;
            for (int i = v.size(); i > 0; i--) {
                disposeValue(v.get(i - 1));
            }
            v.clear();
        } else if (val instanceof Hashtable) {
            Hashtable ht = (Hashtable) val;
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                disposeValue(ht.get(key));
                disposeValue(key);
            }
            ht.clear();
        } else if (val instanceof HashMap) {
            HashMap hm = (HashMap) val;
            Object[] keys = hm.keySet().toArray();
            for (int i = hm.size(); i > 0; i--) {
                disposeValue(hm.get(keys[i - 1]));
                disposeValue(keys[i - 1]);
                keys[i - 1] = null;
            }
            hm.clear();
        } else if (val instanceof Object[]) {
            Object[] arr = (Object[]) val;
            for (int i = arr.length; i > 0; i--) {
                Object v = arr[i - 1];
                disposeValue(v);
                arr[i - 1] = null;
            }
        }
    }

    /**
     * Passes a document rename or sheet-index change down to a value and anything it contains. It
     * returns early when neither changed.
     */
    static void notifyChange(Object val, DoorsDocument oldScheme, DoorsDocument newScheme, int oldIdx, int newIdx) {
        if (val == null) return;
        String oldName = oldScheme.getDocName();
        String newName = newScheme.getDocName();
        // A name change counts only when both names are known and differ.
        boolean nameChanged = (oldName != null && newName != null) && !oldName.equals(newName);
        // Integer.MAX_VALUE stands for an unknown index, so an index change counts only when both
        // indexes are real and differ.
        boolean indexChanged = (oldIdx != Integer.MAX_VALUE && newIdx != Integer.MAX_VALUE) && oldIdx != newIdx;
        if (!nameChanged && !indexChanged) return;

        if (val instanceof BlockView) {
            BlockView bv = (BlockView) val;
            // A BlockView reacts only to an index change; a change of name alone leaves it
            // untouched.
            if (indexChanged) bv.updateIndex(oldScheme.getOwner(), newScheme.getOwner(), oldIdx, newIdx);
            return;
        }

        if (val instanceof Vector) {
            Vector v = (Vector) val;
            for (int i = v.size(); i > 0; i--) {
                Object v2 = v.get(i - 1);
                notifyChangeByName(v2, oldName, newName, oldIdx, newIdx);
            }
            return;
        }

        // Each value is walked and then put back under its own key; the key set stays the same, so
        // enumerating while putting does not add entries.
        if (val instanceof Hashtable) {
            Hashtable ht = (Hashtable) val;
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                Object v = ht.get(key);
                notifyChangeByName(v, oldName, newName, oldIdx, newIdx);
                ht.put(key, v);
            }
            return;
        }

        if (val instanceof HashMap) {
            HashMap hm = (HashMap) val;
            Object[] keys = hm.keySet().toArray();
            for (Object key : keys) {
                Object v = hm.get(key);
                notifyChangeByName(v, oldName, newName, oldIdx, newIdx);
                hm.put(key, v);
            }
            return;
        }

        // Only arrays of objects are walked; non-arrays, empty arrays and primitive arrays end
        // here.
        Class cc = val.getClass().getComponentType();
        if (cc == null) return;
        int len = Array.getLength(val);
        if (len == 0) return;
        if (cc.isPrimitive()) return;
        for (int i = 0; i < len; i++) {
            Object v = Array.get(val, i);
            notifyChangeByName(v, oldName, newName, oldIdx, newIdx);
        }
    }

    /**
     * Appends the binary form of one value to writer. Encoded forms of DoorsObject, String and
     * arrays are written at the end; scalars are written in place; lists are written element by
     * element in order; unknown types add nothing.
     */
    static void writeValue(Object val, DoorsRecord host, ByteBuf writer, int flag) {
        byte[] extra = null;

        if (val instanceof DoorsObject) {
            extra = ((DoorsObject) val).getBytes(host, flag);
        } else if (val instanceof String) {
            extra = ArrayCodec.encodeString((String) val);
        } else if (val instanceof int[]) {
            extra = ArrayCodec.encodeInts((int[]) val);
        } else if (val instanceof float[]) {
            extra = ArrayCodec.encodeFloats((float[]) val);
        } else if (val instanceof double[]) {
            extra = ArrayCodec.encodeDoubles((double[]) val);
        } else if (val instanceof short[]) {
            extra = ArrayCodec.encodeShorts((short[]) val);
        } else if (val instanceof long[]) {
            extra = ArrayCodec.encodeLongs((long[]) val);
        } else if (val instanceof byte[]) {
            // A byte array is written raw, with no encoding around it.
            writer.writeBytes((byte[]) val);
        } else if (val instanceof char[]) {
            extra = ArrayCodec.encodeChars((char[]) val);
        } else if (val instanceof Integer) {
            int v = ((Integer) val).intValue();
            // reserve adds four bytes to the writer, so size - 4 is the start of the slot just
            // reserved; the other scalar cases use the same pattern with 2 or 8 bytes.
            writer.reserve(4);
            ArrayCodec.writeInt(writer.buffer, writer.size - 4, v);
        } else if (val instanceof Boolean) {
            // A Boolean is written as a four-byte int, 1 for true and 0 for false.
            int v = ((Boolean) val).booleanValue() ? 1 : 0;
            writer.reserve(4);
            ArrayCodec.writeInt(writer.buffer, writer.size - 4, v);
        } else if (val instanceof Float) {
            float v = ((Float) val).floatValue();
            writer.reserve(4);
            // Floats and doubles are stored as their raw IEEE bit patterns through the int and
            // long writers.
            ArrayCodec.writeInt(writer.buffer, writer.size - 4, Float.floatToIntBits(v));
        } else if (val instanceof Short) {
            short v = ((Short) val).shortValue();
            writer.reserve(2);
            ArrayCodec.writeShort(writer.buffer, writer.size - 2, v);
        } else if (val instanceof Long) {
            long v = ((Long) val).longValue();
            writer.reserve(8);
            ArrayCodec.writeLong(writer.buffer, writer.size - 8, v);
        } else if (val instanceof Double) {
            double v = ((Double) val).doubleValue();
            writer.reserve(8);
            ArrayCodec.writeLong(writer.buffer, writer.size - 8, Double.doubleToLongBits(v));
        } else if (val instanceof int[][]) {
            int[][] arr = (int[][]) val;
            for (int i = 0, size = arr.length; i < size; i++) {
                writer.writeBytes(ArrayCodec.encodeInts(arr[i]));
            }
        } else if (val instanceof ArrayList) {
            ArrayList list = (ArrayList) val;
            for (int i = 0, size = list.size(); i < size; i++) {
                Object v = list.get(i);
                writeValue(v, host, writer, flag);
            }
        } else if (val instanceof Vector) {
            Vector v = (Vector) val;
            for (int i = 0, size = v.size(); i < size; i++) {
                Object v2 = v.get(i);
                writeValue(v2, host, writer, flag);
            }
        }

        if (extra != null) {
            writer.writeBytes(extra);
        }
    }

    /**
     * Walks containers and object arrays like notifyChange, but reached values are only traversed,
     * and map values are put back under their keys.
     */
    static void notifyChangeByName(Object val, String oldName, String newName, int oldIdx, int newIdx) {
        if (val == null) return;
        boolean nameChanged = (oldName != null && newName != null) && !oldName.equals(newName);
        boolean indexChanged = (oldIdx != Integer.MAX_VALUE && newIdx != Integer.MAX_VALUE) && oldIdx != newIdx;
        if (!nameChanged && !indexChanged) return;

        // A nested BlockView is not descended into.
        if (val instanceof BlockView) return;

        if (val instanceof Vector) {
            Vector v = (Vector) val;
            for (int i = v.size(); i > 0; i--) {
                Object v2 = v.get(i - 1);
                notifyChangeByName(v2, oldName, newName, oldIdx, newIdx);
            }
            return;
        }

        if (val instanceof Hashtable) {
            Hashtable ht = (Hashtable) val;
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                Object v = ht.get(key);
                notifyChangeByName(v, oldName, newName, oldIdx, newIdx);
                ht.put(key, v);
            }
            return;
        }

        if (val instanceof HashMap) {
            HashMap hm = (HashMap) val;
            Object[] keys = hm.keySet().toArray();
            for (Object key : keys) {
                Object v = hm.get(key);
                notifyChangeByName(v, oldName, newName, oldIdx, newIdx);
                hm.put(key, v);
            }
            return;
        }

        Class cc = val.getClass().getComponentType();
        if (cc == null) return;
        int len = Array.getLength(val);
        if (len == 0) return;
        if (cc.isPrimitive()) return;
        for (int i = 0; i < len; i++) {
            Object v = Array.get(val, i);
            notifyChangeByName(v, oldName, newName, oldIdx, newIdx);
        }
    }

    public static void setFloat(short[] arr, int code, float val) {
        setFloatFlags(arr, code, val, false, false);
    }

    /**
     * Writes a 32-bit value as two shorts at offset code: the high half at code and the low half
     * at code + 1. Nothing is written when the pair would not fit in the array.
     */
    public static void setInt(short[] arr, int code, int val) {
        if (arr == null || code < 0 || code >= arr.length - 1) return;
        arr[code] = (short) (val >> 16);
        arr[code + 1] = (short) (val & 65535);
    }

    /**
     * Moves the triple at oldIdx to its sorted slot after its code has been swapped. The packed
     * value at oldIdx is saved first, v1 is written as the code there, and when code is not found
     * the triples between the old and new slots are shifted by three so code and the saved value
     * land in order.
     */
    private static void setPair(short[] arr, int oldIdx, short code, short v1) {
        int coord = packRef(arr[oldIdx + 1], arr[oldIdx + 2]);
        arr[oldIdx] = v1;

        int used = countUsed(arr);
        int idx = findIndex(arr, code, used);
        if (idx < 0) {
            int ins = toInsertIndex(idx);
            // When the target slot is to the right, the triples after oldIdx shift left by three
            // and the slot moves back by one triple; otherwise the triples from the slot up to
            // oldIdx shift right by three.
            if (oldIdx < ins) {
                System.arraycopy(arr, oldIdx + 3, arr, oldIdx, ins - oldIdx - 3);
                ins -= 3;
            } else {
                System.arraycopy(arr, ins, arr, ins + 3, oldIdx - ins);
            }
            arr[ins] = code;
            ins++;
            setInt(arr, ins, coord);
        }
    }

    public static void setBoolean(short[] arr, int code, boolean val) {
        setRawInt(arr, code, val ? 1 : 0);
    }

    public static final boolean isValidFloat(float f) {
        // NaN is the only float not equal to itself, so this rejects NaN and both infinities.
        return f == f && !Float.isInfinite(f);
    }

    /**
     * Integer.MAX_VALUE is the value used for "no reference" across these helpers.
     */
    public static final boolean isValid(int i) {
        return i != Integer.MAX_VALUE;
    }

    /**
     * True for the same reference, including both null, or for two non-null boxes holding equal
     * primitive values.
     */
    static final boolean doubleEquals(Double d1, Double d2) {
        return d1 == d2 || (d1 != null && d2 != null && d1.doubleValue() == d2.doubleValue());
    }

    static final boolean floatEquals(Float f1, Float f2) {
        return f1 == f2 || (f1 != null && f2 != null && f1.floatValue() == f2.floatValue());
    }

    /**
     * Compares two values by content, matching the copy types cloneValue and deepCopy produce.
     */
    static final boolean deepEquals(Object a1, Object a2) {
        if (a1 == a2) return true;
        if (a1 instanceof String) return a1.equals(a2);

        if (a1 instanceof short[] && a2 instanceof short[]) {
            return Arrays.equals((short[]) a1, (short[]) a2);
        }
        if (a1 instanceof int[] && a2 instanceof int[]) {
            return Arrays.equals((int[]) a1, (int[]) a2);
        }
        // Float and double arrays are compared with ==, so NaN elements never match, while 0.0 and
        // -0.0 do.
        if (a1 instanceof float[] && a2 instanceof float[]) {
            return floatArrayEquals((float[]) a1, (float[]) a2);
        }
        if (a1 instanceof byte[] && a2 instanceof byte[]) {
            return Arrays.equals((byte[]) a1, (byte[]) a2);
        }
        if (a1 instanceof long[] && a2 instanceof long[]) {
            return Arrays.equals((long[]) a1, (long[]) a2);
        }
        if (a1 instanceof double[] && a2 instanceof double[]) {
            return doubleArrayEquals((double[]) a1, (double[]) a2);
        }
        if (a1 instanceof char[] && a2 instanceof char[]) {
            return Arrays.equals((char[]) a1, (char[]) a2);
        }
        if (a1 instanceof boolean[] && a2 instanceof boolean[]) {
            return Arrays.equals((boolean[]) a1, (boolean[]) a2);
        }
        // Object arrays compare element by element with equals, one level deep.
        if (a1 instanceof Object[] && a2 instanceof Object[]) {
            return Arrays.equals((Object[]) a1, (Object[]) a2);
        }
        if (a1 instanceof Double && a2 instanceof Double) {
            return doubleEquals((Double) a1, (Double) a2);
        }
        if (a1 instanceof Float && a2 instanceof Float) {
            return floatEquals((Float) a1, (Float) a2);
        }

        return a1.equals(a2);
    }

    /**
     * Equal when both are the same reference, or both are non-null with the same length and every
     * element equal under ==.
     */
    static boolean doubleArrayEquals(double[] a1, double[] a2) {
        if (a1 == a2) return true;
        if (a1 == null || a2 == null) return false;
        int len = a1.length;
        if (len != a2.length) return false;
        for (int i = 0; i < len; i++) {
            if (a1[i] != a2[i]) return false;
        }
        return true;
    }

    static boolean floatArrayEquals(float[] a1, float[] a2) {
        if (a1 == a2) return true;
        if (a1 == null || a2 == null) return false;
        int len = a1.length;
        if (len != a2.length) return false;
        for (int i = 0; i < len; i++) {
            if (a1[i] != a2[i]) return false;
        }
        return true;
    }

    /**
     * Serializes a property list. Row codes write every non-null value of the referenced row, cell
     * codes write the referenced value, and any other triple writes its three shorts raw. Without
     * a data host every triple is written raw.
     */
    public static final byte[] toBytes(short[] arr, DoorsRecord host, int flag) {
        if (arr == null) return null;

        int used = countUsed(arr);
        ByteBuf w = new ByteBuf();
        DoorsRecord data = host == null ? null : host.getDataHost();

        // Only the used part is walked, so trailing spare triples are never written.
        for (int i = 0; i < used; i += 3) {
            short code = arr[i];
            Object val;

            if (data != null && isSpecialCode(code)) {
                Object[] vals = data.getRow(packRef(arr[i + 1], arr[i + 2]));
                for (int j = 0, len = vals.length; j < len; j++) {
                    if (vals[j] != null) {
                        writeValue(vals[j], data, w, flag);
                    }
                }
            } else {
                int type = getRefType(code);
                if (type > 0 && data != null) {
                    val = data.getValue(type, packRef(arr[i + 1], arr[i + 2]));
                    if (val != null) {
                        writeValue(val, data, w, flag);
                    }
                } else {
                    // Six bytes are reserved and the three shorts written at offsets size - 6,
                    // size - 4 and size - 2.
                    w.reserve(6);
                    ArrayCodec.writeShort(w.buffer, w.size - 6, arr[i]);
                    ArrayCodec.writeShort(w.buffer, w.size - 4, arr[i + 1]);
                    ArrayCodec.writeShort(w.buffer, w.size - 2, arr[i + 2]);
                }
            }
        }

        return w.toByteArray();
    }

    /**
     * Grows to exactly minCapacity with no spare room, keeping the existing prefix; the same array
     * comes back when it is already large enough, and a new array when it is null.
     */
    static int[] ensureIntCapacity(int[] arr, int minCapacity) {
        if (arr == null) {
            return new int[minCapacity];
        }
        if (arr.length >= minCapacity) {
            return arr;
        }
        int[] newArr = new int[minCapacity];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }

    static Object[] ensureObjectCapacity(Object[] arr, int minCapacity) {
        if (arr == null) {
            return new Object[minCapacity];
        }
        if (arr.length >= minCapacity) {
            return arr;
        }
        Object[] newArr = new Object[minCapacity];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }

    /**
     * Trims the trailing spare triples. A fully used array comes back as the same object, an array
     * with no used triples becomes null, and otherwise a trimmed copy is returned.
     */
    static final short[] compact(short[] arr) {
        if (arr == null) return null;
        int used = countUsed(arr);
        if (used == arr.length) return arr;
        if (used == 0) return null;
        short[] newArr = newShortArray(used);
        System.arraycopy(arr, 0, newArr, 0, used);
        return newArr;
    }

    /**
     * Stores a float as its int bits, compacting the list and optionally copying it before any
     * change.
     */
    public static short[] setFloatKeep(short[] arr, int code, float val, boolean keepOriginal) {
        return setFloatFlags(arr, code, val, keepOriginal, true);
    }

    /**
     * A NaN or infinite float is not stored, and the array comes back unchanged.
     */
    public static short[] setFloatFlags(short[] arr, int code, float val, boolean keepOriginal, boolean keepInvalid) {
        if (!isValidFloat(val)) return arr;
        int iv = floatBits(val);
        return setIntFlags(arr, code, iv, keepOriginal, keepInvalid);
    }

    public static short[] setIntKeep(short[] arr, int code, int pos, boolean keepOriginal) {
        return setIntFlags(arr, code, pos, keepOriginal, true);
    }

    /**
     * Splits the 32-bit value into its high and low shorts and stores them as one triple.
     */
    public static short[] setIntFlags(short[] arr, int code, int pos, boolean keepOriginal, boolean keepInvalid) {
        return setRef(arr, code, (short) (pos >> 16), (short) (pos & 65535), keepOriginal, keepInvalid);
    }

    /**
     * Sets the two shorts for code and returns the list to use from then on, which may be a new
     * array. keepInvalid compacts trailing spare triples; keepOriginal makes sure the caller's
     * array is never written to.
     */
    public static short[] setRef(short[] arr, int code, short v1, short v2, boolean keepOriginal, boolean keepInvalid) {
        // Code 0 marks an empty triple, so it is never stored.
        if (code == 0) return keepInvalid ? compact(arr) : arr;
        // A null or too-short list is replaced by a new single-triple array.
        if (arr == null || arr.length < 3) {
            short[] result = newShortArray(3);
            result[0] = (short) code;
            result[1] = v1;
            result[2] = v2;
            return result;
        }

        int used = countUsed(arr);
        int idx = findIndex(arr, code, used);
        if (idx >= 0) {
            // For an existing code, the shorts are rewritten only when they differ; with
            // keepOriginal a list that is still the caller's array is cloned first.
            short[] result = keepInvalid ? compact(arr) : arr;
            if (result[idx + 1] != v1 || result[idx + 2] != v2) {
                if (keepOriginal && result == arr) {
                    result = (short[]) arr.clone();
                }
                result[idx + 1] = v1;
                result[idx + 2] = v2;
            }
            return result;
        }

        // A new code goes at its sorted position. Example: {10,a,b,30,c,d,0,0,0} with code 20
        // gives slot 1, offset 3, and the caller's array is reused because it has spare room.
        int ins = toInsertIndex(idx);
        short[] result = (used < arr.length && !keepInvalid && !keepOriginal)
            ? arr
            : newShortArray(used + 3);

        if (result != arr) {
            System.arraycopy(arr, 0, result, 0, ins);
        }
        // The used part from the insertion offset moves right by three; arraycopy handles the
        // overlap when source and result are the same array. Continuing the example, the result is
        // {10,a,b,20,v1,v2,30,c,d}.
        System.arraycopy(arr, ins, result, ins + 3, used - ins);
        result[ins] = (short) code;
        result[ins + 1] = v1;
        result[ins + 2] = v2;
        return result;
    }

    /**
     * Mode 3 only clones the list; otherwise references are rebased onto the document's host for
     * the record's sheet.
     */
    public static final short[] copyWithFlag(short[] arr, DoorsRecord host, DoorsDocument s, int flag) {
        return ConvertResult.getFlag(flag) == 3
            ? (arr == null ? null : (short[]) arr.clone())
            : adjustRefs(arr, host, s.getHost(host.getSheetIndex()), flag);
    }

    /**
     * Returns a copy of a property list with its references rebased onto target. Rows and cells
     * pointed at are copied into target and the new indexes stored; the input array is not
     * changed.
     */
    public static final short[] adjustRefs(short[] arr, DoorsRecord host, DoorsRecord target, int flag) {
        if (arr == null) return null;
        if (ConvertResult.getFlag(flag) == 3) return (short[]) arr.clone();

        short[] result = (short[]) arr.clone();
        int len = result.length;
        int enumCode = 0;
        int enumOldCode = 0;
        int enumIdx = -1;

        // The whole array length is walked, spare triples included.
        for (int i = 0; i < len; i += 3) {
            short code = result[i];
            if (CodeClassifier.isExcluded(code)) continue;
            // These two codes have their value reset to Integer.MAX_VALUE, so the copy holds no
            // reference for them.
            if (code == 16429 || code == 32746) {
                setInt(result, i + 1, Integer.MAX_VALUE);
                continue;
            }
            // The code is swapped to 32716 only in mode 5, and the entry then goes on to be copied
            // under the new code; in other modes it is left as is.
            if (code == 32709) {
                if (ConvertResult.getFlag(flag) != 5) continue;
                result[i] = 32716;
                enumCode = 32716;
                enumOldCode = 32709;
                enumIdx = i;
                code = 32716;
            } else if (code == 32716 && ConvertResult.getFlag(flag) == 4) {
                result[i] = 32709;
                enumCode = 32709;
                enumOldCode = 32716;
                enumIdx = i;
                continue;
            }

            // For row and cell codes, entries holding Integer.MAX_VALUE are skipped, and the rest
            // are copied into target with the new index written back over the old one.
            if (isSpecialCode(code)) {
                int row = packRef(result[i + 1], result[i + 2]);
                if (row == Integer.MAX_VALUE) continue;
                int newRow = copyRow(host, row, target, -1, flag);
                setInt(result, i + 1, newRow);
            } else {
                int type = getRefType(code);
                if (type > 0) {
                    int row = packRef(result[i + 1], result[i + 2]);
                    if (row == Integer.MAX_VALUE) continue;
                    int newRow = moveCellRef(host, type, row, target, type, -1, flag);
                    setInt(result, i + 1, newRow);
                }
            }
        }

        // re-sort the entry whose code was swapped
        if (enumIdx >= 0) {
            setPair(result, enumIdx, (short) enumCode, (short) enumOldCode);
        }
        return result;
    }

    /**
     * Moves the rows and cells a property list points at from src to dest and rewrites the indexes
     * in place; the same array is returned.
     */
    public static final short[] updateRefs(short[] arr, DoorsRecord src, DoorsRecord dest, int flag, int off) {
        if (arr == null) return null;

        int len = arr.length;
        for (int i = 0; i < len; i += 3) {
            short code = arr[i];
            // A code is tested both as a row code and as a cell code; each test that matches moves
            // its target.
            if (isSpecialCode(code)) {
                int row = packRef(arr[i + 1], arr[i + 2]);
                if (row != Integer.MAX_VALUE) {
                    setInt(arr, i + 1, moveRow(src, row, dest, -1, flag, off));
                }
            }

            int type = getRefType(code);
            if (type > 0) {
                int row = packRef(arr[i + 1], arr[i + 2]);
                if (row != Integer.MAX_VALUE) {
                    setInt(arr, i + 1, moveCell(src, type, row, dest, type, -1, flag, off));
                }
            }
        }

        return arr;
    }

    /**
     * Removes from arr the entries whose codes are listed in oldArr, returning a compacted copy,
     * or null when every used entry would go.
     */
    public static final short[] subtractRefs(short[] arr, short[] oldArr) {
        if (arr == null || oldArr == null || oldArr.length == 0) return compact(arr);

        int oldLen = arr.length;
        int matchCount = 0;

        for (int i = 0; i < oldArr.length; i++) {
            if (oldArr[i] == 0) continue;
            int idx = findIndex(arr, oldArr[i], oldLen);
            if (idx >= 0) matchCount++;
        }
        if (matchCount == 0) return compact(arr);

        int used = countUsed(arr);
        // When the matches cover all used triples, nothing is left, so null is returned.
        if (used <= 3 * matchCount) return null;

        short[] result = newShortArray(used - 3 * matchCount);
        int ws = 0;
        int rs = 0;
        int pairLen = countUsed(oldArr);

        for (int i = 0; i <= pairLen - 1; i++) {
            int idx = findIndex(arr, oldArr[i], used);
            if (idx == rs) {
                rs += 3;
                continue;
            }
            if (idx > rs) {
                int len = idx - rs;
                System.arraycopy(arr, rs, result, ws, len);
                ws += len;
                rs = idx + 3;
            }
        }

        if (rs < used - 1) {
            System.arraycopy(arr, rs, result, ws, used - rs);
        }

        return result;
    }

    /**
     * Merges two sorted property lists, where entries in newArr win over those in oldArr with the
     * same code. A null or empty side yields the other side compacted; when nothing differs the
     * old array itself is returned.
     */
    public static short[] mergeRefs(short[] oldArr, short[] newArr, boolean keepOriginal) {
        if (oldArr == null) return compact(newArr);
        int oldLen = countUsed(oldArr);
        if (oldLen == 0) return compact(newArr);
        if (newArr == null) return compact(oldArr);

        int newLen = countUsed(newArr);
        if (newLen == 0) return compact(oldArr);

        // The last used code of oldArr bounds the old range for the quick checks below.
        short lastOld = oldArr[oldLen - 3];
        short[] diff = null;
        int diffLen = 0;
        int newCount = 0;

        // when the code ranges do not overlap, every new entry is inserted
        if (newArr[0] > lastOld || oldArr[0] > newArr[newLen - 3]) {
            newCount = newLen / 3;
        }

        // newCount counts codes of newArr missing from oldArr; while it is zero, entries that only
        // differ in value are collected into diff.
        if (newCount == 0) {
            int oldIdx = 0;
            for (int i = 0; i < newLen; i += 3) {
                if (newArr[i] == 0) continue;
                // The search is skipped when the next old triple already holds the code, which is
                // the usual case when both lists share the same codes in order.
                if (oldIdx >= oldLen || oldArr[oldIdx] != newArr[i]) {
                    oldIdx = findIndex(oldArr, newArr[i], oldLen);
                    if (oldIdx < 0) {
                        // A missing code beyond the last old code means every remaining new entry
                        // is missing too, so they are counted at once.
                        if (newArr[i] > lastOld) {
                            newCount += (newLen - i) / 3;
                            break;
                        }
                        newCount++;
                        oldIdx = 0;
                        continue;
                    }
                }
                if (newCount == 0) {
                    if (oldArr[oldIdx + 1] != newArr[i + 1] || oldArr[oldIdx + 2] != newArr[i + 2]) {
                        if (diff == null) {
                            diff = new short[newLen - i];
                        }
                        diff[diffLen] = newArr[i];
                        diff[diffLen + 1] = newArr[i + 1];
                        diff[diffLen + 2] = newArr[i + 2];
                        diffLen += 3;
                    }
                }
                oldIdx += 3;
            }
        }

        // With no new codes, the differing values are written onto a compacted copy of oldArr,
        // cloned first under keepOriginal.
        if (newCount == 0) {
            if (diff == null) return oldArr;
            short[] result = compact(oldArr);
            if (keepOriginal && result == oldArr) {
                result = (short[]) oldArr.clone();
            }
            for (int i = 0; i < diffLen; i += 3) {
                int idx = findIndex(result, diff[i], oldLen);
                result[idx + 1] = diff[i + 1];
                result[idx + 2] = diff[i + 2];
            }
            return result;
        }

        newLen = countUsed(newArr);
        // The merged list has room for all old triples plus each missing new one. Example: old
        // {10,1,1,30,3,3} and new {20,2,2,30,9,9} give 9 shorts and the result
        // {10,1,1,20,2,2,30,9,9}.
        int totalCount = oldLen + newCount * 3;
        short[] result = newShortArray(totalCount);
        int oldIdx = 0;
        int newIdx = 0;

        // A standard two-way merge: the smaller code goes first, and on equal codes the old entry
        // is skipped and the new one written.
        for (int i = 0; i < totalCount; i += 3) {
            int lastNewIdx = newLen - 3;
            if (oldIdx <= oldLen - 3) {
                if (newIdx > lastNewIdx) {
                    if (oldIdx > oldLen - 3) return result;
                    result[i] = oldArr[oldIdx];
                    result[i + 1] = oldArr[oldIdx + 1];
                    result[i + 2] = oldArr[oldIdx + 2];
                    oldIdx += 3;
                    continue;
                }
                if (oldArr[oldIdx] == 0 || newArr[newIdx] == 0) return compact(result);
                if (oldArr[oldIdx] < newArr[newIdx]) {
                    result[i] = oldArr[oldIdx];
                    result[i + 1] = oldArr[oldIdx + 1];
                    result[i + 2] = oldArr[oldIdx + 2];
                    oldIdx += 3;
                    continue;
                }
                if (oldArr[oldIdx] == newArr[newIdx]) {
                    oldIdx += 3;
                }
                result[i] = newArr[newIdx];
                result[i + 1] = newArr[newIdx + 1];
                result[i + 2] = newArr[newIdx + 2];
            } else {
                if (newIdx > lastNewIdx) return result;
                result[i] = newArr[newIdx];
                result[i + 1] = newArr[newIdx + 1];
                result[i + 2] = newArr[newIdx + 2];
            }
            newIdx += 3;
        }

        return result;
    }

    /**
     * Grows the outer array to exactly minCapacity, keeping existing row references; inner rows
     * are shared, not copied.
     */
    static Object[][] ensureRows(Object[][] arr, int minCapacity) {
        if (arr == null) {
            return new Object[minCapacity][];
        }
        if (arr.length >= minCapacity) {
            return arr;
        }
        Object[][] newArr = new Object[minCapacity][];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }

    /**
     * Returns NaN when the code has no entry, otherwise reinterprets the stored 32 bits as a
     * float.
     */
    public static float getFloat(short[] arr, int code) {
        int position = lookupRef(arr, code);
        if (position == Integer.MAX_VALUE) return Float.NaN;
        return bitsToFloat(position);
    }

    static int floatBits(float val) {
        return Float.floatToIntBits(val);
    }

    /**
     * Copies, without clearing the source, one cell into target: the value is cloned for target
     * and placed by placeValue. Negative row or column yields -1.
     */
    public static final int moveCellRef(DoorsRecord src, int row, int col, DoorsRecord target, int newRow, int newIdx, int flag) {
        return (!isNonNegative(row) || !isNonNegative(col))
            ? -1
            : placeValue(src, row, col, target, newRow, newIdx,
                cloneValue(src.getValue(row, col), src, row, target, newRow, flag), flag);
    }

    // length without the trailing empty triples
    private static int countUsed(short[] arr) {
        int len = arr.length;
        // Example: a 9-short array whose last triple has code 0 gives 6; a final triple with a
        // non-zero code stops the loop at once.
        for (int i = len - 3; i >= 0; i -= 3) {
            if (arr[i] != 0) break;
            len -= 3;
        }
        return len;
    }

    // binary search over the codes of the triples; a miss returns -(slot + 1)
    static int findIndex(short[] arr, int target, int effectiveLength) {
        // An empty array reports slot 0, which is -1.
        if (arr.length == 0) return -1;
        int low = 0;

        // With at most one used triple only the first code is checked: a hit gives 0, a non-zero
        // code below target gives slot 1 (-2), and anything else gives slot 0 (-1).
        if (effectiveLength <= 3) {
            if (arr[0] == target) return 0;
            if (arr[0] <= target && arr[0] != 0) return -2;
            return -1;
        }

        // The search runs over triple numbers, and each is turned into an array offset by
        // multiplying by three, so a hit returns the offset of the code.
        int high = effectiveLength / 3 - 1;
        while (low <= high) {
            int mid = low + high >> 1;
            int p = mid * 3;
            short v = arr[p];
            if (v < target) {
                low = mid + 1;
            } else if (v > target) {
                high = mid - 1;
            } else {
                return p;
            }
        }

        // low is the triple number where target would be inserted; toInsertIndex turns the result
        // back into an array offset.
        return -low - 1;
    }

    /**
     * Copies a value one level or more: DoorsObjects clone themselves, Vector and ArrayList are
     * rebuilt with each element deep-copied, and arrays are copied element by element. Any other
     * non-array value is returned as the same object.
     */
    public static Object deepCopy(Object val) {
        if (val == null) return null;
        if (val instanceof DoorsObject) return ((DoorsObject) val).clone();

        if (val instanceof Vector) {
            Object[] arr = ((Vector) val).toArray();
            int size = arr.length;
            Vector result = new Vector(size);
            for (int i = 0; i < size; i++) {
                result.add(deepCopy(arr[i]));
            }
            return result;
        }

        if (val instanceof ArrayList) {
            Object[] arr = ((ArrayList) val).toArray();
            int size = arr.length;
            ArrayList result = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                result.add(deepCopy(arr[i]));
            }
            return result;
        }

        // Hashtable and HashMap clones are shallow: keys and values are shared with the original.
        if (val instanceof Hashtable) return ((Hashtable) val).clone();
        if (val instanceof HashMap) return ((HashMap) val).clone();
        if (val instanceof com.android.a.a.d.n) return ((com.android.a.a.d.n) val).clone();
        if (val instanceof com.android.a.a.d.q) return ((com.android.a.a.d.q) val).clone();

        // Non-arrays and empty arrays are returned as the same object rather than copied.
        Class cc = val.getClass().getComponentType();
        if (cc == null) return val;
        int len = Array.getLength(val);
        if (len == 0) return val;
        Object result = Array.newInstance(cc, len);
        // Primitive elements are copied directly; object elements are each deep-copied into a new
        // array of the same component type.
        if (cc.isPrimitive()) {
            System.arraycopy(val, 0, result, 0, len);
        } else {
            for (int i = 0; i < len; i++) {
                Array.set(result, i, deepCopy(Array.get(val, i)));
            }
        }

        return result;
    }

    /**
     * Clears the rows and cells a property list points at in host, leaving the list itself
     * unchanged.
     */
    public static final void clearRefs(short[] arr, DoorsRecord host, int flag) {
        if (arr == null) return;
        int len = arr.length;
        for (int i = 0; i < len; i += 3) {
            short code = arr[i];
            // Excluded codes and code 16429 are not followed.
            if (CodeClassifier.isExcluded(code) || code == 16429) continue;
            if (isSpecialCode(code)) {
                int row = packRef(arr[i + 1], arr[i + 2]);
                if (row != Integer.MAX_VALUE) clearRow(host, row, flag);
            }
            int type = getRefType(code);
            if (type > 0) {
                int row = packRef(arr[i + 1], arr[i + 2]);
                if (row != Integer.MAX_VALUE) clearCell(host, type, row, flag);
            }
        }
    }

    /**
     * A negative size yields null instead of throwing.
     */
    public static short[] newShortArray(int size) {
        return (size < 0) ? null : new short[size];
    }

    static float bitsToFloat(int val) {
        return Float.intBitsToFloat(val);
    }

    /**
     * Stores a 32-bit value with neither compaction nor copy-on-write.
     */
    public static void setRawInt(short[] arr, int code, int pos) {
        setIntFlags(arr, code, pos, false, false);
    }

    /**
     * Returns a copy of the list without the triple for code, trimmed to its used length. An
     * absent code gives the compacted list, and removing the only used triple gives null.
     */
    public static short[] removeRef(short[] arr, int code) {
        if (code == 0 || arr == null) return compact(arr);

        int used = countUsed(arr);
        int idx = findIndex(arr, code, used);
        if (idx < 0) return compact(arr);
        if (used <= 3) return null;

        int len = used - 3;
        short[] result = newShortArray(len);
        System.arraycopy(arr, 0, result, 0, idx);
        System.arraycopy(arr, idx + 3, result, idx, len - idx);
        return result;
    }

    /**
     * Turns a findIndex result into an array offset: a hit is already an offset, and a miss -(slot
     * + 1) becomes slot * 3, e.g. -3 becomes 6.
     */
    static int toInsertIndex(int idx) {
        return (idx >= 0) ? idx : (-idx - 1) * 3;
    }

    /**
     * Looks the code up in FloatView.sortedCodes, which Arrays.binarySearch requires to be sorted
     * ascending.
     */
    public static final boolean isSpecialCode(int code) {
        return Arrays.binarySearch(FloatView.sortedCodes, code) > 0;
    }

    public static final int getRefType(int code) {
        // Codes from 16001 up are looked up by their distance below 32767, so 32767 reads
        // refTypes[0]; codes outside that table fall through to the fixed cases below.
        if (code >= 16001) {
            int rel = 32767 - code;
            if (rel >= 0 && rel < FloatView.refTypes.length) return FloatView.refTypes[rel];
        }

        switch (code) {
            case 16027:
                return 24;
            case 16106:
                return 45;
            case 16385:
            case 16388:
            case 16389:
            case 16390:
            case 16391:
            case 16392:
                return 24;
            case 16386:
            case 16387:
                return 45;
            default:
                return -1;
        }
    }

    /**
     * Finds the first entry of ConstantTable.ranges that matches val: a one-element entry must
     * equal it, a two-element entry is an inclusive range. Returns the entry index, with entry 26
     * reported as 3, or -1 when none matches.
     */
    public static int findCategory(int val) {
        int[][] arr = ConstantTable.ranges;
        if (arr == null) return -1;
        int len = arr.length;
        int cat = -1;
        int i = 0;

        while (i < len) {
            if (arr[i].length == 1 && arr[i][0] == val) {
                cat = i;
                break;
            }
            if (arr[i].length == 2 && arr[i][0] <= val && arr[i][1] >= val) {
                cat = i == 26 ? 3 : i;
                break;
            }
            i++;
        }

        // With no match, the search is repeated for val - 100000, so 100005 finds an entry
        // covering 5.
        if (cat == -1) {
            int mod = val - 100000;
            for (i = 0; i < len; i++) {
                if (arr[i].length == 1 && arr[i][0] == mod) return i;
                if (arr[i].length == 2 && arr[i][0] <= mod && arr[i][1] >= mod) {
                    return i == 26 ? 3 : i;
                }
            }
        }
        return cat;
    }

    /**
     * Packs the 32-bit value into a two-character string, the high half first and the low half
     * second.
     */
    public static String packCodeString(int val) {
        return "" + (char) (val >> 16) + (char) (val & 65535);
    }

    private static final boolean isNonNegative(int val) {
        return val >= 0;
    }

}
