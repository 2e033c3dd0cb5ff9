/*
 * Fronts audio playback, recording or both. The mode fixed by the constructor decides which of an
 * AudioPlayer and an AudioRecoder open builds, and both share the one AudioCodec that open
 * creates. Callers go open, then setAudioParam and setAudioCallBack, then the start, input and
 * stop calls, then close. Apart from open and getVersion, every public method returns an error
 * code while the engine is not open. Settings are kept here, and only the codec type is passed on,
 * to the player or recorder when playing or recording starts.
 */
package com.hikvision.audio;

public class AudioEngine {
    /**
     * Callback kinds for setAudioCallBack; the play kind is refused in CAE_RECORDE, and the record
     * and capture kinds are refused in CAE_PLAY.
     */
    public static final int PLAY_DATA_CALLBACK = 0x01; // 播放数据回调
    public static final int RECORDE_DATA_CALLBACK = 0x02; // 录制数据回调
    public static final int CAPTURE_DATA_CALLBACK = 0x03; // 采集数据回调
    public static final int ERROR_INFO_CALLBACK = 0x04; // 错误信息回调

    public static final int CAE_PLAY = 0x01; // 播放
    public static final int CAE_RECORDE = 0x02; // 录制
    public static final int CAE_INTERCOM = 0x03; // 双工

    /**
     * Set only by a successful open and cleared by close; every other public call but getVersion
     * checks it first.
     */
    private boolean isOpened = false;
    /**
     * Stays 0 when the constructor is given any value other than the three modes, and then every
     * open fails.
     */
    private int mMode = 0x00;

    // 播放参数
    private int mPlayCodecType = 1;
    /**
     * Of the play settings only mPlayCodecType reaches the player; this field and the others are
     * stored by setAudioParam and read back by getAudioParam.
     */
    private int mPlayBitWidth = 2; // 2字节，16位
    private int mPlaySampleRate = 8000;
    private int mPlayBitRate = 64000;
    private int mPlayChannel = 2; // 2：单声道
    private float mPlayVolume = 0.4f; // 音量0~1

    // 录制参数
    private int mRecordCodecType = 1;
    private int mRecordBitWidth = 2; // 2字节，16位
    private int mRecordSampleRate = 8000;
    private int mRecordBitRate = 64000;
    private int mRecordChannel = 2; // 2：单声道

    private AudioPlayer mAudioPlayer = null;
    private AudioRecoder mAudioRecoder = null;
    private AudioCodec mAudioCodec = null;

    /**
     * Select the play or record settings in setAudioParam and getAudioParam; PARAM_MODE_PLAY
     * equals CAE_RECORDE in value, so these must not be passed where a mode is expected.
     */
    public final static int PARAM_MODE_PLAY = 0x02; // 播放
    public final static int PARAM_MODE_RECORDE = 0x01; // 录制

    public AudioEngine(int nMode) {
        if (nMode == CAE_PLAY || nMode == CAE_RECORDE || nMode == CAE_INTERCOM) {
            mMode = nMode;
        }
    }


    /*********************************************
     * 方法名： open
     * 描  述： 打开
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int open() {
        if (mMode != CAE_PLAY && mMode != CAE_RECORDE && mMode != CAE_INTERCOM) {
            return -2147483644;
        }

        // A second open before close is refused, so the codec, player and recorder already built
        // are not replaced.
        if (isOpened) {
            return -2147483646;
        }

        /* 创建Jni接口 */
        mAudioCodec = new AudioCodec();

        /* 创建播放/录制对象 */
        switch (mMode) {
            // Player and recorder get the same codec instance and so the same port; decoder and
            // encoder types are kept apart on that port, so in CAE_INTERCOM both can be open
            // together.
            case CAE_PLAY:
                mAudioPlayer = new AudioPlayer(mAudioCodec);
                break;
            case CAE_RECORDE:
                mAudioRecoder = new AudioRecoder(mAudioCodec);
                break;
            case CAE_INTERCOM:
                mAudioPlayer = new AudioPlayer(mAudioCodec);
                mAudioRecoder = new AudioRecoder(mAudioCodec);
                break;
            default:
                return -2147483647;
        }

