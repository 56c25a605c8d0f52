package emo.i.build;

import java.io.File;
import java.io.IOException;

/**
 * Random-access read and write stream with a position, a mark and a limit.
 */
public abstract interface DataStream{
	public abstract int readStatus();

	public abstract int readVersion();

	public abstract int readCount();

	public abstract int readInt();

	public abstract byte readByte();

	public abstract short readShort();

	public abstract int readUnsignedByte();

	public abstract short readUnsignedShort();

	public abstract char readChar();

	/**
	 * Reads up to len bytes into dest at off and returns an int count.
	 */
	public abstract int readBytes(byte[] dest, int off, int len);

	public abstract long getLength();

	public abstract long readLong();

	public abstract int getPosition();

	/**
	 * mark and reset work as a pair: reset goes back to the last mark.
	 */
	void mark();

	void reset();
	
	public abstract void skip(int len);
	
	public abstract int available();

	/** The count available() gives, under the name the buffers implement it by (see FileBackedBuffer). */
	default int avail() {
		return available();
	}
	
	public abstract void setLimit(int limt);
	
	public abstract void setPosition(int p);
	
	public abstract double readDouble();
	
	public abstract void setFlags(int flags);
	
	public abstract void setCapacity(int cap);
	
	public abstract void seek(int position);

	public abstract void truncate(int len);

	public abstract void setMark(int mark);
	
	public abstract String readStringAt(int position, int len);
	
	public abstract byte[] toByteArray();

	public abstract File getFile();

	/**
	 * These "At" writes take an explicit position, while writeInt and the like take none.
	 */
	public abstract void writeShortAt(int position, int v)  throws IOException;

	public abstract void writeByteAt(int position, byte v) throws IOException;
	
	public abstract void writeIntAt(int position, int v)  throws IOException;
	
	/**
	 * Unlike the other At writes, this one takes no position argument.
	 */
	public abstract void writeLongAt(long v)  throws IOException;
	
	public abstract void writeInt(int v);
	
	public abstract void writeLong(long v);

	public abstract void writeBoolean(boolean v);

	public abstract void writeBooleanAt(int position, boolean v);
	
	public abstract void writeChars(char[] cs);

	public abstract void writeUtf(String s);
	
	public abstract void writeFlag(boolean v);
	
	public abstract void writeString(String s);

	public abstract void writeBytes(byte[] data);
	
	public abstract void writeBytesRange(byte[] data, int off, int len);

	public abstract void flush();

	/**
	 * Copies from another stream, with s as a start or size argument.
	 */
	public abstract void copyFrom(DataStream dd, int s);

	/*
	 * The forms the file writers call. writeInt writes the low byte of its value at the position
	 * (as FileBuffer, FileBackedBuffer and BufferedDataStream do); multi-byte values are written
	 * low byte first unless named BE.
	 */

	/** Writes the low byte of v. */
	default void writeByte(int v) {
		writeInt(v);
	}

	/** Writes the low two bytes of v, low byte first. */
	default void writeShort(int v) {
		writeInt(v);
		writeInt(v >>> 8);
	}

	/** Writes a 16-bit character, low byte first. */
	default void writeChar(int v) {
		writeShort(v);
	}

	/** Writes the four bytes of v, low byte first. */
	default void writeRawInt(int v) {
		writeShort(v);
		writeShort(v >>> 16);
	}

	default void write(byte[] data) {
		writeBytes(data);
	}

	default void write(byte[] data, int off, int len) {
		writeBytesRange(data, off, len);
	}

	default int read(byte[] dest, int off, int len) {
		return readBytes(dest, off, len);
	}

	/** The stream length as the int offsets that seek, setPosition and the record writers take. */
	default int length() {
		return readVersion(); // choice: getLength reads an 8-byte value in all four implementations; their length is readVersion (FileBuffer: the larger of file length and buffered end), as the callers need (RecordWriter transferBytes(src, out, src.length()), setPosition(stream.length()))
	}

	/** Writes out what is buffered and closes the stream (as the streams do in mark). */
	default void close() {
		mark();
	}

	/** Reads two bytes as an unsigned value, low byte first (see readInt). */
	default int readUShort() {
		return readInt(); // choice: readUnsignedShort reads high byte first (FileBuffer.getPosition); the callers (ChartParser record sizes, StyleLoader) read little-endian BIFF/PPT fields, the two-byte unsigned read the reader twin ChartRecordParser makes with readInt
	}

	/** Writes the low byte of each character (see writeCompressed). */
	default void writeCompressedString(String s) {
		writeUtf(s);
	}

	/** Writes the low byte of each character of an ASCII name (see writeCompressed). */
	default void writeAscii(String s) {
		writeUtf(s);
	}

	/** Writes a two-byte value at position, low byte first (see writeIntAt). */
	default void setShort(int position, int v) {
		try {
			writeIntAt(position, v);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Writes a boolean as a two-byte 0 or 1. */
	default void writeBooleanShort(boolean v) {
		writeShort(v ? 1 : 0);
	}

	/** Reads four bytes as an unsigned value (the four-byte read is readUnsignedByte). */
	default long readUnsignedInt() {
		return readUnsignedByte() & 0xFFFFFFFFL;
	}

	/**
	 * Reads count characters: two bytes each, low byte first, when bit 0 of flag is set, else one
	 * byte each.
	 */
	default String readString(int count, int flag) {
		StringBuilder sb = new StringBuilder(Math.max(count, 0));
		boolean wide = (flag & 1) != 0;
		for (int i = 0; i < count; i++) {
			sb.append((char) (wide ? readInt() : readStatus()));
		}
		return sb.toString();
	}
}
