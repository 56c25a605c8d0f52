/*
 * Holds one process-wide static flag, mSaveEnable, which starts as false.
 */
package com.syrotro.pdf;

public class SaveState {
    public static boolean mSaveEnable = false;
}
