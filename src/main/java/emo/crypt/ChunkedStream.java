/*
 * Base for streams that pass record data through a cipher block by block, where a position splits
 * into a block index and an in-block offset by blockSize. It remembers the last stream position
 * and record offset it saw, and calls the subclass hook onBlockChange only when either one
 * changes. processBytes runs that check before encryptChunk and stores the position reached
 * afterwards; when inactive it copies bytes straight from the stream.
 */
package emo.crypt;

import emo.i.build.DataStream;

/**
 * 分块加密处理抽象类，负责将大数据流按块进行加密或解密。
 * <p>
 * 具体的块处理由子类实现，
 * 块大小由 {@link #blockSize} 参数控制（默认 0x400）。
 * 支持跟踪上一个块的位置和偏移以正确连续处理后续块。
 * 与 {@link RecordCursor} 配合使用，遍历所有需要加密的记录。
 *
 * @see RecordCursor
 * @see EncryptionHeader
 */
public abstract class ChunkedStream {

	protected CipherBase cipher;
	protected int lastPosition;
	protected int lastOffset;
	public int blockSize;

	public ChunkedStream() {
		this.blockSize = 0x400;
		// Starting at MAX_VALUE makes the first prepareBlock always see a change and fire
		// onBlockChange.
		this.lastPosition = Integer.MAX_VALUE;
	}

	public abstract boolean isActive();

	/**
	 * 将位置转换为块索引
	 */
	public int toBlockIndex(int pos) {
		// With the default size 1024, position 2500 gives block 2, and toBlockOffset gives 452.
		return pos / this.blockSize;
	}

	/**
	 * 将位置转换为块内偏移
	 */
	public int toBlockOffset(int pos) {
		return pos % this.blockSize;
	}

	public abstract int decryptChunk(DataStream stream, byte[] buffer, int offset, int count);

	/**
	 * 若未激活，读取到缓冲区；若激活，使用加密流进行读取。
	 */
	public int processBytes(DataStream stream, byte[] buffer, int offset, int count) {
		if (buffer != null && count != 0) {
			if (this.isActive()) {
				this.prepareBlock(stream, this.lastOffset);
				count = this.encryptChunk(stream, buffer, offset, count);
				this.lastPosition = stream.available();
			} else {
				stream.readBytes(buffer, offset, count);
			}
		} else {
			// A null buffer or a zero count reads nothing and returns 0.
			count = 0;
		}
		return count;
	}

	public abstract int encryptChunk(DataStream stream, byte[] buffer, int offset, int count);

	public abstract void onBlockChange(int lastPos, int currentPos, int offset);

	public void prepareBlock(DataStream stream, int offset) {
		if (this.isActive()) {
			int currentPos = stream.available();
			if (this.lastPosition != currentPos || this.lastOffset != offset) {
				this.onBlockChange(this.lastPosition, currentPos, offset);
				this.lastPosition = currentPos;
				this.lastOffset = offset;
			}
		}
	}
}
