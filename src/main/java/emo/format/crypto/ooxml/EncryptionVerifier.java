package emo.format.crypto.ooxml;

import emo.format.crypt.standard.StandardEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks a password against the verifier of an EncryptionInfo stream and decrypts the
 * EncryptedPackage stream of an OOXML package with standard encryption (MS-OFFCRYPTO 2.3.4.7 to
 * 2.3.4.9): AES in ECB mode, with the key derived from the password by 50,000 rounds of SHA-1.
 */
public class EncryptionVerifier {

	/** Rounds of SHA-1 in the key derivation. */
	public static final int SPIN_COUNT = 50000;

	protected final EncryptionHeader header;

	/** The key of the verified password; null until a password verifies. */
	protected byte[] key;

	protected EncryptionVerifier(EncryptionHeader header) {
		this.header = header;
	}

	/** The verifier for the header; standard encryption both checks and encrypts. */
	public static EncryptionVerifier create(EncryptionHeader header) {
		return new StandardEncryptor(header);
	}

	/** The key for the password and salt, keyBits long (MS-OFFCRYPTO 2.3.4.7). */
	public static byte[] deriveKey(String password, byte[] salt, int keyBits) throws GeneralSecurityException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(salt);
		byte[] hash = sha1.digest(password.getBytes(StandardCharsets.UTF_16LE));
		byte[] iterator = new byte[4];
		for (int i = 0; i < SPIN_COUNT; i++) {
			putInt(iterator, i);
			sha1.update(iterator);
			hash = sha1.digest(hash);
		}
		putInt(iterator, 0);
		sha1.update(hash);
		byte[] finalHash = sha1.digest(iterator);
		byte[] x1 = sha1.digest(xorPad(finalHash, (byte) 0x36));
		byte[] x2 = sha1.digest(xorPad(finalHash, (byte) 0x5C));
		byte[] x3 = new byte[x1.length + x2.length];
		System.arraycopy(x1, 0, x3, 0, x1.length);
		System.arraycopy(x2, 0, x3, x1.length, x2.length);
		int keyBytes = keyBits > 0 ? keyBits / 8 : 16;
		return Arrays.copyOf(x3, keyBytes);
	}

	private static byte[] xorPad(byte[] hash, byte pad) {
		byte[] buf = new byte[64];
		Arrays.fill(buf, pad);
		for (int i = 0; i < hash.length; i++) {
			buf[i] ^= hash[i];
		}
		return buf;
	}

	private static void putInt(byte[] b, int v) {
		b[0] = (byte) v;
		b[1] = (byte) (v >>> 8);
		b[2] = (byte) (v >>> 16);
		b[3] = (byte) (v >>> 24);
	}

	protected static Cipher aes(byte[] key, int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	/**
	 * True when the password opens the package: the decrypted verifier hashes to the decrypted
	 * verifier hash. The key of a password that verifies is kept for decrypting.
	 */
	public boolean verifyPassword(String password) {
		if (password == null || header.getSalt() == null || header.getEncryptedVerifier() == null
				|| header.getEncryptedVerifierHash() == null) {
			return false;
		}
		try {
			byte[] candidate = deriveKey(password, header.getSalt(), header.getKeySize());
			Cipher cipher = aes(candidate, Cipher.DECRYPT_MODE);
			byte[] verifier = cipher.doFinal(header.getEncryptedVerifier());
			byte[] hash = cipher.doFinal(padTo16(header.getEncryptedVerifierHash()));
			byte[] expected = MessageDigest.getInstance("SHA-1").digest(verifier);
			if (Arrays.equals(expected, Arrays.copyOf(hash, expected.length))) {
				this.key = candidate;
				return true;
			}
		} catch (GeneralSecurityException e) {
			return false;
		}
		return false;
	}

	/** Same as verifyPassword. */
	public boolean checkPassword(String password) {
		return verifyPassword(password);
	}

	static byte[] padTo16(byte[] data) {
		int len = (data.length + 15) / 16 * 16;
		return len == data.length ? data : Arrays.copyOf(data, len);
	}

	/**
	 * The decrypted package read from a copy of the EncryptedPackage stream: an 8-byte size, then
	 * the AES blocks. Null before a password has verified.
	 */
	public InputStream getDecryptedStream(File file, long length) throws IOException {
		if (key == null || file == null) {
			return null;
		}
		final InputStream in = new FileInputStream(file);
		byte[] sizeBytes = new byte[8];
		int read = 0;
		while (read < 8) {
			int n = in.read(sizeBytes, read, 8 - read);
			if (n < 0) {
				in.close();
				return null;
			}
			read += n;
		}
		long size = 0;
		for (int i = 7; i >= 0; i--) {
			size = (size << 8) | (sizeBytes[i] & 0xFF);
		}
		if (length > 8 && size > length - 8) {
			size = length - 8;
		}
		try {
			return new LimitedStream(new CipherInputStream(in, aes(key, Cipher.DECRYPT_MODE)), size);
		} catch (GeneralSecurityException e) {
			in.close();
			throw new IOException(e);
		}
	}

	/** The key size, in bits. */
	public int getKeySize() {
		return header.getKeySize();
	}

	public byte[] getSalt() {
		return header.getSalt();
	}

	public byte[] getEncryptedVerifier() {
		return header.getEncryptedVerifier();
	}

	public byte[] getEncryptedVerifierHash() {
		return header.getEncryptedVerifierHash();
	}

	public EncryptionHeader getHeader() {
		return header;
	}

	/** Reads at most limit bytes from the stream under it. */
	private static final class LimitedStream extends InputStream {
		private final InputStream in;
		private long left;

		LimitedStream(InputStream in, long limit) {
			this.in = in;
			this.left = limit;
		}

		@Override
		public int read() throws IOException {
			if (left <= 0) {
				return -1;
			}
			int b = in.read();
			if (b >= 0) {
				left--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n > 0) {
				left -= n;
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
