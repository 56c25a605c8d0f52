/*
 * Parses and builds the little-endian bytes of an EncryptionInfo stream. The byte constructor
 * walks them field by field into the version, the flags, a CryptoProviderHeader and the verifier
 * arrays, and toBytes writes the same layout back. The stream constructor first gathers the bytes
 * through readAll. For writing, the four-argument constructor is followed by setVerifier, which
 * StandardEncryptor calls once it has derived the key; before that, toBytes writes zero bytes for
 * the verifier.
 */
package emo.format.crypto.ooxml;

import emo.format.crypt.standard.CryptoProviderHeader;
import emo.i.build.DataStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The EncryptionInfo stream of a password-protected OOXML package with standard encryption
 * (MS-OFFCRYPTO 2.3.4.5): the version, the flags, the encryption header and the password
 * verifier (the salt, the encrypted verifier and its encrypted SHA-1 hash).
 */
public class EncryptionHeader {

	private final int versionMajor;
	private final int versionMinor;
	private final int flags;
	/**
	 * Parsing always builds a new one; the four-argument constructor keeps what it is given, and
	 * toBytes and getKeySize read it directly.
	 */
	private final CryptoProviderHeader header;
	private byte[] salt;
	private byte[] encryptedVerifier;
	private byte[] encryptedVerifierHash;

	/** A header for writing, with the verifier still to be set. */
	public EncryptionHeader(int versionMajor, int versionMinor, int flags, CryptoProviderHeader header) {
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.flags = flags;
		this.header = header;
	}

	/** Reads the header from an EncryptionInfo stream. */
	public EncryptionHeader(DataStream info) throws IOException {
		this(readAll(info));
	}

	/** Reads the header from the bytes of an EncryptionInfo stream. */
	public EncryptionHeader(byte[] bytes) throws IOException {
		// Twelve bytes are the fixed prefix: two 16-bit versions, the 32-bit flags and the 32-bit
		// header size at offset 8.
		if (bytes == null || bytes.length < 12) {
			throw new IOException("EncryptionInfo too short");
		}
		this.versionMajor = u16(bytes, 0);
		this.versionMinor = u16(bytes, 2);
		this.flags = i32(bytes, 4);
		int headerSize = i32(bytes, 8);
		int pos = 12;
		// A header shorter than its 32 bytes of fixed fields, or one running past the data, is
		// rejected; a negative size from i32 fails the first test.
		if (headerSize < 32 || pos + headerSize > bytes.length) {
			throw new IOException("bad encryption header");
		}
		int hFlags = i32(bytes, pos);
		int sizeExtra = i32(bytes, pos + 4);
		int algId = i32(bytes, pos + 8);
		int algIdHash = i32(bytes, pos + 12);
		int keySize = i32(bytes, pos + 16);
		int providerType = i32(bytes, pos + 20);
		// The provider name starts after the 32 fixed bytes (offsets 24 and 28 are skipped) as
		// UTF-16LE characters, ending at a zero character or at the header's end.
		StringBuilder name = new StringBuilder();
		for (int i = pos + 32; i + 1 < pos + headerSize; i += 2) {
			char c = (char) u16(bytes, i);
			if (c == 0) {
				break;
			}
			name.append(c);
		}
		this.header = new CryptoProviderHeader(hFlags, sizeExtra, algId, algIdHash, keySize, providerType,
				name.toString());
		// Example: the name "AB" plus its terminator gives headerSize 38, so the salt size is read
		// at offset 50.
		pos += headerSize;
		int saltSize = i32(bytes, pos);
		pos += 4;
		this.salt = slice(bytes, pos, saltSize);
		pos += saltSize;
		this.encryptedVerifier = slice(bytes, pos, 16);
		pos += 16;
		pos += 4; // verifier hash size: 20, encrypted in 32 bytes for AES
		// Fewer than 32 remaining bytes are taken as they are; a position past the end gives a
		// negative length, which slice rejects.
		this.encryptedVerifierHash = slice(bytes, pos, Math.min(32, bytes.length - pos));
	}

