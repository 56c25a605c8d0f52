package emo.base;

/**
 * A document could not be opened. The code tells the loader which message to show the user
 * (for example a damaged file, a wrong password or an unsupported version).
 */
public class OpenException extends Exception {

    private final int code;

    public OpenException(int code) {
        super("open failed: " + code);
        this.code = code;
    }

    public OpenException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
