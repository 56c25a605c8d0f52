package com.veltalio.mobile.push.topic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The OPPO push server hands out the auth token for topic requests only when the sign is the
 * lowercase hex SHA-256 of app key, timestamp and master secret, in that order.
 */
public class OppoTopicUtilsTest {

    private static String jdkSha256Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void signIsSha256HexOfKeyTimestampSecret() throws Exception {
        // The digest of "k1000s" holds bytes below 0x10 (0c, 0f, 08, 06), so the zero pad counts.
        String expected = jdkSha256Hex("k1000s");

        String sign = OppoTopicUtils.getSign("k", 1000L, "s");

        assertEquals(64, sign.length());
        assertEquals(expected, sign);
    }
}
