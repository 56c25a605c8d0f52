/*
 * Base for document objects that carry an index into the document's shared attribute table (from
 * getRecordCache) and an array of references to other sheets (others). Subclasses turn on
 * attribute handling by returning a positive getAttrType; the base returns 0, so it skips every
 * attribute step. Copying, moving, clearing and saving keep both pieces in step: the attribute
 * index is merged between the source and target tables, and CellRangeUtils rewrites the references
 * against the sheet from getOtherSheet, which by default is the record's parent.
 */
package app.doors;

import emo.doors.codec.ByteBuf;

import java.io.Serializable;

public abstract class DoorsBaseObject implements DoorsObject, Serializable {

    /**
     * Index into the AttributeTable. It matters only when getAttrType is positive, and clone()
     * resets it to 0.
     */
    private int sharedAttrIndex;
    
    protected short[] others;
    
    /**
     * Shifting left by n moves bit 31-n into the sign bit, so this tests bit 26. For example,
     * 0x04000000 << 5 is 0x80000000, which is negative, so the result is true. The next three
     * methods test bits 27, 25 and 24.
     */
    public final static boolean isRealtimeSave(int flag) {
    	return ((flag << 5) < 0);
    }
    
    public final static boolean isChartClone(int flag) {
    	return ((flag << 4) < 0);
    }
    
    public final static boolean isChartShapeClone(int flag) {
    	return ((flag << 6) < 0);
    }
    
    public final static boolean isSheetChartAutoshapeClone(int flag) {
    	return ((flag << 7) < 0);
    }
    
    /**
     * The arithmetic shift keeps the sign: 0x30000000 gives 3, but 0x80000000 gives -8.
     */
    public final static int getFlag(int flag) {
    	return (flag >> 28);		// the flag is kept in the top bits
    }

	@Override
	public void adjustAfterOpen(final DoorsRecord sheet, int row, int column) {
	}

	@Override
	public void adjustAfterSave(final DoorsRecord sheet, int row, int column) {
	}

	@Override
	public void adjustBeforeSave(final DoorsRecord sheet, int row, int column) {
	}

	@Override
	public void clear(final DoorsRecord sheet, int row, int column) {
		if (getAttrType() > 0 && sheet != null && sheet.getDocument() != null) {
			setSharedAttrIndex(sheet.getDocument().getRecordCache(), 0, column, column);
		}
		CellRangeUtils.clearRefs(others, getOtherSheet(sheet), column);
	}

	@Override
	public DoorsObject clone(final DoorsRecord src, int srow1,
			final DoorsRecord target, int trow, int version) {
		// The plain clone is shallow, so others still shares this object's array until one of the
		// branches below replaces it.
		final DoorsBaseObject base = (DoorsBaseObject) clone();
		if (base == null) {
			return null;
		}
		final int kind = getAttrType();
		if (kind > 0) {
			final AttributeTable srcAttr = src.getDocument().getRecordCache();
			final AttributeTable tgtAttr = target.getDocument().getRecordCache();
			int srcIndex = sharedAttrIndex;
			srcIndex = AttributeTable.mergeAtWithDefault(srcAttr, tgtAttr,
					kind, srcIndex, version);
			base.setSharedAttrIndex(srcAttr, tgtAttr, srcIndex, version,
					version);
		}
		// Flag 3 keeps the references as they are, copying only the array; any other flag rewrites
		// them from the source's other sheet to the target's.
		if (getFlag(version) == 3) {
			if (others != null) {
				base.others = others.clone();
			}
		} else {
			base.others = CellRangeUtils.adjustRefs(others, getOtherSheet(src),
					getOtherSheet(target), version);
		}
		return base;
	}

	@Override
	public Object clone() {
		try {
			final DoorsBaseObject base = (DoorsBaseObject) super.clone();
			// Zeroed so the copy holds no index into a table it was never merged into; the
			// clone(...) overload merges a new one when attributes apply.
			base.sharedAttrIndex = 0;
			return base;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(final DoorsRecord sheet, int version) {
		ByteBuf bb = new ByteBuf();
		final AttributeTable at = sheet.getDocument().getRecordCache();
		byte[] buf;
		// Only types 8 and above write their attribute; types 1 to 7 still merge indexes but save
		// only the references.
		if (getAttrType() >= 8) {
			buf = at.encodeAttribute(getAttrType(), sharedAttrIndex, true, version);
			if (buf != null) {
				bb.writeBytes(buf);
			}
		}
		buf = CellRangeUtils.toBytes(others, sheet, version);
		if (buf != null) {
			bb.writeBytes(buf);
		}
		return bb.toByteArray();
	}

	public long getDoorsObjectSize(int version) {
		return -1L;
	}

	/**
	 * Subclasses may override this; the default dereferences sheet, so sheet must be non-null.
	 */
	protected DoorsRecord getOtherSheet(final DoorsRecord sheet) {
		return sheet.getParent();
	}

	public final short[] getOthers() {
		return others;
	}

	@Override
	public final int getSharedAttrIndex() {
		return sharedAttrIndex;
	}

	@Override
	public void prepareMove(final DoorsRecord src, int row, 
			final DoorsRecord targetSheet, int targetRow, int srow1, int srow2) {
		final int type = getAttrType();
		if (type > 0) {
			final AttributeTable srcAttr = src.getDocument().getRecordCache();
			final AttributeTable tgtAttr = targetSheet.getDocument().getRecordCache();
			int srcIndex = sharedAttrIndex;
			// Merges the attribute entry for rows srow1 to srow2 from the source document's table
			// into the target's, then stores the merged index.
			int newIndex = AttributeTable.mergeAtRange(srcAttr, tgtAttr, type,
					srcIndex, srow1, srow2);
			setSharedAttrIndex(srcAttr, tgtAttr, newIndex, srow1, srow2);
		}
		others = CellRangeUtils.updateRefs(others, getOtherSheet(src),
				targetSheet, srow1, srow2);
	}

	public void setAttrIndexDirectly(int index) {
		sharedAttrIndex = index;
	}

	public final void setOthers(short[] return_map) {
		others = return_map;
	}

	/**
	 * Shortcut that merges within a single table, which serves as both source and destination.
	 */
	public final void setSharedAttrIndex(final AttributeTable at, int ssrc,
			int soffs, int version) {
		setSharedAttrIndex(at, at, ssrc, soffs, version);
	}

	public final void setSharedAttrIndex(AttributeTable stable,
			AttributeTable dtable, int ssrc, int soffs, int version) {
		final int kind = getAttrType();
		// Does nothing when getAttrType is 0 or less; otherwise the merged result replaces the
		// current index.
		if (kind > 0) {
			sharedAttrIndex = AttributeTable.mergeAttribute(kind,
					sharedAttrIndex, soffs, stable, kind, ssrc, version, dtable);
		}
	}
}
