package com.hikvision.master.live.interfaces;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.hikvision.master.live.base.EZVIZCamera;

/**
 * 
 * @description 直播处理控制接口
 */
public interface ILiveViewBusiness {

    /**
     * 
     * @description: 启动视频直播
     * @param surfaceView 视频播放窗口
     * @param cameraInfo 视频流信息
     * @return boolean 成功标志
     */
    public boolean startRealPlay(SurfaceView surfaceView, EZVIZCamera cameraInfo, Context context, Handler handler);

    /**
     * 
     * @description:停止视频直播 
     * @param cameraInfo 视频流信息
     */
    public void stopRealPlay(EZVIZCamera cameraInfo);

    /**
     * 
     * @description: 开启手机声音
     * @param cameraInfo 视频流信息
     */
    public boolean openSound(EZVIZCamera cameraInfo);

    /**
     * 
     * @description:关闭手机声音 
     * @param cameraInfo 视频流信息
     */
    public boolean closeSound(EZVIZCamera cameraInfo);

    /**
     * 
     * @description: 开始手机录像
     * @param cameraInfo 视频流信息
     */
    public boolean startRecord(EZVIZCamera cameraInfo, Context context);

    /**
     * 
     * @description: 停止手机录像
     * @param cameraInfo 视频流信息
     */
    public boolean stopRecord(EZVIZCamera cameraInfo);

}
