package emo.doors.codec;

class PacketHeader {
    static int headerSize = 8;

    static void writeAt(byte[] bytes, int offset, int value) {
        ArrayCodec.writeInt(bytes, offset, value);
    }

    static void writeAtOffset4(byte[] bytes, int offset, int value) {
        ArrayCodec.writeInt(bytes, offset + 4, value);
    }

    /** The size of a packet header: the type, then the length of the body, 4 bytes each. */
    static final int SIZE_TOTAL_BYTES = 8;
}
