/*
 * Read-only wrapper that exposes the caller (door station) fields of a NET_DVR_CALLER_INFO record
 * through getters, each returning the stored field value.
 */
package com.hikvision.master.callin.bean;

import com.hikvision.netsdk.NET_DVR_CALLER_INFO;

/**
 * 门口机信息
 */

public class CallerInfo {
    /**
     * Kept as given and never replaced, so each getter reads the record's current field values
     * rather than a snapshot.
     */
    private final NET_DVR_CALLER_INFO mCaller;

    public CallerInfo(NET_DVR_CALLER_INFO caller) {
        mCaller = caller;
    }

    public byte getDeviceType() {
        return mCaller.byDevType ;
    }

    public byte getZoneNo() {
        return mCaller.byZoneNo ;
    }

    /**
     * Building and floor numbers come back as int, while zone, unit and device number stay as
     * byte.
     */
    public int getBuildingNo() {
        return mCaller.wBuildingNo ;
    }

    public byte getUnitNo() {
        return mCaller.byUnitNo ;
    }

    public int getFloorNo() {
        return mCaller.wFloorNo ;
    }

    public byte getDeviceNo() {
        return mCaller.byDevNo ;
    }
}
