/*
 * Declares the EZVIZ account and device operations: reading and checking the access token,
 * reporting client and environment details, and add, delete, search, rename and probe calls keyed
 * by device serial that return their result directly.
 */
package com.hikvision.master.live.interfaces;

import android.app.Activity;
import android.os.Handler;

import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;

public interface IEZVIZAccountDeviceBusiness {
    public String getAccessToken();

    public boolean verifyAccessToken(boolean needRefresh);

    public String getSdkVersion();

    public String getOsVersion();

    public String getNetType();

    public String getClientType();

    public String getAppId();

    public String getFeatureCode();

    public boolean addDeviceWithServer(String serial, String verifyCode);

    public boolean deleteDeviceWithServer(String serial);

    public EZDeviceInfo searchDeviceWithServer(String serial);

    public boolean renameDeviceWithServer(String serial, String deviceName);

    public EZProbeDeviceInfo probeDeviceInfo(String serial);

    /**
     * @return whether the request went out, so that a reply will come on the handler
     */
    public boolean addDeviceBySerial(Activity context, String serial, String verifyCode, Handler handler);

    /**
     * Returns nothing; the query result is delivered through the given Handler, as with
     * addDeviceBySerial.
     */
    public void queryEZVIZDeviceBySerial(Activity context, String serial, Handler handler);
}
