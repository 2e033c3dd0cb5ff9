package com.hikvision.master.component;

/**
 * jpeg捕获数据<br>
 */

public class JpegData {

    public byte[] jpegBuffer = null; // jpeg原始数据，不解码

    /**
     * All fields default to null or zero, so a fresh instance holds no picture.
     */
    public int jpegSize = 0; // jpeg图片大小

    public int picWidth = 0; // 图片宽度

    public int picHeight = 0; // 图片高度

}
