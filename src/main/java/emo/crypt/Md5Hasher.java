/*
 * Computes MD5 digests incrementally. HashState holds the four chaining words, the processed
 * length in bits and a 64-byte buffer, and it performs the 64-step block compression. update
 * passes input to processBytes, which fills the buffer, compresses full blocks and keeps the
 * remainder. digest works on a deep copy of the state: it appends padding and the length bytes,
 * then returns the 16 chaining-word bytes. Because the live state is never changed by digest, more
 * update calls may follow a digest. hashString wraps the whole sequence for a string key.
 */
package emo.crypt;

/**
*  MD5 摘要计算器
*/
public class Md5Hasher {
    /**
     * 定义填充数据Padding，用于md5后数据的填充
     */
    static byte[] Padding = new byte[]{
        (byte)0x80, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

    /**
     * 保管md5变换所得的中间及结果数据的数据结构
     */
    public static class HashState {
		/**
		 * 4个状态赋值
		 */
	    public int[] words;

	    /**
	     * 已处理数据的位数
	     */
	    public long bitCount;

	    /**
	     * 512bit的缓存区
	     */
	    public byte[] buffer;
    
	    /**
	     * The arrays are allocated before reset() because reset writes into words.
	     */
	    public HashState() {
	        words = new int[4];
	        buffer = new byte[64];
	        reset();
	    }
	
	    /**
	     * Deep copy of the words, the buffer and the bit count, so that padding applied to the
	     * copy cannot change the original's state.
	     */
	    public HashState(HashState s) {
	        words = new int[4];
	        System.arraycopy(s.words, 0, this.words, 0, 4);
	        buffer = new byte[64];
	        System.arraycopy(s.buffer, 0, this.buffer, 0, 64);
	        bitCount = s.bitCount;
	    }

		/**
		 * 单轮循环左移
		 *
		 * @param x 变换因子x
		 * @param n 左移位数
		 * @return 左移结果
		 */
		public static int rotateLeft(int x, int n) {
		       return (x << n) | (x >>> (32 - n));
		}
	
		/**
		 * 四个数的模2的32次方加法运算
		 */
		public static int addFour(int a, int b, int c, int d) {
		    long a2 = a & 0xFFFFFFFFL;
		    long b2 = b & 0xFFFFFFFFL;
		    long c2 = c & 0xFFFFFFFFL;
		    long d2 = d & 0xFFFFFFFFL;
		    return (int) ((a2 + b2 + c2 + d2) & 0xFFFFFFFFL);
		}
	
		
		/**
		 * 第一轮循环
		 */
		public static int roundF(int a, int b, int c, int d, int x, int s, int ac) {
		    // (b & c) | (~b & d) takes each bit from c where b is 1 and from d where b is 0. The
		    // result is added with a, x and ac, rotated by s, then added to b.
		    a = addFour(a, (b & c) | (~b & d), x, ac);
		    a = rotateLeft(a, s);
		    a = addMod32(a, b);
		    return a;
		}
	
	
	
		/**
		 * 模2的32次方加法
		 */
		public static int addMod32(int a, int b) {
		    long a2 = a & 0xFFFFFFFFL;
		    long b2 = b & 0xFFFFFFFFL;
		    return (int) ((a2 + b2) & 0xFFFFFFFFL);
		}
	
	
		/**
		 * 第二轮循环
		 */
		public static int roundG(int a, int b, int c, int d, int x, int s, int ac) {
		    a = addFour(a, (b & d) | (c & ~d), x, ac);
		    a = rotateLeft(a, s);
		    a = addMod32(a, b);
		
		    return a;
		}
	
		/**
		 * 第三轮循环
		 */
		public static int roundH(int a, int b, int c, int d, int x, int s, int ac) {
		    a = addFour(a, b ^ c ^ d, x, ac);
		    a = rotateLeft(a, s);
		    a = addMod32(a, b);
		
		    return a;
		}
	
	
		/**
		 * 第四轮循环
		 */
		public static int roundI(int a, int b, int c, int d, int x, int s, int ac) {
		    a = addFour(a, c ^ (~d | b), x, ac);
		    a = rotateLeft(a, s);
		    a = addMod32(a, b);
		
		    return a;
		}
	
		public void reset() {
		    // The standard MD5 initial chaining words. The buffer is not cleared, because bitCount
		    // = 0 marks it as empty.
		    words[0] = 0x67452301;
		    words[1] = 0xefcdab89;
		    words[2] = 0x98badcfe;
		    words[3] = 0x10325476;
		    bitCount = 0;
	
		}
	
		/**
		 * Compresses 64 bytes read directly from bytes at dataOffset, so full blocks can come
		 * straight from caller input without a copy. bytes must hold dataOffset + 64 bytes.
		 */
		public void compressBlock(byte[] bytes, int dataOffset) {
			int a = words[0];
			int b = words[1];
			int c = words[2];
			int d = words[3];
			
			int[] x = bytesToWords(bytes, dataOffset , 64);
			
			a = roundF(a, b, c, d, x[ 0], 7, 0xd76aa478);	/* 1 */
			d = roundF(d, a, b, c, x[ 1], 12, 0xe8c7b756);	/* 2 */
			c = roundF(c, d, a, b, x[ 2], 17, 0x242070db);	/* 3 */
			b = roundF(b, c, d, a, x[ 3], 22, 0xc1bdceee);	/* 4 */
			a = roundF(a, b, c, d, x[ 4], 7, 0xf57c0faf);	/* 5 */
			d = roundF(d, a, b, c, x[ 5], 12, 0x4787c62a);	/* 6 */
			c = roundF(c, d, a, b, x[ 6], 17, 0xa8304613);	/* 7 */
			b = roundF(b, c, d, a, x[ 7], 22, 0xfd469501);	/* 8 */
			a = roundF(a, b, c, d, x[ 8], 7, 0x698098d8);	/* 9 */
			d = roundF(d, a, b, c, x[ 9], 12, 0x8b44f7af);	/* 10 */
			c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1);	/* 11 */
			b = roundF(b, c, d, a, x[11], 22, 0x895cd7be);	/* 12 */
			a = roundF(a, b, c, d, x[12], 7, 0x6b901122);	/* 13 */
			d = roundF(d, a, b, c, x[13], 12, 0xfd987193);	/* 14 */
			c = roundF(c, d, a, b, x[14], 17, 0xa679438e);	/* 15 */
			b = roundF(b, c, d, a, x[15], 22, 0x49b40821);	/* 16 */
		
			// Round 2 
			a = roundG(a, b, c, d, x[1], 5, 0xf61e2562);	/* 17 */
			d = roundG(d, a, b, c, x[6], 9, 0xc040b340);	/* 18 */
			c = roundG(c, d, a, b, x[11], 14, 0x265e5a51);	/* 19 */
			b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aa);	/* 20 */
			a = roundG(a, b, c, d, x[5], 5, 0xd62f105d);	/* 21 */
			d = roundG(d, a, b, c, x[10], 9, 0x02441453);	/* 22 */
			c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681);	/* 23 */
			b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8);	/* 24 */
			a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6);	/* 25 */
			d = roundG(d, a, b, c, x[14], 9, 0xc33707d6);	/* 26 */
			c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87);	/* 27 */
			b = roundG(b, c, d, a, x[8], 20, 0x455a14ed);	/* 28 */
			a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905);	/* 29 */
			d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8);	/* 30 */
			c = roundG(c, d, a, b, x[7], 14, 0x676f02d9);	/* 31 */
			b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8a);	/* 32 */
		
			// Round 3 
			a = roundH(a, b, c, d, x[5], 4, 0xfffa3942);	/* 33 */
			d = roundH(d, a, b, c, x[8], 11, 0x8771f681);	/* 34 */
			c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122);	/* 35 */
			b = roundH(b, c, d, a, x[14], 23, 0xfde5380c);	/* 36 */
			a = roundH(a, b, c, d, x[1], 4, 0xa4beea44);	/* 37 */
			d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9);	/* 38 */
			c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60);	/* 39 */
			b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70);	/* 40 */
			a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6);	/* 41 */
			d = roundH(d, a, b, c, x[0], 11, 0xeaa127fa);	/* 42 */
			c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085);	/* 43 */
			b = roundH(b, c, d, a, x[6], 23, 0x04881d05);	/* 44 */
			a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039);	/* 45 */
			d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5);	/* 46 */
			c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8);	/* 47 */
			b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665);	/* 48 */
		
			// Round 4 
			a = roundI(a, b, c, d, x[0], 6, 0xf4292244);	/* 49 */
			d = roundI(d, a, b, c, x[7], 10, 0x432aff97);	/* 50 */
			c = roundI(c, d, a, b, x[14], 15, 0xab9423a7);	/* 51 */
			b = roundI(b, c, d, a, x[5], 21, 0xfc93a039);	/* 52 */
			a = roundI(a, b, c, d, x[12], 6, 0x655b59c3);	/* 53 */
			d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92);	/* 54 */
			c = roundI(c, d, a, b, x[10], 15, 0xffeff47d);	/* 55 */
			b = roundI(b, c, d, a, x[1], 21, 0x85845dd1);	/* 56 */
			a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4f);	/* 57 */
			d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0);	/* 58 */
			c = roundI(c, d, a, b, x[6], 15, 0xa3014314);	/* 59 */
			b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1);	/* 60 */
			a = roundI(a, b, c, d, x[4], 6, 0xf7537e82);	/* 61 */
			d = roundI(d, a, b, c, x[11], 10, 0xbd3af235);	/* 62 */
			c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb);	/* 63 */
			b = roundI(b, c, d, a, x[9], 21, 0xeb86d391);	/* 64 */
		
			// The block result is added to the chaining words with wrapping int addition, which is
			// mod 2^32.
			words[0] += a;
			words[1] += b;
			words[2] += c;
			words[3] += d;
		}
	}

	/**
	 * The live running state. digest only reads it through a copy.
	 */
	HashState state;

    public Md5Hasher() {
        state = new HashState();
    }

	/**
	 * 填充原始数据
	 */
	private void processBytes(HashState state, byte[] inputBuffer, int offset, int length) {
	    // 当数组越界时,数据以长度为准
	    // 缓存的长度是512Bits
	    if ((length - offset) > inputBuffer.length) {
	        length = inputBuffer.length - offset;
	    }
	
	    // 不满512bits,即64bytes的填充
	    int bufferPos = (int) (state.bitCount / 8) % 64;
	
	
	    // 以位为单位累计长度
	    state.bitCount = state.bitCount + (length * 8);
	
	    // 需要填充的数据大小,不足的话一次不够
	    int partialBlockAvailable = 64 - bufferPos;
	
	    // 标识缓存数据位开始位置
	    int inputIndex = 0;
	
	
	    // For example, with 60 bytes buffered and length 70: 4 bytes complete the buffer, which is
	    // compressed. The loop then compresses input bytes 4..67 directly, and bytes 68 and 69 go
	    // to buffer[0] and buffer[1].
	    if (length >= partialBlockAvailable) {
	        // 将填充数据写入到缓存中去
	        System.arraycopy(inputBuffer, offset, state.buffer, bufferPos,
	                partialBlockAvailable);
	
	        state.compressBlock(state.buffer, 0);
	        inputIndex = partialBlockAvailable;
	
	        // inputIndex + 63 < length means at least one full 64-byte block remains in the input.
	        while ((inputIndex + 63) < length) {
	            state.compressBlock(inputBuffer, inputIndex + offset);
	            inputIndex += 64;
	        }
	
	        // After a compression the buffer is empty, so leftovers are stored from position 0.
	        bufferPos = 0;
	    }
	
	    if (inputIndex < length) {
	        // Transfer the data left over into the state buffer.  
	        int i = inputIndex;
	
	        while (i < length) {
	            state.buffer[bufferPos + i - inputIndex] =
	                    inputBuffer[i + offset];
	            i++;
	        }
	    }
	}

    /**
     * 计算字符串的MD5摘要
     *
     * @param byteKey 需要转换的字符串
     * @return 字符串字节的MD5摘要
     */
    public static byte[] hashString(String byteKey) {
        // The key is turned into bytes by OfficeCrypto.toLatin1KeyBytes, and those bytes are
        // hashed in a single update.
        byte[] data = OfficeCrypto.toLatin1KeyBytes(byteKey);

        Md5Hasher md5 = new Md5Hasher();
        md5.update(data, 0, data.length);

        // 返回MD5的值
        return md5.digest();
    }

	/**
	 * Writes each word little-endian, four bytes per word. length must be a multiple of 4 and at
	 * most 4 × words.length. digest passes 16, which covers all four chaining words.
	 */
	protected static byte[] wordsToBytes(int[] words, int length) {
	    byte[] buffer = new byte[length];
	    int i = 0, j = 0;
	
	    for (; i < length; i += 4) {
	        buffer[i] = (byte) (words[j] & 0xff);
	        buffer[i + 1] = (byte) ((words[j] >>> 8) & 0xff);
	        buffer[i + 2] = (byte) ((words[j] >>> 16) & 0xff);
	        buffer[i + 3] = (byte) ((words[j] >>> 24) & 0xff);
	        j += 1;
	    }
	
	    return buffer;
	}

	/**
	 * Reads length bytes from offset into little-endian words. The array has 16 slots, so length
	 * can be at most 64.
	 */
	protected static int[] bytesToWords(byte[] buffer, int offset, int length) {
	    int[] words = new int[16];
	
	    for (int i = 0, j = 0; i < length; i += 4) {
	        words[j] = (buffer[i + offset] & 0xff) |
	                ((buffer[i + 1 + offset] & 0xff) << 8) |
	                ((buffer[i + 2 + offset] & 0xff) << 16) |
	                ((buffer[i + 3 + offset] & 0xff) << 24);
	        j += 1;
	    }
	    return words;
	}

    /**
     * The message length is captured before padding because the padding itself passes through
     * processBytes and raises temp.bitCount.
     */
    public byte[] digest() {
        HashState temp = new HashState(state);
        byte[] digestBytes = new byte[8];

        // Bytes 0 to 5 take bitCount's low 48 bits, low byte first.
        digestBytes[0] = (byte) temp.bitCount;
        digestBytes[1] = (byte) (temp.bitCount >> 8);
        digestBytes[2] = (byte) (temp.bitCount >> 16);
        digestBytes[3] = (byte) (temp.bitCount >> 24);
        digestBytes[4] = (byte) (temp.bitCount >> 32);
        digestBytes[5] = (byte) (temp.bitCount >> 40);
        digestBytes[6] = (byte) (temp.bitCount >> 58);
        // Byte 7 takes bits 56 to 63 of the count.
        digestBytes[7] = (byte) (temp.bitCount >> 56);

        int index = (int) (temp.bitCount / 8) % 64;

        // Ensure that there is at least 9 bytes available for padding.  
        // Everything is done with the buffer in this class  
        // so it is convenient.  
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        // Pad the buffer.  
        processBytes(temp, Padding, 0, padLen);
        // Add the digest bytes. This will complete the processing  
        // of the buffer.  
        processBytes(temp, digestBytes, 0, 8);

        // Resolve the words into bytes.   
        return wordsToBytes(temp.words, 16);
    }

    /**
     * md5加密原始数据
     *
     * @param inputBytes 输入数据
     * @param offset 起始位置
     * @param length 长度
     */
    public void update(byte[] inputBytes, int offset, int length) {
        // All state changes happen in processBytes on the live state.
        processBytes(this.state, inputBytes, offset, length);
    }
}
