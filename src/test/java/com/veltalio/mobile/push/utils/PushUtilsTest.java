package com.veltalio.mobile.push.utils;

import static org.junit.Assert.assertEquals;

import com.veltalio.mobile.push.topic.Const;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Every pushed message reaches the app encrypted with the server's private RSA key and is read
 * only after RSAdecrypt turns it back into text, block by block, with the public key.
 */
public class PushUtilsTest {

    /** A message long enough to need several RSA blocks, with non-ASCII text. */
    private static String message() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            sb.append("{\"id\":").append(i).append(",\"title\":\"通知消息\"}");
        }
        return sb.toString();
    }

    /** Encrypts as the push server does: private key, PKCS#1 padding, 11 bytes of each block spent on it. */
    private static String serverEncrypt(KeyPair pair, int bits, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        int chunk = bits / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < plain.length; off += chunk) {
            out.write(cipher.doFinal(plain, off, Math.min(chunk, plain.length - off)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static void checkRoundTrip(int bits, int type) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String text = message();

        String data = serverEncrypt(pair, bits, text.getBytes(StandardCharsets.UTF_8));

        assertEquals(text, PushUtils.RSAdecrypt(publicKey, data, type));
    }

    @Test
    public void decryptsMultiBlockMessageWith1024BitKey() throws Exception {
        checkRoundTrip(1024, Const.DECRYPT_TYPE_RSA_1024);
    }

    @Test
    public void decryptsMultiBlockMessageWith2048BitKey() throws Exception {
        checkRoundTrip(2048, Const.DECRYPT_TYPE_RSA_2048);
    }
}
