/*
 * Extends a cell with an array of extension attributes keyed by numeric ids and managed through
 * CellRangeUtils, covering indents, padding, spacing, line height, angle and a flag word. Once
 * that array exists, the value and index setters edit this instance in place; without it they
 * defer to the superclass. Getters return 0 when CellRangeUtils.isValid rejects the stored value,
 * and float properties are stored as hundredths. Cloning, moving and serialisation carry the array
 * along, and references are adjusted only on a move.
 */
package emo.sheet;

import com.android.a.a.x;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyleSetter;
import emo.book.model.ValueWrapper;
import emo.commonkit.CellCache;
import emo.commonkit.media.MediaObject;
import emo.doors.codec.ByteBuf;
import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.ss.recalc.RecalcEngine;
import emo.style.PictureObject;

import java.util.Arrays;

public class StyledCell extends MergeMarker implements CellStyleSetter {
    /**
     * Null means no extension attributes; delExtAttrValue falls back to a plain cached cell when a
     * removal leaves it null.
     */
    private short[] extAttrs;

    /**
     * Flag word under key 16251: bit 0x01 is locked, 0x02 hidden and 0x04 shrink. An invalid
     * stored value counts as no bits set.
     */
    private int getFlags() {
        int val = getExtAttrValue(16251);
        return CellRangeUtils.isValid(val) ? val : 0;
    }

    public StyledCell() {
        super();
    }

    public StyledCell(Object value, int attrIndex) {
        super(value, attrIndex);
    }

    @Override
    public void setAngle(float angle) {
        // Stored in hundredths, rounded half up, so 45.678 becomes 4568 and reads back as 45.68;
        // for negatives the cast truncates toward zero, so -1.234 becomes -122.
        setExtAttrValue(16259, (int) (angle * 100 + 0.5));
    }

    @Override
    public void setSpacing(float spacing) {
        setExtAttrValue(16257, (int) (spacing * 100 + 0.5));
    }

    @Override
    public void setLeftIndent(int pairDistance) {
        setExtAttrValue(16252, pairDistance);
    }

    @Override
    public void setLineHeight(float lineHeight) {
        setExtAttrValue(16258, (int) (lineHeight * 100 + 0.5));
    }

    @Override
    public void setRightIndent(int separationDistance) {
        setExtAttrValue(16253, separationDistance);
    }

    @Override
    public DoorsObject clone(DoorsRecord src, int row, DoorsRecord dest, int pos, int flag) {
        // The short form defaults isMove to true here, so attribute references are adjusted.
        return clone(src, row, dest, pos, flag, true);
    }

    @Override
    public DoorsObject clone(DoorsRecord src, int row, DoorsRecord dest, int pos, int flag, boolean isMove) {
        // The superclass builds the copied value cell; when there are no extension attributes,
        // that cell is returned as is.
        Cell cell = (Cell) super.clone(src, row, dest, pos, flag, isMove);
        if (extAttrs == null) {
            return cell;
        }

        StyledCell styledCell = new StyledCell(cell.getCellValue(), cell.getAttrIndex());
        // A move rewrites references in the array between the source and destination main records
        // at position pos; a copy duplicates the array unchanged.
        if (isMove) {
            styledCell.extAttrs = CellRangeUtils.adjustRefs(extAttrs, src.getMainRecord(), dest.getMainRecord(), pos);
        } else {
            styledCell.extAttrs = extAttrs.clone();
        }
        return styledCell;
    }

    /**
     * The copy receives a cloned array rather than sharing this one.
     */
    @Override
    public Object clone() {
        if (extAttrs == null) {
            return super.clone();
        }
        StyledCell styledCell = (StyledCell) super.clone();
        styledCell.extAttrs = extAttrs.clone();
        return styledCell;
    }

    /**
     * Produces a StyledCell holding only the extension attributes and no value; on a move,
     * references are adjusted with position 0.
     */
    @Override public CellAttribute cloneOthers(DoorsRecord src, DoorsRecord dest, boolean isMove) {
        if (extAttrs == null) {
            return super.cloneOthers(src, dest, isMove);
        }
        StyledCell styledCell = new StyledCell();

        if (isMove) {
            styledCell.extAttrs = CellRangeUtils.adjustRefs(extAttrs, src.getMainRecord(), dest.getMainRecord(), 0);
        } else {
            styledCell.extAttrs = extAttrs.clone();
        }
        return styledCell;
    }

    @Override
    public void setTopIndent(int pairDistance) {
        setExtAttrValue(16254, pairDistance);
    }

    @Override
    public void setHidden(boolean hidden) {
        int val = getFlags();
        // Sets or clears only bit 0x02 and keeps the other flags; e.g. flags 0x05 with hidden set
        // to true become 0x07.
        setExtAttrValue(16251, hidden ? (val | 0x02) : (val & (~0x02)));
    }

