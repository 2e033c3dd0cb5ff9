/*
 * Shared stream-type codes, a screen aspect ratio and extra keys used by the live screens.
 */
package com.hikvision.master.live;

/**
 * STREAM_TYPE is public, mutable and static, starting at 1, the same value as MAIN_HING_STREAM, so
 * any class can change the stream type in use.
 */
public class ConstantLive {
    /**
     * 码流类型
     */
    public static int STREAM_TYPE = 1;

    /**
     * 高清(主码流)
     */
    public static final int MAIN_HING_STREAM = 1;

    /**
     * 标准(主码流)
     */
    public static final int MAIN_STANDARD_STREAM = 2;

    /**
     * 子码流
     */
    public static final int SUB_STREAM = 3;

    /**
     * 界面比例
     */
    public static final float ASPECT_RATIO = 0.923f;

    /**
     * 室内机序列号
     */
    public static final String EXT_INDOOR_SERIAL = "ext_inddor_serial";
    /**
     * 室内机设备信息
     */
    public static final String EXT_INDOOR_DEVICE = "ext_indoor_device";
    /**
     * 室外机通道编号
     */
    public static final String EXT_OUTDOOR_CHANNL_NO = "ext_outdoor_channl_no";

}
