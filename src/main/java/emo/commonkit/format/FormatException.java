/*
 * Checked exception whose detail text is read by getText; getMessage returns null.
 */
package emo.commonkit.format;

public final class FormatException extends Exception {
    private String detail;

    private FormatException() {
    }

    public FormatException(String s) {
        super();
        detail = s;
    }

    public String getText() {
        return detail;
    }
}
