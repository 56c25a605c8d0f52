/*
 * Growable byte array in which size counts the bytes in use at the front of buffer, which may be
 * longer. When space runs out, both growth paths allocate the larger of double the capacity and
 * the exact need, then copy the old contents over.
 */
package emo.doors.codec;

public class ByteBuf {

    public int size;
    public byte[] buffer;
    /**
     * Identity hash code, used by BufferPool as the registry key.
     */
    int identity;

    public ByteBuf() {
        buffer = new byte[64];
        identity = System.identityHashCode(this);
    }

    ByteBuf(int capacity) {
        buffer = new byte[capacity];
        identity = System.identityHashCode(this);
    }

    public final void reserve(int len) {
        // Advances size by len without writing, and the caller fills buffer from the old size. For
        // example, capacity 64, size 60 and reserve 8 give a 128-byte array and size 68.
        int pos = this.size;
        if (pos + len > buffer.length) {
            int newSize = buffer.length * 2;
            byte[] newBuffer = new byte[pos + len <= newSize ? newSize : pos + len];
            System.arraycopy(buffer, 0, newBuffer, 0, pos);
            buffer = newBuffer;
            size += len;
        } else {
            this.size += len;
        }
    }

    public final void writeBytes(byte[] b) {
        writeBytes(b, b.length);
    }

    public final void writeBytes(byte[] b, int dataSize) {
        int pos = this.size;
        if (pos + dataSize > buffer.length) {
            int newSize = buffer.length * 2;
            byte[] newBuffer = new byte[pos + dataSize <= newSize ? newSize : pos + dataSize];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            System.arraycopy(b, 0, newBuffer, this.size, dataSize);
            buffer = newBuffer;
        } else {
            System.arraycopy(b, 0, buffer, pos, dataSize);
        }
        this.size = pos + dataSize;
    }

    public final byte[] toByteArray() {
        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, size);
        return result;
    }
}
