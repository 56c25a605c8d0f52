/*
 * Wraps a RandomAccessFile with one byte buffer shared by reads and writes, and decodes
 * little-endian shorts, ints, longs, doubles and strings, plus one big-endian short. The buffer is
 * a window on the file: buf[0] sits at file offset startPos, pointer is the next index to use, and
 * maxPos counts the valid bytes. Reads refill the window through flushBufferR. Writes (fillZero,
 * modifyByte) go into buf and reach the file only through flushBufferW, which writes only when the
 * mode was exactly "rw". Seeking either moves pointer inside the window or flushes and restarts
 * the window at the new position.
 */
package emo.commonkit.image.plugin.wmf;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MetaFileInputStream {

	public RandomAccessFile stream;

	protected byte[] buf;
	/**
	 * Length of buf and the byte count requested on every refill.
	 */
	private int bufSize;

	/**
	 * 当前流指针位于缓冲区的相对位置。
	 */
	private int pointer;

	/**
	 * 缓冲区中已读入的数据量在流中的位置。
	 */
	public long startPos;

	/**
	 * 缓冲区中实际有效数据的最大位置。
	 */
	private int maxPos;

	private long fileLength;

	/**
	 * 当前流当前所写的文件距离文件开始的长度。
	 */
	public long ranLength;

	/**
	 * 是否允许向流写入数据。
	 */
	private boolean canWrite;

	public File file;

	/**
	 * 临时变量，可在任何时候使用。
	 */
	private byte[] tempByte;

	/**
	 * 临时变量，可在任何时候使用。
	 */
	private char[] tempChar;

	/**
	 * 产生一个关联指定文件的文件流。文件可用的操作（读取、写入或读取和写入）由 mode 参数确定。缓冲区大小为4*1024。
	 */
	public MetaFileInputStream(File file, String mode) throws IOException {
		this(file, mode, 4 * 1024);
	}

	/**
	 * 创建一个指定缓冲区大小和文件打开模式的文件流。
	 */
	public MetaFileInputStream(File file, String mode, int bufSize) throws IOException {
		init(file, mode, bufSize);
	}

	/**
	 * 产生一个关联指定文件的文件流。文件可用的操作（读取、写入或读取和写入）由 mode 参数确定。缓冲区大小为4*1024。
	 */
	public MetaFileInputStream(String fileName, String mode) throws IOException {
		this(new File(fileName), mode, 4 * 1024);
	}

	/**
	 * 创建一个指定缓冲区大小和文件打开模式的文件流。
	 */
	public MetaFileInputStream(String fileName, String mode, int bufSize) throws IOException {
		this(new File(fileName), mode, bufSize);
	}

	/**
	 * 从缓冲区当前位置起重新读取文件数据填充缓冲区。
	 */
	private void flushBufferR() throws IOException {
		// Refill restarts at the current position, so unread bytes are reloaded at buf[0]: with
		// pointer 4094 and maxPos 4096, those two bytes become buf[0..1]. A -1 at end of file is
		// clamped so maxPos stays a count.
		startPos += pointer;
		stream.seek(startPos);
		maxPos = stream.read(buf, 0, bufSize);
		if (maxPos < 0) {
			maxPos = 0;
		}
		pointer = 0;
	}

	private void init(File file, String mode, int bufSize) throws IOException {
		this.file = file;
		stream = new RandomAccessFile(file, mode);
		buf = new byte[bufSize];
		this.bufSize = bufSize;
		stream.seek(0);
		// Only the exact string "rw" enables writing; a fresh stream has an empty window, so the
		// first read refills.
		canWrite = mode.equals("rw");
		ranLength = stream.length();
	}

	/**
	 * 关闭当前文件流并释放在打开当前流时分配的所有系统资源。
	 */
	public void close() {
		try {
			if (stream != null) {
				// Pending buffered writes are written out before the file is closed; any exception
				// is printed, not rethrown.
				if (canWrite) {
					flushBufferW();
				}
				stream.close();
				stream = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		startPos = 0;
		maxPos = 0;
		tempByte = null;
		tempChar = null;
	}

	/**
	 * 关闭当前文件流并释放在打开当前流时分配的所有系统资源，并删除读取的文件。调用该方法后本对象执行其它方法后会抛出null异常。
	 */
	public void dispose() {
		try {
			if (stream != null) {
				stream.close();
			} else {
				tempByte = null;
				tempChar = null;
			}
		} catch (final Exception ex) {
		}
		buf = null;
		stream = null;
		if (file != null) {
			file.delete();
		}
		file = null;
		startPos = 0;
		maxPos = 0;
	}

	/**
	 * 填充指定数目的0字节从当前流的当前位置开始。
	 */
	public final void fillZero(int size) throws IOException {
		// The fast path runs only when the run ends below bufSize. Otherwise zeros go in one at a
		// time, flushing whenever the buffer is full: with bufSize 4096, pointer 4090 and size 10,
		// six zeros are buffered, the buffer is flushed, and four more follow.
		if (pointer + size >= bufSize) {
			for (int i = 0; i < size; i++) {
				if (pointer >= bufSize) {
					flushBufferW();
				}
				buf[pointer++] = 0;
				if (pointer > maxPos) {
					maxPos = pointer;
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				buf[pointer++] = 0;
			}
			if (pointer > maxPos) {
				maxPos = pointer;
			}
		}
	}

	/**
	 * 将缓冲区刷新到硬盘。
	 */
	public void flushBufferW() throws IOException {
		// Writes buf[0..maxPos) at startPos; the new startPos is the file pointer after that
		// write, i.e. the old startPos plus maxPos.
		stream.seek(startPos);
		if (maxPos > 0 && canWrite) {
			stream.write(buf, 0, maxPos);
		}
		maxPos = 0;
		startPos = stream.getFilePointer();
		pointer = 0;
		ranLength = stream.length();
	}

	/**
	 * 在流或其后备的缓冲区支持查找的情况下，获取文件中的当前位置。
	 */
	public int getFilePointer() {
		// The int cast restricts meaningful positions to the int range.
		return (int) (startPos + pointer);
	}

	public int getFileStreamLength() {
		// When fileLength is 0 this falls back to getLength.
		return fileLength == 0 ? getLength() : (int) fileLength;
	}

	/**
	 * 返回流的长度。
	 */
	public int getLength() {
		// Takes the larger of the file length and the end of the buffered data, so unflushed
		// writes count toward the length.
		final long e = startPos + maxPos;
		return (int) (ranLength > e ? ranLength : e);
	}

	/**
	 * 修改指定位置的字节。
	 */
	public void modifyByte(int position, byte b) throws IOException {
		// Only positions already reached are accepted. Bytes before the window are written
		// straight to the file; flushBufferW seeks back to startPos before writing, so moving the
		// file pointer here does not misplace buffered data.
		if (position > startPos + pointer) {
			throw new IOException();
		} else if (position < startPos) {
			// 要修改的对象在缓冲区外。
			stream.seek(position);
			stream.write(b);
		} else {
			// 要修改的对象在缓冲区内。
			buf[position - (int) startPos] = b;
		}
	}

	/**
	 * 修改指定位置的一个int值。
	 */
	public void modifyIntValue(int position, int value) throws IOException {
		// Little-endian: 0x12345678 is stored as bytes 78 56 34 12.
		modifyShortValue(position, value);
		modifyShortValue(position + 2, value >>> 16);
	}

	/**
	 * 修改指定位置的两个字节。
	 */
	public void modifyShortValue(int position, int value) throws IOException {
		modifyByte(position, (byte) value);
		modifyByte(position + 1, (byte) (value >>> 8));
	}

	/**
	 * 以字节数组形式读取流数据，并且增加当前流的位置。
	 */
	public final int readArray(byte[] array, int offset, int length)
			throws IOException {
		// If the request fits in the window it is copied at once. Otherwise the rest of the window
		// is copied and then full or partial windows follow. Example with bufSize 4096, pointer
		// 4000, maxPos 4096, length 5000: 96 bytes, refill, 4096 bytes, refill, 808 bytes; returns
		// 5000.
		if (pointer >= maxPos) {
			flushBufferR();
		}
		if (pointer + length <= maxPos) {
			System.arraycopy(buf, pointer, array, offset, length);
			pointer += length;
			return length;
		}
		int haveRead = maxPos - pointer;
		int need = length - haveRead;
		System.arraycopy(buf, pointer, array, offset, haveRead);
		pointer += haveRead;
		offset += haveRead;
		for (;;) {
			flushBufferR();
			if (need <= 0) {
				return haveRead;
			}
			if (need >= bufSize) {
				System.arraycopy(buf, pointer, array, offset, bufSize);
				offset += bufSize;
				haveRead += bufSize;
				need = length - haveRead;
				pointer += bufSize;
			} else {
				System.arraycopy(buf, pointer, array, offset, need);
				haveRead += need;
				pointer += need;
				return haveRead;
			}
		}
	}

	/**
	 * 读取字节，并将流中的位置提升一个字节。
	 */
	public final byte readByte() throws IOException {
		if (pointer >= maxPos) {
			flushBufferR();
		}
		return buf[pointer++];
	}

	public final char readChar() throws IOException {
		return (char) readUShort();
	}

	/**
	 * 从当前流读取 8 字节浮点值，并使流中的当前位置提升 8 个字节。
	 */
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * 从流中读取 4 字节有符号整数并使当前位置提升 4 个字节。
	 */
	public final int readInt() throws IOException {
		// Refills when fewer than four bytes remain; since refill restarts at pointer, a value
		// split across windows is read whole. Bytes 01 02 03 04 give 0x04030201.
		if (pointer + 4 > maxPos) {
			flushBufferR();
		}
		return (((buf[pointer++] & 0xff) << 0) + ((buf[pointer++] & 0xff) << 8)
				+ ((buf[pointer++] & 0xff) << 16) + ((buf[pointer++] & 0xff) << 24));
	}

	/**
	 * 从流中读取 8 字节有符号整数并使当前位置提升八个字节。
	 */
	public final long readLong() throws IOException {
		// Low word first; masking stops the low int's sign bit from spreading into the high word.
		return (((readInt() & 0xffffffffL) << 0) + ((readInt() & 0xffffffffL) << 32));
	}

	/**
	 * 从流中读取按高位字节到低位字节顺序排列的 2 字节 short，并提升流位置两个字节。
	 */
	public short readOrderShort() throws IOException {
		return (short) readOrderUShort();
	}

	/**
	 * 从流中读取按高位字节到低位字节顺序排列的 2 字节 ushort，并提升流位置两个字节。
	 * 
	 * @return ushort
	 */
	public int readOrderUShort() throws IOException {
		// Big-endian, unlike readUShort: bytes 12 34 give 0x1234.
		if (pointer + 2 > maxPos) {
			flushBufferR();
		}
		return ((buf[pointer++] & 0xff) << 8) + ((buf[pointer++] & 0xff) << 0);
	}

	/**
	 * 从当前流读取 2 字节有符号整数，并使当前位置提升 2 个字节。
	 */
	public final short readShort() throws IOException {
		return (short) readUShort();
	}

	/**
	 * 读取指定长度的字符串，单字节读取时0字节替换为','。
	 * 
	 * @param ansi
	 *            为1时按双字节字符读取，否则按单字节读取。
	 */
	public final String readString(int length, int ansi) throws IOException {
		// Returns null for a non-positive length. For ansi 1, units are little-endian 16-bit chars
		// read straight from buf when 2*length bytes are available, after one refill if needed; if
		// even a full window is too short, readChar refills as it goes. Single-byte text is
		// decoded as ISO-8859-1, so each byte yields one char.
		if (length <= 0) {
			return null;
		}
		if (ansi == 1) {
			tempChar = new char[length];
			if (pointer + length * 2 > maxPos) {
				flushBufferR();
				if (length * 2 > maxPos) {
					for (int i = 0; i < length; i++) {
						tempChar[i] = readChar();
					}
				} else {
					for (int i = 0; i < length; i++) {
						tempChar[i] = (char) (((buf[pointer++] & 0xff) << 0) + ((buf[pointer++] & 0xff) << 8));
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					tempChar[i] = (char) (((buf[pointer++] & 0xff) << 0) + ((buf[pointer++] & 0xff) << 8));
				}
			}
			return String.valueOf(tempChar);
		}
		tempByte = new byte[length];
		for (int i = 0; i < length; i++) {
			tempByte[i] = readByte();
			if (tempByte[i] == 0) {
				tempByte[i] = ',';
			}
		}
		return new String(tempByte, "8859_1");
	}

	/**
	 * 在当前流中读取无符号字节，同时将其位置提升 1 个字节。
	 */
	public int readUByte() throws IOException {
		return readByte() & 0xFF;
	}

	/**
	 * 从流中读取 4 字节无符号整数并使当前位置提升 4 个字节。
	 */
	public long readUInt() throws IOException {
		return readInt() & 0xffffffffL;
	}

	/**
	 * 从当前流读取 2 字节无符号整数，并使当前位置提升两个字节。
	 */
	public final int readUShort() throws IOException {
		if (pointer + 2 > maxPos) {
			flushBufferR();
		}
		return ((buf[pointer++] & 0xff) << 0) + ((buf[pointer++] & 0xff) << 8);
	}

	public char[] readchar(char[] chars, int length, int ansi) throws IOException {
		char[] c;
		if (ansi == 1) {
			c = new char[length];
			if (pointer + length * 2 > maxPos) {
				flushBufferR();
				if (length * 2 > maxPos) {
					for (int i = 0; i < length; i++) {
						c[i] = readChar();
					}
				} else {
					for (int i = 0; i < length; i++) {
						c[i] = (char) (((buf[pointer++] & 0xff) << 0) + ((buf[pointer++] & 0xff) << 8));
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					c[i] = (char) (((buf[pointer++] & 0xff) << 0) + ((buf[pointer++] & 0xff) << 8));
				}
			}
		} else {
			byte[] bu = new byte[length];
			readArray(bu, 0, length);
			// Decoded with the platform default charset, so the returned array length can differ
			// from length.
			String str = new String(bu);
			c = str.toCharArray();
		}
		return c;
	}

	/**
	 * 将当前流或其后备的缓冲区支持查找的位置设置为指定值。
	 */
	public void seek(int position) throws IOException {
		// Defaults to write mode, so leaving the window flushes buffered writes instead of
		// refilling.
		seek(position, false);
	}

	/**
	 * 将当前流或其后备的缓冲区支持查找的位置设置为指定值。
	 */
	public void seek(int position, boolean isReadMode) throws IOException {
		// A position inside [startPos, startPos+maxPos] only moves pointer and keeps the buffered
		// bytes. In every other case the buffer is flushed and the window restarts empty at the
		// position. For a position before the window there is no stream.seek, because the next
		// flush or refill seeks to startPos first.
		if (position < startPos) {
			if (isReadMode) {
				flushBufferR();
			} else {
				flushBufferW();
			}
		} else if (position <= startPos + maxPos) {
			pointer = position - (int) startPos;
			return;
		} else {
			if (isReadMode) {
				flushBufferR();
			} else {
				flushBufferW();
			}
			if (position > ranLength && position > startPos + pointer) {// 要移动到的位置超过文件长度.则在这之间的部分补0。
				startPos = ranLength;
				fillZero(position - ((int) ranLength + pointer));
			}
			stream.seek(position);
		}
		startPos = position;
		maxPos = 0;
		pointer = 0;
	}

	/**
	 * 设置当前流的长度。
	 */
	public final void setLength(long length) throws IOException {
		// When truncating below the end of buffered data, maxPos and pointer are clamped to the
		// new length, so a later flush does not write past it.
		if (startPos + maxPos > length) {
			maxPos = (int) (length - startPos);
			if (pointer > maxPos) {
				pointer = maxPos;
			}
		}
		stream.setLength(length);
		ranLength = length;
	}

	/**
	 * Reopens on path with the given mode and resets the window to offset 0; buf and bufSize are
	 * kept.
	 */
	public void setNewName(String path, String mode) throws IOException {
		file = new File(path);
		if (stream != null) {
			stream.close();
		}
		stream = new RandomAccessFile(file, mode);
		stream.seek(0);
		canWrite = "rw".equals(mode);
		startPos = 0;
		pointer = 0;
		maxPos = 0;
		ranLength = stream.length();
	}

	/**
	 * 将流的当前位置向前移动指定字节数。
	 * 
	 * @param forwardSize
	 *            前进的字节数，不大于0时不移动。
	 */
	public final void skip(int forwardSize) throws IOException {
		if (forwardSize <= 0) {
			return;
		}
		// Uses write-mode seek, so skipping beyond the window flushes rather than refills; the
		// next read then refills at the new position.
		seek((int) (startPos + pointer + forwardSize), false);
	}

}
