/*
 * Records where a block of laid-out paragraph text sits. It keeps a float rectangle, objectIndex
 * serving as the paragraph's address and element id, attrIndex doubling as the block's start
 * offset, and a packed short table for margins, gaps, level and the enabled flag. The table is
 * read with PackedTable.lookup, where Integer.MIN_VALUE means absent, and written with
 * AttributeUtils.setAttr; setters avoid adding entries that would only hold a default. Line count,
 * the hidden end halves, linked and fragment stay in memory only: getBytes writes the rectangle,
 * both indexes and the table.
 */
package emo.simpletext.layout;

import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.model.AttributeUtils;

public class TextBlock implements DoorsObject {

    protected float left;
    protected float top;
    protected float width;
    protected float height;
    protected int attrIndex;
    /**
     * Packed attribute table; null means every attribute is at its default. clone and copyFrom
     * give the copy its own array.
     */
    protected short[] others;

    protected int objectIndex = -1;

    /** Lines counted by the last layout; -1 means not counted yet. */
    protected int lineCount = -1;
    /** The two int halves of a hidden paragraph's end offset. */
    protected int hiddenEndLow;
    protected int hiddenEndHigh;
    protected boolean linked;
    protected boolean fragment;

    public TextBlock() {
    }

    /** The paragraph's address in the element record; stored as objectIndex (BlockView reads it so). */
    public int getAddress() {
        return objectIndex;
    }

    public void setAddress(int address) {
        this.objectIndex = address;
    }

    /**
     * Reads the same field as getAddress.
     */
    public int getElementId() {
        return objectIndex;
    }

    /**
     * The block's start offset in its paragraph, -1 when none is stored. Held in attrIndex: the
     * views set it right after copyFrom, which leaves exactly objectIndex and attrIndex out (a
     * choice, see report).
     */
    public int getOffset() {
        return attrIndex;
    }

    public void setOffset(int offset) {
        this.attrIndex = offset;
    }

    /**
     * getPosition and setPosition(int) alias the offset in attrIndex, while the float overload of
     * setPosition sets left and top.
     */
    public int getPosition() {
        return getOffset();
    }

