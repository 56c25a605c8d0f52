package emo.simpletext.style;

import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.simpletext.layout.TextLayoutUtil;

/**
 * Styled span stored as a DoorsObject; flags packs a priority in the low four bits plus bits 5–7
 * for compact, tabbed and aligned.
 */
public class RangeStyle implements DoorsObject {
    private int start;
    private int end;
    private boolean enabled;
    /**
     * Starts with 0x04, so the default priority is 4.
     */
    private byte flags = 0x04;
    private short[] styleIds;
    private int index = -1;

    public int getIndex() {
        return this.index;
    }

    protected DoorsRecord resolveView(DoorsRecord doorsRecord) {
        return doorsRecord.getView();
    }

    public void setPriority(byte priority) {
        // Keeps only the low four bits of priority; a priority of 0x13 stores 3. The upper flag
        // bits are preserved.
        this.flags = (byte) ((priority & 0x0F) + (0xF0 & this.flags));
    }

    public void setIndex(int styleRef) {
        this.index = styleRef;
    }

    public void setCompact(boolean compact) {
        this.flags = (byte) TextLayoutUtil.setBit(this.flags, 5, compact);
    }

    @Override
    public void adjustAfterOpen(DoorsRecord doorsRecord, int i, int i1) {

    }

    @Override
    public void adjustAfterSave(DoorsRecord doorsRecord, int i, int i1) {

    }

    @Override
    public void adjustBeforeSave(DoorsRecord doorsRecord, int i, int i1) {

    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTabbed(boolean tabbed) {
        this.flags = (byte) TextLayoutUtil.setBit(this.flags, 6, tabbed);
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setAligned(boolean aligned) {
        this.flags = (byte) TextLayoutUtil.setBit(this.flags, 7, aligned);
    }

    @Override
    public void clear(DoorsRecord doorsRecord, int i, int i1) {
        this.styleIds = null;
    }

    /**
     * Flag 3 in i2 returns a plain copy; otherwise styleIds are remapped from the source view to
     * the target view.
     */
    @Override
    public DoorsObject clone(DoorsRecord from, int i, DoorsRecord to, int i1, int i2) {
        RangeStyle rs = (RangeStyle) clone();
        if (DoorsBaseObject.getFlag(i2) == 3) {
            return rs;
        }
        if (this.styleIds != null) {
            rs.styleIds = CellRangeUtils.adjustRefs(this.styleIds, resolveView(from), resolveView(to), i2);
        }
        return rs;
    }

    @Override
    public Object clone() {
        try {
            RangeStyle rs = (RangeStyle) super.clone();
            if (this.styleIds != null) {
                rs.styleIds = this.styleIds.clone();
            }
            return rs;
        } catch (CloneNotSupportedException e) {
            return new RangeStyle();
        }
    }

    public boolean isCompact() {
        return TextLayoutUtil.isBitSet(this.flags, 5);
    }

    public boolean isTabbed() {
        return TextLayoutUtil.isBitSet(this.flags, 6);
    }

    public boolean isAligned() {
        return TextLayoutUtil.isBitSet(this.flags, 7);
    }

    public byte getPriority() {
        return (byte) (this.flags & 0x0F);
    }

    /**
     * Layout: styleIds, enabled as an int, the flags byte, then start, end and index; the order
     * must match the reader.
     */
    @Override
    public byte[] getBytes(DoorsRecord record, int i) {
        adjustBeforeSave(record, -1, -1);
        ByteBuf buf = new ByteBuf();
        byte[] bytes;
        if ((bytes = CellRangeUtils.toBytes(styleIds, record, i)) != null) {
            buf.writeBytes(bytes);
        }
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, enabled ? 1 : 0);
        buf.reserve(1);
        buf.buffer[buf.size - 1] = flags;
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, start);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, end);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, index);
        adjustAfterSave(record, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 3932160;
    }

    @Override
    public int getInternalType() {
        return 3932160;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }


    @Override
    public void prepareMove(DoorsRecord doorsRecord, int i, DoorsRecord doorsRecord1, int i1, int i2, int i3) {

    }

    // ---- the list definition's names (aux table 52): the link to the list it continues is the
    // index, single level the tabbed bit, restart the compact bit, restart by section the aligned
    // bit, the list type the priority and the list id the start.

    /** Marks this list as a copy of the list at its link index (kept in the saved int flag). */
    public void setCopy(boolean copy) {
        this.enabled = copy; // choice: the saved boolean that has no other setter holds the copy mark
    }

    /** Whether the list keeps its id (a list id of 0 gets a new random one). */
    public boolean hasFixedId() {
        return getStart() != 0;
    }

    /** Marks a list slot filled in by the importer for a slot that held no list (not saved). */
    private transient boolean placeholder;

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}
