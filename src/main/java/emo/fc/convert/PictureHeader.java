/*
 * Decodes a picture header from a DataStream in one of two layouts. The index constructor reads
 * scale, margin and an optional border only for versions of 68 and up. The stream-only constructor
 * starts at offset 0 and reads size, position and a border flag. Fields are set once in a
 * constructor and exposed through getters, and fields a layout does not read keep their zero
 * defaults.
 */
package emo.fc.convert;

import emo.fc.d.charfmt.CellBorder;
import emo.i.build.DataStream;

public class PictureHeader {

    private int index;

    //数据版本
    protected int version;

    protected char kind;
    protected float scaleX;
    protected float scaleY;
    protected float marginX;
    protected float marginY;
    //边框
    public CellBorder attributes;
    //图片宽度
    private float width;
    //图片高度
    private float height;
    //图片相对左边距离
    private int left;
    //图片相对顶部距离
    private int top;


    public PictureHeader(int index,DataStream ds){
        this.index = index;
        ds.setFlags(index);
        version = ds.readUnsignedByte();
        // Older versions leave kind, scales, margins and attributes at their defaults.
        if(version >= 68){
            kind = (char)ds.readChar();
            ds.truncate(22);
            // Raw values are divided into fractional units, e.g. a raw scale of 50 gives 2.5 and a
            // raw margin of 25 gives 2.5.
            scaleX = ds.readChar()/20F;
            scaleY = ds.readChar()/20F;
            marginX = ds.readChar()/10F;
            marginY = ds.readChar()/10F;
            ds.truncate(10);
            int i,sz = ds.readVersion();
            if(sz-16>=ds.available()){
                i = ds.readUnsignedByte();
                attributes = new CellBorder(i);

                ds.truncate(4);
                // The border is flagged dirty when bit 8 of its source value differs from bit 8 of
                // the value read after truncate(4).
                if(((i>>8)&1)!=((ds.readUnsignedByte()>>8)&1))
                    attributes.dirty = true;
            }
        }
    }

    public PictureHeader(DataStream ds){
        this.index =0;
        ds.setFlags(index);
        version = ds.readUnsignedByte();
        ds.truncate(0x10);
        width = ds.readUnsignedByte()/20F;
        height = ds.readUnsignedByte()/20F;
        ds.truncate(0x10);
        // Integer division drops the remainder, so a raw 125 becomes 12.
        left= ds.readUnsignedByte()/10;
        top = ds.readUnsignedByte()/10;
        int sz = ds.readVersion()-ds.available();
        if(sz>0x12){
            ds.truncate(0x10);
            int i = ds.readShort();
            if(i!=0){
                attributes = new CellBorder(0x106);
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getMarginX() {
        return marginX;
    }

    public float getMarginY() {
        return marginY;
    }

}
