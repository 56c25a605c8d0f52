/*
 * Hashes bytes with the MD5 step functions through a context object. newContext builds a Context2
 * whose DigestState holds the four chaining words, a bit count split over two ints, and a 64-byte
 * partial-block buffer. update appends input to that buffer and runs compressBlock once for each
 * 64-byte block it fills, keeping any remainder for the next call. finish writes the four chaining
 * words little-endian into the caller's array and resets the state, so the same context can be fed
 * again. Both calls report their outcome as a ResultCode byte.
 */
package emo.crypt;

public class Md5Engine
{
    /**
     * Bundles everything one hashing run needs: the engine whose round methods are used, the
     * running DigestState, and a BlockCursor whose blockSize sets the smallest output length that
     * finish accepts.
     */
    public static class Context2
    {
        public Md5Engine engine;
        public DigestState state;
        public BlockCursor workspace;
        public Context2(Md5Engine engine)
        {
            this.state = new DigestState();
            this.engine = engine;
            this.workspace = new BlockCursor(engine);
        }
    }

    /**
     * Status bytes returned by update and finish. Because the counter next starts at its default
     * of 0, the block assigns OK = 0, NULL_ARGUMENT = 1, INVALID_LENGTH = 2, BUFFER_OVERFLOW = 3,
     * NOT_READY = 4, ABORTED = 5 and NICK_COLLISION = 6, and leaves next at 7.
     */
    public static class ResultCode
    {
        public static final byte ABORTED;
        public static final byte BUFFER_OVERFLOW;
        public static final byte INVALID_LENGTH;
        public static final byte NICK_COLLISION;
        public static final byte NOT_READY;
        public static final byte NULL_ARGUMENT;
        public static final byte OK;
        static byte next;
        // Codes are numbered in declaration order, starting at the current counter value
        static
        {
            byte value = next;
            next = (byte)(value + 1);
            OK = value;
            value = next;
            next = (byte)(value + 1);
            NULL_ARGUMENT = value;
            value = next;
            next = (byte)(value + 1);
            INVALID_LENGTH = value;
            value = next;
            next = (byte)(value + 1);
            BUFFER_OVERFLOW = value;
            value = next;
            next = (byte)(value + 1);
            NOT_READY = value;
            value = next;
            next = (byte)(value + 1);
            ABORTED = value;
            value = next;
            next = (byte)(value + 1);
            NICK_COLLISION = value;
        }
    }

    private static class BlockCursor
    {
        Md5Engine helper = new Md5Engine();
        int blockSize;
        Md5Engine owner;
        public BlockCursor(Md5Engine owner)
        {
            // 16 is the byte length of the four 32-bit chaining words, so finish rejects any
            // outLength below 16.
            this.blockSize = 16;
            this.owner = owner;
        }
    }

    /**
     * Running hash state. buffer holds bufferLength not-yet-compressed bytes (0..63 between
     * calls), and countHigh:countLow hold the total message length in bits.
     */
    private static class DigestState
    {
        public int bufferLength;
        public byte[] buffer;
        public int countHigh;
        public int countLow;
        public int wordA;
        public int wordB;
        public int wordC;
        public int wordD;
        public DigestState()
        {
            this.buffer = new byte[64];
        }
        public void reset()
        {
            // A fresh 64-byte array is needed because update copies into buffer at offsets up to
            // 63 and compressBlock's bytesToWords rejects any other length.
            this.buffer = new byte[64];
            this.bufferLength = 0;
            // These four values are the standard MD5 initial chaining words (0x67452301,
            // 0xEFCDAB89, 0x98BADCFE, 0x10325476 written as signed ints).
            this.wordA = 1732584193;
            this.wordB = -271733879;
            this.wordC = -1732584194;
            this.wordD = 271733878;
            this.countLow = 0;
            this.countHigh = 0;
        }
    }

    /**
     * The first byte is 0x80 written as 0 - 128, because a Java byte cannot hold +128.
     */
    public static final byte[] PAD_PREFIX = new byte[]{(byte)(0 - 128), (byte)0, (byte)0, (byte)0};

