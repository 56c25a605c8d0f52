package com.veltalio.mobile.push.utils;

import android.util.Log;

/**
 * 推送模块日志；DEBUG 为假时只记错误
 */
public class LogUtil {

    private static final String TAG = "push";

    public static boolean DEBUG = true;

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** 捕获到的异常信息 */
    public static void eCatch(String msg) {
        Log.e(TAG, "catch: " + msg);
    }
}
