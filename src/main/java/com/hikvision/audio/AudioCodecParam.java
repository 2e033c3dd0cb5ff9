/*
 * Mutable holder for codec settings. Every field is a public int that defaults to 0.
 */
package com.hikvision.audio;

/**
 * 音频参数结构体（AudioEngine.setAudioParam/getAudioParam）
 */
public class AudioCodecParam {
    public int nCodecType; // 编码类型
    public int nBitRate; // 码率
    public int nSampleRate; // 采样率
    public int nChannel; // 声道
    public int nBitWidth; // 位宽
    public int nVolume; // 音量 0~100
}
