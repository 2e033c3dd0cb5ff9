package com.hikvision.audio;

/**
 * 回调接口的基类型（AudioEngine.setAudioCallBack）
 */
public interface AudioBaseCallBack {
}
