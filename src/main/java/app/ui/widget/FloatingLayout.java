/*
 * Keeps the placement of a floating object (horizontal and vertical alignment bytes, a layout
 * type, four level offsets, a width and a height) and exposes them through the LayoutInfo getters
 * and setters. getBytes encodes the stored fields in a fixed order, between save hooks that do
 * nothing here. The page position and the coordinate state are transient and are not part of that
 * encoding. Wrap type, overlap, anchor lock, moved-by-text, table layout, position id and old
 * offset are fixed answers, and their setters ignore what they are given.
 */
package app.ui.widget;

import emo.i.i.layout.LayoutInfo;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class FloatingLayout implements DoorsObject, LayoutInfo {
    private byte horAlignType;
    private byte horAlignTo;
    private byte verAlignType;
    private byte verAlignTo;
    private byte layoutType;
    private float levelUp;
    private float levelDown;
    private float levelLeft;
    private float levelRight;
    private float width;
    private float height;
    /**
     * pageX, pageY and coordinateState are runtime values: Java serialization and getBytes both
     * skip them. coordinateState starts at 1.
     */
    private transient float pageX;
    private transient float pageY;
    private transient byte coordinateState = 1;

    public float getWidth() {
        return width;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void adjustAfterOpen(DoorsRecord doorsRecord, int obj1, int obj2) {
    }

    @Override
    public void adjustAfterSave(DoorsRecord doorsRecord, int obj1, int obj2) {
    }

    @Override
    public void adjustBeforeSave(DoorsRecord doorsRecord, int obj1, int obj2) {
    }

    public float getHeight() {
        return height;
    }

    @Override
    public void clear(DoorsRecord doorsRecord, int obj1, int obj2) {
    }

    @Override
    public DoorsObject clone(DoorsRecord doorsRecord, int obj1, DoorsRecord doorsRecord1, int obj2, int n) {
        // The records, offsets and count are ignored, and the copy is the shallow one from
        // clone(), so it is null whenever that one is.
        return (FloatingLayout) clone();
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies every field, transient ones too; if the class is not cloneable
            // the result is null.
            return (FloatingLayout) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public byte[] getBytes(DoorsRecord doorsRecord, int obj) {
        // Both save hooks are called with -1 offsets so that overrides can prepare and restore the
        // object around the encoding; here they are empty.
        adjustBeforeSave(doorsRecord, -1, -1);
        ByteBuf byteBuf = new ByteBuf();
        // Each field is reserved and then written into the last reserved slots of the buffer,
        // starting with the five bytes in field order.
        byteBuf.reserve(1);
        byteBuf.buffer[byteBuf.size - 1] = horAlignType;
        byteBuf.reserve(1);
        byteBuf.buffer[byteBuf.size - 1] = horAlignTo;
        byteBuf.reserve(1);
        byteBuf.buffer[byteBuf.size - 1] = verAlignType;
        byteBuf.reserve(1);
        byteBuf.buffer[byteBuf.size - 1] = verAlignTo;
        byteBuf.reserve(1);
        byteBuf.buffer[byteBuf.size - 1] = layoutType;
        // Next come six floats as their Float.floatToIntBits patterns, four bytes each, giving 5 +
        // 6 × 4 = 29 bytes in the order up, down, left, right, width, height; a reader must take
        // them in that order.
        byteBuf.reserve(4);
        ArrayCodec.writeInt(byteBuf.buffer, byteBuf.size - 4, Float.floatToIntBits(levelUp));
        byteBuf.reserve(4);
        ArrayCodec.writeInt(byteBuf.buffer, byteBuf.size - 4, Float.floatToIntBits(levelDown));
        byteBuf.reserve(4);
        ArrayCodec.writeInt(byteBuf.buffer, byteBuf.size - 4, Float.floatToIntBits(levelLeft));
        byteBuf.reserve(4);
        ArrayCodec.writeInt(byteBuf.buffer, byteBuf.size - 4, Float.floatToIntBits(levelRight));
        byteBuf.reserve(4);
        ArrayCodec.writeInt(byteBuf.buffer, byteBuf.size - 4, Float.floatToIntBits(width));
        byteBuf.reserve(4);
        ArrayCodec.writeInt(byteBuf.buffer, byteBuf.size - 4, Float.floatToIntBits(height));
        adjustAfterSave(doorsRecord, -1, -1);
        return null;
    }

    @Override
    public byte getCoordinateState() {
        return coordinateState;
    }

    @Override
    public int getDoorsObjectType() {
        // getInternalType returns the same fixed code.
        return 4128768;
    }

    @Override
    public byte getHorAlignTo() {
        return horAlignTo;
    }

    @Override
    public byte getHorAlignType() {
        return horAlignType;
    }

    @Override
    public int getInternalType() {
        return 4128768;
    }

    @Override
    public byte getLayoutType() {
        return layoutType;
    }

    @Override
    public float getLevelDown() {
        return levelDown;
    }

    @Override
    public float getLevelLeft() {
        return levelLeft;
    }

    @Override
    public float getLevelRight() {
        return levelRight;
    }

    @Override
    public float getLevelUp() {
        return levelUp;
    }

    @Override
    public long getOldOffset() {
        // Offsets are not tracked: this is always -1, and setOldOffset discards its argument.
        return -1;
    }

    @Override
    public float getPageX() {
        return pageX;
    }

    @Override
    public float getPageY() {
        return pageY;
    }

    @Override
    public int getPositionID() {
        // Position id and shared attribute index are always 0, and setPositionID ignores its
        // argument.
        return 0;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public byte getVerAlignTo() {
        return verAlignTo;
    }

    @Override
    public byte getVerAlignType() {
        return verAlignType;
    }

    @Override
    public byte getWrapTextType() {
        // Wrap text type is fixed at 0, and setWrapTextType ignores its argument.
        return 0;
    }

    @Override
    public boolean isAllowOverlap() {
        // isAllowOverlap, isMovedByText and isTableLayout always report true and isAnchorLock
        // false; their setters do nothing, so callers cannot change these answers.
        return true;
    }

    @Override
    public boolean isAnchorLock() {
        return false;
    }

    @Override
    public boolean isMovedByText() {
        return true;
    }

    @Override
    public boolean isTableLayout() {
        return true;
    }

    /**
     * prepareMove does nothing, and no field depends on the records passed to it.
     */
    @Override
    public void prepareMove(DoorsRecord doorsRecord, int obj1, DoorsRecord doorsRecord1, int obj2, int n1, int n2) {
    }

    @Override
    public void setAllowOverlap(boolean b) {
    }

    @Override
    public void setAnchorLock(boolean b) {
    }

    @Override
    public void setCoordinateState(byte state) {
        coordinateState = state;
    }

    @Override
    public void setHorAlignTo(byte alignTo) {
        horAlignTo = alignTo;
    }

    @Override
    public void setHorAlignType(byte alignType) {
        horAlignType = alignType;
    }

    @Override
    public void setLayoutType(byte layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public void setLevelDown(float level) {
        levelDown = level;
    }

    @Override
    public void setLevelLeft(float level) {
        levelLeft = level;
    }

    @Override
    public void setLevelRight(float level) {
        levelRight = level;
    }

    @Override
    public void setLevelUp(float level) {
        levelUp = level;
    }

    @Override
    public void setMovedByText(boolean b) {
    }

    @Override
    public void setOldOffset(long offset) {
    }

    @Override
    public void setPageX(float x) {
        pageX = x;
    }

    @Override
    public void setPageY(float y) {
        pageY = y;
    }

    @Override
    public void setPositionID(int positionId) {
    }

    @Override
    public void setTableLayout(boolean tableLayout) {
    }

    @Override
    public void setVerAlignTo(byte alignTo) {
        verAlignTo = alignTo;
    }

    @Override
    public void setVerAlignType(byte alignType) {
        verAlignType = alignType;
    }

    @Override
    public void setWrapTextType(byte wrapTextType) {
    }
}
