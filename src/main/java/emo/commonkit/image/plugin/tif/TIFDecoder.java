/*
 * Decodes in two calls: initDecoder loads the whole file into memory, then driveDecoder checks the
 * byte-order mark and the value 42, reads the first image directory into the fields, checks the
 * size and layout, and decodes strip by strip into pixels. Each strip is decompressed, its rows
 * have differencing undone when the predictor is 2, and each row is then converted to ARGB. The
 * header and directory reads honour the file's byte order and go through check, so a bad offset
 * there throws IOException.
 */
package emo.commonkit.image.plugin.tif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes the first picture of a TIFF file into ARGB pixels. It reads the baseline forms: strips
 * of chunky (interleaved) samples, uncompressed, LZW (with or without horizontal differencing) or
 * PackBits, as bilevel or grayscale (1, 2, 4, 8 or 16 bits), palette (1, 2, 4 or 8 bits) or RGB
 * (8 or 16 bits a sample, with an optional extra alpha sample). Other forms throw IOException.
 */
public class TIFDecoder {
	private byte[] file;
	private boolean bigEndian;
	private int width;
	private int height;
	private int[] pixels;

	/**
	 * These defaults hold when the directory lacks the entry: one 1-bit sample, no compression,
	 * photometric 1 (not inverted in convertRow) and a single strip covering the whole image.
	 */
	private int bitsPerSample = 1;
	private int samplesPerPixel = 1;
	private int compression = 1;
	private int photometric = 1;
	private int rowsPerStrip = Integer.MAX_VALUE;
	private int planar = 1;
	private int predictor = 1;
	private int extraSamples;
	private int[] stripOffsets;
	private int[] stripByteCounts;
	private int[] colorMap;

