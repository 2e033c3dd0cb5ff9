/*
 * Integer error codes recorded by play components and read back through getLastError(): base
 * values for the PlaySDK, RTSP and CAS groups, plus fixed codes for parameter, call-order and
 * recording errors.
 */
package com.hikvision.master.component;

public class PCErrorCode {
    // PlaySDK基础错误
    public static final int PLAYSDK_BASE_ERROR = 8000;

    // RTSP基础错误
    public static final int RTSP_BASE_ERROR = 340000;

    // RTSP 服务器返回的错误
    public static final int ERROR_RTSP_CODE_ERROR = 340403;

    /**
     * CAS group base, alongside the PlaySDK and RTSP bases.
     */
    public static final int CAS_BASE_ERROR = 380000;

    /**
     * FilePC sets this when the surface check fails in openPlayerFile().
     */
    public static final int ERROR_PARAMETER_ERROR = 5606;

    /**
     * FilePC sets this when a call comes in the wrong state, such as pause() when not playing or
     * start() when a port is already open.
     */
    public static final int ERROR_CONSECUTION_ERROR = 5607;


    // 未知错误
    public static final int ERROR_RECORD_START = 5500;
    // 硬盘满
    public static final int ERROR_RECORD_FULL = 5501;
    // 系统文件初始化失败
    public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;
    // 录像中断 硬件问题或者 异常抛出
    public static final int ERROR_RECORD__IO = 5505;
    // 录像SDcard禁用
    public static final int ERROR_SDCARD_DISABLE = 5503;
    // 录像文件名非法
    public static final int ERROR_RECORD_FILE_NO = 5504;




}
