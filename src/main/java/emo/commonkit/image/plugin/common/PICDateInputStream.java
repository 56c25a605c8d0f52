/*
 * Wraps a stream and reads bytes and 16- and 32-bit integers with the least significant byte
 * first, together with readFully and skipBytes. Every read that runs out of data throws
 * EOFException, except skipBytes, which returns a short count instead.
 */
package emo.commonkit.image.plugin.common;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取图片文件（TGA、ICO 等）的数据流：多字节的整数按低位在前（little-endian）读取。
 */
public class PICDateInputStream extends FilterInputStream {

	public PICDateInputStream(InputStream in) {
		super(in);
	}

	/**
	 * All numeric reads go through this single-byte reader, so each of them gets the same
	 * end-of-stream check.
	 */
	private int readUnsigned() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public final byte readByte() throws IOException {
		return (byte) readUnsigned();
	}

	public final int readUnsignedByte() throws IOException {
		return readUnsigned();
	}

	public final int readUnsignedShort() throws IOException {
		int b0 = readUnsigned();
		int b1 = readUnsigned();
		// The first byte is the low one, so the bytes 0x34 then 0x12 give 0x1234.
		return (b1 << 8) | b0;
	}

	public final short readShort() throws IOException {
		// The cast keeps the low 16 bits as signed, so 0xFFFF reads as -1.
		return (short) readUnsignedShort();
	}

	public final int readInt() throws IOException {
		int b0 = readUnsigned();
		int b1 = readUnsigned();
		int b2 = readUnsigned();
		int b3 = readUnsigned();
		// A fourth byte of 0x80 or above sets the sign bit, so the result is a signed int.
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	public final void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	public final void readFully(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			// read may return fewer bytes than asked for, so the loop goes on until len bytes have
			// arrived.
			int count = in.read(b, off + n, len - n);
			if (count < 0) {
				throw new EOFException();
			}
			n += count;
		}
	}

	/**
	 * 跳过 n 个字节，流提前结束时跳过的字节数可能少于 n。
	 */
	public final int skipBytes(int n) throws IOException {
		int total = 0;
		while (total < n) {
			long cur = in.skip(n - total);
			// skip may return 0 before the end of the stream; reading one byte tells a stall from
			// the end and still moves one byte forward.
			if (cur <= 0) {
				if (in.read() < 0) {
					break;
				}
				cur = 1;
			}
			total += (int) cur;
		}
		return total;
	}
}
