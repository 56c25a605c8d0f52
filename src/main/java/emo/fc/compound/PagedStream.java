/*
 * Reads one stream of a compound document file, given its start sector and byte length, and
 * decodes bytes, little-endian integers and strings from it. A stream under 4096 bytes is read
 * whole at construction by following the mini FAT chain through 64-byte blocks. A larger one
 * follows the FAT chain of 512-byte sectors and keeps one 4096-byte chunk in memory, which
 * fillBuffer reloads when a read runs past it. The read methods share buffer, position,
 * validLength, baseOffset and sectorIndex. setFlags seeks by adjusting these so that the next read
 * triggers the refill.
 */
package emo.fc.compound;

import emo.i.build.DataStream;
import emo.style.FileBackedBuffer;
import emo.style.FileBuffer;
import emo.style.FormulaException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PagedStream implements DataStream {
	/**
	 * Byte length of the whole stream.
	 */
	private int totalLength;

	/**
	 * Offset of the next byte within buffer; for a small stream this is also the stream offset.
	 */
	private int position;

	private short blockSize;

	/**
	 * 4096 for a large stream and left at 0 for a small one.
	 */
	private short chunkSize;

	private byte[] buffer;

	private int baseOffset;

	/**
	 * Number of bytes of buffer that hold stream data.
	 */
	private int validLength;

	private int[] sectorChain;

	/**
	 * Set only for a large stream.
	 */
	private int sectorCount;

	/**
	 * Index in sectorChain of the next sector fillBuffer loads.
	 */
	private int sectorIndex;

	/**
	 * True for streams of 4096 bytes or more, which are read in chunks rather than held whole.
	 */
	private boolean growable;

	private CompoundDocument table;

	private short sectorSize;

	private StringBuffer textBuffer = new StringBuffer();

	public PagedStream(int startSector, int size, CompoundDocument flowArr)
			throws FormulaException, IOException {
		table = flowArr;
		// A negative start sector or size is rejected with code 3 before anything is read.
		if (startSector < 0 || size < 0)
			throw new FormulaException("Error File", 3);
		totalLength = size;
		sectorSize = 512;
		blockSize = 64;
		// Small streams come from the mini stream: size 200 needs (200+63)/64 = 4 blocks, all read
		// at once.
		if (size < 4096) {
			validLength = size;
			int num = (size + blockSize - 1) / blockSize;
			sectorChain = CompoundDocument.followChain(num, flowArr.miniFat,
					startSector);
			buffer = new byte[size];
			this.flushSectors(num);
		} else {
			growable = true;
			chunkSize = 4096;
			// Rounds up: size 5000 gives (5000+511)/512 = 10 sectors.
			sectorCount = (size + (short) (sectorSize - 1)) / sectorSize;
			sectorChain = CompoundDocument.followChain(sectorCount, flowArr.fat,
					startSector);
			buffer = new byte[chunkSize];
			this.fillBuffer();
		}
	}

	// Reads a small stream block by block from the mini stream.
	private void flushSectors(int sectors) {
		int len = 0;
		for (int i = 0; i < sectors; i++) {
			// Block b sits in container sector difat[b/8] at slot b%8, after the 512-byte header:
			// block 10 with difat[1] = 3 gives 3*512+512+2*64 = 2176.
			int n = table.difat[sectorChain[i] / (sectorSize / blockSize)]
					* sectorSize
					+ sectorSize
					+ (sectorChain[i] % (sectorSize / blockSize)) * blockSize;
			table.stream.setFlags(n);
			// The last block may be partial, so only what remains of totalLength is read.
			if (i == sectors - 1) {
				table.stream.readBytes(buffer, len, totalLength - len);
			} else {
				table.stream.readBytes(buffer, len, blockSize);
				len += blockSize;
			}
		}
	}

	// Loads the next sectors into the chunk buffer, at most eight sectors at a time.
	private int fillBuffer() {
		// baseOffset is the stream offset of buffer[0]; callers zero validLength first because run
		// lengths are added to it.
		baseOffset = sectorIndex * sectorSize;
		int n = 0;
		int sectorNum = 0;
		// Contiguous sectors are read with one seek: chain [10,11,12,20,21] with length 2400 reads
		// 1536 bytes from 5632, then 2400-1536 = 864 bytes from 10752.
		for (int i = sectorIndex; i < sectorCount; i++) {
			if (i != sectorCount - 1) {
				sectorNum++;
				if (sectorChain[i + 1] != sectorChain[i] + 1) {
					// Stops if the file offset overflows int.
					if (sectorChain[sectorIndex] * sectorSize + sectorSize < 0)
						break;
					table.stream.setFlags(sectorChain[sectorIndex] * sectorSize
							+ sectorSize);
					int len = (i + 1 - sectorIndex) * sectorSize;
					table.stream.readBytes(buffer, n, len);
					n += len;
					sectorIndex = i + 1;
					// Eight sectors fill the chunk exactly (8*512 = 4096).
					if (sectorNum == 8) {
						validLength = chunkSize;
						break;
					}
					validLength += len;
					continue;
				}
				if (sectorNum >= 8) {
					table.stream.setFlags(sectorChain[sectorIndex]
							* sectorSize
							+ sectorSize);
					int len = (i + 1 - sectorIndex) * sectorSize;
					table.stream.readBytes(buffer, n, len);
					validLength = chunkSize;
					sectorIndex = i + 1;
					break;
				}
			} else {
				table.stream.setFlags(sectorChain[sectorIndex] * sectorSize
						+ sectorSize);
				// The final run ends at totalLength, so its length is what remains from the run's
				// first sector.
				int len = totalLength - sectorIndex * sectorSize;
				table.stream.readBytes(buffer, n, len);
				validLength += len;
				sectorIndex = i + 1;
				break;
			}
		}
		// Returns 0 once sectorIndex has reached sectorCount.
		return validLength;
	}

	/**
	 * The 512-byte sectors the stream occupies in the file, in stream order (sector n starts at
	 * file offset n * 512 + 512). Null for a small stream, which lives in 64-byte blocks of the
	 * mini stream and has no such offsets.
	 */
	public int[] getBlockTable() {
		return growable ? sectorChain : null;
	}

	@Override
	public String readStringAt(int len, int type) {
		try {
			if (len <= 0)
				return "";
			// Type 1 means len UTF-16LE chars of two bytes each, any other type len ISO-8859-1
			// bytes; a string running past the stream end raises IOException before anything is
			// consumed.
			long needed = type == 1 ? (long) len * 2 : len;
			if (needed > (long) totalLength - (baseOffset + position))
				throw new IOException();
			if (type == 1) {
				StringBuffer sb = textBuffer;
				sb.setLength(0);
				int off = position + len * 2;
				// Chars that cross the buffer end go through readChar, which refills; otherwise
				// they are decoded straight from buffer, low byte first.
				if (off > validLength) {
					while (len > 0) {
						sb.append(readChar());
						len--;
					}
				} else {
					while (len > 0) {
						sb.append((char) (short) ((buffer[position++] & 0xff) + ((buffer[position++] & 0xff) << 8)));
						len--;
					}
				}
				return sb.toString();
			}
			byte[] bytes = new byte[len];
			readBytes(bytes, 0, len);
			return new String(bytes, "8859_1");
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The write methods have empty bodies here, as do seek, setPosition, skip, setLimit, setMark
	 * and setCapacity; movement goes through setFlags and truncate.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void writeInt(int value) {
	}

	@Override
	public void writeByteAt(int position, byte value) {
	}

	@Override
	public void writeBooleanAt(int position, boolean value) {
	}

	@Override
	public void writeLong(long i) {
	}

	@Override
	public void copyFrom(DataStream arr, int len) {
		try {
			if (len <= 0)
				return;
			// Zero means the chunk is used up; a negative count follows a setFlags jump, where
			// position already holds the offset into the sector to load and is kept.
			int count = validLength - position;
			if (count <= 0) {
				if (growable) {
					validLength = 0;
					fillBuffer();
					if (count == 0)
						position = 0;
					count = validLength - position;
					if (count <= 0)
						throw new IOException();
				} else {
					return;
				}
			}
			// Large copies use the target's bulk path: a FileBackedBuffer reserves room first, and
			// any other target must be a FileBuffer or the cast fails.
			if (len >= 4096) {
				if (arr instanceof FileBackedBuffer) {
					FileBackedBuffer buffer = (FileBackedBuffer) arr;
					buffer.reserve(len);
					while (true) {
						// Writes whole buffered chunks while len is at least count, refilling
						// between them; the shorter tail is written after the loop.
						if (len <= 0 || len < count)
							break;
						buffer.writeBytesBounded(this.buffer, position, count);
						position += count;
						if (growable) {
							validLength = 0;
							fillBuffer();
							position = 0;
							len -= count;
							count = validLength;
							if (count <= 0) {
								if (len > 0)
									throw new IOException();
								break;
							}
						} else {
							return;
						}
					}
					if (len > 0)
						buffer.writeBytesBounded(this.buffer, position, len);
				} else {
					FileBuffer buffer = (FileBuffer) arr;
					// Flushing first keeps the FileBuffer's own pending bytes ahead of the direct
					// file writes.
					buffer.flush();
					RandomAccessFile file = buffer.file;
					while (true) {
						if (len <= 0 || len < count)
							break;
						file.write(this.buffer, position, count);
						position += count;
						if (growable) {
							validLength = 0;
							fillBuffer();
							position = 0;
							len -= count;
							count = validLength;
							if (count <= 0) {
								if (len > 0)
									throw new IOException();
								break;
							}
						} else {
							return;
						}
					}
					// The direct writes bypassed the FileBuffer, so its cached pointer and length
					// are refreshed from the file.
					buffer.filePos = file.getFilePointer();
					buffer.fileLength = file.length();
					if (len > 0)
						buffer.writeBytesRange(this.buffer, position, len);
				}
				position += len;
				return;
			}
			while (true) {
				// Unlike the large path, an exact fit exits here without loading the next chunk.
				if (len <= count)
					break;
				arr.writeBytesRange(buffer, position, count);
				position += count;
				if (growable) {
					validLength = 0;
					fillBuffer();
					position = 0;
					len -= count;
					count = validLength;
					if (count <= 0) {
						if (len > 0)
							throw new IOException();
						break;
					}
				} else {
					return;
				}
			}
			if (len > 0) {
				arr.writeBytesRange(buffer, position, len);
				position += len;
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
	public void writeString(String str) {
	}

	@Override
	public void writeBoolean(boolean boo) {
	}

	@Override
	public void writeBytes(byte[] bytes) {
	}

	@Override
	public void writeBytesRange(byte[] bytes, int start, int len) {
	}

	@Override
	public void writeChars(char[] value) {
	}

	@Override
	public byte readByte() {
		try {
			int count = validLength - position;
			if (count >= 1) {
				return buffer[position++];
			} else if (count == 0) {
				if (growable) {
					validLength = 0;
					fillBuffer();
					position = 0;
					if (validLength > 0)
						return buffer[position++];
					else
						return 0;
				} else {
					throw new IOException("数组越界");
				}
			} else {
				// After a setFlags jump position is kept across the refill, as it is the offset
				// into the target sector.
				if (growable) {
					validLength = 0;
					fillBuffer();
					if (validLength > 0)
						return buffer[position++];
					else
						return 0;
				} else {
					throw new IOException("数组越界");
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
	public void seek(int off) {
	}

	@Override
	public void writeIntAt(int position, int value) {
	}

	@Override
	public void writeLongAt(long value) {
	}

	@Override
	public void writeUtf(String str) {
	}

	@Override
	public void writeFlag(boolean value) {
	}

	@Override
	public int readInt() {
		// Reads a little-endian 16-bit value as unsigned, 0 to 65535; readChar and
		// readUnsignedByte build on it.
		int value = readShort() & 0xffff;
		return value;
	}

	@Override
	public int readBytes(byte[] bytes, int start, int length) {
		// length must be at least 1 and start+length must fit in bytes.
		if (start < 0 || start >= bytes.length)
			throw new IndexOutOfBoundsException();
		if (length <= 0 || length > bytes.length)
			throw new IndexOutOfBoundsException();
		if (start + length > bytes.length)
			throw new IndexOutOfBoundsException();
		int n = 0;
		int count = validLength - position;
		if (count >= length) {
			System.arraycopy(buffer, position, bytes, start, length);
			position += length;
			n += length;
		} else if (count > 0) {
			System.arraycopy(buffer, position, bytes, start, count);
			// A chunk shorter than chunkSize is the stream's last, so fewer bytes are returned; a
			// full chunk may have more behind it, so a large stream refills and recurses for the
			// rest.
			if (validLength >= chunkSize) {
				validLength = 0;
				if (growable) {
					if (fillBuffer() == 0)
						return 0;
					else
						position = 0;
					n += readBytes(bytes, start + count, length - count);
					n += count;
				} else {
					return count;
				}
			} else {
				return count;
			}
		} else if (count == 0) {
			if (growable) {
				if (fillBuffer() == 0)
					return 0;
				else
					position = 0;
				return readBytes(bytes, start, length);
			} else {
				return 0;
			}
		} else {
			if (growable) {
				if (fillBuffer() == 0)
					return 0;
				else
					return readBytes(bytes, start, length);
			} else {
				return 0;
			}
		}
		return n;
	}

	@Override
	public void setPosition(int offset) {
	}

	@Override
	public void writeShortAt(int position, int value) {
	}

	@Override
	public short readShort() {
		// Little-endian; with fewer than two bytes buffered it reads byte by byte so each byte can
		// refill.
		if (validLength - position >= 2) {
			return (short) ((buffer[position++] & 0xff) + ((buffer[position++] & 0xff) << 8));
		} else {
			return (short) (readStatus() + (readStatus() << 8));
		}
	}

	@Override
	public void skip(int index) {
	}

	@Override
	public int getPosition() {
		// Reads a big-endian unsigned 16-bit value and advances past it.
		int n = readUnsignedShort() & 0xffff;
		return n;
	}

	@Override
	public void setLimit(int index) {
	}

	@Override
	public short readUnsignedShort() {
		// Java evaluates left to right, so the first byte read becomes the high byte, unlike
		// readShort.
		short value = (short) ((readStatus() << 8) + readStatus());
		return value;
	}

	@Override
	public char readChar() {
		return (char) (readInt());
	}

	@Override
	public void setMark(int noFill) {
	}

	@Override
	public long readLong() {
		// An unsigned 32-bit value in a long.
		return readUnsignedByte() & 0xffffffffL;
	}

	@Override
	public void truncate(int length) {
		// Moves forward length bytes from the current stream offset; zero or negative does
		// nothing.
		if (length > 0)
			setFlags(baseOffset + position + length);
	}

	@Override
	public int readUnsignedByte() {
		// Two little-endian halves: bytes 01 02 03 04 give 0x04030201.
		return readInt() + (readInt() << 16);
	}

	@Override
	public void setFlags(int length) {
		if (growable) {
			if (length <= 0) {
				sectorIndex = 0;
				baseOffset = 0;
				position = 0;
				validLength = 0;
				return;
			} else if (length >= totalLength) {
				// Seeking to or past the end leaves fillBuffer nothing to load.
				sectorIndex = sectorCount;
				baseOffset = totalLength;
				position = 0;
				validLength = 0;
				return;
			} else {
				// Outside the loaded chunk: target 5000 with chunk 0..4095 gives sectorIndex 9,
				// baseOffset 4608, position 392, and validLength 0 forces the next read to load
				// from sector 9.
				if (length < baseOffset || length >= baseOffset + validLength) {
					sectorIndex = length / sectorSize;
					baseOffset = sectorIndex * sectorSize;
					validLength = 0;
					length %= sectorSize;
				} else {
					length -= baseOffset;
				}
			}
		} else {
			// The small stream is held whole, so position is the stream offset; offsets outside
			// 0..totalLength are ignored.
			if (length < 0 || length > totalLength)
				return;
		}
		position = length;
	}

	@Override
	public long getLength() {
		// 64-bit little-endian from two unsigned 32-bit halves; readDouble reinterprets these
		// bits.
		return readLong() + (readLong() << 32);
	}

	@Override
	public void setCapacity(int cap) {
	}

	@Override
	public double readDouble() {
		return Double.longBitsToDouble(getLength());
	}

	@Override
	public int available() {
		// The stream offset of the next byte, not the bytes remaining.
		return baseOffset + position;
	}

	@Override
	public void mark() {
		// Drops the buffer, chain and text builder so they can be collected.
		buffer = null;
		sectorChain = null;
		if (textBuffer != null) {
			textBuffer.setLength(0);
			textBuffer = null;
		}
	}

	@Override
	public void reset() {
		mark();
	}

	@Override
	public int readStatus() {
		int n = readByte() & 0xff;
		return n;
	}

	@Override
	public int readVersion() {
		// Returns the stream's byte length.
		return totalLength;
	}

	@Override
	public int readCount() {
		return 0;
	}

	@Override
	public byte[] toByteArray() {
		return null;
	}

	@Override
	public File getFile() {
		return null;
	}

	public int[] getSectorChain() {
		// For a small stream this is the mini block chain, which getBlockTable withholds.
		return sectorChain;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast is unchecked and the original throwable propagates; the return
		// type lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}
}
