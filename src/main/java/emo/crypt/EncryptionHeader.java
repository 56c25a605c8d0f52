/*
 * Picks a cipher and a block tracker from the document's setting, builds verifier data from the
 * password, writes that data as an encryption header, then encrypts record bodies through the
 * tracker. After the header, recordLength hands each record's length and position to the tracker,
 * and writeEncrypted reuses the length stored last before passing the bytes to decryptChunk.
 * currentPos holds the stream position reached by the previous of these calls and starts at
 * Integer.MAX_VALUE.
 */
package emo.crypt;

import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.i.build.DataStream;

import java.io.UnsupportedEncodingException;

/**
 * 文档加密头部管理器，负责写入加密元信息并驱动流加密。
 * <p>
 * 根据文档的加密设置选择加密方式，生成密码验证数据并写入加密头。
 * 使用 {@link ChunkedStream} 对分块数据进行加密输出。
 *
 * @see ChunkedStream
 * @see RecordCursor
 */
public class EncryptionHeader {

	private int pwLength;
	private int cryptoType;
	private CipherBase cipher;
	private ChunkedStream blockTracker;
	private byte[] passwordBytes;

	private int algorithm;
	private byte[] verifier;
	private byte[] verifierHash;
	private byte[] salt;
	private String providerName;
	private int currentPos = Integer.MAX_VALUE;
	DoorsDocument document;

	/**
	 * 构造加密头，初始化加密引擎并设置密码。
	 *
	 * @param doc      文档对象
	 * @param password 用户密码
	 */
	public EncryptionHeader(DoorsDocument doc, String password) {
		this.document = doc;
		// initCipher must run first because setPassword branches on the algorithm it sets.
		initCipher();
		setPassword(password);
	}

	/**
	 * 写入 SHA1 加密方式的头部信息和验证器
	 *
	 * @param stream 输出流
	 * @param sha1   SHA1 加密器
	 */
	private void writeHeader(DataStream stream, Sha1Cipher sha1) {
		try {
			// cLength counts two bytes per character of the provider name.
			int cLength = providerName.length() * 2;

			stream.seek(1);
			stream.seek(2);
			stream.seek(2);

			stream.skip(12);
			stream.skip(cLength + 34);
			stream.skip(12);

			stream.skip(0x0);
			stream.skip(0x6801); // 26625
			stream.skip(0x8004); // 32772

			// Key Size
			stream.skip(sha1.getKeyBits());

			stream.skip(algorithmId());

			stream.skip(0);
			stream.skip(0);
			stream.writeChars(providerName.toCharArray());

			stream.seek(0);
			// 盐值长度
			stream.skip(16);

			// 盐值
			stream.writeBytes(sha1.getSalt());
			stream.writeBytes(sha1.getVerifierSalt());
			// verifierHashSize
			stream.skip(0x14);
			// verifierHash
			stream.writeBytes(sha1.getVerifierHash());

		} catch (Exception e) {
		}
	}

	/**
	 * 根据文档的加密设置初始化加密引擎
	 */
	private void initCipher() {
		// 0：标准方式；1：RC4；3：SHA1
		if (document != null) {
			cryptoType = AppSettings.getDisplayMode(document);
			// Setting 0 gives algorithm 0; 2 through 9 give algorithm 3 with a provider name taken
			// from the table at that index; 1, any other value, or a null document give algorithm
			// 1.
			if (cryptoType == 0) {
				algorithm = 0;
			} else if (cryptoType >= 2 && cryptoType <= 9) {
				algorithm = 3;
				providerName = DocFormatConstants.cryptoProviderNames[cryptoType];
			} else {
				algorithm = 1;
			}
		} else {
			algorithm = 1;
		}

		// All three ciphers use key length 5; algorithms 1 and 3 both wrap their engine in a
		// SegmentedCipher. The default branch cannot be reached from the values initCipher
		// assigns.
		switch (algorithm) {
		case 0:
			cipher = new StandardCipher(5);
			blockTracker = new Rc4Decoder((StandardCipher) cipher);
			break;
		case 1:
			cipher = new Rc4Engine(5);
			blockTracker = new SegmentedCipher((Rc4Engine) cipher);
			break;
		case 3:
			cipher = new Sha1Cipher(5);
			blockTracker = new SegmentedCipher((Sha1Cipher) cipher);
			break;
		default:
			throw new IllegalArgumentException("" + getClass().getName());
		}
	}

	/**
	 * 根据加密类型返回写入头部的类型值
	 *
	 * @return 类型值
	 */
	private int algorithmId() {
		// Settings 3 and 6 give 13, 4 gives 18, 7 gives 24, 8 gives 12, and any other gives 1;
		// only writeHeader uses this, so only algorithm 3 reaches it.
		if (cryptoType == 3 || cryptoType == 6) {
			return 13;
		} else if (cryptoType == 4) {
			return 18;
		} else if (cryptoType == 7) {
			return 24;
		} else if (cryptoType == 8) {
			return 12;
		}
		return 1;
	}

