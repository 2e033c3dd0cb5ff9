/*
 * Wraps an EZDeviceInfo together with a list of EZVIZCamera. Getters for id, serial, name and full
 * serial read straight from the info. Parcelling writes the info first and then the camera list,
 * and subclasses append their own fields after these two.
 */
package com.hikvision.master.live.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;

public class EZVIZDevice  implements Parcelable{
    // Device Info
    private EZDeviceInfo      mEZDeviceInfo       = null;
    /**
     * The list is written to the parcel while locked on the list itself.
     */
    private ArrayList<EZVIZCamera> mEZVIZCameraList = new ArrayList<EZVIZCamera>();

    public EZVIZDevice(EZDeviceInfo deviceInfo) {
        mEZDeviceInfo = deviceInfo;
    }

    /**
     * The read order must match writeToParcel: info first, then the camera list.
     */
    EZVIZDevice(Parcel in) {
        mEZDeviceInfo   = in.readParcelable(EZDeviceInfo.class.getClassLoader());
        mEZVIZCameraList= in.readArrayList(EZVIZCamera.class.getClassLoader());
    }


    public EZDeviceInfo getEZDeviceInfo() {
        return mEZDeviceInfo;
    }

    /**
     * These delegating getters need a non-null info, whereas isOnline checks for null.
     */
    public String getDeviceId() {
        return mEZDeviceInfo.getDeviceId();
    }

    public String getDeviceSerial() {
        return mEZDeviceInfo.getDeviceSerial();
    }

    public String getDeviceName() {
        return mEZDeviceInfo.getDeviceName();
    }

    public String getFullSerial() {
        return mEZDeviceInfo.getFullSerial();
    }

    /**
     * The device counts as online only when the info exists and getIsOnline equals 1; any other
     * value, or a null info, gives false.
     */
    public boolean isOnline() {
        return mEZDeviceInfo != null && mEZDeviceInfo.getIsOnline() == 1 ? true
                : false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(mEZDeviceInfo,flags);
        synchronized (mEZVIZCameraList) {
            dest.writeList(mEZVIZCameraList);
        }
    }
    public static final Creator<EZVIZDevice> CREATOR = new Creator<EZVIZDevice>() {
        public EZVIZDevice createFromParcel(Parcel in) {
            return new EZVIZDevice(in);
        }

        public EZVIZDevice[] newArray(int size) {
            return new EZVIZDevice[size];
        }
    };
}
