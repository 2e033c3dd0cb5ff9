/*
 * Stand-in for the cloud camera SDK (com.videogo): the signed-in access token.
 */
package com.videogo.openapi.bean;

public class EZAccessToken {

    private final String mAccessToken;
    private final int mExpire;

    public EZAccessToken(String accessToken, int expire) {
        mAccessToken = accessToken;
        mExpire = expire;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** Lifetime in milliseconds, as the app compares it. */
    public int getExpire() {
        return mExpire;
    }
}
