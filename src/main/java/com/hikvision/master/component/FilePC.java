/*
 * Plays a local media file onto a SurfaceHolder through the PlayM4 Player singleton, keeping one
 * player port in mPlayPort (-1 means nothing open) and a status in mPlayStatus. start() runs
 * openPlayerFile() under mStartStopPlayLock: it takes a port, sets the file-ref callback, opens
 * the file, plays and registers the end callback, undoing the earlier steps in reverse if one
 * fails. pause and resume switch between PLAY and PAUSE; the time queries and seeking work only
 * after a successful start; stop() closes the player under the same lock.
 */
package com.hikvision.master.component;

import android.view.SurfaceHolder;

import com.hikvision.master.component.record.IRecordComponent;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class FilePC extends BasePC {
    // 底层播放回调函数
    private PlayerCallBack.PlayerFileRefCB mPlayerFileRefCB = null;

    /**
     * initCP() runs here so the file-ref callback exists before start() registers it with the
     * player.
     */
    public FilePC(BasePCParam param) {
        super(param);
        initCP();
    }

    @Override
    public boolean start() {
        super.start();
        // Shares the lock with stop() so an open and a close on the same port never interleave.
        synchronized (mStartStopPlayLock) {
            return openPlayerFile();
        }
    }

    /**
     * The file-ref callback is created once with an empty body, so the file-ref completion notice
     * is received but ignored.
     */
    @Override
    protected void initCP() {
        // 播库读文件回调
        mPlayerFileRefCB = new PlayerCallBack.PlayerFileRefCB() {
            @Override
            public void onFileRefDone(int i) {

            }
        };
    }

    /**
     * Cast holds because PlayComponentFactory builds a FilePC only for a FilePCParam.
     */
    @Override
    protected FilePCParam getParam() {
        return (FilePCParam) super.getParam();
    }

    private boolean openPlayerFile() {
        boolean ret = false;
        FilePCParam param = getParam();
        if (!isSurfaceViewValid()) {
            setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
        } else if (-1 != mPlayPort) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else {
            // START marks the opening phase; every failure branch below sets STOP again, and only
            // full success reaches PLAY.
            mPlayStatus = PlayStatus.START;
            // 添加surface回调
            param.getSurfaceHolder().addCallback(this);
            // Step1. 取播放端口号
            mPlayPort = Player.getInstance().getPort();
            if (-1 == mPlayPort) {
                mPlayStatus = PlayStatus.STOP;
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
            // Step2. 设置库读文件回调
            else if (!Player.getInstance().setFileRefCB(mPlayPort, mPlayerFileRefCB)) {
                mPlayStatus = PlayStatus.STOP;
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                // Freeing the port and resetting it to -1 lets a later start() try again.
                Player.getInstance().freePort(mPlayPort);
                mPlayPort = -1;
            }
            // Step3. 打开文件
            else if (!Player.getInstance().openFile(mPlayPort, param.getFilePath())) {
                mPlayStatus = PlayStatus.STOP;
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                Player.getInstance().freePort(mPlayPort);
                mPlayPort = -1;
            }
            // Step4.播放
            else if (!Player.getInstance().play(mPlayPort, param.getSurfaceHolder())) {
                mPlayStatus = PlayStatus.STOP;
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                // Cleanup runs in reverse of setup: close the file, then free the port.
                Player.getInstance().closeFile(mPlayPort);
                Player.getInstance().freePort(mPlayPort);
                mPlayPort = -1;
            } else if (!Player.getInstance().setFileEndCB(mPlayPort, mPlaybackEndCB)) {
                mPlayStatus = PlayStatus.STOP;
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                Player.getInstance().stop(mPlayPort);
                Player.getInstance().closeFile(mPlayPort);
                Player.getInstance().freePort(mPlayPort);
                mPlayPort = -1;
            } else {
                mPlayStatus = PlayStatus.PLAY;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Status becomes STOP even if nothing was open; closePlayer and removal of the surface
     * callback happen only when a port is held.
     */
    @Override
    public void stop() {
        synchronized (mStartStopPlayLock) {

            mPlayStatus = PlayStatus.STOP;
            if (-1 != mPlayPort) {
                closePlayer();
                FilePCParam param = getParam();
                param.getSurfaceHolder().removeCallback(this);
            }
        }
    }

    /**
     * Allowed only from PLAY; the second argument 1 asks the player to pause.
     */
    @Override
    public boolean pause() {
        boolean ret = false;
        if (-1 == mPlayPort || PlayStatus.PLAY != mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else if (!Player.getInstance().pause(mPlayPort, 1)) {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
        } else {
            mPlayStatus = PlayStatus.PAUSE;
            ret = true;
        }
        return ret;
    }

    /**
     * The inverse of pause(): allowed only from PAUSE, passing 0 to the same player call.
     */
    @Override
    public boolean resume() {
        boolean ret = false;
        if (-1 == mPlayPort || PlayStatus.PAUSE != mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else if (!Player.getInstance().pause(mPlayPort, 0)) {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
        } else {
            mPlayStatus = PlayStatus.PLAY;
            ret = true;
        }
        return ret;
    }

    /**
     * Seeks by frame number: the requested time as a fraction of the total time, times the total
     * frame count. Example: total 60000, time 15000, 1500 frames gives 0.25 × 1500 = frame 375.
     * When the total time is 0 or less, it returns false without seeking.
     */
    @Override
    public boolean setPlayTime(long time) {
        boolean ret = false;
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else {
            long totaltime = getTotalTime();
            if (totaltime > 0) {
                int framenum = 0;
                int totalframenum = getTotalFrames();
                double persent0 = (double) time / totaltime;
                framenum = (int) (totalframenum * persent0);
                if (!Player.getInstance().setCurrentFrameNum(mPlayPort, framenum)) {
                    setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Rejected while START or STOP; the player returns -1 on failure, and that case also records
     * its error.
     */
    @Override
    public long getTotalTime() {

        long ret = -1;
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else {
            ret = Player.getInstance().getFileTime(mPlayPort);
            if (-1 == ret) {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
        }
        return ret;
    }

    /**
     * Same status checks as getTotalTime(), but asks the player for the time already played.
     */
    @Override
    public int getPlayTime() {
        int ret = -1;
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else {
            ret = Player.getInstance().getPlayedTime(mPlayPort);
            if (-1 == ret) {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
        }
        return ret;
    }

    /**
     * Used only by setPlayTime() to turn a time fraction into a frame number.
     */
    private int getTotalFrames() {
        int ret = -1;
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
        } else {
            ret = Player.getInstance().getFileTotalFrames(mPlayPort);
            if (-1 == ret) {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
        }
        return ret;
    }

    /**
     * Recording and PTZ control do not apply to file playback; they return false and set no error
     * code.
     */
    @Override
    public boolean startRecordWithFilePath(String filePath, String encryptPassword) {
        return false;
    }

    @Override
    public boolean stopRecord() {
        return false;
    }

    @Override
    public boolean ptzCtrl(boolean isStop, int command, int speed, boolean isNcgDevice) {
        return false;
    }

    @Override
    public boolean ptzPresetCtrl(int command, int index, boolean isNcgDevice) {
        return false;
    }

    /**
     * Listener setters keep nothing, so these events are never reported.
     */
    @Override
    public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener listener) {

    }

    @Override
    public void setOnPlayBackExceptionListener(IPlayComponent.PlayBackExceptionPCListener listener) {

    }

    @Override
    public void setOnOSDTimeListener(IPlayComponent.OnOSDTimePCListener listener) {

    }

    /*
     * SurfaceHolder.Callback
     * */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    /**
     * The surface callbacks do nothing; this object is added as a callback in openPlayerFile() and
     * removed in stop().
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
