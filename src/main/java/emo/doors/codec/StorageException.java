/*
 * Checked exception whose message joins a numbered error text, an optional detail object and the
 * cause's toString. For example, code 6 with detail d reads "Failed to locate ", then d, then a
 * colon and the cause.
 */
package emo.doors.codec;

public class StorageException extends Exception {

    private static final String[] errorMessages = new String[]{
            "",
            "Storage not opened",
            "Storage already opened",
            "File access error",
            "Failed to instantiate the object of",
            "Failed to build descriptor for",
            "Failed to locate",
            "Unsupported type",
            "Class defination was changed for",
            "Object access violation"
    };
    private int errorCode;
    private Exception cause;

    /**
     * errorCode indexes errorMessages directly, so it must be 0 to 9, and any other value throws
     * ArrayIndexOutOfBoundsException while the message is being built.
     */
    public StorageException(int errorCode, Exception cause) {
        super(errorMessages[errorCode] + ": " + cause);
        this.errorCode = errorCode;
        this.cause = cause;
    }

    public StorageException(int errorCode, Object detail, Exception cause) {
        super(errorMessages[errorCode] + " " + detail + ": " + cause);
        this.errorCode = errorCode;
        this.cause = cause;
    }
}
