/*
 * Builds file names and paths for captures, recordings and thumbnails, each in its own
 * subdirectory under the app's external files directory. getFullPath resolves the subdirectory,
 * creates it on request, and returns null when the storage root is unavailable or creation fails,
 * so callers must check for null.
 */
package com.hikvision.master.util;

import com.hikvision.master.MasterApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地抓图、录像、缩略图的文件路径；图片管理按同样的目录查找文件
 */
public class LocalFileUtil {

    public static final String CAPTURE_DIR = "capture";
    public static final String RECORD_DIR = "record";
    public static final String THUMBNAILS_DIR = "thumbnails";

    /**
     * Shared by every caller; access goes through the synchronized getFormatedFileName.
     */
    private static int sSequence = 0;

    /**
     * 设备名_时间，同一毫秒内以序号区分
     */
    public static synchronized String getFormatedFileName(String devOrCameraName) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // Counts 1 to 99, then wraps to 0; as two digits it separates names made in the same
        // millisecond. For example, a sequence of 98 makes "cam" become "cam_" plus the 17-digit
        // time plus "99".
        sSequence = (sSequence + 1) % 100;
        return devOrCameraName + "_" + time + String.format(Locale.US, "%02d", sSequence);
    }

    public static String getCaptureFileFullPath(String name, boolean create) {
        return getFullPath(CAPTURE_DIR, name + ".jpg", create);
    }

    public static String getThumbnailsFileFullPath(String name, boolean create) {
        return getFullPath(THUMBNAILS_DIR, name + ".jpg", create);
    }

    public static String getRecordFileFullPath(String name, boolean create) {
        return getFullPath(RECORD_DIR, name + ".mp4", create);
    }

    /**
     * 应用外部文件目录下的子目录
     */
    public static File getDir(String dirName) {
        File root = MasterApplication.getIns().getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage isn't available, and that null
        // propagates out of every path method.
        return root == null ? null : new File(root, dirName);
    }

    private static String getFullPath(String dirName, String fileName, boolean create) {
        File dir = getDir(dirName);
        // When create is false, the path is returned even if the directory does not exist.
        if (dir == null || (create && !dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, fileName).getPath();
    }
}
