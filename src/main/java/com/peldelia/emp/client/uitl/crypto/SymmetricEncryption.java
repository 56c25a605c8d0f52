/*
 * Shared contract for encrypting and decrypting byte arrays with a string key, implemented by
 * AES256 and DES.
 */
package com.peldelia.emp.client.uitl.crypto;

/**
 * 对称加密：与服务器交互数据的加解密，失败时返回 null
 */
public interface SymmetricEncryption {

	byte[] encryptByteToByte(byte[] data, String key);

	byte[] decryptByteToByte(byte[] data, String key);
}
