/*
 * Represents a plain sheet cell that holds only a value and is treated as shared: setCellValue,
 * setCell and setAttrIndex return a different cell from CellCache instead of editing this one, and
 * setExtAttrValue upgrades to a StyledCell. In the DoorsObject save cycle, a ComposeElement value
 * is swapped for its integer offset before saving and resolved back to an object after saving or
 * opening. Most record hooks are no-ops or return fixed sentinels, because the cell carries no
 * attributes of its own.
 */
package emo.sheet;

import emo.autosave.RecordStream;
import emo.book.model.CellAttribute;
import emo.book.model.ValueWrapper;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import app.doors.Copyable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.Disposable;
import emo.simpletext.model.ComposeElement;
import emo.ss1.attr.SheetRangeHelper;

public class Cell implements Disposable, Copyable, DoorsObject, CellAttribute {

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    public long adjustDOORSAddress(int executeRow, int executeColumn, int doorsRow, int doorsColumn, long fixedWH) {
        return -1L;
    }

    @Override
    public void clear(DoorsRecord doorsRecord, int row, int column) {
        // do nothing
    }

    @Override
    public void prepareMove(DoorsRecord oldRecord, int oldRow, DoorsRecord newRecord, int newRow, int minRow,
            int maxRow) {
        // do nothing
    }

    public long readContent(RecordStream stream, long offset, DoorsRecord doorsRecord, int row, int column) {
        return -1;
    }

    @Override
    public DoorsObject clone(DoorsRecord srcRecord, int srcRows, DoorsRecord destRecord, int destRows, int attribute) {
        return clone(srcRecord, srcRows, destRecord, destRows, attribute, false);
    }

    /**
     * Clones the value for the destination record and wraps it in a cell obtained from
     * CellCache.getCell.
     */
    @Override
    public DoorsObject clone(DoorsRecord srcRecord, int srcRows, DoorsRecord destRecord, int destRows, int attribute,
            boolean isMove) {

        Object tValue;
        if (value instanceof DoorsObject) {
            // With flag 3, a ComposeElement is not copied; instead the destination main record's
            // getObject(23, offset) is looked up using the element's offset.
            if (DoorsBaseObject.getFlag(attribute) == 3 && value instanceof ComposeElement) {
                // the compose element is looked up again by its offset in the destination record
                ComposeElement ce = (ComposeElement) value;
                int oValue = ce.getOffsetCol();
                tValue = destRecord.getMainRecord().getObject(23, oValue);
            } else {
                tValue = ((DoorsObject) value).clone(srcRecord.getMainRecord(), srcRows, destRecord.getMainRecord(),
                        destRows, attribute);
            }
        } else {
            // Values that are not DoorsObjects, such as Long or String, are deep-cloned through
            // CellTextUtil.
            tValue = CellTextUtil.deepClone(value);
        }
        return (DoorsObject) CellCache.getCell(tValue);
    }

    /**
     * Chooses a code by value class: a Long that survives the int round trip, e.g. 5L, gives
     * 38915, while 3000000000L does not and gives 38913. Null and unrecognised values fall back to
     * the code that getDoorsObjectType returns.
     */
    @Override
    public int getInternalType() {
        if (value instanceof Long) {
            Long lValue = (Long) value;

            if (lValue == lValue.intValue()) {
                return 38915;
            } else {
                return 38913;
            }
        } else if (value instanceof Double) {
            return 38917;
        } else if (value instanceof ValueWrapper) {
            return 38919;
        } else if (value instanceof String) {
            return 38924;
        }
        return 2818048;
    }

    @Override
    public int getDoorsObjectType() {
        return 2818048;
    }

    /**
     * Public and mutable, yet the setters treat cells as shared and return other instances; only
     * the save and open hooks and dispose write it in place.
     */
    public Object value;

    public Cell() {
    } // empty cell

    public Cell(Object value) {
        this.value = value;
    }

    /**
     * Any Integer value is taken as an offset written by adjustBeforeSave and replaced with the
     * result of getObject(23, offset) on the main record.
     */
    @Override
    public void adjustAfterOpen(DoorsRecord coreBook, int row, int column) {
        if (value instanceof Integer) {
            int script = ((Integer) value).intValue();
            value = coreBook.getMainRecord().getObject(23, script);
        }
    }

