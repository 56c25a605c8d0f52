/*
 * Provides a DataStream over an InputStream through one byte window: buffer holds validLength
 * bytes that begin at absolute offset bufferStart, and bufferPos is the cursor inside them. Reads
 * take bytes from the window and call fillBuffer when too few remain, which moves bufferStart past
 * the consumed bytes and refills from input. Writes store bytes at bufferPos, raise validLength
 * and call flush when the array is full; flush enlarges the array by 4096 bytes only in mode "w".
 * writeBooleanAt, truncate and setFlags move the window, copyFrom moves bytes into another
 * DataStream, and mark or reset closes the input. Multi-byte values are little-endian except in
 * setPosition, getPosition and setLimit.
 */
package emo.style;

import emo.i.build.DataStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 基于字节缓冲的流操作。
 */
public class BufferedDataStream implements DataStream {
	/** 缓冲数据 */
	protected byte buffer[];
	/** 当前缓冲数据开始的位置 */
	public long bufferStart;
	/** 真正存储的数据长度 */
	private int validLength;
	/** 当前在缓冲数据的读取位置 */
	private int bufferPos;
	/** 缓冲的大小 */
	private int bufferSize;
	/** 输出流是否会增长 */
	private boolean growable;
	/**
	 * 流的长度
	 */
	public long streamLength;
	/** 用来读取文本存储的临时变量 */
	private byte[] byteBuffer;
	private char[] charBuffer;
	public InputStream input;
	/**
	 * Running total added by setCapacity; once it is nonzero, readCount reports it instead of
	 * readVersion.
	 */
	private long skipped;

	public BufferedDataStream(InputStream input, String mode, int bufferSize) throws IOException {
		this.input = input;
		this.buffer = new byte[bufferSize];
		this.bufferSize = bufferSize;

		input.mark(0);
		input.reset();
		// Only the exact mode "w" lets flush enlarge the buffer; with any other mode the array
		// size stays fixed.
		this.growable = mode.equals("w");
		// Starts as the byte count input.available() reports as readable without blocking; after
		// this, only writeLongAt assigns it.
		this.streamLength = input.available();
		bufferPos = 0;
	}

	@Override
	public void setCapacity(int newCapacity) {
		skipped += newCapacity;
	}

	@Override
	public final void writeLongAt(long d) {
		// Cuts validLength and bufferPos back to d when they exceed it, e.g. validLength 50 with d
		// 20 leaves validLength 20.
		if (validLength > d) {
			validLength = (int) d;
			if (bufferPos > d) {
				bufferPos = (int) d;
			}
		}
		streamLength = d;
	}

	@Override
	public int readVersion() {
		// The larger of the window end and streamLength, e.g. bufferStart 4096 with validLength
		// 100 gives 4196, but a streamLength of 5000 wins.
		long v = bufferStart + validLength;
		if (streamLength > v) {
			v = streamLength;
		}
		return (int) v;
	}

	@Override
	public void writeByteAt(int pos, byte val) throws IOException {
		// Positions past the cursor are rejected; positions before bufferStart lie outside the
		// window and are dropped without error.
		if (pos > bufferStart + bufferPos) {
			throw new IOException();
		}
		if (pos >= bufferStart) {
			buffer[pos - (int) bufferStart] = val;
		}
	}

	@Override
	public void writeIntAt(int pos, int d) throws IOException {
		writeByteAt(pos, (byte) d);
		writeByteAt(pos + 1, (byte) (d >>> 8));
	}

	@Override
	public void writeShortAt(int pos, int d) throws IOException {
		// Four bytes, little-endian, as two two-byte writes: the low half at pos, the high half at
		// pos + 2.
		writeIntAt(pos, d);
		writeIntAt(pos + 2, d >>> 16);
	}

