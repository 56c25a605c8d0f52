package app.ui.widget;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class CharFormat implements DoorsObject {

	// The page-number format of a section (attribute 144). The fields are named after what the
	// importers store in them and the exporters read (DocumentSettingsLoader, MsoStyleImporter,
	// DocumentXmlWriter, RtfWriter): enabled shows the number on the first page, includeChapter
	// and chapterStyle (heading level 0-8) and separator add the chapter number, continuous
	// carries the numbering on from the previous section, else it restarts at startNumber.
	
	private boolean enabled = true;
	
	private boolean includeChapter = false;
	
	private int chapterStyle = 0;
	
	private int separator = 0;
	
	private boolean continuous = true;
	
	private int startNumber = 1;
	
	/**
	 * The default is a leading space followed by the switch text. equals compares format exactly,
	 * so the whitespace counts.
	 */
	private String format = " ".concat("\\* Arabic");
	
	public void setChapterStyle(int chapterStyle) {
		this.chapterStyle = chapterStyle;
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
	
	public void setSeparator(int separator) {
		this.separator = separator;
	}

	public void setIncludeChapter(boolean includeChapter) {
		this.includeChapter = includeChapter;
	}
	
	public boolean isIncludeChapter() {
		return includeChapter;
	}
	
	public int getChapterStyle() {
		return chapterStyle;
	}
	
	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}
	
	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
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
			if (fh.enabled == enabled && fh.includeChapter == includeChapter
					&& fh.chapterStyle == chapterStyle && fh.separator == separator
					&& fh.continuous == continuous && fh.startNumber == startNumber
					&& (format == fh.format ||
							(format != null && format.equals(fh.format))))
				return true;
		}
		return false;
	}

	public int getSeparator() {
		return separator;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public int getStartNumber() {
		return startNumber;
	}
	
	public String getFormat() {
		return format;
	}

	/**
	 * Layout is six 4-byte ints in this order: enabled, includeChapter, chapterStyle, separator, continuous,
	 * startNumber. Booleans are written as 1 or 0, giving 24 bytes, followed by the encoded format only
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
		
		// includeChapter
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, includeChapter ? 1 : 0);
		
		// chapter style
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, chapterStyle);
		
		// separator
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, separator);
		
		// continuous
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, continuous ? 1 : 0);
		
		// startNumber
		bb.reserve(4);
		ArrayCodec.writeInt(bb.buffer, bb.size - 4, startNumber);
		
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
