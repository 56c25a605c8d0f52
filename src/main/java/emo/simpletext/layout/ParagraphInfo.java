/*
 * Stores a paragraph's layout record: two arrays of child records (TextBlock xItems and LayoutBox
 * wItems), plain page fields, and a packed attribute table inherited from DoorsBaseObject and
 * reached through getOthers and setOthers. Each packed setter writes one integer key through
 * AttributeUtils.setAttr and stores the result back; each getter reads it with PackedTable.lookup
 * and returns its own default when the lookup yields Integer.MIN_VALUE. Float values travel as
 * their raw int bits. clone, getBytes, getDoorsObjectSize and dispose all walk xItems first and
 * then wItems, delegating to each child.
 */
package emo.simpletext.layout;

import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ByteBuf;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.model.AttributeUtils;

/**
 * 段落信息。
 *
 */
public class ParagraphInfo extends DoorsBaseObject {
    /**
     * clone, dispose and getDoorsObjectSize call into every entry of these arrays, so entries must
     * not be null there, while getBytes skips null ones.
     */
    protected TextBlock[] xItems;
    protected LayoutBox[] wItems;
    /** The page's layout as DocumentView.buildPageInfo records it: direction, flags, margins, spread, content height. */
    protected short direction;
    protected int pageFlags;
    protected float leftMargin;
    protected float rightMargin;
    protected float topMargin;
    protected float bottomMargin;
    protected boolean spread;
    protected float contentHeight;

    public void setDirection(short direction) {
        this.direction = direction;
    }

