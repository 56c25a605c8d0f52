package emo.crypt;

import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;

/**
 * XOR obfuscation of the binary document streams (password stage 0): the password (at most 15
 * bytes, zero-padded to 16) gives a 16-bit key and a 16-bit verifier hash (FileUtil2.computeChecksum),
 * and a 16-byte XOR array that is applied to the stream byte by byte, by position modulo 16. A byte
 * is changed only when it and its XOR result are both nonzero, so the same transform encrypts and
 * decrypts.
 */
public class StandardCipher extends CipherBase {

	/** Filler bytes after the password in the XOR array (MS-OFFCRYPTO 2.3.7.2 PadArray). */
	private static final int[] PAD = {0xBB, 0xFF, 0xFF, 0xBA, 0xFF, 0xFF, 0xB9, 0x80, 0x00, 0xBE, 0x0F, 0x00, 0xBF, 0x0F, 0x00};

	private final int blockSize = 0x200;

	private byte[] xorArray = new byte[16];
	private int key;
	private int hash;
	private boolean keyed;
	/** Position in the XOR array of the next byte transformed. */
	private int offset;

	public StandardCipher(int key) {
		super(key);
	}

	/**
	 * Keys the cipher from the password bytes (up to the first zero byte, at most 15); the salt is
	 * not used by XOR obfuscation.
	 */
	@Override
	public void setKeys(byte[] password, byte[] salt) {
		int len = 0;
		if (password != null) {
			while (len < password.length && len < 15 && password[len] != 0) {
				len++;
			}
		}
		keyed = len > 0;
		offset = 0;
		if (!keyed) {
			key = hash = 0;
			return;
		}
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append((char) (password[i] & 0xFF));
		}
		int checksum = FileUtil2.computeChecksum(sb.toString());
		key = checksum >>> 16 & 0xFFFF;
		hash = checksum & 0xFFFF;
		for (int i = 0; i < 16; i++) {
			int b = i < len ? password[i] & 0xFF : PAD[i - len];
			// Even positions take the low key byte, odd ones the high byte; then rotate right by 1.
			b ^= (i & 1) == 0 ? key & 0xFF : key >>> 8 & 0xFF;
			xorArray[i] = (byte) ((b >>> 1 | b << 7) & 0xFF);
		}
	}

	@Override
	public void transform(byte[] data, int offset, int count) {
		transformTo(data, offset, count, data, offset);
	}

	@Override
	public void transformTo(byte[] src, int srcOffset, int count, byte[] dst, int dstOffset) {
		for (int i = 0; i < count; i++) {
			byte b = src[srcOffset + i];
			byte c = (byte) (b ^ xorArray[this.offset]);
			dst[dstOffset + i] = b != 0 && c != 0 ? c : b;
			this.offset = (this.offset + 1) & 0x0F;
		}
	}

	/** Transforms the whole source stream, from its start, into the target at the same positions. */
	@Override
	public boolean transformStream(DataStream src, DataStream dest) {
		int size = src.readVersion();
		src.setFlags(0);
		byte[] data = new byte[blockSize];
		int buffPos = 0;
		offset = 0;
		while (buffPos < size) {
			int tag = src.available();
			int length = Math.min(size - buffPos, blockSize);
			src.readBytes(data, 0, length);
			dest.setFlags(tag);
			transformTo(data, 0, length, data, 0);
			dest.writeBytesRange(data, 0, length);
			buffPos += length;
		}
		return size > 0;
	}

	/** Moves the XOR array position to the stream position blockIndex * 0x200. */
	@Override
	public boolean deriveKey(int blockIndex) {
		offset = blockIndex * blockSize & 0x0F;
		return keyed;
	}

	/** The verifier hash of the password, 2 bytes little-endian. */
	@Override
	public byte[] getHeader() {
		// choice: getHeader gives the verifier hash and finish the XOR key (TableWriter stores finish at FIB bytes 14-15, getHeader at 16-17)
		return new byte[] {(byte) (hash & 0xFF), (byte) (hash >>> 8 & 0xFF)};
	}

	@Override
	public void transformAll(byte[] data, int offset, int count) {
		transform(data, offset, count);
	}

	/** Checks the stored verifier hash and key (2 bytes little-endian each) against the password's. */
	@Override
	public boolean setVerifierData(byte[] verifierHash, byte[] verifierKey) {
		if (!keyed || verifierHash == null || verifierKey == null || verifierHash.length < 2 || verifierKey.length < 2) {
			return false;
		}
		int h = (verifierHash[0] & 0xFF) | (verifierHash[1] & 0xFF) << 8;
		int k = (verifierKey[0] & 0xFF) | (verifierKey[1] & 0xFF) << 8;
		return h == hash && k == key;
	}

	/** The XOR key of the password, 2 bytes little-endian; the argument is not used. */
	@Override
	public byte[] finish(byte[] verifier) {
		return new byte[] {(byte) (key & 0xFF), (byte) (key >>> 8 & 0xFF)};
	}

	@Override
	public boolean skip(int length) {
		offset = (offset + length) & 0x0F;
		return true;
	}
}