    /**
     * Splits a 64-byte block into sixteen little-endian 32-bit words, so bytes 01 02 03 04 become
     * 0x04030201. It throws an Error for any other length.
     */
    private int[] bytesToWords(byte[] block)
    {
        if (block.length != 64)
        {
            throw new Error("\u53c2\u6570\u4f20\u5165\u9519\u8bef");
        }
        else
        {
            int[] cache = new int[16];
            int index = 0;
            for (int offset = 0; offset < block.length; offset += 4)
            {
                // Each cache slot starts at zero and is written once, so the |= acts as a plain
                // assignment. The & 255 masks stop sign extension of negative bytes from setting
                // the upper bits.
                cache[index] |= (block[offset] & 255 | (block[offset + 1] & 255) << 8 | (block[offset + 2] & 255) << 16 | (block[offset + 3] & 255) << 24);
                ++index;
            }
            return cache;
        }
    }

    /**
     * Runs the 64 MD5 steps on the 64 bytes in state.buffer, in four groups of 16 (roundF, roundG,
     * roundH, roundI). Each step takes one message word by a fixed index schedule, a shift and a
     * constant. The working variables rotate roles a, d, c, b from step to step.
     */
    private void compressBlock(DigestState state)
    {
        int a = state.wordA;
        int b = state.wordB;
        int c = state.wordC;
        int d = state.wordD;
        int[] input = bytesToWords(state.buffer);
        a = roundF(a, b, c, d, input[0], 7, -680876936);
        d = roundF(d, a, b, c, input[1], 12, -389564586);
        c = roundF(c, d, a, b, input[2], 17, 606105819);
        b = roundF(b, c, d, a, input[3], 22, -1044525330);
        a = roundF(a, b, c, d, input[4], 7, -176418897);
        d = roundF(d, a, b, c, input[5], 12, 1200080426);
        c = roundF(c, d, a, b, input[6], 17, -1473231341);
        b = roundF(b, c, d, a, input[7], 22, -45705983);
        a = roundF(a, b, c, d, input[8], 7, 1770035416);
        d = roundF(d, a, b, c, input[9], 12, -1958414417);
        c = roundF(c, d, a, b, input[10], 17, -42063);
        b = roundF(b, c, d, a, input[11], 22, -1990404162);
        a = roundF(a, b, c, d, input[12], 7, 1804603682);
        d = roundF(d, a, b, c, input[13], 12, -40341101);
        c = roundF(c, d, a, b, input[14], 17, -1502002290);
        b = roundF(b, c, d, a, input[15], 22, 1236535329);
        a = roundG(a, b, c, d, input[1], 5, -165796510);
        d = roundG(d, a, b, c, input[6], 9, -1069501632);
        c = roundG(c, d, a, b, input[11], 14, 643717713);
        b = roundG(b, c, d, a, input[0], 20, -373897302);
        a = roundG(a, b, c, d, input[5], 5, -701558691);
        d = roundG(d, a, b, c, input[10], 9, 38016083);
        c = roundG(c, d, a, b, input[15], 14, -660478335);
        b = roundG(b, c, d, a, input[4], 20, -405537848);
        a = roundG(a, b, c, d, input[9], 5, 568446438);
        d = roundG(d, a, b, c, input[14], 9, -1019803690);
        c = roundG(c, d, a, b, input[3], 14, -187363961);
        b = roundG(b, c, d, a, input[8], 20, 1163531501);
        a = roundG(a, b, c, d, input[13], 5, -1444681467);
        d = roundG(d, a, b, c, input[2], 9, -51403784);
        c = roundG(c, d, a, b, input[7], 14, 1735328473);
        b = roundG(b, c, d, a, input[12], 20, -1926607734);
        a = roundH(a, b, c, d, input[5], 4, -378558);
        d = roundH(d, a, b, c, input[8], 11, -2022574463);
        c = roundH(c, d, a, b, input[11], 16, 1839030562);
        b = roundH(b, c, d, a, input[14], 23, -35309556);
        a = roundH(a, b, c, d, input[1], 4, -1530992060);
        d = roundH(d, a, b, c, input[4], 11, 1272893353);
        c = roundH(c, d, a, b, input[7], 16, -155497632);
        b = roundH(b, c, d, a, input[10], 23, -1094730640);
        a = roundH(a, b, c, d, input[13], 4, 681279174);
        d = roundH(d, a, b, c, input[0], 11, -358537222);
        c = roundH(c, d, a, b, input[3], 16, -722521979);
        b = roundH(b, c, d, a, input[6], 23, 76029189);
        a = roundH(a, b, c, d, input[9], 4, -640364487);
        d = roundH(d, a, b, c, input[12], 11, -421815835);
        c = roundH(c, d, a, b, input[15], 16, 530742520);
        b = roundH(b, c, d, a, input[2], 23, -995338651);
        a = roundI(a, b, c, d, input[0], 6, -198630844);
        d = roundI(d, a, b, c, input[7], 10, 1126891415);
        c = roundI(c, d, a, b, input[14], 15, -1416354905);
        b = roundI(b, c, d, a, input[5], 21, -57434055);
        a = roundI(a, b, c, d, input[12], 6, 1700485571);
        d = roundI(d, a, b, c, input[3], 10, -1894986606);
        c = roundI(c, d, a, b, input[10], 15, -1051523);
        b = roundI(b, c, d, a, input[1], 21, -2054922799);
        a = roundI(a, b, c, d, input[8], 6, 1873313359);
        d = roundI(d, a, b, c, input[15], 10, -30611744);
        c = roundI(c, d, a, b, input[6], 15, -1560198380);
        b = roundI(b, c, d, a, input[13], 21, 1309151649);
        a = roundI(a, b, c, d, input[4], 6, -145523070);
        d = roundI(d, a, b, c, input[11], 10, -1120210379);
        c = roundI(c, d, a, b, input[2], 15, 718787259);
        b = roundI(b, c, d, a, input[9], 21, -343485551);
        // The block's result is added to the chaining words rather than replacing them. Java int
        // addition wraps, which gives the required mod 2^32 sum.
        state.wordA += a;
        state.wordB += b;
        state.wordC += c;
        state.wordD += d;
    }

