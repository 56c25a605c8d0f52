/*
 * Represents one cell style as five fields: an int value, two flag bytes, an int attrId and a
 * float scale. The with* methods never change this object; each passes value, flags, extFlags and
 * attrId to CellCache.getStyle in that order, with one of them replaced. getBytes writes only
 * scale, the flag bytes and attrId. The transient value is rebuilt from scale in adjustAfterOpen,
 * so that call must come after loading and before value is read.
 */
package emo.sheet.data;

import emo.book.model.CellStyle;
import emo.commonkit.CellCache;
import emo.commonkit.CellValueMarker;
import emo.commonkit.MeasureUtil;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.ebeans.ThemeColors;

/**
 * 单元格样式属性对象。
 */

public class CellAttribute implements CellValueMarker, Copyable, DoorsObject, CellStyle
{
    private int attrId;
    /**
     * Not serialized; -1 means no value.
     */
    private transient int value;
    private byte flags, extFlags;
    private float scale;
    
    public CellAttribute(){
        attrId = ThemeColors.subtleFill.d(); // choice: the default style slot, as CellCache fills it (CellFactory.getStyle(..., ThemeColors.subtleFill.d()))
        
        // Scale is left at 0.0F here, so a later adjustAfterOpen yields value 0 rather than -1.
        value = -1;
    }
    
    /**
     * 用各属性值构造
     *
     * @param col
     * @param mask
     * @param m
     * @param align
     */
    public CellAttribute(int col, byte mask, byte m, int align){
        super();
        attrId = ThemeColors.subtleFill.d();
        
        value = col;
        flags = mask;
        extFlags = m;
        // This overrides the attrId that was just set.
        attrId = align;
        // Keeps the value in points so it survives saving. With value 20 and ratio r,
        // adjustAfterOpen computes (int) (0.5 + 20 / r * r), and the added 0.5 turns a product
        // such as 19.9999 back into 20. A value of -1 maps to scale -1 and back.
        this.scale = col != -1 ? col / MeasureUtil.pixelsPerPoint : -1.0F;
    }
    
    @Override
    public int getAlignment()
    {
        // When bit 0x01 is set, 0 is returned instead of value; getBorder follows the same rule.
        return (flags & 0x01) != 0 ? 0 : value;
    }
    
    @Override
    public int getAlignmentFlag(boolean enable)
    {
        // With enable true, value is returned even when bit 0x01 is set.
        return (enable || (flags & 0x01) == 0) ? value : 0;
    }
    
    @Override
    public CellStyle withAlignment(int color)
    {
        return CellCache.getStyle(color, flags, extFlags, attrId);
    }
    
    @Override
    public void setScale(float scale)
    {
        this.scale = scale;
    }
    
    @Override
    public void adjustAfterOpen(DoorsRecord bookModel, int row, int col)
    {
        value = scale != -1 ? (int) (0.5 + scale * MeasureUtil.pixelsPerPoint) : -1;
    }
    
    @Override
    public void adjustAfterSave(DoorsRecord bookModel, int row, int col)
    {
        
    }
    
    @Override
    public void adjustBeforeSave(DoorsRecord bookModel, int row, int col)
    {
        
    }
    
    @Override
    public int getBorder()
    {
        //最低位为1时返回0
        return (flags & 0x01) != 0 ? 0 : value;
    }
    
    @Override
    public int getBorderFlag(boolean use)
    {
        return (use || (flags & 0x01) == 0) ? value : 0;
    }
    
    @Override
    public CellStyle withBorder(int border)
    {
        return CellCache.getStyle(border, flags, extFlags, attrId);
    }
    
    @Override
    public int getColor()
    {
        return value;
    }
    
    @Override
    public CellStyle withColor(int backColor)
    {
        // The argument goes into the fourth position, attrId, and value is passed unchanged.
        return CellCache.getStyle(value, flags, extFlags, backColor);
    }
    
    @Override
    public CellStyle withColorFlag(boolean color)
    {
        // Sets or clears only bit 0x01 and keeps the other bits; for flags 0x03, false gives 0x03
        // & 0xfe = 0x02.
        byte mask = (byte) (color ? flags | 0x01 : flags & 0xfe);
        return CellCache.getStyle(value, mask, extFlags, attrId);
    }
    
    @Override
    public void clear(DoorsRecord range, int row, int col)
    {
        
    }
    
    @Override
    public DoorsObject clone(DoorsRecord orig, int size, DoorsRecord target,
                             int row, int col)
    {
        // The record, size, row and column arguments are not used.
        return (DoorsObject) clone();
    }
    
    /**
     * 复制方法
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }catch(CloneNotSupportedException e)
        {
            return null;
        }
    }
    
    @Override
    public CellStyle withDecoration(boolean b)
    {
        // Works like withColorFlag, but for bit 0x02, which isLocked reads.
        byte mask = (byte) (b ? flags | 0x02 : flags & 0xfd);
        return CellCache.getStyle(value, mask, extFlags, attrId);
    }
    
    @Override
    public byte getFontStyle()
    {
        return flags;
    }
    
    @Override
    public int getFontSize()
    {
        return attrId;
    }
    
    @Override
    public boolean isWrapped()
    {
        // This is the same bit 0x01 that hides value in getAlignment and getBorder.
        return (flags & 0x01) != 0;
    }
    
    @Override
    public boolean isLocked()
    {
        return (flags & 0x02) != 0;
    }
    
    /**
     * 判断是否相等
     *
     * @param obj 需要判断的样式
     */
    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof CellStyle)){
            return false;
        }
        CellStyle st = (CellStyle) obj;
        // Accepts any CellStyle and compares it through its accessors; scale is not compared.
        return value == st.getColor() &&
                attrId == st.getFontSize() &&
                flags == st.getFontStyle() &&
                extFlags == st.getVerticalAlign();
    }
    
    @Override
    public byte[] getBytes(DoorsRecord range, int oper)
    {
        // Layout: scale float bits at 0 to 3, flags at 4, extFlags at 5, attrId at 6 to 9.
        int len = 10;
        byte[] bytes = new byte[len];
        ArrayCodec.writeInt(bytes, 0, Float.floatToIntBits(scale));
        bytes[4] = flags;
        bytes[5] = extFlags;
        ArrayCodec.writeInt(bytes, 6, attrId);
        return bytes;
    }
    
    @Override
    public int getDoorsObjectType()
    {
        return 0x2D0000;
    }
    
    @Override
    public int getInternalType()
    {
        return 0x2D0000;
    }
    
    @Override
    public int getSharedAttrIndex()
    {
        return 0;
    }
    
    @Override
    public byte getVerticalAlign()
    {
        return extFlags;
    }
    
    @Override
    public float getScale()
    {
        return scale;
    }

    @Override
    public void prepareMove(DoorsRecord orig, int row, DoorsRecord target, int targetRow, int targetCol, int size)
    {

    }

    /** The size in points (see getScale); -1 when none was set. */
    @Override
    public float getIndent()
    {
        return scale;
    }
}
