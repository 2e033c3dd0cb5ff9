/*
 * Stand-in for the cloud camera SDK (com.videogo): a device in the account.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZDeviceInfo implements Parcelable {

    private final String mDeviceId;
    private String mDeviceSerial;
    private final String mDeviceName;
    private final String mFullSerial;
    private final String mModel;
    private final String mPicUrl;
    private final int mIsOnline;

    public EZDeviceInfo(String deviceId, String deviceSerial, String deviceName, String fullSerial,
                        String model, String picUrl, int isOnline) {
        mDeviceId = deviceId;
        mDeviceSerial = deviceSerial;
        mDeviceName = deviceName;
        mFullSerial = fullSerial;
        mModel = model;
        mPicUrl = picUrl;
        mIsOnline = isOnline;
    }

    protected EZDeviceInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readInt());
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getFullSerial() {
        return mFullSerial;
    }

    public String getModel() {
        return mModel;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    /** 1 = online, 0 = offline. */
    public int getIsOnline() {
        return mIsOnline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceSerial);
        dest.writeString(mDeviceName);
        dest.writeString(mFullSerial);
        dest.writeString(mModel);
        dest.writeString(mPicUrl);
        dest.writeInt(mIsOnline);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        public EZDeviceInfo createFromParcel(Parcel in) {
            return new EZDeviceInfo(in);
        }

        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
