/*
 * Static entry points that forward to FileSystemShare; the five-argument shareFileForCommons
 * shares without renaming by passing false.
 */
package com.syrotro.vivo.txtreader.share;

import android.content.Context;

public class FileShare extends FileSystemShare {
    public static void shareFile(Context context, String filePath, String packageName, String showTitle) {
        // Being static, this hides the parent method rather than overriding it, and calls it
        // directly.
        FileSystemShare.shareFile(context, filePath, packageName, showTitle);
    }

    public static void shareFileForCommons(Context context, String showTitle, String shareFilePath, String packageName,
                                           String className) {
        shareFileForCommons(context, showTitle, shareFilePath, packageName, className, false);
    }

    public static void shareFileForCommons(Context context, String showTitle, String shareFilePath, String packageName,
                                           String className, boolean isReNameed) {
        // Arguments are reordered to ShareCommonFiles order: package, class, title, path, context,
        // then the rename flag.
        FileSystemShare.ShareCommonFiles(packageName, className, showTitle, shareFilePath, context, isReNameed);
    }

    interface FileShareCallBack {
        void onFileShareReady(String path);
    }
}
