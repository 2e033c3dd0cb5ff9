/*
 * Stand-in for the device SDK (com.hikvision.netsdk): outdoor stations of an indoor unit (command 16035).
 */
package com.hikvision.netsdk;

public class NET_DVR_SERVER_DEVICE_INFO {
    public int dwDeviceNum;
    public NET_DVR_SERVER_DEVICE_CFG[] struDeviceCfg = new NET_DVR_SERVER_DEVICE_CFG[64];

    public NET_DVR_SERVER_DEVICE_INFO() {
        for (int i = 0; i < struDeviceCfg.length; i++) {
            struDeviceCfg[i] = new NET_DVR_SERVER_DEVICE_CFG();
        }
    }
}
