/*
 * Static helpers that pass each call unchanged to emo.commonkit.compression.VarInt, so the byte
 * layout and sign handling are defined there. The encode overloads are chosen by argument type: a
 * long uses the variable-length form and a float uses the four-byte form.
 */
package emo.commonkit.ink.codec;

import emo.commonkit.compression.BitStream;

/**
 * 墨迹编码中的变长整数（每字节 7 位，低位在前；有符号数的最低位为符号），由
 * emo.commonkit.compression.VarInt 完成。
 */
public class VarInt {

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private VarInt() {
	}

	/** 无符号数的编码 */
	public static byte[] encode(long value) {
		return emo.commonkit.compression.VarInt.toVarintBytes(value);
	}

	/** 浮点数的编码：IEEE 754 单精度的 4 个字节，低位在前 */
	public static byte[] encode(float value) {
		return emo.commonkit.compression.VarInt.floatToBytes(value);
	}

	/** 有符号数的编码 */
	public static byte[] encodeSigned(long value) {
		return emo.commonkit.compression.VarInt.toSignedVarintBytes(value);
	}

	/** 把无符号数按字节追加到位流末尾 */
	public static void write(BitStream stream, long value) {
		emo.commonkit.compression.VarInt.writeUVarint(stream, value);
	}

	/** 把无符号数写入位流：bitWise 为 true 时从当前位写入，否则按字节追加到末尾 */
	public static void writeValue(BitStream stream, long value, boolean bitWise) {
		emo.commonkit.compression.VarInt.writeVarint(stream, value, bitWise);
	}

	/** 读出一个无符号数 */
	public static long readValue(BitStream stream) {
		return emo.commonkit.compression.VarInt.readUVarint(stream);
	}
}
