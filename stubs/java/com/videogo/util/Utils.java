/*
 * Stand-in for the cloud camera SDK (com.videogo): helper that normalises a camera id before a player is made.
 */
package com.videogo.util;

public class Utils {

    public static String getCameraId(String cameraId) {
        return cameraId == null ? null : cameraId.trim();
    }
}
