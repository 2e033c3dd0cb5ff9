/*
 * Wraps one play component for playing a local recorded file, with the control and query methods
 * locking the instance. startPlay creates and starts the component from a path and a surface, and
 * stop stops, releases and clears it. Pause, resume, audio, timing, progress and capture calls act
 * on the current component and return false or 0 while there is none. mPlayStat follows each
 * successful start, pause, resume and stop. Capture writes a JPEG plus a thumbnail and registers
 * the picture with the shared image manager, and end-of-play events are passed on to an optional
 * listener.
 */
package com.hikvision.master.img.bussiness;

import android.view.SurfaceHolder;

import com.hikvision.master.component.FilePCParam;
import com.hikvision.master.component.IPlayComponent;
import com.hikvision.master.component.JpegData;
import com.hikvision.master.component.PlayComponentFactory;
import com.hikvision.master.component.capture.CaptureBusiness;
import com.hikvision.master.img.ImagesManager;
import com.hikvision.master.img.bean.Image;
import com.hikvision.master.util.LocalFileUtil;

import java.io.File;
import java.util.Calendar;

/**
 * 本地文件播放类
 */
public class FilePlayBusiness {

    /**
     * 停止播放
     */
    public static final int STAT_STOP = 0;
    /**
     * 正在播放
     */
    public static final int STAT_PLAYING = 1;
    /**
     * 暂停播放
     */
    public static final int STAT_PAUSE = 2;

    /**
     * 播放对象
     */
    private IPlayComponent mPlayer;
    /**
     * 播放状态
     */
    private int mPlayStat = 0;

    /**
     * 设备名和通道名
     */
    private String mDeviceName;
    /**
     * 播放结束监听器
     */
    private onFilePlayEndListener mPlayEndListener;

    /**
     * 播放结束监听器
     */
    public interface onFilePlayEndListener {
        public void onFilePlayEnd();
    }


    /**
     * Synchronized so callers see the status written under the same lock by startPlay, pause,
     * resume and stop.
     */
    public synchronized  int getPlayStatus() {
        return mPlayStat;
    }


    public void SetFilePlayEndListener(onFilePlayEndListener listener) {
        this.mPlayEndListener = listener;
    }

    /**
     * 开始播放录像文件
     *
     * @param filePath
     * @param surfaceHolder
     */
    public synchronized boolean startPlay(String filePath, SurfaceHolder surfaceHolder) {
        boolean result = false;
        // A null surface returns false without creating a component.
        if (null == surfaceHolder) {
        } else {
            // The device name is parsed first so that later captures can name their files after
            // it.
            getDeviceAndChannelName(filePath);
            FilePCParam playParam = new FilePCParam(surfaceHolder, filePath);
            mPlayer = PlayComponentFactory.createPlayComponent(playParam);

            // The end listener is attached and the status set only when start succeeds; on failure
            // the created component stays in mPlayer, so stop can still release it.
            if (mPlayer.start()) {
                mPlayer.setOnEndPlayListener(new IPlayComponent.OnEndPlayPCListener() {
                    @Override
                    public void onPlayEndBG() {
                        // Routed through onFilePlayEnd, which reads mPlayEndListener at call time,
                        // so a listener set after startPlay is still notified.
                        onFilePlayEnd();
                    }
                });
                mPlayStat = STAT_PLAYING;
                result = true;
            }
        }

        return result;
    }

