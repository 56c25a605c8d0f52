/*
 * A single instance installs itself in init as the default uncaught-exception handler, keeping the
 * previous handler. On a crash it logs the stack trace. When there is a log directory, it also
 * writes the trace with a timestamp to a crash-<millis>.log file there, then hands the exception
 * to the previous handler.
 */
package com.peldelia.emp.client.uitl;

import android.app.Application;
import android.content.Context;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 未捕获异常的处理：写入客户端日志与日志目录下的 crash 文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private Application application;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, Application application) {
		this.context = context;
		this.application = application;
		// The check keeps a second init from saving this handler as its own predecessor, which
		// would make the chained call recurse.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.e("CrashHandler", "未捕获异常：" + sw);
		String logDir = ResourceManager.getLogDir();
		if (logDir != null) {
			File dir = new File(logDir);
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"))) {
				out.write((DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS) + "\n" + sw).getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Passing the exception on lets the platform's usual crash handling still run.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
