/*
 * Callbacks passed to ITxtIOListener.open: rename takes old and new URLs, and beginReading takes
 * no arguments.
 */
package com.syrotro.vivo.txtreader.io;

public interface ITxtIOCallBack {
    /**
     * 更换url交割。
     */
    void rename(String oldUrl, String newUrl);

    /**
     * url准备好后的回调.
     */
    void beginReading();
}
