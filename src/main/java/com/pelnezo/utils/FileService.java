/*
 * Two static file helpers. One checks that external storage is mounted and has more than 10 MiB
 * free. The other lists the plain files in a directory whose names match a pattern in which only *
 * is a wildcard.
 */
package com.pelnezo.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * 文件操作
 */
public class FileService {

	/** 写文件前要求的最小剩余空间 */
	private static final long MIN_AVAILABLE_SIZE = 10 * 1024 * 1024;

	/**
	 * 外部存储剩余空间是否足够
	 */
	public static boolean checkAvailableStorage() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() > MIN_AVAILABLE_SIZE;
	}

	/**
	 * 列出目录下与通配符匹配的文件，只有*是通配符
	 */
	public static File[] getFiles(File dir, String pattern) {
		if (dir == null || pattern == null) {
			return null;
		}
		StringBuilder regex = new StringBuilder();
		// The limit of -1 keeps empty pieces, so a leading, trailing or doubled * still adds its
		// .*; for example "*.log" splits into "" and ".log", which gives \Q\E.*\Q.log\E and
		// matches "a.log" but not "a.log.bak".
		for (String part : pattern.split("\\*", -1)) {
			if (regex.length() > 0) {
				regex.append(".*");
			}
			regex.append(Pattern.quote(part));
		}
		final Pattern p = Pattern.compile(regex.toString());
		return dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Directories are skipped, and listFiles returns null when dir is not a readable
				// directory.
				return file.isFile() && p.matcher(file.getName()).matches();
			}
		});
	}
}
