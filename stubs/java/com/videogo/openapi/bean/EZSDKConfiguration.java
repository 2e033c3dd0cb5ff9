/*
 * Stand-in for the cloud camera SDK (com.videogo): server settings handed to the push SDK.
 */
package com.videogo.openapi.bean;

public class EZSDKConfiguration {

    private final String mPushAddr;

    public EZSDKConfiguration(String pushAddr) {
        mPushAddr = pushAddr;
    }

    public String getPushAddr() {
        return mPushAddr;
    }
}
