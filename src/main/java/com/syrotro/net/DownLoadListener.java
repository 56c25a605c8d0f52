/*
 * Callbacks a download ends with: cancel, failure with code and message, or success.
 */
package com.syrotro.net;

/**
 * desc   : 下载回调类
 */
public interface DownLoadListener {
    void onCancel();

    public void onFailure(int error, String msg);

    public void onSuccess();
}
