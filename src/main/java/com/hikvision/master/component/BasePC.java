/*
 * Shared base for playback components built on the Player singleton. It keeps the parameters, the
 * open port (-1 when none), the play status and the last error code, and on top of these
 * implements audio on/off, snapshot capture and release. mPlayPort and mPlayStatus are protected
 * and are set outside this class. The methods here check them before calling Player, and on
 * failure they store an error code that getLastError returns. Player's own codes are offset by
 * PLAYSDK_BASE_ERROR so they stay apart from component codes.
 */
package com.hikvision.master.component;

import android.view.SurfaceHolder;

import com.hikvision.master.component.error.LastErrorCode;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 播放组件基类：保存参数、播放端口、播放状态和最后错误码，实现各播放组件共用的接口
 */
public abstract class BasePC implements IPlayComponent, SurfaceHolder.Callback {

    /**
     * 播放状态
     */
    protected enum PlayStatus {
        START, STOP, PLAY, PAUSE
    }

    /**
     * 64 KiB of slack added to the raw RGB frame size when sizing the snapshot buffer.
     */
    private static final int JPEG_HEADER_SIZE = 64 * 1024;

    /**
     * 开始、停止播放互斥锁
     */
    protected final Object mStartStopPlayLock = new Object();
    /**
     * 播放库端口，-1表示未打开
     */
    protected int mPlayPort = -1;
    protected PlayStatus mPlayStatus = PlayStatus.STOP;
    /**
     * 播放库的播放结束回调，转给OnEndPlayPCListener
     */
    protected final PlayerCallBack.PlayerPlayEndCB mPlaybackEndCB = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int port) {
            // Reads the volatile listener once into a local. A concurrent release that sets the
            // field to null therefore cannot land between the null check and the call.
            OnEndPlayPCListener listener = mOnEndPlayListener;
            if (listener != null) {
                listener.onPlayEndBG();
            }
        }
    };

    private final BasePCParam mParam;
    /**
     * volatile, so a write from setOnEndPlayListener or release is visible to the play-end
     * callback on whatever thread that callback runs.
     */
    private volatile OnEndPlayPCListener mOnEndPlayListener;
    private int mLastError = LastErrorCode.ERROR_DEFALT;

    protected BasePC(BasePCParam param) {
        mParam = param;
    }

    /**
     * 初始化组件自身的回调
     */
    protected abstract void initCP();

    protected BasePCParam getParam() {
        return mParam;
    }

    /**
     * 开始播放前清除上次的错误码
     */
    @Override
    public boolean start() {
        // Resetting the error here means getLastError after start reports only failures from this
        // run.
        mLastError = LastErrorCode.ERROR_DEFALT;
        return true;
    }

    protected boolean isSurfaceViewValid() {
        // A surface counts as usable only when both the parameter object and its SurfaceHolder are
        // present.
        return mParam != null && mParam.getSurfaceHolder() != null;
    }

    protected void setLastError(int errorCode) {
        mLastError = errorCode;
    }

    /**
     * 播放库错误码加上PlaySDK基础错误码
     */
    protected void setLastErrorPlaySDK(int errorCode) {
        // Example: Player error 5 is stored as PLAYSDK_BASE_ERROR + 5, so callers can subtract the
        // base to recover Player's value.
        mLastError = PCErrorCode.PLAYSDK_BASE_ERROR + errorCode;
    }

    /**
     * 停止播放、关闭文件并释放端口
     */
    protected void closePlayer() {
        // Stops sound and playback, then closes the file and frees the port. Setting the port to
        // -1 afterwards makes isPlaying and closeAudio treat the component as closed.
        Player player = Player.getInstance();
        player.stopSound();
        player.stop(mPlayPort);
        player.closeFile(mPlayPort);
        player.freePort(mPlayPort);
        mPlayPort = -1;
    }

    @Override
    public void setOnEndPlayListener(OnEndPlayPCListener listener) {
        mOnEndPlayListener = listener;
    }

    @Override
    public int getLastError() {
        return mLastError;
    }

    @Override
    public void release() {
        // Stops first and then drops the listener, so no later play-end callback reaches the old
        // listener.
        stop();
        mOnEndPlayListener = null;
    }

    private boolean isPlaying() {
        // Audio and capture need both an open port and PLAY status. START, STOP or PAUSE each fail
        // with ERROR_CONSECUTION_ERROR.
        if (-1 == mPlayPort || PlayStatus.PLAY != mPlayStatus) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        return true;
    }

    @Override
    public boolean openAudio() {
        if (!isPlaying()) {
            return false;
        }
        if (!Player.getInstance().playSound(mPlayPort)) {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        return true;
    }

    @Override
    public boolean closeAudio() {
        // closeAudio needs only an open port, not PLAY status, so sound can be turned off while
        // paused.
        if (-1 == mPlayPort) {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        if (!Player.getInstance().stopSound()) {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        return true;
    }

    /**
     * 抓取当前画面
     *
     * @return jpeg数据，失败返回null
     */
    @Override
    public JpegData capture() {
        if (!isPlaying()) {
            return null;
        }
        Player player = Player.getInstance();
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        if (!player.getPictureSize(mPlayPort, width, height)) {
            setLastErrorPlaySDK(player.getLastError(mPlayPort));
            return null;
        }
        // 未压缩大小加上jpeg头部余量
        int bufferSize = width.value * height.value * 3 + JPEG_HEADER_SIZE;
        byte[] buffer = new byte[bufferSize];
        Player.MPInteger jpegSize = new Player.MPInteger();
        if (!player.getJPEG(mPlayPort, buffer, bufferSize, jpegSize)) {
            setLastErrorPlaySDK(player.getLastError(mPlayPort));
            return null;
        }

        JpegData jpegData = new JpegData();
        // The whole buffer is returned. Only its first jpegSize bytes are image data.
        jpegData.jpegBuffer = buffer;
        jpegData.jpegSize = jpegSize.value;
        jpegData.picWidth = width.value;
        jpegData.picHeight = height.value;
        return jpegData;
    }

    /**
     * 本地文件播放不支持变速
     */
    @Override
    public boolean fastForward() {
        setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
        return false;
    }

    @Override
    public boolean slowForward() {
        // Like fastForward, this always fails with ERROR_PARAMETER_ERROR in this class.
        setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
        return false;
    }

    /**
     * 本地文件播放没有网络码流
     */
    @Override
    public long getTraffic() {
        return 0;
    }

    @Override
    public boolean setDisplayRegion(boolean single, PCRect srcRect, PCRect destRect) {
        // Region display is not supported at this level. The call always fails with
        // ERROR_PARAMETER_ERROR unless a subclass overrides it.
        setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
        return false;
    }
}
