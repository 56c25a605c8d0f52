package emo.commonkit.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import emo.commonkit.ink.GrowableByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Ink strokes are saved in the Ink Serialized Format: tags and sizes as multibyte integers, point
 * arrays delta-coded and then Huffman (Golomb) coded or bit-packed. A stroke only reopens as drawn
 * if these codes follow the format and decode back to the same numbers.
 */
public class CompressionTest {

    private static BitStream streamOf(byte[] bytes) {
        return new BitStream(new GrowableByteBuffer(bytes));
    }

    @Test
    public void multibyteIntegersFollowTheIsfEncodingAndReadBackPast32Bits() {
        // Seven bits a byte, lowest group first, high bit set on every byte but the last.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x02}, VarInt.toVarintBytes(300));
        // Signed: magnitude shifted left by one, sign in the lowest bit (2001 = 0x7D1).
        assertArrayEquals(new byte[]{(byte) 0xD1, 0x0F}, VarInt.toSignedVarintBytes(-1000));
        long big = 1L << 35;
        assertEquals(big, VarInt.readUVarint(streamOf(VarInt.toVarintBytes(big))));
        assertEquals(-1000L, VarInt.readSVarint(streamOf(VarInt.toSignedVarintBytes(-1000))));
    }

    @Test
    public void golombCodesFollowTheIsfHuffmanTableAndDecodeBack() {
        // Table 2 widths 0,1,1,1,2,4,... give bases 0,1,2,3,4,6,14: 5 is four ones, a zero, then
        // the two offset bits 10 (offset 1, sign 0): 1111010 padded to 0xF4.
        assertArrayEquals(new byte[]{(byte) 0x82, (byte) 0xF4}, encode(5));
        // 3 is 1110 + 0; the second delta -9 is 111110 + 0111 (offset 3, sign 1).
        assertArrayEquals(new byte[]{(byte) 0x82, (byte) 0xE7, (byte) 0xCE}, encode(3, -3));

        long[] points = {0, 1, -7, 100, -100, 70000, 1500000000L};
        assertEquals(Arrays.asList(0L, 1L, -7L, 100L, -100L, 70000L, 1500000000L),
                decode(encode(points.clone()), points.length));
    }

    @Test
    public void aSingleNegativeValueIsBitPackedWithItsSign() {
        long[] value = {-5};
        short width = BitPacking.bitWidth(value);
        // -5 is 1011 in four bits of two's complement.
        assertEquals(4, width);
        // As the stroke writer and reader do: a mode byte holding the width, then the bits.
        GrowableByteBuffer out = new GrowableByteBuffer();
        out.append((byte) width);
        BitPacking.writeBlock(out, width, value);
        BitStream in = streamOf(out.toArray());
        ArrayList<Long> read = new ArrayList<Long>();
        BitPacking.readInflated(in, 1, in.readByte(false) & 0x1F, read);
        assertEquals(Arrays.asList(-5L), read);
    }

    /** As the stroke writer does: mode byte, second-order deltas, Golomb codes of table 2. */
    private static byte[] encode(long... values) {
        GrowableByteBuffer out = new GrowableByteBuffer();
        short bitSize = GolombCodec.fixedWidth(values);
        out.appendChar((char) (bitSize | 0x80));
        DeltaCodec.undelta(values);
        GolombCodec.encodeValues(out, bitSize, values);
        return out.toArray();
    }

    /** As the stroke reader does: the mode byte names the table, then the deltas are undone. */
    private static ArrayList<Long> decode(byte[] bytes, int count) {
        BitStream in = streamOf(bytes);
        int mode = in.readByte(false);
        ArrayList<Long> values = new ArrayList<Long>();
        GolombCodec.decodeValues(in, count, mode & 0x3F, values);
        DeltaCodec.undeltaList(values);
        return values;
    }
}
