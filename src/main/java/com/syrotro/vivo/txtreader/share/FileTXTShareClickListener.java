/*
 * Single callback receiving a file type string and a Context.
 */
package com.syrotro.vivo.txtreader.share;

import android.content.Context;

public interface FileTXTShareClickListener {
    /**
     * 点击分享。
     */
    void callBack(String fileType, Context context);
}
