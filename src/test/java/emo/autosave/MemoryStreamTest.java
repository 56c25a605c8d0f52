/*
 * Checks MemoryStream byte for byte against java.io's DataOutputStream and DataInputStream. It
 * covers typed writes, a bulk write and length-prefixed strings through several buffer growths,
 * typed reads with absolute seeks and end-of-data reads, and an overwrite of an earlier region
 * that must leave later bytes intact. Each test builds the same bytes twice, once through
 * MemoryStream and once through a reference, and compares whole arrays, so any change to byte
 * order or string layout fails here.
 */
package emo.autosave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The auto-save and journal files are written into and read back from an in-memory record
 * stream; its typed values must keep the big-endian layout of java.io.DataOutput across the
 * 8192-byte growth steps, or a saved document cannot be read again.
 */
public class MemoryStreamTest {

    @Test
    public void typedWritesMatchDataOutputStreamAcrossGrowth() throws Exception {
        MemoryStream stream = new MemoryStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream ref = new DataOutputStream(bytes);
        byte[] block = new byte[9000];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) (i * 7);
        }
        // Each pass adds 4 + 2 + 8 + 1 + 2 = 17 bytes, so 1200 passes give 20400 bytes, and the
        // block at pass 600 adds 9000 bytes in a single call.
        for (int i = 0; i < 1200; i++) {
            stream.writeInt(i * 0x01020304 - 7);
            ref.writeInt(i * 0x01020304 - 7);
            stream.writeShort(-i);
            ref.writeShort(-i);
            stream.writeLong(i * 0x0102030405060708L);
            ref.writeLong(i * 0x0102030405060708L);
            stream.writeBoolean(i % 3 == 0);
            ref.writeBoolean(i % 3 == 0);
            stream.writeChar(0xFEDC - i);
            ref.writeChar(0xFEDC - i);
            if (i == 600) {
                stream.writeBuffered(block, 0, block.length);
                ref.write(block);
                String text = "Zeile \u00e4\u4e2d";
                // writeString is matched by an int char count followed by UTF-16 chars, so this
                // 8-char text takes 4 + 16 bytes.
                stream.writeString(text);
                ref.writeInt(text.length());
                ref.writeChars(text);
            }
        }
        // A null string is written as the count -1 with no chars, and readString turns that count
        // back into null in the read test.
        stream.writeString(null);
        ref.writeInt(-1);
        assertArrayEquals(bytes.toByteArray(), stream.toByteArray());
    }

    @Test
    public void readsMatchDataInputStreamAndSeek() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 1500; i++) {
            out.writeInt(i * -0x10203);
            out.writeShort(i * 37);
            out.writeChar(0xFF00 + i);
        }
        out.writeInt(3);
        out.writeChars("OFD");
        byte[] data = bytes.toByteArray();

        MemoryStream stream = new MemoryStream(data);
        DataInputStream ref = new DataInputStream(new ByteArrayInputStream(data));
        // Each record is 4 + 2 + 2 = 8 bytes, which is why seekTo(8 * 1000) below lands on the int
        // of record 1000.
        for (int i = 0; i < 1500; i++) {
            assertEquals(ref.readInt(), stream.readInt());
            assertEquals(ref.readShort(), stream.readShort());
            assertEquals(ref.readChar(), stream.readChar());
        }
        assertEquals("OFD", stream.readString());
        assertEquals(data.length, stream.getPosition());

        stream.seekTo(8 * 1000);
        assertEquals(1000 * -0x10203, stream.readInt());
        byte[] tail = new byte[20];
        stream.seekTo(data.length - 6);
        // Only the six bytes of the chars of "OFD" remain, so a 20-byte read returns 6 and the
        // next one, at the end, returns -1.
        assertEquals(6, stream.read(tail, 0, tail.length));
        assertEquals(-1, stream.read(tail, 0, tail.length));
        assertNull(new MemoryStream(new byte[] {-1, -1, -1, -1}).readString());
    }

    /** DocumentSaver writes an index, the data, then goes back to patch the index offsets. */
    @Test
    public void patchingAnEarlierOffsetKeepsTheTail() throws Exception {
        MemoryStream stream = new MemoryStream();
        stream.writeInt(0x4F464421);
        // The index starts at byte 4, after the magic int, and the two zero longs hold its place.
        long indexPosition = stream.getBytesWritten();
        stream.writeLong(0L);
        stream.writeLong(0L);
        for (int i = 0; i < 3000; i++) {
            stream.writeInt(i);
        }
        // This is 4 + 16 + 3000 * 4 = 12020.
        long endPosition = stream.getBytesWritten();
        // The expected bytes show that this call moves back to offset 4, and the two longs
        // overwrite the zeros without cutting off the 12000 data bytes.
        stream.skipForward(indexPosition);
        stream.writeLong(20L);
        stream.writeLong(endPosition - 20L);
        // Returning to the end before the final short puts it after the data rather than over the
        // ints that follow the index.
        stream.skipForward(endPosition);
        stream.writeShort(0x7E7E);

        ByteBuffer ref = ByteBuffer.allocate(4 + 16 + 4 * 3000 + 2);
        ref.putInt(0x4F464421).putLong(20L).putLong(endPosition - 20L);
        for (int i = 0; i < 3000; i++) {
            ref.putInt(i);
        }
        ref.putShort((short) 0x7E7E);
        assertArrayEquals(ref.array(), stream.toByteArray());
    }
}
