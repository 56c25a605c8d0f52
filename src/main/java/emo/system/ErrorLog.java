/*
 * Appends timestamped entries to a file named nimbuslog in the documents directory (storage path
 * type 0). Each entry has a header line with the date, then the app version, then either a message
 * or a stack trace. Once the file grows past 100 KB it is deleted and started again. Any failure
 * while writing is caught and dropped, so logging never throws to its caller.
 */
package emo.system;

import emo.main.SystemConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 错误日志记录：以日志形式保存到文档目录下的日志文件中
 *
 *
 */
public class ErrorLog {

    public static void logMessage(String str) {
        File log = new File(StoragePaths.getPath(0) + "/nimbuslog");
        try {
            // 100 * 1024 = 102400 bytes. The size is checked before writing, so one entry can push
            // the file over the limit, and the file is only cleared on the next call.
            if (log.exists() && log.length() > 100 * 1024) {
                log.delete();
            }
            PrintStream ps = new PrintStream(new FileOutputStream(log, true));
            // The quoted parts of the pattern are literal text, so the header is a line break, "
            // Exception:", the date, and another line break.
            SimpleDateFormat sdf = new SimpleDateFormat("'\r\n Exception:'yyyy.MM.dd HH:mm:ss'\r\n'");
            ps.print(sdf.format(new Date()));
            ps.print(" \r\n version ;" + SystemConfig.getVersion() + "\r\n");
            ps.print(str);
            ps.close();
        } catch (Throwable th) {
        }
    }

    public static void logError(String errMsg, Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        File log = new File(StoragePaths.getPath(0) + "/nimbuslog");
        try {
            if (log.exists() && log.length() > 100 * 1024) {
                log.delete();
            }
            PrintStream ps = new PrintStream(new FileOutputStream(log, true));
            SimpleDateFormat sdf = new SimpleDateFormat("'\r\n Exception:'yyyy.MM.dd HH:mm:ss'\r\n'");
            ps.print(sdf.format(new Date()));
            ps.print(" \r\n version ;" + SystemConfig.getVersion() + "\r\n");
            // The trace, with any causes, goes into the same appending stream right after the
            // version line.
            t.printStackTrace(ps);
            ps.close();
        } catch (Throwable th) {
        }
    }


    /** Logs the message code, then the exception's stack trace, as two entries of the log. */
    public static void logMessage(String code, Throwable t) {
        logMessage(code);
        logException(t);
    }
}
