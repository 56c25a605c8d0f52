package emo.crypt;

import emo.i.build.DataStream;

/**
 * 加密器基类，定义各加密算法的公共接口。
 *
 * @see ChunkedStream
 */
public abstract class CipherBase {

	protected int keyLength; 		// 密钥长度
	
	/**
	 * 校验密钥长度参数，仅接受 4、5、6、37。
	 */
	public static void checkKeyLength(int length) {
		if (length != 6 && length != 4 && length != 5 && length != 37) {
			throw new IllegalArgumentException("");
		}
	}

	public CipherBase(int length) {
		this.setKeyLength(length);
	}

	/**
	 * 设置加密密钥：口令字节和盐值（可为 null）。
	 */
	public abstract void setKeys(byte[] password, byte[] salt);

	/**
	 * 就地转换数据。
	 */
	public abstract void transform(byte[] data, int offset, int count);

	/**
	 * 转换数据到目标数组。
	 */
	public abstract void transformTo(byte[] src, int srcOffset, int count, byte[] dst, int dstOffset);
	
	/**
	 * 转换数据流，用于加密和解密。
	 */
	public abstract boolean transformStream(DataStream source, DataStream target);

	/**
	 * 初始化 RC4 状态。
	 * @param blockIndex 块索引号。
	 */
	public abstract boolean deriveKey(int blockIndex);

	/**
	 * @return 密码头数据块。
	 */
	public abstract byte[] getHeader();

	public abstract void transformAll(byte[] data, int offset, int count);

	public abstract boolean setVerifierData(byte[] verifierSalt, byte[] verifierHash);

	/**
	 * @return 验证器哈希，部分实现返回 null。
	 */
	public abstract byte[] finish(byte[] verifier);  

	/**
	 * 跳过该加密器指定的数据。
	 * @param length 指定跳过的字节数。
	 * @return 是否跳过成功。
	 */
	public abstract boolean skip(int length);

	/**
	 * 设置密钥长度。
	 * @return 设置长度是否成功。
	 */
	public boolean setKeyLength(int keyLength) { 
		CipherBase.checkKeyLength(keyLength);
		this.keyLength = keyLength;
		return true;
	}
	
}
