package emo.commonkit.image.plugin.tif;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the numbers of a TIFF file in the file's byte order and keeps the file position, so that
 * a reader can seek to the offsets the file gives. A seek backwards goes back to the mark set when
 * the stream was opened, when the underlying stream supports marks.
 */
public class SeekInputStream {
	private final boolean bigEndian;
	private final InputStream in;
	private int position;
	private final int markPosition;
	private final boolean canRewind;

	/**
	 * bigEndian is true for files marked "MM"; position is how many bytes of the file were read
	 * from in before.
	 */
	public SeekInputStream(boolean bigEndian, InputStream in, int position) {
		this.bigEndian = bigEndian;
		this.in = in;
		this.position = position;
		this.markPosition = position;
		this.canRewind = in.markSupported();
		if (canRewind) {
			in.mark(Integer.MAX_VALUE);
		}
	}

	public int getPosition() {
		return position;
	}

	public void seek(int target) throws IOException {
		if (target < position) {
			if (!canRewind || target < markPosition) {
				throw new IOException("cannot seek back to " + target);
			}
			in.reset();
			position = markPosition;
		}
		skipBytes(target - position);
	}

	public void skipBytes(int count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				readUnsignedByte();
				count--;
			} else {
				position += (int) skipped;
				count -= (int) skipped;
			}
		}
	}

	public int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		position++;
		return b;
	}

	public int readUnsignedShort() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		return bigEndian ? (b1 << 8) | b2 : (b2 << 8) | b1;
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readInt() throws IOException {
		int s1 = readUnsignedShort();
		int s2 = readUnsignedShort();
		return bigEndian ? (s1 << 16) | s2 : (s2 << 16) | s1;
	}
}
