package com.hikvision.master.component;

import com.hikvision.master.component.record.IRecordComponent;

/**
 * 预览，回放的通用接口<br>
 */

public interface IPlayComponent {
    /**
     * 播放结束回调接口
     */
    public interface OnEndPlayPCListener {
        /**
         * 在后台线程回调用户，回调函数中不能进行SurfaceView绘制操作，如果需进行UI操作，请切换到主线程<br>
         */
        void onPlayEndBG();
    }

    /**
     * 播放过程中异常回调接口设置
     */
    public interface PlayBackExceptionPCListener {
        /**
         * FilePC ignores this listener, so file playback never fires this callback.
         */
        void onPlayBackExceptionBG();
    }

    /**
     * 当前播放时间回调接口设置
     */
    public interface OnOSDTimePCListener {
        /**
         * 在后台线程回调用户，回调函数中不能进行SurfaceView绘制操作，如果需进行UI操作，请切换到主线程<br>
         *
         * @param osdTime 时间戳
         */
        void onOSDTimeBG(long osdTime);
    }

    /**
     * 开始播放
     *
     * @return true表示开启成功，false表示开启失败，通过getLastError()查看错误码
     */
    public boolean start();

    /**
     * 停止播放
     */
    public void stop();

    /**
     * 暂停播放
     *
     * @return true表示暂停成功，false表示暂停失败，通过getLastError()查看错误码
     */
    public boolean pause();

    /**
     * 恢复播放
     *
     * @return true表示恢复成功，false表示恢复失败，通过getLastError()查看错误码
     */
    public boolean resume();

    /**
     * 设置播放进度
     *
     * @param time
     * @return true表示设置成功，false表示设置失败，通过getLastError()查看错误码
     */
    public boolean setPlayTime(long time);

    /**
     * 获取总播放时间
     *
     * @return -1表示获取失败，其他表示时间值
     */
    public long getTotalTime();

    /**
     * 获取当前播放时间
     *
     * @return -1表示获取失败，其他表示时间值
     */
    public int getPlayTime();

    /**
     * 启动本地录像接口, 开始之后, {@link #stopRecord }停止
     *
     * @param filePath
     * @return true表示成功，false表示失败，通过getLastError()查看错误码
     */
    public boolean startRecordWithFilePath(String filePath, String encryptPassword);

    /**
     * 结束录制
     *
     * @return true表示成功，false表示失败，通过getLastError()查看错误码
     */
    public boolean stopRecord();

    /**
     * 云台控制
     *
     * @param bStop       是开始还是停止 true停止 false 开始
     * @param dwPTZCmd    云台命令
     * @param dwSpeed     PTZ速度
     * @param isNCGDevice 是否NVR设备接入的IPC
     * @return true表示成功，false表示失败，通过getLastError()查看错误码
     */
    public boolean ptzCtrl(boolean bStop, int dwPTZCmd, int dwSpeed, boolean isNCGDevice);

    /**
     * ptz云台预置点
     *
     * @param nPTZCmd     预置点命令
     * @param dwSpeed     预置点索引
     * @param isNCGDevice 是否NVR设备接入的IPC
     * @return true表示成功，false表示失败，通过getLastError()查看错误码
     */
    public boolean ptzPresetCtrl(int nPTZCmd, int dwSpeed, boolean isNCGDevice);

    /**
     * 设置播放过程中异常回调接口
     *
     * @param listener PlayBackExceptionPCListener
     */
    public void setOnPlayBackExceptionListener(PlayBackExceptionPCListener listener);

    /**
     * 设置播出结束后回调接口
     *
     * @param listener OnEndPlayPCListener
     */
    public void setOnEndPlayListener(OnEndPlayPCListener listener);

    /**
     * 设置录像过程异常回调接口
     *
     * @param listener IRecordStatusListener
     */
    public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener listener);

    /**
     * 当前播放时间回调接口设置
     *
     * @param listener OnOSDTimePCListener
     */
    public void setOnOSDTimeListener(OnOSDTimePCListener listener);

    /**
     * 获取最后一个错误码
     *
     * @return 错误码
     */
    public int getLastError();

    /**
     * 释放播放组件对象的所有资源
     */
    public void release();

    /**
     * 开启音频
     */
    boolean openAudio();

    /**
     * 关闭音频
     */
    boolean closeAudio();

    /**
     * 抓图
     */
    JpegData capture();

    /**
     * 快进
     */
    boolean fastForward();

    /**
     * 慢进
     */
    boolean slowForward();

    /**
     * 获取当前码流大小
     */
    long getTraffic();

    /**
     * 显示区域的选择和指定
     */
    boolean setDisplayRegion(boolean single, PCRect srcRect, PCRect destRect);
}
