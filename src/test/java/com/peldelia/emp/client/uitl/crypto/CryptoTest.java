/*
 * Compares the client's AES256, DES and RSA classes with JDK ciphers and signatures on the same
 * keys and data, in both directions. The jdk helper gives the reference bytes. For RSA the JDK
 * holds the private key: it decrypts what the client encrypted, then encrypts a key the client
 * must decrypt. Keys are derived the way the client is expected to derive them: SHA-256 of the key
 * text for AES, and its first eight UTF-8 bytes for DES.
 */
package com.peldelia.emp.client.uitl.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.uitl.ByteUtil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secure channel encrypts request data with AES or DES, and agrees its key with the server by
 * RSA (hex ciphertext, 117-byte blocks) and MD5withRSA signatures; the bytes must be what the JDK
 * ciphers make, or the server cannot read them.
 */
public class CryptoTest {

    private static final byte[] DATA = "{\"data\":\"转账 1000.00 元\",\"to\":\"6222 0000 1111\"}".getBytes();

    /**
     * ECB with PKCS5 padding takes no IV, so the same key and data always give the same bytes,
     * which allows a byte-for-byte comparison.
     */
    private static byte[] jdk(String transformation, byte[] key, String alg, int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    @Test
    public void aesAndDesMatchTheJdkCiphers() throws Exception {
        String key = "negotiated-key-0123";
        // SHA-256 gives 32 bytes, which is an AES-256 key.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        byte[] aes = new AES256().encryptByteToByte(DATA, key);
        assertArrayEquals(jdk("AES/ECB/PKCS5Padding", aesKey, "AES", Cipher.ENCRYPT_MODE, DATA), aes);
        assertArrayEquals(DATA, new AES256().decryptByteToByte(aes, key));

        // The key text is 19 bytes, so copyOf keeps the first 8; a shorter text would be padded
        // with zero bytes.
        byte[] desKey = Arrays.copyOf(key.getBytes("UTF-8"), 8);
        byte[] des = new DES().encryptByteToByte(DATA, key);
        assertArrayEquals(jdk("DES/ECB/PKCS5Padding", desKey, "DES", Cipher.ENCRYPT_MODE, DATA), des);
        assertArrayEquals(DATA, new DES().decryptByteToByte(des, key));
    }

    @Test
    public void rsaBlocksAreReadByTheJdkAndBack() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key makes 128-byte ciphertext blocks, and PKCS#1 padding takes 11 bytes of
        // each, leaving 117 bytes of text per block.
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        StringBuilder text = new StringBuilder();
        // Each pass adds two three-byte characters and the digits of i: 10 passes of 7 bytes and
        // 20 of 8 make 230 bytes, so the text spans two blocks and 256 ciphertext bytes.
        for (int i = 0; i < 30; i++) {
            text.append("密钥").append(i);
        }
        // public key as the server sends it: modulus and exponent in hex
        String hex = RSA.encryptByPublicKey(text.toString(), pub.getModulus().toString(16),
                pub.getPublicExponent().toString(16), "UTF-8");
        byte[] cipherText = ByteUtil.two2one(hex);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own and the plain parts are joined; this assumes
        // the length is a whole number of blocks.
        for (int off = 0; off < cipherText.length; off += 128) {
            plain.write(c.doFinal(cipherText, off, 128));
        }
        assertEquals(text.toString(), plain.toString("UTF-8"));

        // the key the server returns, encrypted by the JDK with our public key
        c.init(Cipher.ENCRYPT_MODE, pub);
        String serverKey = ByteUtil.one2two(c.doFinal("AES-KEY-9f8e7d".getBytes("UTF-8")));
        assertEquals("AES-KEY-9f8e7d", RSA.decryptByPrivateKey(serverKey, pair.getPrivate(), "UTF-8"));
    }

    @Test
    public void signatureIsMd5WithRsa() throws Exception {
        RSA rsa = new RSA();
        // generateKeys reports whether it made a pair; genSign and getPubKey then use that pair.
        assertTrue(rsa.generateKeys());
        String signed = rsa.genSign("amount=1000&to=6222", "UTF-8");
        Signature sig = Signature.getInstance("MD5withRSA");
        sig.initVerify(rsa.getPubKey());
        sig.update("amount=1000&to=6222".getBytes("UTF-8"));
        // genSign returns hex text, which is turned back into signature bytes for the JDK check.
        assertTrue(sig.verify(ByteUtil.two2one(signed)));
    }
}