    /**
     * Deletes an extension attribute value.
     *
     * @param attrId the spcified attribute key
     * @return this cell entry if other attributes exist, or a new one.
     */
    @Override
    public CellAttribute delExtAttrValue(int attrId) {
        extAttrs = CellRangeUtils.removeRef(extAttrs, attrId);
        // When the last attribute is removed, a cached cell with the same value and attribute
        // index replaces this one.
        return extAttrs != null ? this : CellCache.getCellWithAttr(getCellValue(), attrIndex);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void setBottomIndent(int pairDistance) {
        setExtAttrValue(16255, pairDistance);
    }

    @Override
    public void setShrink(boolean fitToCell) {
        int val = getFlags();
        setExtAttrValue(16251, fitToCell ? (val | 0x04) : (val & (~0x04)));
    }

    @Override
    public boolean equals(Object obj) {
        // Adds an array comparison to the superclass check; the arrays match when both are null or
        // hold the same shorts.
        return super.equals(obj) && Arrays.equals(extAttrs, ((StyledCell) obj).extAttrs);
    }

    @Override
    public void setPadding(int margin) {
        setExtAttrValue(16256, margin);
    }

    @Override
    public void setLocked(boolean locked) {
        int val = getFlags();
        setExtAttrValue(16251, locked ? (val | 0x01) : (val & (~0x01)));
    }

    @Override
    public byte[] getBytes(DoorsRecord coreBook, int changeRange) {
        byte[] value = super.getBytes(coreBook, changeRange);

        ByteBuf vbuf = new ByteBuf();
        if (value != null) {
            vbuf.writeBytes(value);
        }

        // Extension attributes are appended after the value bytes; either part is skipped when it
        // serialises to null.
        byte[] flagBuf = CellRangeUtils.toBytes(extAttrs, coreBook, changeRange);
        if (flagBuf != null) {
            vbuf.writeBytes(flagBuf);
        }
        return vbuf.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 2822400;
    }

    @Override
    public int getExtAttrValue(int attrId) {
        return CellRangeUtils.lookupRef(extAttrs, attrId);
    }

    @Override
    public int getInternalType() {
        return 2822400;
    }

    @Override
    public short[] getOthersArray() {
        return extAttrs;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getLeftIndent() {
        int val = getExtAttrValue(16252);

        return CellRangeUtils.isValid(val) ? val : 0;

    }

    @Override
    public int getRightIndent() {
        int val = getExtAttrValue(16253);

        return CellRangeUtils.isValid(val) ? val : 0;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && extAttrs == null;
    }

    @Override
    public int getTopIndent() {
        int val = getExtAttrValue(16254);

        return CellRangeUtils.isValid(val) ? val : 0;

    }

    @Override
    public int getBottomIndent() {
        int val = getExtAttrValue(16255);

        return CellRangeUtils.isValid(val) ? val : 0;
    }

    @Override
    public boolean isHidden() {

        return ((getFlags() >> 1) & 1) == 1 ? true : false;
    }

    @Override
    public float getAngle() {
        int val = getExtAttrValue(16259);

        return CellRangeUtils.isValid(val) ? (float) val / 100 : 0.0F;
    }

    @Override
    public float getSpacing() {
        int val = getExtAttrValue(16257);

        return CellRangeUtils.isValid(val) ? (float) val / 100 : 0.0F;
    }

    @Override
    public float getLineHeight() {
        int val = getExtAttrValue(16258);

        return CellRangeUtils.isValid(val) ? (float) val / 100 : 0.0F;
    }

    @Override
    public boolean isShrink() {
        return ((getFlags() >> 2) & 1) == 1 ? true : false;
    }

    @Override
    public int getContentWidth() {
        // Only pictures that are not media objects report a size, taken from the loaded image when
        // there is one and otherwise from the stored picture width; all other values give 0.
        if (getCellValue() instanceof PictureObject && !(getCellValue() instanceof MediaObject)) {
            com.android.a.a.x image = ((PictureObject) getCellValue()).getImage();
            return image != null ? image.getWidth(null) : (((PictureObject) getCellValue()).getPictureWidth());
        }
        return 0;
    }

    @Override
    public int getContentHeight() {
        if (getCellValue() instanceof PictureObject && !(getCellValue() instanceof MediaObject)) {
            com.android.a.a.x image = ((PictureObject) getCellValue()).getImage();
            return image != null ? image.getHeight(null) : (((PictureObject) getCellValue()).getPictureHeight());
        }
        return 0;
    }

    @Override
    public int getPadding() {
        int val = getExtAttrValue(16256);

        return CellRangeUtils.isValid(val) ? val : 0;
    }

    @Override
    public boolean isLocked() {
        return (getFlags() & 0x01) == 1 ? true : false;
    }

    @Override
    public CellAttribute setAttrIndex(int index) {
        // With extension attributes, the instance is updated in place and returned; otherwise the
        // superclass decides.
        if (extAttrs != null) {
            if (index != attrIndex) {
                attrIndex = index;
            }
            return this;
        }
        return super.setAttrIndex(index);
    }

    @Override
    public CellAttribute setCell(Object value, int attrIndex) {
        if (extAttrs != null) {
            if (value != this.value) {
                // releaseValue has to run before the assignment, because it inspects the old
                // value.
                releaseValue(value);
                this.value = value;
            }

            if (attrIndex != this.attrIndex) {
                this.attrIndex = attrIndex;
            }
            return this;
        }
        return super.setCell(value, attrIndex);
    }

    @Override
    public CellAttribute setCellValue(Object value) {
        if (extAttrs != null) {
            if (value != this.value) {
                releaseValue(value);
                this.value = value;
            }

            return this;
        }
        return super.setCellValue(value);
    }

    /**
     * A replaced ValueWrapper value is passed to RecalcEngine.recalcFormulaCell; other values and
     * identical references are ignored.
     */
    private void releaseValue(Object newValue) {
        if (value == newValue) {
            return;
        }
        if (value instanceof ValueWrapper) {
            RecalcEngine.recalcFormulaCell((ValueWrapper) this.value);
        }
    }

    @Override
    public CellAttribute setExtAttrValue(int attrId, int attrValue) {
        // Always edits this instance and returns it, whereas the plain cell converts to a new
        // StyledCell.
        extAttrs = CellRangeUtils.setIntFlags(extAttrs, attrId, attrValue, false, true);
        return this;

    }

    @Override
    public void setOthersArray(short[] others) {
        // Stores the given array itself, and getOthersArray returns it directly, so changes
        // through either reference affect this cell.
        this.extAttrs = others;

    }
}
