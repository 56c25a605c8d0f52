package app.doors;

import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class DoorsSheet implements Disposable, DoorsObject {
	
	/**
	 * Starts with only the sign bit set.
	 */
	private int flags = 0x80000000;
	private int[] intData;
	private short[] shortData;
	/**
	 * Whether the sheet this style belongs to has been loaded (its pages laid out) in this session;
	 * the word view lays the pages out again instead of restoring the saved ones when it is set.
	 */
	// choice: plain public flag, false for a fresh or read style; nothing in the tree sets it yet.
	public boolean loaded;
	
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setIntData(int[] intData) {
		this.intData = intData;
	}
	
	@Override
	public void adjustAfterOpen(DoorsRecord record, int row1, int row2) {
	}

	@Override
	public void adjustAfterSave(DoorsRecord record, int row1, int row2) {
	}

	@Override
	public void adjustBeforeSave(DoorsRecord record, int row1, int row2) {
	}

	@Override
	public void clear(DoorsRecord record, int row1, int row2) {
		CellRangeUtils.clearRefs(shortData, record, row2);
	}

	@Override
	public DoorsObject clone(DoorsRecord src, int srow1,
			DoorsRecord target, int trow, int version) {
		// Arrays are copied so that the clone and the original do not share them.
		final DoorsSheet chart = (DoorsSheet) clone();
		if (chart == null)
			return null;
		chart.flags = flags;
		if (intData != null) {
			chart.intData = intData.clone();
		}
		if (shortData != null) {
			chart.shortData = shortData.clone();
		}
		// With flag 3 the copied references stand; otherwise adjustRefs' result replaces them.
		if (DoorsBaseObject.getFlag(version) == 3) {
			return chart;
		}
		chart.shortData = CellRangeUtils.adjustRefs(shortData, src.getParent(),
				target.getParent(), version);
		return chart;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public void dispose() {
		shortData = null;
		intData = null;
	}

	@Override
	public byte[] getBytes(DoorsRecord sheet, int version) {
		ByteBuf bb = new ByteBuf();
		// The before and after hooks bracket serialization and are empty here, but a subclass may
		// override them.
		adjustBeforeSave(sheet, -1, -1);
		byte[] buf = CellRangeUtils.toBytes(shortData, sheet, version);
		if (buf != null) {
			bb.writeBytes(buf);
		}
		// The flags go after the references and before intData, so readers must use the same
		// order.
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size, flags);
		if (intData != null) {
			bb.writeBytes(ArrayCodec.encodeInts(intData));
		}
		adjustAfterSave(sheet, -1, -1);
		return bb.toByteArray();
	}

	@Override
	public int getDoorsObjectType() {
		return 1245184;
	}

	@Override
	public int getInternalType() {
		return 1245184;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public void prepareMove(DoorsRecord src, int srow1, DoorsRecord target,
			int trow, int srow2, int srow3) {
		CellRangeUtils.updateRefs(shortData, src, target, srow2, srow3);
	}
	
}
