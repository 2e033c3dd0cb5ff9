/*
 * Mirrors every log call to logcat and, for INFO and above, appends a formatted line to a rotating
 * set of files under the public Downloads folder. The public v/d/i/w/e methods pass into trace,
 * which logs to logcat and then hands qualifying messages, with the caller's stack frame, to
 * writeLog. writeLog builds the line, and recordLog appends it on a background task. Files are
 * indexed 0–9, each is capped at 2 MiB, and the current index is kept in Config between writes.
 */
package com.hikvision.master.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.pelnezo.utils.DateFormater;
import com.pelnezo.utils.FileService;
import com.pelnezo.utils.SafeAsyncTask;
import com.hikvision.master.Config;
import com.hikvision.master.MasterApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p class="detail">
 * 功能:调试输出
 * </p>
 */
public final class Logger {
	private static final String PACKAGE_NAME = MasterApplication.getIns().getPackageName();
	/**
	 * This must stay above LOG_PREFIX and LOG_DIR. Static fields initialize in text order, and
	 * setLogPath reads DOWNLOADS_PATH, which would still be null if this line moved below it,
	 * giving a path that starts with "null/".
	 */
	private static final String DOWNLOADS_PATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getPath();

	/**
	 * A dot followed by the package name is never empty, so setLogPrefix returns it unchanged; for
	 * example, package a.b gives the prefix ".a.b".
	 */
	private static final String LOG_PREFIX = setLogPrefix("." + PACKAGE_NAME);
	private static final String LOG_DIR = setLogPath("logs_android");
	/** minimum level written to the log file */
	private static final int level = 4;

	private static final boolean debug = true;
	/**
	 * This is 2,097,152 bytes. A write that would push the current file past it moves on to the
	 * next index.
	 */
	private static final long MAX_SIZE = 1024 * 2048;
	/**
	 * Indexes run from 0 to 9 and then wrap, so there are ten file slots.
	 */
	private static final int LOGS_MAX_NUM = 10;
	public static String getDownloadsPath() {
		return DOWNLOADS_PATH;
	}
	private static final String LogsFileName = "logs_android";
	private static final String POINT_SEPERATOR = ".";
	private static final String FILE_TYPE = ".log";
	private static final String TIME_FORMAT_FILENAME = "yyyy-MM-dd HH-mm";
	private static final String TAG = "Logger";

