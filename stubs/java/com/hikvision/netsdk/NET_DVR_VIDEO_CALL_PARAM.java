/*
 * Stand-in for the device SDK (com.hikvision.netsdk): a call command (16036): 2 answer, 3 refuse, 5 hang up, 6 busy.
 */
package com.hikvision.netsdk;

public class NET_DVR_VIDEO_CALL_PARAM {
    public int dwCmdType;
}
