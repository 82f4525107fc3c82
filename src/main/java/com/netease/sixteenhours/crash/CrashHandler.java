/*
 * A process-wide handler for uncaught exceptions. It keeps the handler installed before it and
 * passes each crash on to that handler after saving the stack trace.
 */
package com.netease.sixteenhours.crash;

import android.util.Log;

import com.netease.sixteenhours.file.FileManage;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 抓取错误日志。getInstance installs the handler the first time it is called; an uncaught
 * exception is logged and written to 16HOUR/crash/<millis>.log, and then handed to the handler
 * that was in place before, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
		// The old handler is captured before it is replaced, so the chain ends at the handler that
		// was there first. getInstance builds only one instance, so the chain never loops back to
		// this class.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String trace = writer.toString();
		Log.e("CrashHandler", trace);
		FileManage.fileFromBytes(trace, FileManage.getSDPath("crash")
				+ System.currentTimeMillis() + ".log");
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
