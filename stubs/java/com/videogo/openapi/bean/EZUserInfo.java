/*
 * Stand-in for the cloud camera SDK (com.videogo): the signed-in cloud user.
 */
package com.videogo.openapi.bean;

public class EZUserInfo {

    private final String mUsername;

    public EZUserInfo(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
