/*
 * Installs itself as the process-wide uncaught-exception handler, appends each crash's stack trace
 * to a text file in the external storage root, then kills the process. init must be called once
 * for this to take effect. On a crash, handleException turns the trace into text with
 * getExceptionInfo. It then appends that text and a separator line through two
 * writeCrashInfoToFile calls.
 */
package com.hikvision.master.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * @description: 未捕捉的异常处理类，当在应用运行时发生了未捕捉的异常时，
 *               把错误的详细日志保存在外部存储中，以便排查问题
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** 日志标签 */
	private static final String TAG = CrashHandler.class.getSimpleName();

	/** CrashHandler实例 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 :单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 
	 * 初始化
	 */
	public void init(Context ctx) {
		// The previous handler is saved before this one replaces it, so uncaughtException can
		// reach it; the Context argument is not used.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true on every path, so this always takes the else branch. There
		// the process is killed by its own pid and then exits with status 10.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {// 自己处理异常
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
		Logger.i(TAG, "uncaughtException");
	}

	/**
	 *
	 * 处理异常
	 * 
	 * @param ex
	 * @return boolean
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable writes nothing but still reports that it was handled.
		if (ex != null) {
			String CRASH_RECORD_FILE_NAME = "zhyj_log.txt";
			// 读取外部存储文件根目录下面的txt文件，如果没有 就创建新的txt作为文本存储
			String CRASH_RECORD_FILE_PATH = Environment
					.getExternalStorageDirectory().getPath();

			File crashRecordFile = new File(CRASH_RECORD_FILE_PATH,
					CRASH_RECORD_FILE_NAME);
			// A failed create is only printed; FileWriter in append mode still creates the file if
			// it can.
			if (!crashRecordFile.exists()) {
				try {
					crashRecordFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String exceptionStr = getExceptionInfo(ex);

			// The trace and the separator are written in two separate open, append and close
			// cycles.
			writeCrashInfoToFile(crashRecordFile.getAbsolutePath(), exceptionStr);
			writeCrashInfoToFile(crashRecordFile.getAbsolutePath(),
					"---------------------\n");
			Logger.i(TAG, exceptionStr);
		}
		return true;
	}

	/**
	 *
	 * 获取错误信息
	 * 
	 * @param ex
	 * @return String
	 */
	private String getExceptionInfo(Throwable ex) {
		String str = null;
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			// The stack trace goes into an in-memory buffer and is decoded with the platform
			// default charset; str stays null only if that fails.
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			str = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != printStream) {
					printStream.close();
				}
				if (null != baos) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 *
	 * write the crash message to the file
	 * 
	 * @param filePath
	 * @param message
	 */
	private void writeCrashInfoToFile(String filePath, String message) {
		FileWriter fileWritter = null;
		try {
			// true opens the file for appending, so earlier crash reports are kept.
			fileWritter = new FileWriter(filePath, true);
			fileWritter.write(message);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fileWritter) {
					fileWritter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
