package com.hikvision.master.component.record;

/**
 * Writes a live stream to a local file; one recording at a time, with startRecord and stopRecord
 * paired.
 */
public interface IRecordComponent {

    interface IRecordStatusListener {
        /**
         * Asked when the current file reaches the size limit; returning null keeps writing without
         * a new path.
         */
        String filePathOfSwitchingRecordForPlayComponent();

        /**
         * Called on the timer thread, once per recording, when free space drops below the limit.
         */
        void onNoSapce();
    }

    /**
     * @return true 正在录像，false 录像没有在进行
     */
    boolean isRecording();

    /**
     *
     * @param filePath 本次录像地址
     * @param dataBuffer 录像头数据
     * @param didDataLen 录像头数据长度
     * @param PASSWORD 录像密码
     * @return
     */
    boolean startRecord(String filePath, byte[] dataBuffer, int didDataLen, String PASSWORD);

    /**
     * 停止录像
     * @return
     */
    boolean stopRecord();

    /**
     * 从回调中填充数据
     * @param dataBuffer 数据存放地址
     * @param dataLen 数据长度
     * @return true 填充成功 false 填充失败
     */
    boolean inputData(byte[] dataBuffer, int dataLen);

    /**
     * 设置录像异常的监听器
     * @param listener
     */
    void setRecordExceptionListener(IRecordStatusListener listener);

    /**
     * 获取最后一次出错
     * @return
     */
    int getLastError();
}
