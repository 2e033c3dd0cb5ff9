/*
 * Stand-in for the device SDK (com.hikvision.netsdk): call state of an indoor unit (command 16034): 1 over, 2 ringing, 3 in talk.
 */
package com.hikvision.netsdk;

public class NET_DVR_CALL_STATUS {
    public byte byCallStatus;
}
