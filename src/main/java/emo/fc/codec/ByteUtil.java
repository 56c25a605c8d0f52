package emo.fc.codec;

/**
 * Byte order helpers for the binary formats, which store numbers low byte first.
 */
public class ByteUtil {
    private ByteUtil() {
    }

    /**
     * Joins four bytes, the lowest first, into an int.
     */
    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) | (b1 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 24;
    }
}
