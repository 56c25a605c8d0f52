/*
 * Gives the ink codec its own names for a BitStream: each method forwards to one inherited
 * BitStream call and adds no logic of its own. The no-argument constructor starts an empty stream
 * for writing, and the buffer constructor reads existing data from its start.
 */
package emo.commonkit.ink.codec;

import emo.commonkit.compression.BitStream;
import emo.commonkit.ink.GrowableByteBuffer;

/**
 * 墨迹数据编码与解码所用的位流：长度、位置与释放按编码器的说法取自 BitStream。
 */
public class Encoder extends BitStream {

	/** 空的位流，用于写入 */
	public Encoder() {
		super();
	}

	/** 从 data 的开头读取 */
	public Encoder(GrowableByteBuffer data) {
		super(data);
	}

	/** 数据的字节数 */
	public long getLimit() {
		return getLength();
	}

	/** 当前读写位置（字节） */
	public long getOffset() {
		return getPosition();
	}

	/** 释放缓冲区 */
	public void release() {
		close();
	}

	/** 把字节追加到末尾 */
	public void write(byte[] bytes) {
		append2(bytes);
	}

	/** 全部数据 */
	public byte[] toBytes() {
		return getBuffer();
	}

	/** 已读到末尾，没有剩余数据 */
	public boolean isEmpty() {
		return isExhausted();
	}
}
