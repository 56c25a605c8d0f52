/*
 * Named style entry in document storage: a name, index, pattern index, an index into the
 * workbook's shared attribute library, a flag byte and a resolved index. A resolved index of -1
 * marks an entry that has not been resolved, and the constructors and clone() set that value.
 * getBytes writes the fields in a fixed order, and the DoorsRecord clone remaps the attribute
 * index when an entry moves between workbooks.
 */
package emo.ss.style;

import app.doors.AttributeTable;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.book.model.Workbook;

public class StyleRecord implements Copyable, DoorsObject {

    private String name;

    private int attrIndex;

    private byte flags; //	0x0001 - flag1
                        //	0x0002 - flag2
    private short index;

    private short patternIndex;

    private int resolvedIndex;

    /**
     * index and resolvedIndex start at -1; attrIndex, patternIndex and flags keep their zero
     * defaults.
     */
    public StyleRecord() {
        resolvedIndex = -1;
        name = null;
        index = -1;
    }

    public StyleRecord(String name) {
        index = -1;
        resolvedIndex = -1;
        this.name = name;
    }

    public StyleRecord(String name, short index) {
        resolvedIndex = -1;
        this.name = name;
        this.index = index;
    }

    public void adjustAfterOpen(DoorsRecord recoder, int used, int curViewID) {
    }

    public void adjustAfterSave(DoorsRecord recoder, int used, int curViewID) {
    }

    public void adjustBeforeSave(DoorsRecord recoder, int used, int curViewID) {
    }

    public void clear(DoorsRecord recoder, int used, int curViewID) {
    }

    /**
     * Shallow copy for moving into another record; when the two owners belong to different
     * workbooks, attrIndex is remapped into the target's shared attribute library. Unlike clone(),
     * resolvedIndex is kept. Any exception yields null.
     */
    public DoorsObject clone(DoorsRecord record, int index, DoorsRecord dr, int used, int curViewID) {
        StyleRecord attributeRecord = null;
        try {
            attributeRecord = (StyleRecord) super.clone();
            Workbook book = record.getOwner().getWorkBook();
            Workbook workbook1 = dr.getOwner().getWorkBook();
            if (book != workbook1) {
                attributeRecord.setAttrIndex(AttributeTable.mergeAtWithDefault(book.getSharedAttrLib(), workbook1.getSharedAttrLib(), 0x1000001C, attrIndex, 0));
            }
        } catch (Exception excp) {
            attributeRecord = null;
        }
        return attributeRecord;
    }

    /**
     * The copy gets resolvedIndex -1, so it must be resolved again before use.
     */
    public Object clone() {
        StyleRecord record = null;
        try {
            record = (StyleRecord) super.clone();
            record.resolvedIndex = -1;
        } catch (CloneNotSupportedException e) {
            record = null;
        }
        return record;
    }

    public int getAttrIndex() {
        return attrIndex;
    }

    public int getResolvedIndex() {
        return resolvedIndex;
    }

    public String getName() {
        return name;
    }

    public short getIndex() {
        return index;
    }

    public short getPatternIndex() {
        return patternIndex;
    }

    public void setAttrIndex(int index) {
        attrIndex = index;
    }

    public void setName(String n) {
        name = n;
    }

    public void setIndex(short i) {
        index = i;
    }

    public void setResolvedIndex(int index) {
        resolvedIndex = index;
    }

    public void setPatternIndex(short index) {
        patternIndex = index;
    }

    /**
     * Layout: the encoded name if present, then two bytes index, two bytes patternIndex, four
     * bytes attrIndex, one flag byte and four bytes resolvedIndex, 13 bytes after the name. A null
     * name writes nothing in its place.
     */
    public byte[] getBytes(DoorsRecord dr, int version) {
        ByteBuf buf = new ByteBuf();
        if (name != null) {
            buf.writeBytes(ArrayCodec.encodeString(name));
        }
        byte temp[] = new byte[2];
        ArrayCodec.writeShort(temp , 0 , index);

        buf.writeBytes(temp);
        temp = new byte[2];
        ArrayCodec.writeShort(temp , 0 , patternIndex);

        buf.writeBytes(temp);
        temp = new byte[4];
        ArrayCodec.writeInt(temp , 0 , attrIndex);
        buf.writeBytes(temp);

        buf.writeBytes(new byte[] { flags });

        temp = new byte[4];
        ArrayCodec.writeInt(temp , 0 , resolvedIndex);
        buf.writeBytes(temp);
        return buf.toByteArray();
    }

    public int getDoorsObjectType() {
        return 0x620000;
    }

    public int getInternalType() {
        return 0x620000;
    }

    public int getSharedAttrIndex() {
        return 0;
    }

    public void prepareMove(DoorsRecord fromRecord, int fromIndex, DoorsRecord toRecord, int toIndex, int moveValue, int range) {
    }

    public boolean isFlag1() {
        return ((flags & 1) != 0);
    }

    public boolean isFlag2() {
        return ((flags & 2) != 0);
    }

    /**
     * Changes only bit 0 and keeps bit 1; with flags 2, setFlag1(true) gives 3 and setFlag1(false)
     * gives 2.
     */
    public void setFlag1(boolean value) {
        flags = (byte) (value ? flags | 1 : flags & ~1);
    }

    /**
     * Changes only bit 1; with flags 1, setFlag2(true) gives 3.
     */
    public void setFlag2(boolean value) {
        flags = (byte) (value ? flags | 2 : flags & ~2);
    }

}
