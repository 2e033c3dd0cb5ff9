package com.hikvision.audio;

import android.text.TextUtils;

//音频编解码
public class AudioCodec {

    private static final String TAG = "AudioCodec";

    /**
     * Paired encoded and decoded byte counts per frame; for example, 160 encoded G711 bytes decode
     * to 320 PCM bytes, which are the sizes AudioPlayer uses for types 1 and 2.
     */
    public static final int G711_ENC_SIZE = 160;
    public static final int G711_DEC_SIZE = 320;

    public static final int G722_ENC_SIZE = 80;
    public static final int G722_DEC_SIZE = 1280;

    public static final int G726_ENC_SIZE = 80;
    public static final int G726_DEC_SIZE = 640;

    public static final int AAC_ENC_SIZE = 640;
    public static final int AAC_DEC_SIZE = 320;

    /**
     * Stays -1 until the constructor stores the GetPort result; every codec call below is keyed
     * by this value.
     */
    private int mPort = -1;

    // 是否已加载
    private static boolean mLoadLibrary = false;
    // so文件所在路径
    private static String mLoadLibraryAbsPath = null;

    /**
     * The codec is plain Java; a library is loaded only from a path set with
     * setLoadLibraryAbsPath, once per process, guarded by the static flag, so a path set after
     * the first construction has no effect. Load errors are only printed, and GetPort is still
     * called.
     */
    public AudioCodec() {
        if (!mLoadLibrary) {
            if (!TextUtils.isEmpty(mLoadLibraryAbsPath)) {
                try {
                    // The file name is appended directly, so the path must end with a separator:
                    // "dir/" gives "dir/libAudioEngine.so".
                    System.load(mLoadLibraryAbsPath + "libAudioEngine.so");
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            mLoadLibrary = true;
        }

        mPort = GetPort();
    }

    /*********************************************
     * 方法名：  setLoadLibraryAbsPath
     * 描  述： 设置so文件所在路径
     * 参  数： String absPath - so文件所在路径
     * 返回值： void
     *********************************************/
    public static void setLoadLibraryAbsPath(String absPath) {
        mLoadLibraryAbsPath = absPath;
    }

    /*********************************************
     * 方法名：  release
     * 描  述： 释放内存
     * 参  数： void
     * 返回值： int - 非负表示成功 负表示失败
     *********************************************/
    public int release() {
        // In intercom mode the player and recorder share this instance, so this must run only
        // after both are closed.
        return FreePort(mPort);
    }

    /*********************************************
     * 方法名：  openAudioDecoder
     * 描  述： 打开音频解码器
     * 参  数： int nType -音频格式
     * 返回值： int - 非负表示成功 负表示失败
     *********************************************/
    public int openAudioDecoder(int nType) {
        return OpenAudioDecoder(mPort, nType);
    }

    /*********************************************
     * 方法名： decodeAudioData
     * 描  述： 解码
     * 参  数： byte[] decInBuffer - 编码数据缓冲区
     * 参  数： int nDecInBufferSize - 编码数据缓冲区大小
     * 参  数： byte[] decOutBuffer - 解码数据输出缓冲区
     * 返回值： int - 解码后数据长度 负表示失败
     *********************************************/
    public int decodeAudioData(byte[] decInBuffer, int nDecInBufferSize, byte[] decOutBuffer) {
        return DecodeAudioData(mPort, decInBuffer, nDecInBufferSize, decOutBuffer);
    }

    /*********************************************
     * 方法名：  openAudioEncoder
     * 描  述： 打开音频编码器
     * 参  数： int nType -音频格式
     * 返回值： int - 非负表示成功 负表示失败
     *********************************************/
    public int openAudioEncoder(int nType) {
        return OpenAudioEncoder(mPort, nType);
    }

    /*********************************************
     * 方法名： encodeAudioData
     * 描  述： 编码
     * 参  数： byte[] audioBuffer - 数据缓冲区
     * 参  数： int readBytes - 音频数据长度
     * 参  数： byte[] encOutBuffer - 编码数据输出缓冲区
     * 返回值： int - 编码后数据长度 负表示失败
     *********************************************/
    public int encodeAudioData(byte[] audioBuffer, int readBytes, byte[] encOutBuffer) {
        return EncodeAudioData(mPort, audioBuffer, readBytes, encOutBuffer);
    }

    // 编解码实现（纯Java）：类型1为G.711 μ-law，类型2为G.711 A-law；编码输入、解码输出为16位小端PCM。
    // 其他类型（G.722/G.726/AAC）不支持，打开时返回参数错误码 ERR_PARAM。
    private static final int ERR_PARAM = -2147483645;
    private static final int ERR_NO_RESOURCE = -2147483646;
    private static final int ERR_CODEC = -2147483640;

    private static final int TYPE_G711_ULAW = 1;
    private static final int TYPE_G711_ALAW = 2;

    private static final int MAX_PORTS = 16;
    private static final boolean[] sPortUsed = new boolean[MAX_PORTS];
    private static final int[] sDecoderType = new int[MAX_PORTS];
    private static final int[] sEncoderType = new int[MAX_PORTS];

    private static boolean isPortValid(int nPort) {
        return nPort >= 0 && nPort < MAX_PORTS && sPortUsed[nPort];
    }

    private static boolean isTypeSupported(int nType) {
        return nType == TYPE_G711_ULAW || nType == TYPE_G711_ALAW;
    }

    private int GetPort() { // 获取端口
        synchronized (sPortUsed) {
            for (int i = 0; i < MAX_PORTS; i++) {
                if (!sPortUsed[i]) {
                    sPortUsed[i] = true;
                    sDecoderType[i] = 0;
                    sEncoderType[i] = 0;
                    return i;
                }
            }
        }
        return ERR_NO_RESOURCE;
    }

    private int FreePort(int nPort) { // 释放
        synchronized (sPortUsed) {
            if (!isPortValid(nPort)) {
                return ERR_PARAM;
            }
            sPortUsed[nPort] = false;
        }
        return 0;
    }

    private int OpenAudioDecoder(int nPort, int nType) { // 打开音频解码器
        synchronized (sPortUsed) {
            if (!isPortValid(nPort) || !isTypeSupported(nType)) {
                return ERR_PARAM;
            }
            sDecoderType[nPort] = nType;
        }
        return 0;
    }

    private int CloseAudioDecoder(int nPort) { // 关闭音频解码器
        synchronized (sPortUsed) {
            if (!isPortValid(nPort)) {
                return ERR_PARAM;
            }
            sDecoderType[nPort] = 0;
        }
        return 0;
    }

    private int DecodeAudioData(int nPort, byte[] dectInBuffer, int nDecInBufferSize,
                                       byte[] decOutBuffer) { // 解码
        int type;
        synchronized (sPortUsed) {
            type = isPortValid(nPort) ? sDecoderType[nPort] : 0;
        }
        if (!isTypeSupported(type)) {
            return ERR_CODEC;
        }
        if (dectInBuffer == null || decOutBuffer == null || nDecInBufferSize < 0
                || nDecInBufferSize > dectInBuffer.length || nDecInBufferSize * 2 > decOutBuffer.length) {
            return ERR_PARAM;
        }
        for (int i = 0; i < nDecInBufferSize; i++) {
            int code = dectInBuffer[i] & 0xFF;
            int sample = type == TYPE_G711_ULAW ? ulawToLinear(code) : alawToLinear(code);
            decOutBuffer[2 * i] = (byte) sample;
            decOutBuffer[2 * i + 1] = (byte) (sample >> 8);
        }
        return nDecInBufferSize * 2;
    }

    private int OpenAudioEncoder(int nPort, int nType) { // 打开音频编码器
        synchronized (sPortUsed) {
            if (!isPortValid(nPort) || !isTypeSupported(nType)) {
                return ERR_PARAM;
            }
            sEncoderType[nPort] = nType;
        }
        return 0;
    }

    private int CloseAudioEncoder(int nPort) { // 关闭音频编码器
        synchronized (sPortUsed) {
            if (!isPortValid(nPort)) {
                return ERR_PARAM;
            }
            sEncoderType[nPort] = 0;
        }
        return 0;
    }

    private int EncodeAudioData(int nPort, byte[] audioBuffer, int nDataLength,
                                       byte[] encOutBuffer) { // 编码
        int type;
        synchronized (sPortUsed) {
            type = isPortValid(nPort) ? sEncoderType[nPort] : 0;
        }
        if (!isTypeSupported(type)) {
            return ERR_CODEC;
        }
        if (audioBuffer == null || encOutBuffer == null || nDataLength < 0
                || nDataLength > audioBuffer.length || nDataLength / 2 > encOutBuffer.length) {
            return ERR_PARAM;
        }
        int samples = nDataLength / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((audioBuffer[2 * i] & 0xFF) | (audioBuffer[2 * i + 1] << 8));
            encOutBuffer[i] = (byte) (type == TYPE_G711_ULAW ? linearToUlaw(sample) : linearToAlaw(sample));
        }
        return samples;
    }

    // G.711 μ-law：幅度加偏置 0x84 后按最高有效位分8段，段内取4位，码字按位取反
    private static final int ULAW_BIAS = 0x84;
    private static final int ULAW_CLIP = 32635;

    private static int linearToUlaw(int sample) {
        int sign = 0;
        if (sample < 0) {
            sign = 0x80;
            sample = -sample;
        }
        if (sample > ULAW_CLIP) {
            sample = ULAW_CLIP;
        }
        sample += ULAW_BIAS;
        int segment = segmentOf(sample >> 7);
        int mantissa = (sample >> (segment + 3)) & 0x0F;
        return ~(sign | (segment << 4) | mantissa) & 0xFF;
    }

    private static int ulawToLinear(int code) {
        code = ~code & 0xFF;
        int segment = (code >> 4) & 0x07;
        int magnitude = ((((code & 0x0F) << 3) + ULAW_BIAS) << segment) - ULAW_BIAS;
        return (code & 0x80) != 0 ? -magnitude : magnitude;
    }

    // G.711 A-law：幅度按最高有效位分8段（第0、1段步长相同，均为16），段内取4位，码字与 0x55 异或
    private static int linearToAlaw(int sample) {
        int mask;
        if (sample >= 0) {
            mask = 0xD5; // 符号位1
        } else {
            mask = 0x55;
            sample = -sample - 1;
        }
        int segment = segmentOf(sample >> 7);
        int code;
        if (segment == 0) {
            code = (sample >> 4) & 0x0F;
        } else {
            code = (segment << 4) | ((sample >> (segment + 3)) & 0x0F);
        }
        return (code ^ mask) & 0xFF;
    }

    private static int alawToLinear(int code) {
        code ^= 0x55;
        int segment = (code >> 4) & 0x07;
        int magnitude = ((code & 0x0F) << 4) + 8;
        if (segment > 0) {
            magnitude = (magnitude + 0x100) << (segment - 1);
        }
        return (code & 0x80) != 0 ? magnitude : -magnitude;
    }

    // 段号：value 最高有效位的位置（0~7），value 为 0 或 1 时为 0
    private static int segmentOf(int value) {
        int segment = 0;
        while (value > 1 && segment < 7) {
            value >>= 1;
            segment++;
        }
        return segment;
    }
}