	@Override
	public void writeBooleanAt(int pos, boolean bAdvance) {
		try {
			// bAdvance picks fillBuffer or flush before the old window is left; a pos inside the
			// window only moves the cursor, e.g. bufferStart 0, validLength 10, pos 5 sets
			// bufferPos 5 and keeps the bytes.
			if (pos < bufferStart) {
				if (bAdvance) {
					fillBuffer();
				} else {
					flush();
				}
			} else if (pos <= bufferStart + validLength) {
				bufferPos = (int) (pos - bufferStart);
				return;
			} else {
				if (bAdvance) {
					fillBuffer();
				} else {
					flush();
				}
				// Moving past both streamLength and the cursor pads the gap with zero bytes
				// through setMark.
				if (pos > streamLength && pos > (bufferStart + bufferPos)) {
					setMark((int) (pos - (bufferStart + bufferPos)));
				}
				input.mark((int) pos);
				input.reset();
			}
			bufferStart = pos;
			validLength = 0;
			bufferPos = 0;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final long getLength() {
		// Two four-byte little-endian reads, low word first; masking each to 32 bits makes a low
		// word of -1 add 4294967295, and the high word is shifted up by 32.
		long bc = readUnsignedByte();
		long dstream = bc & 0xffffffffL;
		long high = readUnsignedByte();
		high &= 0xffffffffL;
		high = high << 32;
		dstream += high;
		return dstream;
	}

	private void fillBuffer() {
		try {
			// bufferStart moves past the consumed bytes, then up to bufferSize bytes are read; a
			// -1 from the input at its end becomes an empty window.
			bufferStart += bufferPos;
			input.mark((int) bufferStart);
			input.reset();
			validLength = input.read(buffer, 0, bufferSize);
			if (validLength < 0) {
				validLength = 0;
			}
			bufferPos = 0;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final String readStringAt(int len, int mod) {
		try {
			if (len <= 0) {
				return null;
			}

			int m;

			if (mod == 1) { // 两字节小端字符
				charBuffer = new char[len];
				// Fast path when the window already holds all 2 * len bytes; otherwise the window
				// is refilled once, and if it is still too short, each char goes through readChar,
				// which refills as needed.
				if (bufferPos + 2 * len <= validLength) {
					for (m = 0; m < len; ++m) {
						charBuffer[m] = (char) (((buffer[bufferPos++] & 255) << 0) + ((buffer[bufferPos++] & 255) << 8));
					}
				} else {
					fillBuffer();
					if (len * 2 > validLength) {
						for (m = 0; m < len; ++m) {
							charBuffer[m] = readChar();
						}
					} else {
						for (m = 0; m < len; ++m) {
							charBuffer[m] = (char) (((buffer[bufferPos++] & 255) << 0) + ((buffer[bufferPos++] & 255) << 8));
						}
					}
				}
				return String.valueOf(charBuffer);
			} else { // 单字节字符，0 替换为 ','
				byteBuffer = new byte[len];
				for (m = 0; m < len; ++m) {
					byteBuffer[m] = readByte();
					// A zero byte becomes 44, a comma, before decoding as ISO-8859-1, so each byte
					// gives one char.
					if (byteBuffer[m] == 0) {
						byteBuffer[m] = 44;
					}
				}
				return new String(byteBuffer, "8859_1");
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void flush() {
		// No bytes leave the stream: in mode "w" with data present, the array grows by 4096 bytes
		// and keeps its contents; otherwise nothing changes.
		if (validLength > 0 && growable) {
			byte[] enlargeBuffer = new byte[bufferSize + 4096];
			System.arraycopy(buffer, 0, enlargeBuffer, 0, bufferSize);
			buffer = enlargeBuffer;
			bufferSize += 4096;
		}
	}

	@Override
	public final void writeInt(int n) {
		if (bufferPos >= bufferSize) {
			flush();
		}

		// Only the low 8 bits of n are stored, as one byte.
		this.buffer[bufferPos++] = (byte) (n >> 0);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public final void writeLong(long l) {
		if (bufferPos + 8 > bufferSize) {
			flush();
		}

		buffer[bufferPos++] = (byte) (l >>> 0);
		buffer[bufferPos++] = (byte) (l >>> 8);
		buffer[bufferPos++] = (byte) (l >>> 16);
		buffer[bufferPos++] = (byte) (l >>> 24);
		buffer[bufferPos++] = (byte) (l >>> 32);
		buffer[bufferPos++] = (byte) (l >>> 40);
		buffer[bufferPos++] = (byte) (l >>> 48);
		buffer[bufferPos++] = (byte) (l >>> 56);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public void copyFrom(DataStream dataStream, int len) {

		try {
			// growable is off during the copy, so flush cannot enlarge this buffer; both normal
			// exits restore it.
			boolean org = growable;
			growable = false;
			// copy counts the unread bytes of the window; an exhausted window is refilled first.
			int copy = validLength - bufferPos;
			if (copy <= 0) {
				fillBuffer();
				copy = validLength - bufferPos;
			}
			byte by[] = buffer;
			int rLen = len; //需要读取的长度
			// Large copies go window by window: each pass writes every unread byte, moves the
			// cursor to the window end and refills, until fewer than copy bytes remain for a tail
			// write.
			if (rLen >= 4096) { //直接拷贝
				if (dataStream instanceof FileBackedBuffer) {
					FileBackedBuffer out = (FileBackedBuffer) dataStream;
					out.reserve(rLen);
					while (rLen > 0 && rLen >= copy) {
						out.writeBytesBounded(by, bufferPos, copy);
						rLen -= copy;
						// bufferPos + copy equals bufferStart-relative validLength here, so this
						// only moves the cursor to the window end, where fillBuffer starts the
						// next window.
						writeBooleanAt((int) (bufferStart + bufferPos + copy), true);
						fillBuffer();
						bufferPos = 0;
						copy = validLength;
					}
					if (rLen > 0) {
						out.writeBytesBounded(by, bufferPos, rLen);
						bufferPos += rLen;
					}
				} else {
					// Any other target is cast to FileBuffer, so a target of another type fails
					// with ClassCastException; it is flushed, then written through its
					// RandomAccessFile, and its filePos and fileLength are taken from the file
					// before the tail write.
					FileBuffer out = (FileBuffer) dataStream;
					out.flush();
					RandomAccessFile r = out.file;
					while (rLen > 0 && rLen >= copy) {
						r.write(by, bufferPos, copy);
						rLen -= copy;
						writeBooleanAt((int) (bufferStart + bufferPos + copy), true);
						fillBuffer();
						bufferPos = 0;
						copy = validLength;
					}
					out.filePos = r.getFilePointer();
					out.fileLength = r.length();
					if (rLen > 0) {
						out.writeBytesRange(by, bufferPos, rLen);
						bufferPos += rLen;
					}
				}
				growable = org;
				return;
			}

			// E.g. bufferPos 40, validLength 100, len 150: 60 bytes go first, the refill gives
			// copy 100, and the last 90 are written, leaving bufferPos 90.
			while (rLen >= copy && rLen > 0) {
				dataStream.writeBytesRange(by, bufferPos, copy);
				writeBooleanAt((int) (bufferStart + bufferPos + copy), true);
				fillBuffer();
				bufferPos = 0;
				rLen -= copy;
				copy = validLength;
			}
			if (rLen > 0) {
				dataStream.writeBytesRange(by, bufferPos, rLen);
				bufferPos += rLen;
			}
			growable = org;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final void writeString(String s) {
		if (s == null) {
			return;
		}
		int l = s.length();
		// Two bytes per char, low byte first; when the string may not fit, each char checks the
		// room left, otherwise one loop writes everything. A null string writes nothing.
		if (bufferPos + l * 2 >= bufferSize) {
			for (int p = 0; p < l; ++p) {
				char d = s.charAt(p);
				if (bufferPos + 2 > bufferSize) {
					flush();
				}

				buffer[bufferPos++] = (byte) (d >> 0);
				buffer[bufferPos++] = (byte) (d >>> 8);
				if (bufferPos > validLength) {
					validLength = bufferPos;
				}
			}
		} else {
			for (int p = 0; p < l; ++p) {
				char d = s.charAt(p);
				buffer[bufferPos++] = (byte) (d >> 0);
				buffer[bufferPos++] = (byte) (d >>> 8);
			}
			if (bufferPos > validLength) {
				validLength = bufferPos;
			}
		}
	}

	@Override
	public final void writeBoolean(boolean b) {
		if (bufferPos >= bufferSize) {
			flush();
		}
		buffer[bufferPos++] = (byte) (b ? 1 : 0);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public void writeUtf(String s) {
		int l = s.length();

		// One byte per char holding only its low 8 bits, e.g. U+0141 is stored as 0x41.
		if (bufferPos + l >= bufferSize) {
			for (int p = 0; p < l; ++p) {
				if (bufferPos >= bufferSize) {
					flush();
				}
				buffer[bufferPos++] = (byte) s.charAt(p);
				if (bufferPos > validLength) {
					validLength = bufferPos;
				}
			}
		} else {
			for (int p = 0; p < l; ++p) {
				buffer[bufferPos++] = (byte) s.charAt(p);
			}
			if (bufferPos > validLength) {
				validLength = bufferPos;
			}
		}
	}

	@Override
	public final void writeBytes(byte[] datas) {
		writeBytesRange(datas, 0, datas.length);
	}

	@Override
	public final void writeBytesRange(byte[] datas, int off, int len) {
		while (true) {
			// While len is at least the room left, that room is filled and flush is called; e.g.
			// bufferSize 8, bufferPos 6, len 5 copies 2, grows in mode "w" to 4104, then copies 3,
			// ending at bufferPos 11.
			int width = bufferSize - bufferPos;

			if (len < width) {
				break;
			}
			System.arraycopy(datas, off, buffer, bufferPos, width);
			len -= width;
			off += width;
			bufferPos = bufferSize;
			validLength = bufferSize;
			flush();
		}

		if (len != 0) {
			System.arraycopy(datas, off, buffer, bufferPos, len);
			bufferPos += len;
			if (bufferPos > validLength) {
				validLength = bufferPos;
			}
		}

	}

	@Override
	public final void writeChars(char[] char_array) {
		if (char_array != null && char_array.length != 0) {
			int l = char_array.length;

			if (bufferPos + 2 * l >= bufferSize) {
				for (int p = 0; p < l; ++p) {
					char d = char_array[p];
					if (bufferPos + 2 > bufferSize) {
						flush();
					}

					buffer[bufferPos++] = (byte) (d >> 0);
					buffer[bufferPos++] = (byte) (d >>> 8);
					if (bufferPos > validLength) {
						validLength = bufferPos;
					}
				}
			} else {
				for (int p = 0; p < l; ++p) {
					char d = char_array[p];
					buffer[bufferPos++] = (byte) (d >> 0);
					buffer[bufferPos++] = (byte) (d >>> 8);
				}
				if (bufferPos > validLength) {
					validLength = bufferPos;
				}
			}
		}
	}
	//=======================================read part ================================================

	@Override
	public final byte readByte() {
		if (bufferPos >= validLength) {
			fillBuffer();
		}
		return buffer[bufferPos++];
	}

	@Override
	public final char readChar() {
		return (char) readInt(); //2byte ;
	}

	@Override
	public void setFlags(int pos) { // choice: as FileBuffer.setFlags, the repositioning form (FileBuffer.skip writes four bytes)
		writeBooleanAt(pos, false);
	}

	@Override
	public final void setMark(int len) { // 写入 len 个 0 字节
		if (bufferPos + len >= bufferSize) {
			for (int p = 0; p < len; ++p) {
				if (bufferPos >= bufferSize) {
					flush();
				}
				buffer[bufferPos++] = 0;
				if (bufferPos > validLength) {
					validLength = bufferPos;
				}
			}
		} else {
			for (int p = 0; p < len; ++p) {
				buffer[bufferPos++] = 0;
			}
			if (bufferPos > validLength) {
				validLength = bufferPos;
			}
		}
	}

	@Override
	public int available() {
		return bufferPos;
	}

	@Override
	public final void seek(int d) {
		if (bufferPos + 2 > bufferSize) {
			flush();
		}
		buffer[bufferPos++] = (byte) (d >> 0);
		buffer[bufferPos++] = (byte) (d >>> 8);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public final void writeFlag(boolean m) {
		if (bufferPos + 2 > bufferSize) {
			flush();
		}
		buffer[bufferPos++] = (byte) (m ? 1 : 0);
		buffer[bufferPos++] = 0;
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public final short readShort() {
		return (short) readInt(); //2byte
	}

	@Override
	public long readLong() {
		// A four-byte little-endian read masked to its unsigned value, e.g. -1 becomes 4294967295.
		return readUnsignedByte() & 4294967295L;
	}

	@Override
	public final int readInt() {
		if (bufferPos + 2 > validLength) {
			fillBuffer();
		}
		return ((buffer[bufferPos++] & 255) << 0) + ((buffer[bufferPos++] & 255) << 8);
	}

	@Override
	public final int readBytes(byte[] datas, int off, int len) {
		int v = 0;

		if (bufferPos >= validLength) {
			fillBuffer();
		}

		// A request that fits is one copy; otherwise the rest of the window goes first, then whole
		// windows, then a tail. E.g. bufferPos 90, validLength 100, len 30, bufferSize 64: 10
		// bytes, a refill, 20 more, returning 30.
		int p = bufferPos + len;
		if (p <= validLength) { //位置不超过范围
			System.arraycopy(buffer, bufferPos, datas, off, len);
			bufferPos = p;
			return len;
		} else {
			v = validLength - bufferPos;
			int r = len - v; //剩余长度
			System.arraycopy(buffer, bufferPos, datas, off, v);
			bufferPos += v;
			off += v;

			while (true) {
				fillBuffer();
				if (r > 0 && r >= bufferSize) {
					System.arraycopy(buffer, bufferPos, datas, off, bufferSize);
					v += bufferSize;
					off += bufferSize;
					r = len - v;
					bufferPos += bufferSize;
				} else {
					break;
				}
			}
			if (r > 0) {
				System.arraycopy(buffer, bufferPos, datas, off, r);
				v += r;
				bufferPos += r;
			}
		}
		return v;
	}

	//===================================================================================
	@Override
	public final void setPosition(int pos) { // 两字节大端写入
		if (bufferPos + 2 > bufferSize) {
			flush();
		}
		buffer[bufferPos++] = (byte) (pos >>> 8);
		buffer[bufferPos++] = (byte) (pos >>> 0);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public int getPosition() {
		if (bufferPos + 2 > validLength) {
			fillBuffer();
		}
		int d = ((buffer[bufferPos++] & 255) << 8) + ((buffer[bufferPos++] & 255) << 0);
		return d;
	}

	@Override
	public short readUnsignedShort() {
		// Narrowing makes values above 32767 negative, e.g. 0xFFFF gives -1.
		return (short) getPosition();
	}

	//----------------------------------------------------
	@Override
	public final void skip(int p) { // choice: four bytes little-endian, as FileBuffer.skip and FileBackedBuffer.skip
		if (bufferPos + 4 > bufferSize) {
			flush();
		}

		buffer[bufferPos++] = (byte) (p >>> 0);
		buffer[bufferPos++] = (byte) (p >>> 8);
		buffer[bufferPos++] = (byte) (p >>> 16);
		buffer[bufferPos++] = (byte) (p >>> 24);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public final void setLimit(int p) {
		if (bufferPos + 4 > bufferSize) {
			flush();
		}

		// Four bytes, high byte first, unlike skip.
		buffer[bufferPos++] = (byte) (p >>> 24);
		buffer[bufferPos++] = (byte) (p >>> 16);
		buffer[bufferPos++] = (byte) (p >>> 8);
		buffer[bufferPos++] = (byte) (p >>> 0);
		if (bufferPos > validLength) {
			validLength = bufferPos;
		}
	}

	@Override
	public final int readUnsignedByte() {
		// Four bytes, low byte first, as an int whose top byte sets the sign; the window is
		// refilled when fewer than four remain.
		if (bufferPos + 4 > validLength) {
			fillBuffer();
		}
		return ((buffer[bufferPos++] & 255) << 0) + ((buffer[bufferPos++] & 255) << 8) + (((buffer[bufferPos++] & 255) << 16)) + (((buffer[bufferPos++] & 255) << 24));
	}

	@Override
	public final void truncate(int len) {
		if (len <= 0) {
			return;
		}

		// The absolute position len bytes past the cursor, e.g. bufferStart 100, bufferPos 20, len
		// 8 moves to 128, using flush rather than fillBuffer.
		int length = (int) (bufferStart + bufferPos + len);
		writeBooleanAt(length, false);
		return;
	}

	@Override
	public final double readDouble() {
		return Double.longBitsToDouble(getLength());
	}

	@Override
	public int readStatus() {
		return readByte() & 0xff;
	}

	@Override
	public int readCount() {
		// Once setCapacity has added anything, that total is returned; until then, the size from
		// readVersion.
		if (skipped == 0) {
			return readVersion();
		}
		return (int) skipped;
	}

	@Override
	public byte[] toByteArray() {
		return null;
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public void reset() {
		try {
			// Closes an existing input, and clears the scratch arrays only when there is none;
			// close failures are ignored. buffer ends up null, so later reads or writes cannot use
			// it.
			if (this.input != null) {
				if (input instanceof Closeable) {
					this.input.close();
				}
			} else {
				byteBuffer = null;
				charBuffer = null;
			}
		} catch (Exception e) {
			// 关闭失败时忽略
		}
		buffer = null;
		this.input = null;
		validLength = 0;
	}

	@Override
	public void mark() { // choice: the closing form of DataStream, as FileBuffer.mark (close() hands on to it)
		try {
			if (this.input != null) {
				if (input instanceof Closeable) {
					this.input.close();
				}
				this.input = null;
			}
		} catch (Exception e) {
			// 关闭失败时忽略
		}
		// Unlike reset, this keeps buffer; only the input, validLength and scratch arrays are
		// dropped.
		validLength = 0;
		byteBuffer = null;
		charBuffer = null;
	}

	/** 不声明地重新抛出受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception passes out undeclared; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
