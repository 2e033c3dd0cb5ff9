/*
 * Stand-in for the device SDK (com.hikvision.netsdk): one outdoor station in the list of command 16035.
 */
package com.hikvision.netsdk;

public class NET_DVR_SERVER_DEVICE_CFG {
    /** Replaced by the name exactly as long as its UTF-8 bytes. */
    public byte[] byDeviceName = new byte[0];
    public int byDeviceID;
}
