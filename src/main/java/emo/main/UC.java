/*
 * Handles uncaught exceptions. When a context is present, an OutOfMemoryError opens a dedicated
 * activity and ends the process; any other throwable has its stack trace written to the Android
 * log. Every throwable that does not end the process is also passed to ErrorLog.
 */
package emo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import emo.system.ErrorLog;

public class UC implements Thread.UncaughtExceptionHandler {

    private Context context;

    private static final String OOM = "java.lang.OutOfMemoryError";

    public UC(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (context != null) {
            // Compares the exact class name, so only OutOfMemoryError itself matches, not a
            // subclass.
            if (e.getClass().getName().equals(OOM)) {
                Intent intent = new Intent(context, OutOfMemoryActivity.class);
                context.startActivity(intent);
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
            StringBuffer errorLog = new StringBuffer();
            for (int i = 0; i < e.getStackTrace().length; i++) {
                errorLog.append(e.getStackTrace()[i].toString() + "\n");
            }

            Log.i("ucc", errorLog + e.getMessage());
        }
        ErrorLog.logException(e);

    }
}
