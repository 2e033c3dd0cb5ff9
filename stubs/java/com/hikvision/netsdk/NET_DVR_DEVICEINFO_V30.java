/*
 * Stand-in for the device SDK (com.hikvision.netsdk): device facts returned by a login (none are read by the app).
 */
package com.hikvision.netsdk;

/**
 * No fields here, unlike the SDK's class, which reports device facts such as serial number and
 * channel count.
 */
public class NET_DVR_DEVICEINFO_V30 {
}