        isOpened = true;
        return 0;
    }

    /*********************************************
     * 方法名： close
     * 描  述： 关闭
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int close() {
        if (!isOpened) {
            return -2147483646;
        }

        // Each step below overwrites result, so the value returned is that of the last step run,
        // which after a normal open is the codec release; an earlier error, such as closePlay
        // refusing a player that was never started, does not reach the caller.
        int result = 0;

        // Player and recorder are shut down before the codec whose port they use is released.
        if (mAudioPlayer != null) {
            result = mAudioPlayer.closePlay();
            mAudioPlayer = null;
        }
        if (mAudioRecoder != null) {
            result = mAudioRecoder.closeRecord();
            mAudioRecoder = null;
        }
        if (mAudioCodec != null) {
            result = mAudioCodec.release();
            mAudioCodec = null;
        }

        // The engine is marked closed whatever the steps returned, so open can build everything
        // again.
        isOpened = false;
        return result;
    }

    /*********************************************
     * 方法名： startPlay
     * 描  述： 开始播放，初始化播放相关变量
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int startPlay() {
        // The player exists only in CAE_PLAY and CAE_INTERCOM modes, so in CAE_RECORDE this first
        // test already returns.
        if (!isOpened || mAudioPlayer == null) {
            return -2147483646;
        }

        if (mMode != CAE_PLAY && mMode != CAE_INTERCOM) {
            return -2147483647;
        }
        // Passes the codec type last stored by setAudioParam, 1 by default; the player uses it
        // only when starting from its released state.
        return mAudioPlayer.startPlay(mPlayCodecType);
    }

    /*********************************************
     * 方法名： stopPlay
     * 描  述： 停止播放
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int stopPlay() {
        if (!isOpened || mAudioPlayer == null) {
            return -2147483646;
        }

        if (mMode != CAE_PLAY && mMode != CAE_INTERCOM) {
            return -2147483647;
        }
        return mAudioPlayer.stopPlay();
    }

    /*********************************************
     * 方法名： inputData
     * 描  述： 写数据
     * 参  数： byte[] audioData - 数据
     * 参  数： int len - 数据长度
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int inputData(byte[] audioData, int len) {
        if (!isOpened || mAudioPlayer == null) {
            return -2147483646;
        }

        if (mMode != CAE_PLAY && mMode != CAE_INTERCOM) {
            return -2147483647;
        }
        return mAudioPlayer.inputData(audioData, len);
    }

    /*********************************************
     * 方法名： startRecord
     * 描  述： 开始录制
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int startRecord() {
        if (!isOpened || mAudioRecoder == null) {
            return -2147483646;
        }

        if (mMode != CAE_RECORDE && mMode != CAE_INTERCOM) {
            return -2147483647;
        }
        return mAudioRecoder.startRecord(mRecordCodecType);
    }

    /*********************************************
     * 方法名： stopRecord
     * 描  述： 停止录制
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int stopRecord() {
        if (!isOpened || mAudioRecoder == null) {
            return -2147483646;
        }

        if (mMode != CAE_RECORDE && mMode != CAE_INTERCOM) {
            return -2147483647;
        }
        return mAudioRecoder.stopRecord();
    }

    /*********************************************
     * 方法名： checkParam
     * 描  述： 参数检查
     * 参  数： AudioCodecParam audioCodecParam - 参数结构体
     * 返回值： boolean - true：成功 false：失败
     *********************************************/
    private boolean checkParam(AudioCodecParam audioCodecParam) {
        // Zero is accepted for bit rate, sample rate, channel and bit width and means keep the
        // current value; codec type must be 1, 2 or 6, and volume must be 0 to 100.
        if (null == audioCodecParam) {
            return false;
        }

        // With the shown AudioCodec, opening a decoder or encoder succeeds only for types 1 and 2;
        // any other type accepted here makes the player's startPlay return the codec's error.
        if (!(audioCodecParam.nCodecType == 1 ||
                audioCodecParam.nCodecType == 2 ||
                audioCodecParam.nCodecType == 6)) {
            return false;
        }

        /* 码率 */
        if (!(audioCodecParam.nBitRate == 0 ||
                audioCodecParam.nBitRate == 16000 ||
                audioCodecParam.nBitRate == 32000 ||
                audioCodecParam.nBitRate == 64000)) {
            return false;
        }

        /* 采样率 */
        if (!(audioCodecParam.nSampleRate == 0 ||
                audioCodecParam.nSampleRate == 8000 ||
                audioCodecParam.nSampleRate == 16000 ||
                audioCodecParam.nSampleRate == 32000)) {
            return false;
        }

        /* 声道数：单声道、双声道 */
        if (!(audioCodecParam.nChannel == 0 ||
                audioCodecParam.nChannel == 2 ||
                audioCodecParam.nChannel == 3)) {
            return false;
        }

        /* 音频位宽 */
        if (!(audioCodecParam.nBitWidth == 0 ||
                audioCodecParam.nBitWidth == 2 ||
                audioCodecParam.nBitWidth == 3)) {
            return false;
        }

        /* 音量：0~100 */
        if (audioCodecParam.nVolume < 0 ||
                audioCodecParam.nVolume > 100) {
            return false;
        }

        return true;
    }

    /*********************************************
     * 方法名： setAudioParam
     * 描  述： 参数设置
     * 参  数： AudioCodecParam audioCodecParam - 参数结构体
     * 参  数： int paramMode - PARAM_MODE_PLAY：播放、PARAM_MODE_RECORDE：录制
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int setAudioParam(AudioCodecParam audioCodecParam, int paramMode) {
        if (!isOpened) {
            return -2147483646;
        }

        // Settings for a side the mode lacks are refused, e.g. PARAM_MODE_PLAY in CAE_RECORDE; a
        // paramMode equal to neither constant passes this test and checkParam, and is then refused
        // by the final else.
        if ((paramMode == PARAM_MODE_PLAY && mMode == CAE_RECORDE) ||
                (paramMode == PARAM_MODE_RECORDE && mMode == CAE_PLAY)) {
            return -2147483644;
        }

        if (!checkParam(audioCodecParam)) {
            return -2147483645;
        }

        if (paramMode == PARAM_MODE_PLAY) {
            // The codec type is always copied; each other field is copied only when non-zero, so 0
            // keeps the earlier value and the volume cannot be set to 0 this way.
            mPlayCodecType = audioCodecParam.nCodecType;
            if (audioCodecParam.nBitRate != 0) {
                mPlayBitRate = audioCodecParam.nBitRate;
            }
            if (audioCodecParam.nSampleRate != 0) {
                mPlaySampleRate = audioCodecParam.nSampleRate;
            }
            if (audioCodecParam.nChannel != 0) {
                mPlayChannel = audioCodecParam.nChannel;
            }
            if (audioCodecParam.nBitWidth != 0) {
                mPlayBitWidth = audioCodecParam.nBitWidth;
            }
            if (audioCodecParam.nVolume != 0) {
                // Maps 0 to 100 onto 0.0 to 1.0, e.g. 40 gives 0.4f.
                mPlayVolume = 1.0f * audioCodecParam.nVolume / 100;
            }
        } else if (paramMode == PARAM_MODE_RECORDE) {
            // Record settings have no volume, so nVolume is range-checked but not stored.
            mRecordCodecType = audioCodecParam.nCodecType;
            if (audioCodecParam.nBitRate != 0) {
                mRecordBitRate = audioCodecParam.nBitRate;
            }
            if (audioCodecParam.nSampleRate != 0) {
                mRecordSampleRate = audioCodecParam.nSampleRate;
            }
            if (audioCodecParam.nChannel != 0) {
                mRecordChannel = audioCodecParam.nChannel;
            }
            if (audioCodecParam.nBitWidth != 0) {
                mRecordBitWidth = audioCodecParam.nBitWidth;
            }
        } else {
            return -2147483645;
        }

        return 0;
    }

    /*********************************************
     * 方法名： getAudioParam
     * 描  述： 参数获取
     * 参  数： AudioCodecParam audioCodecParam - 参数结构体
     * 参  数： int paramMode - PARAM_MODE_PLAY：播放、PARAM_MODE_RECORDE：录制
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int getAudioParam(AudioCodecParam audioCodecParam, int paramMode) {
        if (!isOpened) {
            return -2147483646;
        }

        if (null == audioCodecParam) {
            return -2147483645;
        }

        if ((paramMode == PARAM_MODE_PLAY && mMode == CAE_RECORDE) ||
                (paramMode == PARAM_MODE_RECORDE && mMode == CAE_PLAY)) {
            return -2147483644;
        }

        if (paramMode == PARAM_MODE_PLAY) {
            // Every field of the caller's object is overwritten, except that in record mode
            // nVolume is left as the caller set it.
            audioCodecParam.nCodecType = mPlayCodecType;
            audioCodecParam.nBitRate = mPlayBitRate;
            audioCodecParam.nBitWidth = mPlayBitWidth;
            audioCodecParam.nChannel = mPlayChannel;
            audioCodecParam.nSampleRate = mPlaySampleRate;
            audioCodecParam.nVolume = (int) (mPlayVolume * 100);
        } else if (paramMode == PARAM_MODE_RECORDE) {
            audioCodecParam.nCodecType = mRecordCodecType;
            audioCodecParam.nBitRate = mRecordBitRate;
            audioCodecParam.nBitWidth = mRecordBitWidth;
            audioCodecParam.nChannel = mRecordChannel;
            audioCodecParam.nSampleRate = mRecordSampleRate;
        } else {
            return -2147483645;
        }

        return 0;
    }

    /*********************************************
     * 方法名： setAudioCallBack
     * 描  述： 设置回调接口
     * 参  数： AudioBaseCallBack dataCbf - 回调接口
     * 参  数： int dataType - 回调类型
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int setAudioCallBack(AudioBaseCallBack dataCbf, int dataType) {
        if (!isOpened) {
            return -2147483646;
        }

        if ((dataType == PLAY_DATA_CALLBACK && mMode == CAE_RECORDE) ||
                (mMode == CAE_PLAY && (dataType == CAPTURE_DATA_CALLBACK || dataType == RECORDE_DATA_CALLBACK))) {
            return -2147483644;
        }

        switch (dataType) {
            case PLAY_DATA_CALLBACK:
                // dataCbf must implement the sub-interface matching dataType, or the cast throws
                // ClassCastException; a null callback passes the cast and is handed on.
                mAudioPlayer.setAudioDataCallBack((AudioEngineCallBack.PlayDataCallBack) dataCbf);
                break;
            case RECORDE_DATA_CALLBACK:
                mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.RecordDataCallBack) dataCbf);
                break;
            case CAPTURE_DATA_CALLBACK:
                mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBack) dataCbf);
                break;
            case ERROR_INFO_CALLBACK:
                // In CAE_RECORDE there is no player, so an error callback is accepted and kept
                // nowhere, and 0 is still returned.
                if (mAudioPlayer != null) {
                    mAudioPlayer.setErrorInfoCallBack((AudioEngineCallBack.ErrorInfoCallBack) dataCbf);
                }
                break;
            default:
                return -2147483645;
        }

        return 0;
    }

    /*********************************************
     * 方法名： getVersion
     * 描  述： 获取版本号
     * 参  数： void
     * 返回值： int - 版本号
     *********************************************/
    public int getVersion() {
        return 131073;
    }
}