    public void setPageFlags(int pageFlags) {
        this.pageFlags = pageFlags;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public void setContentHeight(float contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * Writes unconditionally, unlike setGap and setMargin, so even a negative span is stored and
     * read back by getSpan.
     */
    public void setSpan(int span) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16329, span));
    }

    public void setGap(int gap) {
        // Skips the write when both the new and the stored gap are 0 or less: setGap(0) on a
        // record with no gap keeps the key absent, while with a stored 5, setGap(0) writes 0.
        if (gap > 0 || getGap() > 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16330, gap));
        }
    }

    public void setOffset(int offset) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16331, offset));
    }

    public void setMargin(int margin) {
        // Same guard as setGap: a margin of 0 or less is written only to overwrite a positive
        // stored margin.
        if (margin > 0 || getMargin() > 0) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16332, margin));
        }
    }

    public void setPadding(int pad) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16333, pad));
    }

    /**
     * 设定对齐方式。
     *
     * @param align 要设定的对齐方式
     */
    public void setAlign(byte align) {
        // Stores the byte widened to int, so negative codes keep their sign; getAlign casts back
        // and answers -1 when unset.
        setOthers(AttributeUtils.setAttr(getOthers(), 16326, (int) align));
    }

    /**
     * 设定缩进值。
     *
     * @param indent 要设定的缩进值
     */
    public void setIndent(float indent) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16336, Float.floatToIntBits(indent)));
    }

    /**
     * 设置段落类型，值为2且原本也为2时不写入。
     *
     * @param type 段落类型值
     */
    public void setKind(short type) {
        // Since getKind defaults to 2, writing 2 is skipped both when 2 is stored and when the key
        // is absent, so the key appears only after a different kind is set.
        if ((type != 2) || (getKind() != 2)) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16320, type));
        }
    }

    /**
     * Keeps the caller's array itself; the getters below return that same reference.
     */
    public void setWItems(LayoutBox[] wItems) {
        this.wItems = wItems;
    }

    public void setXItems(TextBlock[] xItems) {
        this.xItems = xItems;
    }

    public TextBlock[] getXItems() {
        return xItems;
    }

    public LayoutBox[] getWItems() {
        return wItems;
    }

    public float getIndent() {
        // Integer.MIN_VALUE is treated as unset, and its bit pattern is also that of -0.0f, so a
        // stored -0.0f indent reads back as 0f.
        int r = PackedTable.lookup(getOthers(), 16336);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        return 0f;
    }

    /**
     * 获取行距。
     *
     * @return 行距，未设置时为-1
     */
    public float getSpacing() {
        int r = PackedTable.lookup(getOthers(), 16398);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        // Unlike the other float getters, an unset spacing answers -1 rather than 0, so it differs
        // from a stored 0.
        return -1f;
    }

    public void setSpacing(float spacing) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16398, Float.floatToIntBits(spacing)));
    }

    public float getLeading() {
        int r = PackedTable.lookup(getOthers(), 16335);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        return 0f;
    }

    public float getBottom() {
        // Reads key 16322, the key setDecorationPadding writes.
        int r = PackedTable.lookup(getOthers(), 16322);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        return 0f;

    }

    public float getTop() {
        // Reads key 16321, the key setLeadingUnit writes.
        int r = PackedTable.lookup(getOthers(), 16321);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        return 0f;
    }

    public float getLeft() {
        // Reads key 16323, the key setHeight writes.
        int r = PackedTable.lookup(getOthers(), 16323);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        return 0f;
    }

    public float getRight() {
        // Reads key 16324, the key setWidth writes.
        int r = PackedTable.lookup(getOthers(), 16324);
        if (r != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(r);
        }
        return 0f;
    }

    /**
     * 获取段落类型。
     *
     * @return 段落类型值
     */
    public short getKind() {
        int r = PackedTable.lookup(getOthers(), 16320);
        if (r != Integer.MIN_VALUE) {
            return (short) r;
        }
        // An absent kind reads as 2, the value setKind avoids writing.
        return 2;
    }

    public int getCount() {
        int r = PackedTable.lookup(getOthers(), 16325);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return 0;
    }

    /**
     * 获取段落对齐方式。
     *
     * @return 段落对齐方式
     */
    public byte getAlign() {
        int r = PackedTable.lookup(getOthers(), 16326);
        if (r != Integer.MIN_VALUE) {
            return (byte) r;
        }
        // -1 marks an unset alignment; getColumns, getRows, getSpan, getOffset and getPadding use
        // the same -1 default, while getGap, getMargin and getCount default to 0.
        return -1;
    }

    public int getColumns() {
        int r = PackedTable.lookup(getOthers(), 16327);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return -1;
    }

    public int getRows() {
        int r = PackedTable.lookup(getOthers(), 16328);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return  -1;
    }

    public int getSpan() {
        int r = PackedTable.lookup(getOthers(), 16329);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return -1;
    }

    public int getGap() {
        int r = PackedTable.lookup(getOthers(), 16330);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return 0;
    }

    public int getOffset() {
        int r = PackedTable.lookup(getOthers(), 16331);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return -1;
    }

    public int getMargin() {
        int r = PackedTable.lookup(getOthers(), 16332);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return 0;
    }

    public int getPadding() {
        int r = PackedTable.lookup(getOthers(), 16333);
        if (r != Integer.MIN_VALUE) {
            return r;
        }
        return -1;
    }

    public boolean isFlag() {
        int r = PackedTable.lookup(getOthers(), 16334);
        if (r != Integer.MIN_VALUE) {
            // Only a stored 1 counts as set; any other stored value reads false.
            return (r == 1);
        }
        return false;
    }

    public void setLeading(float leading) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16335, Float.floatToIntBits(leading)));
    }

    @Override
    public DoorsObject clone(DoorsRecord source, int srcpos, DoorsRecord target, int tarpos, int flag) {
        // After the base clone, both child arrays are rebuilt, so the copy gets new arrays whose
        // entries are cloned with the same source, target, positions and flag.
        ParagraphInfo obj = (ParagraphInfo) super.clone(source, srcpos, target, tarpos, flag);
        if (xItems != null) {
            int len = xItems.length;
            obj.xItems = new TextBlock[len];
            for (int i = 0; i < len; i++) {
                obj.xItems[i]=(TextBlock)xItems[i].clone(source, srcpos, target, tarpos, flag);
            }
        }
        if (wItems != null) {
            int len = wItems.length;
            obj.wItems = new LayoutBox[len];
            for (int i = 0; i < len; i++) {
                obj.wItems[i] = (LayoutBox) wItems[i].clone(source, srcpos, target, tarpos, flag);
            }
        }
        DoorsBaseObject.getFlag(flag);
        return obj;
    }

    public void setDecorationPadding(float dp) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16322, Float.floatToIntBits(dp)));
    }

    public void dispose() {
        // Each child is reset before its slot is nulled; then both arrays and the packed table are
        // dropped, leaving the record empty.
        int len = xItems != null ? xItems.length : 0;
        for (int i = 0; i < len; i++) {
            xItems[i].reset();
            xItems[i] = null;
        }
        xItems = null;
        len = wItems != null ? wItems.length : 0;
        for (int i = 0; i < len; i++) {
            wItems[i].reset();
            wItems[i] = null;
        }
        wItems = null;
        setOthers(null);
    }

    public void setLeadingUnit(float leadingUnit) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16321, Float.floatToIntBits(leadingUnit)));
    }

    public void setHeight(float height) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16323, Float.floatToIntBits(height)));
    }

    public void setWidth(float width) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16324, Float.floatToIntBits(width)));
    }

    @Override
    public int getAttrType() {
        return 268435473;
    }

    @Override
    public byte[] getBytes(DoorsRecord parent, int flag) {
        // adjustBeforeSave and adjustAfterSave bracket the whole write, both called with -1, -1;
        // the bytes are the base object's, then each non-null xItems entry, then each non-null
        // wItems entry, in array order.
        adjustBeforeSave(parent, -1, -1);
        ByteBuf buf = new ByteBuf();
        byte[] bytes = super.getBytes(parent, flag);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }
        int len = xItems != null ? xItems.length : 0;
        for (int i = 0; i < len; i++) {
            if (xItems[i] != null) {
                buf.writeBytes(xItems[i].getBytes(parent, flag));
            }
        }
        len = wItems != null ? wItems.length : 0;
        for (int i = 0; i < len; i++) {
            if (wItems[i] != null) {
                buf.writeBytes(wItems[i].getBytes(parent, flag));
            }
        }
        adjustAfterSave(parent, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public long getDoorsObjectSize(int flag) {
        // Counts 4 + 4 plus 2 per element of getOthers(), then 4 per array plus each child's own
        // size; with six packed elements and no children: 4 + 4 + 12 + 4 + 4 = 28.
        int result = 4 + 4 + ((getOthers() != null) ? getOthers().length : 0) * 2;
        int len = xItems != null ? xItems.length : 0;
        result += 4;
        for (int i = 0; i < len; i++) {
            result = (int) (result + xItems[i].getDoorsObjectSize(flag));
        }
        len = wItems != null ? wItems.length : 0;
        result += 4;
        for (int i = 0; i < len; i++) {
            result = (int) (result + wItems[i].getDoorsObjectSize(flag));
        }
        return result;
    }

    @Override
    public int getDoorsObjectType() {
        return 0x330000;
    }

    @Override
    public int getInternalType() {
        return 0x330000;
    }

    public void setFlag(boolean flag) {
        // Only true is ever written; setFlag(false) leaves the key as it is, so it does not change
        // what isFlag reads.
        if (flag) {
            setOthers(AttributeUtils.setAttr(getOthers(), 16334, (flag) ? 1 : 0));
        }
    }

    public TextBlock[] getParagraphBlocks() {
        // Returns the xItems array itself, as getXItems and getTextBlocks do; getNoteBoxes
        // likewise returns wItems.
        return xItems;
    }

    public TextBlock[] getTextBlocks() {
        return xItems;
    }

    public LayoutBox[] getNoteBoxes() {
        return wItems;
    }

    public void setCount(int count) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16325, count));
    }

    public void setColumns(int cols) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16327, cols));
    }

    public void setRows(int rows) {
        setOthers(AttributeUtils.setAttr(getOthers(), 16328, rows));
    }
}