	/** Reads the whole file into memory. */
	public void initDecoder(String path) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			long length = raf.length();
			// Offsets and the buffer length are ints, so a file longer than Integer.MAX_VALUE
			// cannot be held.
			if (length > Integer.MAX_VALUE) {
				throw new IOException("file too large");
			}
			file = new byte[(int) length];
			raf.readFully(file);
		} finally {
			raf.close();
		}
	}

	/** Parses the first image directory and decodes its pixels. */
	public void driveDecoder() throws IOException {
		// Eight bytes are the least that hold the byte-order mark, the 42 and the offset of the
		// first directory.
		if (file == null || file.length < 8) {
			throw new IOException("not a TIFF file");
		}
		if (file[0] == 'M' && file[1] == 'M') {
			bigEndian = true;
		} else if (file[0] == 'I' && file[1] == 'I') {
			bigEndian = false;
		} else {
			throw new IOException("not a TIFF file");
		}
		// u16 already uses the byte order set just above, so this check has to come after it.
		if (u16(2) != 42) {
			throw new IOException("not a TIFF file");
		}
		// Only the directory at the offset in bytes 4 to 7 is read, so only the first picture is
		// decoded.
		readDirectory(s32(4));
		if (width <= 0 || height <= 0 || stripOffsets == null) {
			throw new IOException("incomplete TIFF directory");
		}
		if (planar != 1) {
			throw new IOException("planar TIFF samples are not read");
		}
		if (bitsPerSample != 1 && bitsPerSample != 2 && bitsPerSample != 4 && bitsPerSample != 8
				&& bitsPerSample != 16) {
			throw new IOException("unsupported TIFF sample size " + bitsPerSample);
		}
		decodeStrips();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The pixels, row by row, as ARGB. */
	public int[] getImageData() {
		return pixels;
	}

	public void dispose() {
		file = null;
		pixels = null;
		stripOffsets = null;
		stripByteCounts = null;
		colorMap = null;
	}

	/**
	 * Each entry is 12 bytes following the 2-byte count and holds the tag, the type, the count,
	 * and then either the values or an offset to them. Most tags keep only their first value,
	 * while strip offsets, byte counts and the colour map keep the whole array. A tag that appears
	 * twice keeps its last value.
	 */
	private void readDirectory(int offset) throws IOException {
		int count = u16(offset);
		for (int i = 0; i < count; i++) {
			int entry = offset + 2 + i * 12;
			int tag = u16(entry);
			int type = u16(entry + 2);
			int n = s32(entry + 4);
			int[] values = values(entry + 8, type, n);
			// An entry of an unknown type yields no values, so its field is set to 0; for width or
			// height, driveDecoder then rejects the directory.
			int first = values.length > 0 ? values[0] : 0;
			switch (tag) {
			case 256:
				width = first;
				break;
			case 257:
				height = first;
				break;
			case 258:
				bitsPerSample = first;
				break;
			case 259:
				compression = first;
				break;
			case 262:
				photometric = first;
				break;
			case 273:
				stripOffsets = values;
				break;
			case 277:
				samplesPerPixel = first;
				break;
			case 278:
				rowsPerStrip = first;
				break;
			case 279:
				stripByteCounts = values;
				break;
			case 284:
				planar = first;
				break;
			case 317:
				predictor = first;
				break;
			case 320:
				colorMap = values;
				break;
			case 338:
				extraSamples = first;
				break;
			default:
				break;
			}
		}
	}

	/** The values of an entry: BYTE, SHORT or LONG, inline when they fit in four bytes. */
	private int[] values(int field, int type, int count) throws IOException {
		int size = type == 3 ? 2 : type == 4 ? 4 : type == 1 || type == 7 ? 1 : 0;
		if (size == 0 || count < 0) {
			return new int[0];
		}
		// Values that fit in the 4-byte field are stored in place, and otherwise the field holds
		// their offset; for example, two SHORTs are inline but three are not.
		int at = size * count <= 4 ? field : s32(field);
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			int p = at + i * size;
			values[i] = size == 1 ? u8(p) : size == 2 ? u16(p) : s32(p);
		}
		return values;
	}

	private void decodeStrips() throws IOException {
		// A samplesPerPixel of 0 or less is treated as 1.
		int samples = Math.max(1, samplesPerPixel);
		// Rows are padded to whole bytes; for example, width 10 at 1 bit a sample gives (10 + 7) /
		// 8 = 2 bytes.
		int rowBytes = (width * samples * bitsPerSample + 7) / 8;
		// A rowsPerStrip of 0 or less means one strip for the whole image, and the last strip may
		// hold fewer rows than this.
		int rows = Math.min(rowsPerStrip <= 0 ? height : rowsPerStrip, height);
		pixels = new int[width * height];
		int y = 0;
		for (int s = 0; s < stripOffsets.length && y < height; s++) {
			int start = stripOffsets[s];
			// Without a byte count the strip runs to the end of the file, and any length is then
			// clipped to the bytes left in the file.
			int length = stripByteCounts != null && s < stripByteCounts.length ? stripByteCounts[s]
					: file.length - start;
			length = Math.max(0, Math.min(length, file.length - start));
			int stripRows = Math.min(rows, height - y);
			// The expected size caps the decompressed output, so extra data in a strip is ignored.
			byte[] data = decompress(start, length, rowBytes * stripRows);
			for (int r = 0; r < stripRows; r++, y++) {
				int rowStart = r * rowBytes;
				// A strip that decompresses short stops the whole decode, and pixels not reached
				// keep 0, which is transparent black.
				if (rowStart + rowBytes > data.length) {
					return;
				}
				// Differencing is undone on the raw samples before convertRow scales them.
				if (predictor == 2) {
					undoDifferencing(data, rowStart, samples);
				}
				convertRow(data, rowStart, y, samples);
			}
		}
	}

	private byte[] decompress(int start, int length, int expected) throws IOException {
		switch (compression) {
		case 1: {
			// Uncompressed data is copied only up to the expected size, or to the strip length if
			// that is shorter.
			byte[] out = new byte[Math.min(length, expected)];
			System.arraycopy(file, start, out, 0, out.length);
			return out;
		}
		case 5:
			return lzw(start, length, expected);
		case 32773:
			return packBits(start, length, expected);
		default:
			throw new IOException("unsupported TIFF compression " + compression);
		}
	}

	private byte[] packBits(int start, int length, int expected) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(expected);
		int p = start;
		int end = start + length;
		while (p < end && out.size() < expected) {
			// The header byte is signed: 0..127 copies the next n + 1 bytes, -1..-127 repeats the
			// next byte 1 - n times, and -128 is skipped; for example, n = -3 writes the byte four
			// times.
			int n = file[p++];
			if (n >= 0) {
				for (int i = 0; i <= n && p < end; i++) {
					out.write(file[p++]);
				}
			} else if (n != -128 && p < end) {
				byte b = file[p++];
				for (int i = 0; i < 1 - n; i++) {
					out.write(b);
				}
			}
		}
		return out.toByteArray();
	}

	/** TIFF LZW: codes of 9 to 12 bits, most significant bit first, 256 clears, 257 ends. */
	private byte[] lzw(int start, int length, int expected) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(expected);
		byte[][] table = new byte[4096][];
		for (int i = 0; i < 256; i++) {
			table[i] = new byte[] { (byte) i };
		}
		// Codes 0..255 are single bytes and 256 and 257 are the control codes, so the first new
		// entry is 258.
		int next = 258;
		int codeLength = 9;
		byte[] previous = null;
		long bitPos = (long) start * 8;
		long bitEnd = (long) (start + length) * 8;
		// Decoding stops when fewer bits remain than a whole code needs.
		while (bitPos + codeLength <= bitEnd) {
			int code = 0;
			for (int i = 0; i < codeLength; i++, bitPos++) {
				// Bits are taken from the high end of each byte first.
				int bit = (file[(int) (bitPos >> 3)] >> (7 - (int) (bitPos & 7))) & 1;
				code = (code << 1) | bit;
			}
			if (code == 257) {
				break;
			}
			if (code == 256) {
				next = 258;
				codeLength = 9;
				previous = null;
				continue;
			}
			byte[] entry;
			// For a known code, its bytes are written out and the previous string plus this
			// entry's first byte becomes the next entry.
			if (code < next && table[code] != null) {
				entry = table[code];
				if (previous != null && next < 4096) {
					table[next++] = concat(previous, entry[0]);
				}
			} else if (previous != null) {
				entry = concat(previous, previous[0]);
				if (next < 4096) {
					table[next++] = entry;
				}
			} else {
				// An unknown code with no previous string, as right after a clear, ends the
				// decode.
				break;
			}
			out.write(entry, 0, entry.length);
			previous = entry;
			// The code grows one step early, as TIFF writers do.
			if (next + 1 >= (1 << codeLength) && codeLength < 12) {
				codeLength++;
			}
		}
		return out.toByteArray();
	}

	private static byte[] concat(byte[] head, byte tail) {
		byte[] r = new byte[head.length + 1];
		System.arraycopy(head, 0, r, 0, head.length);
		r[head.length] = tail;
		return r;
	}

	/**
	 * Each sample holds its difference from the same sample of the pixel to its left, so adding
	 * left to right restores the values; the first pixel's samples stay as they are. Bit sizes
	 * other than 8 and 16 are left unchanged.
	 */
	private void undoDifferencing(byte[] data, int rowStart, int samples) {
		if (bitsPerSample == 8) {
			for (int i = samples; i < width * samples; i++) {
				// The compound assignment narrows back to byte, so the sum wraps modulo 256.
				data[rowStart + i] += data[rowStart + i - samples];
			}
		} else if (bitsPerSample == 16) {
			for (int i = samples; i < width * samples; i++) {
				int cur = sample16(data, rowStart, i);
				int prev = sample16(data, rowStart, i - samples);
				// The sum is masked to 16 bits, so it wraps modulo 65536.
				put16(data, rowStart, i, (cur + prev) & 0xFFFF);
			}
		}
	}

	private void convertRow(byte[] data, int rowStart, int y, int samples) {
		int base = y * width;
		// maxValue is the largest raw sample, for example 15 at 4 bits.
		int maxValue = (1 << Math.min(bitsPerSample, 16)) - 1;
		for (int x = 0; x < width; x++) {
			int argb;
			// RGB needs at least three samples a pixel, and any other case falls through to the
			// palette or grayscale branch.
			if (photometric == 2 && samples >= 3) {
				int r = sample8(data, rowStart, x * samples);
				int g = sample8(data, rowStart, x * samples + 1);
				int b = sample8(data, rowStart, x * samples + 2);
				// Alpha is taken from the fourth sample only when the directory declares an extra
				// sample, and is otherwise opaque.
				int a = samples >= 4 && extraSamples != 0 ? sample8(data, rowStart, x * samples + 3) : 255;
				argb = (a << 24) | (r << 16) | (g << 8) | b;
			} else if (photometric == 3 && colorMap != null) {
				int index = rawSample(data, rowStart, x * samples);
				// The map holds all the reds, then all the greens, then all the blues, 16 bits
				// each, and the shift by 8 keeps their high byte.
				int colors = colorMap.length / 3;
				if (index >= colors) {
					// An index past the last colour is clamped to that colour.
					index = colors - 1;
				}
				int r = colorMap[index] >> 8;
				int g = colorMap[colors + index] >> 8;
				int b = colorMap[2 * colors + index] >> 8;
				argb = 0xFF000000 | (r << 16) | (g << 8) | b;
			} else {
				int v = rawSample(data, rowStart, x * samples);
				// The sample is scaled to 0..255, so at 4 bits v = 15 gives 255 and v = 5 gives
				// 85.
				int gray = maxValue == 0 ? 0 : v * 255 / maxValue;
				if (photometric == 0) {
					// Photometric 0 inverts the scale, making 0 white.
					gray = 255 - gray;
				}
				argb = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
			}
			pixels[base + x] = argb;
		}
	}

	/** A sample scaled to 8 bits. */
	private int sample8(byte[] data, int rowStart, int index) {
		int v = rawSample(data, rowStart, index);
		// 16-bit samples keep their high byte, and samples under 8 bits are stretched, so a 2-bit
		// 3 becomes 255.
		return bitsPerSample == 8 ? v : bitsPerSample == 16 ? v >> 8 : v * 255 / ((1 << bitsPerSample) - 1);
	}

	private int rawSample(byte[] data, int rowStart, int index) {
		if (bitsPerSample == 8) {
			return data[rowStart + index] & 0xFF;
		}
		if (bitsPerSample == 16) {
			return sample16(data, rowStart, index);
		}
		// Samples under 8 bits are packed from the high bits first; at 2 bits, index 5 is bit 10,
		// which lies in byte 1 at shift 8 - 2 - 2 = 4.
		int bit = index * bitsPerSample;
		int b = data[rowStart + (bit >> 3)] & 0xFF;
		int shift = 8 - bitsPerSample - (bit & 7);
		return (b >> shift) & ((1 << bitsPerSample) - 1);
	}

	private int sample16(byte[] data, int rowStart, int index) {
		int p = rowStart + index * 2;
		int b1 = data[p] & 0xFF;
		int b2 = data[p + 1] & 0xFF;
		// 16-bit samples follow the file's byte order.
		return bigEndian ? (b1 << 8) | b2 : (b2 << 8) | b1;
	}

	private void put16(byte[] data, int rowStart, int index, int value) {
		int p = rowStart + index * 2;
		// Writes in the same byte order that sample16 reads, so convertRow sees the restored
		// values.
		if (bigEndian) {
			data[p] = (byte) (value >> 8);
			data[p + 1] = (byte) value;
		} else {
			data[p] = (byte) value;
			data[p + 1] = (byte) (value >> 8);
		}
	}

	private int u8(int p) throws IOException {
		check(p, 1);
		return file[p] & 0xFF;
	}

	private int u16(int p) throws IOException {
		check(p, 2);
		int b1 = file[p] & 0xFF;
		int b2 = file[p + 1] & 0xFF;
		return bigEndian ? (b1 << 8) | b2 : (b2 << 8) | b1;
	}

	private int s32(int p) throws IOException {
		check(p, 4);
		int a = u16(p);
		int b = u16(p + 2);
		// The two halves are combined in the file's byte order, so for a big-endian file the first
		// half is the high one.
		return bigEndian ? (a << 16) | b : (b << 16) | a;
	}

	private void check(int p, int n) throws IOException {
		if (p < 0 || p + n > file.length) {
			throw new IOException("TIFF offset out of range");
		}
	}
}
