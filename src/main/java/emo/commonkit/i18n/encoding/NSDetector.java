package emo.commonkit.i18n.encoding;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Detects the charset of a byte stream fed to it piece by piece: the UTF-8 verifier walks every
 * byte, and the universal detector weighs the multi-byte and single-byte charsets. The observer
 * given to init is told the charset once one is certain (at the latest when dataEnd is called).
 */
public class NSDetector {

    /** Language hints, as the callers pass them; 0 (and ALL) means any language. */
    public static final int ALL = 0;

    private final int language;
    private final NSVerifier utf8 = new NSUTF8Verifier();
    private byte utf8State = NSVerifier.eStart;
    private boolean utf8Failed;
    private boolean sawNonAscii;
    private boolean done;
    private String found;
    private NSICharsetDetectionObserver observer;
    private final UniversalDetector universal = new UniversalDetector(new CharsetListener() {
        @Override
        public void report(String charset) {
            NSDetector.this.report(charset);
        }
    });

    public NSDetector() {
        this(ALL);
    }

    public NSDetector(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public void init(NSICharsetDetectionObserver observer) {
        this.observer = observer;
    }

    /** Whether the first len bytes are all 7-bit ASCII (no escape byte either). */
    public boolean isAscii(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            if ((buf[i] & 0x80) != 0 || buf[i] == 0x1B) {
                return false;
            }
        }
        return true;
    }

    /**
     * Feeds len bytes; true once the charset is known, after which more data changes nothing.
     * With dontFeedMe the bytes are only checked, not handed to the universal detector.
     */
    public boolean doIt(byte[] buf, int len, boolean dontFeedMe) {
        if (done || buf == null || len <= 0) {
            return done;
        }
        for (int i = 0; i < len && !utf8Failed; i++) {
            if ((buf[i] & 0x80) != 0) {
                sawNonAscii = true;
            }
            utf8State = NSVerifier.nextState(utf8, buf[i], utf8State);
            if (utf8State == NSVerifier.eError) {
                utf8Failed = true;
            } else if (utf8State == NSVerifier.eItsMe) {
                report(utf8.charset());
                return true;
            }
        }
        if (!dontFeedMe) {
            universal.handleData(buf, 0, len);
            if (universal.isDone() && universal.getDetectedCharset() != null) {
                report(universal.getDetectedCharset());
            }
        }
        return done;
    }

    /** Ends the data: a charset the bytes fit is reported now if none was before. */
    public void dataEnd() {
        if (done) {
            return;
        }
        universal.dataEnd();
        if (universal.getDetectedCharset() != null) {
            report(universal.getDetectedCharset());
        } else if (sawNonAscii && !utf8Failed && utf8State == NSVerifier.eStart) {
            // Every multi-byte sequence was whole UTF-8.
            report(utf8.charset());
        }
    }

    /** The charsets the data may still be in, the likeliest first; empty when none fits. */
    public String[] getProbableCharsets() {
        if (found != null) {
            return new String[]{found};
        }
        String guess = universal.getDetectedCharset();
        if (guess != null) {
            return utf8Failed || "UTF-8".equalsIgnoreCase(guess) ? new String[]{guess} : new String[]{guess, utf8.charset()};
        }
        return utf8Failed ? new String[0] : new String[]{utf8.charset()};
    }

    public void reset() {
        utf8State = NSVerifier.eStart;
        utf8Failed = false;
        sawNonAscii = false;
        done = false;
        found = null;
        universal.reset();
    }

    private void report(String charset) {
        if (done) {
            return;
        }
        done = true;
        found = charset;
        if (observer != null) {
            observer.notify(charset);
        }
    }
}
