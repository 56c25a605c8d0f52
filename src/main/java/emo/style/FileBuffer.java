/*
 * Provides a buffered, random-access byte stream over one disk file, with its own set of little-
 * and big-endian encoders and decoders for fixed-width values and strings. All reads and writes go
 * through one byte array whose first byte maps to file offset filePos, so the stream's logical
 * position is always filePos + bufferPos. fillBuffer moves that window forward for reading, and
 * flush writes it out and starts an empty window after it. writeBooleanAt repositions the window,
 * and the other methods build on these three. Buffer arrays are drawn from and returned to static
 * per-size pools shared by every instance, so mark or reset must be called to give one back.
 */
package emo.style;

import emo.i.build.DataStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 基于RandomAccessFile的带缓冲的文件读写流。
 * 缓冲区大小为512、1024或4096字节，关闭时缓冲数组按大小放入池中复用（每种大小最多保留5个）。
 */
public class FileBuffer implements DataStream {

    /**
     * The file being read or written. reset deletes it from disk.
     */
    private File sourceFile; // 文件对象
    /**
     * Underlying handle. flush, fillBuffer and writeBooleanAt seek it before each use, so other
     * code that moves its pointer does not disturb the buffer.
     */
    public RandomAccessFile file; //磁盘文件对象，单独写入磁盘文件
    private int bufferSize; // 缓冲大小，512、1024或4096
    /**
     * Set only when opened with mode "rw". When false, flush drops buffered bytes instead of
     * writing them.
     */
    private boolean writable; // 是否处于可写状态

    /**
     * File offset of buffer[0]. It changes only when the window is moved by fillBuffer, flush,
     * writeBooleanAt or mark/reset.
     */
    public long filePos; // 缓冲区起始处在文件中的位置
    public long fileLength; // 当前文件的长度

    /**
     * Index of the next byte to read or write. It is normally kept within 0..bufferLimit.
     */
    private int bufferPos; // 当前读写位置在缓冲区中的位置
    /**
     * Count of meaningful bytes in buffer. Write methods raise it to bufferPos, and flush writes
     * exactly this many bytes.
     */
    private int bufferLimit; // 缓冲区中有效数据的结尾位置

    private char[] charBuf; // 临时字符数组，用于读取双字节字符串
    private byte[] byteBuf; // 临时字节数组，用于读取单字节字符串
    protected byte[] buffer; // 缓存数组

    /**
     * Free buffer arrays per size. Each list is created lazily by open, locked on itself, and
     * capped at five entries by mark and reset.
     */
    private static ArrayList pool512, pool1024, pool4096;
    /**
     * Running total added by setCapacity. readCount prefers it over the real length once it is
     * non-zero.
     */
    private long reportedSize;

    public FileBuffer(File f, String mode) {
        long len = 0;
        if (f != null && f.exists()) {
            len = f.length();
        }
        // The buffer size follows the existing file's length, e.g. a 3000-byte file gets 1024 and
        // a missing or empty file gets 512.
        int bsize = (len >= 4096 ? 4096 : (len >= 1024 ? 1024 : 512));
        open(f, mode, bsize);
    }

    public FileBuffer(File f, String mode, int bsize) {
        // Any requested size is rounded down to one of the three pooled sizes, e.g. 2000 becomes
        // 1024 and 100 becomes 512.
        bsize = (bsize >= 4096 ? 4096 : (bsize >= 1024 ? 1024 : 512));
        open(f, mode, bsize);
    }

