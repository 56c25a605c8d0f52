/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding, using the first 8
 * UTF-8 bytes of the key string; run returns null on any failure.
 */
package com.peldelia.emp.client.uitl.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（取约定密钥的前 8 字节）ECB/PKCS5Padding
 */
public class DES implements SymmetricEncryption {

	private static byte[] run(int mode, byte[] data, String key) {
		try {
			byte[] k = new byte[8];
			byte[] kb = key.getBytes("UTF-8");
			// Keys shorter than 8 bytes are padded with zero bytes, and longer ones are cut to 8.
			// For example, "abc" becomes a, b, c followed by five zero bytes.
			System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
			return cipher.doFinal(data);
		} catch (Exception e) {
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
