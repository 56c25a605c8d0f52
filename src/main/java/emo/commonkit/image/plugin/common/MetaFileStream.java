/*
 * Buffers random access to a file through one byte array that mirrors the file starting at offset
 * startPos, with pointer as the cursor inside it and maxPos as the count of valid bytes. Reads
 * refill that window through flushBufferR, and writes fill it and spill it to disk through
 * flushBufferW. seek either moves the cursor inside the window or flushes and restarts the window
 * at the new offset. readInt, readUShort, readLong and the writeE methods are little-endian, while
 * writeInt, writeShort and writeLong are big-endian. Writes reach the file only when the stream
 * was opened in "rw" mode.
 */
package emo.commonkit.image.plugin.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MetaFileStream {

	/**
	 * File offset of buf[0]; the logical position is startPos + pointer.
	 */
	public long startPos;
	protected byte buf[];
	public RandomAccessFile stream;
	/**
	 * Count of valid bytes in buf: either the bytes last read from the file or the furthest byte
	 * written since the last flush.
	 */
	private int maxPos;
	private int pointer;
	/**
	 * File length as last read from disk at open, flush or setLength; buffered writes are not
	 * counted until flushed.
	 */
	public long ranLength;
	private int bufSize;
	private char tempChar[];
	private byte tempByte[];
	public File file;
	/**
	 * True only for the exact mode string "rw"; flushBufferW writes nothing when false.
	 */
	private boolean canWrite;


	public MetaFileStream(File file, String mode, int bufferSize) throws IOException {
		this.init(file, mode, bufferSize);
	}

	public MetaFileStream(String path, String mode) throws IOException {
		// Uses a 4096-byte window.
		this(new File(path), mode, 4096);
	}

	// Moves the buffer window past the consumed bytes and refills it from the file.
	private void flushBufferR() throws IOException {
		this.startPos += this.pointer;
		this.stream.seek(this.startPos);
		// RandomAccessFile.read returns -1 at end of file, so the window is set to empty instead
		// of negative.
		if ((this.maxPos = this.stream.read(this.buf, 0, this.bufSize)) < 0)
			this.maxPos = 0;
		this.pointer = 0;
	}

	private void init(File file, String mode, int bufferSize) throws IOException {
		this.file = file;
		this.stream = new RandomAccessFile(file, mode);
		this.buf = new byte[bufferSize];
		this.bufSize = bufferSize;
		this.stream.seek(0L);
		this.canWrite = mode.equals("rw");
		this.ranLength = this.stream.length();
	}

	/**
	 * Pending bytes are written only in writable mode, and any exception while flushing or closing
	 * is discarded.
	 */
	public void close() {
		try {
			if (this.stream != null) {
				if (this.canWrite)
					this.flushBufferW();
				this.stream.close();
				this.stream = null;
			}
		} catch (Exception exception) {
		}
		this.startPos = 0L;
		this.maxPos = 0;
		this.tempChar = null;
		this.tempByte = null;
	}

	/**
	 * If the zeros might reach the end of the buffer, they are written one at a time with a flush
	 * whenever it is full; otherwise they are stored directly.
	 */
	public final void fillZero(int count) throws IOException {
		if (this.pointer + count >= this.bufSize) {
			for (int i = 0; i < count; i++) {
				if (this.pointer >= this.bufSize)
					this.flushBufferW();
				this.buf[this.pointer++] = 0;
				if (this.pointer > this.maxPos)
					this.maxPos = this.pointer;
			}
		} else {
			for (int j = 0; j < count; j++)
				this.buf[this.pointer++] = 0;
			if (this.pointer > this.maxPos)
				this.maxPos = this.pointer;
		}
	}

	// Writes the buffered bytes to the file (if writable) and starts an empty buffer after them.
	public void flushBufferW() throws IOException {
		this.stream.seek(this.startPos);
		if ((this.maxPos > 0) && (this.canWrite)) {
			this.stream.write(this.buf, 0, this.maxPos);
		}

		this.maxPos = 0;
		// The next window begins right after the bytes just written, so later writes continue
		// contiguously.
		this.startPos = this.stream.getFilePointer();
		this.pointer = 0;
		this.ranLength = this.stream.length();
	}

	public int getFilePointer() {
		return (int) (this.startPos + this.pointer);
	}

	/**
	 * Returns the larger of the disk length and the buffered end, e.g. ranLength 100, startPos 96,
	 * maxPos 10 gives 106.
	 */
	public int getLength() {
		long l = this.startPos + this.maxPos;
		return (int) ((this.ranLength > l) ? this.ranLength : l);
	}

	/**
	 * Patches an already written byte without moving the cursor: offsets inside the window change
	 * buf, earlier offsets are written straight to the file, and offsets past the cursor throw.
	 * flushBufferW re-seeks before writing, so the direct write does not disturb it.
	 */
	public void modifyByte(int position, byte value) throws IOException {
		if (position > this.startPos + this.pointer) {
			throw new IOException();
		}
		if (position >= this.startPos) {
			this.buf[(position - (int) this.startPos)] = value;
		} else {
			this.stream.seek(position);
			this.stream.write(value);
		}
	}

	/**
	 * Little-endian: 0x12345678 stores 78 56 34 12 starting at position.
	 */
	public void modifyIntValue(int position, int value) throws IOException {
		this.modifyShortValue(position, value);
		this.modifyShortValue(position + 2, value >>> 16);
	}

	public void modifyShortValue(int position, int value) throws IOException {
		this.modifyByte(position, (byte) value);
		this.modifyByte(position + 1, (byte) (value >>> 8));
	}

	/**
	 * Copies what remains in the window, then refills and copies whole windows while bufSize or
	 * more bytes are still needed, then the tail. For example, with bufSize 4096, pointer 4000,
	 * maxPos 4096 and length 5000, it copies 96, then 4096, then 808, and returns 5000.
	 */
	public final int readArray(byte dest[], int offset, int length) throws IOException {
		if (this.pointer >= this.maxPos)
			this.flushBufferR();
		int i = this.pointer + length;
		int j;
		int k;
		if (i <= this.maxPos) {
			System.arraycopy(this.buf, this.pointer, dest, offset, length);
			this.pointer = i;
			return length;
		}
		j = this.maxPos - this.pointer;
		k = length - j;
		System.arraycopy(this.buf, this.pointer, dest, offset, j);
		this.pointer += j;
		offset += j;

		do {
			this.flushBufferR();
			if (k <= 0) {
				return j;
			}
			if (k < this.bufSize) {
				break;
			}
			System.arraycopy(this.buf, this.pointer, dest, offset, this.bufSize);
			j += this.bufSize;
			offset += this.bufSize;
			k = length - j;
			this.pointer += this.bufSize;
		} while (true);

		System.arraycopy(this.buf, this.pointer, dest, offset, k);
		j += k;
		this.pointer += k;
		return j;
	}

	public final byte readByte() throws IOException {
		if (this.pointer >= this.maxPos)
			this.flushBufferR();
		return this.buf[this.pointer++];
	}

	public final char readChar() throws IOException {
		return (char) this.readUShort();
	}

	/**
	 * A refill starts at startPos + pointer, so bytes that were left over in the window are read
	 * again as the head of the new window.
	 */
	public final int readInt() throws IOException {
		if (this.pointer + 4 > this.maxPos)
			this.flushBufferR();
		int i = 0;
		i += ((this.buf[this.pointer++] & 0xFF) << 0);
		i += ((this.buf[this.pointer++] & 0xFF) << 8);
		i += ((this.buf[this.pointer++] & 0xFF) << 16);
		i += ((this.buf[this.pointer++] & 0xFF) << 24);
		return i;
	}

	public final long readLong() throws IOException {
		long l = 0L;
		// The low 32 bits come first, matching the little-endian readInt.
		l += ((this.readInt() & 0xFFFFFFFFL) << 0);
		l += (((long) this.readInt() & 0xFFFFFFFFL) << 32);
		return l;
	}

	/**
	 * Unsigned result from 0 to 65535; bytes 34 12 give 0x1234.
	 */
	public final int readUShort() throws IOException {
		if (this.pointer + 2 > this.maxPos)
			this.flushBufferR();
		int i = 0;
		i += ((this.buf[this.pointer++] & 0xFF) << 0);
		i += ((this.buf[this.pointer++] & 0xFF) << 8);
		return i;
	}

	public void seek(int position) throws IOException {
		this.seek(position, false);
	}

	/**
	 * reading selects whether leaving the window refills it for reading or flushes it for writing.
	 * A target between startPos and startPos + maxPos only moves the cursor and keeps the buffered
	 * bytes.
	 */
	public void seek(int position, boolean reading) throws IOException {
		if (position < this.startPos) {
			if (reading)
				this.flushBufferR();
			else
				this.flushBufferW();
		} else {
			if (position <= this.startPos + this.maxPos) {
				this.pointer = (position - (int) this.startPos);
				return;
			}
			if (reading)
				this.flushBufferR();
			else
				this.flushBufferW();
			// Seeking past the end of the file pads the gap with zeros.
			if ((position > this.ranLength)
					&& (position > this.startPos + this.pointer)) {
				this.startPos = this.ranLength;
				this.fillZero(position
						- ((int) this.ranLength + this.pointer));
			}
			this.stream.seek(position);
		}
		// The window is now empty at position, so the next read refills from there and the next
		// write starts there.
		this.startPos = position;
		this.maxPos = 0;
		this.pointer = 0;
	}

	public final void setLength(long newLength) throws IOException {
		// Clips the buffered window so a later flush cannot write bytes past the new end, e.g.
		// startPos 1000, maxPos 200, newLength 1100 gives maxPos 100.
		if (this.startPos + this.maxPos > newLength) {
			this.maxPos = ((int) (newLength - this.startPos));
			if (this.pointer > this.maxPos)
				this.pointer = this.maxPos;
		}
		this.stream.setLength(newLength);
		this.ranLength = newLength;
	}

	/**
	 * Copies count bytes from this stream's cursor into target. canWrite is switched off meanwhile
	 * so that seeks and flushes on this stream never write its buffer back. Counts of 4096 or more
	 * flush target and write whole windows straight to its file, then resynchronise
	 * target.startPos and ranLength. Smaller counts go through target.write.
	 */
	public void streamToEStream(MetaFileStream target, int count)
			throws IOException {

		boolean savedCanWrite = this.canWrite;
		this.canWrite = false;

		int i = this.maxPos - this.pointer;
		if (i <= 0) {
			this.flushBufferR();
			i = this.maxPos - this.pointer;
		}
		if (count >= 4096) {
			target.flushBufferW();
			RandomAccessFile streamEif = target.stream;
			while (count > 0 && count >= i) {
				streamEif.write(this.buf, this.pointer, i);
				count -= i;
				// The target offset equals the window end, so seek only sets pointer to maxPos,
				// and flushBufferR then moves startPos past the copied bytes and refills.
				this.seek((int) this.startPos + this.pointer + i, true);
				this.flushBufferR();
				this.pointer = 0;
				i = this.maxPos;
			}

			target.startPos = streamEif.getFilePointer();
			target.ranLength = streamEif.length();
			if (count > 0) {
				target.write(this.buf, this.pointer, count);
				this.pointer += count;
			}

			this.canWrite = savedCanWrite;
			return;
		}
		while (count >= i && count > 0) {
			target.write(this.buf, this.pointer, i);
			count -= i;

			this.seek((int) this.startPos + this.pointer + i, true);
			this.flushBufferR();
			this.pointer = 0;
			i = this.maxPos;
		}
		if (count > 0) {
			target.write(this.buf, this.pointer, count);
			this.pointer += count;
		}
		this.canWrite = savedCanWrite;
	}

	public final void write(byte data[]) throws IOException {
		this.write(data, 0, data.length);
	}

	/**
	 * Fills the window to its end, marks it full, flushes, and repeats; the remainder stays
	 * buffered. For example, with bufSize 4096, pointer 4000 and length 200, 96 bytes are flushed
	 * and 104 remain at pointer 104.
	 */
	public final void write(byte data[], int offset, int length)
			throws IOException {
		int j;
		while (length >= (j = this.bufSize - this.pointer)) {
			System.arraycopy(data, offset, this.buf, this.pointer, j);
			length -= j;
			offset += j;
			this.maxPos = (this.pointer = this.bufSize);
			this.flushBufferW();
		}

		if (length != 0) {
			System.arraycopy(data, offset, this.buf, this.pointer,
					length);
			this.pointer += length;
			if (this.pointer > this.maxPos)
				this.maxPos = this.pointer;
		}
	}

	public final void writeByte(int value) throws IOException {
		if (this.pointer >= this.bufSize)
			this.flushBufferW();
		this.buf[this.pointer++] = (byte) value;
		if (this.pointer > this.maxPos)
			this.maxPos = this.pointer;
	}

	/**
	 * Keeps only the low 8 bits of each char.
	 */
	public void writeBytes(String text) throws IOException {
		int i = text.length();
		if (this.pointer + i >= this.bufSize) {
			for (int j = 0; j < i; j++) {
				if (this.pointer >= this.bufSize)
					this.flushBufferW();
				this.buf[this.pointer++] = (byte) text.charAt(j);
				if (this.pointer > this.maxPos)
					this.maxPos = this.pointer;
			}
		} else {
			for (int j = 0; j < i; j++)
				this.buf[this.pointer++] = (byte) text.charAt(j);
			if (this.pointer > this.maxPos)
				this.maxPos = this.pointer;
		}
	}

	// Writes each char little-endian (low byte first).
	public final void writeEChars(String text) throws IOException {
		if (text == null)
			return;
		int i = text.length();
		if (this.pointer + i * 2 >= this.bufSize) {
			for (int j = 0; j < i; j++) {
				char ch = text.charAt(j);
				// Flushes when fewer than 2 bytes of room remain, so a char is never split across
				// windows.
				if (this.pointer + 2 > this.bufSize)
					this.flushBufferW();
				this.buf[this.pointer++] = (byte) ch;
				this.buf[this.pointer++] = (byte) (ch >>> 8);
				if (this.pointer > this.maxPos)
					this.maxPos = this.pointer;
			}
		} else {
			for (int j = 0; j < i; j++) {
				char ch = text.charAt(j);
				this.buf[this.pointer++] = (byte) ch;
				this.buf[this.pointer++] = (byte) (ch >>> 8);
			}
			if (this.pointer > this.maxPos)
				this.maxPos = this.pointer;
		}
	}

	/**
	 * Little-endian: 0x01020304 stores 04 03 02 01.
	 */
	public final void writeEInt(int value) throws IOException {
		if (this.pointer + 4 > this.bufSize)
			this.flushBufferW();
		this.buf[this.pointer++] = (byte) (value);
		this.buf[this.pointer++] = (byte) (value >>> 8);
		this.buf[this.pointer++] = (byte) (value >>> 16);
		this.buf[this.pointer++] = (byte) (value >>> 24);
		if (this.pointer > this.maxPos) {
			this.maxPos = this.pointer;
		}
	}

	public final void writeEShort(int value) throws IOException {
		if (this.pointer + 2 > this.bufSize)
			this.flushBufferW();
		this.buf[this.pointer++] = (byte) (value);
		this.buf[this.pointer++] = (byte) (value >>> 8);
		if (this.pointer > this.maxPos) {
			this.maxPos = this.pointer;
		}
	}

	/**
	 * Big-endian: 0x01020304 stores 01 02 03 04.
	 */
	public final void writeInt(int value) throws IOException {
		if (this.pointer + 4 > this.bufSize)
			this.flushBufferW();
		this.buf[this.pointer++] = (byte) (value >>> 24);
		this.buf[this.pointer++] = (byte) (value >>> 16);
		this.buf[this.pointer++] = (byte) (value >>> 8);
		this.buf[this.pointer++] = (byte) (value);
		if (this.pointer > this.maxPos) {
			this.maxPos = this.pointer;
		}
	}

	/**
	 * Big-endian, most significant byte first.
	 */
	public final void writeLong(long value) throws IOException {
		if (this.pointer + 8 > this.bufSize)
			this.flushBufferW();
		this.buf[this.pointer++] = (byte) (int) (value >>> 56);
		this.buf[this.pointer++] = (byte) (int) (value >>> 48);
		this.buf[this.pointer++] = (byte) (int) (value >>> 40);
		this.buf[this.pointer++] = (byte) (int) (value >>> 32);
		this.buf[this.pointer++] = (byte) (int) (value >>> 24);
		this.buf[this.pointer++] = (byte) (int) (value >>> 16);
		this.buf[this.pointer++] = (byte) (int) (value >>> 8);
		this.buf[this.pointer++] = (byte) (int) (value);
		if (this.pointer > this.maxPos) {
			this.maxPos = this.pointer;
		}
	}

	/**
	 * Big-endian: 0x1234 stores 12 34.
	 */
	public final void writeShort(int value) throws IOException {
		if (this.pointer + 2 > this.bufSize)
			this.flushBufferW();
		this.buf[this.pointer++] = (byte) (value >>> 8);
		this.buf[this.pointer++] = (byte) (value);
		if (this.pointer > this.maxPos) {
			this.maxPos = this.pointer;
		}
	}
}
