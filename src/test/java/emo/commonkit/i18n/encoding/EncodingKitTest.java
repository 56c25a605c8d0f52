package emo.commonkit.i18n.encoding;

import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

/**
 * Text and HTML files without a charset label are opened in the charset guessed from their bytes;
 * a wrong guess shows Chinese text as garbage.
 */
public class EncodingKitTest {

    private static final String TEXT = "中文字符编码检测，这是一段用于测试的简体中文文本。"
            + "我们需要足够多的字符以便检测器能够做出可靠的判断。";

    @Test
    public void utf8BytesAreWalkedByTheVerifierAndDetectedAsUtf8() throws Exception {
        NSUTF8Verifier utf8 = new NSUTF8Verifier();
        // E4 B8 AD is U+4E2D, whole; a lead byte followed by ASCII is not UTF-8.
        assertEquals(NSVerifier.eStart, walk(utf8, 0xE4, 0xB8, 0xAD));
        assertEquals(NSVerifier.eError, walk(utf8, 0xE4, 0xB8, 0x41));
        assertEquals("UTF-8", EncodingKit.guessEncoding(TEXT.getBytes("UTF-8")));
    }

    @Test
    public void gbkBytesAreDetectedAsACharsetThatReadsThemBack() throws Exception {
        byte[] gbk = TEXT.getBytes("GBK");
        String guess = EncodingKit.guessEncoding(gbk);
        assertEquals(TEXT, new String(gbk, Charset.forName(guess)));
    }

    private static byte walk(NSVerifier v, int... bytes) {
        byte state = NSVerifier.eStart;
        for (int b : bytes) {
            state = NSVerifier.nextState(v, (byte) b, state);
        }
        return state;
    }
}
