/*
 * Stand-in for the cloud camera SDK (com.videogo): a stored voice message.
 */
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZLeaveMessage {

    private final String mMsgId;
    private final String mDeviceSerial;
    private final String mDeviceName;
    private final int mChannelNo;
    private final Calendar mCreateTime;
    private final int mDuration;
    private final int mMsgStatus;

    public EZLeaveMessage(String msgId, String deviceSerial, String deviceName, int channelNo,
                          Calendar createTime, int duration, int msgStatus) {
        mMsgId = msgId;
        mDeviceSerial = deviceSerial;
        mDeviceName = deviceName;
        mChannelNo = channelNo;
        mCreateTime = createTime;
        mDuration = duration;
        mMsgStatus = msgStatus;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    /** 1 = voice; the only kind this cloud stores. */
    public int getContentType() {
        // Always 1 in this stub, whatever the message, whereas the SDK's class returns the content
        // type the cloud stored for that message.
        return 1;
    }

    public Calendar getCreateTime() {
        return mCreateTime;
    }

    /** Seconds. */
    public int getDuration() {
        return mDuration;
    }

    /** 0 = unread, 1 = read. */
    public int getMsgStatus() {
        return mMsgStatus;
    }
}
