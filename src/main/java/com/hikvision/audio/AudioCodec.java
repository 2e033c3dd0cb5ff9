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
     * Stays -1 until the constructor stores the GetPort result; every native call below is keyed
     * by this value.
     */
    private int mPort = -1;

    // 是否已加载
    private static boolean mLoadLibrary = false;
    // so文件所在路径
    private static String mLoadLibraryAbsPath = null;

    /**
     * The library load is tried once per process, guarded by the static flag, so a path set after
     * the first construction has no effect. Load errors are only printed, and GetPort is still
     * called.
     */
    public AudioCodec() {
        if (!mLoadLibrary) {
            // A null or empty path falls back to loading the library by name.
            if (TextUtils.isEmpty(mLoadLibraryAbsPath)) {
                try {
                    System.loadLibrary("AudioEngine");
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else {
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

    // jni相关
    private native int GetPort(); // 获取端口

    private native int FreePort(int nPort); // 释放

    private native int OpenAudioDecoder(int nPort, int nType); // 打开音频解码器

    private native int CloseAudioDecoder(int nPort); // 关闭音频解码器

    private native int DecodeAudioData(int nPort, byte[] dectInBuffer, int nDecInBufferSize,
                                       byte[] decOutBuffer); // 解码

    private native int OpenAudioEncoder(int nPort, int nType); // 打开音频编码器

    private native int CloseAudioEncoder(int nPort); // 关闭音频编码器

    private native int EncodeAudioData(int nPort, byte[] audioBuffer, int nDataLength,
                                       byte[] encOutBuffer); // 编码
}
