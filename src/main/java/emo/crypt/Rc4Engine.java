/*
 * Encrypts and decrypts with an RC4 keystream whose key is rebuilt for each numbered block from a
 * 16-byte value held in iv. setKeys must run first: it folds the password hash and the salt into
 * iv through the shared hash context. deriveKey(n) then hashes five bytes of iv with the block
 * number n and rekeys the Rc4Stream. The transform methods XOR data with that keystream.
 * transformStream, finish and setVerifierData all call deriveKey themselves before they use the
 * stream.
 */
package emo.crypt;

import emo.i.build.DataStream;

public class Rc4Engine extends CipherBase {

	/**
	 * Keystream state that survives between calls, so consecutive transforms continue the same
	 * stream until deriveKey rekeys it.
	 */
	private Rc4Stream rc4 = null;
	private Md5Engine hash = new Md5Engine();
	/**
	 * One hash context is shared by setKeys, deriveKey, finish and setVerifierData, so their
	 * update/finish sequences must not interleave.
	 */
	private Md5Engine.Context2 hashState = hash.newContext();

	/**
	 * Written only by setKeys; deriveKey reads just its first five bytes.
	 */
	private byte[] iv = new byte[16];
	/**
	 * 0x200 is 512 bytes; transformStream rekeys once per block of this size.
	 */
	private final int blockSize = 0x200;

	public Rc4Engine(int key) {
		super(key);
		rc4 = new Rc4Stream();
	}

	@Override
	public void transform(byte[] data, int offset, int length) {
		transformTo(data, offset, length, data, 0);
	}

	/**
	 * 将源字节数组中从指定位置开始的指定长度操作结果写入目标字节数组中.
	 * 
	 * @param src:
	 *            源字节数组.
	 * @param srcPos:
	 *            源数组要操作的起始位置.
	 * @param length:
	 *            要操作的长度.
	 * @param dest:
	 *            目标字节数组.
	 * @param destPos:
	 *            目标存放操作结果的起始位置.
	 */
	@Override
	public void transformTo(byte[] src, int srcPos, int length, byte[] dest, int destPos) {
		// Each call advances the keystream by length bytes, so the order of calls decides which
		// keystream bytes each range gets.
		rc4.process(src, srcPos, length, dest, destPos);
	}

	@Override
	public byte[] finish(byte[] key) {
		byte[] key_h_block = new byte[16], blank_block = new byte[64];
		byte[] H_final = null;

		// Restarts at block 0 and encrypts the first 16 bytes of key. The result is padded,
		// hashed, and the digest is encrypted with the keystream that continues from byte 16.
		if (deriveKey(0)) {
			rc4.processAll(key, 16, blank_block, 64);
			blank_block[16] = (byte) 0x80;
			blank_block[17] = blank_block[18] = blank_block[19] = blank_block[20] = blank_block[21] = blank_block[22] = blank_block[23] = blank_block[24] = blank_block[25] = blank_block[26] = blank_block[27] = blank_block[28] = blank_block[29] = blank_block[30] = blank_block[31] = blank_block[32] = blank_block[33] = blank_block[34] = blank_block[35] = blank_block[36] = blank_block[37] = blank_block[38] = blank_block[39] = blank_block[40] = blank_block[41] = blank_block[42] = blank_block[43] = blank_block[44] = blank_block[45] = blank_block[46] = blank_block[47] = blank_block[48] = blank_block[49] = blank_block[50] = blank_block[51] = blank_block[52] = blank_block[53] = blank_block[54] = blank_block[55] = 0;
			// 0x80 here is 128, the bit count of the 16 data bytes.
			blank_block[56] = (byte) 0x80;
			hash.update(hashState, blank_block, 64);
			hash.finish(hashState, key_h_block, 16);
			H_final = new byte[16];
			// deriveKey always returns true, so a 16-byte array is returned rather than null.
			rc4.processAll(key_h_block, 16, H_final, 16);
		}

		return H_final;
	}

	@Override
	public void setKeys(byte[] passwordHash, byte[] salt) {

		byte[] f_rc4_h_block;
		byte[] key_b_block;
		int i, j, nPad, limit;
		key_b_block = new byte[64];

		// 根据密码散列生成512位的键
		limit = passwordHash.length;
		if (limit > 0x1E)
			limit = 0x1E; // 30
		// For a 20-byte hash, limit is 20 and nPad is 10, so 0x80 lands at index 20 and byte 56
		// becomes 10<<4 = 160, which is 20 bytes in bits.
		nPad = limit / 2;
		for (i = 0; i < limit; i++)
			key_b_block[i] = passwordHash[i];
		key_b_block[nPad * 2] = (byte) 0x80;
		key_b_block[56] = (byte) (nPad << 4);

		hash.update(hashState, key_b_block, 64);
		// Only the first 16 bytes are overwritten by the digest; bytes 16 to 63 keep the earlier
		// contents until they are rewritten below.
		hash.finish(hashState, key_b_block, 16);

		// 连接十六次输入的数据
		for (j = 0; j < 16; j++) {
			hash.update(hashState, key_b_block, 5);
			hash.update(hashState, salt, 16);
		}

		// 进行 MD5 填充使消息为512位长
		key_b_block[16] = (byte) 0x80;
		for (i = 17; i < 56; i++)
			key_b_block[i] = 0;
		key_b_block[56] = (byte) 0x80;
		// Bytes 56 and 57 read little-endian give 0x0A80 = 2688 bits, the 336 bytes hashed by the
		// loop.
		key_b_block[57] = (byte) 0x0A;

		f_rc4_h_block = new byte[48];
		System.arraycopy(key_b_block, 16, f_rc4_h_block, 0, 48); // key_b_block
																	// bytes
																	// 16到63摘录(48
																	// bytes)
		hash.update(hashState, f_rc4_h_block, 48);
		System.arraycopy(f_rc4_h_block, 0, key_b_block, 16, 48); // f_rc4_h前48字节复制进key_b_block
																	// 16到63之间

		hash.finish(hashState, iv, iv.length);
	}

