/*
 * Extends EZVIZDevice with a display name, a model, a user id, a record of user-creation failure,
 * one camera and a list of linked outdoor devices. Every access to the outdoor list locks on the
 * list itself, including parcelling. Readers receive a clone, so they can iterate without holding
 * the lock. When parcelling, the superclass's fields come first, followed by this class's fields
 * in a fixed order that the private Parcel constructor mirrors.
 */
package com.hikvision.master.live.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;

public class IndoorDevice  extends EZVIZDevice implements Parcelable {
    /**
     * Starts as the device name from the info and can then be changed independently; the list
     * adapter shows this value.
     */
    private String                      name                        = null;
    private ArrayList<OutdoorDevice>    mOutDoorDeviceList          = new ArrayList<OutdoorDevice>();

    // EzvizUser
    private int                         mUserId                     = -1;
    private long                        mCreateEzvizUserFailedTime  = 0;
    private boolean                     mIsCreateEzvizUserFailed    = false;
    private String model;
    private EZVIZCamera cameraInfo;

    /**
     * Used only by CREATOR; super reads the base fields first, then model, name, user id, failure
     * time, failure flag, outdoor list and camera, matching writeToParcel.
     */
    private IndoorDevice(Parcel in) {
        super(in);

        model       = in.readString();
        name = in.readString();
        mUserId     = in.readInt();
        mCreateEzvizUserFailedTime = in.readLong();
        mIsCreateEzvizUserFailed = in.readByte() != 0;
        // OutdoorDevice List
        mOutDoorDeviceList= in.readArrayList(OutdoorDevice.class.getClassLoader());
        cameraInfo = in.readParcelable(EZCameraInfo.class.getClassLoader());

    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Name and model are copied once from the info, so later changes to the info are not reflected
     * here.
     */
    public IndoorDevice(EZDeviceInfo deviceInfo){
        super(deviceInfo);
        name = deviceInfo.getDeviceName();
        model       = deviceInfo.getModel();
    }

    public EZVIZCamera getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(EZVIZCamera cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setCreateEzvizUserFailed(boolean createEzvizUserFailed) {
        mIsCreateEzvizUserFailed = createEzvizUserFailed;
    }

    public boolean isCreateEzvizUserFailed() {
        return mIsCreateEzvizUserFailed;
    }

    public void setCreateEzvizUserFailedTime(long time) {
        mCreateEzvizUserFailedTime = time;
    }

    public long getCreateEzvizUserFailedTime() {
        return mCreateEzvizUserFailedTime;
    }

    /**
     * Duplicates are not checked, so adding the same unit twice lists it twice.
     */
    public void addOutDoorDevice(OutdoorDevice outDoorDevice) {
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.add(outDoorDevice);
        }
    }

    public void addOutDoorDeviceList(ArrayList<OutdoorDevice> outDoorDeviceList) {
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.addAll(outDoorDeviceList);
        }
    }

    public void removeOutDoorDevice(OutdoorDevice outDoorDevice) {
        synchronized (mOutDoorDeviceList) {
            // OutdoorDevice defines no equals, so this removes only the very same instance.
            mOutDoorDeviceList.remove(outDoorDevice);
        }
    }

    public void clearAllOutDoorDevice() {
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.clear();
        }
    }

    /**
     * A shallow copy: the list is new, but it holds the same OutdoorDevice objects, so changes to
     * an entry are still seen through the copy.
     */
    public ArrayList<OutdoorDevice> getAllOutDoorDeviceWithClone() {
        synchronized (mOutDoorDeviceList) {
            return (ArrayList<OutdoorDevice>) mOutDoorDeviceList.clone();
        }
    }

    /**
     * A linear scan that returns the first match, or null when none matches; for example, -1
     * matches any unit whose number was never set.
     */
    public OutdoorDevice queryOutDoorDeviceByDeviceNo(int deviceNo) {
        synchronized (mOutDoorDeviceList) {
            for (OutdoorDevice outDoorDevice : mOutDoorDeviceList) {
                if (deviceNo == outDoorDevice.getDeviceNo()) {
                    return outDoorDevice;
                }
            }
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeInt(mUserId);
        dest.writeLong(mCreateEzvizUserFailedTime);
        // The boolean goes out as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte((byte) (mIsCreateEzvizUserFailed ? 1 : 0));
        synchronized (mOutDoorDeviceList) {
            dest.writeList(mOutDoorDeviceList);
        }
        dest.writeParcelable(cameraInfo,flags);
    }


    public static final Creator<IndoorDevice> CREATOR = new Creator<IndoorDevice>() {
        @Override
        public IndoorDevice createFromParcel(Parcel in) {
            return new IndoorDevice(in);
        }

        @Override
        public IndoorDevice[] newArray(int size) {
            return new IndoorDevice[size];
        }
    };
}
