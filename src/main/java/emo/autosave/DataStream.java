/*
 * Declares the byte-stream operations the autosave code works through: reading and writing
 * primitives, strings and raw buffers, moving and querying the position, changing the length,
 * flushing, and reaching the backing RandomAccessFile. Several operations appear under two names.
 */
package emo.autosave;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

interface DataStream {
    /**
     * read, readByte, readShort, readChar, readString and readInt declare no IOException, so an
     * implementation must deal with I/O failures itself; readIntValue, readLongValue,
     * readLongField and readRaw let them propagate.
     */
    int read(byte b[], int off, int len);

    void writeByte(byte b) throws java.io.IOException;

    void writeIntAt(int i) throws java.io.IOException;

    void seek(long pos) throws java.io.IOException;

    void writeString(String s) throws java.io.IOException;

    void writeBoolean(boolean b) throws java.io.IOException;

    boolean hasMore();

    int position();

    int readBuffer(byte current[], int start, int dataSize) throws IOException;

    void writeInt(int newdoccount) throws java.io.IOException;

    void setPosition(long l);

    byte readByte();

    void writeShort(int i) throws java.io.IOException;

    void writeLong(long l) throws java.io.IOException;

    void writeBuffer(byte b[], int i, int reallength);

    short readShort();

    void skip(int i) throws java.io.IOException;

    /**
     * skipTo and skipForward declare only EOFException, a subclass of IOException, as their
     * failure.
     */
    void skipTo(long pos) throws EOFException;

    void writeRaw(byte[] srcBytes, int start, int dataSize) throws IOException;

    void skipBytes(int i) throws java.io.IOException;

    void truncate(long newLength) throws java.io.IOException;

    char readChar();

    void setLength(long newLength) throws java.io.IOException;

    String readString();

    void flush();

    byte[] toByteArray();

    void reset();

    boolean isEof();

    void close() throws java.io.IOException;

    void rewind();

    long getLength();

    long getPointer();

    long readLongValue() throws java.io.IOException;

    long readLongField() throws java.io.IOException;

    int readIntValue() throws java.io.IOException;

    RandomAccessFile getFile();

    // the names RecordStream reads and writes through

    boolean reachedEnd();

    void seekTo(long pos);

    void skipForward(long pos) throws EOFException;

    void writeBuffered(byte[] b, int off, int len);

    int readRaw(byte[] b, int off, int len) throws IOException;

    void write(int b) throws IOException;

    void setFileLength(long length) throws IOException;

    long getPosition();

    long getBytesWritten();

    void seekFile(long pos);

    void writeChar(int v) throws IOException;

    void writeLongValue(long value) throws IOException;

    int readInt();

    void flushBuffer();

    long getFileLength() throws IOException;

    byte[] getBytes();

    void flushPending();
}
