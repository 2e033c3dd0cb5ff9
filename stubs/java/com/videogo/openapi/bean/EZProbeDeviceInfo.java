/*
 * Stand-in for the cloud camera SDK (com.videogo): what the cloud tells about a device before it is added.
 */
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {

    private final String mFullSerial;

    public EZProbeDeviceInfo(String fullSerial) {
        mFullSerial = fullSerial;
    }

    public String getFullSerial() {
        return mFullSerial;
    }
}