    /**
     * 停止播放录像文件
     */
    public synchronized void stop() {
        // Clearing mPlayer sends every other method into its no-component branch; calling stop
        // again does nothing.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mPlayStat = STAT_STOP;
        }
    }

    /**
     * 暂停播放录像文件
     */
    public synchronized boolean pause() {
        boolean result = false;
        if (mPlayer != null) {
            // The status changes only when the component reports that it paused.
            if (mPlayer.pause()) {
                mPlayStat = STAT_PAUSE;
                result = true;
            }
        }
        return result;
    }

    /**
     * 恢复播放录像文件
     */
    public synchronized boolean resume() {
        boolean result = false;
        if (mPlayer != null) {
            if (mPlayer.resume()) {
                mPlayStat = STAT_PLAYING;
                result = true;
            }
        }
        return result;
    }

    /**
     * 打开声音
     */
    public synchronized boolean openSound() {
        if (mPlayer != null) {
            if (mPlayer.openAudio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭声音
     */
    public synchronized boolean closeSound() {
        if (mPlayer != null) {
            if (mPlayer.closeAudio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取文件总时长
     */
    public synchronized long getFileTime() {
        // Returns 0 when no file is playing.
        return mPlayer == null ? 0 : mPlayer.getTotalTime();
    }

    /**
     * 获取已播放时长
     */
    public synchronized int getPlayedTime() {
        return mPlayer == null ? 0 : mPlayer.getPlayTime();
    }

    /**
     * 获得播放进度
     */
    public synchronized double getPlayProgress() {
        double playProgress = 0;
        if (mPlayer != null) {
            long fileTime = mPlayer.getTotalTime();
            // A total time of 0 would divide by zero, so progress stays 0; for example, played
            // 30000 of total 120000 gives 0.25.
            if (fileTime > 0) {
                int playedTime = mPlayer.getPlayTime();
                playProgress = (double) playedTime / (double) fileTime;
            }
        }

        return playProgress;
    }

    /**
     * 设置播放进度
     *
     * @param playProgress 播放进度
     */
    public synchronized boolean setPlayProgress(double playProgress) {
        boolean result = false;
        if (mPlayer != null) {
            long fileTime = mPlayer.getTotalTime();
            if (fileTime > 0) {
                // The fraction is scaled by the total and truncated: total 120000 at 0.25 gives
                // target 30000; the fraction is passed on unchecked.
                long targetTime = (long) (fileTime * playProgress);
                if (mPlayer.setPlayTime(targetTime)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 抓图
     */
    public synchronized boolean capturePictrue() {
        boolean result = false;
        if (mPlayer != null) {
            // 获得唯一的抓图全路径名
            String capFileName = LocalFileUtil.getFormatedFileName(mDeviceName);
            String capFileFullPath = LocalFileUtil.getCaptureFileFullPath(capFileName, true);
            String thumbnailsFileFullPath = LocalFileUtil.getThumbnailsFileFullPath(capFileName, true);

            JpegData jpegData = mPlayer.capture();
            // If the frame or either path is missing, nothing is written and false is returned.
            if (jpegData == null || capFileFullPath == null || thumbnailsFileFullPath == null) {
            } else {
                if (CaptureBusiness.getInstance().createPicture(jpegData, capFileFullPath)) {
                    // The thumbnail's result is ignored; success depends only on writing the full
                    // picture.
                    CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, thumbnailsFileFullPath);
                    File capFile = new File(capFileFullPath);
                    // The picture is added to the image manager only if the file exists, but true
                    // is returned either way once it was written.
                    if (capFile.exists()) {
                        // %tF formats the current date as year-month-day, used as the image's date
                        // label.
                        Image capImg = new Image(Image.ImageType.PICTURE, capFileName + ".jpg", capFileFullPath,
                                thumbnailsFileFullPath, String.format("%tF", Calendar.getInstance()),
                                capFile.lastModified());
                        ImagesManager.getInstance().addImage(capImg);
                    }
                    result = true;
                }

            }
        }
        return result;
    }

    /**
     * 播放结束处理
     */
    private void onFilePlayEnd() {
        if (mPlayEndListener != null) {
            mPlayEndListener.onFilePlayEnd();
        }
    }

    private void getDeviceAndChannelName(String filePath) {
        // Example: for a path ending in "Door_1_0005.mp4" the file name's last "_" is at index 6,
        // so mDeviceName becomes "Door_1".
        int spPos = filePath.lastIndexOf(File.separator);
        if (-1 == spPos) {
        } else {
            String fileName = filePath.substring(spPos + 1);
            int lastIndex1 = fileName.lastIndexOf("_");
            // An index below 1 covers both a name with no "_" and a name starting with it; in
            // those cases, and when the path has no separator, mDeviceName keeps its earlier
            // value.
            if (lastIndex1 < 1) {
            } else {
                mDeviceName = fileName.substring(0, lastIndex1);
            }
        }
    }
}
