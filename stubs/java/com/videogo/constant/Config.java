/*
 * Stand-in for the cloud camera SDK (com.videogo): its global switches, as the app sets them.
 */
package com.videogo.constant;

public class Config {
    public static boolean LOGGING = false;
    public static boolean ENABLE_STUB = false;
    public static boolean SHOW_CUSTOM_LOGO = false;
}
