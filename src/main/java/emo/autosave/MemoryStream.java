/*
 * Keeps stream bytes in a heap ByteBuffer that grows as data is written. Writes go to the absolute
 * index cursor, while reads advance the buffer's own position, so the two move separately.
 * writeBuffered and toByteArray also move the read position. toByteArray returns the bytes up to
 * the higher of cursor and highWater. Calls that only make sense on a file throw IOException.
 */
package emo.autosave;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class MemoryStream extends StreamBase {
    private int bufferLimit = 8192;
    
    protected MemoryStream(byte[] arr) {
        // Copies arr and rewinds; size marks the end of readable data, so reads stop after
        // arr.length bytes.
        this.buffer = ByteBuffer.allocate(arr.length);
        this.buffer.put(arr);
        reset();
        this.size = arr.length;
    }
    
    protected MemoryStream() {
        this.buffer = ByteBuffer.allocate(8192);
        reset();
        this.size = this.buffer.capacity();
    }
    
    public void reset() {
        ((Buffer) this.buffer).position(0);
        this.mark = 0L;
        this.cursor = 0;
        this.highWater = 0L;
    }
    
    @Override
    public int read(byte[] arr, int offset, int len) {
        // Clamps the request to the bytes left before size; returns -1 when none remain or len is
        // zero or negative.
        if (this.buffer.position() + len > this.size) {
            len = this.size - this.buffer.position();
        }
        if (len <= 0) {
            return -1;
        }
        this.buffer.get(arr, offset, len);
        return len;
    }
    
    @Override
    public void writeByte(byte val) {
        // When the cursor reaches capacity, the buffer is replaced by one 8192 bytes larger
        // holding all old bytes.
        this.buffer.put(this.cursor, val);
        this.cursor++;
        if (this.cursor == this.buffer.capacity()) {
            ByteBuffer bb = ByteBuffer.allocate(this.buffer.capacity() + 8192);
            bb.put(this.buffer.array());
            this.buffer = bb;
            this.size = this.buffer.capacity();
        }
    }
    
    @Override
    public int readRaw(byte[] arr, int offset, int len) {
        return read(arr, offset, len);
    }
    
    @Override
    public void seekTo(long pos) {
        if (pos < 0) {
            throw new IllegalArgumentException();
        }
        ((Buffer) this.buffer).position((int) pos);
        this.seekValid = false;
    }
    
    @Override
    public byte readByte() {
        // Each time the read position passes another 8192 bytes, refill is called and the
        // threshold moves up by 8192.
        if (this.buffer.position() >= this.bufferLimit) {
            refill();
            this.bufferLimit += 8192;
        }
        byte readByte = this.buffer.get();
        this.lastByte = readByte;
        return readByte;
    }
    
    @Override
    public void setFileLength(long size) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }
    
    @Override
    public void writeBuffered(byte[] src, int offset, int len) {
        // Grows to cursor + len + 8192 when the data would reach capacity, keeping the first
        // cursor bytes; cursor 8000 and len 500 give capacity 16692.
        if (this.cursor + len >= this.buffer.capacity()) {
            ByteBuffer results = ByteBuffer.allocate(this.cursor + len + 8192);
            results.put(this.buffer.array(), 0, this.cursor);
            this.buffer = results;
            this.size = this.buffer.capacity();
        }
        ((Buffer) this.buffer).position(this.cursor);
        this.buffer.put(src, offset, len);
        this.cursor += len;
    }
    
    @Override
    public void skipForward(long pos) {
        if (pos < 0) {
            throw new IllegalArgumentException();
        }
        // Moving the cursor back records the old position in highWater: with cursor 100,
        // skipForward(40) leaves highWater 100, so toByteArray still returns 100 bytes.
        if (this.cursor > pos && this.cursor > this.highWater) {
            this.highWater = this.cursor;
        }
        this.cursor = (int) pos;
    }
    
    @Override
    public void writeRaw(byte[] arr, int off, int len) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }
    
    @Override
    public void flushIfFull(int extra) {
        if (this.cursor + extra >= this.buffer.capacity()) {
            // Grows capacity by the current cursor, keeping the first cursor bytes.
            ByteBuffer cpb = ByteBuffer.allocate(this.buffer.capacity() + this.cursor);
            cpb.put(this.buffer.array(), 0, this.cursor);
            this.buffer = cpb;
            this.size = this.buffer.capacity();
        }
    }
    
    @Override
    public void resize(long length) {
        // Only ever grows the buffer.
        if (length > this.buffer.capacity()) {
            ByteBuffer cpb = ByteBuffer.allocate((int) length);
            this.cursor = this.cursor > length ? (int) length : this.cursor;
            cpb.put(this.buffer.array(), 0, this.cursor);
            this.buffer = cpb;
            this.size = this.buffer.capacity();
        }
    }
    
    @Override
    public void writeLongValue(long length) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }
    
    @Override
    public void flush() {
        super.flush();
    }
    
    @Override
    public byte[] toByteArray() {
        int len = (int) Math.max(this.cursor, this.highWater);
        // With nothing written, or data reaching capacity, the backing array itself is returned
        // rather than a copy.
        if (len == 0 || len >= this.buffer.capacity()) {
            return this.buffer.array();
        }
        ByteBuffer result = ByteBuffer.allocate(len);
        ((Buffer) this.buffer).position(0);
        this.buffer.get(result.array(), 0, len);
        return result.array();
    }
    
    @Override
    public void close() {
    }
    
    @Override
    public long getPosition() {
        return this.buffer.position();
    }
    
    @Override
    public long getBytesWritten() {
        return this.cursor;
    }
    
    @Override
    public long getSize() {
        // Capacity, not bytes written; Integer.MAX_VALUE when there is no buffer.
        if (this.buffer != null) {
            return this.buffer.capacity();
        }
        return Integer.MAX_VALUE;
    }
    
    @Override
    public long getFileLength() throws IOException {
        throw new IOException("not file stream, don't call this method");
    }
    
    @Override
    public int readIntValue() throws IOException {
        throw new IOException("not file stream, don't call this method");
    }
    
    @Override
    public RandomAccessFile getFile() {
        return null;
    }
}
