/*
 * Stand-in for the cloud camera SDK (com.videogo): a message a device passed through the cloud (intercom events).
 */
package com.videogo.openapi.bean;

public class EZTransferMessageInfo {

    private final String mDeviceSerial;
    private final String mMsgType;

    public EZTransferMessageInfo(String deviceSerial, String msgType) {
        mDeviceSerial = deviceSerial;
        mMsgType = msgType;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public String getMsgType() {
        return mMsgType;
    }
}
