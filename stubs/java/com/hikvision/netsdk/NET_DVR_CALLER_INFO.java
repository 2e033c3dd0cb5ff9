/*
 * Stand-in for the device SDK (com.hikvision.netsdk): the station of the current call (command 16033).
 */
package com.hikvision.netsdk;

public class NET_DVR_CALLER_INFO {
    public byte byDevType;
    public byte byZoneNo;
    public int wBuildingNo;
    public byte byUnitNo;
    public int wFloorNo;
    public byte byDevNo;
}
