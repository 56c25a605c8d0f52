/*
 * Base for parsed TrueType tables. It holds the reader, the table's tag, and the table's byte
 * offset and length in the file. It also gives the byte sizes of the format's field types and
 * decoders for big-endian integers.
 */
package emo.commonkit.font;

public class FontTable {
    protected TrueTypeReader file;
    protected String tagName;
    protected long offset;
    protected long length;

    public static int fixedSize = 4;
    public static int uint16Size = 2;
    public static int int16Size = 2;
    public static int uint32Size = 4;
    public static int int32Size = 4;

    public static int longDateTimeSize = 8;

    public static int ushortSize = 2;
    public static int shortSize = 2;

    public FontTable(TrueTypeReader file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    public static int readInt32(byte b1, byte b2, byte b3, byte b4) {
        // Joins four bytes big-endian and masks each one to stop sign extension; for example,
        // 0x00,0x01,0x00,0x00 gives 65536.
        return (b1 & 0xff) << 24 | (b2 & 0xff) << 16 | (b3 & 0xff) << 8 | b4 & 0xff;
    }

    public static short readInt16(byte b1, byte b2) {
        // Joins two bytes the same way and casts the result to short, so it is signed; 0xFF,0xFE
        // gives -2.
        return (short) ((b1 & 0xff) << 8 | b2 & 0xff);
    }
}