	public int getAlgorithm() {
		return algorithm;
	}

	/**
	 * 写入加密头部信息
	 *
	 * @param stream 输出流
	 * @return 与加密方式对应的长度值
	 */
	public int writeEncryptionInfo(DataStream stream) {
		int writeOffset;
		// The returned value is 6 for algorithm 0, 54 for algorithm 1, and twice the provider name
		// length plus 108 for algorithm 3, so a 20-character name gives 148.
		switch (algorithm) {
		case 0:
			writeOffset = 6;
			stream.writeBytesRange(new byte[] {}, 0, 6);
			stream.writeBytesRange(this.verifier, 0, this.verifier.length);
			stream.writeBytesRange(this.verifierHash, 0, this.verifierHash.length);
			break;
		case 1:
			writeOffset = 54;
			stream.writeBytesRange(new byte[] {}, 0, 10);
			stream.writeBytesRange(this.salt, 0, this.salt.length);
			stream.writeBytesRange(this.verifier, 0, this.verifier.length);
			stream.writeBytesRange(this.verifierHash, 0, this.verifierHash.length);
			break;
		case 3:
			writeOffset = providerName.length() * 2 + 108;
			stream.writeBytesRange(new byte[] {}, 0, 4);
			writeHeader(stream, (Sha1Cipher) cipher);
			break;
		default:
			throw new IllegalArgumentException("不支持当前加密算法");
		}
		return writeOffset;
	}

	/**
	 * 记录数据块长度和位置，用于后续加密
	 *
	 * @param stream    输出流
	 * @param dataLength 数据块长度
	 */
	public void recordLength(DataStream stream, int dataLength) {
		// The tracker gets the previous position, the current one and the new length; moving
		// currentPos here makes the next call report this point as its previous position.
		blockTracker.onBlockChange(currentPos, stream.available(), dataLength);
		currentPos = stream.available();
		pwLength = dataLength;
	}

	/**
	 * 写入并加密数据
	 *
	 * @param stream    输出流
	 * @param data      待加密数据
	 * @param dataLength 数据长度
	 */
	public void writeEncrypted(DataStream stream, byte[] data, int dataLength) {
		// pwLength comes from the latest recordLength, so a record's length must be recorded
		// before its data is written.
		blockTracker.onBlockChange(currentPos, stream.available(), pwLength);
		blockTracker.decryptChunk(stream, data, 0, dataLength);
		currentPos = stream.available();
	}

	/**
	 * 设置用户密码，生成加密盐值和验证器
	 *
	 * @param password 用户密码
	 */
	void setPassword(String password) {
		// A null or empty password falls back to a fixed 16-byte key.
		if ((password != null) && password.length() > 0) {
			// Algorithm 0 keys from bytes built by toGbkKeyBytes; the others use UTF-16LE, two
			// bytes per character.
			if (this.algorithm == 0) {
				this.passwordBytes = OfficeCrypto.toGbkKeyBytes(password);
			} else {
				try {
					this.passwordBytes = password.getBytes("UTF-16LE");
				} catch (UnsupportedEncodingException e) {
				}
			}
		} else {
			this.passwordBytes = new byte[] {49, 50, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		}
		switch (algorithm) {
		case 0: {
			// Algorithm 0 uses no salt; its verifier is the cipher's header and its hash is
			// finish(null).
			this.cipher.setKeys(this.passwordBytes, null);
			this.verifier = this.cipher.getHeader();
			this.verifierHash = this.cipher.finish(null);
			break;
		}
		case 1: {
			// Algorithm 1 draws a random salt and a random verifier, keys the cipher with password
			// and salt, and keeps finish over that verifier as the hash.
			RandomBytes random = new RandomBytes();
			this.salt = random.nextSalt();
			this.verifier = random.nextKey();
			this.cipher.setKeys(this.passwordBytes, this.salt);
			this.verifierHash = this.cipher.finish(this.verifier);
			break;
		}
		case 3: {
			int keyBits = AppSettings.getCellPadding(document);
			// Key bits outside 40 to 128 or not a multiple of 8 fall back to 40; 56 stays, 60
			// becomes 40.
			if (keyBits < 40 || keyBits > 128 || keyBits % 8 != 0) {
				keyBits = 0x28; // 默认 40 位
			}

			((Sha1Cipher) this.cipher).generateSalt();
			((Sha1Cipher) this.cipher).generateVerifierSalt();
			((Sha1Cipher) this.cipher).createVerifier(keyBits, password);
			break;
		}
		default: {
			throw new Error("不支持的加密算法");
		}
		}
	}
}
