/*
 * Rebuilds by hand, with MessageDigest and an AES/ECB/NoPadding Cipher, the key, the
 * EncryptionInfo bytes and the EncryptedPackage file. EncryptionVerifier must derive the same key,
 * accept only the right password and decrypt the package, and StandardEncryptor must write the
 * same header bytes. specKey feeds aes, and encryptionInfo takes what that cipher produces. SALT
 * and VERIFIER are fixed, so every expected array is deterministic.
 */
package emo.format.crypto.ooxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.format.crypt.standard.CryptoProviderHeader;
import emo.format.crypt.standard.StandardEncryptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Opening and saving password-protected OOXML packages rests on the standard encryption of
 * MS-OFFCRYPTO: the SHA-1 key derivation (2.3.4.7), the password verifier (2.3.4.8/2.3.4.9) and
 * the AES-ECB EncryptedPackage stream, checked here against the spec computed with javax.crypto.
 */
public class EncryptionVerifierTest {

    private static final String CSP = "Microsoft Enhanced RSA and AES Cryptographic Provider";
    private static final byte[] SALT = bytes(16, 3);
    private static final byte[] VERIFIER = bytes(16, 100);

    @Test
    public void keyDerivationFollowsSpec() throws Exception {
        for (int bits : new int[] {128, 192, 256}) {
            // The non-ASCII letter exercises the UTF-16LE encoding of the password; the 256-bit
            // key takes 32 of the 40 hash bytes.
            assertArrayEquals("key of " + bits + " bits", specKey("Pässw0rd", SALT, bits),
                    EncryptionVerifier.deriveKey("Pässw0rd", SALT, bits));
        }
    }

    @Test
    public void readsEncryptionInfoAndDecryptsPackage() throws Exception {
        Cipher aes = aes(specKey("secret", SALT, 128));
        // The 20-byte SHA-1 of the verifier is zero-padded to 32 bytes, because a cipher without
        // padding needs whole 16-byte blocks.
        byte[] info = encryptionInfo(aes.doFinal(VERIFIER),
                aes.doFinal(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(VERIFIER), 32)));
        // The password differs from the real one only in case and must be rejected; a fresh
        // verifier then checks the right one, so that result does not follow a failed attempt.
        assertFalse(EncryptionVerifier.create(new EncryptionHeader(info)).verifyPassword("Secret"));
        EncryptionVerifier verifier = EncryptionVerifier.create(new EncryptionHeader(info));
        assertTrue(verifier.verifyPassword("secret"));

        byte[] pkg = new byte[1000];
        new Random(5).nextBytes(pkg);
        File file = File.createTempFile("pkg", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 8; i++) {
                out.write((int) ((long) pkg.length >>> (8 * i)));
            }
            // The stream opens with the plain size as 8 little-endian bytes. The 1000 bytes are
            // then rounded up to 63 AES blocks of 16, which is 1008, the last 8 being zeros past
            // the stated size.
            out.write(aes.doFinal(Arrays.copyOf(pkg, 1008)));
        }
        try (InputStream in = verifier.getDecryptedStream(file, file.length())) {
            assertArrayEquals(pkg, in.readAllBytes());
        }
    }

    @Test
    public void encryptorWritesSpecVerifier() throws Exception {
        CryptoProviderHeader provider = new CryptoProviderHeader(0x24, 0, CryptoProviderHeader.ALG_AES_128,
                CryptoProviderHeader.ALG_SHA1, 128, 0x18, CSP);
        // Version 3.2 and flags 0x24 are the values encryptionInfo writes, so only what
        // encryptVerifierHash computes can make the bytes differ.
        EncryptionHeader header = new EncryptionHeader(3, 2, 0x24, provider);
        new StandardEncryptor(header).encryptVerifierHash(SALT, VERIFIER, "secret");
        Cipher aes = aes(specKey("secret", SALT, 128));
        assertArrayEquals(encryptionInfo(aes.doFinal(VERIFIER),
                aes.doFinal(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(VERIFIER), 32))),
                header.toBytes());
    }

    /** The key of MS-OFFCRYPTO 2.3.4.7, step by step. */
    private static byte[] specKey(String password, byte[] salt, int bits) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] h = sha1.digest(concat(salt, password.getBytes("UTF-16LE")));
        // Each of the 50000 rounds hashes the round number, as 4 little-endian bytes, in front of
        // the previous hash.
        for (int i = 0; i < 50000; i++) {
            h = sha1.digest(concat(new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)}, h));
        }
        // The four zero bytes are block number 0.
        h = sha1.digest(concat(h, new byte[4]));
        byte[] b1 = new byte[64];
        byte[] b2 = new byte[64];
        Arrays.fill(b1, (byte) 0x36);
        Arrays.fill(b2, (byte) 0x5C);
        for (int i = 0; i < h.length; i++) {
            b1[i] ^= h[i];
            b2[i] ^= h[i];
        }
        // The first bits / 8 bytes of SHA1(0x36 pad) followed by SHA1(0x5C pad): 16 bytes for 128
        // bits, 24 for 192, 32 for 256.
        return Arrays.copyOf(concat(sha1.digest(b1), sha1.digest(b2)), bits / 8);
    }

    /** An EncryptionInfo stream laid out as in MS-OFFCRYPTO 2.3.4.5. */
    private static byte[] encryptionInfo(byte[] encVerifier, byte[] encHash) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Major 3 and minor 2 share the first word. The header size is 8 fixed words (32 bytes)
        // plus the provider name in UTF-16LE with its terminator, and the flags repeat at the
        // start of the header.
        int[] head = {3 | 2 << 16, 0x24, 32 + (CSP.length() + 1) * 2, 0x24, 0, 0x660E, 0x8004, 128, 0x18, 0, 0};
        for (int v : head) {
            le32(o, v);
        }
        o.write((CSP + "\0").getBytes("UTF-16LE"));
        le32(o, 16);
        o.write(SALT);
        o.write(encVerifier);
        le32(o, 20);
        o.write(encHash);
        return o.toByteArray();
    }

    private static Cipher aes(byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return c;
    }

    private static void le32(ByteArrayOutputStream o, int v) {
        for (int i = 0; i < 4; i++) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so the least significant byte
            // goes first.
            o.write(v >>> (8 * i));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] bytes(int n, int start) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The cast drops the high bits, so VERIFIER wraps past 127 at its fifth byte.
            b[i] = (byte) (start + 7 * i);
        }
        return b;
    }
}
