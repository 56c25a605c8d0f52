package com.syrotro.vivo.txtreader.io;

/**
 * Random-access I/O backend for a text file; TxtIOInputStream adapts it to InputStream.
 */
public interface ITxtIOListener {
    /**
     * The constant SEEK_SET.
     */
    public final static int SEEK_SET = 0;
    /**
     * seek mode.
     */
    public final static int SEEK_CUR = 65536;

    /**
     * open.
     *
     * @param uri 资源路径
     * @param coding 文件编码
     * @param callBack 回调
     *
     * @return success
     */
    int open(String uri, String coding, ITxtIOCallBack callBack);

    /**
     * read txt.
     *
     * @param buffer buffer
     * @param off off
     * @param len length
     *
     * @return result
     */
    int read(byte[] buffer, int off, int len);

    /**
     * write txt.
     *
     * @param buffer buffer
     * @param off offset
     * @param len length
     */
    void write(byte[] buffer, int off, int len);

    /**
     * get file length.
     *
     * @return file length
     */
    long length();

    /**
     * seek.
     *
     * @param offset offset
     * @param mode mode
     *
     * @return position
     */
    long seek(long offset, int mode);

    /**
     * get file path.
     *
     * @return path
     */
    String getFilePath();

    /**
     * close.
     *
     * @return success
     */
    int close();
}