	private static byte[] readAll(DataStream info) throws IOException {
		if (info == null) {
			throw new IOException("no EncryptionInfo stream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The value readVersion returns is taken as the total byte count; zero or less reads until
		// readBytes gives no more.
		long total = info.readVersion();
		byte[] buf = new byte[4096];
		while (total <= 0 || out.size() < total) {
			int want = total > 0 ? (int) Math.min(buf.length, total - out.size()) : buf.length;
			int n = info.readBytes(buf, 0, want);
			if (n <= 0) {
				break;
			}
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Throws rather than read outside the array, so a truncated stream or an oversized length ends
	 * as an IOException.
	 */
	private static byte[] slice(byte[] bytes, int pos, int len) throws IOException {
		if (len < 0 || pos + len > bytes.length) {
			throw new IOException("EncryptionInfo too short");
		}
		byte[] out = new byte[len];
		System.arraycopy(bytes, pos, out, 0, len);
		return out;
	}

	/**
	 * Little-endian reads; i32 comes out negative when the high bit of the fourth byte is set.
	 */
	static int u16(byte[] b, int p) {
		return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8);
	}

	static int i32(byte[] b, int p) {
		return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8) | ((b[p + 2] & 0xFF) << 16) | ((b[p + 3] & 0xFF) << 24);
	}

	/** The bytes of the stream: version, flags, header and verifier, as read back by the reader. */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put16(out, versionMajor);
		put16(out, versionMinor);
		put32(out, flags);
		// getSize counts the 32 fixed bytes plus the name and its terminator in two-byte
		// characters, which is exactly what the writes below produce.
		put32(out, header.getSize());
		put32(out, header.flags);
		put32(out, header.sizeExtra);
		put32(out, header.algId);
		put32(out, header.algIdHash);
		put32(out, header.keySize);
		put32(out, header.providerType);
		// The two words the reader skips.
		put32(out, 0);
		put32(out, 0);
		for (int i = 0; i < header.cspName.length(); i++) {
			put16(out, header.cspName.charAt(i));
		}
		put16(out, 0);
		// Missing verifier parts are written as zero bytes of the sizes the reader expects: 16, 16
		// and 32.
		byte[] s = salt == null ? new byte[16] : salt;
		put32(out, s.length);
		out.write(s, 0, s.length);
		byte[] v = encryptedVerifier == null ? new byte[16] : encryptedVerifier;
		out.write(v, 0, v.length);
		// The hash size field holds 20, the SHA-1 length, even though 32 encrypted bytes follow.
		put32(out, 20);
		byte[] h = encryptedVerifierHash == null ? new byte[32] : encryptedVerifierHash;
		out.write(h, 0, h.length);
		return out.toByteArray();
	}

	private static void put16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	/**
	 * Low half first, so 0x660E is written as 0E 66 00 00.
	 */
	private static void put32(ByteArrayOutputStream out, int v) {
		put16(out, v & 0xFFFF);
		put16(out, (v >>> 16) & 0xFFFF);
	}

	public int getVersionMajor() {
		return versionMajor;
	}

	public int getVersionMinor() {
		return versionMinor;
	}

	public int getFlags() {
		return flags;
	}

	public CryptoProviderHeader getHeader() {
		return header;
	}

	/** The key size, in bits. */
	public int getKeySize() {
		return header.keySize;
	}

	public byte[] getSalt() {
		return salt;
	}

	public byte[] getEncryptedVerifier() {
		return encryptedVerifier;
	}

	public byte[] getEncryptedVerifierHash() {
		return encryptedVerifierHash;
	}

	/** Keeps the password verifier made for a new password. */
	public void setVerifier(byte[] salt, byte[] encryptedVerifier, byte[] encryptedVerifierHash) {
		// The arrays are kept as passed, so a caller's later changes to them show up in toBytes.
		this.salt = salt;
		this.encryptedVerifier = encryptedVerifier;
		this.encryptedVerifierHash = encryptedVerifierHash;
	}
}