    public int rotateLeft(int value, int bits)
    {
        // Shifts here range from 4 to 23. A shift of 0 would also give the value unchanged,
        // because Java masks the >>> 32 to a shift of 0.
        return value << bits | value >>> 32 - bits;
    }

    public int addFour(int first, int second, int third, int fourth)
    {
        // Widens each operand to an unsigned long and keeps the low 32 bits of the sum. The result
        // equals plain wrapping int addition of the four values.
        return (int)(((long)first & 4294967295L) + ((long)second & 4294967295L) + ((long)third & 4294967295L) + ((long)fourth & 4294967295L) & 4294967295L);
    }

    public int roundF(int a, int b, int c, int d, int x, int s, int ac)
    {
        // c & b | d & ~b is the MD5 F selector: each bit comes from c where b is 1 and from d
        // where b is 0. The result is added to a, x and ac, rotated by s, then added to b.
        return addMod32(rotateLeft(addFour(a, c & b | d & ~b, x, ac), s), b);
    }

    /**
     * Appends length bytes from the start of input. Nothing is compressed until 64 bytes have
     * gathered. Returns NULL_ARGUMENT if context or input is null, and OK otherwise, including for
     * length 0, which leaves the state untouched.
     */
    public int update(Context2 context, byte[] input, int length)
    {
        if (context != null && input != null)
        {
            if (length == 0)
            {
                return ResultCode.OK;
            }
            else
            {
                DigestState state = context.state;
                // length << 3 converts bytes to bits into the low word. When the sum compares
                // below the old low value, countHigh is incremented.
                int bitCount = state.countLow + (length << 3);
                if (bitCount < state.countLow)
                {
                    ++state.countHigh;
                }
                // length >> 29 carries the top three bits of length, which the << 3 above shifted
                // out of the low word, into the high word.
                state.countHigh += length >> 29;
                state.countLow = bitCount;
                int inputOffset;
                if (state.bufferLength > 0)
                {
                    int bufferOffset = state.bufferLength;
                    int space = 64 - state.bufferLength;
                    // For example, with 20 bytes buffered and length 100: space is 44, so 44 bytes
                    // complete the block and it is compressed. Then 56 bytes remain, which is too
                    // few for the loop, and they become the new buffer with bufferLength 56.
                    if (length < space)
                    {
                        System.arraycopy(input, 0, state.buffer, bufferOffset, length);
                        state.bufferLength += length;
                        return ResultCode.OK;
                    }

                    System.arraycopy(input, 0, state.buffer, bufferOffset, space);
                    inputOffset = space;
                    length -= space;
                    compressBlock(state);
                    state.bufferLength = 0;
                }
                else
                {
                    inputOffset = 0;
                }

                // Whole blocks are copied through state.buffer one at a time, because
                // compressBlock only reads from there.
                while (length >= 64)
                {
                    System.arraycopy(input, inputOffset, state.buffer, 0, 64);
                    inputOffset += 64;
                    length -= 64;
                    compressBlock(state);
                }

                // The remainder (0..63 bytes) always lands at buffer offset 0, since any earlier
                // partial block was completed and compressed above.
                System.arraycopy(input, inputOffset, state.buffer, 0, length);
                state.bufferLength = length;
                return ResultCode.OK;
            }
        }
        else
        {
            return ResultCode.NULL_ARGUMENT;
        }
    }

