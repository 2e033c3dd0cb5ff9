/*
 * Plays an encoded audio stream through an Android AudioTrack. inputData appends incoming bytes to
 * a buffer and cuts them into fixed-size blocks, or into ADTS frames for type 6. It decodes each
 * piece through the shared AudioCodec, hands the PCM to an optional callback and writes it to the
 * track. startPlay moves the state from released or stopped to started, stopPlay moves it back to
 * stopped, and closePlay returns it to released. Only a start from the released state sets the
 * format, opens the decoder, allocates the buffers and builds the track. All public methods but
 * startPlay are synchronized on the instance.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

//音频播放
class AudioPlayer {
    private final boolean DEBUG = false;
    private final String TAG = "AudioPlayer";

    private int mAudioType = 1;  //音频解码类型
    private int mSampleRateInHz = 8000; // 采样率
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 声道数
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 播放数据格式

    private final int ADTS_LENGTH = 7;    //adts头长度

    private final int PLAY_STATUS_START = 0x00;    //开始播放
    private final int PLAY_STATUS_STOP = 0x01;    //停止播放
    private final int PLAY_STATUS_RELEASE = 0x02;    //资源被释放状态

    private AudioTrack mAudioPlayer = null; // 播放
    private AudioCodec mAudioCodec = null; // 解码
    private AudioEngineCallBack.PlayDataCallBack mDataCallBack = null;

    /**
     * Holds the PCM of one decode and is reused for every block, so a callback that keeps the data
     * must copy it before returning.
     */
    private byte[] mDecOutBuffer = null;
    private byte[] mDataBuffer = null;  //解码前的数据缓存
    private byte[] mDecInBuffer = null;    //解码时给接口的缓存
    /**
     * 8000 unless type 6 raises it to 102400; it is read only when startPlay allocates
     * mDataBuffer.
     */
    private int mDataBufferSize = 8000; //数据缓冲区大小
    private int mDecInBufferSize = 320; //解码时，每次传给驱动的数据长度
    /**
     * Between calls the pending bytes start at index 0 of mDataBuffer, because inputData moves any
     * remainder to the front before returning.
     */
    private int mDataBufferOffset = 0;  //缓存中待处理数据长度
    private int mDecOutSize = 640;  //解码后输出的长度
    private int mPlayBufferSize = 0; // 播放缓冲区长度
    private int mPlayState = PLAY_STATUS_RELEASE; // 播放状态

    public AudioPlayer(AudioCodec audioCodec) {
        mAudioCodec = audioCodec;
    }

    /*********************************************
     * 方法名： startPlay
     * 描  述： 初始化播放相关变量
     * 参  数： int audioType - 格式类型
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public int startPlay(int audioType) {

        if (mPlayState == PLAY_STATUS_START) {
            //已经是播放状态
            return -2147483644;
        }

        // From the stopped state the track, buffers and decoder are reused and audioType is
        // ignored; only play is called again.
        if (mPlayState == PLAY_STATUS_RELEASE) {
            initAudioFormat(audioType);

            // Any non-zero result aborts with the state still released; the shown AudioCodec
            // accepts types 1 and 2 only.
            int result = mAudioCodec.openAudioDecoder(audioType);
            if (result != 0) {
                return result;
            }

            mDecInBuffer = new byte[mDecInBufferSize];
            mDecOutBuffer = new byte[mDecOutSize];
            mDataBuffer = new byte[mDataBufferSize];

            if (mDecInBuffer == null || mDecOutBuffer == null || mDataBuffer == null) {
                return -2147483646;
            }

            mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);

            try {
                mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                        mPlayBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "new AudioTrack exception: " + e.toString());
                return Integer.MIN_VALUE;
            }
            mAudioPlayer.setStereoVolume(0.4f, 0.4f);
        }

        try {
            // If the track refuses to play, its reference is dropped and the state is left as it
            // was.
            mAudioPlayer.play();
        } catch (IllegalStateException e) {
            Log.i(TAG, "AudioTrack play exception: " + e.toString());
            mAudioPlayer = null;
            return -2147483639;
        }
        mPlayState = PLAY_STATUS_START;

        Log.i(TAG, "start play");
        return 0;
    }

    /*********************************************
     * 方法名： stopPlay
     * 描  述： 停止播放
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public synchronized int stopPlay() {

        // Stopping is only valid while playing; pause and flush discard audio queued in the track,
        // and clearing the offset drops undecoded input, so after startPlay playback resumes with
        // the next input.
        if (mPlayState != PLAY_STATUS_START) {
            return -2147483644;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            mAudioPlayer.flush();
            Log.i(TAG, "stop play");
        }

        mDataBufferOffset = 0;
        mPlayState = PLAY_STATUS_STOP;

        return 0;
    }

    /*********************************************
     * 方法名： closePlay
     * 描  述： 关闭播放
     * 参  数： void
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public synchronized int closePlay() {

        // Valid from started or stopped; the track is released and the callback cleared, so a
        // callback must be set again after the next start.
        if (mPlayState == PLAY_STATUS_RELEASE) {
            return -2147483644;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.flush();
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
            Log.i(TAG, "stop play");
        }

        mDataCallBack = null;
        mDecOutBuffer = null;
        mDecInBuffer = null;
        mDataBuffer = null;
        mDataBufferOffset = 0;
        mPlayState = PLAY_STATUS_RELEASE;

        return 0;
    }


    /*********************************************
     * 方法名： inputData
     * 描  述： 播放音频数据
     * 参  数： byte[] audioData - 数据缓冲区指针
     * 参  数： int len - 数据长度
     * 返回值： int - 0：成功 其他：失败错误码
     *********************************************/
    public synchronized int inputData(byte[] audioData, int len) {

        if (mPlayState != PLAY_STATUS_START) {
            return -2147483644;
        }

        // A len greater than audioData.length passes this test and makes System.arraycopy throw.
        if (len < 0 || audioData == null) {
            return -2147483645;
        }

        // 类型0的数据直接播放
        if (mAudioType == 0) {
            if (mAudioPlayer.write(audioData, 0, len) < 0) {
                return -2147483631;
            }
            return 0;
        }

        // 数据缓存
        if (mDataBufferOffset + len > mDataBuffer.length) {
            return -2147483631;
        }

        System.arraycopy(audioData, 0, mDataBuffer, mDataBufferOffset, len);
        mDataBufferOffset += len;

        if (mAudioType == 6) {
            // aac按adts帧解码播放
            int process_size = 0;
            int decode_size = 0;

            while (mDataBufferOffset >= ADTS_LENGTH) {
                //查找adts头
                int i;
                // process_size is the index where unprocessed data starts and mDataBufferOffset
                // the count of bytes from there, so their sum marks the end of the data.
                int dataEnd = process_size + mDataBufferOffset;

                // Looks for a sync byte 0xFF followed by 0xF9 or 0xF1, stopping two bytes short of
                // the end so that i + 1 stays inside the data.
                for (i = process_size; i < dataEnd - 2; i++) {  //此处注意数组越界
                    if (((mDataBuffer[i] & 0xFF) == 0xFF)
                            && ((mDataBuffer[i + 1] & 0xFF) == 0xF9 || (mDataBuffer[i + 1] & 0xFF) == 0xF1)) {
                        break;
                    }
                }

                // With no sync found, all pending bytes are dropped; otherwise the bytes before
                // the sync are skipped and the frame starts at process_size.
                if (i >= dataEnd - 2) {
                    mDataBufferOffset = 0;
                    break;
                } else {
                    mDataBufferOffset = dataEnd - i;
                    process_size = i;
                }

                if (mDataBufferOffset < ADTS_LENGTH) {
                    // adts头不完整，等待后续数据
                    break;
                }

                /* 获取AAC帧长度，Frame长度包括ADTS长度和AAC声音数据长度的和 */
                int ch = mDataBuffer[i + 3] & 0xff;
                // The 13-bit frame length is the low 2 bits of byte 3, all of byte 4 and the top 3
                // bits of byte 5; e.g. bytes 0x80, 0x10, 0x3F give 0 + (0x10 << 3) + (0x3F >> 5) =
                // 128 + 1 = 129.
                ch &= 0x03;
                ch <<= 11;
                ch += (mDataBuffer[i + 4] & 0xff) << 3;
                ch += (mDataBuffer[i + 5] & 0xff) >> 5;


                int length = ch;

                // A frame must be at least a header long and must fit mDecInBuffer, which holds
                // 2048 bytes for type 6; a length outside that range is treated as a false sync.
                if (length >= ADTS_LENGTH && length <= mDecInBufferSize) {

                    if (length <= mDataBufferOffset) {
                        System.arraycopy(mDataBuffer, process_size, mDecInBuffer, 0, length);
                        decode_size = mAudioCodec.decodeAudioData(mDecInBuffer, length, mDecOutBuffer);

                        if (decode_size < 0) {
                            mDataBufferOffset = 0;
                            return -2147483640;
                        }

                        // Unlike the block path, the callback is skipped when a frame decodes to
                        // nothing.
                        if (mDataCallBack != null && decode_size > 0) {
                            mDataCallBack.onPlayDataCallBack(mDecOutBuffer, decode_size);
                        }

                        mAudioPlayer.write(mDecOutBuffer, 0, decode_size);
                        process_size += length;
                        mDataBufferOffset -= length;
                    } else {
                        // 帧数据不完整，等待后续数据
                        break;
                    }
                } else {
                    // The sync byte of the rejected header is dropped and the rest moves to the
                    // front, so the next call searches again from the following byte.
                    System.arraycopy(mDataBuffer, process_size + 1, mDataBuffer, 0, mDataBufferOffset - 1);
                    mDataBufferOffset -= 1;
                    return -2147483630;
                }
            }

            // Moves the unprocessed tail to the front; after a failed search the offset is 0 and
            // nothing moves.
            System.arraycopy(mDataBuffer, process_size, mDataBuffer, 0, mDataBufferOffset);
        } else {
            // 尝试解码播放数据
            int decode_size = 0;
            // Only whole blocks are decoded. E.g. type 1 uses 160-byte blocks, so 400 pending
            // bytes give 2 blocks, each turned into 320 bytes of PCM by the G.711 decoder, and 80
            // bytes stay buffered.
            int nLoop = mDataBufferOffset / mDecInBufferSize;
            for (int i = 0; i < nLoop; i++) {
                System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);
                decode_size = mAudioCodec.decodeAudioData(mDecInBuffer, mDecInBufferSize, mDecOutBuffer);

                // A failed block drops all pending data, including blocks not yet decoded.
                if (decode_size < 0) {
                    mDataBufferOffset = 0;
                    return -2147483640;
                }

                // 数据回调
                if (mDataCallBack != null) {
                    mDataCallBack.onPlayDataCallBack(mDecOutBuffer, decode_size);
                }

                // 播放数据
                mAudioPlayer.write(mDecOutBuffer, 0, decode_size);

                mDataBufferOffset -= mDecInBufferSize;
            }

            // 未解码的剩余数据移到缓冲区头部
            System.arraycopy(mDataBuffer, nLoop * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);
        }

        return 0;
    }

    /*********************************************
     * 方法名： initAudioFormat
     * 描  述： 初始化声音格式(采样率/每帧解码后的长度)
     * 参  数： int audioType - 格式类型
     * 返回值： boolean - true：成功 false：不支持的格式
     *********************************************/
    protected boolean initAudioFormat(int audioType) {
        // mAudioType is set even for an unknown type, which keeps the earlier sizes; startPlay
        // ignores the return value, so the type is refused only if openAudioDecoder refuses it.
        mAudioType = audioType;

        if (3 == audioType) {
            mSampleRateInHz = 16000;
            mDecInBufferSize = 80;
            mDecOutSize = 1280;
        } else if (2 == audioType || 1 == audioType) {
            mSampleRateInHz = 8000;
            mDecInBufferSize = 160;
            mDecOutSize = 320;
        } else if (4 == audioType) {
            mSampleRateInHz = 8000;
            mDecInBufferSize = 80;
            mDecOutSize = 640;
        } else if (6 == audioType) {
            mSampleRateInHz = 16000; // 固定为 16K
            mDecInBufferSize = 2048; // AAC的输入比较大
            mDecOutSize = 2048; // 预分配2K
            mDataBufferSize = mDecInBufferSize * 50; // 预留100K，AAC播放有延时，只能多预留存储AAC源数据
        } else {
            return false;
        }

        return true;
    }


    /*********************************************
     * 方法名： setAudioDataCallBack
     * 描  述： 设置数据回调接口
     * 参  数： AudioEngineCallBack.PlayDataCallBack dataCbf - 回调接口
     * 返回值： void
     *********************************************/
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.PlayDataCallBack dataCbf) {
        // Replaces any earlier callback; closePlay clears it.
        mDataCallBack = dataCbf;
    }

    /*********************************************
     * 方法名： setErrorInfoCallBack
     * 描  述： 设置错误信息回调
     * 参  数： AudioEngineCallBack.ErrorInfoCallBack dataCbf - 回调接口
     * 返回值： void
     *********************************************/
    public synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack dataCbf) {
    }

}
