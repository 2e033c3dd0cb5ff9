/*
 * Stand-in for the device SDK (com.hikvision.netsdk): login to a device through the cloud with the access token.
 */
package com.hikvision.netsdk;

public class NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO {
    public byte[] sEzvizServerAddress = new byte[64];
    public int wPort;
    public byte[] sUrl = new byte[256];
    public byte[] sAccessToken = new byte[512];
    public byte[] sDeviceID = new byte[64];
    public byte[] sClientType = new byte[64];
    public byte[] sFeatureCode = new byte[64];
    public byte[] sOsVersion = new byte[64];
    public byte[] sNetType = new byte[64];
    public byte[] sSdkVersion = new byte[64];
    public byte[] sAppID = new byte[128];
}
