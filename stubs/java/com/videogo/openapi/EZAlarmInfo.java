/*
 * Stand-in for the cloud camera SDK (com.videogo): a stored alarm.
 */
package com.videogo.openapi;

public class EZAlarmInfo {

    private final String mAlarmId;
    private final String mDeviceSerial;
    private final String mDeviceName;
    private final int mChannelNo;
    private final int mAlarmType;
    private final String mAlarmStartTime;
    private final String mCustomerType;
    private final String mCustomerInfo;
    private final int mIsRead;

    public EZAlarmInfo(String alarmId, String deviceSerial, String deviceName, int channelNo, int alarmType,
                       String alarmStartTime, String customerType, String customerInfo, int isRead) {
        mAlarmId = alarmId;
        mDeviceSerial = deviceSerial;
        mDeviceName = deviceName;
        mChannelNo = channelNo;
        mAlarmType = alarmType;
        mAlarmStartTime = alarmStartTime;
        mCustomerType = customerType;
        mCustomerInfo = customerInfo;
        mIsRead = isRead;
    }

    public String getAlarmId() {
        return mAlarmId;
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

    public int getAlarmType() {
        return mAlarmType;
    }

    /** "yyyy-MM-dd HH:mm:ss", local time. */
    public String getAlarmStartTime() {
        return mAlarmStartTime;
    }

    /** The text "null" when the alarm carries none. */
    public String getCustomerType() {
        return mCustomerType;
    }

    public String getCustomerInfo() {
        return mCustomerInfo;
    }

    /** 0 = unread, 1 = read. */
    public int getIsRead() {
        return mIsRead;
    }
}
