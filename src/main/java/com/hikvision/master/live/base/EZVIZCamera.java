/*
 * Wraps an EZCameraInfo. The camera name and channel number are copied at construction, so setters
 * can change them without touching the info. It also holds two EZPlayer references, one for live
 * view and one for voice talk. Parcelling writes only the info, the name and the channel, in the
 * order the Parcel constructor reads them back.
 */
package com.hikvision.master.live.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;

public class EZVIZCamera  implements Parcelable{

    // Camera Info
    private EZCameraInfo mEZCameraInfo      = null;
    private String       mCameraName        = null;
    private int          mChannelNo         = -1;

    // Player
    private EZPlayer     mLiveViewPlayer    = null;
    private EZPlayer     mVoiceTalkPlayer   = null;

    /**
     * The info must be non-null, because it is dereferenced at once.
     */
    public EZVIZCamera(EZCameraInfo ezCameraInfo) {
        mEZCameraInfo = ezCameraInfo;
        mCameraName   = mEZCameraInfo.getCameraName();
        mChannelNo    = mEZCameraInfo.getChannelNo();
    }

    /**
     * The read order must match writeToParcel: info, then name, then channel.
     */
    EZVIZCamera(Parcel in) {
        mEZCameraInfo = in.readParcelable(EZCameraInfo.class.getClassLoader());
        mCameraName   = in.readString();
        mChannelNo    = in.readInt();
    }

    public EZCameraInfo getEZCameraInfo() {
        return mEZCameraInfo;
    }

    /**
     * The id and the serial are read live from the info, unlike the name and channel, which are
     * copies.
     */
    public String getCameraId() {
        return mEZCameraInfo.getCameraId();
    }

    public String getDeviceSerial() {
        return mEZCameraInfo.getDeviceSerial();
    }

    public String getCameraName() {
        return mCameraName;
    }

    public void setCameraName(String cameraName) {
        mCameraName = cameraName;
    }

    // Player
    public EZPlayer getLiveViewPlayer() {
        return mLiveViewPlayer;
    }

    /**
     * Players are not parcelled, so an instance recreated from a Parcel has both players null.
     */
    public void setLiveViewPlayer(EZPlayer liveViewPlayer) {
        mLiveViewPlayer = liveViewPlayer;
    }

    public EZPlayer getVoiceTalkPlayer() {
        return mVoiceTalkPlayer;
    }

    public void setVoiceTalkPlayer(EZPlayer voiceTalkPlayer) {
        mVoiceTalkPlayer = voiceTalkPlayer;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEZCameraInfo, flags);
        dest.writeString(mCameraName);
        dest.writeInt(mChannelNo);
    }
    public static final Creator<EZVIZCamera> CREATOR = new Creator<EZVIZCamera>() {
        public EZVIZCamera createFromParcel(Parcel in) {
            return new EZVIZCamera(in);
        }

        public EZVIZCamera[] newArray(int size) {
            return new EZVIZCamera[size];
        }
    };



    }
