package emo.format.crypt.standard;

import emo.format.crypto.ooxml.EncryptionHeader;
import emo.format.crypto.ooxml.EncryptionVerifier;
import emo.i.build.DataStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Standard encryption of an OOXML package (MS-OFFCRYPTO 2.3.4.5): makes the password verifier of
 * a new EncryptionInfo stream and encrypts the package into the EncryptedPackage stream.
 */
public class StandardEncryptor extends EncryptionVerifier {

	public StandardEncryptor(EncryptionHeader header) {
		super(header);
	}

	/**
	 * Derives the key of the password with the salt, encrypts the verifier and its SHA-1 hash,
	 * keeps both in the header and answers the encrypted hash (32 bytes).
	 */
	public byte[] encryptVerifierHash(byte[] salt, byte[] verifier, String password) throws GeneralSecurityException {
		byte[] newKey = deriveKey(password, salt, header.getKeySize());
		Cipher cipher = aes(newKey, Cipher.ENCRYPT_MODE);
		byte[] encryptedVerifier = cipher.doFinal(Arrays.copyOf(verifier, 16));
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(verifier, 16));
		byte[] encryptedHash = cipher.doFinal(Arrays.copyOf(hash, 32));
		header.setVerifier(salt, encryptedVerifier, encryptedHash);
		this.key = newKey;
		return encryptedHash;
	}

	/**
	 * Encrypts the first length bytes of the file, padded with zeros to whole AES blocks, and
	 * writes them to out. The caller writes the 8-byte size first. Nothing is written before a
	 * key exists.
	 */
	public void encryptPackage(File file, long length, DataStream out) throws IOException {
		if (key == null || file == null || out == null) {
			return;
		}
		Cipher cipher;
		try {
			cipher = aes(key, Cipher.ENCRYPT_MODE);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[4096];
			long left = length;
			while (left > 0) {
				int want = (int) Math.min(buf.length, left);
				int got = 0;
				while (got < want) {
					int n = in.read(buf, got, want - got);
					if (n < 0) {
						break;
					}
					got += n;
				}
				if (got == 0) {
					break;
				}
				left -= got;
				int padded = (got + 15) / 16 * 16;
				if (padded > got) {
					Arrays.fill(buf, got, padded, (byte) 0);
				}
				byte[] enc = cipher.update(buf, 0, padded);
				if (enc != null && enc.length > 0) {
					out.writeBytes(enc);
				}
				if (got < want) {
					break;
				}
			}
		} finally {
			in.close();
		}
	}
}
