/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding. The 32-byte key is
 * the SHA-256 digest of the UTF-8 key string.
 */
package com.peldelia.emp.client.uitl.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（256 位密钥，取约定密钥的 SHA-256 摘要）ECB/PKCS5Padding
 */
public class AES256 implements SymmetricEncryption {

	private static SecretKeySpec keyOf(String key) throws Exception {
		// A key string of any length yields exactly 256 bits of key.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(k, "AES");
	}

	private static byte[] run(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, keyOf(key));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Every exception becomes null, including a padding error caused by a wrong key or a
			// null key.
			return null;
		}
	}

	@Override
	public byte[] encryptByteToByte(byte[] data, String key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	@Override
	public byte[] decryptByteToByte(byte[] data, String key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}
}
