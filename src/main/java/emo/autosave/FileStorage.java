/*
 * Buffers reads and writes to a RandomAccessFile through one 8192-byte ByteBuffer, chunk, held by
 * the parent class. Reading fills chunk from the file and tracks chunkEnd, the file offset just
 * past the loaded bytes, and chunkLimit, the count of valid bytes in it. Writing stages bytes at
 * index pending and writes the buffer out at 8192 bytes, adding to flushedBytes. Both sides use
 * the same chunk, and seekTo and skipForward flush staged bytes before moving the file pointer.
 * The long, int and length calls go straight to the file.
 */
package emo.autosave;

import emo.commonkit.FileFormatUtil;
import emo.system.ErrorLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

class FileStorage extends StreamBase {

    private RandomAccessFile randomAccessFile;
    private File sourceFile;
    /**
     * Holds the value from FileFormatUtil.getCachedFormat for a writable open; -1 means close has
     * nothing to pass back.
     */
    private int cachedFormat = -1;

    protected FileStorage(File paramFile, String paramString)
            throws FileNotFoundException {
        open(paramFile, paramString);
    }

    /**
     * Reads up to 8192 bytes from the file pointer into chunk's backing array and returns read's
     * count, -1 at end of file; exceptions leave unchecked.
     */
    private int fillBuffer(ByteBuffer paramByteBuffer) {
        try {
            byte[] arrayOfByte = this.chunk.array();
            int i = this.randomAccessFile.read(arrayOfByte);
            this.chunk.position(0);
            this.chunk.put(arrayOfByte);
            return i;
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    private void open(File paramFile, String paramString)
            throws FileNotFoundException {
        // getCachedFormat is called only for modes other than "r", because the && short-circuits;
        // a result other than -1 is kept for close and triggers stub before the file is opened.
        if ((!paramString.equalsIgnoreCase("r"))
                && ((this.cachedFormat = FileFormatUtil.getCachedFormat(paramFile)) != -1)) {
            FileFormatUtil.stub(paramFile);
        }

        this.randomAccessFile = new RandomAccessFile(paramFile, paramString);
        this.sourceFile = paramFile;
        resetBuffer();
    }

    /**
     * Starts with an empty buffer and every counter at zero, so the first readByte refills and the
     * first write lands at index 0.
     */
    private void resetBuffer() {
        this.chunk = ByteBuffer.allocate(8192);
        this.chunkEnd = 0L;
        this.chunkLimit = 0;
        this.pending = 0;
        this.flushedBytes = 0L;
    }

    /**
     * With data, chunkEnd advances by the count and reading restarts at index 0; with none,
     * position is left at 1, which readByte takes as the end signal.
     */
    private void refillBuffer() {
        this.chunkLimit = fillBuffer(this.chunk);
        if (this.chunkLimit > 0) {
            this.chunkEnd += this.chunkLimit;
            this.chunk.position(0);
        } else {
            this.chunk.clear();
            this.chunk.position(1);
        }
        syncPosition();
    }

    /**
     * Copies from chunk when the request fits; otherwise copies what is left, may read the rest
     * from the file, and refills. Returns the count copied, or -1 when position is past
     * chunkLimit.
     */
    @Override
    public int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {

        int i = 0;
        try {
            if (this.chunkLimit == 0) {
                refillBuffer();
            }
            if (this.chunk.position() + paramInt2 <= this.chunkLimit) {
                System.arraycopy(this.chunk.array(), this.chunk.position(),
                        paramArrayOfByte, paramInt1, paramInt2);
                this.chunk.position(this.chunk.position() + paramInt2);
                i = paramInt2;
            } else {
                int k = this.chunkLimit - this.chunk.position();
                if (k >= 0) {
                    System.arraycopy(this.chunk.array(),
                            this.chunk.position(), paramArrayOfByte, paramInt1,
                            k);
                    this.chunk.position(this.chunk.position() + k);
                    int j = 0;
                    // Only a chunk consumed to its full capacity is bypassed: at position 8000 of
                    // a full chunk, a request of 500 copies 192 bytes, reads 308 directly into the
                    // destination, and returns 500.
                    if ((this.chunk.position() == this.chunk.capacity())
                            && (paramArrayOfByte.length > paramInt1 + k)) {
                        j = readRaw(paramArrayOfByte, paramInt1 + k,
                                paramInt2 - k);
                    }
                    // Bytes read past the buffer are added to chunkEnd so getPosition stays right
                    // after the following refill.
                    this.chunkEnd += ((j == -1) ? 0 : j);
                    i = (j == -1) ? k : j + k;
                } else {
                    i = -1;
                }
                refillBuffer();
            }
        } catch (Exception localException) {
            ErrorLog.logException(localException);
        }
        return i;
    }

    /**
     * Stores at absolute index pending, ignoring chunk's position, and writes the full buffer once
     * 8192 bytes are staged.
     */
    @Override
    public void writeByte(byte paramByte) throws IOException {
        this.chunk.put(this.pending, paramByte);
        this.pending += 1;
        if (this.pending == 8192) {
            this.randomAccessFile.write(this.chunk.array(), 0, this.pending);
            this.flushedBytes += this.pending;
            this.pending = 0;
        }
    }

    @Override
    public int readRaw(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws IOException {
        return this.randomAccessFile.read(paramArrayOfByte, paramInt1,
                paramInt2);
    }

    /**
     * A target inside the loaded window [chunkEnd - chunkLimit, chunkEnd) only moves chunk's
     * position: chunkEnd 16384, chunkLimit 8192 and target 10000 give 8192 + (10000 - 16384) =
     * 1808. Otherwise staged writes are flushed, the buffer emptied and the file pointer moved, so
     * the next read refills from the target. Targets below 0 or past the file length throw
     * EOFException unchecked.
     */
    @Override
    public void seekTo(long paramLong) {
        try {
            if ((paramLong < 0L) || (paramLong > this.sourceFile.length())) {
                throw new EOFException();
            }
            if ((paramLong < this.chunkEnd)
                    && (paramLong >= this.chunkEnd - this.chunkLimit)) {
                this.chunk.position(this.chunkLimit
                        + (int) (paramLong - this.chunkEnd));
            } else {
                flushBuffer();

                this.chunk = ByteBuffer.allocate(8192);
                this.chunkLimit = 0;

                this.chunkEnd = paramLong;

                seekFile(paramLong);

            }
            // Every successful seek clears the end flag readByte sets.
            this.eof = false;
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    /**
     * Returns -99 and sets eof when a refill finds no data; refillBuffer signals that by leaving
     * position at 1 instead of 0.
     */
    @Override
    public byte readByte() {
        if (this.chunk.position() + 1 > this.chunkLimit) {
            refillBuffer();
            if (this.chunk.position() != 0) {
                this.lastByte = -99;
                this.eof = true;
            } else {
                this.lastByte = this.chunk.get();
            }
        } else {
            this.lastByte = this.chunk.get();
        }
        return this.lastByte;
    }

    @Override
    public void seekFile(long paramLong) {
        try {
            this.randomAccessFile.seek(paramLong);
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    /**
     * Appends while the total stays below 8192; otherwise tops the buffer up to 8192, writes it,
     * and sizes the rest k. With pending 8000 and 500 bytes, 192 complete the buffer and 308
     * become pending; with 20000 bytes, the remaining 19808 go straight to the file and pending
     * stays 0.
     */
    @Override
    public void writeBuffered(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        int j;
        int k;
        if (this.pending + paramInt2 < 8192) {
            this.chunk.position(this.pending);
            this.chunk.put(paramArrayOfByte, paramInt1, paramInt2);
            this.pending += paramInt2;
        } else {
            this.chunk.position(this.pending);
            this.chunk.put(paramArrayOfByte, paramInt1, 8192 - this.pending);

            writeRaw(this.chunk.array(), 0, 8192);
            this.flushedBytes += 8192L;

            j = 8192 - this.pending;

            this.pending = 0;

            k = paramInt2 - j;
            if (k >= 8192) {
                writeRaw(paramArrayOfByte, paramInt1 + j, k);
                this.flushedBytes += k;
            } else {
                this.chunk.position(0);
                this.chunk.put(paramArrayOfByte, paramInt1 + j, k);
                this.pending = k;
            }
        }
    }

    /**
     * Inside the staged window only pending is cut back: flushedBytes 8192, pending 100 and target
     * 8250 leave pending 58. A target equal to flushedBytes or outside the window flushes, moves
     * the file pointer there and counts it as written.
     */
    @Override
    public void skipForward(long paramLong) throws EOFException {
        if (paramLong < 0L) {
            throw new EOFException();
        }
        if ((paramLong > this.flushedBytes)
                && (paramLong <= this.flushedBytes + this.pending)) {
            this.pending = ((int) (paramLong - this.flushedBytes));
        } else {
            flushBuffer();

            seekFile(paramLong);

            this.flushedBytes = paramLong;
        }
    }

    @Override
    public void writeRaw(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        try {
            this.randomAccessFile.write(paramArrayOfByte, paramInt1, paramInt2);
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    /**
     * Writes staged bytes when paramInt more would reach 8192, so a following write of that size
     * starts in an empty buffer.
     */
    @Override
    public void flushIfFull(int paramInt) throws IOException {
        if (this.pending + paramInt >= 8192) {
            this.randomAccessFile.write(this.chunk.array(), 0, this.pending);
            this.flushedBytes += this.pending;
            this.pending = 0;
        }
    }

    @Override
    public void setFileLength(long paramLong) throws IOException {
        this.randomAccessFile.setLength(paramLong);
    }

    /**
     * Goes to the file at its current pointer; bytes still staged in chunk are not written first,
     * so flushBuffer must come before it when order matters.
     */
    @Override
    public void writeLongValue(long paramLong) throws IOException {
        this.randomAccessFile.writeLong(paramLong);
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.randomAccessFile.close();
        // The cached format value is handed back once, after the file is closed, then reset to -1.
        if (this.cachedFormat != -1) {
            FileFormatUtil.detectFormatLegacy(this.sourceFile, this.cachedFormat);
            this.cachedFormat = -1;
        }
        this.sourceFile = null;
    }

    /**
     * Writes the staged bytes, possibly none, and moves them into flushedBytes so getBytesWritten
     * is unchanged.
     */
    @Override
    public void flushBuffer() {
        writeRaw(this.chunk.array(), 0, this.pending);
        this.flushedBytes += this.pending;
        this.pending = 0;
    }

    /**
     * Read offset: start of the loaded window plus position in it; after loading 8192 bytes at
     * offset 0 and reading 100, it is 0 + 100 = 100.
     */
    @Override
    public long getPosition() {
        return this.chunkEnd - this.chunkLimit + this.chunk.position();
    }

    /**
     * Write offset: bytes written to the file plus those still staged.
     */
    @Override
    public long getBytesWritten() {
        return this.flushedBytes + this.pending;
    }

    @Override
    public long getFileLength() throws IOException {
        return this.randomAccessFile.length();
    }

    @Override
    public long readLongValue() throws IOException {
        return this.randomAccessFile.readLong();
    }

    @Override
    public int readIntValue() throws IOException {
        return this.randomAccessFile.readInt();
    }

    @Override
    public RandomAccessFile getFile() {
        return this.randomAccessFile;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
