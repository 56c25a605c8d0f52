package emo.commonkit.i18n.encoding;

/**
 * Told by NSDetector the charset it settled on, as soon as it is sure of it.
 */
public interface NSICharsetDetectionObserver {

    void notify(String charset);
}
