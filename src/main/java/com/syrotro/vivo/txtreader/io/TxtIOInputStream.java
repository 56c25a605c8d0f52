/*
 * Adapts an ITxtIOListener to InputStream so stream-based code can read through it. Reads, close,
 * skip and reset all delegate to the listener, and available reports the listener's full length
 * cast to int.
 */
package com.syrotro.vivo.txtreader.io;

import java.io.IOException;
import java.io.InputStream;

public class TxtIOInputStream extends InputStream {

    private ITxtIOListener listener;
    private int mark;
    private byte[] singleByte;

    /**
     * Instantiates a new TxtIOInputStream.
     *
     * @param listener the listener
     */
    public TxtIOInputStream(ITxtIOListener listener) {
        super();
        this.listener = listener;
        singleByte = new byte[1];
    }

    @Override
    public int available() {
        return (int) listener.length();
    }

    @Override
    public void close() {
        listener.close();
    }

    /**
     * 记录reset()要定位到的位置。此方法一般与reset()方法配合使用
     */
    @Override
    public synchronized void mark(int readlimit) {
        mark = readlimit;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() throws IOException {
        // read(byte[]) must return exactly 1; otherwise, including at end of data, IOException is
        // thrown instead of -1. The mask maps the signed byte into 0 to 255, so (byte) 0xE4, which
        // is -28, becomes 228.
        int result = read(singleByte);
        if (result != 1) {
            throw new IOException("TxtIOInputStream read error");
        }
        return singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int byteOffset, int byteCount) {
        return listener.read(b, byteOffset, byteCount);
    }

    /**
     * 将inputstream的当前位置重新定位到mark()记录的位置，当没有调用过mark时，reset会把该流重定位到流的开始
     */
    @Override
    public synchronized void reset() {
        listener.seek(mark, ITxtIOListener.SEEK_SET);
    }

    @Override
    public long skip(long byteCount) {
        return listener.seek(byteCount, ITxtIOListener.SEEK_CUR);
    }
}