    private void open(File f, String mode, int bsize) {
        sourceFile = f;
        try {
            file = new RandomAccessFile(sourceFile, mode);
            // Chooses, and creates on first use, the pool matching bsize. Because bsize is already
            // normalised, any value that is neither 512 nor 1024 falls to the 4096 pool.
            ArrayList pool = (bsize == 512 ? (pool512 == null ? (pool512 = new ArrayList(5)) : pool512) : (bsize == 1024 ? (pool1024 == null ? (pool1024 = new ArrayList(5)) : pool1024) : (pool4096 == null ? (pool4096 = new ArrayList(5)) : pool4096)));
            synchronized (pool) {
                int n = pool.size();
                if (n > 0) {
                    // Reuses the most recently returned array. Its old contents are not cleared,
                    // but bufferLimit starts at 0, so they are never read as data.
                    buffer = (byte[]) pool.remove(n - 1);
                } else {
                    buffer = new byte[bsize];
                }
            }
            bufferSize = bsize;
            file.seek(0);
            this.writable = mode.equals("rw");
            fileLength = file.length();
        } catch (Throwable e) {
            // Checked exceptions such as FileNotFoundException leave unwrapped, even though open
            // declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Only drops the pooled arrays. Buffers held by open streams are unaffected and may still be
     * returned to the pools later.
     */
    public static void clearPools() {
        if (pool512 != null) {
            synchronized (pool512) {
                pool512.clear();
            }
        }
        if (pool1024 != null) {
            synchronized (pool1024) {
                pool1024.clear();
            }
        }
        if (pool4096 != null) {
            synchronized (pool4096) {
                pool4096.clear();
            }
        }
    }

    // 获取文件对象
    @Override
    public File getFile() {
        return sourceFile;
    }

    // 填充缓冲
    private void fillBuffer() {
        try {
            // The new window starts at the current read position, so unread bytes between
            // bufferPos and bufferLimit are read again. For example, filePos 0 and bufferPos 300
            // reads up to bufferSize bytes from offset 300.
            filePos += bufferPos;
            file.seek(filePos);
            bufferLimit = file.read(buffer, 0, bufferSize);
            // At end of file read returns -1. Clamping it to 0 leaves an empty window, which
            // callers see as no more data.
            if (bufferLimit < 0) {
                bufferLimit = 0;
            }
            bufferPos = 0;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 读取bufIndex个字符的字符串。nBytes为1时每个字符占两个字节（低位在前），
     * 否则每个字符占一个字节，按8859_1解码，其中的0字节替换为逗号
     */
    @Override
    public final String readStringAt(int bufIndex, int nBytes) {
        try {
            if (bufIndex <= 0)
                return null;
            String ret;
            if (nBytes == 1) {
                charBuf = new char[bufIndex];
                // Each character needs two bytes, so a string of bufIndex characters fits only if
                // bufIndex*2 bytes remain in the window.
                if (bufferPos + bufIndex * 2 > bufferLimit) {
                    fillBuffer();
                    // Still too long after the refill, e.g. 300 characters need 600 bytes but a
                    // 512-byte buffer holds at most 512. readChar then refills as often as needed.
                    if (bufIndex * 2 > bufferLimit) {
                        for (int i = 0; i < bufIndex; i++) {
                            charBuf[i] = readChar();
                        }
                    } else {
                        for (int i = 0; i < bufIndex; i++) {
                            charBuf[i] = (char) (((buffer[bufferPos++] & 0xff) << 0) + ((buffer[bufferPos++] & 0xff) << 8));
                        }
                    }
                } // 可以一次读完
                else {
                    for (int i = 0; i < bufIndex; i++) {
                        charBuf[i] = (char) (((buffer[bufferPos++] & 0xff) << 0) + ((buffer[bufferPos++] & 0xff) << 8));
                    }
                }
                ret = String.valueOf(charBuf);
            } else {
                byteBuf = new byte[bufIndex];
                for (int i = 0; i < bufIndex; i++) {
                    byteBuf[i] = readByte();
                    // Zero bytes in single-byte strings come back as ',' (0x2c), so the result
                    // never holds a NUL character.
                    if (byteBuf[i] == 0) {
                        byteBuf[i] = 0x2c;
                    }
                }
                // ISO-8859-1 maps each byte to the character with the same code, so bufIndex bytes
                // give exactly bufIndex characters.
                ret = new String(byteBuf, "8859_1");
            }
            return ret;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** 写出所有的缓存数据到磁盘 */
    @Override
    public void flush() {
        try {
            // All of buffer[0..bufferLimit) is written, not just up to bufferPos. The new window
            // therefore starts at filePos + bufferLimit, and the logical position moves there.
            file.seek(filePos);
            if (bufferLimit > 0 && writable) {
                file.write(buffer, 0, bufferLimit);
            }
            bufferLimit = 0;
            // After a write the file pointer sits just past the written bytes. On a read-only
            // stream it stays at filePos, so the window restarts where it was.
            filePos = file.getFilePointer();
            bufferPos = 0;
            fileLength = file.length();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** 写入value的最低一个字节 */
    @Override
    public final void writeInt(int value) {
        if (bufferPos >= bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) value;
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /** 在文件的pos位置写入一个字节;pos超过当前读写位置时抛出异常;pos在当前缓冲区内时直接修改缓冲 */
    @Override
    public void writeByteAt(int pos, byte value) throws IOException {
        // Only positions up to the current logical position can be patched. Anything beyond it
        // throws.
        if (pos > filePos + bufferPos)
            throw new IOException();
        // Bytes before the window are already in the file and are patched there directly.
        // Positions inside the window patch the buffer, which flush writes later.
        if (pos < filePos) {
            file.seek(pos);
            file.write(value);
        } else {
            buffer[pos - (int) filePos] = value;
        }
    }

    // 将读写位置移到pos;updateBuffer为true时重新读取缓冲,否则先写出缓冲;pos在缓冲范围内时只移动bufferPos
    @Override
    public void writeBooleanAt(int pos, boolean updateBuffer) {

        try {
            // Outside the current window the buffered data is refilled or written first. The
            // window then restarts empty at pos.
            if (pos < filePos) {//表示pos在filePos之前
                if (updateBuffer)
                    fillBuffer();
                else
                    flush();
            } else if (pos > bufferLimit + filePos) {//表示pos在bufferLimit之后
                if (updateBuffer)
                    fillBuffer();
                else
                    flush();
                // pos lies past both the file end and the current position. filePos jumps to
                // fileLength and setMark is asked for the gap's worth of zero bytes, e.g.
                // fileLength 100, bufferPos 0 and pos 120 ask for 20.
                if (pos > fileLength && pos > filePos + bufferPos) {
                    filePos = fileLength;
                    setMark(pos - ((int) fileLength + bufferPos)); // 扩大文件
                }
                file.seek(pos);
            } else { // pos在filePos和bufferLimit之间
                // Inside the window only the index moves, so buffered unwritten bytes stay in
                // place.
                bufferPos = pos - (int) filePos;
                return; // 不需要进行seek
            }
            filePos = pos;
            bufferLimit = bufferPos = 0;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** 直接把value依次按照低位在前、高位在后排列顺序写入,共占8个字节 */
    @Override
    public final void writeLong(long value) {
        // All eight bytes must fit contiguously, so the window is flushed early when fewer than
        // eight remain.
        if (bufferPos + 8 > bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) (value >> 0);
        buffer[bufferPos++] = (byte) (value >> 8);
        buffer[bufferPos++] = (byte) (value >> 16);
        buffer[bufferPos++] = (byte) (value >> 24);
        buffer[bufferPos++] = (byte) (value >> 32);
        buffer[bufferPos++] = (byte) (value >> 40);
        buffer[bufferPos++] = (byte) (value >> 48);
        buffer[bufferPos++] = (byte) (value >> 56);
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /** 从当前位置读取len个字节并写入_src */
    @Override
    public void copyFrom(DataStream _src, int len) {
        try {
            // Writability is switched off while copying. It is restored on both normal return
            // paths.
            boolean oldWritable = this.writable;
            this.writable = false;
            int available = bufferLimit - bufferPos;
            if (available <= 0) {//可以读取的数据用完，需要重新填充
                fillBuffer();
                available = bufferLimit - bufferPos;
            }
            // Large copies skip the generic writeBytesRange path and hand whole windows straight
            // to the destination's own storage.
            if (len >= 4096) { // 优化大粒度数据读取
                if (_src instanceof FileBackedBuffer) {
                    FileBackedBuffer dst = (FileBackedBuffer) _src;
                    dst.reserve(len);
                    while (len > 0 && len >= available) {
                        dst.writeBytesBounded(buffer, bufferPos, available);
                        // Steps past the bytes just copied. The following fillBuffer then loads
                        // the next window from that offset.
                        writeBooleanAt((int) filePos + bufferPos + available, true);
                        fillBuffer();
                        len -= available;
                        bufferPos = 0;
                        available = bufferLimit;
                    }
                    if (len > 0) {
                        dst.writeBytesBounded(buffer, bufferPos, len);
                        bufferPos += len;
                    }
                } else {
                    FileBuffer dst = (FileBuffer) _src;
                    // The destination's pending bytes are written first, so the direct writes to
                    // its file land after them.
                    dst.flush();
                    RandomAccessFile dstFile = dst.file;
                    while (len > 0 && len >= available) {
                        dstFile.write(buffer, bufferPos, available);
                        writeBooleanAt((int) filePos + bufferPos + available, true);
                        fillBuffer();
                        len -= available;
                        bufferPos = 0;
                        available = bufferLimit;
                    }
                    // Direct writes bypass the destination's buffer, so its window offset and
                    // length are updated to match its file.
                    dst.filePos = dstFile.getFilePointer();
                    dst.fileLength = dstFile.length();
                    if (len > 0) {
                        dst.writeBytesRange(buffer, bufferPos, len);
                        bufferPos += len;
                    }
                }
                this.writable = oldWritable;
                return;
            }
            // Copies whole windows while len covers them, e.g. 600 bytes with 200 available copies
            // 200, refills, and continues with 400 left.
            while (len >= available && len > 0) {
                _src.writeBytesRange(buffer, bufferPos, available);
                writeBooleanAt((int) filePos + bufferPos + available, true);
                fillBuffer();
                len -= available;
                bufferPos = 0;
                available = bufferLimit;
            }
            if (len > 0) {
                _src.writeBytesRange(buffer, bufferPos, len);
                bufferPos += len;
            }
            this.writable = oldWritable;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** 将value中的所有字符依照一个字符2个字节，按照顺序写入缓存,null时不写入 */
    @Override
    public final void writeString(String value) {
        if (value == null) {
            return;
        }
        int len = value.length();
        char ch;
        // The comparison uses >=, so a string that exactly fills the rest of the buffer, e.g. 6
        // characters at bufferPos 500 of 512, also takes the per-character path.
        if (bufferPos + len * 2 >= bufferSize) { // 超过缓存容量
            for (int i = 0; i < len; i++) {
                ch = value.charAt(i);
                if (bufferPos + 2 > bufferSize)
                    flush();
                // Each char is stored as two bytes, low byte first. Bytes beyond the 16-bit char
                // value are never written.
                buffer[bufferPos++] = (byte) ch;
                buffer[bufferPos++] = (byte) (ch >> 8);
                if (bufferPos > bufferLimit) {
                    bufferLimit = bufferPos;
                }
            }
        } else { // 未超缓存容量，一次性写入
            for (int i = 0; i < len; i++) {
                ch = value.charAt(i);
                buffer[bufferPos++] = (byte) ch;
                buffer[bufferPos++] = (byte) (ch >> 8);
            }
            if (bufferPos > bufferLimit) {
                bufferLimit = bufferPos;
            }
        }
    }

    /** 写一个布尔值占一个字节，true为一个字节为1，false为0 */
    @Override
    public final void writeBoolean(boolean value) {
        if (bufferPos >= bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) (value ? 1 : 0);
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /**
     * 将buf中的所有字节按照顺序写入缓存
     * @param buf 需要写入的数据
     */
    @Override
    public final void writeBytes(byte[] buf) {
        // Same as writeBytesRange over the whole array. A null buf fails on buf.length.
        writeBytesRange(buf, 0, buf.length);
    }

    /**
     * 写指定长度并且指定开始位置的字节数据
     * @param buf 数据源
     * @param offset 数据开始位置
     * @param len 数据长度
     */
    @Override
    public final void writeBytesRange(byte[] buf, int offset, int len) {
        while (true) {
            int avil = bufferSize - bufferPos;
            // A chunk that exactly fills the free space is still handled by the loop, so a full
            // buffer is always flushed before returning.
            if (len < avil) {
                break;
            }
            System.arraycopy(buf, offset, buffer, bufferPos, avil);
            offset += avil;
            len -= avil;
            // The whole buffer is marked as data so that flush writes all bufferSize bytes, e.g.
            // bufferPos 100 and len 1000 with 512 bytes copy 412, then 512, then the last 76.
            bufferLimit = bufferSize;
            bufferPos = bufferLimit;
            flush();
        }
        if (len != 0) {
            System.arraycopy(buf, offset, buffer, bufferPos, len);
            bufferPos += len;
            if (bufferPos > bufferLimit) {
                bufferLimit = bufferPos;
            }
        }
    }

    /** 写char数组原始数据 */
    @Override
    public final void writeChars(char value[]) {
        if (value == null) {
            return;
        }
        if (value.length == 0) {
            return;
        }
        int len = value.length;
        char ch;
        // Uses the same two-byte, low-byte-first layout and slow-path rule as writeString.
        if (bufferPos + len * 2 >= bufferSize) { // 超过缓存容量
            for (int i = 0; i < len; i++) {
                ch = value[i];
                if (bufferPos + 2 > bufferSize)
                    flush();
                buffer[bufferPos++] = (byte) ch;
                buffer[bufferPos++] = (byte) (ch >> 8);
                if (bufferPos > bufferLimit) {
                    bufferLimit = bufferPos;
                }
            }
        } else { // 未超缓存容量，一次性写入
            for (int i = 0; i < len; i++) {
                ch = value[i];
                buffer[bufferPos++] = (byte) ch;
                buffer[bufferPos++] = (byte) (ch >> 8);
            }
            if (bufferPos > bufferLimit) {
                bufferLimit = bufferPos;
            }
        }
    }

    /** 读取一个字节会自动填充缓冲区，直接返回字节 */
    @Override
    public final byte readByte() {
        // At the end of the window the window is refilled. Past the end of file bufferLimit
        // becomes 0 and buffer[0] still holds stale data.
        if (bufferPos >= bufferLimit) { // 需要填充缓冲区
            fillBuffer();
        }
        return buffer[bufferPos++];
    }

    /** 写入整形value的低两位字节数到缓存(按低位在前，高位在后排列) */
    @Override
    public final void seek(int value) {
        // Writes two bytes, little-endian. Higher bits of value are dropped, e.g. 0x12345 stores
        // 0x45, 0x23.
        if (bufferPos + 2 > bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) value;
        buffer[bufferPos++] = (byte) (value >>> 8);
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /**
     * Patches two little-endian bytes at an absolute offset. Each byte goes through writeByteAt's
     * range check separately.
     */
    @Override
    public void writeIntAt(int pos, int value) throws IOException {
        writeByteAt(pos, (byte) value);
        writeByteAt(pos + 1, (byte) (value >>> 8));
    }

    /** 将结尾设置在指定位置 */
    @Override
    public final void writeLongAt(long pos) throws IOException {
        // Shortening inside the window discards buffered bytes past pos, so a later flush cannot
        // write them back, e.g. filePos 1000, bufferLimit 300 and pos 1100 leave bufferLimit 100.
        if (bufferLimit + filePos > pos) { // 当前缓存数据大于指定位置
            bufferLimit = (int) (pos - filePos); //重新设置缓存的读取数据结尾，废除之后大于该位置的数据
            if (bufferPos > bufferLimit) {
                bufferPos = bufferLimit; //调整当前读指针，扔保持合理范围
            }
        }
        file.setLength(pos);
        fileLength = pos; // 更新文件的实际长度
    }

    /**
     * Keeps only the low eight bits of each character, e.g. 'A' becomes 0x41 and U+4E2D becomes
     * 0x2D. The flush rule matches writeString.
     */
    @Override
    public void writeUtf(String value) {
        int len = value.length();
        if (bufferPos + len >= bufferSize) { // 超过缓存容量
            for (int i = 0; i < len; i++) {
                if (bufferPos >= bufferSize)
                    flush();
                buffer[bufferPos++] = (byte) value.charAt(i);
                if (bufferPos > bufferLimit) {
                    bufferLimit = bufferPos;
                }
            }
        } else { // 未超缓存容量，一次性写入
            for (int i = 0; i < len; i++) {
                buffer[bufferPos++] = (byte) value.charAt(i);
            }
            if (bufferPos > bufferLimit) {
                bufferLimit = bufferPos;
            }
        }
    }

    /**
     * Writes two bytes: 1 or 0, then a zero byte. readInt therefore reads it back as 1 or 0.
     */
    @Override
    public final void writeFlag(boolean flag) {
        if (bufferPos + 2 > bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) (flag ? 1 : 0);
        buffer[bufferPos++] = 0;
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /** 读取两个字节（低位在前） */
    @Override
    public final int readInt() {
        // Refills when fewer than two bytes remain. The result is unsigned 0..65535, with the
        // first byte low.
        if (bufferPos + 2 > bufferLimit) {
            fillBuffer();
        }
        return (buffer[bufferPos++] & 0xff) << 0 //
                | (buffer[bufferPos++] & 0xff) << 8;
    }

    /**
     * Returns the number of bytes placed in buf. A request that fits the window is a single copy,
     * otherwise the loop drains and refills windows.
     */
    @Override
    public final int readBytes(byte[] buf, int offset, int len) {
        if (bufferPos >= bufferLimit) {
            fillBuffer();
        }
        if (bufferPos + len <= bufferLimit) {
            System.arraycopy(buffer, bufferPos, buf, offset, len);
            bufferPos += len;
            return len;
        }
        int bufLen = bufferLimit - bufferPos;
        int readLen = bufLen;
        int leftLen = len - readLen;
        System.arraycopy(buffer, bufferPos, buf, offset, readLen);
        bufferPos += readLen;
        offset += readLen;
        for (;;) {
            fillBuffer();
            // The window is refilled once more even after the last bytes are copied, so the next
            // read starts from fresh data.
            if (leftLen <= 0) {
                break;
            }
            if (leftLen >= bufferSize) {
                System.arraycopy(buffer, bufferPos, buf, offset, bufferSize);
                readLen += bufferSize;
                offset += bufferSize;
                leftLen = len - readLen;
                bufferPos += bufferSize;
                continue;
            }
            System.arraycopy(buffer, bufferPos, buf, offset, leftLen);
            readLen += leftLen;
            bufferPos += leftLen;
            break;
        }
        return readLen;
    }

    /** 写入整形pos的低两位字节到缓存(按高位在前，低位在后排列) */
    @Override
    public final void setPosition(int pos) {
        if (bufferPos + 2 > bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) (pos >>> 8);
        buffer[bufferPos++] = (byte) pos;
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /**
     * Writes four little-endian bytes as two two-byte patches, e.g. 0x11223344 stores 44 33 at pos
     * and 22 11 at pos+2.
     */
    @Override
    public void writeShortAt(int pos, int value) throws IOException {
        writeIntAt(pos, value);
        writeIntAt(pos + 2, (value >>> 16));
    }

    /** 读取short数据 */
    @Override
    public final short readShort() {
        // Narrowing makes the little-endian value signed, e.g. bytes FF FF give -1.
        return (short) readInt();
    }

    /** 写入整形value的4个字节到缓存(按低位在前，高位在后排列) */
    @Override
    public final void skip(int value) {
        // Writes the low 32 bits of value as four bytes, low byte first.
        if (bufferPos + 4 > bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) value;
        buffer[bufferPos++] = (byte) (value >>> 8);
        buffer[bufferPos++] = (byte) (value >>> 16);
        buffer[bufferPos++] = (byte) (value >>> 24);
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /** 读取两个字节（高位在前） */
    @Override
    public int getPosition() {
        // Big-endian read: the first byte is the high one, e.g. 12 34 gives 0x1234.
        if (bufferPos + 2 > bufferLimit) {
            fillBuffer();
        }
        return (buffer[bufferPos++] & 0xff) << 8 //
                | (buffer[bufferPos++] & 0xff) << 0;
    }

    /** 写入整形value的4个字节到缓存(按高位在前，低位在后排列) */
    @Override
    public final void setLimit(int value) {
        // Writes four bytes, most significant first. It matches setPosition's byte order.
        if (bufferPos + 4 > bufferSize) {
            flush();
        }
        buffer[bufferPos++] = (byte) (value >>> 24);
        buffer[bufferPos++] = (byte) (value >>> 16);
        buffer[bufferPos++] = (byte) (value >>> 8);
        buffer[bufferPos++] = (byte) value;
        if (bufferPos > bufferLimit) {
            bufferLimit = bufferPos;
        }
    }

    /**
     * Reads a big-endian pair and narrows it to short, so FF FF gives -1.
     */
    @Override
    public short readUnsignedShort() {
        return (short) getPosition();
    }

    /**
     * Reads a little-endian pair as one 16-bit character, the same layout writeString produces.
     */
    @Override
    public final char readChar() {
        return (char) readInt();
    }

    /**
     * 在此流中的当前位置写入指定数量的0字节
     * @param len 需要写入的字节数
     */
    @Override
    public final void setMark(int len) {
        // Writes len zero bytes at the current position, flushing whenever the buffer fills. A
        // zero or negative len writes nothing.
        if (bufferPos + len >= bufferSize) { // 超过缓存容量
            for (int i = 0; i < len; i++) {
                if (bufferPos >= bufferSize)
                    flush();
                buffer[bufferPos++] = 0;
                if (bufferPos > bufferLimit) {
                    bufferLimit = bufferPos;
                }
            }
        } else { // 未超缓存容量，一次性写入
            for (int i = 0; i < len; i++) {
                buffer[bufferPos++] = 0;
            }
            if (bufferPos > bufferLimit) {
                bufferLimit = bufferPos;
            }
        }
    }

    /** 读取4个字节的无符号整数 */
    @Override
    public long readLong() {
        long value;
        // The four-byte little-endian int is widened and masked, e.g. FF FF FF FF becomes
        // 4294967295 instead of -1.
        value = readUnsignedByte();
        return value & 0xffffffffL; //防止自动转为有符号的
    }

    /**
     * 从当前位置向后跳过指定的字节数
     * @param pos 需要跳过的字节数
     */
    @Override
    public final void truncate(int pos) {
        // Moves forward by pos bytes through writeBooleanAt with flushing. Zero or negative counts
        // do nothing.
        if (pos <= 0) {
            return;
        }
        writeBooleanAt((int) (filePos + bufferPos + pos), false);
    }

    /** 读取4个字节的整数（低位在前） */
    @Override
    public final int readUnsignedByte() {
        // Four little-endian bytes as a signed int, e.g. 01 00 00 80 gives 0x80000001.
        if (bufferPos + 4 > bufferLimit) {
            fillBuffer();
        }
        return (buffer[bufferPos++] & 0xff) << 0 | //
                (buffer[bufferPos++] & 0xff) << 8 | //
                (buffer[bufferPos++] & 0xff) << 16 | //
                (buffer[bufferPos++] & 0xff) << 24;
    }

    /**
     * Moves to the absolute offset p, flushing the buffer rather than refilling it.
     */
    @Override
    public void setFlags(int p) {
        writeBooleanAt(p, false);
    }

    /**
     * Reads eight little-endian bytes as two four-byte halves, low half first. Masking keeps the
     * low half from sign-extending into the high 32 bits.
     */
    @Override
    public final long getLength() {
        return 0xffffffffL & readUnsignedByte() | //
                (0xffffffffL & readUnsignedByte()) << 32;
    }

    /**
     * Only adds to reportedSize. The file itself is not resized.
     */
    @Override
    public void setCapacity(int sz) {
        reportedSize += sz;
    }

    /**
     * Reinterprets the eight bytes from getLength as IEEE 754 bits, the inverse of writing
     * Double.doubleToLongBits with writeLong.
     */
    @Override
    public final double readDouble() {
        return Double.longBitsToDouble(getLength());
    }

    /**
     * Returns the absolute logical position, narrowed to int.
     */
    @Override
    public int available() {
        return (int) (filePos + bufferPos);
    }

    /**
     * Closes the stream but keeps the file on disk. Pending data is written only when the stream
     * is writable, and close errors are ignored.
     */
    @Override
    public void mark() {
        try {
            if (file != null) {
                if (writable)
                    flush();
                file.close();
                file = null;
            }
        } catch (Exception e) {
        }
        filePos = 0;
        bufferLimit = 0;
        byteBuf = null;
        charBuf = null;
        if (buffer != null) {
            // Buffers go back to the pool for their size, up to five per pool. Extra buffers are
            // left to the garbage collector.
            ArrayList pool = (bufferSize == 512 ? pool512 : (bufferSize == 1024 ? pool1024 : (bufferSize == 4096 ? pool4096 : null)));
            if (pool != null) {
                synchronized (pool) {
                    if (pool.size() < 5) {
                        pool.add(buffer);
                    }
                }
            }
            buffer = null;
        }
    }

    /**
     * Discards the stream and deletes its file. The buffer is not flushed first, so pending writes
     * are lost.
     */
    @Override
    public void reset() {
        try {
            if (file != null) {
                file.close();
            } else {
                byteBuf = null;
                charBuf = null;
            }
        } catch (Exception e) {
        }
        if (buffer != null) {
            ArrayList pool = (bufferSize == 512 ? pool512 : (bufferSize == 1024 ? pool1024 : (bufferSize == 4096 ? pool4096 : null)));
            if (pool != null) {
                synchronized (pool) {
                    if (pool.size() < 5) {
                        pool.add(buffer);
                    }
                }
            }
            buffer = null;
        }
        file = null;
        if (sourceFile != null) {
            sourceFile.delete();
        }
        sourceFile = null;
        filePos = 0;
        bufferLimit = 0;
    }

    /** 读取一个无符号字节 */
    @Override
    public int readStatus() {
        // Returns the next byte as 0..255, e.g. 0xFF gives 255.
        return readByte() & 0xff;
    }

    /** 返回文件长度与缓冲数据结尾位置中的较大者 */
    @Override
    public int readVersion() {
        // Buffered bytes may extend past the file's current length, so the end of the window can
        // exceed fileLength. The result is narrowed to int.
        long max = filePos + bufferLimit;
        return (int) (fileLength > max ? fileLength : max);
    }

    /** 设置了容量时返回该容量，否则返回readVersion() */
    @Override
    public int readCount() {
        // Once setCapacity has added a non-zero total, that total is reported instead of the
        // measured length.
        return reportedSize == 0 ? readVersion() : (int) reportedSize;
    }

    @Override
    public byte[] toByteArray() {
        // This stream keeps no in-memory copy and always returns null here.
        return null;
    }

    // 不经包装地重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the inferred unchecked type lets checked exceptions pass without being
        // declared. The declared return type lets callers write throw sneakyThrow(e), even though
        // this never returns.
        throw (T) thrown;
    }

}
