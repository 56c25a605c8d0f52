package emo.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import emo.i.build.DataStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/**
 * Opening and saving password-protected binary Office documents rests on these rules: the
 * MS-OFFCRYPTO RC4 (MD5) and RC4 CryptoAPI (SHA-1) key derivation, and the key stream positioned at
 * each record's offset in the stream, re-keyed every 1024-byte block. The reference RC4 is the
 * JDK's ARCFOUR (it matches the RFC 6229 vectors).
 */
public class CryptTest {

	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] SALT = HEX.parseHex("5ad1a3c07e9b2244f0136d8c71e5b90a");
	private static final byte[] PASSWORD = "Secret1".getBytes(StandardCharsets.UTF_16LE);
	private static final int[] LENGTHS = { 10, 1000, 20, 3000, 5, 700 };

	@Test
	public void rc4EngineChecksPasswordAsOffcryptoRc4() throws Exception {
		byte[] verifier = HEX.parseHex("00112233445566778899aabbccddeeff");
		Cipher rc4 = arcfour(rc4BlockKey(0));
		byte[] encVerifier = rc4.update(verifier);
		byte[] encHash = rc4.update(MessageDigest.getInstance("MD5").digest(verifier));
		// As OfficeCrypto reads an RC4 header (Md5Engine against JDK MD5), and TableWriter makes one.
		assertTrue(rc4Engine(PASSWORD).setVerifierData(encVerifier, encHash));
		assertFalse(rc4Engine("Secret2".getBytes(StandardCharsets.UTF_16LE)).setVerifierData(encVerifier, encHash));
		assertTrue(rc4Engine(PASSWORD).setVerifierData(verifier, rc4Engine(PASSWORD).finish(verifier)));
	}

	@Test
	public void sha1CipherDerivesCryptoApiBlockKeys() throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(SALT);
		byte[] h0 = sha1.digest(PASSWORD);
		byte[] verifier = HEX.parseHex("f0e1d2c3b4a5968778695a4b3c2d1e0f");
		// MS-OFFCRYPTO 2.3.5.2: block key = SHA-1(H0 + block number), 128 bits here.
		Cipher rc4 = arcfour(sha1.digest(withBlock(h0, 0)));
		byte[] encVerifier = rc4.update(verifier);
		byte[] encHash = rc4.update(sha1.digest(verifier));
		// As OfficeCrypto reads an RC4 CryptoAPI header, and CompoundDocument a summary of block 3.
		Sha1Cipher cipher = new Sha1Cipher(4);
		cipher.setKeys(PASSWORD, SALT);
		cipher.setVerifierData(encVerifier, encHash);
		assertTrue(cipher.verifyPassword(128));
		byte[] expected = arcfour(sha1.digest(withBlock(h0, 3))).update(new byte[32]);
		assertArrayEquals(expected, cipher.applyKeyForBlock(new byte[32], 3));
	}

	@Test
	public void recordDataIsDecryptedAtItsStreamPosition() throws Exception {
		ByteBuffer segmented = ByteBuffer.allocate(5120);
		for (int b = 0; b < 5; b++) {
			segmented.put(arcfour(rc4BlockKey(b)).update(new byte[1024]));
		}
		Rc4Engine engine = rc4Engine(PASSWORD);
		assertDecrypts(segmented.array(), new SegmentedCipher(engine));
		// One key for the whole stream: block 0's key stream runs on.
		assertDecrypts(arcfour(rc4BlockKey(0)).update(new byte[5120]), new Rc4Decoder(engine));
	}

	/** Records with plain headers and encrypted data, through the record loop of CompoundDocument. */
	private static void assertDecrypts(byte[] keyStream, ChunkedStream doc) {
		// Headers use up key stream too; records cross the 1024-byte blocks. Zero data encrypts to
		// the key stream itself.
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		for (int len : LENGTHS) {
			encrypted.writeBytes(new byte[] { 0x0A, 0, (byte) len, (byte) (len >> 8) });
			encrypted.writeBytes(Arrays.copyOfRange(keyStream, encrypted.size(), encrypted.size() + len));
		}
		byte[] file = encrypted.toByteArray();
		int[] at = { 0 };
		DataStream ds = (DataStream) Proxy.newProxyInstance(DataStream.class.getClassLoader(),
				new Class[] { DataStream.class }, (proxy, m, a) -> switch (m.getName()) {
					case "readVersion" -> file.length;
					case "available" -> at[0];
					case "setFlags" -> at[0] = (Integer) a[0];
					case "readInt" -> (file[at[0]++] & 255) | (file[at[0]++] & 255) << 8;
					case "readBytes" -> {
						System.arraycopy(file, at[0], (byte[]) a[0], (Integer) a[1], (Integer) a[2]);
						at[0] += (Integer) a[2];
						yield a[2];
					}
					default -> throw new UnsupportedOperationException(m.getName());
				});
		RecordCursor cursor = new RecordCursor(ds);
		cursor.setListener(doc);
		byte[] buff = new byte[8224];
		for (int len : LENGTHS) {
			cursor.readRecords();
			assertEquals(len, cursor.getRawLength());
			assertEquals(len, doc.processBytes(ds, buff, 0, len));
			assertArrayEquals(new byte[len], Arrays.copyOf(buff, len));
		}
	}

	private static Rc4Engine rc4Engine(byte[] password) {
		Rc4Engine engine = new Rc4Engine(4);
		engine.setKeys(password, SALT);
		return engine;
	}

	/** MS-OFFCRYPTO 2.3.6.2: the RC4 key of one block, from JDK MD5. */
	private static byte[] rc4BlockKey(int block) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] h0 = md5.digest(PASSWORD);
		for (int i = 0; i < 16; i++) {
			md5.update(h0, 0, 5);
			md5.update(SALT);
		}
		return md5.digest(withBlock(Arrays.copyOf(md5.digest(), 5), block));
	}

	/** RC4 keyed with the first 128 bits of key. */
	private static Cipher arcfour(byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("ARCFOUR");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "ARCFOUR"));
		return c;
	}

	/** prefix followed by the 32-bit little-endian block number. */
	private static byte[] withBlock(byte[] prefix, int block) {
		return ByteBuffer.allocate(prefix.length + 4).order(ByteOrder.LITTLE_ENDIAN).put(prefix).putInt(block).array();
	}
}
