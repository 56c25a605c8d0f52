/*
 * Checks ArrayCodec's array encoders against bytes written by ByteBuffer, whose default order is
 * big-endian. Its readers are checked by decoding each element back from its byte offset in the
 * encoded arrays. The string encoder is compared with the JDK's UTF-16LE charset instead.
 */
package emo.doors.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Saved documents store number and text arrays as big-endian bytes (strings as UTF-16LE), and
 * reading a document back takes the same bytes apart, so both directions must agree with Java's
 * own big-endian layout.
 */
public class ArrayCodecTest {

    @Test
    public void numberArraysAreWrittenBigEndianAndReadBack() {
        // These values use the sign bit and mix high and low bytes, so a little-endian or
        // sign-extending codec fails; 0x12345678 must come out as 12 34 56 78.
        int[] ints = {0, 1, -1, 0x12345678, Integer.MIN_VALUE, 0x80FF00FF};
        long[] longs = {0L, -1L, 0x0123456789ABCDEFL, 0xFFFFFFFF00000001L};
        short[] shorts = {0, -1, 0x7FFF, (short) 0x8000, (short) 0xFF01};
        double[] doubles = {0.1, -0.0, 1e300, Double.NaN};
        float[] floats = {0.1f, -2.5f, Float.MAX_VALUE};
        char[] chars = "A\u4e2d\u00ff\uffff".toCharArray();

        ByteBuffer bi = ByteBuffer.allocate(ints.length * 4);
        for (int v : ints) bi.putInt(v);
        ByteBuffer bl = ByteBuffer.allocate(longs.length * 8);
        for (long v : longs) bl.putLong(v);
        ByteBuffer bs = ByteBuffer.allocate(shorts.length * 2);
        for (short v : shorts) bs.putShort(v);
        ByteBuffer bd = ByteBuffer.allocate(doubles.length * 8);
        // doubleToLongBits gives NaN its one canonical bit pattern and keeps the sign bit of -0.0,
        // so the encoder has to match those exact bits.
        for (double v : doubles) bd.putLong(Double.doubleToLongBits(v));
        ByteBuffer bf = ByteBuffer.allocate(floats.length * 4);
        for (float v : floats) bf.putFloat(v);
        ByteBuffer bc = ByteBuffer.allocate(chars.length * 2);
        for (char v : chars) bc.putChar(v);

        byte[] ei = ArrayCodec.encodeInts(ints);
        byte[] el = ArrayCodec.encodeLongs(longs);
        byte[] es = ArrayCodec.encodeShorts(shorts);
        assertArrayEquals(bi.array(), ei);
        assertArrayEquals(bl.array(), el);
        assertArrayEquals(bs.array(), es);
        assertArrayEquals(bd.array(), ArrayCodec.encodeDoubles(doubles));
        assertArrayEquals(bf.array(), ArrayCodec.encodeFloats(floats));
        assertArrayEquals(bc.array(), ArrayCodec.encodeChars(chars));

        // Only ints, longs and shorts are read back; the offsets i * 4, i * 8 and i * 2 each step
        // over one element's width.
        for (int i = 0; i < ints.length; i++) assertEquals(ints[i], ArrayCodec.readInt(ei, i * 4));
        for (int i = 0; i < longs.length; i++) assertEquals(longs[i], ArrayCodec.readLong(el, i * 8));
        for (int i = 0; i < shorts.length; i++) assertEquals(shorts[i], ArrayCodec.readShort(es, i * 2));
    }

    @Test
    public void stringsAreUtf16LittleEndian() {
        String s = "a\u4e2d\u00e9";
        // The letter 'a' must give 61 00, low byte first, and this charset writes no byte order
        // mark.
        assertArrayEquals(s.getBytes(StandardCharsets.UTF_16LE), ArrayCodec.encodeString(s));
    }
}
