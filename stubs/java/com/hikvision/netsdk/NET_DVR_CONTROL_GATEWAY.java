/*
 * Stand-in for the device SDK (com.hikvision.netsdk): a door or lock command (16009).
 */
package com.hikvision.netsdk;

public class NET_DVR_CONTROL_GATEWAY {
    /** 1 = open. */
    public byte byCommand;
    /** 0 = outdoor station lock (dwGatewayIndex is its number), 1 = smart lock (wLockID). */
    public byte byLockType;
    public int dwGatewayIndex;
    public byte byControlType;
    public int wLockID;
    public byte[] byPassword = new byte[16];
}