    public void setPosition(int position) {
        setOffset(position);
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getHiddenEndLow() {
        return hiddenEndLow;
    }

    public void setHiddenEndLow(int hiddenEndLow) {
        this.hiddenEndLow = hiddenEndLow;
    }

    public int getHiddenEndHigh() {
        return hiddenEndHigh;
    }

    public void setHiddenEndHigh(int hiddenEndHigh) {
        this.hiddenEndHigh = hiddenEndHigh;
    }

    /** Whether the block is a continuation part of a table paragraph (FTView). */
    public boolean isFragment() {
        return fragment;
    }

    public void setFragment(boolean fragment) {
        this.fragment = fragment;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public int getAttrIndex() {
        return attrIndex;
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

    public void setAttrIndex(int index) {
        this.attrIndex = index;
    }

    public float getLeft() {
        return left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setObjectIndex(int objectIndex) {
        this.objectIndex = objectIndex;
    }

    public float getTop() {
        return top;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLevel(int level) {
        // Writes unless both the new and the stored level equal the default 1, so a block with no
        // level entry keeps none.
        if (level != 1 || getLevel() != 1) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16349, level));
        }
    }

    /**
     * Edges are inclusive: a block at (0, 0) sized 10 by 5 contains (10, 5) but not (10.5, 5).
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    public void clear(DoorsRecord record, int offset, int flag) {
    }

    public DoorsObject clone(final DoorsRecord sourceRecord, int sourceItem, final DoorsRecord destRecord, int destItem, int flag) {
        // Delegates to clone(), so the copy gets its own table but the same objectIndex and
        // attrIndex; unlike LayoutBox, no linked object moves between records.
        Object clone = clone();
        int FLAG = DoorsBaseObject.getFlag(flag);
        return (DoorsObject) clone;
    }

    public float getMarginTop() {
        // Margins are stored as raw float bits; a missing key reads as 0.
        int value = PackedTable.lookup(getOthers(), 16346);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public void setGapBefore(int gap) {
        // Writes when the new gap is positive or a positive gap is stored: setting 0 over a stored
        // 5 stores 0, while 0 or less on a block with no positive gap adds nothing.
        if (gap > 0 || getGapBefore() > 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16343, gap));
        }
    }

    public int getGapAfter() {
        int value = PackedTable.lookup(getOthers(), 16344);
        if (value != Integer.MIN_VALUE) return value;
        return 0;
    }

    public Object clone() {
        Object ref = null;
        try {
            // Object.clone copies the primitive fields. Only a non-empty table is replaced by a
            // fresh array, so attribute edits on the copy leave this block alone. Returns null if
            // super.clone throws CloneNotSupportedException.
            ref = super.clone();
            short[] others = getOthers();
            if (others != null && others.length > 0) {
                short[] array = new short[others.length];
                System.arraycopy(others, 0, array, 0, others.length);
                ((TextBlock) ref).others = array;
            }
        } catch (CloneNotSupportedException e) {
        }
        return ref;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Divides each length by fromScale, then multiplies by scale: with fromScale 2 and scale 3, a
     * height of 8 becomes 12. fromScale must be nonzero, and zero margins are skipped so no
     * entries are created.
     */
    public void scale(float fromScale, float scale) {
        left /= fromScale;
        left *= scale;
        top /= fromScale;
        top *= scale;
        width /= fromScale;
        width *= scale;
        setHeight(height / fromScale * scale);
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

    public void setGapAfter(int gap) {
        if (gap > 0 || getGapAfter() > 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16344, gap));
        }
    }

    public float getWidth() {
        return width;
    }

    public void setMarginTop(float value) {
        // Writes unless both the new and the stored margin are 0, so a block with no top margin
        // gains no entry from setMarginTop(0); the other margin setters follow the same rule.
        if (value != getMarginTop() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16346, Float.floatToIntBits(value)));
        }
    }

    public int getObjectIndex() {
        return objectIndex;
    }

    public byte[] getBytes(DoorsRecord record, int flag) {
        // The fixed part is six 4-byte ints: the raw float bits of left, top, width and height,
        // then objectIndex and attrIndex. The table bytes from CellRangeUtils.toBytes follow when
        // it returns any. The save hooks around the write are empty in this class.
        adjustBeforeSave(record, -1, -1);
        ByteBuf buffer = new ByteBuf();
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

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, attrIndex);

        byte[] bytes = CellRangeUtils.toBytes(getOthers(), record, flag);
        if (bytes != null)
            buffer.writeBytes(bytes);

        adjustAfterSave(record, -1, -1);
        return buffer.toByteArray();
    }

    public long getDoorsObjectSize(int flags) {
        short[] others = getOthers();
        if (others != null) {
            // Adds 2 bytes per short to the fixed 24; with 6 shorts the size is 36, and with no
            // table it is 24.
            return 4/*left*/ + 4/*top*/ + 4/*width*/
                    + 4/*height*/ + 4/*obj index*/
                    + 4/*attr index*/
                    + others.length * 2;
        }
        return 4/*left*/ + 4/*top*/ + 4/*width*/ + 4/*height*/ + 4/*index*/ + 4;
    }

    public void setMarginLeft(float value) {
        if (value != getMarginLeft() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16345, Float.floatToIntBits(value)));
        }
    }

    public void setMarginRight(float value) {
        if (value != getMarginRight() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16347, Float.floatToIntBits(value)));
        }
    }

    public float getMarginRight() {
        int value = PackedTable.lookup(getOthers(), 16347);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public void setMarginBottom(float value) {
        if (value != getMarginBottom() || value != 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16348, Float.floatToIntBits(value)));
        }
    }

    public boolean isEnabled() {
        int value = PackedTable.lookup(getOthers(), 16342);
        // True only when an entry is present and equals 1.
        return value != Integer.MIN_VALUE && value == 1;
    }

    public void setEnabled(boolean b) {
        if (b) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16342,
                    1));
        }
    }

    public int getDoorsObjectType() {
        return 3473408;
    }

    public int getInternalType() {
        return 3473408;
    }

    public int getSharedAttrIndex() {
        return 0;
    }

    public void adjustAfterSave(DoorsRecord record, int flag,
                                int flag2) {
    }

    public void prepareMove(DoorsRecord sourceRecord, int sourceItem,
                            DoorsRecord destRecord, int destItem, int flag, int flag2) {
    }

    public void adjustAfterOpen(DoorsRecord record, int flag,
                                int flag2) {
    }

    public void adjustBeforeSave(DoorsRecord record, int flag,
                                 int flag2) {
    }

    public final void setOthers(short[] others) {
        this.others = others;
    }

    public float getMarginLeft() {
        int value = PackedTable.lookup(getOthers(), 16345);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public float getMarginBottom() {
        int value = PackedTable.lookup(getOthers(), 16348);
        if (value != Integer.MIN_VALUE) return Float.intBitsToFloat(value);
        return 0;
    }

    public int getLevel() {
        int value = PackedTable.lookup(getOthers(), 16349);
        return value != Integer.MIN_VALUE ? value : 1;
    }

    public int getGapBefore() {
        int value = PackedTable.lookup(getOthers(), 16343);
        return value != Integer.MIN_VALUE ? value : 0;
    }

    public final short[] getOthers() {
        return others;
    }

    public void reset() {
        // Sets the offset held in attrIndex to 0 and drops the table, so margins, gaps, level and
        // enabled return to 0, 0, 1 and false; the rectangle and objectIndex stay.
        this.attrIndex = 0;
        setOthers(null);
    }

    public void copyFrom(TextBlock src) {
        left = src.left;
        top = src.top;
        width = src.width;
        height = src.height;
        short[] others = src.getOthers();
        // When the source has no table, this block keeps its own.
        if (others != null) {
            int size = others.length;
            short[] array = new short[size];
            System.arraycopy(src.getOthers(), 0, array, 0, size);
            setOthers(array);
        }
    }

}
