/*
 * Stand-in for the cloud camera SDK (com.videogo): one camera (channel) of a device in the account.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZCameraInfo implements Parcelable {

    private final String mCameraId;
    private final String mDeviceSerial;
    private final String mCameraName;
    private final int mChannelNo;

    public EZCameraInfo(String cameraId, String deviceSerial, String cameraName, int channelNo) {
        mCameraId = cameraId;
        mDeviceSerial = deviceSerial;
        mCameraName = cameraName;
        mChannelNo = channelNo;
    }

    protected EZCameraInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public String getCameraId() {
        return mCameraId;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCameraId);
        dest.writeString(mDeviceSerial);
        dest.writeString(mCameraName);
        dest.writeInt(mChannelNo);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in);
        }

        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
