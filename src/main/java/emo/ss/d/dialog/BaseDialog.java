/*
 * Base dialog type whose only constructor passes a null context to android.app.Dialog.
 */
package emo.ss.d.dialog;

import android.app.Dialog;

/**
 *
 * 对话框基类
 */
public class BaseDialog extends Dialog{

    protected BaseDialog() {
        super(null);
    }
}