    @Override
    public void adjustAfterSave(DoorsRecord coreBook, int row, int column) {
        // Restores the live object after saving, because adjustBeforeSave left the integer offset
        // in the field.
        adjustAfterOpen(coreBook, row, column);
    }

    @Override
    public void adjustBeforeSave(DoorsRecord coreBook, int row, int column) {

        // Compose elements of type 10000 stay as objects; all other compose elements are saved as
        // their integer offset.
        if (value instanceof ComposeElement) {

            if (((ComposeElement) value).getElementType() == 10000) {
                return;
            }

            value = Integer.valueOf(((ComposeElement) value).getOffsetCol());
        }
    }

    @Override
    public byte[] getBytes(DoorsRecord coreBook, int changeRange) {
        return SheetRangeHelper.toBytes(coreBook, value, changeRange);
    }

    public long getDoorsObjectSize(int flag) {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Object getCellValue() {
        return value;
    }

    @Override
    public boolean isBlank() {
        return value == null;
    }

    public long getCompatibleIndex() {
        return -10000L;
    }

    public long writeContent(RecordStream target, DoorsRecord coreBook, int row, int column) {
        return -1;
    }

    public void setCompatibleIndex(long index) {
    }

    @Override
    public int getAttrIndex() {
        return -1;
    }

    @Override
    public CellAttribute cloneOthers(DoorsRecord src, DoorsRecord dest, boolean isMove) {
        return null;
    }

    public int getAttrType() {
        return 0;
    }

    /**
     * Null input yields null, not an empty cell; passing the current value reference returns this,
     * and anything else returns a cell from CellCache.
     */
    @Override
    public CellAttribute setCellValue(Object value) {
        if (value == null) {
            return null;
        }
        return (value != this.value) ? (CellCache.getCell(value)) : this;
    }

    /**
     * Values are compared by reference, so two cells holding equal but distinct strings are not
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof CellAttribute && ((CellAttribute) obj).getType() == getType()
                && value == ((Cell) obj).value;
    }

    /**
     * A cacheable value may be shared, so the cell itself is returned; otherwise the copy gets a
     * deep clone of the value.
     */
    @Override
    public Object clone() {
        if (ConstantPool.isCacheable(value)) {
            return this;
        }
        try {
            Cell cell = (Cell) super.clone();
            cell.value = CellTextUtil.deepClone(value);
            return cell;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    /**
     * Cacheable values may be shared by other cells, so only non-cacheable ones are disposed and
     * cleared.
     */
    @Override
    public void dispose() {
        if (!ConstantPool.isCacheable(value)) {
            CellTextUtil.disposeObject(value);
            value = null;
        }
    }

    @Override
    public String toString() {
        if (null == value) {
            return "null";
        }
        return value.toString();
    }

    @Override
    public CellAttribute cloneAttribute() {
        return CellCache.getCell((Object) null);
    }

    @Override
    public short[] getOthersArray() {
        return null;
    }

    @Override
    public void setOthersArray(short[] others) {

    }

    /**
     * A plain cell stores no extension attributes, so every id reads as Integer.MAX_VALUE.
     */
    @Override
    public int getExtAttrValue(int attrId) {
        return Integer.MAX_VALUE;
    }

    @Override
    public CellAttribute setExtAttrValue(int attrId, int attrValue) {
        // Upgrades to a StyledCell with attribute index -1 carrying this value and returns that
        // new cell, leaving this one unchanged.
        return new StyledCell(value, -1).setExtAttrValue(attrId, attrValue);
    }

    @Override
    public CellAttribute setCell(Object value, int attrIndex) {
        // Index -1 means no attribute; this instance is reused only when the value reference is
        // unchanged and no index is requested.
        return (value != this.value) || (attrIndex != -1) ? (CellCache.getCellWithAttr(value, attrIndex)) : this;
    }

    @Override
    public CellAttribute delExtAttrValue(int attrId) {
        return this;
    }

    @Override
    public CellAttribute setAttrIndex(int index) {
        return (index != -1) ? (CellCache.getCellWithAttr(value, index)) : this;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

}
