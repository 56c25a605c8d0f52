package emo.autosave;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Common part of the two RecordStream backends: the in-memory stream and the file stream. A
 * backend supplies the byte-level reads, writes and positioning; this class builds the typed
 * values on them (big-endian, as RecordStream.readLong expects) and answers the older names of
 * DataStream through them.
 */
abstract class StreamBase implements DataStream {

    // state of the in-memory backend
    protected ByteBuffer buffer;
    protected long mark;
    protected int cursor;
    protected long highWater;
    protected int size;
    protected boolean seekValid;

    // state of the file backend: the read-ahead window and the pending output
    protected ByteBuffer chunk;
    protected long chunkEnd;
    protected int chunkLimit;
    protected int pending;
    protected long flushedBytes;

    protected boolean eof;
    protected byte lastByte;

    public abstract int read(byte[] b, int off, int len);

    public abstract void writeByte(byte b) throws IOException;

    public abstract int readRaw(byte[] b, int off, int len) throws IOException;

    /** Moves the read position. */
    public abstract void seekTo(long pos);

    public abstract byte readByte();

    public abstract void writeBuffered(byte[] b, int off, int len);

    /** Moves the write position. */
    public abstract void skipForward(long pos) throws EOFException;

    /** Writes straight to the storage, past any pending output. */
    public abstract void writeRaw(byte[] b, int off, int len) throws IOException;

    /** Makes room for count more bytes of output. */
    public abstract void flushIfFull(int count) throws IOException;

    public abstract void setFileLength(long length) throws IOException;

    /** The read position. */
    public abstract long getPosition();

    /** The write position: the bytes written so far, pending ones included. */
    public abstract long getBytesWritten();

    public abstract long getFileLength() throws IOException;

    /** The file under a file backend; null for an in-memory one. */
    public abstract RandomAccessFile getFile();

    /**
     * Called when the read position reaches the end of what is loaded: with nothing more to
     * load, the stream is at its end.
     */
    protected void refill() {
        if (this.buffer != null && this.buffer.position() >= this.size) {
            this.eof = true;
        }
    }

    /** Records the read position reached after a refill. */
    protected void syncPosition() {
        this.mark = getPosition();
    }

    /** Moves the storage position itself; a backend without a file just moves its read position. */
    public void seekFile(long pos) {
        seekTo(pos);
    }

    public void writeLongValue(long value) throws IOException {
        requireFile().writeLong(value);
    }

    public long readLongValue() throws IOException {
        return requireFile().readLong();
    }

    public int readIntValue() throws IOException {
        return requireFile().readInt();
    }

    private RandomAccessFile requireFile() throws IOException {
        RandomAccessFile file = getFile();
        if (file == null) {
            throw new IOException("not file stream, don't call this method");
        }
        return file;
    }

    /** Enlarges the storage to length bytes; a shorter length leaves it as it is. */
    public void resize(long length) throws IOException {
        if (length > getFileLength()) {
            setFileLength(length);
        }
    }

    /** The size of the storage. */
    public long getSize() {
        try {
            return getFileLength();
        } catch (IOException e) {
            return 0L;
        }
    }

    /** The whole content of the storage, read from its start. */
    public byte[] toByteArray() {
        flushBuffer();
        RandomAccessFile file = getFile();
        if (file == null) {
            return new byte[0];
        }
        try {
            long here = file.getFilePointer();
            byte[] bytes = new byte[(int) file.length()];
            file.seek(0L);
            file.readFully(bytes);
            file.seek(here);
            return bytes;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Writes out the output held back; a backend that writes at once holds none. */
    public void flushBuffer() {
        this.flushedBytes += this.pending;
        this.pending = 0;
    }

    public void flushPending() {
        flushBuffer();
    }

    public void flush() {
        flushBuffer();
    }

    public void close() throws IOException {
        flushBuffer();
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    public boolean reachedEnd() {
        return this.eof;
    }

    public boolean isEof() {
        return this.eof;
    }

    public boolean hasMore() {
        return !this.eof;
    }

    // typed writes, big-endian

    public void write(int b) throws IOException {
        writeByte((byte) b);
    }

    public void writeBoolean(boolean b) throws IOException {
        writeByte((byte) (b ? 1 : 0));
    }

    public void writeShort(int v) throws IOException {
        writeByte((byte) (v >>> 8));
        writeByte((byte) v);
    }

    public void writeChar(int v) throws IOException {
        writeShort(v);
    }

    public void writeInt(int v) throws IOException {
        writeShort(v >>> 16);
        writeShort(v);
    }

    public void writeLong(long v) throws IOException {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    /** The char count as an int (-1 for null), then each char in two bytes. */
    public void writeString(String s) throws IOException {
        if (s == null) {
            writeInt(-1);
            return;
        }
        int length = s.length();
        writeInt(length);
        for (int i = 0; i < length; i++) {
            writeChar(s.charAt(i));
        }
    }

    // typed reads, big-endian

    public short readShort() {
        int high = readByte() & 0xFF;
        int low = readByte() & 0xFF;
        return (short) ((high << 8) | low);
    }

    public char readChar() {
        return (char) readShort();
    }

    public int readInt() {
        int high = readShort() & 0xFFFF;
        int low = readShort() & 0xFFFF;
        return (high << 16) | low;
    }

    public String readString() {
        int length = readInt();
        if (length < 0 || this.eof) {
            return null;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = readChar();
        }
        return new String(chars);
    }

    // the older names of DataStream

    public void writeIntAt(int i) throws IOException {
        writeInt(i);
    }

    public void seek(long pos) throws IOException {
        seekTo(pos);
    }

    public int position() {
        return (int) getPosition();
    }

    public int readBuffer(byte[] current, int start, int dataSize) throws IOException {
        return readRaw(current, start, dataSize);
    }

    public void setPosition(long l) {
        try {
            skipForward(l);
        } catch (EOFException e) {
            this.eof = true;
        }
    }

    public void writeBuffer(byte[] b, int i, int reallength) {
        writeBuffered(b, i, reallength);
    }

    public void skip(int i) throws IOException {
        seekTo(getPosition() + i);
    }

    public void skipTo(long pos) throws EOFException {
        skipForward(pos);
    }

    public void skipBytes(int i) throws IOException {
        skip(i);
    }

    public void truncate(long newLength) throws IOException {
        setFileLength(newLength);
    }

    public void setLength(long newLength) throws IOException {
        setFileLength(newLength);
    }

    /** Starts reading and writing again from the beginning. */
    public void reset() {
        flushBuffer();
        seekTo(0L);
        setPosition(0L);
        this.eof = false;
    }

    public void rewind() {
        seekTo(0L);
        this.eof = false;
    }

    public long getLength() {
        return getBytesWritten();
    }

    public long getPointer() {
        return getBytesWritten();
    }

    public long readLongField() throws IOException {
        return readLongValue();
    }
}
