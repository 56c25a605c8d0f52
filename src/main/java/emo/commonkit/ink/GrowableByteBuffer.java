/*
 * Keeps a byte array with a cursor (position) and a count of valid bytes (limit), and grows the
 * array when writes run past its end. The append methods write at position and raise limit when
 * they pass it. setByte writes at any index without moving position, and prependBytes shifts the
 * existing bytes right to make room at the front. toArray copies out only the first limit bytes.
 * decodeBase64 reads a buffer of Base64 text into a new buffer of decoded bytes and skips every
 * character outside the Base64 alphabet.
 */
package emo.commonkit.ink;

public final class GrowableByteBuffer {

    /**
     * Next index written by the append methods and read by readUnsignedByte; setPosition keeps it
     * between 0 and limit.
     */
    private int position;
    /**
     * Number of valid bytes; getByte and toArray see only indices below it, and bytes from here to
     * the array end are spare room.
     */
    private int limit;
    private static final int INTERVAL = 4096;
    private byte[] buffer;

    public GrowableByteBuffer() {
        buffer = new byte[4096];
        position = 0;
        limit = 0;
    }

    public GrowableByteBuffer(int size) {
        buffer = new byte[size];
        position = 0;
        limit = 0;
    }

    public GrowableByteBuffer(byte[] array) {
        buffer = array;
        position = 0;
        // The caller's array is used directly and all of its bytes count as valid, so writes made
        // before the first grow change that array.
        limit = array.length;
    }

    private void grow(int offset) {
        byte[] byted = new byte[buffer.length + offset];
        // Only the first limit bytes move over; the enlarged tail starts zeroed.
        System.arraycopy(buffer, 0, byted, 0, limit);
        buffer = byted;
    }

    public int getPosition(){
        return position;
    }

    public int append(byte b) {
        // The array grows only when writing at the end of the valid data with no room left; a
        // position inside the data overwrites in place.
        if ((position >= limit) && (limit >= buffer.length)) {
            grow(INTERVAL);
        }
        buffer[position++] = b;
        if (position > limit) {
            limit = position;
        }
        return 1;
    }

