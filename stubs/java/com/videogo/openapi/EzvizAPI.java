/*
 * Stand-in for the cloud camera SDK's server settings (com.videogo.openapi.EzvizAPI).
 */
package com.videogo.openapi;

import android.util.Log;

import com.videogo.openapi.bean.EZSDKConfiguration;

public class EzvizAPI {

    private static final EzvizAPI INSTANCE = new EzvizAPI();

    private String mApiUrl = "https://open.ys7.com";
    private String mAuthUrl = "https://auth.ys7.com";

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public synchronized void setServerUrl(String apiUrl, String authUrl) {
        mApiUrl = apiUrl;
        mAuthUrl = authUrl;
    }

    /** Connectivity changed: nothing is cached, the next request reads the network again. */
    public void refreshNetwork() {
        Log.i("EzvizAPI", "network changed, servers " + mApiUrl + " " + mAuthUrl);
    }

    public EZSDKConfiguration getConfiguration() {
        synchronized (CloudWorld.class) {
            return new EZSDKConfiguration(CloudWorld.sPushAddr);
        }
    }
}
