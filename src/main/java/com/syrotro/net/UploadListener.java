/*
 * Callbacks an upload ends with: cancel, failure with code and message, or success.
 */
package com.syrotro.net;

public interface UploadListener {

    void onCancel();

    public void onFailure(int error, String msg);

    public void onSuccess();
}
