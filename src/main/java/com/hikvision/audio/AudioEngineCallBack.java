/*
 * Collects the callback interfaces. Each one extends AudioBaseCallBack, so all share one base
 * type, and each data callback receives a byte array together with a length. ErrorInfoCallBack
 * declares no methods.
 */
package com.hikvision.audio;

/**
 * AudioEngine 的回调接口
 */
public class AudioEngineCallBack {

    // 播放数据回调：解码后的PCM数据
    public interface PlayDataCallBack extends AudioBaseCallBack {
        void onPlayDataCallBack(byte[] data, int len);
    }

    // 录制数据回调：编码后的数据
    public interface RecordDataCallBack extends AudioBaseCallBack {
        void onRecordDataCallBack(byte[] data, int len);
    }

    // 采集数据回调：采集到的PCM数据
    public interface CaptureDataCallBack extends AudioBaseCallBack {
        void onCaptureDataCallBack(byte[] data, int len);
    }

    // 错误信息回调
    public interface ErrorInfoCallBack extends AudioBaseCallBack {
    }
}
