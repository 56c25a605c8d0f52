package emo.fc.para;

/**
 * A byte buffer that an encoder fills: the bytes are data[start, end), length of them.
 */
public class SegmentBuffer {
    public byte[] data;
    public int start;
    public int end;
    public int length;

    /**
     * @param capacity the number of bytes the buffer holds at first
     * @param start the index of the first byte
     */
    public SegmentBuffer(int capacity, int start) {
        this.data = new byte[Math.max(capacity, 0)];
        this.start = start;
        this.end = start;
    }

    /**
     * Replaces the contents with the given bytes, from index 0.
     */
    void set(byte[] bytes) {
        if (data.length < bytes.length) {
            data = new byte[bytes.length];
        }
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        start = 0;
        end = bytes.length;
        length = bytes.length;
    }

    /**
     * Empties the buffer; the bytes stay allocated.
     */
    public void reset() {
        start = 0;
        end = 0;
        length = 0;
    }

    public void dispose() {
        data = null;
        reset();
    }
}
