/*
 * Wraps the standard RSA API around one private/public key pair held in two fields. The pair can
 * be filled by generating a fresh 1024-bit pair, by parsing encoded key strings or a modulus and
 * exponent, by loading a keystore asset, or through setters. Instance methods sign and verify with
 * that pair, and encrypt or decrypt by delegating to static overloads that take explicit keys.
 * Encryption and decryption run one doFinal call per fixed-size block and join the results in
 * order. Byte arrays cross to and from strings only through byte2Str and str2Byte.
 */
package com.peldelia.emp.client.uitl.crypto;

import android.content.Context;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ByteUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {

	/**
	 * Shared state for every instance method; either field may be null, for example after a
	 * generateKeys overload given a blank string.
	 */
	PrivateKey keyPri;
	PublicKey keyPub;
	
	/**
	 * 117 is 128 minus the 11 bytes of PKCS#1 v1.5 padding, the most plaintext one block of a
	 * 1024-bit key can carry; 128 is that key's ciphertext block size. Both assume the 1024-bit
	 * size used by generateKeys().
	 */
	private static final int RSA_CRYPTO_ENC_BLOCK_LENGTH = 117;
	private static final int RSA_CRYPTO_DEC_BLOCK_LENGTH = 128;
	private static final String ENCRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";
	static final String RSA_ALGORITHM = "RSA";
	static final String SIGN_ALGORITHM = "MD5withRSA";

	public boolean generateKeys() {
		KeyPairGenerator gen;
		SecureRandom random;
		random = new SecureRandom();

		try {
			gen = KeyPairGenerator.getInstance(RSA_ALGORITHM);
			// The 1024-bit modulus is what makes the 117/128 block constants match the keys this
			// class generates.
			gen.initialize(1024, random);
			KeyPair KeyPair = gen.generateKeyPair();

			this.keyPri = KeyPair.getPrivate();
			this.keyPub = KeyPair.getPublic();
			return true;

		} catch (Exception e) {
			Log.e("RSA", "生成密钥对错", e);
			return false;
		}
	}

	public boolean generateKeys(String priKey, String pubKey) {
		// Both fields are cleared first, so a blank argument leaves that key null and the method
		// still returns true; if the public key fails to parse, keyPri stays set while keyPub
		// stays null.
		keyPri = null;
		keyPub = null;
		try {
			if (!Tools.isStrEmpty(priKey)) {
				keyPri = genPrivateKey(str2Byte(priKey));
			}
			if (!Tools.isStrEmpty(pubKey)) {
				keyPub = genPublicKey(str2Byte(pubKey));
			}
			return true;// 成功返回为TRUE
		} catch (Exception e) {
			Log.e("RSA", "生成密钥错", e);
			return false;
		}
	}

	public boolean generateKeys(String priKey, String pubMod, String pubExp) {
		keyPri = null;
		keyPub = null;
		try {
			if (!Tools.isStrEmpty(priKey)) {
				keyPri = genPrivateKey(str2Byte(priKey));
			}
			if (!Tools.isStrEmpty(pubMod)) {
				//公钥的module 和 exponent需要16进制
				byte[] biPkmByte = str2Byte(pubMod.toUpperCase());
				// Signum 1 reads the modulus bytes as unsigned, so a leading 0x00 from
				// BigInteger.toByteArray (as in getPubModulus) does no harm.
				BigInteger biPkm = new BigInteger(1,biPkmByte);
				Log.d("RSA","biPkm: " + biPkm);
				byte[] biPkeByte = str2Byte(pubExp.toUpperCase());
				// This constructor reads the exponent as signed two's complement; bytes 01 00 01
				// give 65537. pubExp must be non-null whenever pubMod is non-empty, or the
				// NullPointerException ends in a false return.
				BigInteger biPke = new BigInteger(biPkeByte);
				Log.d("RSA","biPke: " + biPke);
				keyPub = genPublicKey(biPkm, biPke);
			}
			return true;// 成功返回为TRUE
		} catch (Exception e) {
			Log.e("RSA", "生成密钥错", e);
			return false;
		}
	}

	public String genSign(String data) {
		// Uses the platform default charset, so verifySign must see the same bytes for the
		// signature to match.
		byte[] signData = genSign(data.getBytes());
		return byte2Str(signData);

	}

	public String genSign(String data, String encoding) {
		byte[] signData;
		try {
			signData = genSign(data.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return byte2Str(signData);

	}

	public boolean verifySign(String signData, String data) {
		return verifySign(str2Byte(signData), data.getBytes());
	}

	public byte[] genSign(byte[] data) {
		byte[] signData = null;
		try {
			Signature sig = Signature.getInstance(SIGN_ALGORITHM);
			// A null keyPri makes initSign throw, and the catch turns that into a null return.
			sig.initSign(keyPri);
			sig.update(data);
			signData = sig.sign();
			return signData;
		} catch (Exception e1) {
			Log.e("RSA", "生成签名错", e1);
			return null;
		}
	}

	public boolean verifySign(byte[] signData, byte[] data) {
		try {
			Signature sig = Signature.getInstance(SIGN_ALGORITHM);
			sig.initVerify(keyPub);
			sig.update(data);
			// Returns false both for a signature that does not match and for any exception, such
			// as a null keyPub.
			return sig.verify(signData);
		} catch (Exception e) {
			Log.e("RSA", "验证签名错", e);
		}
		return false;
	}

	/**
	 * 根据Modulus和Exponent（均为16进制字符串）生成publickey后并加密。
	 * 
	 * @param clear
	 *            明文
	 * @param mod
	 *            mod字符串
	 * @param exp
	 *            exp字符串
	 * @param encoding
	 *            编码
	 * @return 密文字符串
	 */
	public static String encryptByPublicKey(String clear, String mod, String exp,
			String encoding) {
		if (mod == null || clear == null || exp == null) {
			Log.e("RSA", "公钥加密错：传入的参数有空值");
			Log.e("RSA", "mod=" + mod);
			Log.e("RSA", "clear=" + (clear == null ? null : "***"));
			return null;
		}
		// Treats an encoding made only of blanks the same as null.
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";

		PublicKey key = null;
		try {
			// mod and exp are parsed as base-16 text; a parse failure returns null rather than
			// throwing.
			key = genPublicKey(mod, exp);
		} catch (Exception e) {
			Log.e("RSA","加密错:", e);
			return null;
		}

		return encryptByPublicKey(clear, key, encoding);
	}

	/**
	 * 用当前公钥加密。
	 * 
	 * @param clear
	 *            明文
	 * @param encoding
	 *            编码
	 * @return 密文字符串
	 */
	public String encryptByPublicKey(String clear,String encoding) {
		if (clear == null ) {
			Log.e("RSA","公钥加密错：传入的参数有空值");
			Log.e("RSA","clear=" + clear);
			return null;
		}

		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";
		
		// A null keyPub is caught by the null check in the static overload, which returns null.
		return encryptByPublicKey(clear,keyPub,encoding);
	}
	
	/**
	 * 传入公钥并加密，明文按117字节分块。
	 * 
	 * @param clear
	 *            明文
	 * @param publicKey
	 *            公钥
	 * @param encoding
	 *            编码
	 * @return 密文字符串
	 */
	public static String encryptByPublicKey(String clear,PublicKey publicKey,String encoding) {
		if (publicKey == null || clear == null ) {
			Log.e("RSA","公钥加密错：传入的参数有空值");
			Log.e("RSA","publicKey="+publicKey);
			Log.e("RSA","clear="+(clear == null ? null : "***"));
			return null;
		}

		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";

		try {

			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] plaintext = clear.getBytes(encoding);
			byte[] dest = new byte[0];
			// Example with 300 bytes: pass 1 copies 0..116, pass 2 copies 117..233, pass 3 finds
			// 351 > 300 and takes the 66-byte tail, giving three ciphertext blocks. At exactly 234
			// bytes the third pass copies a 0-byte tail, which still encrypts to one more block.
			if (plaintext.length > RSA_CRYPTO_ENC_BLOCK_LENGTH) {
				int _nS = 1;
				boolean _b = false;
				do {
					byte[] bb;
					if (_nS * RSA_CRYPTO_ENC_BLOCK_LENGTH <= plaintext.length) {
						bb = new byte[RSA_CRYPTO_ENC_BLOCK_LENGTH];
						System.arraycopy(plaintext, (_nS - 1)
								* RSA_CRYPTO_ENC_BLOCK_LENGTH, bb, 0,
								RSA_CRYPTO_ENC_BLOCK_LENGTH);
					} else {
						// Marks the tail chunk so the loop exits after encrypting it.
						_b = true;
						bb = new byte[plaintext.length
								- ((_nS - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH)];
						System.arraycopy(plaintext, (_nS - 1)
								* RSA_CRYPTO_ENC_BLOCK_LENGTH, bb, 0,
								bb.length);
						
					}
					byte[] destTmp = cipher.doFinal(bb);
					// Grows the output by copying; block order in dest matches chunk order in the
					// plaintext, which decryption relies on.
					byte[] destTmp1 = new byte[dest.length + destTmp.length];
					System
							.arraycopy(dest, 0, destTmp1, 0,
									dest.length);
					System
							.arraycopy(destTmp, 0, destTmp1,
									dest.length, destTmp.length);
					dest = destTmp1 ;
					if (_b)
						break;
					_nS++;
				} while (true);
			} else {
				dest = cipher.doFinal(plaintext);
			}
			return byte2Str(dest);
		} catch (Exception e) {
			Log.e("RSA","加密错:", e);
		}
		return null;
	}

	/**
	 * 传入私钥并对密文字符串解密，密文按128字节分块。
	 * 
	 * @param encrypt
	 *            密文字符串
	 * @param priKey
	 *            私钥
	 * @param encoding
	 *            编码
	 * @return 明文
	 */
	public static String decryptByPrivateKey(String encrypt, PrivateKey priKey,String encoding) {
		if (encrypt == null || priKey==null) {
			Log.e("RSA","私钥解密错：传入的参数有空值");
			Log.e("RSA","encrypt="+encrypt);
			Log.e("RSA","priKey="+(priKey == null ? null : "***"));
			return null;
		}
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";
		try {
			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, priKey);
			byte[] dataPrivate = str2Byte(encrypt);
			byte[] ciphertext = new byte[0];
			// Only whole 128-byte blocks are decrypted; with 256 bytes, passes 1 and 2 take 0..127
			// and 128..255, and pass 3 stops because 384 > 256.
			if (dataPrivate.length > RSA_CRYPTO_DEC_BLOCK_LENGTH) {
				int _nS = 1;
				do {
					if (_nS * RSA_CRYPTO_DEC_BLOCK_LENGTH <= dataPrivate.length) {
						byte[] bb = new byte[RSA_CRYPTO_DEC_BLOCK_LENGTH];
						System.arraycopy(dataPrivate, (_nS - 1)
								* RSA_CRYPTO_DEC_BLOCK_LENGTH, bb, 0,
								RSA_CRYPTO_DEC_BLOCK_LENGTH);
						byte[] ciphertextTmp = cipher.doFinal(bb);
						byte[] ciphertextTmp1 = new byte[ciphertext.length
								+ ciphertextTmp.length];
						System
								.arraycopy(ciphertext, 0, ciphertextTmp1, 0,
										ciphertext.length);
						System
								.arraycopy(ciphertextTmp, 0, ciphertextTmp1,
										ciphertext.length, ciphertextTmp.length);
						ciphertext = ciphertextTmp1;
					} else {
						break;
					}
					_nS++;
				} while (true);
			} else {
				ciphertext = cipher.doFinal(dataPrivate);
			}
			// The joined plaintext bytes are decoded with the given encoding, defaulting to UTF-8
			// as in encryption.
			String output = new String(ciphertext, encoding);
			return output;
		} catch (Exception e) {
			Log.e("RSA", "加密错", e);
		}
		return null;
	}

	/**
	 * 用当前私钥对密文字符串解密。
	 * 
	 * @param encrypt
	 *            密文字符串
	 * @param encoding
	 *            编码
	 * @return 明文
	 */
	public String decryptByPrivateKey(String encrypt,String encoding) {
		if (encrypt == null ) {
			Log.e("RSA","私钥解密错：传入的参数有空值");
			Log.e("RSA","encrypt="+encrypt);
			return null;
		}
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";
		
		return decryptByPrivateKey(encrypt, keyPri, encoding);
	}
	
	public String getPriKeyStr() {
		// Requires keyPri to be set; a null key makes getKey throw NullPointerException.
		return byte2Str(RSA.getKey(keyPri));
	}

	public PrivateKey getPriKey() {
		return keyPri;
	}

	public PublicKey getPubKey() {
		return keyPub;
	}

	public String getPubKeyStr() {
		return byte2Str(getKey(keyPub));
	}

	public static PrivateKey genPrivateKey(byte[] keyBytes) throws Exception {
		// Expects PKCS#8 DER bytes, the form getEncoded returns for an RSA private key, so
		// getPriKeyStr output parses back here through str2Byte.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		return privateKey;
	}

	public static PrivateKey genPrivateKey(BigInteger modulus,BigInteger privateExponent) throws Exception {
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus, privateExponent);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		return privateKey;
	}

	public static PublicKey genPublicKey(byte[] keyBytes) throws Exception {
		// Expects X.509 SubjectPublicKeyInfo DER bytes, the form getEncoded returns for an RSA
		// public key.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}

	public static PublicKey genPublicKey(BigInteger modulus, BigInteger publicExponent) throws Exception {
		RSAPublicKeySpec keySpec= new RSAPublicKeySpec(modulus, publicExponent);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}
	
	public static PublicKey genPublicKey(String mod, String exp) throws Exception {
		// Both strings are parsed as base-16 digits; a leading minus sign would give a negative
		// value.
		PublicKey publicKey = genPublicKey(new BigInteger(mod, 16), new BigInteger(exp, 16));
		return publicKey;
	}

	public static byte[] getKey(Key key) {
		byte[] kB = key.getEncoded();
		return kB;
	}

	private static String byte2Str(byte[] arrayB) {
		String hsInter = ByteUtil.one2two(arrayB);
		return hsInter;
	}

	private static byte[] str2Byte(String hsInter) {
		byte[] arrayB = ByteUtil.two2one(hsInter);
		return arrayB;
	}

	public PrivateKey getKeyPri() {
		return keyPri;
	}

	public void setKeyPri(PrivateKey keyPri) {
		this.keyPri = keyPri;
	}

	public PublicKey getKeyPub() {
		return keyPub;
	}

	public void setKeyPub(PublicKey keyPub) {
		this.keyPub = keyPub;
	}

	/**
	 * 从keystore加载密钥对，返回0表示成功，其余为错误码。
	 */
	public int load(String resource, String storePassword, String alias, String password, Context c) {
		InputStream is = null;
		try {
			is = Assets.getFileStream(c, resource);
			KeyStore ks = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// The keystore type is the platform default, so the asset must be in that format.
			ks.load(is, storePassword.toCharArray());
			is.close();
			// KeyStore.getKey returns null for an unknown alias, which leaves keyPri null while
			// the method goes on.
			PrivateKey pri = (PrivateKey) ks.getKey(alias, password
					.toCharArray());
			this.keyPri = pri;
			java.security.cert.Certificate cert = ks.getCertificate(alias);
			// keyPri is already replaced here, so a missing certificate or a non-RSA key, both
			// ending in the generic catch, still leaves the new private key in place.
			this.keyPub = (RSAPublicKey) cert.getPublicKey();
			Log.d("RSA","初始化数字签名密钥信息完成");
			return 0;
		} catch (FileNotFoundException e) {
			// This handler must come before the IOException one, because FileNotFoundException is
			// its subclass and Java rejects the reverse order.
			Log.e("RSA","keystore装载错误：文件不存在："+resource, e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 1;
		} catch (SecurityException e) {
			Log.e("RSA","keystore装载错误：无访问文件权限："+resource, e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 2;
		} catch (KeyStoreException e) {
			Log.e("RSA","keystore装载错误：无效的keystore类型："+KeyStore.getDefaultType(), e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 3;
		} catch (IOException e) {
			Log.e("RSA","keystore装载错误：文件I/O异常："+resource, e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 4;
		} catch (NoSuchAlgorithmException e) {
			Log.e("RSA","keystore装载错误：无响应的数字签名算法："+resource, e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 5;
		} catch (CertificateException e) {
			Log.e("RSA","keystore装载错误：keystore中的证书无法装载："+resource, e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 6;
		} catch (UnrecoverableKeyException e) {
			Log.e("RSA","keystore装载错误：密码错："+resource, e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return 7;
		} catch (Exception e) {
			// Also covers a null password (NullPointerException) and a failed RSAPublicKey cast,
			// both returning -1.
			Log.e("RSA", "keystore装载错误", e);
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
			return -1;
		}finally{
			// Runs on every path, including success, so the stream is closed however the method
			// exits.
			if (is != null)
				try {
					is.close();
				} catch (Exception e1) {
				}
		}
	}
	
	public String getPubModulus(){
		// toByteArray is signed, so a 1024-bit modulus with its top bit set yields 129 bytes with
		// a leading 0x00; requires keyPub to be an RSAPublicKey.
		return byte2Str(((RSAPublicKey)keyPub).getModulus().toByteArray());
	}
	
	public String getPubExponent(){
		// For the common exponent 65537 this converts the bytes 01 00 01, which
		// generateKeys(String, String, String) reads back as the same positive value.
		return byte2Str(((RSAPublicKey)keyPub).getPublicExponent().toByteArray());
	}
	
}