	@Override
	public boolean deriveKey(int segment) {

		byte[] key_D_block;
		byte[] h_block, h_block3;

		h_block = new byte[64];
		h_block3 = iv;
		System.arraycopy(h_block3, 0, h_block, 0, 5);
		key_D_block = h_block;

		int block_number = segment;

		// The block number is stored little-endian, so segment 3 gives bytes 03 00 00 00 at
		// indexes 5 to 8.
		key_D_block[5] = (byte) ((block_number >> (0 * 8)) & 0xFF);
		key_D_block[6] = (byte) ((block_number >> (1 * 8)) & 0xFF);
		key_D_block[7] = (byte) ((block_number >> (2 * 8)) & 0xFF);
		key_D_block[8] = (byte) ((block_number >> (3 * 8)) & 0xFF);
		key_D_block[9] = (byte) 0x80;
		// 0x48 = 72 bits, which is the nine bytes of data: five from iv plus four of block number.
		key_D_block[56] = (byte) 0x48;

		hash.update(hashState, key_D_block, 64);
		hash.finish(hashState, key_D_block, 16);

		// Rc4Stream uses the first 16 bytes of the 64-byte block, which is where the 16-byte
		// digest was written.
		rc4.initKeyStream(key_D_block);

		return true;
	}

	@Override
	public boolean transformStream(DataStream src, DataStream dest) {

		// readVersion supplies the number of bytes to process. With 1000, the loop runs twice,
		// with lengths 512 and 488, under keys for blocks 0 and 1.
		int size = src.readVersion();
		boolean result = false;

		src.setFlags(0);
		byte[] data = new byte[blockSize];
		int buffPos = 0;
		int length = 0;
		int block = 0;

		while (buffPos < size) {
			int tag = src.available();
			length = size - buffPos;
			if (length > blockSize)
				length = blockSize;
			src.readBytes(data, 0, length);
			// dest is given the value src.available() reported before the read, so each block goes
			// to the matching place in dest.
			dest.setFlags(tag);
			deriveKey(block);
			transformTo(data, 0, length, data, 0);
			dest.writeBytesRange(data, 0, length);
			// Advancing by the full blockSize, even after a short last block, pushes buffPos past
			// size and ends the loop.
			buffPos += blockSize;
			block++;
		}

		result = size > 0;
		return result;
	}

	@Override
	public byte[] getHeader() {
		// Always throws; this engine never supplies a header.
		throw new Error("RC4加密算法不应调用该方法");
	}

	@Override
	public void transformAll(byte[] data, int offset, int length) {
		transform(data, offset, length);
	}

	/**
	 * Checks the encrypted verifier against the encrypted verifier hash.
	 */
	@Override
	public boolean setVerifierData(byte[] salt, byte[] encryptedVerifierHash) {
		byte[] hashVerifier = new byte[16];
		byte[] key_pad_h_block = new byte[64];
		// The salt bytes must be processed first: the hash bytes are then decrypted with keystream
		// positions 16 to 31, which the salt step leaves in place.
		if (deriveKey(0)) {
			rc4.processAll(salt, 16, key_pad_h_block, 64);

			key_pad_h_block[16] = (byte) 0x80;
			for (int i = 17; i < 56; i++)
				key_pad_h_block[i] = 0;
			key_pad_h_block[56] = (byte) 0x80;
			hash.update(hashState, key_pad_h_block, 64);
			hash.finish(hashState, hashVerifier, 16);

			rc4.processAll(encryptedVerifierHash, 16, key_pad_h_block, 64);
			boolean match_flag = true;
			for (int i = 0; i < 16; i++) {
				// The hash of the decrypted salt must equal the first 16 decrypted hash bytes for
				// the password to match.
				if (hashVerifier[i] != key_pad_h_block[i]) {
					match_flag = false;
					break;
				}
			}
			if (match_flag) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean skip(int n) {
		// Moves the keystream forward n bytes by encrypting a scratch buffer in steps of up to
		// 1024 bytes. With n = 0 nothing happens. A negative n passes a non-positive length to
		// process, which throws IllegalArgumentException.
		byte temp[] = new byte[1024];
		while (n != 0) {
			int size = Math.min(n, 1024);
			transformTo(temp, 0, size, temp, 0);
			n -= size;
		}
		return true;
	}
}
