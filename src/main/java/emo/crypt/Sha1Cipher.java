/*
 * Derives an RC4 key per block index by hashing the salt with the password, then that hash with
 * the index, and runs the shared Rc4Stream engine over data. Each deriveKey restarts the key
 * stream, so transformStream rekeys every 512 bytes and transformSegments once per segment.
 * createVerifier keys block 0, runs the stream over the verifier salt, hashes the result and runs
 * the stream over that hash; verifyPassword repeats this and compares. setKeys, generateSalt,
 * generateVerifierSalt and createVerifier fill the state the other methods read.
 */
package emo.crypt;

import emo.i.build.DataStream;
import emo.style.IntArrayList;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 使用 SHA-1 派生密钥、RC4 加密数据的加密器。
 * <p>
 * 密码验证器在 {@link #createVerifier(int, String)} 中生成，
 * 支持按 512 字节块加密整个流，也支持将文件分段并逐块加密（{@link #transformSegments}），
 * 验证器采用独立的盐值和哈希存储以便后续验证密码正确性。
 *
 * @see CipherBase
 * @see Rc4Stream
 * @see SegmentedCipher
 */
public class Sha1Cipher extends CipherBase {

	private int keyBits; // 密钥位数
	private byte[] salt; // 盐值
	private byte[] password; // 密码字节
	private final int blockSize;
	private byte[] verifierSalt; // 验证器盐值
	private byte[] verifierHash; // 验证器哈希
	private Rc4Stream engine;

	public Sha1Cipher(int keyLength) {
		super(keyLength);
		this.blockSize = 512;
		this.engine = new Rc4Stream();
	}

	/**
	 * 计算下一个分块边界
	 */
	private int nextBoundary(int blockStart, IntArrayList offsets, int maxOffset) {
		// Returns the smallest offset above blockStart and below maxOffset, or maxOffset if none;
		// offsets 100, 300 and 700 with start 100 and maximum 500 give 300.
		int offSize = offsets.size();
		for (int i = 0; i < offSize; i++) {
			int curOffsets = offsets.get(i);
			if (curOffsets > blockStart && curOffsets < maxOffset) {
				maxOffset = curOffsets;
			}
		}
		return maxOffset;
	}

	// 实现父类抽象方法

	@Override
	public void transform(byte[] buffer, int length, int reserved) {
		this.transformTo(buffer, length, reserved, buffer, 0);
	}

	@Override
	public void transformTo(byte[] src, int srcOff, int dstOff, byte[] dst, int dstOff2) {
		this.engine.process(src, srcOff, dstOff, dst, dstOff2);
	}

	@Override
	public void setKeys(byte[] passwordBytes, byte[] saltBytes) {
		this.password = passwordBytes;
		this.salt = saltBytes;
	}

	@Override
	public boolean deriveKey(int blockIndex) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(this.salt);
			byte[] passwordHash = digest.digest(this.password);
			digest.reset();
			digest.update(passwordHash);

			// The block index goes in as four little-endian bytes, so 258 becomes 02 01 00 00.
			byte[] keyHash = new byte[] { (byte) blockIndex, (byte) (blockIndex >> 8), (byte) (blockIndex >> 16), (byte) (blockIndex >> 24) };
			keyHash = digest.digest(keyHash);
			int keyBytes = this.keyBits / 8;
			byte[] key;
			// The key takes keyBits/8 hash bytes; 40 bits or an unset keyBits of 0 copy 5 bytes
			// into a 16-byte key whose other 11 bytes stay zero. More than 20 bytes would overrun
			// the 20-byte hash, so arraycopy throws and the method returns false.
			if (keyBytes != 5 && keyBytes != 0) {
				key = new byte[keyBytes];
			} else {
				keyBytes = 5;
				key = new byte[16];
			}

			System.arraycopy(keyHash, 0, key, 0, keyBytes);
			this.engine.initKeyStream(key);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean transformStream(DataStream source, DataStream target) {
		int size = source.readVersion();
		boolean result = false;
		source.setFlags(0);
		byte[] buffer = new byte[512];
		int done = 0;

		for (int block = 0; done < size; ++block) {
			int position = source.available();
			// The last piece may be short: size 1100 gives pieces of 512, 512 and 76 bytes, keyed
			// as blocks 0, 1 and 2, each written back at the position it was read from.
			int count = size - done;
			if (count > 512) {
				count = 512;
			}

			source.readBytes(buffer, 0, count);
			target.setFlags(position);
			this.deriveKey(block);
			this.transformTo(buffer, 0, count, buffer, 0);
			target.writeBytesRange(buffer, 0, count);
			done += 512;
		}

		// Only a positive source size counts as success.
		result = size > 0;
		return result;
	}

	public boolean transformSegments(DataStream pStream, DataStream nStream, IntArrayList pStartList, IntArrayList pEndList, int pBlockLen) {
		
		// Returns false for empty lists or a block length not below the source size.
		if (pStartList.size() == 0 || pEndList.size() == 0 ||  pBlockLen >= pStream.readVersion()) {
			return false;
		}
		
		int size = pEndList.size();
		
		for (int i = 0; i < size; i++) {
			
			int start = pEndList.get(i);
			int intv = nextBoundary(start, pEndList, pBlockLen);
			int pos = pStartList.get(i);
			
			int len = intv - start;
			// Only segments of positive length that end within pBlockLen are rewritten, each at
			// the same offset in the target.
			if (len > 0 && intv <= pBlockLen) {
				pStream.setFlags(start);
				byte[] buffer = new byte[len];
				pStream.readBytes(buffer, 0, len);
				deriveKey(pos);
				transformTo(buffer, 0, len, buffer, 0);
				nStream.setFlags(start);		
				nStream.writeBytesRange(buffer, 0, len);
			}
		}
		return true;
	}

	@Override
	public byte[] getHeader() {
		// Neither getHeader nor finish gives a value here; EncryptionHeader writes algorithm 3
		// headers from the salts and the verifier hash instead.
		return null;
	}

	@Override
	public byte[] finish(byte[] verifier) {
		return null;
	}

	@Override
	public boolean skip(int length) {
		byte[] buffer = new byte[1024];
		int count;

		// Advances the key stream by length bytes by running it over scratch data in chunks of at
		// most 1024, so 2500 runs 1024, 1024 and 452.
		for (int remaining = length; remaining != 0; remaining -= count) {
			count = Math.min(remaining, 1024);
			this.transformTo(buffer, 0, count, buffer, 0);
		}

		return true;
	}

	@Override
	public boolean setVerifierData(byte[] verifierSaltBytes, byte[] verifierHashBytes) {
		this.verifierSalt = verifierSaltBytes;
		this.verifierHash = verifierHashBytes;
		return true;
	}

	/**
	 * 使用 SHA-1 算法创建密码验证器
	 */
	public byte[] createVerifier(int keyBits, String password) {
		try {
			this.keyBits = keyBits;
			// The UTF-16LE bytes of the string replace any password given to setKeys.
			this.password = password.getBytes("UTF-16LE");
			if (this.deriveKey(0)) {
				byte[] plainSalt = new byte[16];
				this.verifierHash = new byte[20];
				// verifierSalt must already be set by generateVerifierSalt or setVerifierData.
				this.engine.processAll(this.verifierSalt, 16, plainSalt, 16);
				byte[] saltHash = MessageDigest.getInstance("SHA-1").digest(plainSalt);
				this.engine.processAll(saltHash, 20, this.verifierHash, this.verifierHash.length);
				return this.verifierHash;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] generateVerifierSalt() {
		this.verifierSalt = new RandomBytes().nextSalt();
		return this.verifierSalt;
	}

	public byte[] generateSalt() {
		this.salt = (new RandomBytes()).nextKey();
		return this.salt;
	}

	public byte[] applyKey(byte[] data) {
		// Each call restarts the key stream at block 0.
		this.deriveKey(0);
		this.transformTo(data, 0, data.length, data, 0);
		return data;
	}

	/**
	 * Decrypts the bytes in place with the running key stream, without deriving the key again (the
	 * parts of one record follow each other in the stream), and returns them.
	 */
	public byte[] decrypt(byte[] data) {
		// choice: the record parts continue the key stream; applyKey would restart it at block 0
		this.transformTo(data, 0, data.length, data, 0);
		return data;
	}

	public byte[] applyKeyForBlock(byte[] data, int blockIndex) {
		this.deriveKey(blockIndex);
		this.transformTo(data, 0, data.length, data, 0);
		return data;
	}

	@Override
	public void transformAll(byte[] data, int offset, int count) {
		this.transform(data, offset, count);
	}

	/**
	 * Uses the password from setKeys along with the stored verifier salt and hash. It runs the
	 * stream over the salt and then the hash, the same order createVerifier uses, and returns true
	 * when the SHA-1 of the recovered salt equals the recovered hash.
	 */
	public boolean verifyPassword(int keyBits) {
		this.keyBits = keyBits;

		try {
			if (this.deriveKey(0)) {
				byte[] plainSalt = new byte[16];
				byte[] plainHash = new byte[20];
				this.engine.processAll(this.verifierSalt, 16, plainSalt, 16);
				this.engine.processAll(this.verifierHash, 20, plainHash, 20);
				byte[] saltHash = MessageDigest.getInstance("SHA-1").digest(plainSalt);
				return Arrays.equals(saltHash, plainHash);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public byte[] getSalt() {
		return this.salt;
	}

	public byte[] getVerifierSalt() {
		return this.verifierSalt;
	}

	public byte[] getVerifierHash() {
		return this.verifierHash;
	}

	public int getKeyBits() {
		return this.keyBits;
	}

}
