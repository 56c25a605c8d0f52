/*
 * Converts primitive values and arrays to and from big-endian bytes. The write helpers store each
 * value high byte first at a given offset, and the read helpers rebuild it. Each encode method
 * sizes a ByteBuf exactly for its array, reserves one element at a time and writes it where that
 * reservation began. Strings are the exception and come out as UTF-16LE, low byte first.
 */
package emo.doors.codec;

import java.io.UnsupportedEncodingException;

public class ArrayCodec {

    static short readShort(byte[] bs, int i) {
        // The first byte keeps its sign so the short's sign comes from it, while the second is
        // masked to 0..255; bytes FF 01 give -255.
        return (short) ((bs[i] << 8) | (bs[i + 1] & 255));
    }

    public static void writeInt(byte[] b, int off, int val) {
        // Writes the high byte first, so 0x01020304 at offset 0 gives 01 02 03 04; the caller must
        // supply room for four bytes.
        b[off] = (byte) (val >> 24);
        b[off + 1] = (byte) (val >> 16);
        b[off + 2] = (byte) (val >> 8);
        b[off + 3] = (byte) val;
    }

    public static void writeLong(byte[] b, int off, long val) {
        // The high half goes first, so 0x0102030405060708 becomes bytes 01 through 08.
        writeInt(b, off, (int) (val >> 32));
        writeInt(b, off + 4, (int) val);
    }

    public static void writeShort(byte[] b, int off, short val) {
        b[off] = (byte) (val >> 8);
        b[off + 1] = (byte) val;
    }

    public static byte[] encodeString(String a) {
        try {
            return a.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException x) {
            // Reached only if the runtime reports UTF-16LE as unsupported; the platform default
            // charset is then used instead.
            return a.getBytes();
        }
    }

    public static byte[] encodeChars(char[] a) {
        // A null array gives null, and an empty one gives a zero-length array.
        if (a == null)
            return null;
        int len = a.length;
        ByteBuf byteBuf = new ByteBuf(len * 2);
        for (int i = 0; i < len; i++) {
            // The buffer starts with exactly 2 bytes per char, so reserve never grows it here; it
            // only advances size so toByteArray returns every written byte, and i*2 equals the
            // size before reserving.
            byteBuf.reserve(2);
            ArrayCodec.writeShort(byteBuf.buffer, i * 2, (short) a[i]);
        }
        return byteBuf.toByteArray();
    }

    public static byte[] encodeDoubles(double[] a) {
        if (a == null)
            return null;
        int len = a.length;
        ByteBuf byteBuf = new ByteBuf(len * 8);
        for (int i = 0; i < len; i++) {
            byteBuf.reserve(8);
            ArrayCodec.writeLong(byteBuf.buffer, i * 8, Double.doubleToLongBits(a[i]));
        }
        return byteBuf.toByteArray();
    }

    public static byte[] encodeFloats(float[] a) {
        if (a == null)
            return null;
        int len = a.length;
        ByteBuf byteBuf = new ByteBuf(len * 4);
        for (int i = 0; i < len; i++) {
            byteBuf.reserve(4);
            ArrayCodec.writeInt(byteBuf.buffer, i * 4, Float.floatToIntBits(a[i]));
        }
        return byteBuf.toByteArray();
    }

    public static byte[] encodeInts(int[] a) {
        if (a == null)
            return null;
        int len = a.length;
        ByteBuf byteBuf = new ByteBuf(len * 4);
        for (int i = 0; i < len; i++) {
            byteBuf.reserve(4);
            ArrayCodec.writeInt(byteBuf.buffer, i * 4, a[i]);
        }
        return byteBuf.toByteArray();
    }

    public static byte[] encodeLongs(long[] a) {
        if (a == null)
            return null;
        int len = a.length;
        ByteBuf byteBuf = new ByteBuf(len * 8);
        for (int i = 0; i < len; i++) {
            byteBuf.reserve(8);
            ArrayCodec.writeLong(byteBuf.buffer, i * 8, a[i]);
        }
        return byteBuf.toByteArray();
    }

    public static byte[] encodeShorts(short[] a) {
        if (a == null)
            return null;
        int len = a.length;
        ByteBuf byteBuf = new ByteBuf(len * 2);
        for (int i = 0; i < len; i++) {
            byteBuf.reserve(2);
            ArrayCodec.writeShort(byteBuf.buffer, i * 2, a[i]);
        }
        return byteBuf.toByteArray();
    }

    public static int readInt(byte[] bs, int i) {
        // Only the first byte keeps its sign and the others are masked, so bytes FF FF FF FE give
        // -2.
        return (bs[i] << 24) | ((bs[i + 1] & 255) << 16) | ((bs[i + 2] & 255) << 8) | (bs[i + 3] & 255);
    }

    static long readLong(byte[] bs, int i) {
        // The low int is masked to 32 unsigned bits; without the mask a negative low half such as
        // -1 would sign-extend and set every high bit.
        return (((long) readInt(bs, i)) << 32) | (((long) readInt(bs, i + 4)) & 4294967295L);
    }

}