	public static void v(String tag, String msg) {
		trace(Log.VERBOSE, tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		trace(Log.VERBOSE, tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		trace(Log.DEBUG, tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		trace(Log.DEBUG, tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		trace(Log.INFO, tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		trace(Log.INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		trace(Log.WARN, tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		trace(Log.WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		trace(Log.ERROR, tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		trace(Log.ERROR, tag, msg, tr);
	}

	private static void trace(int type, String tag, String msg) {
		switch (type) {
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.WARN:
			Log.w(tag, msg);
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		default:
			break;
		}
		// level is 4, the value of Log.INFO, so INFO, WARN and ERROR reach the file, while VERBOSE
		// (2) and DEBUG (3) stay in logcat only.
		if (type >= level) {
			// frame 2 is the caller of the public logging method
			writeLog(type, msg, new Throwable().fillInStackTrace()
					.getStackTrace()[2]);
		}

	}

	private static void trace(int type, String tag, String msg, Throwable tr) {
		switch (type) {
		case Log.VERBOSE:
			Log.v(tag, msg );
			break;
		case Log.DEBUG:
			Log.d(tag, msg );
			break;
		case Log.INFO:
			Log.i(tag, msg );
			break;
		case Log.WARN:
			Log.w(tag, msg );
			break;
		case Log.ERROR:
			Log.e(tag, msg );
			break;
		default:
			break;
		}
		if (type >= level) {
			// The message carries tr's own trace. A fresh Throwable supplies the current stack,
			// in which frame 2 is the caller.
			writeLog(
					type,
					msg + "\n" + Log.getStackTraceString(tr),
					new Throwable().fillInStackTrace().getStackTrace()[2]);
		}

	}

	private static void writeLog(final int type, final String msg,
			final StackTraceElement tag) {
		//写入日志前判断外部存储是否可用
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && FileService.checkAvailableStorage()){
			try {
				SparseArray<String> logMap = new SparseArray<String>();
				logMap.put(Log.VERBOSE, " VERBOSE ");
				logMap.put(Log.DEBUG, " DEBUG ");
				logMap.put(Log.INFO, " INFO ");
				logMap.put(Log.WARN, " WARN ");
				logMap.put(Log.ERROR, " ERROR ");
				if (tag != null) {
					String date = getDateFormat(DateFormater.SS.getValue()) ;
					// Each entry starts with CRLF, then the timestamp, the padded level name, the
					// caller's class and method in brackets, its line number and the message, for
					// example "<time> INFO [com.x.Foo onCreate] line:42: started".
					final String content =  "\r\n" + date + logMap.get(type) +
							"["+tag.getClassName()+" "+tag.getMethodName()+"]"
							+" line:"+tag.getLineNumber() + ": "  + msg;
					recordLog(LOG_DIR, content);
				}
			} catch (Exception e) {
				// The failure is reported through e(), which also runs through trace and may try
				// another file write.
				e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 异步写入日志
	 * @param content 日志内容
	 */
	private static void recordLog(final String logDir, final String content) {
		try {
				// The directory is created on the calling thread; the file lookup and the write
				// happen later on the background task.
				createDir(logDir);
				new SafeAsyncTask<Void>() {
					@Override
					public Void call() throws Exception {
						FileOutputStream fos = null;
						File saveFile = null;
						int index = 0;
						try {
							index = Config.getIns().getLogsIndex();
							String fileName = getLogFileName(index);
							String filePath = getLogFilePath(logDir, fileName);
							saveFile = new File(filePath);
							// The pattern puts a wildcard in place of the timestamp, so a slot's
							// existing file is found whatever minute it was created in; for
							// example, index 3 searches for "3<prefix>*.log".
							String searchFilePattern = getSearchFilePattern(index);
							File[] logFiles = FileService.getFiles(createDir(logDir),
									searchFilePattern);
							// If no file is found, a new one is named for the current minute. If
							// exactly one is found, it is appended to under its old name. If
							// several are found, all are deleted and a new file is started, so
							// each slot ends up with one file.
							if (null == logFiles || logFiles.length == 0) {
								saveFile.createNewFile();
							} else if (1 == logFiles.length) {
								saveFile = logFiles[0];
							} else {
								for (int i = 0; i < logFiles.length; i++) {
									logFiles[i].delete();
								}
								saveFile.createNewFile();
							}
							// roll over to the next file index when the current one is full
							if (saveFile.length() + content.getBytes().length > MAX_SIZE) {
								index += 1;
								// For example, a full file at index 9 moves the index to 10, which
								// wraps to 0; any file already at index 0 is then deleted, so the
								// oldest slot is reused.
								if (index == LOGS_MAX_NUM) {
									index = 0;
								}
								fileName = getLogFileName(index);
								filePath = getLogFilePath(logDir, fileName);
								saveFile = new File(filePath);
								logFiles = FileService.getFiles(createDir(logDir),
										getSearchFilePattern(index));
								if (null != logFiles && logFiles.length > 0) {
									for (int i = 0; i < logFiles.length; i++) {
										logFiles[i].delete();
									}
								}
								saveFile.createNewFile();
							}
							fos = new FileOutputStream(saveFile, true);
							fos.write(content.getBytes());
							fos.flush();

						} catch (Exception e) {
							e.printStackTrace();
							if (saveFile != null) {
								if (saveFile.exists()) {
									saveFile.delete();
								}
							}
							// On a write error the target file is deleted and the index is still
							// saved, so the next write looks in the same slot.
							Config.getIns().setLogsIndex(index);
							Log.e(TAG, "write fail!!!", e);
						} finally {
							if (fos != null) {
								try {
									fos.close();
									// The index is saved only after the stream closes, so a
									// rollover takes effect once the new file has been written.
									Config.getIns().setLogsIndex(index);
								} catch (IOException e) {
									e.printStackTrace();
									if (saveFile != null) {
										if (saveFile.exists()) {
											saveFile.delete();
										}
									}
									Config.getIns().setLogsIndex(index);
									Log.d(TAG, "Exception closing stream: ", e);
								}
							}
						}
						return null;
					}
				}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getLogFilePath(final String logDir, String fileName) {
		String filePath = logDir + "/" + fileName;
		return filePath;
	}
	
	private static String getSearchFilePattern(int i) {
		String searchFilePattern = String.valueOf(i) + LOG_PREFIX + "*" + FILE_TYPE;
		return searchFilePattern;
	}

	/**
	 * 获取日志文件名
	 * @param num
	 * @return
	 */
	private static String getLogFileName(int num) {
		// Names take the form "<index><prefix> <yyyy-MM-dd HH-mm>.log", so files for the same
		// index made in different minutes get different names, which is why recordLog searches
		// with a wildcard.
		String fileTime = getDateFormat(TIME_FORMAT_FILENAME);
		//递增码，日志前缀，日期时间，扩展名
		StringBuilder logFileName = new StringBuilder();
		logFileName
		.append(num)
		.append(LOG_PREFIX).append(" ")
		.append(fileTime).append(FILE_TYPE);
		return logFileName.toString();
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getDateFormat(String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date());
	}
	
	/**
	 * <p class="detail">
	 * functional: create dir.
	 * </p>
	 * @param path destication path
	 * @return file instance created success
	 */
	private static File createDir(String path){
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

	private static String setLogPrefix(String str) {
		// "logger-" is used only when the argument is empty.
		return str.length() == 0 ? "logger-" : "" + str;
	}

	private static String setLogPath(String dir) {
		return dir.length() == 0 ? (DOWNLOADS_PATH + "/logs")
				: (DOWNLOADS_PATH + "/" + dir);
	}

	/**
	 * This returns the same value as getLogDir.
	 */
	public static String getLogPath() {
		return LOG_DIR;
	}

	public static String getLogPrefix() {
		return LOG_PREFIX;
	}

	public static String getLogDir() {
		return LOG_DIR;
	}

}
