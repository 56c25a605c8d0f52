package emo.fc.log;

import emo.system.ErrorLog;

/**
 * Records an exception that a file filter caught and went on from.
 */
public class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable t) {
        ErrorLog.logException(t);
    }
}