    // put value to special postion
    public int setByte(byte b, int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException();
        }
        // position is never moved here. An index inside the array is written directly, and limit
        // is raised to index+1 if needed. An index less than INTERVAL past the end causes one
        // grow, and anything farther throws. With a 4096-byte array, index 5000 grows the array to
        // 8192 and sets limit to 5001, while index 9000 throws.
        int size = buffer.length;
        // already exist. Replace it.
        if (index < size) {
            buffer[index] = b;
            if (index >= limit) limit = index + 1;
            return 1;
        } else if (index < buffer.length + INTERVAL) {
            grow(INTERVAL);
            buffer[index] = b;
            // Here index is at least the old array length, which is at least limit, so setting
            // limit directly never lowers it.
            limit = index + 1;
            return 1;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int appendChar(char c) {
        if ((position >= limit) && (limit >= buffer.length)) {
            grow(INTERVAL);
        }
        // Only the low 8 bits of the char are stored, so any char above 0xFF loses its high byte.
        buffer[position++] = (byte) (c & 0xff);
        if (position > limit) {
            limit = position;
        }
        return 1;
    }

    public int appendBytes(byte[] data) {
        if (data == null) {
            return 0;
        }
        byte[] source;
        int dwStart = position;
        int dwLength = data.length;
        int size = buffer.length;
        if ((dwStart + dwLength) <= size) {
            source = data;
            System.arraycopy(source, 0, buffer, position, source.length);
            if ((position + dwLength) > limit) {
                limit = position + dwLength;
            }
            position += dwLength;
        } else {
            // The growth is the needed total rounded up to the next multiple of INTERVAL, added to
            // the current length. For example, position 4000 plus 200 bytes in a 4096-byte array
            // gives delta (4200/4096+1)*4096 = 8192, so the new array holds 12288 bytes.
            int delta = ((dwLength + dwStart) / INTERVAL + 1) * INTERVAL;
            grow(delta);
            source = data;
            System.arraycopy(source, 0, buffer, position, source.length);
            // The write ran past the old array end, which is at least limit, so the new position
            // is always beyond the old limit.
            limit = (position += dwLength);
        }
        return data.length;
    }

    public void setPosition(int pos) {
        // pos may equal limit, which is the append point, but may not go past it.
        if (pos < 0 || pos > limit) {
            throw new IndexOutOfBoundsException();
        }
        position = pos;
    }


    public byte getByte(int index) {
        if (index <= -1 || index >= limit) {
            throw new IndexOutOfBoundsException();
        }
        return (buffer[index]);
    }

    public int getLimit() {
        return limit;
    }

    public static GrowableByteBuffer decodeBase64(GrowableByteBuffer encoded) {
        int len = encoded.getLimit();
        // The starting capacity is three quarters of the input length, the decoded size of full
        // unpadded groups; setByte grows the buffer if the output needs more.
        GrowableByteBuffer dst = new GrowableByteBuffer((len * 3) / 4);
        int pos = 0;
        int bitBuffer = 0;
        int bitBuffCount = 0;
        for (int i = 0; i < encoded.getLimit(); i++) {
            byte val = encoded.getByte(i);
            int value;
            if (val >= 'A' && val <= 'Z')
                value = val - 'A';
            else if (val >= 'a' && val <= 'z')
                value = (val - 'a') + 26;
            else if (val >= '0' && val <= '9')
                value = (val - '0') + 52;
            else if (val == '+')
                value = 62;
            else if (val == '/')
                value = 63;
            else
                value = -1;

            if (value != -1) {
                // Each symbol adds 6 bits, and once 8 or more are pending the top 8 are emitted
                // and the rest kept. Trace with symbol values 16 and 16: after the first, the
                // buffer is 16 with count 6. After the second it is 1040 with count 12, so count
                // drops to 4, the byte 1040>>4 = 65 is emitted, and 1040&15 = 0 is kept.
                bitBuffer = (bitBuffer << 6) | value;
                bitBuffCount += 6;
                if (bitBuffCount >= 0x8) {
                    bitBuffCount -= 0x8;
                    dst.setByte((byte) (bitBuffer >> (bitBuffCount)), pos++);
                    bitBuffer = bitBuffer & ((1 << bitBuffCount) - 1);
                }
            }
        }
        // limit becomes the number of decoded bytes; leftover bits fewer than 8 are dropped.
        dst.limit = pos;
        return dst;
    }


    public void prependBytes(byte[] data) {
        // The growth adds the data length rounded up to a multiple of INTERVAL. System.arraycopy
        // handles the overlapping same-array shift correctly, and position moves by data.length so
        // it keeps pointing at the same byte.
        if (limit + data.length > buffer.length) {
            int delta = ((data.length) / INTERVAL + 1) * INTERVAL;
            grow(delta);
        }
        byte[] origin = buffer;
        System.arraycopy(origin, 0, origin, data.length, limit);
        byte[] rt = data;
        System.arraycopy(rt, 0, buffer, 0, data.length);
        limit = limit + data.length;
        position = position + data.length;
    }

    public boolean isFull() {
        // This compares against the array length, not limit, so it is true only when the cursor
        // sits at the very end of the storage.
        return (position == buffer.length);
    }


    public byte[] toArray() {
        byte[] result = new byte[limit];
        System.arraycopy(buffer, 0, result, 0, limit);
        return result;
    }


    public short readUnsignedByte() {
        // Returns the byte at position as a value from 0 to 255 and advances the cursor; reads may
        // go past limit up to the array end.
        if (isFull()) {
            throw new IndexOutOfBoundsException();
        }
        return (short) (buffer[(position++)] & 0xff);
    }

    public void clear() {
        // The array and its old bytes are kept, but they are hidden until overwritten.
        position = 0;
        limit = 0;
    }


    public GrowableByteBuffer copy() {
        return null;
    }


    public void release() {
        // let gc collect buffer.
        buffer = null;
        // After release, any method that touches the array throws NullPointerException.
        position = 0;
        limit = 0;
    }
}
