package com.peldelia.emp.client.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A page's ajax data goes through the secure channel: gzipped, then encrypted with the agreed AES
 * or DES key, then Base64 text; the server's reply is decrypted and then gunzipped. The bytes must
 * be those the JDK's gzip and ciphers make, or the server cannot read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityManangerTest {

    private static final String MSG = "funcId=transfer&amount=1000.00&memo=转账测试&";
    private static final String KEY = "negotiated-key-42";

    private static Cipher cipher(String alg, int mode) throws Exception {
        byte[] key = "AES".equals(alg) ? MessageDigest.getInstance("SHA-256").digest(KEY.getBytes("UTF-8"))
                : Arrays.copyOf(KEY.getBytes("UTF-8"), 8);
        Cipher c = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, alg));
        return c;
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buf = new byte[64];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void requestIsGzippedThenEncryptedThenBase64() throws Exception {
        for (String alg : new String[] {"AES", "DES"}) {
            String sent = SecurityMananger.encode(MSG, true, true, true, alg, KEY);
            byte[] cipherText = Base64.getMimeDecoder().decode(sent);
            byte[] plain = gunzip(cipher(alg, Cipher.DECRYPT_MODE).doFinal(cipherText));
            assertEquals(alg, MSG, new String(plain, "UTF-8"));
        }
        // without zip or crypto the text goes as it is; with the channel off as well
        assertEquals(MSG, SecurityMananger.encode(MSG, true, false, false, "AES", KEY));
        assertEquals(MSG, SecurityMananger.encode(MSG, false, true, true, "AES", KEY));
    }

    @Test
    public void replyIsDecryptedThenGunzipped() throws Exception {
        byte[] reply = "{\"success\":true,\"balance\":\"12,345.67 元\"}".getBytes("UTF-8");
        for (String alg : new String[] {"AES", "DES"}) {
            byte[] wire = cipher(alg, Cipher.ENCRYPT_MODE).doFinal(gzip(reply));
            assertEquals(alg, new String(reply, "UTF-8"),
                    SecurityMananger.decode(wire, true, true, true, alg, KEY));
        }
        byte[] zipped = gzip(reply);
        assertArrayEquals(reply, SecurityMananger.decode(zipped, true, true, false, null, null).getBytes("UTF-8"));
    }
}
