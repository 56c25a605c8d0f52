package com.veltalio.mobile.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Random;

/**
 * The push public key and every encrypted push payload arrive as Base64 text and are turned back
 * into bytes by this decoder before decryption, so it must agree with standard Base64.
 */
public class Base64Test {

    @Test
    public void decodesStandardAndLineWrappedTextLikeTheJdk() {
        Random random = new Random(7);
        // 120, 121 and 122 bytes end in no, two and one padding characters.
        for (int length = 120; length <= 122; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);

            assertArrayEquals(data, Base64.decode(java.util.Base64.getEncoder().encodeToString(data)));
            // MIME output breaks lines after 76 characters with CRLF.
            assertArrayEquals(data, Base64.decode(java.util.Base64.getMimeEncoder().encodeToString(data)));
        }
    }

    @Test
    public void encodesLikeTheJdkApartFromTheGroupSpaces() {
        Random random = new Random(11);
        for (int length = 0; length <= 50; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);

            String encoded = Base64.encode(data);

            assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded.replace(" ", ""));
            assertArrayEquals(data, Base64.decode(encoded));
        }
    }
}
