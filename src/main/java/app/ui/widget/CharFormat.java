package app.ui.widget;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class CharFormat implements DoorsObject {
	
	private boolean enabled = true;
	
	private boolean locked = false;
	
	private int startNumber = 0;
	
	private int level = 0;
	
	private boolean showNumber = true;
	
	private int step = 1;
	
	/**
	 * The default is a leading space followed by the switch text. equals compares format exactly,
	 * so the whitespace counts.
	 */
	private String format = " ".concat("\\* Arabic");
	
	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public void clear(DoorsRecord dr, int offset, int length) {

	}

	@Override
	public DoorsObject clone(DoorsRecord dr, int offset, DoorsRecord dst, int dstOffset, int length) {
		// Ignores the record arguments and returns a shallow copy from clone(). All fields are
		// primitives or a String, so the copy shares nothing mutable.
		return (CharFormat) this.clone();
	}

	@Override
	public void prepareMove(DoorsRecord dr, int offset, DoorsRecord dst, int dstOffset, int length, int type) {
		
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		// Same value as getInternalType.
		return 3997696;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public int getStartNumber() {
		return startNumber;
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
	public void setShowNumber(boolean showNumber) {
		this.showNumber = showNumber;
	}
	
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
		}
		// Reached only when super.clone throws, in which case callers get null.
		return null;
	}

	/**
	 * format may be null on either side, and two nulls count as equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CharFormat) {
			CharFormat fh = (CharFormat) obj;
			if (fh.enabled == enabled && fh.locked == locked
					&& fh.startNumber == startNumber && fh.level == level
					&& fh.showNumber == showNumber && fh.step == step
					&& (format == fh.format ||
							(format != null && format.equals(fh.format))))
				return true;
		}
		return false;
	}

	public int getLevel() {
		return level;
	}

	public boolean isShowNumber() {
		return showNumber;
	}

	public int getStep() {
		return step;
	}
	
	public String getFormat() {
		return format;
	}

	/**
	 * Layout is six 4-byte ints in this order: enabled, locked, startNumber, level, showNumber,
	 * step. Booleans are written as 1 or 0, giving 24 bytes, followed by the encoded format only
	 * when it is not null. A null format yields exactly 24 bytes, and readers must use the same
	 * order.
	 */
	@Override
	public byte[] getBytes(DoorsRecord dr, int aid) {
		adjustBeforeSave(dr, -1, -1);
		ByteBuf bb = new ByteBuf();

		// enabled
		bb.reserve(4);
		// Each value is written into the four bytes just reserved, ending at size.
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, enabled ? 1 : 0);
		
		// locked
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, locked ? 1 : 0);
		
		// start number
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, startNumber);
		
		// level
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, level);
		
		// show number
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, showNumber ? 1 : 0);
		
		// step
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, step);
		
		// format
		if (format != null) {
			bb.writeBytes(ArrayCodec.encodeString(format));
		}

		adjustAfterSave(dr, -1, -1);
		return bb.toByteArray();
	}

	@Override
	public void adjustBeforeSave(DoorsRecord dr, int start, int end) {
		
	}

	@Override
	public void adjustAfterSave(DoorsRecord dr, int start, int end) {
		
	}

	@Override
	public void adjustAfterOpen(DoorsRecord dr, int start, int end) {
		
	}

	@Override
	public int getInternalType() {
		return 3997696;
	}

}
