/*
 * Holds a laid-out box as a float rectangle plus objectIndex, which points at an editable object
 * in slot 49 of the record's store. Kind, mode and the four margins live in the inherited packed
 * short table, read with PackedTable.lookup and written with AttributeUtils.setAttr. Getters fall
 * back to defaults when a key is absent, and setters skip writes that would only store a default.
 * getBytes appends the rectangle and index after the base object's bytes, and clone carries the
 * linked object into the destination record.
 */
package emo.simpletext.layout;

import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.editor.control.EditableObject;
import emo.fc.oox.drawing.DiagramLoader;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.model.AttributeUtils;

public class LayoutBox extends DoorsBaseObject {

    protected float left;
    protected float top;
    protected float width;
    protected float height;

    /**
     * -1 until setObjectIndex or clone gives the box a linked object.
     */
    protected int objectIndex = -1;

    public LayoutBox() {
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setPosition(float left, float top) {
        this.left = left;
        this.top = top;
    }

    /**
     * The third and fourth arguments become width and height directly, so setBounds(10, 20, 30,
     * 40) spans x from 10 to 50.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.width = right;
        this.height = bottom;
    }

    public void setObjectIndex(int objectIndex) {
        this.objectIndex = objectIndex;
    }

    public void setKind(short kind) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16290, kind));
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setMargins(float left, float top, float right, float bottom) {
        setMarginLeft(left);
        setMarginTop(top);
        setMarginRight(right);
        setMarginBottom(bottom);
    }

    public void setMode(short mode) {
        // Skips the write only when both the new and the current mode equal the default 2, so a
        // box with no mode entry keeps none; any other value, including 2 replacing a stored 3, is
        // written.
        if (mode != 2 || getMode() != 2) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16337, mode));
        }
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean contains(float x, float y) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Returns the base clone as is when getFlag yields 3. Otherwise, if the source holds an
     * EditableObject at slot 49, objectIndex, moveCellRef carries it into the destination store.
     * That object is then given its new index and refreshed when it asks for it, and the clone
     * points at that index; with no such object the clone keeps the old index.
     */
    public DoorsObject clone(final DoorsRecord sourceRecord, int sourceItem, final DoorsRecord destRecord, int destItem, int flag) {
        LayoutBox box = (LayoutBox) super.clone(sourceRecord, sourceItem, destRecord, destItem, flag);
        int FLAG = getFlag(flag);
        if (FLAG == 3) {
            return box;
        }
        Object obj = sourceRecord.getObject(49, objectIndex);
        if (obj != null && obj instanceof EditableObject) {
            final int index = CellRangeUtils.moveCellRef(sourceRecord, 49,
                    objectIndex, destRecord.getStore(), 49, -1, flag);
            EditableObject editable = (EditableObject) destRecord.getStore().getObject(49, index);
            editable.setIndex(index);
            if (editable.needsRefresh()) {
                editable.refresh(); // as the other needsRefresh callers do
            }
            box.objectIndex = index;
        }
        return box;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Divides each length by fromScale, then multiplies by scale: with fromScale 2 and scale 3, a
     * left of 10 becomes 15. fromScale must be nonzero, and margins of 0 are skipped so no zero
     * entries are added.
     */
    public void scale(float fromScale, float scale) {
        left /= fromScale;
        left *= scale;
        top /= fromScale;
        top *= scale;
        width /= fromScale;
        width *= scale;
        height /= fromScale;
        height *= scale;
        float value = getMarginLeft();
        if (value != 0) {
            value /= fromScale;
            value *= scale;
            setMarginLeft(value);
        }
        value = getMarginTop();
        if (value != 0) {
            value /= fromScale;
            value *= scale;
            setMarginTop(value);
        }
        value = getMarginRight();
        if (value != 0) {
            value /= fromScale;
            value *= scale;
            setMarginRight(value);
        }
        value = getMarginBottom();
        if (value != 0) {
            value /= fromScale;
            value *= scale;
            setMarginBottom(value);
        }
    }

    public void setMarginTop(float value) {
        // Writes unless both the new and the stored margin are 0, so clearing a margin of 5 stores
        // 0, but setting 0 on a box with no entry adds nothing; the float is stored as its raw
        // bits.
        if (value != getMarginTop() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16339, Float.floatToIntBits(value)));
        }
    }

    public void setMarginLeft(float value) {
        if (value != getMarginLeft() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16338, Float.floatToIntBits(value)));
        }
    }

    public void setMarginRight(float value) {
        if (value != getMarginRight() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16340, Float.floatToIntBits(value)));
        }
    }

    public float getMarginRight() {
        // Integer.MIN_VALUE marks a missing key; otherwise the int is the float's raw bits. The
        // other margin getters work the same way with their own keys.
        int value = PackedTable.lookup(getOthers(), 16340);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public void setMarginBottom(float value) {
        if (value != getMarginBottom() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16341, Float.floatToIntBits(value)));
        }
    }

    public float getMarginBottom() {
        int value = PackedTable.lookup(getOthers(), 16341);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public float getMarginTop() {
        int value = PackedTable.lookup(getOthers(), 16339);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public float getMarginLeft() {
        int value = PackedTable.lookup(getOthers(), 16338);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public short getKind() {
        int value = PackedTable.lookup(getOthers(), 16290);
        return value != Integer.MIN_VALUE ? (short) value : -1;
    }

    public short getMode() {
        int value = PackedTable.lookup(getOthers(), 16337);
        return value != Integer.MIN_VALUE ? (short) value : 2;
    }

    public int getObjectIndex() {
        return objectIndex;
    }

    @Override
    public byte[] getBytes(DoorsRecord record, int flags) {
        // The appended layout is five 4-byte ints: the raw float bits of left, top, width and
        // height, then objectIndex, each written into the four bytes reserve just made room for.
        adjustBeforeSave(record, -1, -1);
        ByteBuf buffer = new ByteBuf();
        byte[] bytes = super.getBytes(record, flags);
        if (bytes != null)
            buffer.writeBytes(bytes);
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float
                .floatToIntBits(left));

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float
                .floatToIntBits(top));

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float
                .floatToIntBits(width));

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float
                .floatToIntBits(height));

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, objectIndex);

        adjustAfterSave(record, -1, -1);
        return buffer.toByteArray();
    }

    @Override
    public int getAttrType() {
        return -1;
    }

    @Override
    public long getDoorsObjectSize(int flags) {
        short[] others = getOthers();
        // The table costs 4 bytes plus 2 per short, added to six 4-byte slots; with 6 shorts that
        // is 16 + 24 = 40.
        int othersSize = 4 + (others != null ? others.length : 0) * 2;
        return 4/*left*/ + 4/*top*/ + 4/*width*/ + 4/*height*/ + 4/*obj index*/ + 4
                + othersSize;
    }

    public void reset() {
        // Dropping the table returns kind, mode and every margin to -1, 2 and 0; the rectangle and
        // objectIndex stay.
        setOthers(null);
    }

    @Override
    public int getDoorsObjectType() {
        return 3407872;
    }

    @Override
    public int getInternalType() {
        return 3407872;
    }
}
