/*
 * A plain Parcelable holding an outdoor unit's device number, its name and the serial of the
 * indoor device it belongs to. The fields default to -1, an empty string and null. The list
 * adapter uses the device number as the channel number when it starts a talk session.
 */
package com.hikvision.master.live.base;

import android.os.Parcel;
import android.os.Parcelable;

public class OutdoorDevice implements Parcelable {

    private int    mDeviceNo           = -1;
    private String mDeviceName         = "";

    // Belong To Indoor Device
    private String mIndoorDeviceSerial = null;

    public OutdoorDevice() {

    }

    /**
     * Reads the number, name and serial in the same order writeToParcel writes them.
     */
    OutdoorDevice(Parcel in) {
        mDeviceNo         = in.readInt();
        mDeviceName       = in.readString();
        mIndoorDeviceSerial = in.readString();
    }

    /**
     * The adapter passes this serial on as the indoor serial when it starts a talk session.
     */
    public void setIndoorDeviceSerial(String indoorDeviceSerial) {
        mIndoorDeviceSerial = indoorDeviceSerial;
    }

    public String getIndoorDeviceSerial() {
        return mIndoorDeviceSerial;
    }

    public void setDeviceNo(int deviceNo) {
        mDeviceNo = deviceNo;
    }

    public int getDeviceNo() {
        return mDeviceNo;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeviceNo);
        dest.writeString(mDeviceName);
        dest.writeString(mIndoorDeviceSerial);
    }

    public static final Creator<OutdoorDevice> CREATOR = new Creator<OutdoorDevice>() {
        public OutdoorDevice createFromParcel(Parcel in) {
            return new OutdoorDevice(in);
        }

        public OutdoorDevice[] newArray(int size) {
            return new OutdoorDevice[size];
        }
    };
}
