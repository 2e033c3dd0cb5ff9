/*
 * Reports whether external storage is mounted and how many bytes on it are free; the free-space
 * query runs the mount check first.
 */
package com.hikvision.master.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD卡状态
 */
public class UtilSDCard {

    public static boolean isSDCardUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡剩余空间，单位字节
     */
    public static long getSDCardRemainSize() {
        // An unmounted card reports zero free bytes instead of querying a path that may not be
        // readable.
        if (!isSDCardUsable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
