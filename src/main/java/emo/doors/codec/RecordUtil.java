package emo.doors.codec;

import emo.autosave.RecordStream;

/**
 * Stateless static helpers for the byte[]-based doors record format.
 */
public class RecordUtil {

    /**
     * Given a buffer and an offset at the start of a part-header (4-byte id
     * followed by 4-byte length), return the absolute offset at which the
     * part body ends, i.e. {@code offset + 8 + length-or-0}.
     */
    public static int readRecordEnd(byte[] buf, int offset) {
        int length = ArrayCodec.readInt(buf, offset + 4);
        return offset + 8 + (length > 0 ? length : 0);
    }

    /**
     * Consume the length+data of a part into a discard buffer, so the
     * stream ends up positioned right after the part. Always returns null.
     */
    public static Object skipRecord(RecordStream in) {
        int length = in.readInt();
        if (length > 0) {
            byte[] bytes = new byte[length];
            in.read(bytes, 0, length);
        }
        return null;
    }
}
