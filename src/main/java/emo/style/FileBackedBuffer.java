/*
 * Holds a whole file, or a given byte array, in one growable in-memory array that is read and
 * written through a single shared cursor, mostly in little-endian order. A second index records
 * the furthest extent of valid data, and most calls first raise it to the cursor. The constructor
 * loads the file's full contents, mark() writes the array back from offset zero and closes the
 * file, and toByteArray() or readCount() report the data gathered so far.
 */
package emo.style;

import emo.i.build.DataStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBackedBuffer implements DataStream {

	/**
	 * True only for mode "rw"; when false, ensureRoom never grows the array.
	 */
	private boolean writable;

	private byte[] data;

	public File file;

	/**
	 * writePos is the one cursor for both reads and writes; readPos is the high-water mark, kept
	 * at or above every cursor position the data has reached.
	 */
	private int readPos, writePos;

	/**
	 * Length of the array in use, which is what read clamps check against rather than the
	 * high-water mark.
	 */
	private int capacity;

	public RandomAccessFile raf;

	/**
	 * Scratch arrays that readStringAt replaces on every call.
	 */
	private char[] chars;

	private byte[] bytes;

	public FileBackedBuffer(File file, String mode) {
		this(file == null ? null : file.getAbsolutePath(), mode);
	}

	public FileBackedBuffer(File file, String mode, int func) {
		this(file == null ? null : file.getAbsolutePath(), mode, func);
	}

	public FileBackedBuffer(String name, String mode) {
		this(name, mode, 4096);
	}

	/**
	 * The whole file is read into memory; a zero-length file opened "rw" instead starts with an
	 * empty array of func bytes.
	 */
	public FileBackedBuffer(String name, String mode, int func) {
		try {
			if(name != null) {
				file = new File(name);
			}
			writable = mode.equals("rw");
			raf = new RandomAccessFile(name, mode);
			capacity = (int) raf.length();
			readPos = capacity;
			if(readPos == 0) {
				if(writable) {
					capacity = func;
					data = new byte[func];
				}
			} else {
				data = new byte[capacity];
				raf.read(data);
			}
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Keeps the caller's array itself, and since raf stays null, mark() writes nothing.
	 */
	public FileBackedBuffer(byte[] data, String mode, int func) {
		this.data = data;
		writable = mode.equals("rw");
		readPos = data.length;
		capacity = readPos;
	}

	/**
	 * Growth is rounded up to whole 4096-byte steps: capacity 4096, cursor 4000, off 200 needs 104
	 * more bytes, so 104/4096 + 1 = 1 step and capacity becomes 8192.
	 */
	private void ensureRoom(int off) {
		readPos = readPos <= writePos ? writePos : readPos;
		int pos = writePos;
		if(writable) {
			if(pos + off > capacity) {
				int n = ((pos + off - capacity) / 4096 + 1) * 4096;
				byte[] b = new byte[capacity + n];
				System.arraycopy(data, 0, b, 0, capacity);
				data = b;
				capacity += n;
			}
		}
	}

	/**
	 * 读取len个字符：n为1时按双字节字符读取，否则按单字节读取（0替换为','）
	 */
	@Override
	public final String readStringAt(int len, int n) {
		try {
			if(len <= 0) {
				return null;
			} else {
				int i;
				if(n == 1) {
					i = writePos;
					int m = capacity;
					// Clamps to whole chars left before capacity: capacity 100, cursor 90, len 10
					// gives len (100-90)/2 = 5.
					if(i + (len << 1) > m) {
						len = (m - i) / 2;
					}
					chars = new char[len];
					for(i = 0; i < len; i++) {
						chars[i] = readChar();
					}
					return String.valueOf(chars);
				} else {
					i = writePos;
					int m = capacity;
					if(i + len > m) {
						len = m - i;
					}
					bytes = new byte[len];
					for(i = 0; i < len; i++) {
						bytes[i] = readByte();
						if(bytes[i] == 0) {
							bytes[i] = 44;
						}
					}
					// ISO-8859-1 maps each byte to the char of the same value, so the result holds
					// one char per byte.
					return new String(bytes, "8859_1");
				}
			}
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public void flush() {
		readPos = readPos <= writePos ? writePos : readPos;
	}

	/**
	 * 写一个byte
	 */
	@Override
	public final void writeInt(int value) {
		ensureRoom(1);
		data[writePos++] = (byte) (value);
	}

	@Override
	public void writeByteAt(int pos, byte value) throws IOException {
		// Positional writes neither move the cursor nor grow the array.
		if(pos > capacity || pos < 0) throw new IOException();
		data[pos] = value;
	}

	@Override
	public void writeBooleanAt(int off, boolean value) {
		this.setFlags(off);
	}

	@Override
	public final void writeLong(long value) {
		ensureRoom(8);
		// Least significant byte first, as in all unsuffixed writers here.
		data[writePos++] = (byte) (value >>> 0);
		data[writePos++] = (byte) (value >>> 8);
		data[writePos++] = (byte) (value >>> 16);
		data[writePos++] = (byte) (value >>> 24);
		data[writePos++] = (byte) (value >>> 32);
		data[writePos++] = (byte) (value >>> 40);
		data[writePos++] = (byte) (value >>> 48);
		data[writePos++] = (byte) (value >>> 56);
	}

	@Override
	public int avail() {
		return writePos;
	}

	@Override
	public void copyFrom(DataStream data, int len) {
		// Pushes bytes from this buffer starting at the cursor into the other stream, clamped to
		// capacity, then moves the cursor past them.
		int n = writePos;
		int m = capacity;
		if(n + len > m) {
			len = m - n;
		}
		data.writeBytesRange(this.data, n, len);
		writePos += len;
	}

	/**
	 * 写一个字符串（每个字符两字节，不带长度）
	 */
	@Override
	public final void writeString(String s) {
		if(s == null) {
			return;
		}
		int len = s.length();
		ensureRoom(len << 1);
		for(int i = 0; i < len; i++) {
			int v = s.charAt(i);
			data[writePos++] = (byte) (v);
			data[writePos++] = (byte) (v >>> 8);
		}
	}

	/**
	 * 写一个布尔值
	 */
	@Override
	public final void writeBoolean(boolean value) {
		ensureRoom(1);
		data[writePos++] = (byte) (value ? 1 : 0);
	}

	/**
	 * 写一个byte数组
	 */
	@Override
	public final void writeBytes(byte[] value) {
		writeBytesRange(value, 0, value.length);
	}

	/**
	 * 写一个byte数组的一部分
	 */
	@Override
	public final void writeBytesRange(byte[] value, int off, int len) {
		if(len <= 0) {
			return;
		}
		ensureRoom(len);
		System.arraycopy(value, off, data, writePos, len);
		writePos += len;
	}

	/**
	 * 写一个字符数组（每个字符两字节）
	 */
	@Override
	public final void writeChars(char[] value) {
		if(value == null || value.length == 0) {
			return;
		}
		int len = value.length;
		ensureRoom(len << 1);
		for(int i = 0; i < len; i++) {
			int v = value[i];
			data[writePos++] = (byte) (v);
			data[writePos++] = (byte) (v >>> 8);
		}
	}

	@Override
	public final byte readByte() {
		return data[writePos++];
	}

	/**
	 * 写一个字符
	 */
	@Override
	public final void seek(int ch) {
		ensureRoom(2);
		data[writePos++] = (byte) (ch);
		data[writePos++] = (byte) (ch >>> 8);
	}

	@Override
	public void writeIntAt(int off, int ch) throws IOException {
		writeByteAt(off, (byte) ch);
		writeByteAt(off + 1, (byte) (ch >>> 8));
	}

	/**
	 * 设置缓冲区容量，为0时重置缓冲区
	 */
	@Override
	public final void writeLongAt(long n) {
		int off = capacity;
		// Zero discards the contents and restarts with a fresh 4096-byte array; a negative or
		// unchanged size leaves everything as it is.
		if(off == n || n <= 0) {
			if(n == 0) {
				data = new byte[4096];
				capacity = 4096;
				readPos = 0;
			}
			return;
		}
		// Otherwise the array is resized to exactly n bytes, with the old contents copied to the
		// front.
		byte[] b = new byte[(int) n];
		System.arraycopy(data, 0, b, 0, off);
		data = b;
		capacity = (int) n;
	}

	/**
	 * 写字符串（每个字符一字节，不带长度）
	 */
	@Override
	public void writeUtf(String s) {
		int len = s.length();
		ensureRoom(len);
		for(int i = 0; i < len; i++) {
			int v = s.charAt(i);
			data[writePos++] = (byte) (v);
		}
	}

	/**
	 * 写一个布尔值（两字节）
	 */
	@Override
	public final void writeFlag(boolean ch) {
		ensureRoom(2);
		data[writePos++] = (byte) (ch ? 1 : 0);
		data[writePos++] = (byte) (0);
	}

	/**
	 * 写一个byte数组的一部分（不扩容，空间不足时不写）
	 */
	public final void writeBytesBounded(byte[] value, int off, int len) {
		// The high-water mark is not raised here, unlike the writers that go through ensureRoom.
		if(len <= 0 || data.length < writePos + len) {
			return;
		}
		System.arraycopy(value, off, data, writePos, len);
		writePos += len;
	}

	@Override
	public final int readInt() {
		int ch1 = (data[writePos++] & 0xFF) << 0;
		int ch2 = (data[writePos++] & 0xFF) << 8;
		return ch1 + ch2;
	}

	@Override
	public final int readBytes(byte[] b, int off, int len) {
		final int n = writePos;
		final int m = capacity;
		if(n + len > m) {
			len = m - n;
		}
		System.arraycopy(data, writePos, b, off, len);
		writePos += len;
		return len;
	}

	/**
	 * 写一个字符（高位在前）
	 */
	@Override
	public final void setPosition(int ch) {
		ensureRoom(2);
		// High byte first, the mirror of getPosition.
		data[writePos++] = (byte) (ch >>> 8);
		data[writePos++] = (byte) (ch);
	}

	@Override
	public void writeShortAt(int off, int ch) throws IOException {
		// Four little-endian bytes at off: the low 16 bits first, then the high 16.
		writeIntAt(off, ch);
		writeIntAt(off + 2, ch >>> 16);
	}

	/**
	 * 读一个short
	 */
	@Override
	public final short readShort() {
		return (short) readInt();
	}

	/**
	 * 写一个整数
	 */
	@Override
	public final void skip(int v) {
		ensureRoom(4);
		data[writePos++] = (byte) (v);
		data[writePos++] = (byte) (v >>> 8);
		data[writePos++] = (byte) (v >>> 16);
		data[writePos++] = (byte) (v >>> 24);
	}

	@Override
	public int getPosition() {
		// Reads two bytes high first, unlike readInt.
		int v1 = (data[writePos++] & 0xFF) << 8;
		int v2 = (data[writePos++] & 0xFF) << 0;
		return v1 + v2;
	}

	/**
	 * 写一个整数（高位在前）
	 */
	@Override
	public final void setLimit(int v) {
		ensureRoom(4);
		data[writePos++] = (byte) (v >>> 24);
		data[writePos++] = (byte) (v >>> 16);
		data[writePos++] = (byte) (v >>> 8);
		data[writePos++] = (byte) (v);
	}

	@Override
	public short readUnsignedShort() {
		// The cast makes values of 0x8000 and above come back negative.
		return (short) getPosition();
	}

	public void reserve(int len) {
		ensureRoom(len);
	}

	@Override
	public final char readChar() {
		return (char) readInt();
	}

	/**
	 * 写入若干个0
	 */
	@Override
	public final void setMark(int v) {
		ensureRoom(v);
		for(int i = 0; i < v; i++) {
			data[writePos++] = (byte) (0);
		}
	}

	@Override
	public long readLong() {
		int n = readUnsignedByte();
		// The mask zero-extends the four-byte value, so the byte sequence FF FF FF FF yields
		// 4294967295 rather than -1.
		return 0xFFFFFFFFL & n;
	}

	/**
	 * 跳过若干字节
	 */
	@Override
	public final void truncate(int n) {
		if(n <= 0) {
			return;
		}
		// Skipping past the end moves the high-water mark too, so skipped bytes count as data.
		int offset = writePos + n;
		setFlags(offset);
	}

	@Override
	public final int readUnsignedByte() {
		int ch1 = (data[writePos++] & 0xFF) << 0;
		int ch2 = (data[writePos++] & 0xFF) << 8;
		int ch3 = (data[writePos++] & 0xFF) << 16;
		int ch4 = (data[writePos++] & 0xFF) << 24;
		return ch1 + ch2 + ch3 + ch4;
	}

	@Override
	public void setFlags(int pos) {
		int n = writePos;
		// The high-water mark becomes the largest of its old value, the old cursor and the new
		// position, so seeking backwards never shrinks the data.
		readPos = readPos <= n ? n : readPos;
		writePos = pos;
		n = readPos;
		readPos = pos <= n ? n : pos;
	}

	@Override
	public final long getLength() {
		// Low four bytes first, then the high four, giving a little-endian long.
		long ch1 = 0xFFFFFFFFL & readUnsignedByte();
		long ch2 = 0xFFFFFFFFL & readUnsignedByte();
		return (ch1 << 0) + (ch2 << 32);
	}

	@Override
	public void setCapacity(int n) {
		// Only readCount reads this total.
		skipped += n;
	}

	@Override
	public final double readDouble() {
		return Double.longBitsToDouble(getLength());
	}

	@Override
	public int available() {
		return writePos;
	}

	@Override
	public void mark() {
		readPos = readPos <= writePos ? writePos : readPos;
		// Once raf is cleared, later calls just sync the high-water mark and return.
		if(raf == null) {
			return;
		}
		try {
			if(writable) {
				raf.seek(0);
				// Writes from offset zero over the file; if the file was longer, its tail is left
				// as it was.
				raf.write(data, 0, readPos);
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		try {
			raf.close();
			raf = null;
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reset() {
		mark();
	}

	private long skipped;

	@Override
	public int readStatus() {
		return readByte() & 0xFF;
	}

	@Override
	public int readVersion() {
		int n = readPos;
		int m = writePos;
		readPos = n <= m ? m : n;
		return readPos;
	}

	@Override
	public int readCount() {
		// A nonzero total from setCapacity takes precedence over the high-water mark.
		return skipped == 0 ? readVersion() : (int) skipped;
	}

	@Override
	public byte[] toByteArray() {
		int n = readPos;
		int m = writePos;
		n = n <= m ? m : n;
		readPos = n;
		// Returns the live array when it is exactly full, otherwise a trimmed copy; with capacity
		// 8192 and 5000 bytes of data the caller gets a new 5000-byte array.
		if(capacity != n) {
			byte[] buf = new byte[n];
			System.arraycopy(data, 0, buf, 0, n);
			return buf;
		}
		return data;
	}

	@Override
	public File getFile() {
		return file;
	}

	/**
	 * Throws any Throwable, checked ones included, unwrapped, since the unchecked cast to T
	 * satisfies the compiler; the declared return type only lets callers write "throw rethrow(t)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