    /**
     * The new context's state gets fresh buffers, the initial chaining words and a zero bit count
     * before it is returned.
     */
    public Context2 newContext()
    {
        Context2 ctx = new Context2(this);
        resetState(ctx.state);
        return ctx;
    }

    /**
     * Stores value little-endian in out[offset..offset+3]. For example, 0x11223344 at offset 4
     * gives out[4] = 0x44, out[5] = 0x33, out[6] = 0x22, out[7] = 0x11.
     */
    public void writeIntLe(int value, byte[] out, int offset)
    {
        offset = offset + 1;
        out[offset - 1] = (byte)(value);
        int pos = offset + 1;
        out[offset] = (byte)(value >> 8);
        offset = pos + 1;
        out[pos] = (byte)(value >> 16);
        out[offset] = (byte)(value >> 24);
    }

    public void resetState(DigestState state)
    {
        state.reset();
        state.wordA = 1732584193;
        state.wordB = -271733879;
        state.wordC = -1732584194;
        state.wordD = 271733878;
    }

    public int addMod32(int first, int second)
    {
        return (int)(((long)first & 4294967295L) + ((long)second & 4294967295L) & 4294967295L);
    }

    public int roundG(int a, int b, int c, int d, int x, int s, int ac)
    {
        // c & ~d | b & d is the MD5 G selector: each bit comes from b where d is 1 and from c
        // where d is 0.
        return addMod32(rotateLeft(addFour(a, c & ~d | b & d, x, ac), s), b);
    }

    /**
     * Writes the chaining words A, B, C, D as 16 little-endian bytes at out[0..15] and then resets
     * the state. outLength is the caller's stated capacity and is only compared with the 16-byte
     * blockSize, so out itself must hold at least 16 bytes.
     */
    public int finish(Context2 context, byte[] out, int outLength)
    {
        if (context != null && out != null)
        {
            if (context.workspace.blockSize > outLength)
            {
                return ResultCode.BUFFER_OVERFLOW;
            }
            else
            {
                DigestState state = context.state;
                writeIntLe(state.wordA, out, 0);
                writeIntLe(state.wordB, out, 4);
                writeIntLe(state.wordC, out, 8);
                writeIntLe(state.wordD, out, 12);
                // The reset lets the same context start a new message without calling newContext
                // again.
                resetState(state);
                return ResultCode.OK;
            }
        }
        else
        {
            return ResultCode.NULL_ARGUMENT;
        }
    }

    public int roundH(int a, int b, int c, int d, int x, int s, int ac)
    {
        // d ^ b ^ c is the MD5 H function, the bitwise parity of the three words.
        return addMod32(rotateLeft(addFour(a, d ^ b ^ c, x, ac), s), b);
    }

    public int roundI(int a, int b, int c, int d, int x, int s, int ac)
    {
        return addMod32(rotateLeft(addFour(a, c ^ (b | ~d), x, ac), s), b);
    }
}
