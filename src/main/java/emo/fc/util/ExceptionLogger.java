package emo.fc.util;

import emo.system.ErrorLog;

/**
 * Records an exception that a file filter caught and went on from.
 */
public class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Throwable t) {
        ErrorLog.logException(t);
    }
}
