package emo.commonkit.i18n.encoding;

import java.nio.charset.Charset;

/**
 * Guesses the character set of text bytes with the charset detector (NSDetector).
 */
public final class EncodingKit {

    private EncodingKit() {
    }

    /**
     * The charset the bytes are most likely in. Bytes that fit no multi-byte charset (plain
     * ASCII, say) get the platform's default charset, which reads ASCII alike.
     */
    public static String guessEncoding(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return Charset.defaultCharset().name();
        }
        final String[] found = new String[1];
        NSDetector detector = new NSDetector(NSDetector.ALL);
        detector.init(new NSICharsetDetectionObserver() {
            @Override
            public void notify(String charset) {
                found[0] = charset;
            }
        });
        boolean ascii = detector.isAscii(bytes, bytes.length);
        if (!ascii) {
            detector.doIt(bytes, bytes.length, false);
        }
        detector.dataEnd();
        if (found[0] != null) {
            return found[0];
        }
        String[] probable = detector.getProbableCharsets();
        if (!ascii && probable.length > 0) {
            return probable[0];
        }
        return Charset.defaultCharset().name();
    }
}
